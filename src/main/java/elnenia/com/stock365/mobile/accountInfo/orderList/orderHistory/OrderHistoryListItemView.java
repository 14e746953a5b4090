/*
 * One row of the order history list. The constructor inflates the row layout into this frame and
 * caches its ten text views once, and setData runs on every bind, including on recycled rows,
 * copying an OrderHistoryInfo's strings into those views and setting the stripe background by
 * position.
 */
package elnenia.com.stock365.mobile.accountInfo.orderList.orderHistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;

/**
 * 注文履歴一覧の1行.
 *
 */
public class OrderHistoryListItemView extends FrameLayout {
	private final TextView updateDatetime;
	private final TextView event;
	private final TextView orderStatus;
	private final TextView  price;
	private final TextView executionPrice;
	private final TextView canceledNumber;
	private final TextView  orderNumber;
	private final TextView executionNumber;
	private final TextView expiration;
	private final TextView memo;

	public OrderHistoryListItemView(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// With this view as the root, the layout is attached as its child, so the returned view is
		// this frame and the lookups below search the inflated content.
		View view = inflater.inflate(R.layout.layout_order_history_list, this);

		updateDatetime = (TextView) view.findViewById(R.id.update_date_time);
		event = (TextView) view.findViewById(R.id.event);
		orderStatus = (TextView) view.findViewById(R.id.order_status);
		price = (TextView) view.findViewById(R.id.price);
		executionPrice = (TextView) view.findViewById(R.id.execution_price);
		canceledNumber = (TextView) view.findViewById(R.id.canceled_number);
		orderNumber = (TextView) view.findViewById(R.id.order_number);
		executionNumber = (TextView) view.findViewById(R.id.execution_number);
		expiration = (TextView) view.findViewById(R.id.expiration);
		memo = (TextView) view.findViewById(R.id.memo);
	}

	/**
	 * With a null item the text views keep whatever they showed before; only the background is
	 * updated.
	 */
	public void setData(OrderHistoryInfo item, int position) {

		if (item != null) {
			this.updateDatetime.setText(item.getUpdateDatetime());
			this.event.setText(item.getEvent());
			this.orderStatus.setText(item.getOrderStatus());
			this.price.setText(item.getPrice());
			this.executionPrice.setText(item.getExecutionPrice());
			this.canceledNumber.setText(item.getCanceledNumber());
			this.orderNumber.setText(item.getOrderNumber());
			this.executionNumber.setText(item.getExecutionNumber());
			this.expiration.setText(item.getExpiration());
			this.memo.setText(item.getMemo());
		}

		// Stripes by list position: rows 0, 2 and 4 get the even drawable, rows 1, 3 and 5 the odd
		// one. It is set on every bind because a recycled row still carries the background of its
		// previous position.
		if (position % 2 == 0) {
			setBackgroundResource(R.drawable.list_even_background_color);
		} else {
			setBackgroundResource(R.drawable.list_odd_background_color);
		}
	}
}
