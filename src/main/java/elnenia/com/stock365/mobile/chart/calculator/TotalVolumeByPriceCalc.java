/*
 * Builds a volume-by-price histogram over the visible bars from startIndex to endIndex inclusive.
 * calculate checks the range, copies those closes and volumes, and sorts them together by price.
 * It then scales the step parameter to the symbol's price scale, and calcTotalVolByPrice walks the
 * sorted prices once, summing volume into equal-width price buckets. Each bucket appends three
 * aligned points: its volume to vp, its upper bound to vpU and its lower bound to vpL. All three
 * series are recreated on every call, so nothing is updated incrementally.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

public class TotalVolumeByPriceCalc
{
    private TotalVolumeByPriceCalc()
    {}
    
    public static boolean calculate(TechInfo info, ChartData chartData)
    {
        if (chartData == null)
        {
            return false;
        }
        
        DataValue closes = chartData.getData("close");
        DataValue volumes = chartData.getData("volume");
        // Closes and volumes must align one to one because the same index reads both.
        if (closes == null || volumes == null || closes.size() != volumes.size())
        {
            return false;
        }
        
        int beginIndex = chartData.startIndex;
        int endIndex = chartData.endIndex;
        // beginIndex must be below endIndex, so at least two bars are needed.
        if (beginIndex < 0 || endIndex < 0 || beginIndex >= endIndex)
        {
            return false;
        }
        
        DataValue vp = chartData.newData("data_name_total_volume_by_price");
        DataValue vpU = chartData.newData("data_name_volume_by_price_upper");
        DataValue vpL = chartData.newData("data_name_volume_by_price_lower");
        if (vp == null || vpU == null || vpL == null)
        {
            return false;
        }
        
        int len = endIndex - beginIndex + 1;
        double[] prices = new double[len];
        double[] totalVolumes = new double[len];
        processDataBeforeCalc(closes, volumes, prices, totalVolumes, beginIndex, endIndex);
        
        double step = info.getSubTechParam("sub_tech_name_volume_by_price").getParamByIndex(0);
        int chartScale = FXCommonUtil.getChartScale(chartData.getActivity(), chartData.getSymbolName());
        // The step parameter is in units of the last price digit; e.g. step 5 with chart scale 2
        // becomes 0.05.
        step = step / Math.pow(10, chartScale);
        
        return calcTotalVolByPrice(step, vp, vpU, vpL, prices, totalVolumes);
    }
    
    private static boolean calcTotalVolByPrice(double step, DataValue vp, DataValue vpU, DataValue vpL, double[] prices, double[] totalVolumes)
    {
        int len = prices.length;
        // Missing closes are NaN and sorted last; they have no price, so no bucket counts them.
        while (len > 0 && Double.isNaN(prices[len - 1]))
        {
            len--;
        }
        if (len == 0)
        {
            return false;
        }
        double maxPrice = prices[len - 1];
        int sumBegin = 0;
        // Bucket bounds are whole multiples of step. With step 0.05 and prices 1.02, 1.07, 1.07,
        // minDQ is 1.00 and maxDQ is 1.10. That gives bucket [1.00, 1.05) holding the first volume
        // and [1.05, 1.10) holding the other two, and then dq 1.15 ends the loop.
        double minDQ = Math.floor(prices[0] / step) * step;
        double maxDQ = Math.floor(maxPrice / step + 1) * step;
        double dq = minDQ + step;
        // The added steps can drift past maxDQ, so a bucket that still holds prices is kept.
        while (dq <= maxDQ || sumBegin < len && prices[sumBegin] < dq)
        {
            double sum = 0;
            // Prices are sorted, so each bucket takes the run of prices below its upper bound and
            // the cursor never moves back; a bucket with no prices still appends a zero sum.
            while (sumBegin < len)
            {
                if (prices[sumBegin] < dq)
                {
                    sum += totalVolumes[sumBegin];
                    sumBegin++;
                }
                else
                {
                    break;
                }
            }
            vp.add(sum);
            vpU.add(dq);
            vpL.add(minDQ);
            
            // The next bucket starts exactly at this one's upper bound, so buckets neither overlap
            // nor leave gaps.
            minDQ = dq;
            dq += step;
        }
        
        return true;
    }
    
    /** 排序 **/
    private static void processDataBeforeCalc(DataValue closes, DataValue volumes, double[] prices, double[] totalVolumes, int beginIndex, int endIndex)
    {
        for (int i = beginIndex; i <= endIndex; i++)
        {
            // NaN closes stay NaN and sort last, so they cannot pull the lowest bucket down.
            prices[i - beginIndex] = closes.numberAtIndex(i);
            
            double volume = volumes.numberAtIndex(i);
            // A missing volume counts as zero so that one NaN cannot turn a bucket sum into NaN.
            if (Double.isNaN(volume))
            {
                totalVolumes[i - beginIndex] = 0;
            }
            else
            {
                totalVolumes[i - beginIndex] = volumes.numberAtIndex(i);
            }
        }
        
        // Sorts the copied window in place over indexes 0 to len - 1.
        bubbleSort(prices, totalVolumes, 0, endIndex - beginIndex);
    }
    
    /** 冒泡排序 **/
    private static void bubbleSort(double[] closes, double[] totalVolumes, int beginIndex, int endIndex)
    {
        // Ascending exchange sort over the inclusive range, O(n²), with NaN after every price. Each
        // swap moves a price and its volume together.
        for (int i = beginIndex; i <= endIndex; i++)
        {
            for (int j = i; j <= endIndex; j++)
            {
                double price1 = closes[i];
                double price2 = closes[j];
                if (Double.compare(price1, price2) > 0)
                {
                    double tmpD = totalVolumes[j];
                    closes[j] = price1;
                    totalVolumes[j] = totalVolumes[i];
                    
                    closes[i] = price2;
                    totalVolumes[i] = tmpD;
                }
            }
        }
    }
}
