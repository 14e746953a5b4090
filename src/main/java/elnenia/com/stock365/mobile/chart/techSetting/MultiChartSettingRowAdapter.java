/*
 * Renders each MultiChartSettingRow as one list item. getView inflates a new row or reuses a
 * recycled one, then copies the title, symbol name and icon, side, chart type, main and sub
 * indicator and trend-line text into their views. An empty main or sub indicator name is replaced
 * by a fixed placeholder so that cell is never blank; every other field is shown as stored.
 */
package elnenia.com.stock365.mobile.chart.techSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;

import sinfo.common.util.StringUtil;

/***
 * MultiChartSettingRowAdapter
 */
public class MultiChartSettingRowAdapter extends ArrayAdapter<MultiChartSettingRow> {

    private final LayoutInflater inflater;
    /**
     * Rows read by getView; this starts as the list given to the constructor, and
     * MultiChartSettingActivity clears and refills that same object before notifying.
     */
    private List<MultiChartSettingRow> dataList;

    public MultiChartSettingRowAdapter(final Context context, final int resource,
                                       final List<MultiChartSettingRow> objects) {
        super(context, resource, objects);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataList = objects;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Reuses the recycled row when one is given, otherwise inflates a new one without
        // attaching it to parent.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_chart_multi_setting_row, parent, false);
        }

        MultiChartSettingRow rowData = dataList.get(position);

        TextView txtTitle =
                (TextView) view.findViewById(R.id.txtTitle);

        TextView txtSymbol =
                (TextView) view.findViewById(R.id.txtSymbol);

        ImageView imageSymbol =
                (ImageView) view.findViewById(R.id.imageSymbol);

        TextView txtBidAsk =
                (TextView) view.findViewById(R.id.txtBidAsk);

        TextView txtChartType =
                (TextView) view.findViewById(R.id.txtChartType);

        TextView txtMainTech =
                (TextView) view.findViewById(R.id.txtMainTech);

        TextView txtSubTech =
                (TextView) view.findViewById(R.id.txtSubTech);

        TextView txtDrawTrendLine =
                (TextView) view.findViewById(R.id.txtDrawTrendLine);

        txtTitle.setText(rowData.getStrTitle());
        txtSymbol.setText(rowData.getStrSymbol());
        // Setting the drawable on every call also clears an icon left over from a recycled row
        // when the new value is null.
        imageSymbol.setImageDrawable(rowData.getDrawableSymbol());
        txtBidAsk.setText(rowData.getStrBidAsk());
        txtChartType.setText(rowData.getStrChartType());

        if (StringUtil.isEmptyIgnoreNull(rowData.getStrMainTech())) {
            txtMainTech.setText("なし");
        } else {
            txtMainTech.setText(rowData.getStrMainTech());
        }

        // Rows for charts that are not time-based carry an empty sub indicator, so they land here
        // and show the placeholder.
        if (StringUtil.isEmptyIgnoreNull(rowData.getStrSubTech())) {
            txtSubTech.setText("なし");
        } else {
            txtSubTech.setText(rowData.getStrSubTech());
        }

        // Trend-line text is shown as stored, so an empty value leaves the cell blank.
        txtDrawTrendLine.setText(rowData.getStrTrendLine());

        return view;
    }


    public void setDataList(List<MultiChartSettingRow> dataList) {
        this.dataList = dataList;
    }

}
