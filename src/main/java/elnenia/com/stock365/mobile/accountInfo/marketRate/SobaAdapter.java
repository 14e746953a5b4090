/*
 * Binds SobaInfo rows to the list, building each row as a SobaItemView or refilling one the list
 * recycles.
 */
package elnenia.com.stock365.mobile.accountInfo.marketRate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class SobaAdapter extends ArrayAdapter<SobaInfo> {

	public SobaAdapter(Context context, List<SobaInfo> objects) {
		// Resource id 0 is passed because getView builds every row itself.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SobaItemView view = (SobaItemView) convertView;
		if (view == null) {
			view = new SobaItemView(getContext());
		}

		SobaInfo item = this.getItem(position);
		view.setData(item);
		return view;
	}
}
