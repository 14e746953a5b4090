/*
 * Adapter that renders each OrderHistoryInfo from a caller-owned list as an
 * OrderHistoryListItemView, building a row view only when none is offered for recycling.
 */
package elnenia.com.stock365.mobile.accountInfo.orderList.orderHistory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ListView で表示する注文履歴一覧のadapter.
 *
 */
public class OrderHistoryListAdapter extends ArrayAdapter<OrderHistoryInfo>
{
	public OrderHistoryListAdapter(Context context,
			List<OrderHistoryInfo> items) {
		// Resource id 0 is passed because getView builds its own rows; the list is kept by
		// reference, so the activity's clear and add calls appear after notifyDataSetChanged.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderHistoryListItemView listItemView;
		
		if (convertView == null) {
			listItemView = new OrderHistoryListItemView(getContext());
		} else {
			// The cast relies on every recycled view having been created by this adapter.
			listItemView = (OrderHistoryListItemView)convertView;
		}
		
		OrderHistoryInfo item = (OrderHistoryInfo)getItem(position);
		listItemView.setData(item, position);
		
		return listItemView;
	}
}
