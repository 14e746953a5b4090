/*
 * One row of the account detail list, inflated from a layout with two modes: a name and value
 * pair, or a lone heading name.
 */
package elnenia.com.stock365.mobile.accountInfo;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;

public class DetailInfoItemView extends FrameLayout {

    private LinearLayout nameAndValueView;
    private TextView onlyNameView;
    private TextView nameTextView;
    private TextView valueTextView;


    /**
     * This constructor inflates nothing and leaves the view fields null, so setData must only be
     * called on views built with the other constructor.
     */
    public DetailInfoItemView(Context context) {
        super(context);
    }

    public DetailInfoItemView(Context context, AccountCommon.DetailKbnEnum detailKbn) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates straight into this FrameLayout as parent.
        View view = inflater.inflate(R.layout.layout_account_detail_row, this);

        nameAndValueView = (LinearLayout) view.findViewById(R.id.name_and_value);
        nameTextView = (TextView) view.findViewById(R.id.item_name);
        valueTextView = (TextView) view.findViewById(R.id.item_value);

        int gravity;
        if(detailKbn == AccountCommon.DetailKbnEnum.KOUZA_INFO) {
            gravity = Gravity.END;
        } else {
            gravity = Gravity.START;
        }
        // Keeps text vertically centred whichever horizontal side is chosen.
        valueTextView.setGravity(gravity | Gravity.CENTER_VERTICAL);

        onlyNameView = (TextView) view.findViewById(R.id.only_name);
    }

    public void setData(DetailInfo item) {
        // A null item leaves a recycled row showing its previous content.
        if (item != null) {
            // The two modes hide each other, so a recycled row switching modes never shows both
            // parts.
            if (item.isOnlyName()) {
                nameAndValueView.setVisibility(GONE);
                onlyNameView.setVisibility(VISIBLE);

                onlyNameView.setText(item.getName());
            } else {
                nameAndValueView.setVisibility(VISIBLE);
                onlyNameView.setVisibility(GONE);

                nameTextView.setText(item.getName());
                valueTextView.setText(item.getValue());
                valueTextView.setTextColor(item.getValueColor());
            }
        }
    }
}
