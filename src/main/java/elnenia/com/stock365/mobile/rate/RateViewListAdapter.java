package elnenia.com.stock365.mobile.rate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

class RateViewListAdapter extends ArrayAdapter<ItemBeanRate> {
	
	/**
	 * レート列表示（コンストラクタ）
	 * 
	 * @param context コンテキスト
	 * @param data レート一行列表示データ
	 */
	public RateViewListAdapter(Context context, List<ItemBeanRate> data) {
		// Resource 0 is never inflated, because getView builds its own row view.
		super(context, 0, data);
	}
	
	/**
	 * レート列表示
	 * 
	 * @param position 行位置
	 * @param convertView 利用可能なVIEW
	 * @param parent 親VIEW
	 * @return View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every recycled view is cast, so all rows must be RateViewListItemView.
		RateViewListItemView view = (RateViewListItemView) convertView;
		if (view == null) {
			view = new RateViewListItemView(getContext());
		}
		view.setData(getItem(position));
		return view;
	}
}
