/*
 * Groups the per-chart settings in list order with a chart count and the index of the selected
 * chart. chartCount is stored separately and this class does not keep it in step with the list
 * size. selectedChartIndex starts at -1.
 */
package elnenia.com.stock365.mobile.chart.dataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TechSettingInfoList implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int chartCount = 1; // チャートの数
    private List<TechSettingInfo> list = new ArrayList<TechSettingInfo>();
    private int selectedChartIndex = -1;//選択したチャート
    
    public int getChartCount() 
    {
        return chartCount;
    }

    public void setChartCount(int chartCount)
    {
        this.chartCount = chartCount;
    }

    public List<TechSettingInfo> getList() 
    {
        return list;
    }

    public void setList(List<TechSettingInfo> list) 
    {
        this.list = list;
    }

    public void add(TechSettingInfo t) 
    {
        list.add(t);
    }

    public int getSelectedChartIndex() 
    {
		return selectedChartIndex;
	}
    
	public void setSelectedChartIndex(int selectedChartIndex) 
	{
		this.selectedChartIndex = selectedChartIndex;
	}
}
