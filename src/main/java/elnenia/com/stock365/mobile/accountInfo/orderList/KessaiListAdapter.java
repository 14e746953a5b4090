/*
 * Array adapter that renders a list of PositionInfo entries as rows of layout_kessai_detail,
 * showing each entry's yakujo date, baibai name, formatted quantity and price.
 */
package elnenia.com.stock365.mobile.accountInfo.orderList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.positionList.PositionInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

public class KessaiListAdapter extends ArrayAdapter<PositionInfo> {

    private final LayoutInflater mInflater;

    public KessaiListAdapter(Context context, List<PositionInfo> lstTransactionHistory) {
        // Resource id 0 is passed because getView inflates its own row layout and never uses the
        // superclass view.
        super(context, 0, lstTransactionHistory);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and a row is inflated only when none is offered.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_kessai_detail, parent, false);
        }
        PositionInfo today = getItem(position);
        // A null item returns the row untouched, so a recycled row keeps its previous values.
        if (today != null) {
            TextView txtDate = (TextView) convertView.findViewById(R.id.kessai_yakujo_dt);
            txtDate.setText(today.getYakujoSeritsuDt());

            TextView txtKessaiBaibai = (TextView) convertView.findViewById(R.id.kessai_baibai);
            txtKessaiBaibai.setText(today.getBaibaiKbn().getName());

            TextView txtKessaiNum = (TextView) convertView.findViewById(R.id.kessai_num);
            // The quantity goes through the shared integer formatter, while the price string is
            // shown exactly as stored.
            String format_num = FXCommonUtil.getIntegerDisplayString(today.getPositionNum());
            txtKessaiNum.setText(format_num);
            TextView txtKessaiAmountRate = (TextView) convertView.findViewById(R.id.kessai_yakujo_kakaku);
            String format_rate = today.getYakujoKakakuKin();
            txtKessaiAmountRate.setText(format_rate);
        }
        return convertView;
    }
}
