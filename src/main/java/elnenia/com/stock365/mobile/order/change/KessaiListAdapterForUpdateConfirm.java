/*
 * Shows a list of PositionInfo items as rows built from the
 * layout_kessai_detail_for_update_confirm layout. It reads the same item data as
 * KessaiListAdapterForUpdate but fills only three text views. Here the kessai_num view shows the
 * formatted getPositionNum value rather than getKessaiShikkoNum.
 */
package elnenia.com.stock365.mobile.order.change;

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

public class KessaiListAdapterForUpdateConfirm extends
    ArrayAdapter<PositionInfo>
{

    private final LayoutInflater mInflater;

    /**
     * @see ArrayAdapter#ArrayAdapter(android.content.Context, int, List)
     */
    public KessaiListAdapterForUpdateConfirm(Context context,
        List<PositionInfo> objects)
    {
        // Resource id 0 is passed because getView inflates its own layout through mInflater.
        super(context, 0, objects);
        mInflater = (LayoutInflater)context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // A new row is inflated only when no recycled view is offered; otherwise the old row
            // is overwritten in place.
            convertView = mInflater.inflate(
                R.layout.layout_kessai_detail_for_update_confirm, parent,
                false);
        }

        PositionInfo value;
        value = getItem(position);
        // A null element skips filling, so a reused row keeps its earlier text.
        if (value != null)
        {
            ((TextView)convertView.findViewById(R.id.kessai_yakujo_dt))
                .setText(value.getYakujoSeritsuDt());
            ((TextView)convertView.findViewById(R.id.kessai_num))
                .setText(FXCommonUtil.getIntegerDisplayString(value
                    .getPositionNum()));
            ((TextView)convertView.findViewById(R.id.kessai_yakujo_kakaku))
                .setText(value.getYakujoKakakuKin());
        }

        return convertView;
    }
}
