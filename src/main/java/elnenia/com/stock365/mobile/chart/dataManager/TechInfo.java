/*
 * Stores one chart block's settings: the technical name, graph type and style, trend-line flags,
 * and the name lists for its series. Those lists cover the names it uses, shows on the main and
 * left charts, and displays. It also keeps its technical parameters keyed by code. The constructor
 * starts with a candle graph, trend-line drawing and auto-setting off, and both select-all flags
 * on. addSubTechParam merges a repeated code into the stored parameter, and getSubTechParam
 * returns null for an unknown code.
 */
package elnenia.com.stock365.mobile.chart.dataManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * チャートごとの各セッティング情報
 */
public class TechInfo implements Serializable 
{
	private static final long serialVersionUID = -8215998250800965365L;
	
	/**
	 * Starts as an empty string, while the other names and arrays start null.
	 */
	private String blockName = "";// ブロック名
    private String techName;// テクニカル略号
	
    private Common.GraphTypeEnum graphType;// グラフ形式
    private Common.GraphStyleEnum graphStyle;// グラフのスタイル
    private boolean isDrawTrendLine;//「描画する」選択可否フラグ
    private boolean isTrendLineAutoSetting;//自動線引き選択フラグ
    private boolean isTrendLineDrawAll;//全て選択フラグ
    private boolean isTrendLineDrawTradeFlag;//保有分全選択フラグ
    
    private String[] basicNames;// テクニカル・グラフに含めた様々なデータの名前(抽象的なデータ)
    private String[] visibleNames;// 表示しているデータの名前
    private String[] visibleNamesLeft;// 左チャートに表示しているデータの名前
    private String[] dispDataNames;  //データ名
    
    // テクニカル・パラメーター
    private Map<String, TechParam> subTechParams;

	public TechInfo(String techName)
    {
	    this.techName = techName;
	    this.graphType = Common.GraphTypeEnum.CANDLE;
	    subTechParams = new HashMap<String, TechParam>();
	    isDrawTrendLine = false;
	    isTrendLineAutoSetting = false;
	    //初期値は全て選択
        isTrendLineDrawAll = true;
        isTrendLineDrawTradeFlag = true;
    }

	public String getBlockName() 
	{
		return blockName;
	}

	public void setBlockName(String blockName) 
	{
		this.blockName = blockName;
	}

	public String getTechName() 
	{
		return techName;
	}

	public void setTechName(String techName) 
	{
		this.techName = techName;
	}

	public Common.GraphTypeEnum getGraphType() 
	{
		return graphType;
	}

	public void setGraphType(Common.GraphTypeEnum graphType) 
	{
		this.graphType = graphType;
	}
	
	public Common.GraphStyleEnum getGraphStyle()
	{
		return graphStyle;
	}

	public void setGraphStyle(Common.GraphStyleEnum graphStyle)
	{
		this.graphStyle = graphStyle;
	}


	public String[] getBasicNames() 
	{
		return basicNames;
	}

	public void setBasicNames(String[] basicNames) 
	{
		this.basicNames = basicNames;
	}

	public String[] getVisibleNames() 
	{
		return visibleNames;
	}

	public void setVisibleNames(String[] visibleNames) 
	{
		this.visibleNames = visibleNames;
	}
	
	public String[] getVisibleNamesLeft() 
	{
		return visibleNamesLeft;
	}
	
	public void setVisibleNamesLeft(String[] visibleNamesLeft) 
	{
		this.visibleNamesLeft = visibleNamesLeft;
	}
	
	public String[] getDispDataNames() 
	{
		return dispDataNames;
	}

	public void setDispDataNames(String[] dispDataNames)
	{
		this.dispDataNames = dispDataNames;
	}
	
	
	public Map<String, TechParam> getSubTechParams() 
	{
		return subTechParams;
	}

	public void setSubTechParams(Map<String, TechParam> subTechParams) 
	{
		this.subTechParams = subTechParams;
	}
	
	public void addSubTechParam(String techCode, TechParam param) 
	{
	    // The first param for a code is stored as given. Later ones only append their values to
	    // its list, so their colours are not kept.
	    if (!subTechParams.containsKey(techCode))
	    {
	        subTechParams.put(techCode, param);
	    } 
	    else 
	    {
	        // For example, an existing list [9, 26] merged with a new [52] gives [9, 26, 52].
	        subTechParams.get(techCode).getParamList().addAll(param.getParamList());
	    }
	}
	
	public TechParam getSubTechParam(String techCode)
	{
	    if (!subTechParams.containsKey(techCode))
	    {
	        return null;
	    } 
	    else 
	    {
	        return subTechParams.get(techCode);
	    }
	}
	
	public boolean isDrawTrendLine()
	{
		return isDrawTrendLine;
	}

	public void setDrawTrendLine(boolean isDrawTrendLine)
	{
		this.isDrawTrendLine = isDrawTrendLine;
	}
	
	public boolean isTrendLineAutoSetting()
	{
		return isTrendLineAutoSetting;
	}
	
	public void setTrendLineAutoSetting(boolean isTrendLineAutoSetting)
	{
		this.isTrendLineAutoSetting = isTrendLineAutoSetting;
	}
	
	public boolean isTrendLineDrawAll()
	{
		return isTrendLineDrawAll;
	}

	public void setTrendLineDrawAll(boolean isTrendLineDrawAll)
	{
		this.isTrendLineDrawAll = isTrendLineDrawAll;
	}
	
	public boolean isTrendLineDrawTradeFlag()
	{
		return isTrendLineDrawTradeFlag;
	}

	public void setTrendLineDrawTradeFlag(boolean isTrendLineDrawTradeFlag)
	{
		this.isTrendLineDrawTradeFlag = isTrendLineDrawTradeFlag;
	}
}
