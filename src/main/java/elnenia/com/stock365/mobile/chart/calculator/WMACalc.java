/*
 * Computes a weighted moving average of the closes for each sub-tech parameter the tech carries,
 * each into its own series named through Utility.getDataNameBySubTechName. OP_RESET creates each
 * series fresh. OP_UPDATE reuses it after dropping its last point, so calcWMA recomputes the
 * newest bar with that sub-tech's period. Sub-techs whose series cannot be found or created are
 * skipped, and the call succeeds when at least one average is computed.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import java.util.Map;
import java.util.Set;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;

public class WMACalc
{
    private WMACalc()
    {}
    
    public static boolean calculate(TechInfo info, ChartData chartData, Common.OpTypeEnum optype)
    {
        if (chartData == null)
        {
            return false;
        }
        
        DataValue closes = chartData.getData("close");
        if (closes == null)
        {
            return false;
        }
        
        Map<String, TechParam> subTechParas = info.getSubTechParams();
        if (subTechParas.isEmpty())
        {
            return false;
        }
        
        int calculate_count = 0;
        Set<String> keys = subTechParas.keySet();
        for (String key : keys)
        {
            DataValue wmaData = null;
            if (optype == Common.OpTypeEnum.OP_RESET)
            {
                String dataName = Utility.getDataNameBySubTechName(key);
                wmaData = chartData.newData(dataName);
            }
            else if (optype == Common.OpTypeEnum.OP_UPDATE)
            {
                String dataName = Utility.getDataNameBySubTechName(key);
                wmaData = chartData.getData(dataName);
            }
            // A missing series skips only this sub-tech, so one bad key does not stop the others.
            if (wmaData == null)
            {
                continue;
            }
            
            if (optype == Common.OpTypeEnum.OP_UPDATE)
            {
                wmaData.removeAtIndex(wmaData.size() - 1);
            }
            
            int m = (int)info.getSubTechParam(key).getParamByIndex(0);
            
            boolean ret = CalculatorUtil.calcWMA(m, closes, wmaData);
            if (ret == true)
            {
                calculate_count++;
            }
        }
        
        // True only when calcWMA succeeded for at least one key.
        return calculate_count > 0 ? true : false;
    }
}
