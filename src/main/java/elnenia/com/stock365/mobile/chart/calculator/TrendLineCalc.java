/*
 * Marks trend-turn points on the high and low series. On OP_RESET, calculate creates the up-point
 * and down-point series. internalCalc then scans the bars, comparing each bar's high and low with
 * values CalculatorUtil derives from n bars at that index. Any other optype only pads both series
 * with NaN up to the bar count, so later bars carry no marker until the next reset. Every scanned
 * or padded bar adds one point to each series, keeping them aligned with the price data.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

public class TrendLineCalc
{
    private TrendLineCalc()
    {}
    
    public static boolean calculate(TechInfo info, ChartData chartData, Common.OpTypeEnum optype)
    {
        DataValue lows = chartData.getData("low");
        DataValue highs = chartData.getData("high");
        if (lows == null || highs == null)
        {
            return false;
        }
        
        TechParam para = info.getSubTechParam("sub_tech_name_trend_line");
        
        if (optype == Common.OpTypeEnum.OP_RESET)
        {
            DataValue buy_points = chartData.newData("data_name_trend_line_up_point");
            DataValue sell_points = chartData.newData("data_name_trend_line_down_point");
            if (buy_points == null || sell_points == null)
            {
                return false;
            }
            
            if (optype == Common.OpTypeEnum.OP_UPDATE)
            {
                buy_points.removeAtIndex(buy_points.size() - 1);
                sell_points.removeAtIndex(sell_points.size() - 1);
            }
            
            // n is the first parameter of the trend-line sub-tech.
            int n = (int)para.getParamByIndex(0);
            
            return internalCalc(n, lows, highs, buy_points, sell_points);
        }
        else
        {
            DataValue buy_points = chartData.getData("data_name_trend_line_up_point");
            DataValue sell_points = chartData.getData("data_name_trend_line_down_point");
            // Padding counts from the up-point series' length, so the down-point series is
            // expected to match it.
            for (int i = buy_points.size(); i < lows.size(); i++)
            {
                buy_points.add(Double.NaN);
                sell_points.add(Double.NaN);
            }
            return true;
        }
    }
    
    private static boolean internalCalc(int n, DataValue lows, DataValue highs, DataValue buy_points, DataValue sell_points)
    {
        int dataSize = lows.size();
        int buyPointsSize = buy_points.size();
        // Fails when every bar already has a point.
        if (dataSize - buyPointsSize <= 0)
        {
            return false;
        }
        
        // n equal to 1 is refused, so no points are appended.
        if (n == 1)
        {
            return false;
        }
        
        int index = buyPointsSize;
        // The state starts at NO_CHANGE on each call and forces marks to alternate. After an up
        // mark only a down mark can follow, and after a down mark only an up mark; repeated
        // same-direction signals are left unmarked.
        Common.ChangeTypeEnum CHANGE_TYPE = Common.ChangeTypeEnum.NO_CHANGE;
        
        for (; index < dataSize; index++)
        {
            double nHigh = CalculatorUtil.calcFutureMaxData(n, index, highs);
            double nLow = CalculatorUtil.calcFutureMinData(n, index, lows);
            
            double high = highs.numberAtIndex(index);
            double low = lows.numberAtIndex(index);
            
            if (CHANGE_TYPE == Common.ChangeTypeEnum.NO_CHANGE || CHANGE_TYPE == Common.ChangeTypeEnum.DOWN)
            {
                // An up turn needs both the bar's high above nHigh and its low above nLow, and the
                // up point records the high; e.g. high 12 and low 10 against nHigh 11 and nLow 9
                // mark 12.
                if (high > nHigh && low > nLow)
                {
                    CHANGE_TYPE = Common.ChangeTypeEnum.UP;
                    buy_points.add(high);
                    sell_points.add(Double.NaN);
                    continue;
                }
            }
            
            if (CHANGE_TYPE == Common.ChangeTypeEnum.NO_CHANGE || CHANGE_TYPE == Common.ChangeTypeEnum.UP)
            {
                // A down turn mirrors this with both values below, and records the low.
                if (low < nLow && high < nHigh)
                {
                    CHANGE_TYPE = Common.ChangeTypeEnum.DOWN;
                    buy_points.add(Double.NaN);
                    sell_points.add(low);
                    continue;
                }
            }
            
            // Bars that signal nothing, or that repeat the current direction, get NaN in both
            // series.
            buy_points.add(Double.NaN);
            sell_points.add(Double.NaN);
        }
        
        return true;
    }
}
