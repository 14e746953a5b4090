/*
 * Builds the slow stochastic's d and sd series from the chart's close, high and low series.
 * calculate picks the output series and reads the period k. On OP_RESET the series are fresh; on
 * OP_UPDATE they are the stored ones with their last point dropped. internalCalc then appends only
 * the points the outputs lack. Each d value is the 3-period average of calcKC's output divided by
 * the 3-period average of calcHL's output, times 100, and sd is a 3-period average of d.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;

public class StochasticsSlowCalc
{
    private StochasticsSlowCalc()
    {}
    
    public static boolean calculate(TechInfo info, ChartData chartData, Common.OpTypeEnum optype)
    {
        if (chartData == null)
        {
            return false;
        }
        
        DataValue closes = chartData.getData("close");
        DataValue highs = chartData.getData("high");
        DataValue lows = chartData.getData("low");
        if (closes == null || highs == null || lows == null)
        {
            return false;
        }
        
        DataValue sds = null;
        DataValue ds = null;
        // Any optype other than OP_RESET or OP_UPDATE leaves both series null, so the call fails
        // at the check below.
        if (optype == Common.OpTypeEnum.OP_RESET)
        {
            sds = chartData.newData("data_name_stochastics_sd");
            ds = chartData.newData("data_name_stochastics_d");
        }
        else if (optype == Common.OpTypeEnum.OP_UPDATE)
        {
            sds = chartData.getData("data_name_stochastics_sd");
            ds = chartData.getData("data_name_stochastics_d");
        }
        if (sds == null || ds == null)
        {
            return false;
        }
        
        // Dropping the last stored point makes internalCalc recompute the newest bar, whose prices
        // may have changed since it was last calculated.
        if (optype == Common.OpTypeEnum.OP_UPDATE)
        {
            sds.removeAtIndex(sds.size() - 1);
            ds.removeAtIndex(ds.size() - 1);
        }
        
        int k = (int)info.getSubTechParam("sub_tech_name_stochastics_sd").getParamByIndex(0);
        
        return internalCalc(k, closes, highs, lows, ds, sds);
    }
    
    private static boolean internalCalc(int k, DataValue closes, DataValue highs, DataValue lows, DataValue ds, DataValue sds)
    {
        int dataSize = closes.size();
        int dSize = ds.size();
        int sdSize = sds.size();
        
        // Both outputs must be shorter than the price data, or there is nothing new to append.
        if (dataSize <= dSize || dataSize <= sdSize)
        {
            return false;
        }
        
        DataValue kds = new DataValue();
        // Starts k - 1 bars before the first missing point so each new point still gets its full
        // k-bar window; e.g. dSize 100 and k 9 begin at 92, and an empty series begins at 0.
        int beginIndex = Math.max(dSize - k + 1, 0);
        if (CalculatorUtil.calcKC(k, beginIndex, closes, lows, kds) == false)
        {
            return false;
        }
        
        DataValue range = new DataValue();
        if (CalculatorUtil.calcHL(k, beginIndex, highs, lows, range) == false)
        {
            return false;
        }
        
        beginIndex = Math.max(sdSize - k + 1, 0);
        double[] sdPhase1 = CalculatorUtil.evalSMAData(3, kds, beginIndex);
        double[] rdPhase1 = CalculatorUtil.evalSMAData(3, range, beginIndex);
        if (sdPhase1 == null || rdPhase1 == null || sdPhase1.length != rdPhase1.length)
        {
            return false;
        }
        
        // The arrays are indexed by bar position, so the loop fills only positions from sdSize on.
        // A zero averaged range gives the neutral 50 instead of dividing by zero; otherwise e.g.
        // 45 over 60 gives 75.0.
        for (int i = sdSize; i < sdPhase1.length; i++)
        {
            if (Double.isNaN(sdPhase1[i]) || Double.isNaN(rdPhase1[i]))
            {
                ds.add(Double.NaN);
                continue;
            }
            double rd = rdPhase1[i];
            if (rd == 0)
            {
                ds.add(50.0);
                continue;
            }
            ds.add(sdPhase1[i] / rd * 100.0);
        }
        
        // sd is averaged from the finished d series, so d must be fully appended before this call.
        return CalculatorUtil.calcSMA(3, ds, sds);
    }
}
