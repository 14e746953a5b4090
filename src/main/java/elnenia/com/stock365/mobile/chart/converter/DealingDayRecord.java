/*
 * Holds one trading date packed as a yyyyMMdd int; the setter accepts any value unchecked.
 */
package elnenia.com.stock365.mobile.chart.converter;

/**
 * 取引日(yyyyMMdd)
 */
public class DealingDayRecord {

    private int date;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }
}
