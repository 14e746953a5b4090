/*
 * Holds a chart's data as named DataValue series in a map, together with the visible bar window
 * and the vertical range computed over it. Converters register series by name with newData and
 * fill them. startIndex and endIndex bound the window that resetMinMax and resetMinMaxLeft scan
 * for the names they are given. Those two methods combine each series' range and widen the result
 * by 1 on each side when min and max compare equal at the symbol's display scale. getLength and
 * getMinLength report the longest and shortest non-time series.
 */
package elnenia.com.stock365.mobile.chart.dataManager;

import android.app.Activity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import elnenia.com.stock365.mobile.util.FXCommonUtil;

/**
 * チャートデータ <br>
 * 最大値・最小値などの情報もここに集めています。
 */
public class ChartData implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by data name, with one series per key. newData replaces an existing series rather than
	 * appending to it.
	 */
	private final HashMap<String, DataValue> chartData = new HashMap<String, DataValue>();// チャートデータ
	
	/**
	 * -1 until set. A window starting at -1 makes DataValue.resetMinMax return NaN for every
	 * series.
	 */
	public int startIndex = -1;   //今のチャートの最初の足のインデックス
	public int endIndex = -1;     //今のチャートの最後の足のインデックス
	/**
	 * NaN means no range has been computed yet, or the window held no non-NaN value.
	 */
	public double min = Double.NaN;                 //今のチャートの最小値
	public double max = Double.NaN;                 //今のチャートの最大値
	public int stdIndex;                            //基点となる足のインデックス
	
	public double maxLeft;                 //左チャートの最大値
	public double minLeft;                 //左チャートの最小値
	
	public Common.ChartTypeEnum chartType = Common.ChartTypeEnum.MINUTE_1;// チャートの種類
	private String symbolName;//現在通貨ペアのシンボル名
    /**
     * Passed with symbolName to FXCommonUtil.getChartScale in both min/max methods.
     */
    private Activity activity;// アクティビティの参照
	
	//リアルの最終足日付
    private String realReqDate;
    
  //リアルの最終足時刻
    private String realReqTime;
    
    //比較用の最終足日付
    private String cmpRealReqDate;
    
    //比較用の最終足時刻
    private String cmpRealReqTime;
    
	public String getSymbolName()
	{
		return symbolName;
	}
	
	public void setSymbolName(String symbolName)
	{
		this.symbolName = symbolName;
	}
	
	public Activity getActivity() 
	{
		return activity;
	}



	public void setActivity(Activity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Returns the size of the longest series, skipping the date/time keys and the three
	 * volume-by-price keys, or -1 when no other series exists. For example, close with 120 values
	 * and another series with 100 gives 120.
	 */
	public int getLength() 
	{
        int length = -1;
		for (String key : chartData.keySet()) 
		{
            if (    !key.equals("start_date") &&
            		!key.equals("end_date") &&
            		!key.equals("start_time") &&
            		!key.equals("end_time") &&
            		!key.equals("data_name_total_volume_by_price") &&
            		!key.equals("data_name_volume_by_price_upper") &&
            		!key.equals("data_name_volume_by_price_lower")) 
            {
                DataValue dvt = chartData.get(key);
                if (dvt == null)
                {
                	continue;
                }
                if (length == -1) 
                {
                    length = dvt.size();
                } 
                else 
                {
                    length = Math.max(length, dvt.size());
                }
            }
        }
        return length;//DataValueの最大長さを返す
    }

    /**
     * Like getLength but takes the shortest. Only the four date/time keys are skipped, so the
     * volume-by-price series do count here. Returns -1 when nothing qualifies.
     */
    public int getMinLength() 
    {
        int length = -1;
        for (String key : chartData.keySet()) 
        {
            if (!key.equals("start_date") &&
            		!key.equals("end_date") &&
            		!key.equals("start_time") &&
            		!key.equals("end_time"))
            {
                DataValue dvt = chartData.get(key);
                
                if (length == -1) 
                {
                    if (dvt != null) 
                    {
                        length = dvt.size();
                    }
                } 
                else 
                {
                    if (dvt != null) 
                    {
                        length = Math.min(length, dvt.size());
                    }
                }
            }
        }

        return length;
    }

    /**
     * Returns null for an unknown key. Otherwise it returns the stored series object itself, so
     * changes to it affect this chart.
     */
    public DataValue getData(String key) 
    {
        return chartData.get(key);
    }

    public void setData(String key, DataValue dataValue) 
    {
        chartData.put(key, dataValue);
    }

    public int getDataValueCount() {
        return chartData.size();
    }
    
    public String getRealReqDate() 
    {
		return realReqDate;
	}

	public void setRealReqDate(String realReqDate) 
	{
		this.realReqDate = realReqDate;
	}

	public String getRealReqTime() 
	{
		return realReqTime;
	}

	public void setRealReqTime(String realReqTime)
	{
		this.realReqTime = realReqTime;
	}
	
	public String getCmpRealReqDate() 
    {
		return cmpRealReqDate;
	}

	public void setCmpRealReqDate(String cmpRealReqDate) 
	{
		this.cmpRealReqDate = cmpRealReqDate;
	}

	public String getCmpRealReqTime() 
	{
		return cmpRealReqTime;
	}

	public void setCmpRealReqTime(String cmpRealReqTime)
	{
		this.cmpRealReqTime = cmpRealReqTime;
	}

    /**
     * 新しいDataValueを追加します。
     * 
     * @param key
     *            データ名
     * @return 新しいDataValue、失敗する場合null
     */
    public DataValue newData(String key) 
    {
        // A null or empty key is refused with null, and the map is left unchanged.
        if (key == null || key.length() == 0) 
        {
            return null;
        }
        // Any existing series under the key is dropped first, so a second call with the same key
        // discards its values.
        chartData.remove(key);
        DataValue nDv = new DataValue();
        chartData.put(key, nDv);
        return nDv;
    }

    public void removeAll() 
    {
        chartData.clear();
    }

    /**
     * チャートの最大値、最小値を更新します。
     * 
     * @param names
     *            更新したいデータ名のリスト
     */
    public void resetMinMax(List<String> names) 
    {
        // Local accumulators that carry the combined range across names. The fields are copied
        // from them after each series.
        double min = Double.NaN;
        double max = Double.NaN;
        
        for (int i = 0; i < names.size(); i++) 
        {
            String key = names.get(i);
            // A fixed-range name sets 0..100, or -100..100 for RCI, and ends the loop at once. Any
            // names after it are ignored, and any range built from earlier names is replaced.
            if (key.equals("data_name_stochastics_k") || 
            	key.equals("data_name_stochastics_d") || 
            	key.equals("data_name_stochastics_sd") ||
            	key.equals("data_name_psychological") ||
            	key.equals("data_name_volume_ratio2") ||
            	key.equals("data_name_rsi"))
            {
                this.max = 100;
                this.min = 0;
                break;
            }
            else if (key.equals("data_name_rci")) 
            {
                this.max = 100;
                this.min = -100;
                break;
            }

            DataValue data = chartData.get(key);
            if (data == null) 
            {
                continue;
            }

            // Volume by price gets its own min/max computed over all its values rather than the
            // window, and is left out of the combined range.
            if ("data_name_total_volume_by_price".equals(key)) 
            {
                // 価格帯別出来高はチャートの最大値、最小値に含めない
                data.resetMinMax();
                continue;
            } 
            else 
            {
                // Scans startIndex..endIndex inclusive. DataValue sets NaN when the window is
                // invalid.
                data.resetMinMax(startIndex, endIndex);
            }
            double tempMin = data.min;
            double tempMax = data.max;
            
            // A NaN from a series with no values in the window is skipped, so it cannot spoil the
            // comparisons.
            if (!Double.isNaN(tempMin)) 
            {
                if (Double.isNaN(min)) 
                {
                    min = tempMin;
                } 
                else 
                {
                    if (tempMin < min) 
                    {
                        min = tempMin;
                    }
                }
            }
            
            if (!Double.isNaN(tempMax)) 
            {
                if (Double.isNaN(max)) 
                {
                    max = tempMax;
                } 
                else 
                {
                    if (tempMax > max)
                    {
                        max = tempMax;
                    }
                }
            }

            this.min = min;
            this.max = max;
            
            // 表示桁数より、値を判定する
            int scale =  FXCommonUtil.getChartScale(activity, getSymbolName());
            
            // MIN、MAX値が等しい場合
            if (Utility.isEqual(this.min, this.max, scale))
            {
            	this.min -= 1;
            	this.max += 1;
            }
        }
    }
    
    
    /**
     * Same accumulation as resetMinMax but written to minLeft and maxLeft. It has no fixed-range
     * names and no volume-by-price case, so every listed series is scanned over the window.
     */
    public void resetMinMaxLeft(List<String> names) 
    {
    	double min = Double.NaN;
    	double max = Double.NaN;
    	
    	for (int i = 0; i < names.size(); i++) 
    	{
    		String key = names.get(i);
    		
    		DataValue data = chartData.get(key);
    		if (data == null) 
    		{
    			continue;
    		}
    		
    		data.resetMinMax(startIndex, endIndex);
    		
    		double tempMin = data.min;
    		double tempMax = data.max;
    		
    		if (!Double.isNaN(tempMin)) 
    		{
    			if (Double.isNaN(min)) 
    			{
    				min = tempMin;
    			} 
    			else 
    			{
    				if (tempMin < min) 
    				{
    					min = tempMin;
    				}
    			}
    		}
    		
    		if (!Double.isNaN(tempMax)) 
    		{
    			if (Double.isNaN(max)) 
    			{
    				max = tempMax;
    			} 
    			else 
    			{
    				if (tempMax > max)
    				{
    					max = tempMax;
    				}
    			}
    		}
    		
    		minLeft = min;
    		maxLeft = max;
    		
    		// 表示桁数より、値を判定する
    		int scale =  FXCommonUtil.getChartScale(activity, getSymbolName());
    		
    		// MIN、MAX値が等しい場合
    		if (Utility.isEqual(minLeft, maxLeft, scale))
    		{
    			minLeft -= 1;
    			maxLeft += 1;
    		}
    	}
    }
}
