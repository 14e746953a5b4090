/*
 * A read-only adapter listing the positions to be closed on a confirmation screen. Each row shows
 * the contract date, the quantity to execute and the contract price. Nothing in a row is
 * clickable, and items are read through getItem from the list passed to the constructor.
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
import elnenia.com.stock365.mobile.util.FXCommonUtil;

public class KessaiInfoAdapterForComfirm extends ArrayAdapter<PositionInfo> {

    private final LayoutInflater mInflater;

    public KessaiInfoAdapterForComfirm(Context context,
                                       List<PositionInfo> data) {
        super(context, 0, data);

        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        // Inflates a row only when there is no view to reuse. A recycled row is updated in place.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.layout_kessai_detail_for_update_confirm, parent,
                    false);
        }

        // When getItem returns null, the row is returned untouched, so a recycled view keeps the
        // previous item's text.
        PositionInfo item = getItem(position);
        if (item != null) {
            TextView yakujoSeritsuDtView = convertView.findViewById(R.id.kessai_yakujo_dt);
            yakujoSeritsuDtView.setText(item.getYakujoSeritsuDt());

            // Shows the quantity chosen for execution, not the quantity that is available to
            // close.
            TextView kessaiNumView = convertView.findViewById(R.id.kessai_num);
            kessaiNumView.setText(FXCommonUtil.getIntegerDisplayString(String.valueOf(item.getKessaiShikkoNum())));

            TextView yakujoKakakuKinView = convertView.findViewById(R.id.kessai_yakujo_kakaku);
            yakujoKakakuKinView.setText(item.getYakujoKakakuKin());
        }

        return convertView;
    }
}
