/*
 * Keeps screen, chart and font measurements in a single process-wide instance that getInstance
 * creates on first use. Sizes start at 320x480 with density 1.0. The intervals and tab heights
 * start at -1, and the two font sizes start at 0, with default constants of 12 kept alongside
 * them.
 */
package elnenia.com.stock365.mobile.chart.dataManager;

public class ScreenSizeConfig 
{
	private static ScreenSizeConfig instance;
	
    public int screenHeight = 480;//画面の高さ
    public int screenWidth = 320;//画面の幅
    
    public int chartHeight = 480;//チャートの高さ
    public int chartWidth = 320;//チャートの幅
    
    public float drawWidth = 320f;//チャートを描く幅
    public float density = 1.0f;//密度
    
    private float axisFontSize;//縦軸目盛りのフォントサイズ
    final public float defaultAxisFontSize = 12f;//縦軸目盛りのデフォルトのフォントサイズ

    private float techInfoFontSize;//情報フォントサイズ
    final public float defaultTechInfoFontSize = 12f;//情報フォントサイズのデフォルトのフォントサイズ

    /**
     * -1 marks a value not yet set, for these and the two tab heights.
     */
    private float xInterval = -1f;//X軸の余裕幅
    private float yInterval = -1f;//Y軸の余裕幅

    private float tabButtonHeight = -1f;//タブボタン高さ(ステータスバー以外の）
    private float tabContentViewHeight = -1f;
	    
    private ScreenSizeConfig()
	{
	}
	
	//インスタンスを取得する
	synchronized public static ScreenSizeConfig getInstance() 
	{
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) 
		{
			instance = new ScreenSizeConfig();
        }
		return instance;
    }

    //画面サイズからフォントサイズの倍率を計算する（結果は使用していない）
    public void calcFontSizeRate(float width, float height)
    {
        // Scales the short side against 720 and the long side against 1280; 1080x1920 gives 1.5
        // for both.
        float min = Math.min(width, height);
        float max = Math.max(width, height);
        float rWidth = min / 720;
        float rHeight = max / 1280;
    }

    public float getAxisFontSize() 
    {
		return axisFontSize;
	}

	public void setAxisFontSize(float axisFontSize) 
	{
		this.axisFontSize = axisFontSize;
	}
	
	public float getTechInfoFontSize() 
	{
		return techInfoFontSize;
	}

	public void setTechInfoFontSize(float tfontSize) 
	{
		this.techInfoFontSize = tfontSize;
	}
	
	public float getXInterval() 
	{
		return xInterval;
	}

	public void setXInterval(float xInterval) 
	{
		this.xInterval = xInterval;
	}

	public float getYInterval() 
	{
		return yInterval;
	}

	public void setYInterval(float yInterval) 
	{
		this.yInterval = yInterval;
	}

	public float getTabButtonHeight() 
	{
		return tabButtonHeight;
	}

	public void setTabButtonHeight(float tabButtonHeight) 
	{
		this.tabButtonHeight = tabButtonHeight;
	}

	public float getTabContentViewHeight() {
		return tabContentViewHeight;
	}

	public void setTabContentViewHeight(float tabContentViewHeight) {
		this.tabContentViewHeight = tabContentViewHeight;
	}

}
