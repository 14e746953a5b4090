/*
 * Lets the user edit one chart's settings, taken from a list of per-chart settings passed in the
 * launching intent: the symbol, the bid/ask side, the chart type, and whether the chart is
 * time-series or not. init reads the intent and wires the views, then setUIValue builds the row
 * list adapter and fills the controls from the selected TechSettingInfo. ListView rows summarise
 * the chosen technical indicators. Tapping a row opens a sub-screen, and onActivityResult replaces
 * the whole list and rebuilds the rows from its result. The back button writes the control values
 * into the selected entry and returns the list and chart index with RESULT_OK.
 */
package elnenia.com.stock365.mobile.chart.techSetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfoList;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.SymbolSpinnerAdapter;
import elnenia.com.stock365.mobile.util.SymbolSpinnerEntity;
import elnenia.com.stock365.mobile.util.SymbolSpinnerUtil;

import sinfo.clientagent.chart.OvalChartMessageUtil;
import sinfo.common.util.StringUtil;

public class ChartTechSettingActivity extends ModalBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    private Spinner spnSymbol, spnBidAsk, spnChartType;
    private RadioButton radioBtTime, radioBtNoTime;
    private RadioGroup rdnGroup;
    /**
     * Zero-based position of the edited entry in techSettingInfoList. It defaults to 0 when the
     * intent has no chart_index extra.
     */
    private int chartIndex;
    /**
     * Rows shown in the ListView. setSelectedTechToRowList clears and refills it with three rows
     * in time mode and one row in non-time mode.
     */
    private List<ChartTechSettingRow> dataList;
    private ChartTechSettingRowAdapter adapter;
    /**
     * Candidate indicators for each area, built by ParamFactory. A stored tech name is matched
     * against these to find which sub-parameters to show.
     */
    private List<ParamEntity> chartAreaList;
    private List<ParamEntity> techAreaList;
    private List<ParamEntity> noTimeAreaList;
    /**
     * String arrays loaded in init. The trend line row reads index 0 or 1 of the first two, and
     * the chart type spinner is filled from one of the last two.
     */
    private String[] drawTrendLineArray, drawScopeArray, timeChartType, noTimeChartType;
    private TechSettingInfoList techSettingInfoList;
    /**
     * Entry at chartIndex in techSettingInfoList. Every read and write of settings on this screen
     * goes through it.
     */
    private TechSettingInfo selfTechInfo;
    private ImageView imageSymbol;
    private SymbolSpinnerAdapter symbolSpinnerAdapter;
    private List<SymbolSpinnerEntity> symbolDataList;
    /**
     * Last chosen chart type position for each mode, written by onItemSelected, so switching back
     * to a mode restores that mode's selection.
     */
    private int timeChartTypeIndex, noTimeChartTypeIndex;
    /**
     * Currency of the previously selected symbol. It is null until the symbol spinner first
     * reports a selection, and is compared with the new currency to decide whether the chart type
     * list must change.
     */
    private String selectedCurrency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chart_tech_setting);

        // init must run first because setUIValue reads selfTechInfo and the views and lists that
        // init sets up.
        init();

        setUIValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the intent extras, builds the parameter lists, and binds every view and listener. It
     * does not put any values into the controls yet.
     */
    private void init() {
        drawTrendLineArray = getResources().getStringArray(R.array.is_to_draw);
        drawScopeArray = getResources().getStringArray(R.array.draw_scope);
        timeChartType = getResources().getStringArray(R.array.time_chart_type);
        noTimeChartType = getResources().getStringArray(R.array.no_time_chart_type);

        Intent intent = getIntent();
        chartIndex = intent.getIntExtra("chart_index", 0);
        techSettingInfoList = (TechSettingInfoList) intent.getSerializableExtra("chart_tech_setting_info_list");
        if (techSettingInfoList != null) {
            selfTechInfo = (TechSettingInfo) techSettingInfoList.getList().get(chartIndex);
        }

        ParamFactory paramFactory = new ParamFactory();
        chartAreaList = paramFactory.getChartAreaParamList(this, chartIndex);
        techAreaList = paramFactory.getTechAreaParamList(this, chartIndex);
        noTimeAreaList = paramFactory.getNoTimeAreaParamList(this, chartIndex);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        // The title shows the one-based chart number, so index 0 shows 1.
        txtTitle.setText("チャート" + (chartIndex + 1));

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setText(getString(R.string.half_size_chart));
        btnBack.setOnClickListener(this);

        spnSymbol = (Spinner) findViewById(R.id.spinnerSymbol);
        imageSymbol = (ImageView) findViewById(R.id.imageSymbol);

        dataList = new ArrayList<>();
        symbolDataList = SymbolSpinnerUtil.getChartDefaultList(getApplicationContext());
        symbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(this, symbolDataList);
        spnSymbol.setAdapter(symbolSpinnerAdapter);
        spnSymbol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The symbol spinner position is used directly as an index into the chart currency
                // list, so both lists must be in the same order.
                String currency = (String) FXCommonUtil.getChartCurrencyList(ChartTechSettingActivity.this).get(position);
                imageSymbol.setImageDrawable(FXCommonUtil.getChartSymbolImage(ChartTechSettingActivity.this, currency));
                SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), symbolSpinnerAdapter, position);

                // The chart type list is rebuilt only when the currency changes and exactly one of
                // the old and new currencies is a reset currency, that is, when moving between the
                // two groups. Moving within a group keeps the current spinner.
                if (!StringUtil.equals(currency, selectedCurrency)
                        && (OvalChartMessageUtil.isResetCurrency(selectedCurrency) && !OvalChartMessageUtil.isResetCurrency(currency)
                        || !OvalChartMessageUtil.isResetCurrency(selectedCurrency) && OvalChartMessageUtil.isResetCurrency(currency))) {
                    selectedCurrency = currency;
                    // keepShownType is true so the chart type currently shown carries over into
                    // the new list instead of the stored index.
                    changeChartTypeSpinner(selfTechInfo.isTimeTech(), true);
                }

                // Every selection, whether or not the group changed, passes the new symbol to the
                // row adapter and records the currency for the next comparison.
                resetList();
                selectedCurrency = currency;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnBidAsk = (Spinner) findViewById(R.id.spinnerBidAsk);
        ArrayAdapter<String> adapterBidAsk = new ArrayAdapter<>(this, R.layout.layout_spinner_center_gravity, getResources().getStringArray(R.array.bid_ask));
        adapterBidAsk.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // setTechInfoToView selects position 0 or 1 of this spinner from the stored side.
        spnBidAsk.setAdapter(adapterBidAsk);

        spnChartType = (Spinner) findViewById(R.id.spinnerChartType);
        // The activity itself records chart type selections; see onItemSelected.
        spnChartType.setOnItemSelectedListener(this);

        radioBtTime = (RadioButton) findViewById(R.id.radiobuttonTime);
        radioBtNoTime = (RadioButton) findViewById(R.id.radiobuttonNoTime);
        rdnGroup = (RadioGroup) findViewById(R.id.radioGroupTechSetting);
        // Switching the radio buttons rebuilds the rows and the chart type spinner through
        // onCheckedChanged.
        rdnGroup.setOnCheckedChangeListener(this);
    }

    private void setUIValue() {
        // The adapter must exist before setTechInfoToView runs, because checking a radio button
        // there can fire onCheckedChanged, which refreshes this adapter.
        adapter = new ChartTechSettingRowAdapter(this, R.layout.layout_chart_tech_setting_row, dataList);
        adapter.setSymbolName(selfTechInfo.getSymbolName());
        ListView chartTechSettingListView = (ListView) findViewById(R.id.chartTechSettingListView);
        chartTechSettingListView.setAdapter(adapter);
        chartTechSettingListView.setOnItemClickListener(this);


        // The controls are filled first, then the rows are built for the stored mode.
        setTechInfoToView();
        setSelectedTechToRowList(selfTechInfo.isTimeTech());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Copies the current control values into selfTechInfo, converting the shown
                // symbol, side and chart type strings back to stored values. It then returns the
                // list and index to the caller and closes.
                int pos = spnSymbol.getSelectedItemPosition();
                selfTechInfo.setSymbolName(ProductsInfo.getInstance().getChartCurrencyPair(symbolDataList.get(pos).getStrSymbol()));
                String bidAsk = spnBidAsk.getSelectedItem().toString();
                selfTechInfo.setSide(Utility.getBidAskFromKanji(bidAsk));
                String chartType = spnChartType.getSelectedItem().toString();
                selfTechInfo.setChartType(Utility.getChartTypeByStr(chartType));
                // The time flag follows the radio button, not whatever selfTechInfo held before.
                selfTechInfo.setTimeTech(radioBtTime.isChecked());

                Intent intent = new Intent();
                intent.putExtra("chart_tech_setting_info_list", techSettingInfoList);
                intent.putExtra("chart_index", chartIndex);
                setResult(RESULT_OK, intent);
                finish();

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // The position matches the row order built by setSelectedTechToRowList. In time mode, 0 is
        // the chart area, 1 the indicator and 2 the trend line. In non-time mode only position 0
        // exists, so it opens the non-time area settings.
        switch (position) {
            case 0:
                intent = new Intent(this, ChartParameterSettingActivity.class);
                int pos = spnSymbol.getSelectedItemPosition();
                intent.putExtra("symbol_name", symbolDataList.get(pos).getStrSymbol());
                if (radioBtTime.isChecked()) {
                    intent.putExtra("area_flag", Common.TechKbnEnum.CHART_AREA);
                } else {
                    intent.putExtra("area_flag", Common.TechKbnEnum.NO_TIME_AREA);
                }
                intent.putExtra("chart_tech_setting_info_list", techSettingInfoList);
                intent.putExtra("chart_index", chartIndex);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Every sub-screen uses the same request code, and onActivityResult handles
                // results without checking it.
                startActivityForResult(intent, 104);
                break;

            case 1:
                intent = new Intent(this, ChartParameterSettingActivity.class);
                intent.putExtra("symbol_name", symbolDataList.get(spnSymbol.getSelectedItemPosition()).getStrSymbol());
                intent.putExtra("area_flag", Common.TechKbnEnum.TECH_AREA);
                intent.putExtra("chart_tech_setting_info_list", techSettingInfoList);
                intent.putExtra("chart_index", chartIndex);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 104);
                break;

            case 2:
                intent = new Intent(this, TrendLineSettingActivity.class);
                intent.putExtra("chart_tech_setting_info_list", techSettingInfoList);
                intent.putExtra("chart_index", chartIndex);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 104);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK replaces state; any other result leaves the list and rows unchanged. The
        // returned list becomes the working copy, and selfTechInfo is re-read at the returned
        // index before the rows are rebuilt.
        if (resultCode == RESULT_OK) {
            techSettingInfoList = (TechSettingInfoList) data.getSerializableExtra("chart_tech_setting_info_list");
            chartIndex = data.getIntExtra("chart_index", 0);
            selfTechInfo = (TechSettingInfo) techSettingInfoList.getList().get(chartIndex);
            setSelectedTechToRowList(selfTechInfo.isTimeTech());
            adapter.setDataList(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pushes the stored symbol, side, chart type and mode into the controls.
     */
    private void setTechInfoToView() {
        // Set symbol
        String symbolName = selfTechInfo.getSymbolName();
        int pos = FXCommonUtil.getChartSymbolIndex(getApplicationContext(), symbolName);
        spnSymbol.setSelection(pos, false);
        // The check mark in the symbol dropdown moves to the same position as the selection.
        SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), symbolSpinnerAdapter, pos);

        // Set bid ask
        if (selfTechInfo.getSide().equals("Trade"))
            spnBidAsk.setSelection(1);
        else
            spnBidAsk.setSelection(0);

        // Set chart type spinner
        int chartType;
        // Time-series types use the enum ordinal directly. Non-time types are offset so the first
        // of them lands at index 0: with N enum values, ordinal N-3 gives 0 and ordinal N-1 gives
        // 2.
        if (selfTechInfo.isTimeTech())
            chartType = selfTechInfo.getChartType().ordinal();
        else
            chartType = selfTechInfo.getChartType().ordinal() - (Common.ChartTypeEnum.values().length - 3);

        if (selfTechInfo.isTimeTech()) {
            radioBtTime.setChecked(true);
            // The spinner is filled with keepShownType false, so it selects the stored index. The
            // real selection is applied below.
            changeChartTypeSpinner(true, false);
            timeChartTypeIndex = chartType;
        } else {
            radioBtNoTime.setChecked(true);
            changeChartTypeSpinner(false, false);
            noTimeChartTypeIndex = chartType;
        }

        // The selection is applied after the spinner is rebuilt, because changeChartTypeSpinner
        // replaces its adapter.
        spnChartType.setSelection(chartType);


    }

    /**
     * Rebuilds dataList from selfTechInfo's tech list. In time mode (convertFlag true) it builds
     * three rows from entries 0, 1 and 3; otherwise it builds one row from entry 2. A row keeps
     * only its title when the stored tech name matches no entry in the area list.
     */
    private void setSelectedTechToRowList(boolean convertFlag) {
        dataList.clear();
        List<TechInfo> techInfos = selfTechInfo.getTechInfos();
        ChartTechSettingRow row1 = new ChartTechSettingRow();
        ParamEntity techParamEntity = null;
        if (convertFlag) {
            row1.setStrTitle("チャートエリア");
            for (ParamEntity entity : chartAreaList) {
                // The first area entry with the same tech name wins.
                if (techInfos.get(0).getTechName().equals(entity.getTechName())) {
                    techParamEntity = entity;
                    break;
                }
            }
            if (techParamEntity != null) {
                setSelectedTechToRow(techInfos.get(0), row1, techParamEntity);
            }
            dataList.add(row1);
            ChartTechSettingRow row2 = new ChartTechSettingRow();
            row2.setStrTitle("指標");
            techParamEntity = null;
            for (ParamEntity entity : techAreaList) {
                if (techInfos.get(1).getTechName().equals(entity.getTechName())) {
                    techParamEntity = entity;
                    break;
                }
            }
            if (techParamEntity != null) {
                setSelectedTechToRow(techInfos.get(1), row2, techParamEntity);
            }
            dataList.add(row2);

            // row1 is reused for the trend line row, which the shared add at the end appends as
            // the third row.
            row1 = new ChartTechSettingRow();
            row1.setStrTitle("自動トレンドライン");
            setTrendLineTechToRow(techInfos.get(3), row1);
        } else {
            row1.setStrTitle("非時系列エリア");
            for (ParamEntity entity : noTimeAreaList) {
                if (techInfos.get(2).getTechName().equals(entity.getTechName())) {
                    techParamEntity = entity;
                    break;
                }
            }
            if (techParamEntity != null) {
                setSelectedTechToRow(techInfos.get(2), row1, techParamEntity);
            }
        }
        // Appends the last row of either branch.
        dataList.add(row1);
    }

    /**
     * Sets the display name and fills up to five title/value slots from the sub-parameters listed
     * in paramEntity, reading each value from techInfo by sub-tech name.
     */
    private void setSelectedTechToRow(TechInfo techInfo, ChartTechSettingRow row, ParamEntity paramEntity) {
        row.setStrTechName(Utility.getTechDispNameByTechName(techInfo.getTechName()));
        List<Param> paramList = paramEntity.getParamList();
        // MACD puts the two parameters of its main sub-tech in slots 1 and 2, and each other
        // sub-tech's first parameter in slot 3, so a later sub-tech overwrites an earlier one
        // there.
        if ("tech_name_macd".equals(techInfo.getTechName())) {
            for (Param param : paramList) {
                String subTechName = param.getSubTechName();
                TechParam techParam = techInfo.getSubTechParam(subTechName);
                if (subTechName.equals("sub_tech_name_macd")) {
                    String title1 = Utility.getParamDispNameBySubTechName(subTechName, 0);
                    String title2 = Utility.getParamDispNameBySubTechName(subTechName, 1);
                    float paramValue1 = (float) techParam.getParamByIndex(0);
                    float paramValue2 = (float) techParam.getParamByIndex(1);
                    row.setStrSubTech01(title1);
                    row.setStrSubValue01(Utility.formatParamToStr(paramValue1));
                    row.setStrSubTech02(title2);
                    row.setStrSubValue02(Utility.formatParamToStr(paramValue2));
                } else {
                    String title3 = Utility.getParamDispNameBySubTechName(subTechName, 0);
                    float paramValue3 = (float) techParam.getParamByIndex(0);
                    row.setStrSubTech03(title3);
                    row.setStrSubValue03(Utility.formatParamToStr(paramValue3));
                }
            }
        } else {
            // Slots are filled in list order, skipping three sub-techs. For example, params [A,
            // minus_di, B] put A in slot 1 and B in slot 2. Parameters beyond the fifth shown one
            // have no slot and are dropped.
            int i = 1;
            for (Param param : paramList) {
                String subTechName = param.getSubTechName();
                TechParam techParam = techInfo.getSubTechParam(subTechName);
                if (!subTechName.equals("sub_tech_name_ichimoku_senkou_span_2") &&
                        !subTechName.equals("sub_tech_name_minus_di") &&
                        !subTechName.equals("sub_tech_name_stochastics_d")) {
                    String title = Utility.getParamDispNameBySubTechName(subTechName, 0);
                    // Only the first parameter of each sub-tech is shown.
                    String val = Utility.formatParamToStr((float) (techParam.getParamByIndex(0)));
                    switch (i) {
                        case 1:
                            row.setStrSubTech01(title);
                            row.setStrSubValue01(val);
                            break;
                        case 2:
                            row.setStrSubTech02(title);
                            row.setStrSubValue02(val);
                            break;
                        case 3:
                            row.setStrSubTech03(title);
                            row.setStrSubValue03(val);
                            break;
                        case 4:
                            row.setStrSubTech04(title);
                            row.setStrSubValue04(val);
                            break;
                        case 5:
                            row.setStrSubTech05(title);
                            row.setStrSubValue05(val);
                            break;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * When drawing is on, fills the scope, trade flag and interval slots. Otherwise only the tech
     * name is set and every slot stays empty.
     */
    private void setTrendLineTechToRow(TechInfo techInfo, ChartTechSettingRow row) {
        if (techInfo.isDrawTrendLine()) {
            row.setStrTechName(drawTrendLineArray[0]);

            row.setStrSubTech01("描画範囲");
            if (techInfo.isTrendLineDrawAll())
                row.setStrSubValue01(drawScopeArray[0]);
            else
                row.setStrSubValue01(drawScopeArray[1]);

            row.setStrSubTech02("売買ﾌﾗｸﾞ");
            if (techInfo.isTrendLineDrawTradeFlag())
                row.setStrSubValue02("表示");
            else
                row.setStrSubValue02("非表示");

            TechParam techParam = techInfo.getSubTechParam("sub_tech_name_trend_line");
            // In auto mode the stored parameter maps to one of four labels. Any other value leaves
            // slot 3's value as an empty string.
            if (techInfo.isTrendLineAutoSetting()) {
                row.setStrSubTech03("自動間隔");
                int value = (int) techParam.getParamByIndex(0);
                switch (value) {
                    case 3:
                        row.setStrSubValue03("超短期");
                        break;
                    case 10:
                        row.setStrSubValue03("短期");
                        break;
                    case 60:
                        row.setStrSubValue03("中期");
                        break;
                    case 120:
                        row.setStrSubValue03("長期");
                        break;
                }
            } else {
                row.setStrSubTech03("日数間隔");
                // In manual mode the parameter is shown as a whole number truncated by the int
                // cast, so 5.7 shows as "5".
                int value = (int) techParam.getParamByIndex(0);
                row.setStrSubValue03(String.valueOf(value));
            }
        } else {
            row.setStrTechName(drawTrendLineArray[1]);
        }
    }

    @Override
    public void reRequest() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // selfTechInfo's time flag is updated before the rows and spinner are rebuilt, since both
        // read it. The spinner then uses the stored index for that mode.
        if (group == rdnGroup) {
            dataList.clear();
            if (checkedId == R.id.radiobuttonTime) {
                selfTechInfo.setTimeTech(true);
                setSelectedTechToRowList(true);
                changeChartTypeSpinner(true, false);
            } else if (checkedId == R.id.radiobuttonNoTime) {
                selfTechInfo.setTimeTech(false);
                setSelectedTechToRowList(false);
                changeChartTypeSpinner(false, false);
            }
            // The adapter is given the refilled list and told to redraw.
            adapter.setDataList(dataList);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds the chart type spinner for the given mode. With a reset currency, time mode also
     * shows the non-time list. keepShownType keeps the type currently shown by converting it to an
     * index in the new list; otherwise the stored per-mode index is used.
     */
    private void changeChartTypeSpinner(boolean timeFlag, boolean keepShownType) {
        String[] chartTypeListShow;
        int selectedIndex = 0;
        Common.ChartTypeEnum chartTypeTmp = null;

        // The shown type is read before the adapter is replaced. With no current selection, the
        // stored index is used instead.
        if (keepShownType && spnChartType.getSelectedItem() != null) {
            String chartType = spnChartType.getSelectedItem().toString();
            chartTypeTmp = Utility.getChartTypeByStr(chartType);
        }

        if (timeFlag) {
            if (OvalChartMessageUtil.isResetCurrency(selectedCurrency)) {
                chartTypeListShow = noTimeChartType;
                if (keepShownType && chartTypeTmp != null) {
                    // Uses the same offset as setTechInfoToView, turning an enum ordinal into a
                    // position in the non-time list.
                    selectedIndex = chartTypeTmp.ordinal() - (Common.ChartTypeEnum.values().length - 3);
                } else {
                    selectedIndex = timeChartTypeIndex;
                }
            } else {
                chartTypeListShow = timeChartType;
                if (keepShownType && chartTypeTmp != null) {
                    selectedIndex = chartTypeTmp.ordinal();
                } else {
                    selectedIndex = timeChartTypeIndex;
                }
            }
            // An out-of-range index, such as a negative one after the offset or one past the end
            // of a shorter list, falls back to 0.
            if (selectedIndex < 0 || selectedIndex >= chartTypeListShow.length) {
                selectedIndex = 0;
            }
        } else {
            chartTypeListShow = noTimeChartType;
            selectedIndex = noTimeChartTypeIndex;
        }
        ArrayAdapter<String> chartTypeSpinnerAdapter = new ArrayAdapter<>(
                this, R.layout.layout_spinner_center_gravity, chartTypeListShow);
        chartTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnChartType.setAdapter(chartTypeSpinnerAdapter);
        spnChartType.setSelection(selectedIndex);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Records the position under whichever mode selfTechInfo currently holds, so each mode
        // remembers its own choice.
        if (selfTechInfo.isTimeTech()) {
            timeChartTypeIndex = position;
        } else {
            noTimeChartTypeIndex = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Points the adapter at the symbol now selected in the spinner and redraws the rows.
     */
    private void resetList() {
        int pos = spnSymbol.getSelectedItemPosition();
        adapter.setSymbolName(symbolDataList.get(pos).getStrSymbol());
        adapter.notifyDataSetChanged();
    }
}
