/*
 * Shows one chart in landscape, with currency-pair and candle-interval spinners and Bid/Trade
 * buttons. onCreate reads the tech settings and chart slot from the intent, sizes the shared
 * ScreenSizeConfig, builds the layout and links a ChartController with the DispDataView,
 * ChartScrollView and ChartView. onResume starts the chart service and requests data, and onPause
 * stops data reception and the service. A spinner or button change stops reception, updates
 * techSettingInfo, saves it to the SharedPreferences file for the slot, and requests again.
 * Turning the device to portrait ends the screen with RESULT_OK, and isGone keeps that exit from
 * running twice.
 */
package elnenia.com.stock365.mobile.chart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.ParameterManager;
import elnenia.com.stock365.mobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfo;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;
import elnenia.com.stock365.mobile.util.SymbolSpinnerAdapter;
import elnenia.com.stock365.mobile.util.SymbolSpinnerUtil;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.chart.OvalChartMessageUtil;
import sinfo.common.exceptions.SystemException;

/**
 * チャート表示画面（横画面の場合）
 *
 */
public class HorizontalChartActivity extends ModalBaseActivity implements ChartManagerCallBack,
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * 系统标题高度
     */
    private static final int SYSTEM_TITLE_HEIGHT = 27;

    /**
     * Fetched once from ClientAgentContainer in startChartService and stopped in onPause only when
     * it has been set.
     */
    private ChartService chartService;

    /**
     * 画面回転用listener
     */
    private OrientationEventListener mOrientationListener;
    /**
     * チェック通過後直接終了用
     */
    private boolean isGone;
    /**
     * 引継ぎ用チャートデータ
     */
    private ChartData chartData;
    /**
     * 通信待ちアイコン
     */
    private LinearLayout progressLayout;
    /**
     * チャート表示コントローラ
     */
    private ChartController chartController;
    /**
     * 业务共通填写情报
     */
    private TechSettingInfo techSettingInfo;
    /**
     * 合约货币种补给
     */
    private SymbolSpinnerAdapter symbolSpinnerAdapter;
    /**
     * ボタンBid
     */
    private Button btnBid;

    /**
     * ボタンTrade
     */
    private Button btnTrade;

    /**
     * チャート画面識別用
     */
    private int chartIndex;

    /*
     *
     *ライフサイクルメソッド
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is left open here; the orientation listener later locks it to landscape or
        // hands it to the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Intent intent = getIntent();
        // techSettingInfo must not be null, because both spinner setups read its symbol and chart
        // type; chartIndex falls back to 1 when the extra is missing.
        techSettingInfo = (TechSettingInfo) intent.getSerializableExtra("chart_main_tech_setting_info");
        chartIndex = intent.getIntExtra("chart_index", 1);

        ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();
        // The screen size is stored before resetChartSize, which derives the chart size from these
        // two fields.
        ssc.screenWidth = getResources().getDisplayMetrics().widthPixels;
        ssc.screenHeight = getResources().getDisplayMetrics().heightPixels;

        resetChartSize();

        // This call creates chartController, so it has to come before the uses of chartController
        // below.
        setLayoutByOneChartHorizontal();

        // The portrait chart hands its data over through the application object (cleared in onPause).
        chartData = ((GlobalInfo) getApplication()).getChartData();
        // With handed-over data the chart draws at once in horizontal mode; otherwise the progress
        // layout stays visible until onReplyReceived hides it.
        if (chartData != null) {
            chartController.setHorizontalChart(true);
            chartController.setBasicData(chartData);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
        }

        chartController.setTechSettingInfo(techSettingInfo);

        // Runs on every orientation sample. If auto-rotate is off or Utility.canRotation refuses,
        // the screen is locked to landscape; otherwise it follows the sensor, so turning to
        // portrait reaches onConfigurationChanged. If the setting is missing, the requested
        // orientation is left unchanged.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (isGone) {
                    return;
                }
                try {
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) != 0) {
                        if (!Utility.canRotation(HorizontalChartActivity.this)) {
                            HorizontalChartActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            HorizontalChartActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    } else {
                        // 回転off時
                        HorizontalChartActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } catch (Settings.SettingNotFoundException e) {
                }
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // isGone is checked so that portrait changes arriving after backToMainChart has begun do
        // not call it again.
        if (!isGone && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            backToMainChart();
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * スクリーン幅情報を更新;
     */
    public void resetScreenSize() {
        // Refreshes the shared size from the current display metrics; resetChartSize reads these
        // fields, so new chart dimensions follow only after this runs.
        ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();
        ssc.screenWidth = getResources().getDisplayMetrics().widthPixels;
        ssc.screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * チャート幅情報を更新;
     */
    public void resetChartSize() {
        // The title height and a 40 dp band are subtracted. Example: density 2 on a 1920x1080
        // screen gives chartHeight 1080 - 54 - 80 = 946 and drawWidth 1920 minus getXInterval().
        float density = getResources().getDisplayMetrics().density;

        ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();
        ssc.chartWidth = ssc.screenWidth;
        // The int cast truncates, so at density 1.5 the title takes 40 px rather than 40.5.
        ssc.chartHeight = ssc.screenHeight - (int) (SYSTEM_TITLE_HEIGHT * density);
        ssc.chartHeight = (int) (ssc.chartHeight - density * 40);
        ssc.drawWidth = ssc.chartWidth - ssc.getXInterval();
    }

    /**
     *
     *各種事象のイベント処理メソッド
     */

    @Override
    public void doSubChartSelected(int index) {
    }

    /**
     * This callback and doSubChartSelected take no action on this screen.
     */
    @Override
    public void moveToTrade(int selectedIndex) {
    }

    /**
     * 戻る
     */
    private void backToMainChart() {
        // When rotation is not allowed the screen stays open; otherwise isGone is set and the
        // listener disabled before finish, so no further orientation requests or returns follow.
        if (!Utility.canRotation(this)) {
            return;
        }
        isGone = true;
        mOrientationListener.disable();
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     *
     *画面描画に関わるイベント処理メソッド
     */
    private void setLayoutByOneChartHorizontal() {
        // The content view must be set before any findViewById; the spinners also rely on
        // techSettingInfo, which onCreate has already read.
        setContentView(R.layout.layout_chart_main_horizontal);
        LinearLayout selectorLayout = (LinearLayout) findViewById(R.id.selector_layout);
        selectorLayout.setVisibility(View.VISIBLE);
        setCurrencyPairSpinner();
        setCandleIntervalSpinner();

        btnBid = (Button) findViewById(R.id.btn_bid);
        btnBid.setOnClickListener(this);
        btnTrade = (Button) findViewById(R.id.btn_trade);
        btnTrade.setOnClickListener(this);

        Utility.setBidTrade(this, btnBid, btnTrade, chartIndex);

        setChart1Layout();
        chartController.setChartCategoryEnum(Common.ChartCategoryEnum.ONE_CHART);
    }

    private void setCurrencyPairSpinner() {
        // The adapter is built from the chart default symbol list, and the selection is found by
        // the current symbol name.
        symbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(this, SymbolSpinnerUtil.getChartDefaultList(this));
        Spinner spinner = (Spinner) findViewById(R.id.currency_pair_spinner);
        spinner.setAdapter(symbolSpinnerAdapter);
        int index = FXCommonUtil.getChartSymbolIndex(this, techSettingInfo.getSymbolName());
        // Selection is set without animation, and the listener is attached only afterwards.
        spinner.setSelection(index, false);
        SymbolSpinnerUtil.resetCheckImage(this, symbolSpinnerAdapter, index);
        spinner.setOnItemSelectedListener(this);
    }

    private void setCandleIntervalSpinner() {
        String[] chartTypeList;
        int index;
        // Symbols for which isResetCurrency holds always use the list without time-based types,
        // even for time tech.
        if (techSettingInfo.isTimeTech()) {
            if (OvalChartMessageUtil.isResetCurrency(techSettingInfo.getSymbolName())) {
                chartTypeList = this.getResources().getStringArray(R.array.no_time_chart_type);
                // The list without time types matches the last three enum values, so the index is
                // offset. Example: with 10 ChartTypeEnum values, ordinal 8 gives 8 - 7 = 1.
                index = techSettingInfo.getChartType().ordinal()
                        - (Common.ChartTypeEnum.values().length - 3);
            } else {
                chartTypeList = this.getResources().getStringArray(R.array.time_chart_type);
                index = techSettingInfo.getChartType().ordinal();
            }
        } else {
            chartTypeList = this.getResources().getStringArray(R.array.no_time_chart_type);
            index = techSettingInfo.getChartType().ordinal() - (Common.ChartTypeEnum.values().length - 3);
        }
        ArrayAdapter<String> chartTypeAdapter = new ArrayAdapter(this, R.layout.layout_spinner_center_gravity,
                chartTypeList);
        chartTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R.id.candle_interval_spinner);
        spinner.setAdapter(chartTypeAdapter);
        spinner.setSelection(index, false);
        spinner.setOnItemSelectedListener(this);
    }

    private void setChart1Layout() {
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        // The controller is created only once and reused if the layout is built again.
        if (chartController == null) {
            chartController = new ChartController(this);
            chartController.setActivity(this);
        }
        // The same DispDataView receives multi-touch support before its touch event info is
        // created, then sends events to both the controller and this activity.
        chartController.setDispDataView((DispDataView) findViewById(R.id.dispDataView1));
        DispDataView view = (DispDataView) findViewById(R.id.dispDataView1);
        view.setSupportMultiTouch(true);
        view.createTouchEventInfo();

        view.setEvent(chartController);
        view.setManagerEvent(this);

        // The display view, scroll view and chart view each keep references to one another and to
        // the controller, so all of them must be linked before the first draw.
        ChartScrollView scrollView = (ChartScrollView) findViewById(R.id.chartScrollView1);
        view.setScrollView(scrollView);
        chartController.setScrollView(scrollView);
        chartController.setLayout((FrameLayout) findViewById(R.id.chartViewLayout1));

        ChartView chartView = (ChartView) findViewById(R.id.chartView1);
        chartView.setEvent(chartController);
        chartController.setChartView(chartView);

        view.setChartView(chartView);
        scrollView.setDispDataView(view);
        scrollView.setChartView(chartView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting isGone lets the orientation listener and onConfigurationChanged act again
        // after a return from the background.
        isGone = false;
        mOrientationListener.enable();
        // 行情配信サービス開始
        startChartService();
        // Data is requested each time the screen resumes, right after the service start is
        // attempted.
        doRequest();
    }

    /**
     * 行情配信サービス開始
     */
    private void startChartService() {
        // The service is looked up once; network errors are cleared on every call, and start is
        // skipped only when the service is both running and connected. A start failure is shown
        // through the error manager without throwing.
        if (chartService == null) {
            chartService = ClientAgentContainer.getInstance().getDefaultChartService();
        }
        // ネットワークエラーをクリアする
        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        if (chartService.running() && chartService.connected()) {
            return;
        }
        try {
            chartService.start();
        } catch (SystemException e) {
            // サービスが開始できなかった場合
            ClientAgentContainer.getInstance().getErrorManager().showError(e, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mOrientationListener.disable();
        ((GlobalInfo) getApplication()).setChartData(null);
        // Reception is stopped before the service itself is stopped.
        chartController.stopDataReceive();
        if (chartService != null) {
            chartService.stop();
        }
    }

    @Override
    public void reRequest() {
        doRequest();
    }

    /**
     * 戻る
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without calling super, so the activity's default back handling is
        // skipped; every other key goes to super.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return false;
        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 通貨选择，クリック時
     *
     * @param adapterView
     *            AdapterView
     * @param view
     *            Viewオブジェクト
     * @param position
     *            位置
     * @param id
     *            ID
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Reception stops before any setting changes so that data for the old setting is not
        // applied to the new one.
        chartController.stopDataReceive();
        boolean reRequest = true;
        if (adapterView.getId() == R.id.currency_pair_spinner) {
            String currencyPair = techSettingInfo.getSymbolName();
            // The new symbol comes from the chart currency list at the selected position and is
            // stored before the check below.
            String newCurrencyPair = FXCommonUtil.getChartCurrencyList(this).get(position);
            techSettingInfo.setSymbolName(newCurrencyPair);

            SymbolSpinnerUtil.resetCheckImage(this, symbolSpinnerAdapter, position);

            // The interval list is rebuilt only when the symbol moves between the isResetCurrency
            // group and the others, because the two groups use different type lists; no request is
            // sent from this call in that case.
            if (!currencyPair.equals(newCurrencyPair)
                    && (OvalChartMessageUtil.isResetCurrency(currencyPair)
                            && !OvalChartMessageUtil.isResetCurrency(newCurrencyPair)
                            || !OvalChartMessageUtil.isResetCurrency(currencyPair)
                            && OvalChartMessageUtil.isResetCurrency(newCurrencyPair))) {
                setCandleIntervalSpinner();
                reRequest = false;
            }
        } else if (adapterView.getId() == R.id.candle_interval_spinner) {
            // The chart type is recovered from the text shown in the selected row.
            TextView tv = (TextView) view;
            String chartType = tv.getText().toString();
            techSettingInfo.setChartType(Utility.getChartTypeByStr(chartType));
        }

        // The SharedPreferences name follows the chart slot; any index other than 2, 3 or 4 saves
        // to the chart 1 file.
        String paramName = chartIndex == 2 ? "chart_2_param_new"
                : chartIndex == 3 ? "chart_3_param_new"
                : chartIndex == 4 ? "chart_4_param_new" : "chart_1_param_new";
        SharedPreferences param = getSharedPreferences(paramName, MODE_PRIVATE);
        ParameterManager.saveInfoByOneChart(param, techSettingInfo);

        // A request is sent here only when the interval list was not rebuilt above.
        if (reRequest == true) {
            doRequest();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
    }

    @Override
    public void onReplyReceived() {
        // Each reply from the controller hides the waiting icon.
        showProgressLayout(false);
    }

    private void doRequest() {
        // Until the reset data has been downloaded, no request is sent: a login error dialog is
        // shown, the progress layout is hidden, and the display view is redrawn.
        if (!((GlobalInfo) getApplication()).isTfxResetDownloaded()) {
            // チャートエラーメッセージ表示
            FXCommonUtil.showDialog("", this.getString(R.string.chart_error_login), null, null, this, null, null);

            showProgressLayout(false);
            chartController.getDispDataView().invalidate();
            return;
        }
        // The progress layout stays visible until onReplyReceived.
        showProgressLayout(true);
        chartController.doRequest();
    }

    /**
     * 通信待ちアイコン表示/非表示
     *
     * @param isShow
     *            表示フラグ
     */
    public void showProgressLayout(boolean isShow) {
        if (isShow) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void needToSaveTechInfo() {
        // Unlike onItemSelected, a chartIndex outside 1 to 4 leaves param null, so nothing is
        // saved.
        SharedPreferences param = null;
        switch (chartIndex) {
        case 1:
            param = getSharedPreferences("chart_1_param_new", MODE_PRIVATE);
            break;
        case 2:
            param = getSharedPreferences("chart_2_param_new", MODE_PRIVATE);
            break;
        case 3:
            param = getSharedPreferences("chart_3_param_new", MODE_PRIVATE);
            break;
        case 4:
            param = getSharedPreferences("chart_4_param_new", MODE_PRIVATE);
            break;
        default:
            break;
        }
        if (param != null) {
            ParameterManager.saveInfoByOneChart(param, techSettingInfo);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bid) { // Bidボタン
            // Tapping a button that is already selected does nothing, so the data is not requested
            // again.
            if (!btnBid.isSelected()) {
                saveBidAsk("Bid");
            }

        } else if (id == R.id.btn_trade) { // Tradeボタン
            if (!btnTrade.isSelected()) {
                saveBidAsk("Trade");
            }
        }
    }

    private void saveBidAsk(String value) {
        // Reception stops first, the button state is saved for the slot, the side is set to "Bid"
        // or "Trade", and then a new request is sent.
        chartController.stopDataReceive();
        Utility.saveBidTrade(this, btnBid, btnTrade, value, chartIndex);
        techSettingInfo.setSide(value);
        doRequest();
    }

    @Override
    public Activity getCurrentActivity() {
        // Gives callback users this activity as the current screen.
        return this;
    }
}
