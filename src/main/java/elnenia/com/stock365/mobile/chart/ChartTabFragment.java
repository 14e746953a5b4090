/*
 * Hosts the chart tab, which shows one, two or four charts side by side, each driven by its own
 * ChartController wired to a DispDataView, ChartView and ChartScrollView. onResume reloads the
 * saved TechSettingInfoList through ParameterManager, measures the screen into the shared
 * ScreenSizeConfig singleton, rebuilds the layout for the chart count, and then calls reRequest,
 * which starts the ChartService and asks every active controller for data while a progress overlay
 * stays up until onReplyReceived has counted down one reply per chart. Only the one-chart layout
 * has the symbol and interval spinners and the Bid/Trade buttons; each change there is saved to
 * preferences and triggers a new request. While requests run, an orientation listener may let the
 * device rotate, and a landscape configuration hands the selected chart's setting and data to
 * HorizontalChartActivity. onPause undoes this through stopRequest, which disables the listener,
 * stops data receipt and stops the service.
 */
package elnenia.com.stock365.mobile.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.ParameterManager;
import elnenia.com.stock365.mobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfoList;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;
import elnenia.com.stock365.mobile.chart.techSetting.MultiChartSettingActivity;
import elnenia.com.stock365.mobile.common.BaseFragment;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;
import elnenia.com.stock365.mobile.util.SymbolSpinnerAdapter;
import elnenia.com.stock365.mobile.util.SymbolSpinnerEntity;
import elnenia.com.stock365.mobile.util.SymbolSpinnerUtil;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.chart.OvalChartMessageUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * チャートフラグメント
 * 
 */
