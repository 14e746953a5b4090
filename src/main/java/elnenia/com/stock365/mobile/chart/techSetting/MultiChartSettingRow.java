/*
 * Holds the display-ready values for one chart's summary row. MultiChartSettingActivity fills it
 * from a TechSettingInfo, and MultiChartSettingRowAdapter copies each field into a matching view.
 * Every value is already formatted text or a Drawable, so no conversion happens at render time.
 */
package elnenia.com.stock365.mobile.chart.techSetting;

import android.graphics.drawable.Drawable;

/*
 * MultiChartSettingRow
 */
public class MultiChartSettingRow {

    /**
     * Heading shown first in the row: the word for chart followed by a number starting at 1.
     */
    private String strTitle;

    private String strSymbol;

    /**
     * Symbol icon shown next to the product name.
     */
    private Drawable drawableSymbol;

    private String strBidAsk;

    private String strChartType;

    private String strMainTech;

    /**
     * Left as an empty string for charts that are not time-based, and the adapter then shows its
     * placeholder text.
     */
    private String strSubTech;

    /**
     * Shown-or-hidden label for the trend line, or an empty string for charts that are not
     * time-based.
     */
    private String strTrendLine;

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrSymbol() {
        return strSymbol;
    }

    public void setStrSymbol(String strSymbol) {
        this.strSymbol = strSymbol;
    }

    public Drawable getDrawableSymbol() {
        return drawableSymbol;
    }

    public void setDrawableSymbol(Drawable drawableSymbol) {
        this.drawableSymbol = drawableSymbol;
    }

    public String getStrBidAsk() {
        return strBidAsk;
    }

    public void setStrBidAsk(String strBidAsk) {
        this.strBidAsk = strBidAsk;
    }

    public String getStrChartType() {
        return strChartType;
    }

    public void setStrChartType(String strChartType) {
        this.strChartType = strChartType;
    }

    public String getStrMainTech() {
        return strMainTech;
    }

    public void setStrMainTech(String strMainTech) {
        this.strMainTech = strMainTech;
    }

    public String getStrSubTech() {
        return strSubTech;
    }

    public void setStrSubTech(String strSubTech) {
        this.strSubTech = strSubTech;
    }

    public String getStrTrendLine() {
        return strTrendLine;
    }

    public void setStrTrendLine(String strTrendLine) {
        this.strTrendLine = strTrendLine;
    }
}
