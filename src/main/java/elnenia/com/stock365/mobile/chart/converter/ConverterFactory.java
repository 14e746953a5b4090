/*
 * Picks a chart-data converter for a chart type. The seven minute types map to one shared
 * minute-bar converter, and the daily, weekly and monthly types map to one shared day-bar
 * converter. The chart type is stored on that converter before it is returned.
 */
package elnenia.com.stock365.mobile.chart.converter;

import android.app.Activity;

import elnenia.com.stock365.mobile.chart.dataManager.Common;

public class ConverterFactory {

    private final MinNormalConverter minNormalConverter;

    private final DayNormalConverter dayNormalConverter;

    public ConverterFactory(Activity activity) {
        minNormalConverter = new MinNormalConverter(activity);
        dayNormalConverter = new DayNormalConverter(activity);
    }

    /**
     * Each call reconfigures and returns the same instance, so a converter obtained earlier
     * switches type as well. Any type outside these ten cases gives null.
     */
    public DataConverter getDataConverter(Common.ChartTypeEnum chartType) {
        switch (chartType) {
            case MINUTE_1:
            case MINUTE_5:
            case MINUTE_15:
            case MINUTE_30:
            case MINUTE_60:
            case MINUTE_120:
            case MINUTE_240: {
                minNormalConverter.setChartType(chartType);
                return minNormalConverter;
            }
            case DAILY:
            case WEEKLY:
            case MONTHLY: {
                dayNormalConverter.setChartType(chartType);
                return dayNormalConverter;
            }
        }
        return null;
    }

}
