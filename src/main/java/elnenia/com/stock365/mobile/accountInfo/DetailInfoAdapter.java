/*
 * Adapter that supplies one DetailInfoItemView per DetailInfo entry, passing its alignment kind to
 * each view it creates.
 */
package elnenia.com.stock365.mobile.accountInfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class DetailInfoAdapter extends ArrayAdapter<DetailInfo> {

    private final AccountCommon.DetailKbnEnum detailKbn;

    public DetailInfoAdapter(Context context, List<DetailInfo> list, AccountCommon.DetailKbnEnum detailKbn) {
        // Passes 0 as the layout resource because getView builds every row itself.
        super(context, 0 , list);

        this.detailKbn = detailKbn;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Reuses the recycled row; the cast assumes recycled rows always come from this adapter.
        DetailInfoItemView detailInfoItemView = (DetailInfoItemView) row;
        if(detailInfoItemView == null) {
            detailInfoItemView =  new DetailInfoItemView(this.getContext(), detailKbn);
        }

        detailInfoItemView.setData(getItem(position));

        return detailInfoItemView;
    }
}
