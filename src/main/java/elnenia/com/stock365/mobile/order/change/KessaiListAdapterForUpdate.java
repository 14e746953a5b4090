/*
 * Shows a list of PositionInfo items as rows built from the layout_kessai_detail_for_update
 * layout. The constructor keeps a LayoutInflater because getView inflates its own row layout
 * rather than using a resource id handed to ArrayAdapter. Each row gets four values from its
 * PositionInfo: getYakujoSeritsuDt, getKessaiShikkoNum, getPositionNum and getYakujoKakakuKin. The
 * two counts are formatted with FXCommonUtil.getIntegerDisplayString.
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

public class KessaiListAdapterForUpdate extends ArrayAdapter<PositionInfo>
{

    /** レイアウトインフレータ */
    private final LayoutInflater mInflater;

    /**
     * @see
     * ArrayAdapter#ArrayAdapter(android.content.Context, int, List)
     */
    public KessaiListAdapterForUpdate(Context context,
        List<PositionInfo> objects)
    {
        // Resource id 0 is passed because getView below inflates its own row layout.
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
            // attachToRoot is false so the parent's layout params are applied but the list view,
            // not this call, adds the row.
            convertView = mInflater.inflate(
                R.layout.layout_kessai_detail_for_update, parent,
                false);
        }

        PositionInfo value;
        value = getItem(position);
        // A null list element leaves the row unchanged, so a recycled view keeps the text of its
        // previous item.
        if (value != null)
        {
            ((TextView)convertView.findViewById(R.id.kessai_yakujo_dt))
                .setText(value.getYakujoSeritsuDt());
            ((TextView)convertView.findViewById(R.id.kessai_num))
                .setText(FXCommonUtil.getIntegerDisplayString(String
                    .valueOf(value.getKessaiShikkoNum())));
            ((TextView)convertView.findViewById(R.id.num))
                .setText(FXCommonUtil.getIntegerDisplayString(value
                    .getPositionNum()));
            ((TextView)convertView.findViewById(R.id.kessai_yakujo_kakaku))
                .setText(value.getYakujoKakakuKin());
        }

        return convertView;
    }
}
