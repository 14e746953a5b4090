/*
 * Holds the settings of one chart: symbol, side, chart type, interval, the time-based flag, the
 * number of candles to show (60 by default), and the ordered list of its TechInfo blocks.
 * setSymbolName and setSide ignore null, so these values cannot be reset to null through them.
 */
package elnenia.com.stock365.mobile.chart.dataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TechSettingInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String symbolName;// 通貨名
    private String side;//売・買・ミッド
    private Common.ChartTypeEnum chartType;// 種類
    private int interval;// インターバル

    private boolean isTimeTech = true;
    private int dispCandleCount = 60;// 表示

    private List<TechInfo> techInfos;// テクインフォのリスト

    public int getDispCandleCount()
    {
		return dispCandleCount;
	}

	public void setDispCandleCount(int dispCandleCount)
	{
		this.dispCandleCount = dispCandleCount;
	}

	public boolean isTimeTech() 
	{
        return isTimeTech;
    }

    public void setTimeTech(boolean isTimeTech) 
    {
        this.isTimeTech = isTimeTech;
    }

    public TechSettingInfo()
    {
        techInfos = new ArrayList<TechInfo>();
    }

    public String getSymbolName()
    {
        return symbolName;
    }

    public void setSymbolName(String symbolName) 
    {
    	if (symbolName != null)
    	{
            this.symbolName = symbolName;
    	}
    }

    public String getSide()
    {
    	return side;
    }
    
    public void setSide(String side) 
    {
    	if (side != null)
    	{
    		this.side = side;
    	}
    }

    public Common.ChartTypeEnum getChartType() 
    {
        return chartType;
    }

    public void setChartType(Common.ChartTypeEnum chartType)
    {
        this.chartType = chartType;
    }

    public int getInterval() 
    {
        return interval;
    }

    public void setInterval(int interval) 
    {
        this.interval = interval;
    }

    public List<TechInfo> getTechInfos() 
    {
        return techInfos;
    }

    public void setTechInfos(List<TechInfo> techInfos) 
    {
        this.techInfos = techInfos;
    }

	/**
	 * Does nothing if the list was replaced with null through setTechInfos.
	 */
	public void addTechInfo(TechInfo techInfo)
	{
		if (techInfos != null)
		{
		    techInfos.add(techInfo);
		}
	}

}