public class ChartTabFragment extends BaseFragment implements View.OnClickListener,
        ChartManagerCallBack, AdapterView.OnItemSelectedListener {

    /**
     * Key under which the fragment arguments and the bundle passed to reRequest carry the symbol
     * to show. moveToTrade uses the same key when it hands a symbol to tab index 2.
     */
    public static final String SHOHIN_CODE = "shohin_code";

    /** アクティビティ */
    private Activity activity;

    /** インテント */
    private Intent intent;

    /** ビュー */
    private View view;

    /** チャートコントローラー１ */
    private ChartController chartController1;

    /** チャートコントローラー2 */
    private ChartController chartController2;

    /** チャートコントローラー3 */
    private ChartController chartController3;

    /** チャートコントローラー4 */
    private ChartController chartController4;

    /** チャート用レイアウト */
    private ViewGroup chartContainer;

    /** 選択された文字種のスピナーアダプター */
    private SymbolSpinnerAdapter symbolSpinnerAdapter;

    /** 通貨ペアのスピナー */
    private Spinner currencyPairSpinner;

    /**
     * Bid and Trade buttons exist only in the one-chart layout and are looked up in
     * setLayoutByOneChart. onClick uses their selected state, set through Utility, to ignore taps
     * on the side already shown.
     */
    private Button btnBid;

    private Button btnTrade;

    /** プログレスバーのレイアウト */
    private LinearLayout progressLayout;

    /** チャートパラメータ情報のリスト */
    private TechSettingInfoList techSettingInfoList;

    /** 選択されたサブチャートのインデックス */
    private int selectedChartIndex;

    /** TRUE:横向き画面に遷移した */
    private boolean isGoneHorizontal;

    /** 向き判定用 */
    private OrientationEventListener mOrientationListener;

    /** 向き判定が利用できる状態か */
    private boolean isOrientationEnable;
    
    /** リクエストの数 */
    private int requestCount;
    
    /** チャートサービス用 */
    private ChartService chartService;
    
    /**
     * Listener registered with the chart service in startChartService; initComponent gives it a
     * reference back to this fragment through setChartManager.
     */
    private ChartManagerListenerImpl impl;

    /**
     * Copies the caller's entries into a fresh Bundle, so the later getArguments().clear() calls
     * empty this copy and not the caller's bundle. A null argument still yields an empty, non-null
     * arguments bundle.
     */
    public static ChartTabFragment newInstance(Bundle args) {
        ChartTabFragment fragment = new ChartTabFragment();
        Bundle b = new Bundle();
        if (args != null) {
            b.putAll(args);
        }
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_tab_chart, container, false);
        progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        progressLayout.setOnClickListener(this);

        chartContainer = (ViewGroup) view.findViewById(R.id.chartContainer);
        initComponent();
        setFontSize();
        return view;
    }

    /**
     * Scales chart spacing and font sizes by screen density into ScreenSizeConfig. At density 2.0
     * the X interval is 100 px, the Y interval 40 px and both font sizes 24 px. The tab content
     * height is the measured height of the content frame minus half the Y interval, so a 1600 px
     * frame gives 1600 - 20 = 1580 px, the base that resetChartSize later divides among the
     * charts.
     */
    private void setFontSize() {
        ScreenSizeConfig cfg = ScreenSizeConfig.getInstance();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        cfg.density = dm.density;
        cfg.setXInterval(50 * dm.density);
        cfg.setYInterval(20 * dm.density);
        cfg.setAxisFontSize(12 * dm.density);
        cfg.setTechInfoFontSize(12 * dm.density);
        View tabFrame = activity.getWindow().getDecorView()
                .findViewById(R.id.content);
        int tabFrameHeight = tabFrame.getMeasuredHeight();
        cfg.setTabContentViewHeight(tabFrameHeight - cfg.getYInterval() * 0.5f);
    }

    /**
     * GONE rather than INVISIBLE removes the overlay from layout, so it no longer covers or
     * intercepts touches on the charts.
     */
    public void showProgressLayout(boolean show) {
        if (show) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the listener bridge and the orientation listener. The orientation listener is
     * created disabled; it reacts only after enableOrientationListener(true), which reRequest and
     * saveBidAsk call.
     */
    private void initComponent() {
        impl = new ChartManagerListenerImpl();
        impl.setChartManager(this);
        
        mOrientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (!isOrientationEnable) {
                    return;
                }
                
                if (isGoneHorizontal) {
                    return;
                }
                
                GlobalInfo gi = (GlobalInfo) activity.getApplication();
                // チャートタブ以外では向きを変更しない
                if (gi.getTabScreenActivity().getCurrentTab() != 1) {
                    return;
                }
                
                try {
                    if (Settings.System.getInt(activity.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION) != 0
                            && Utility.canRotation(activity)) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } catch (Settings.SettingNotFoundException e) {
                }
            }
        };
        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isOrientationEnable) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                moveToHorizontal();
            }
        }

        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * The flag and the listener state are set together because the flag also gates
     * onConfigurationChanged. The null check covers calls that happen before initComponent has run
     * from onCreateView.
     */
    private void enableOrientationListener(boolean enabled) {
        if (mOrientationListener == null) {
            return;
        }
        
        isOrientationEnable = enabled;
        if (enabled) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
 
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_button) {
            intent = new Intent(activity, MultiChartSettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.btn_bid) {
            if (!btnBid.isSelected()) {
                saveBidAsk("Bid");
            }
        } else if (id == R.id.btn_trade) {
            if (!btnTrade.isSelected()) {
                saveBidAsk("Trade");
            }
        }
    }
    
    /**
     * チャート情報を保存
     */
    private void saveBidAsk(String side) {
        // Receiving stops on every active controller before the side changes. The choice is then
        // stored through Utility with chart index 1, the same index that setLayoutByOneChart uses
        // to restore it. Only the first setting is updated, because these buttons exist only in
        // the one-chart layout. A new request follows.
        stopDataReceive();
      
        Utility.saveBidTrade(activity, btnBid, btnTrade, side, 1);
        
        TechSettingInfo techSettingInfo = techSettingInfoList.getList().get(0); 
        techSettingInfo.setSide(side);
        doRequest();
        
        // 向き判定を利用する
        enableOrientationListener(true);
    }

    /**
     * Called by every layout builder, because removeAllViews and the fresh inflate replace the
     * views, so the setting button must get its listener again after each rebuild.
     */
    private void setChartTitleLayout() {
        Button settingButton = (Button) view
                .findViewById(R.id.setting_button);
        settingButton.setOnClickListener(this);
    }

    /**
     * The controller is created only once and survives layout rebuilds, but all view links are
     * redone on each call because the views are new. DispDataView forwards touches to the
     * controller and sends manager events such as doSubChartSelected and moveToTrade to this
     * fragment, tagged with chart index 1. The scroll view, chart view and data view are
     * cross-linked with each other and with the controller.
     */
    private void setChart1Layout() {
        if (chartController1 == null) {
            chartController1 = new ChartController(this);
            chartController1.setChartTabFragment(this);
        }

        chartController1.setDispDataView((DispDataView) view
                .findViewById(R.id.dispDataView1));

        DispDataView dispDataView = (DispDataView) view
                .findViewById(R.id.dispDataView1);
        dispDataView.setSupportMultiTouch(true);
        dispDataView.createTouchEventInfo();
        dispDataView.setEvent(chartController1);
        dispDataView.setManagerEvent(this);
        dispDataView.setChartIndex(1);

        ChartScrollView chartScrollView = (ChartScrollView) view
                .findViewById(R.id.chartScrollView1);
        dispDataView.setScrollView(chartScrollView);
        chartController1.setScrollView(chartScrollView);

        // chartView
        chartController1.setLayout((FrameLayout) view.findViewById(R.id.chartViewLayout1));
        ChartView chartView = (ChartView) view.findViewById(R.id.chartView1);
        chartView.setEvent(chartController1);
        chartController1.setChartView(chartView);
        dispDataView.setChartView(chartView);
        // scrollView
        chartScrollView.setDispDataView(dispDataView);
        chartScrollView.setChartView(chartView);
    }

    /**
     * Same wiring as setChart1Layout, for the second set of view ids with chart index 2.
     */
    private void setChart2Layout() {
        if (chartController2 == null) {
            chartController2 = new ChartController(this);
            chartController2.setChartTabFragment(this);
        }

        chartController2.setDispDataView((DispDataView) view
                .findViewById(R.id.dispDataView2));

        DispDataView dispDataView = (DispDataView) view
                .findViewById(R.id.dispDataView2);
        dispDataView.setSupportMultiTouch(true);
        dispDataView.createTouchEventInfo();
        dispDataView.setEvent(chartController2);
        dispDataView.setManagerEvent(this);
        dispDataView.setChartIndex(2);

        ChartScrollView chartScrollView = (ChartScrollView) view
                .findViewById(R.id.chartScrollView2);
        dispDataView.setScrollView(chartScrollView);
        chartController2.setScrollView(chartScrollView);

        // chartView
        chartController2.setLayout((FrameLayout) view.findViewById(R.id.chartViewLayout2));
        ChartView chartView = (ChartView) view.findViewById(R.id.chartView2);
        chartView.setEvent(chartController2);
        chartController2.setChartView(chartView);
        dispDataView.setChartView(chartView);
        // scrollView
        chartScrollView.setDispDataView(dispDataView);
        chartScrollView.setChartView(chartView);
    }

    /**
     * Same wiring as setChart1Layout, for the third set of view ids with chart index 3.
     */
    private void setChart3Layout() {
        if (chartController3 == null) {
            chartController3 = new ChartController(this);
            chartController3.setChartTabFragment(this);
        }

        chartController3.setDispDataView((DispDataView) view
                .findViewById(R.id.dispDataView3));

        DispDataView dispDataView = (DispDataView) view
                .findViewById(R.id.dispDataView3);
        dispDataView.setSupportMultiTouch(true);
        dispDataView.createTouchEventInfo();
        dispDataView.setEvent(chartController3);
        dispDataView.setManagerEvent(this);
        dispDataView.setChartIndex(3);

        ChartScrollView chartScrollView = (ChartScrollView) view
                .findViewById(R.id.chartScrollView3);
        dispDataView.setScrollView(chartScrollView);
        chartController3.setScrollView(chartScrollView);

        // chartView
        chartController3.setLayout((FrameLayout) view.findViewById(R.id.chartViewLayout3));
        ChartView chartView = (ChartView) view.findViewById(R.id.chartView3);
        chartView.setEvent(chartController3);
        chartController3.setChartView(chartView);
        dispDataView.setChartView(chartView);
        // scrollView
        chartScrollView.setDispDataView(dispDataView);
        chartScrollView.setChartView(chartView);
    }

    /**
     * Same wiring as setChart1Layout, for the fourth set of view ids with chart index 4.
     */
    private void setChart4Layout() {
        if (chartController4 == null) {
            chartController4 = new ChartController(this);
            chartController4.setChartTabFragment(this);
        }

        chartController4.setDispDataView((DispDataView) view
                .findViewById(R.id.dispDataView4));

        DispDataView dispDataView = (DispDataView) view
                .findViewById(R.id.dispDataView4);
        dispDataView.setSupportMultiTouch(true);
        dispDataView.createTouchEventInfo();
        dispDataView.setEvent(chartController4);
        dispDataView.setManagerEvent(this);
        dispDataView.setChartIndex(4);

        ChartScrollView chartScrollView = (ChartScrollView) view
                .findViewById(R.id.chartScrollView4);
        dispDataView.setScrollView(chartScrollView);
        chartController4.setScrollView(chartScrollView);

        // chartView
        chartController4.setLayout((FrameLayout) view.findViewById(R.id.chartViewLayout4));
        ChartView chartView = (ChartView) view.findViewById(R.id.chartView4);
        chartView.setEvent(chartController4);
        chartController4.setChartView(chartView);
        dispDataView.setChartView(chartView);
        // scrollView
        chartScrollView.setDispDataView(dispDataView);
        chartScrollView.setChartView(chartView);
    }

    /**
     * The Bid/Trade buttons are looked up from the fragment root after the inflate into
     * chartContainer, which finds them inside the new child layout. The spinners read
     * techSettingInfoList, so the list must be loaded first; onResume loads it before drawChart.
     * Utility.setBidTrade restores the stored side for chart index 1.
     */
    private void setLayoutByOneChart() {
        chartContainer.removeAllViews();
        View showView = activity.getLayoutInflater().inflate(
                R.layout.layout_chart_main, chartContainer);
        
        btnBid = (Button) view.findViewById(R.id.btn_bid);
        btnBid.setOnClickListener(this);
        btnTrade = (Button) view.findViewById(R.id.btn_trade);
        btnTrade.setOnClickListener(this);
        // セレクトレイアウトを表示
        LinearLayout selectLayout = (LinearLayout) showView.findViewById(R.id.selector_layout);
        selectLayout.setVisibility(View.VISIBLE);
        
        setCurrencyPairSpinner();
        setCandleIntervalSpinner();
        Utility.setBidTrade(activity, btnBid, btnTrade, 1);

        setChartTitleLayout();
        setChart1Layout();
        chartController1
                .setChartCategoryEnum(Common.ChartCategoryEnum.ONE_CHART);
    }

    /**
     * スピナーリスナー「通貨ペア」を設定
     */
    private void setCurrencyPairSpinner() {
        // Starts from the saved symbol of the first setting. In one-chart mode, a non-empty
        // argument symbol that ProductsInfo accepts as a chart currency replaces it and is saved
        // to the chart_1_param_new preferences.
        List<SymbolSpinnerEntity> symbolList = SymbolSpinnerUtil.getChartDefaultList(activity);
        symbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(activity,
                symbolList);
        currencyPairSpinner = (Spinner) view
                .findViewById(R.id.currency_pair_spinner);
        currencyPairSpinner.setAdapter(symbolSpinnerAdapter);

        TechSettingInfo techSettingInfo = techSettingInfoList.getList().get(0);
        String symbolStr = techSettingInfo.getSymbolName();
        if (techSettingInfoList.getChartCount() == 1) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String shohinCode = bundle.getString(SHOHIN_CODE);
                if (!StringUtil.isEmptyIgnoreNull(shohinCode) && ProductsInfo.getInstance().containsChartCurrency(shohinCode)) {
                    symbolStr = shohinCode;
                    techSettingInfo.setSymbolName(symbolStr);
                    SharedPreferences sp = activity.getSharedPreferences("chart_1_param_new", Context.MODE_PRIVATE);
                    ParameterManager.saveInfoByOneChart(sp, techSettingInfo);
                }
                
                // Emptying the arguments makes the override apply once, so a later onResume keeps
                // whatever the user has chosen since.
                getArguments().clear();
            }
        }
        
        // Whenever the list entry at the returned index differs from the symbol, the spinner's
        // entry is saved instead, which keeps the stored setting matching what the spinner shows.
        // The selection listener is attached only after this initial selection has been set.
        int symbolIndex = FXCommonUtil.getChartSymbolIndex(activity, symbolStr);
        currencyPairSpinner.setSelection(symbolIndex, false);
        List<String> chartCurList = FXCommonUtil.getChartCurrencyList(activity);
        String spinStr = chartCurList.get(symbolIndex);
        if (!symbolStr.equals(spinStr)) {
            techSettingInfo.setSymbolName(spinStr);
            SharedPreferences sp = activity.getSharedPreferences("chart_1_param_new", Context.MODE_PRIVATE);
            ParameterManager.saveInfoByOneChart(sp, techSettingInfo);
        }
        SymbolSpinnerUtil.resetCheckImage(activity, symbolSpinnerAdapter, symbolIndex);
        currencyPairSpinner.setOnItemSelectedListener(this);
    }

    /**
     * スピナーリスナー「足種」を設定
     */
    private void setCandleIntervalSpinner() {
        // A time-capable setting whose symbol is not one for which isResetCurrency is true uses
        // the full time_chart_type array, with the enum ordinal as the position. Every other case
        // uses no_time_chart_type and shifts the ordinal by values().length - 3, so positions
        // count from the third-last enum constant. With eight constants, for example, ordinal 6
        // becomes position 1.
        TechSettingInfo techSettingInfo = techSettingInfoList.getList().get(0);
        int chartTypeOrdinal;
        String[] chartTypes;
        if (techSettingInfo.isTimeTech()) {
            if (OvalChartMessageUtil.isResetCurrency(techSettingInfo.getSymbolName())) {
                chartTypeOrdinal = techSettingInfo.getChartType().ordinal()
                        - (Common.ChartTypeEnum.values().length - 3);
                chartTypes = getResources().getStringArray(
                        R.array.no_time_chart_type);
            } else {
                chartTypeOrdinal = techSettingInfo.getChartType().ordinal();
                chartTypes = getResources().getStringArray(
                        R.array.time_chart_type);
            }
        } else {
            chartTypeOrdinal = techSettingInfo.getChartType().ordinal()
                    - (Common.ChartTypeEnum.values().length - 3);
            chartTypes = getResources().getStringArray(
                    R.array.no_time_chart_type);
        }

        // The closed spinner uses a centered item layout, and the drop-down uses the platform's
        // standard item layout.
        ArrayAdapter<String> candleIntervalAdapter = new ArrayAdapter<String>(
                activity, R.layout.layout_spinner_center_gravity, chartTypes);
        candleIntervalAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner candleIntervalSpinner = (Spinner) view
                .findViewById(R.id.candle_interval_spinner);
        candleIntervalSpinner.setAdapter(candleIntervalAdapter);
        // Passing false to setSelection selects the position without animation. The listener is
        // attached only after this initial selection has been set.
        candleIntervalSpinner.setSelection(chartTypeOrdinal, false);
        candleIntervalSpinner.setOnItemSelectedListener(this);
    }

    /**
     * The two-chart layout has no spinners or Bid/Trade buttons; both controllers are flagged
     * TWO_CHART.
     */
    private void setLayoutByTwoChart() {
        chartContainer.removeAllViews();
        activity.getLayoutInflater().inflate(R.layout.layout_chart_main_2,
                chartContainer);

        setChartTitleLayout();
        setChart1Layout();
        setChart2Layout();
        chartController1
                .setChartCategoryEnum(Common.ChartCategoryEnum.TWO_CHART);
        chartController2
                .setChartCategoryEnum(Common.ChartCategoryEnum.TWO_CHART);
    }

    /**
     * All four controllers are built and flagged FOUR_CHART, so doSubChartSelected and the request
     * methods can use every one of them.
     */
    private void setLayoutByFourChart() {
        chartContainer.removeAllViews();
        activity.getLayoutInflater().inflate(R.layout.layout_chart_main_4,
                chartContainer);

        setChartTitleLayout();
        setChart1Layout();
        setChart2Layout();
        setChart3Layout();
        setChart4Layout();
        chartController1
                .setChartCategoryEnum(Common.ChartCategoryEnum.FOUR_CHART);
        chartController2
                .setChartCategoryEnum(Common.ChartCategoryEnum.FOUR_CHART);
        chartController3
                .setChartCategoryEnum(Common.ChartCategoryEnum.FOUR_CHART);
        chartController4
                .setChartCategoryEnum(Common.ChartCategoryEnum.FOUR_CHART);
    }

    /**
     * Width is the full screen width for one or two charts and half of it for four charts. Height
     * is the tab height minus 50 dp and minus another 40 dp for one chart, and (tab height − 50
     * dp) / 2 for two or four charts. At density 2 with a 1580 px tab height, that gives 1400 px
     * for one chart and (int)1480 / 2 = 740 px otherwise. drawWidth subtracts the X interval, so a
     * 1080 px screen gives 980 px for one chart and 440 px for four. Any other count leaves the
     * previous width and height.
     */
    private void resetChartSize(int chartCount) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        ScreenSizeConfig sizeConfig = ScreenSizeConfig.getInstance();
        switch (chartCount) {
        case 1:
        case 2:
            sizeConfig.chartWidth = sizeConfig.screenWidth;
            break;
        case 4:
            sizeConfig.chartWidth = sizeConfig.screenWidth / 2;
            break;
        }

        if (chartCount == 1) {
            sizeConfig.chartHeight = (int) (sizeConfig.getTabContentViewHeight() - 50 * dm.density);
            sizeConfig.chartHeight = (int) (sizeConfig.chartHeight - 40 * dm.density);
        } else if (chartCount == 2 || chartCount == 4) {
            sizeConfig.chartHeight = (int) (sizeConfig.getTabContentViewHeight() - 50 * dm.density) / 2;
        }

        sizeConfig.drawWidth = sizeConfig.chartWidth - sizeConfig.getXInterval();
    }

    /**
     * サブチャートのレイアウトを再描画する。
     */
    private void drawChart() {
        if (techSettingInfoList.getChartCount() == 1) {
            setLayoutByOneChart();
            chartController1.setTechSettingInfo(techSettingInfoList.getList()
                    .get(0));
        } else if (techSettingInfoList.getChartCount() == 2) {
            setLayoutByTwoChart();
            chartController1.setTechSettingInfo(techSettingInfoList.getList()
                    .get(0));
            chartController2.setTechSettingInfo(techSettingInfoList.getList()
                    .get(1));
        } else if (techSettingInfoList.getChartCount() == 4) {
            setLayoutByFourChart();
            chartController1.setTechSettingInfo(techSettingInfoList.getList()
                    .get(0));
            chartController2.setTechSettingInfo(techSettingInfoList.getList()
                    .get(1));
            chartController3.setTechSettingInfo(techSettingInfoList.getList()
                    .get(2));
            chartController4.setTechSettingInfo(techSettingInfoList.getList()
                    .get(3));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        isGoneHorizontal = false;
        GlobalInfo gi = (GlobalInfo) activity.getApplication();
        if (gi.getTabScreenActivity().getCurrentTab() != 1) {
            return;
        }

        // Order matters here: the screen size feeds resetChartSize, the reloaded list supplies the
        // chart count and settings for drawChart, and the selection falls back to chart 1.
        // reRequest(null) then starts the service and the requests without overriding the symbol.
        resetScreenSize();

        techSettingInfoList = ParameterManager.loadAllTechSettingInfo(activity);
        selectedChartIndex = 1;
        resetChartSize(techSettingInfoList.getChartCount());
        drawChart();

        // 向き判定を利用する
        reRequest(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 向き判定を利用しない
        stopRequest();
    }

    /**
     * Does nothing when Utility.canRotation refuses. Setting isGoneHorizontal stops the
     * orientation callback from changing the requested orientation until onResume. The 1-based
     * selectedChartIndex picks list entry index − 1. The chart data does not travel in the intent;
     * it is handed over through the GlobalInfo application object.
     */
    private void moveToHorizontal() {
        if (Utility.canRotation(activity) == false) {
            return;
        }

        // 横向きスクリーンに遷移する場合、画面の向き判定を停止する
        isGoneHorizontal = true;
        
        intent = new Intent(activity, HorizontalChartActivity.class);
        intent.putExtra("chart_main_tech_setting_info", (Serializable) techSettingInfoList
                .getList().get(selectedChartIndex - 1));
        intent.putExtra("chart_index", selectedChartIndex);

        ChartData basicData = null;
        if (selectedChartIndex == 1) {
            basicData = chartController1.getBasicData();
        } else if (selectedChartIndex == 2) {
            basicData = chartController2.getBasicData();
        } else if (selectedChartIndex == 3) {
            basicData = chartController3.getBasicData();
        } else if (selectedChartIndex == 4) {
            basicData = chartController4.getBasicData();
        }
        GlobalInfo gi = (GlobalInfo) activity.getApplication();
        gi.setChartData(basicData);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 105);
    }

    /**
     * 現在のスクリーンのサイズを取得する。
     */
    public void resetScreenSize() {
        ScreenSizeConfig cfg = ScreenSizeConfig.getInstance();
        cfg.screenWidth = getResources().getDisplayMetrics().widthPixels;
        cfg.screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void doSubChartSelected(int chartIndex) {
        ChartController selectedChartController = null;
        
        switch(chartIndex) {
        case 1:
            selectedChartIndex = 1;
            selectedChartController = chartController1;
            if (chartController2 != null) {
                chartController2.setChartSelected(false);
                chartController2.getDispDataView().invalidate();
            }
            if (chartController3 != null) {
                chartController3.setChartSelected(false);
                chartController4.setChartSelected(false);
                chartController3.getDispDataView().invalidate();
                chartController4.getDispDataView().invalidate();
            }
            break;
        case 2:
            selectedChartIndex = 2;
            selectedChartController = chartController2;
            chartController1.setChartSelected(false);
            chartController1.getDispDataView().invalidate();
            
            if (chartController3 != null) {
                chartController3.setChartSelected(false);
                chartController4.setChartSelected(false);
                chartController3.getDispDataView().invalidate();
                chartController4.getDispDataView().invalidate();
            }
            break;
        case 3:
            selectedChartIndex = 3;
            selectedChartController = chartController3;
            chartController1.setChartSelected(false);
            chartController2.setChartSelected(false);
            chartController4.setChartSelected(false);
            chartController1.getDispDataView().invalidate();
            chartController2.getDispDataView().invalidate();
            chartController4.getDispDataView().invalidate();
            break;
        case 4:
            selectedChartIndex = 4;
            selectedChartController = chartController4;
            chartController1.setChartSelected(false);
            chartController2.setChartSelected(false);
            chartController3.setChartSelected(false);
            chartController1.getDispDataView().invalidate();
            chartController2.getDispDataView().invalidate();
            chartController3.getDispDataView().invalidate();
            break;
        }
        if (selectedChartController != null) {
            if (selectedChartController.isChartSelected()) {
                selectedChartController.setChartSelected(false);
                selectedChartIndex = 1;
            } else {
                selectedChartController.setChartSelected(true);
            }
        }

        if (selectedChartController != null) {
            selectedChartController.getDispDataView().invalidate();
        }
    }

    @Override
    public void moveToTrade(int chartIndex) {
        String chartName = techSettingInfoList.getList().get(0).getSymbolName();
        if (chartIndex == 2) {
            chartName = techSettingInfoList.getList().get(1).getSymbolName();
        } else if (chartIndex == 3) {
            chartName = techSettingInfoList.getList().get(2).getSymbolName();
        } else if (chartIndex == 4) {
            chartName = techSettingInfoList.getList().get(3).getSymbolName();
        }

        if (getResources().getString(R.string.chart_fx_currency).contains(chartName) || OvalChartMessageUtil.isResetCurrency(chartName)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("from_kbn", FXConstCommon.TorihikiFromKbnEnum.FROM_CHART);
        bundle.putString(SHOHIN_CODE, chartName);
        
        GlobalInfo gi = (GlobalInfo) activity.getApplication();
        gi.getTabScreenActivity().setCurrentTab(2, bundle, false);
    }
    
    /**
     * The default service is fetched lazily. The listener is added only when it is not already
     * registered, so repeated reRequest calls do not add it twice. Network-failure errors are
     * cleared before start, and start is called when the service is not running or not connected.
     * A SystemException is reported through the error manager.
     */
    private void startChartService() {
        if (chartService == null) {
            chartService = ClientAgentContainer.getInstance().getDefaultChartService();
        }

        if (!chartService.hasChartListener(impl)) {
          chartService.addChartListener(impl);
        }
        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        if (!chartService.running() || !chartService.connected()) {
            try {
              chartService.start();
            } catch (SystemException e) {
              ClientAgentContainer.getInstance().getErrorManager().showError(e, false);
            }
        }
    }

    /**
     * リクエストを行う。
     */
    public void doRequest() {
        // requestCount is set to the chart count before any request goes out; onReplyReceived
        // counts it down to hide the progress overlay. When GlobalInfo reports
        // isTfxResetDownloaded as false, a dialog shows chart_error_login, the overlay is hidden
        // and no request is sent; in one-chart mode the first chart is also redrawn. The count
        // checks match the layouts: 2 or more includes chart 2, and more than 2 includes charts 3
        // and 4.
        requestCount = techSettingInfoList.getChartCount();

        GlobalInfo gi = (GlobalInfo) activity.getApplication();
        if (!gi.isTfxResetDownloaded()) {
            FXCommonUtil.showDialog("", this.activity.getString(R.string.chart_error_login), null, null,
                    this.activity, null, null);
            showProgressLayout(false);

            if (requestCount == 1) {
                chartController1.getDispDataView().invalidate();
            }

            return;
        }

        showProgressLayout(true);

        chartController1.doRequest();
        if (techSettingInfoList.getChartCount() >= 2) {
            chartController2.doRequest();
        }

        if (techSettingInfoList.getChartCount() > 2) {
            chartController3.doRequest();
            chartController4.doRequest();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        TechSettingInfo techSettingInfo = techSettingInfoList.getList().get(0);
        ChartController chartController = chartController1;
        chartController.stopDataReceive();

        boolean isNeedToKeepMovingAverageData = true;
        if (parent.getId() == R.id.currency_pair_spinner) {
            String oldSymbolName = techSettingInfo.getSymbolName();
            List<String> chartCurList = FXCommonUtil.getChartCurrencyList(activity);
            String spinStr = chartCurList.get(position);
            techSettingInfo.setSymbolName(spinStr);

            SymbolSpinnerUtil.resetCheckImage(activity, symbolSpinnerAdapter, position);
            
            // 表示通貨ペアのイベントの場合
            if (!oldSymbolName.equals(spinStr)) {
                if (OvalChartMessageUtil.isResetCurrency(oldSymbolName) && !OvalChartMessageUtil.isResetCurrency(spinStr)
                        || !OvalChartMessageUtil.isResetCurrency(oldSymbolName) && OvalChartMessageUtil.isResetCurrency(spinStr)){
                    setCandleIntervalSpinner();
                    isNeedToKeepMovingAverageData = false;
                }
            }
        } else if (parent.getId() == R.id.candle_interval_spinner) {
            String candleIntervalString = ((TextView) view).getText()
                    .toString();
            Common.ChartTypeEnum chartType = Utility.getChartTypeByStr(candleIntervalString);
            techSettingInfo.setChartType(chartType);
        }

        SharedPreferences sp = activity.getSharedPreferences("chart_1_param_new", Context.MODE_PRIVATE);
        ParameterManager.saveInfoByOneChart(sp,  techSettingInfo);

        if (isNeedToKeepMovingAverageData) {
            doRequest();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    @Override
    public void onReplyReceived() {
        // リプライを受信し、最後のリプライの場合はプログレスバーを消す。
        requestCount--;
        if (requestCount <= 0) {
            showProgressLayout(false);
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return activity;
    }

    @Override
    public void reRequest(Bundle bundle) {
        super.reRequest(bundle);

        // このタブは選択されてないので描画しない
        GlobalInfo gi = ((GlobalInfo) activity.getApplication());
        if (gi.getTabScreenActivity().getCurrentTab() != 1) {
            return;
        }
        
        String shohinCode = null;
        if (bundle != null && techSettingInfoList.getChartCount() == 1) {
            shohinCode = bundle.getString(SHOHIN_CODE);
        }
        
        if (bundle != null) {
            if (getArguments() != null) {
                getArguments().clear();
            }
        }

        startChartService();

        boolean isNeedToKeepMovingAverageData = true;
        if (!StringUtil.isEmptyIgnoreNull(shohinCode) && ProductsInfo.getInstance().containsChartCurrency(shohinCode)) {
            TechSettingInfo techSettingInfo = techSettingInfoList.getList().get(0);
            if (!techSettingInfo.getSymbolName().equals(shohinCode)) {
                int symbolIndex = FXCommonUtil.getChartSymbolIndex(activity, shohinCode);
                currencyPairSpinner.setSelection(symbolIndex, false);
                SymbolSpinnerUtil.resetCheckImage(activity, symbolSpinnerAdapter, symbolIndex);
                techSettingInfo.setSymbolName(shohinCode);
                isNeedToKeepMovingAverageData = false;
            } 
        }

        if (isNeedToKeepMovingAverageData) {
            doRequest();
        }
        
        // 向き判定を利用する
        enableOrientationListener(true);
    }

    @Override
    public void stopRequest() {
        super.stopRequest();

        enableOrientationListener(false);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        stopDataReceive();
        if (chartService != null) {
            chartService.stop();
        }
    }
    
    /**
     * Uses the same count checks as doRequest, so only the controllers that were asked for data
     * are stopped. The overlay is hidden directly instead of waiting for replies.
     */
    private void stopDataReceive() {
        chartController1.stopDataReceive();
        if (techSettingInfoList.getChartCount() >= 2) {
            chartController2.stopDataReceive();
        }

        if (techSettingInfoList.getChartCount() > 2) {
            chartController3.stopDataReceive();
            chartController4.stopDataReceive();
        }

        showProgressLayout(false);
    }

    @Override
    public void needToSaveTechInfo() {
        ParameterManager.saveAllSettingParam(activity, techSettingInfoList);
    }

    /**
     * チャート数に合わせてチャートのサイズを再計算する。
     */
    public void resetChartSize() {
        if (techSettingInfoList == null) {
            return;
        }

        int chartCount = techSettingInfoList.getChartCount();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        ScreenSizeConfig sizeConfig = ScreenSizeConfig.getInstance();
        switch (chartCount) {
        case 1:
        case 2:
            sizeConfig.chartWidth = sizeConfig.screenWidth;
            break;
        case 4:
            sizeConfig.chartWidth = sizeConfig.screenWidth / 2;
            break;
        }

        if (chartCount == 1) {
            sizeConfig.chartHeight = (int) (sizeConfig.getTabContentViewHeight() - 50 * dm.density);
            sizeConfig.chartHeight = (int) (sizeConfig.chartHeight - 40 * dm.density);
        } else if (chartCount == 2 || chartCount == 4) {
            sizeConfig.chartHeight = (int) (sizeConfig.getTabContentViewHeight() - 50 * dm.density) / 2;
        }

        sizeConfig.drawWidth = sizeConfig.chartWidth - sizeConfig.getXInterval();

    }
}
