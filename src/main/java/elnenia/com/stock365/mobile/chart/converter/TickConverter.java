/*
 * Turns historical and real-time tick records into the named series of the shared chartData that
 * the chart draws. createChartData rebuilds seven index-aligned DataValue series (date, time,
 * open, high, low, close, volume) from a history list. updateChartData then appends one real-time
 * record to those same series. It fetches them with getData, which returns null for a key never
 * registered, so it relies on createChartData having run first. Both methods read the display
 * scale for the symbol and pass it to price parsing, where an unparseable price becomes NaN.
 */
package elnenia.com.stock365.mobile.chart.converter;

import android.app.Activity;

import java.util.List;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

public class TickConverter extends DataConverter
{
    public TickConverter(Activity activity)
    {
        super(activity);
    }


    
    /**
     * Rebuilds the series from scratch, because newData replaces any earlier series under each key
     * and so drops earlier bars. Every regular record adds exactly one value to each of the seven
     * series, which keeps them index-aligned.
     */
    @Override
    public ChartData createChartData(List<HistoricalDataRec> historicalData, String symbolCode)
    {
        // 表示桁数を取得する
        scale =  FXCommonUtil.getChartScale(activity,symbolCode);
        
        // 4本値
        DataValue dataDates = chartData.newData("start_date");
        DataValue dataTimes = chartData.newData("start_time");
        DataValue dataOpen = chartData.newData("open");
        DataValue dataHigh = chartData.newData("high");
        DataValue dataLow = chartData.newData("low");
        DataValue dataClose = chartData.newData("close");
        // 出来高
        DataValue dataVolume = chartData.newData("volume");

        // Records are appended in list order, and updateChartData compares incoming data only
        // against the last appended bar, so the last element of the list is treated as the latest
        // bar.
        for (HistoricalDataRec rec : historicalData)
        {
            // リアル要求日時を保持するレコード
            if ("ZZZZZZZZ".equals(rec.getDataDate()))
            {
                // A record carrying the marker date adds no bar. Its open-price field holds the
                // real request date and its time field holds the real request time, and both are
                // kept on chartData.
                chartData.setRealReqDate(rec.getOpenPrice());
                chartData.setRealReqTime(rec.getDataTime());
                continue;
            }

            String dataDate = rec.getDataDate();
            String dataTime = rec.getDataTime();

            // Integer.parseInt throws NumberFormatException on a non-numeric date or time, which
            // stops the whole build. Prices are different: they go through tryParseDouble with NaN
            // as the fallback.
            int d = Integer.parseInt(dataDate);
            int t = Integer.parseInt(dataTime);
            dataDates.add(d);
            dataTimes.add(t);

            // 終値
            double curr = FXCommonUtil.tryParseDouble(rec.getClosePrice(), Double.NaN, scale);
            dataClose.add(curr);
            
            // 出来高
            double currentVolum = Double.parseDouble(rec.getCurrVolume());
            // Volume is parsed without a fallback, so a missing or non-numeric volume throws and
            // stops the build.
            dataVolume.add(currentVolum);

            // 始値、高値、安値を取得する
            double open = FXCommonUtil.tryParseDouble(rec.getOpenPrice(), Double.NaN, scale);
            double high = FXCommonUtil.tryParseDouble(rec.getHighPrice(), Double.NaN, scale);
            double low = FXCommonUtil.tryParseDouble(rec.getLowPrice(), Double.NaN, scale);
            
            // 始値が異常値（NaN）の場合は終値で補う
            if (Double.isNaN(open))
            {
            	// When the open is NaN the whole bar is flattened to the close. For example, close
            	// 101.25 with an unparseable open gives open = high = low = 101.25, even if high
            	// and low parsed.
            	open = curr;
            	high = curr;
            	low = curr;
            }
            
            dataOpen.add(open);
            dataHigh.add(high);
            dataLow.add(low); 
        }
        return chartData;
    }

    
    
    /**
     * Appends one real-time record as a new bar, or returns chartData unchanged when the record is
     * older than the last bar. A null record returns null rather than chartData.
     */
    @Override
    public ChartData updateChartData(RealDataRec realData)
    {
    	if (realData == null)
    	{
    		return null;
    	}

        // 表示桁数を取得する
        scale = FXCommonUtil.getChartScale(activity,realData.getSymbolCode());
        
        // 4本値
        DataValue dataDates = chartData.getData("start_date");
        DataValue dataTimes = chartData.getData("start_time");
        DataValue dataOpen = chartData.getData("open");
        DataValue dataHigh = chartData.getData("high");
        DataValue dataLow = chartData.getData("low");
        DataValue dataClose = chartData.getData("close");
        
        // 出来高
        DataValue dataVolume = chartData.getData("volume");
        
        String dataDate = realData.getDataDate();
        String dataTime = realData.getDataTime();
        
        int lastIndex = dataClose.size() - 1;// 最後に追加された日時のインデックス 
        
        // 最終足より古いデータは追加しない
        if (lastIndex >= 0)
        {
        	// The last bar's stored date d and time t are combined as d*1000000+t; for t = 93015
        	// the low six digits become 093015. getDate and getTime split that value back apart,
        	// and the time is left-padded to six digits, so both strings passed to stringToMiliSec
        	// are built the same way.
        	String tempDateTime = dataDate + dataTime;
        	double d = dataDates.numberAtIndex(lastIndex);
        	double t = dataTimes.numberAtIndex(lastIndex);
        	double dateTime = d * 1000000 + t;
        	String htDate = String.valueOf((int) getDate(dateTime));
        	String htTime = StringUtil.leftPadString(String.valueOf((int) getTime(dateTime)), '0', 6);
        	
        	String historicalDateTime = htDate + htTime;
        	
        	// Only strictly older data is rejected. A record with the same timestamp as the last
        	// bar is appended as an extra bar, not merged into it.
        	if (DateTimeUtil.stringToMiliSec(tempDateTime) < DateTimeUtil.stringToMiliSec(historicalDateTime))
        	{
        		return chartData;
        	}
        }

        // 始値、高値、安値、終値を取得する
        double open = FXCommonUtil.tryParseDouble(realData.getOpenPrice(), Double.NaN, scale);
        double high =  FXCommonUtil.tryParseDouble(realData.getHighPrice(), Double.NaN, scale);
        double low =  FXCommonUtil.tryParseDouble(realData.getLowPrice(), Double.NaN, scale);
        // No NaN-open fallback is applied on this path, so each unparseable price is stored as
        // NaN.
        double close =  FXCommonUtil.tryParseDouble(realData.getClosePrice(), Double.NaN, scale);

        // 出来高
        double volume = "99999999".equals(realData.getCurrVolume()) ? 0 : Double.parseDouble(realData.getCurrVolume());
        
        // A volume equal to the marker string is stored as 0, and any other non-numeric volume
        // throws. Date and time are parsed here, before any series is touched, so a failure leaves
        // all seven series the same length.
        int undecodeDate = Integer.parseInt(dataDate);
        int undecodeTime = Integer.parseInt(dataTime);


        // Each of the seven series gets exactly one value, keeping index alignment with the
        // history bars.
        dataDates.add(undecodeDate);
        dataTimes.add(undecodeTime);
        dataOpen.add(open);
        dataHigh.add(high);
        dataLow.add(low);    
        dataClose.add(close);    
        dataVolume.add(volume);

        return chartData;
    }
}
