/*
 * Holds the state every chart converter shares: the Activity, the price scale, the chart type, and
 * one ChartData that createChartData fills from historical records and updateChartData then amends
 * from real-time records. It also holds an IntradayOperator whose bar length follows the chart
 * type. setChartType must run first, because subclasses read chartType and the operator's minute.
 * Dates are yyyyMMdd integers and date-times are yyyyMMddHHmmss doubles, split by the helpers
 * here.
 */
package elnenia.com.stock365.mobile.chart.converter;

import android.app.Activity;

import java.util.Calendar;
import java.util.List;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;

import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;

public abstract class DataConverter {

    // コンテキスト
    public final Activity activity;

    // チャートデータ
    protected ChartData chartData;

    // チャート種別
    protected Common.ChartTypeEnum chartType;

    // 小数点以下桁数を示す
    protected int scale;

    // 日々の時間取得
    protected final IntradayOperator operator;

    public DataConverter(Activity activity) {
        this.activity = activity;
        // One ChartData lives as long as the converter, and create and update both work on it
        // unless setChartData swaps it.
        this.chartData = new ChartData();
        this.chartData.setActivity(activity);
        this.operator = new IntradayOperator();
    }

    public ChartData getChartData() {
        return chartData;
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public Common.ChartTypeEnum getChartType() {
        return chartType;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * 指定時間軸を設定する。
     *
     * @param chartType チャートの時間軸
     */
    public void setChartType(Common.ChartTypeEnum chartType) {
        this.chartType = chartType;

        // 分の時間軸を設定する。
        if (Common.ChartTypeEnum.MINUTE_1 == chartType
                || Common.ChartTypeEnum.MINUTE_5 == chartType
                || Common.ChartTypeEnum.MINUTE_15 == chartType
                || Common.ChartTypeEnum.MINUTE_30 == chartType
                || Common.ChartTypeEnum.MINUTE_60 == chartType
                || Common.ChartTypeEnum.MINUTE_120 == chartType
                || Common.ChartTypeEnum.MINUTE_240 == chartType) {
            // Only minute types push a bar length into the operator; daily, weekly and monthly
            // leave its previous minute unchanged.
            operator.setMinute(Utility.getIntPeriodTypeByEnum(chartType));
        }
    }

    /**
     * Gives the week-of-year from the default Calendar for a yyyyMMdd date; DayConverter compares
     * two of these for weekly bars.
     */
    public int getWeekIndex(int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(IntradayOperator.getYear(date), // 年
                IntradayOperator.getMonth(date) - 1, // 月
                IntradayOperator.getDay(date));      // 日
        return calendar.get(Calendar.WEEK_OF_YEAR);  // 第何週かの週数
    }

    /**
     * Returns Calendar.MONTH, which is zero-based: 20160808 gives 7.
     */
    public int getMonthIndex(int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(IntradayOperator.getYear(date),    // 年
                IntradayOperator.getMonth(date) - 1,    // 月
                IntradayOperator.getDay(date));         // 日
        return calendar.get(Calendar.MONTH);  // 第何月かの月数
    }

    /**
     * 約定日付を取得する。
     * date:20160808000000
     * @return 約定日付
     */
    protected double getDate(double dateTime) {
        // Dividing by one million drops the HHmmss part: 20160808103000 becomes 20160808.103,
        // which rounds to 20160808.
        return Math.round(dateTime / 1000000.0);
    }

    /**
     * 約定時間を取得する。
     * date:20160808000000
     * @return 約定時間
     */
    protected double getTime(double dateTime) {
        // The remainder keeps only HHmmss: 20160808103000 gives 103000.
        return Math.round(dateTime % 1000000);
    }

    /**
     * チャートデータを作成する。
     * @param records 取得したレコード
     * @param symbolCode コード番号
     * @return チャートデータ
     */
    public abstract ChartData createChartData(List<HistoricalDataRec> records, String symbolCode);

    /**
     * チャートデータを更新する。
     * @param record 更新対象のキャッシュデータ
     * @return チャートデータ
     */

    public abstract ChartData updateChartData(RealDataRec record);


}
