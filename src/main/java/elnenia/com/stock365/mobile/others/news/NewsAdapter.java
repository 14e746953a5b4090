/*
 * Binds each news item to a list row built in code: getView reuses a recycled NewsListItemView
 * when one is given, otherwise creates one, then fills it from the item at that position.
 */
package elnenia.com.stock365.mobile.others.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * GI24ニュースListItemAdapter
 */
public class NewsAdapter extends ArrayAdapter<ItemBeanNews> {

	/**
	 * コンストラクタ
	 * @param context
	 * @param items
	 */
	public NewsAdapter(final Context context, final List<ItemBeanNews> items) {
		// Resource id 0 is passed because getView builds rows itself and never inflates a layout
		// through ArrayAdapter.
		super(context, 0, items);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// The cast assumes every recycled view came from this adapter.
		NewsListItemView itemView = (NewsListItemView)convertView;
		if(itemView == null) {
			final Context context = getContext();
			itemView = new NewsListItemView(context);
		}
		// positionから当該行データを取得
		final ItemBeanNews item = getItem(position);
		itemView.setData(item);

		return itemView;
	}

}
