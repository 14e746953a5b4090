/*
 * Computes one of two volume ratio variants from closes and volumes, chosen by the tech name.
 * calculate maps tech_name_volume_ratio1 or tech_name_volume_ratio2 to its output series and
 * parameter, trimming the last point on OP_UPDATE. internalCalc sums volume over m-bar windows,
 * split by whether the close went up, down or stayed unchanged. Variant 1 compares up volume with
 * down volume, counting half the unchanged volume on each side, and caps the result at 600;
 * variant 2 gives the up share of all volume as a percentage.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

public class VolumeRatioCalc
{
    private VolumeRatioCalc()
    {}
    
    /**
     * 600 is both variant 1's cap and its value when there is no down or unchanged volume, 150 is
     * variant 1's zero-total value, and 50 is variant 2's value with no volume at all.
     */
    private static final double CONST_DOUBLE_SIX_HUNDRED = 600.0;
    private static final double CONST_DOUBLE_FIFTY = 50.0;
    private static final double CONST_DOUBLE_HUNDRED_FIFTY = 150;
    
    public static boolean calculate(TechInfo info, ChartData chartData, Common.OpTypeEnum optype)
    {
        if (chartData == null)
        {
            return false;
        }
        
        DataValue closes = chartData.getData("close");
        DataValue volumes = chartData.getData("volume");
        if (closes == null || volumes == null)
        {
            return false;
        }
        
        DataValue ratio = null;
        TechParam para = null;
        if ("tech_name_volume_ratio1".equals(info.getTechName()))
        {
            if (optype == Common.OpTypeEnum.OP_RESET)
            {
                ratio = chartData.newData("data_name_volume_ratio1");
            }
            else if (optype == Common.OpTypeEnum.OP_UPDATE)
            {
                ratio = chartData.getData("data_name_volume_ratio1");
            }
            
            para = info.getSubTechParam("sub_tech_name_volume_ratio1");
        }
        else if ("tech_name_volume_ratio2".equals(info.getTechName()))
        {
            if (optype == Common.OpTypeEnum.OP_RESET)
            {
                ratio = chartData.newData("data_name_volume_ratio2");
            }
            else if (optype == Common.OpTypeEnum.OP_UPDATE)
            {
                ratio = chartData.getData("data_name_volume_ratio2");
            }
            
            para = info.getSubTechParam("sub_tech_name_volume_ratio2");
        }
        
        // A tech name matching neither variant leaves ratio null, so the call fails before para is
        // read.
        if (ratio == null)
        {
            return false;
        }
        
        if (optype == Common.OpTypeEnum.OP_UPDATE)
        {
            // The newest point is recomputed because its bar may have changed.
            ratio.removeAtIndex(ratio.size() - 1);
        }
        
        int m = (int)para.getParamByIndex(0);
        
        return internalCalc(m, closes, volumes, ratio, info.getTechName());
    }
    
    private static boolean internalCalc(int m, DataValue closes, DataValue volumes, DataValue ratio, String techName)
    {
        int dataSize = closes.size();
        int ratioSize = ratio.size();
        
        if (dataSize <= ratioSize)
        {
            return false;
        }
        
        // Reaches back m - 1 bars so the first missing point has a full window; e.g. ratioSize 30
        // and m 5 begin at 26.
        int beginIndex = Math.max(ratioSize - m + 1, 0);
        
        // Each call sums the volume for one change direction, and all three arrays are indexed by
        // bar position.
        double[] upVolumes = CalculatorUtil.sumVolumeData(m, closes, volumes, beginIndex, Common.ChangeTypeEnum.UP);
        double[] downVolumes = CalculatorUtil.sumVolumeData(m, closes, volumes, beginIndex, Common.ChangeTypeEnum.DOWN);
        double[] noChgVolumes = CalculatorUtil.sumVolumeData(m, closes, volumes, beginIndex, Common.ChangeTypeEnum.NO_CHANGE);
        
        if (upVolumes == null || downVolumes == null || noChgVolumes == null)
        {
            return false;
        }
        
        for (int i = ratioSize; i < dataSize; i++)
        {
            if (Double.isNaN(upVolumes[i]) || Double.isNaN(downVolumes[i]) || Double.isNaN(noChgVolumes[i]))
            {
                ratio.add(Double.NaN);
                continue;
            }
            
            if ("tech_name_volume_ratio1".equals(techName))
            {
                double base = downVolumes[i] + noChgVolumes[i]; 
                // With no down or unchanged volume the division would be by zero, so the ratio
                // takes the cap directly.
                if (base == 0)
                {
                    ratio.add(CONST_DOUBLE_SIX_HUNDRED);
                    continue;
                }
                
                double total = upVolumes[i] + downVolumes[i] + noChgVolumes[i]; 
                if (total == 0)
                {
                    ratio.add(CONST_DOUBLE_HUNDRED_FIFTY);
                    continue;
                }
                
                // Half the unchanged volume goes to each side; e.g. up 300, down 100 and unchanged
                // 200 give (300 + 100) / (100 + 100) * 100 = 200.
                double sum = upVolumes[i] + noChgVolumes[i] / 2;
                double value = sum / (downVolumes[i] + noChgVolumes[i] / 2) * 100.0;
                if (value > CONST_DOUBLE_SIX_HUNDRED)
                {
                    value = CONST_DOUBLE_SIX_HUNDRED;
                }
                ratio.add(value);
            }
            else if ("tech_name_volume_ratio2".equals(techName))
            {
                double totalTmp = upVolumes[i] + downVolumes[i] + noChgVolumes[i]; 
                if (totalTmp == 0)
                {
                    ratio.add(CONST_DOUBLE_FIFTY);
                    continue;
                }
                
                // E.g. up 300, down 100 and unchanged 200 give (300 + 100) / 600 * 100 ≈ 66.7, so
                // for non-negative volumes the value lies from 0 to 100.
                double sum = upVolumes[i] + noChgVolumes[i] / 2;
                double total = upVolumes[i] + downVolumes[i] + noChgVolumes[i];
                double value = sum / total * 100;
                ratio.add(value);
            }
        }
        return true;
    }
}
