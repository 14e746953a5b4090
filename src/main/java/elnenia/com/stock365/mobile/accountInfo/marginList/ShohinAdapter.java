/*
 * Feeds ShohinInfo rows into ShohinItemView list items and reuses a recycled view when the list
 * passes one in.
 */
package elnenia.com.stock365.mobile.accountInfo.marginList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ShohinAdapter extends ArrayAdapter<ShohinInfo> {

    public ShohinAdapter(Context context, List<ShohinInfo> objects) {
        // Resource id 0 is never used because getView builds its own views.
        super(context, 0, objects);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // A recycled view is assumed to be a ShohinItemView made by this adapter.
        ShohinItemView holder = (ShohinItemView) convertView;

        if (holder == null) {
            holder = new ShohinItemView(getContext());
        }

        ShohinInfo data = getItem(position);

        holder.setData(data);

        return holder;
    }
}
