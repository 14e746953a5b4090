/*
 * Computes the volatility system's upper and lower bands from the close, high and low series.
 * calculate uses fresh output series on OP_RESET, or the stored ones minus their last point on
 * OP_UPDATE. It reads the period n from the vsh sub-tech and the multiplier coef from the vsl
 * sub-tech, and internalCalc appends the missing points. The upper band is the calcHighest value
 * of the closes plus coef times the ATR, and the lower band is the calcLowest value minus coef
 * times the ATR.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

public class VolatilitySystemCalc
{
    private VolatilitySystemCalc()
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
        
        DataValue vsh = null;
        DataValue vsl = null;
        if (optype == Common.OpTypeEnum.OP_RESET)
        {
            vsh = chartData.newData("data_name_volatility_vsh");
            vsl = chartData.newData("data_name_volatility_vsl");
        }
        else if (optype == Common.OpTypeEnum.OP_UPDATE)
        {
            vsh = chartData.getData("data_name_volatility_vsh");
            vsl = chartData.getData("data_name_volatility_vsl");
        }
        if (vsh == null || vsl == null)
        {
            return false;
        }
        
        // Dropping the newest point makes the latest bar, which may still be changing, get
        // recomputed.
        if (optype == Common.OpTypeEnum.OP_UPDATE)
        {
            vsh.removeAtIndex(vsh.size() - 1);
            vsl.removeAtIndex(vsl.size() - 1);
        }
        
        TechParam vshParam = info.getSubTechParam("sub_tech_name_volatility_vsh");
        TechParam vslParam = info.getSubTechParam("sub_tech_name_volatility_vsl");
        
        int n = (int)vshParam.getParamByIndex(0);
        double coef = vslParam.getParamByIndex(0);
        
        return internalCalc(n, coef, closes, highs, lows, vsh, vsl);
    }
    
    private static boolean internalCalc(int n, double coef, DataValue closes, DataValue highs, DataValue lows, DataValue vsh, DataValue vsl)
    {
        int dataSize = closes.size();
        int vshSize = vsh.size();
        // Nothing is appended once the band holds a point for every bar; only vsh's length is
        // checked, so vsl is expected to match it.
        if (dataSize <= vshSize)
        {
            return false;
        }
        
        // Reaches back n - 1 bars so the first missing point has a full window; e.g. vshSize 50
        // and n 10 begin at 41.
        int beginIndex = Math.max(vshSize - n + 1, 0);
        double[] hhs = CalculatorUtil.calcHighest(n, closes, beginIndex);
        double[] lls = CalculatorUtil.calcLowest(n, closes, beginIndex);
        double[] atrs = CalculatorUtil.calcATR(n, closes, highs, lows, beginIndex);
        
        // The helper arrays are indexed by bar position, which is why they are read at i starting
        // from vshSize.
        for (int i = vshSize; i < dataSize; i++)
        {
            // A null helper result skips only that band; the other band is still appended.
            if (hhs != null)
            {
                if (Double.isNaN(hhs[i]) || Double.isNaN(atrs[i]))
                {
                    vsh.add(Double.NaN);
                }
                else
                {
                    // E.g. highest 105, ATR 2 and coef 1.5 give 108, and with lowest 95 the lower
                    // band is 92; a NaN input yields NaN.
                    vsh.add(hhs[i] + atrs[i] * coef);
                }
            }
            
            if (lls != null)
            {
                if (Double.isNaN(lls[i]) || Double.isNaN(atrs[i]))
                {
                    vsl.add(Double.NaN);
                }
                else
                {
                    vsl.add(lls[i] - atrs[i] * coef);
                }
            }
        }
        
        return true;
    }
}
