/*
 * Lets the user choose how many charts to show (one, two or four) and shows a summary row for each
 * chart's settings. onCreate wires the views, loads the saved TechSettingInfoList through
 * ParameterManager, then builds rows from the first chartCount entries of that list. The radio
 * group, the result from the detail screen and the back button all act on this one shared list.
 * Tapping a row opens ChartTechSettingActivity with the whole list and the row's index, and the
 * edited list it returns replaces the one held here. Pressing the back button saves the list and
 * closes the screen.
 */
package elnenia.com.stock365.mobile.chart.techSetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.chart.dataManager.ParameterManager;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfoList;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

/***
 * MultiChartSettingActivity
 */
public class MultiChartSettingActivity extends ModalBaseActivity
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener{

    private MultiChartSettingRowAdapter adapter;
    /**
     * Settings for all charts; the radio group edits it in place, the detail screen's result
     * replaces it, and save writes it out.
     */
    private TechSettingInfoList techInfoList;
    /**
     * Display rows rebuilt from techInfoList; the adapter holds this same list object, so it is
     * cleared and refilled rather than replaced.
     */
    private List<MultiChartSettingRow> dataList;

    private RadioButton rdnDisp1;
    private RadioButton rdnDisp2;
    private RadioButton rdnDisp4;

    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_chart_multi_setting);

        // Order matters: init registers the listeners, load fills techInfoList, and setUIValue
        // needs both.
        init();

        load();

        setUIValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void reRequest() {
    }

    private void init()
    {
        Button btnBack = (Button) findViewById(R.id.btn_back);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rdnGroupDispChartCount);

        this.rdnDisp1 = (RadioButton) findViewById(R.id.rdnDisp1);
        this.rdnDisp2 = (RadioButton) findViewById(R.id.rdnDisp2);
        this.rdnDisp4 = (RadioButton) findViewById(R.id.rdnDisp4);

        btnBack.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        this.listView = (ListView)findViewById( R.id.listDetail);
        this.listView.setOnItemClickListener(this);
    }

    private void setUIValue()
    {
        this.dataList = new ArrayList<MultiChartSettingRow>();

        setToDataList(techInfoList.getChartCount());

        // The adapter must exist before a radio button is checked below, because setChecked fires
        // onCheckedChanged, which clears and rebuilds dataList and notifies the adapter.
        this. adapter = new MultiChartSettingRowAdapter(this,R.layout.layout_chart_multi_setting_row, dataList);
        listView.setAdapter(this.adapter);

        // A stored count other than 1, 2 or 4 leaves every radio button unchecked, while the rows
        // still follow that count.
        if ( techInfoList.getChartCount() == 1) {
            this.rdnDisp1.setChecked(true);
        } else if ( techInfoList.getChartCount() == 2) {
            this.rdnDisp2.setChecked(true);
        } else if ( techInfoList.getChartCount() == 4) {
            this.rdnDisp4.setChecked(true);
        }
    }

    /**
     * Appends one row per chart in list order and stops after chartCount entries. With four stored
     * charts and chartCount 2, rows for indexes 0 and 1 are added; a chartCount of 0 adds none.
     * Because rows are appended, callers clear dataList first.
     */
    private void setToDataList(int chartCount)
    {
        List<TechSettingInfo> infos = this.techInfoList.getList();

        for(int i = 0 ; i < infos.size(); i++) {
            if ( (i + 1) > chartCount) {
                break;
            }
            TechSettingInfo info = infos.get(i);
            addTechInfoToDataList(info, i);
        }
    }

    /**
     * Builds one summary row; the title numbers charts from 1, so index 0 becomes chart 1.
     */
    private void addTechInfoToDataList(TechSettingInfo info, int index) {
        MultiChartSettingRow row = new MultiChartSettingRow();

        row.setStrTitle("チャート" + (index + 1));
        row.setStrSymbol(ProductsInfo.getInstance().getChartProductName(info.getSymbolName()));
        row.setDrawableSymbol(FXCommonUtil.getChartSymbolImage(getApplicationContext(), info.getSymbolName()));
        row.setStrBidAsk(Utility.getStringBidAsk(info.getSide(), false));
        row.setStrChartType(Utility.getStrFromChartTypeEnum(info.getChartType()));

        // Time-based charts take the main indicator from tech info 0, the sub indicator from 1 and
        // the trend-line flag from 3, so they need at least four entries. Other charts take the
        // main indicator from entry 2 and leave the sub-indicator and trend-line columns empty.
        if (info.isTimeTech()) {
            row.setStrMainTech(Utility.getTechDispNameByTechName(((TechInfo) info.getTechInfos().get(0)).getTechName()));
            row.setStrSubTech(Utility.getTechDispNameByTechName(((TechInfo) info.getTechInfos().get(1)).getTechName()));

            if (((TechInfo) info.getTechInfos().get(3)).isDrawTrendLine()) {
                row.setStrTrendLine("表示");
            } else {
                row.setStrTrendLine("非表示");
            }
        } else {
            row.setStrMainTech(Utility.getTechDispNameByTechName(((TechInfo) info.getTechInfos().get(2)).getTechName()));
            row.setStrSubTech("");
            row.setStrTrendLine("");
        }

        this.dataList.add(row);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled here, and it saves before finishing.
        if ( view.getId() == R.id.btn_back) {
            save();
        }
    }

    private void save()
    {
        // Persists all chart settings, including the chart count chosen with the radio group,
        // before the screen closes.
        ParameterManager.saveAllSettingParam(this, techInfoList);
        finish();
    }

    private void load()
    {
        this.techInfoList = ParameterManager.loadAllTechSettingInfo(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int index, long l) {

        // The row position can serve as the chart index because rows are built in the same order
        // as techInfoList; request code 103 matches the check in onActivityResult.
        Intent intent = new Intent(MultiChartSettingActivity.this, ChartTechSettingActivity.class);
        intent.putExtra("chart_tech_setting_info_list", this.techInfoList);
        intent.putExtra("chart_index", index);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code or a result other than OK leaves the current settings
        // untouched.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            // The returned list replaces the held one, and rows are rebuilt with its own chart
            // count; setDataList hands the adapter the same dataList object it already holds.
            this.techInfoList = (TechSettingInfoList)data.getSerializableExtra("chart_tech_setting_info_list");
            this.dataList.clear();
            setToDataList(techInfoList.getChartCount());
            adapter.setDataList(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a key from each chart's symbol name, side and chart type ordinal, and returns true
     * when two of the shown charts share a key. For a count of two it compares charts 1 and 2, for
     * a count of four all six pairs, and any other count gives false. It reads four list entries
     * whatever the count.
     */
    private  boolean isSameSymbolSelected()
    {
        boolean ret = false;

        TechSettingInfo techInfo1 = (TechSettingInfo) techInfoList.getList().get(0);
        TechSettingInfo techInfo2 = (TechSettingInfo) techInfoList.getList().get(1);
        TechSettingInfo techInfo3 = (TechSettingInfo) techInfoList.getList().get(2);
        TechSettingInfo techInfo4 = (TechSettingInfo) techInfoList.getList().get(3);
        String chart1 = String.format("%s%s%d", techInfo1.getSymbolName(), techInfo1.getSide(), techInfo1.getChartType().ordinal());
        String chart2 = String.format("%s%s%d", techInfo2.getSymbolName(), techInfo2.getSide(), techInfo2.getChartType().ordinal());
        String chart3 = String.format("%s%s%d", techInfo3.getSymbolName(), techInfo3.getSide(), techInfo3.getChartType().ordinal());
        String chart4 = String.format("%s%s%d", techInfo4.getSymbolName(), techInfo4.getSide(), techInfo4.getChartType().ordinal());

        if (techInfoList.getChartCount() == 2) {
           ret = chart1.equals(chart2);
        } else if (techInfoList.getChartCount() == 4) {
            if ( chart1.equals(chart2) ||
                    chart1.equals(chart3) ||
                    chart1.equals(chart4) ||
                    chart2.equals(chart3) ||
                    chart2.equals(chart4) ||
                    chart3.equals(chart4)) {
                ret = true;
            }
        }

        return ret;
    }

    private void showAlertDialog()
    {
        FXCommonUtil.showDialog("エラー",
                "同じ銘柄、売買区分、足種類の商品を選択することができません。",
                "閉じる",
                null,
                this,
                null,
                null);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // An unrecognised checked id leaves disp at 0, which sets the chart count to 0 and leaves
        // the list empty.
        int disp = 0;

        dataList.clear();

        if (checkedId == R.id.rdnDisp1) {
            disp = 1;
        } else if (checkedId == R.id.rdnDisp2) {
            disp = 2;
        } else if (checkedId == R.id.rdnDisp4) {
            disp = 4;
        }

        // The new count is stored in techInfoList so that save persists it, then the rows are
        // rebuilt; choosing two with four stored charts shows rows for charts 1 and 2.
        techInfoList.setChartCount(disp);
        setToDataList(disp);

        adapter.notifyDataSetChanged();
    }
}
