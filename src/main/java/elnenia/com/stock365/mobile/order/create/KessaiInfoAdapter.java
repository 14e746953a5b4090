/*
 * A list adapter that shows one row per held position to be closed and lets the user tap a row's
 * quantity to change it. A tap stores the row index in position and asks OrderInputManager to open
 * the numeric input screen with the current text. The entered value is later written back through
 * setListNum, which updates the row remembered by the last tap. The valuation profit/loss cell is
 * recalculated on every bind from OrderInputManager's calculation map.
 */
package elnenia.com.stock365.mobile.order.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.positionList.PositionInfo;
import elnenia.com.stock365.mobile.common.FXConstCommon.InputScreenKbnEnum;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

public class KessaiInfoAdapter extends ArrayAdapter<PositionInfo> {

    /**
     * This is the list given to the constructor. getView reads it directly and setListNum writes
     * into it.
     */
    private final List<PositionInfo> dataList;
    private final LayoutInflater mInflater;
    private final OrderInputManager orderInputManager;
    /**
     * Index of the row whose quantity was last tapped. It is 0 until the first tap.
     */
    private int position;

    public KessaiInfoAdapter(Context context,
                             List<PositionInfo> data,
                             OrderInputManager orderInputManager) {
        super(context, 0, data);

        dataList = data;
        this.orderInputManager = orderInputManager;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        // A recycled row keeps its old click listener until the listener is replaced below, so
        // every bind must reset it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_kessai_detail_for_order,
                    parent, false);
        }

        PositionInfo item = dataList.get(position);

        TextView titleView = convertView.findViewById(R.id.yakujo_dt);
        titleView.setText(item.getYakujoSeritsuDt());
        titleView = convertView.findViewById(R.id.kessai_kano_num);
        titleView.setText(FXCommonUtil.getIntegerDisplayString(String.valueOf(item.getKessaiKanoNum())));
        titleView = convertView.findViewById(R.id.kessai_num);
        titleView.setText(FXCommonUtil.getIntegerDisplayString(item.getKessaiShikkoNum()));
        // A new listener is made on each bind so that it captures the position being bound now.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNumClicked(v, position);
            }
        });
        titleView = convertView.findViewById(R.id.yakujo_kakaku);
        titleView.setText(item.getYakujoKakakuKin());
        titleView = convertView.findViewById(R.id.hyoka_soneki);
        // calcHyokaSoneki reports whether a valuation could be computed. When it returns false,
        // the cell is left blank.
        boolean isHyoka = FXCommonUtil.calcHyokaSoneki(item,
                orderInputManager.getSonekiCalcItemsMap(), true);
        String sonekiValue = FXCommonUtil.getIntegerDisplayString(item.getHyokaSonekiKin());
        String sonekiStr = "";
        if (isHyoka) {
            sonekiStr = sonekiValue;
        }
        titleView.setText(sonekiStr);
        // The value is treated as negative when the formatted text contains '-'. Negative values
        // are opaque red (ARGB 0xFFFF0000); all others, including a blank cell, are white.
        if (sonekiStr.indexOf('-') >= 0) {
            titleView.setTextColor(0xFFFF0000);
        } else {
            titleView.setTextColor(0xFFFFFFFF);
        }
        return convertView;
    }

    /**
     * The index is stored before the input screen opens so that the later setListNum call updates
     * this row.
     */
    private void onNumClicked(View v, int position) {
        this.position = position;
        orderInputManager.startInputScreen(InputScreenKbnEnum.NUM, ((TextView) v).getText().toString(), null, true);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Relies on a prior onNumClicked call. Without one it overwrites row 0, and on an empty list
     * get(0) throws IndexOutOfBoundsException.
     */
    public void setListNum(String num) {
        dataList.get(position).setKessaiShikkoNum(num);
    }
}
