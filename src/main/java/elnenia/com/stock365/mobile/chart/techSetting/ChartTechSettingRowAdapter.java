/*
 * Renders one list row per ChartTechSettingRow, showing a section title, an indicator name and up
 * to five sub-indicator label/value pairs. getView reuses a recycled row or inflates a new one,
 * then copies each string from the row object at that position into its TextView. The symbol name
 * given to setSymbolName is read while rendering to look up the chart's decimal scale. That scale
 * is used only to reformat the first value for two specific indicator names, so the symbol name
 * must be set before the list draws.
 */
package elnenia.com.stock365.mobile.chart.techSetting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.common.util.StringUtil;

/***
 * ChartTechSettingRowAdapter
 */
public class ChartTechSettingRowAdapter extends ArrayAdapter<ChartTechSettingRow> {

    /**
     * Kept because the chart scale lookup in getView needs a Context.
     */
    private final Activity ac;
    private final LayoutInflater inflater;
    /**
     * Rows read by getView; this starts as the same list handed to the ArrayAdapter constructor
     * and is replaced by setDataList.
     */
    private List<ChartTechSettingRow> dataList;

    private String symbolName;

    public void setSymbolName(String symbolName){
        this.symbolName = symbolName;
    }

    public ChartTechSettingRowAdapter(final Activity ac, final int resource,
                                      final List<ChartTechSettingRow> objects) {
        super(ac, resource, objects);
        this.ac = ac;
        this.dataList = objects;
        this.inflater = (LayoutInflater) ac
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public void setDataList(List<ChartTechSettingRow> dataList) {
        this.dataList = dataList;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A null view means no recycled row is available, so a new one is inflated without
        // attaching it to parent; otherwise every widget of the recycled view is overwritten
        // below.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_chart_tech_setting_row, parent, false);
        }

        ChartTechSettingRow rowData = dataList.get(position);

        TextView techKbn =
                (TextView) view.findViewById(R.id.techKbnTxt);

        TextView techName =
                (TextView) view.findViewById(R.id.techNameTxt);

        TextView subTech1 =
                (TextView) view.findViewById(R.id.subTechDispTxt01);

        TextView subTech2 =
                (TextView) view.findViewById(R.id.subTechDispTxt02);

        TextView subTech3 =
                (TextView) view.findViewById(R.id.subTechDispTxt03);

        TextView subTech4 =
                (TextView) view.findViewById(R.id.subTechDispTxt04);

        TextView subTech5 =
                (TextView) view.findViewById(R.id.subTechDispTxt05);

        TextView subValue1 =
                (TextView) view.findViewById(R.id.subValueDispTxt01);

        TextView subValue2 =
                (TextView) view.findViewById(R.id.subValueDispTxt02);

        TextView subValue3 =
                (TextView) view.findViewById(R.id.subValueDispTxt03);

        TextView subValue4 =
                (TextView) view.findViewById(R.id.subValueDispTxt04);

        TextView subValue5 =
                (TextView) view.findViewById(R.id.subValueDispTxt05);

        techKbn.setText(rowData.getStrTitle());

        // isEmptyIgnoreNull treats null and empty alike, so either case shows the fixed
        // placeholder text instead of a blank cell.
        if (StringUtil.isEmptyIgnoreNull(rowData.getStrTechName())) {
            techName.setText("なし");
        } else {
            techName.setText(rowData.getStrTechName());
        }

        subTech1.setText(rowData.getStrSubTech01());
        subTech2.setText(rowData.getStrSubTech02());
        subTech3.setText(rowData.getStrSubTech03());
        subTech4.setText(rowData.getStrSubTech04());
        subTech5.setText(rowData.getStrSubTech05());

        // Only for these two indicator names is the first value rounded again to the symbol's
        // decimal scale; every other value is shown exactly as stored.
        if ("価格帯別出来高".equals(rowData.getStrTechName()) ||
                "P&F".equals(rowData.getStrTechName())) {

            // Example: a scale of 3 builds the pattern "%.3f", so a stored "1.5" prints as
            // "1.500"; if tryParseDouble returns its NaN default, String.format prints "NaN".
            int chartScale = FXCommonUtil.getChartScale(ac, symbolName);
            double target = FXCommonUtil.tryParseDouble(rowData.getStrSubValue01(), Double.NaN, chartScale);
            String val = "%." + chartScale + "f";

            subValue1.setText(String.format(val, target));

        } else {
            subValue1.setText(rowData.getStrSubValue01());
        }

        subValue2.setText(rowData.getStrSubValue02());
        subValue3.setText(rowData.getStrSubValue03());
        subValue4.setText(rowData.getStrSubValue04());
        subValue5.setText(rowData.getStrSubValue05());

        return view;
    }

}
