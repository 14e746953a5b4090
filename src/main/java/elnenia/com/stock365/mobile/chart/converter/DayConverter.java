/*
 * Decides whether two yyyyMMdd dates belong to the same daily, weekly or monthly bar, according to
 * the chart type set on the converter.
 */
package elnenia.com.stock365.mobile.chart.converter;

import android.app.Activity;

import elnenia.com.stock365.mobile.chart.dataManager.Common;

/**
 * 日足・週足・月足系で実装する。
 */
public abstract class DayConverter extends DataConverter{
    public DayConverter(Activity activity) {
        super(activity);
    }

    /**
     * Daily needs equal dates, weekly needs equal week-of-year values and monthly needs equal
     * month indexes. Any other chart type gives false, so callers open a new bar.
     */
    protected boolean isSameDate(int date1, int date2){
        if (Common.ChartTypeEnum.DAILY == chartType) {
            if (date1 == date2) {
                return true;
            } else {
                return false;
            }
        }  else if (Common.ChartTypeEnum.WEEKLY == chartType){
            if (getWeekIndex(date1) == getWeekIndex(date2)) {
                return true;
            } else {
                return false;
            }
        } else if( Common.ChartTypeEnum.MONTHLY == chartType){
            if (getMonthIndex(date1) == getMonthIndex(date2)) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }
}
