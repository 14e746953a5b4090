/*
 * Binds each SettingPriceItem to a reused row view and sends the row's taps back to the owning
 * SettingActivity. A tap on one of the four prices calls startInputActivity with the item and that
 * price's index. The clear button calls clearPrice with the item's product name.
 */
package elnenia.com.stock365.mobile.others.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;

/**
 * Rows of the price alert mail list. Tapping one of the four prices opens the number input for
 * it; the clear button empties the row's prices.
 */
public class SettingPriceListAdapter extends ArrayAdapter<SettingPriceItem> {

	/**
	 * The order must match the prices array built in getView, because index i takes its text from
	 * prices[i] and is passed on as the trigger number.
	 */
	private static final int[] PRICE_IDS = {R.id.setting_sell_price1, R.id.setting_sell_price2,
			R.id.setting_buy_price1, R.id.setting_buy_price2};

	private final SettingActivity activity;

	public SettingPriceListAdapter(SettingActivity activity, List<SettingPriceItem> items) {
		super(activity, 0, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is bound again in full, listeners included, so a reused view calls back
		// for its new item and not the one it showed before.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.layout_setting_price_row, parent, false);
		}
		final SettingPriceItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.setting_price_shohin)).setText(item.getCurrencyPair());
		String[] prices = {item.getSellPrice1(), item.getSellPrice2(), item.getBuyPrice1(), item.getBuyPrice2()};
		// the index is the trigger number: INPUT_SELL_1, INPUT_SELL_2, INPUT_BUY_1, INPUT_BUY_2
		for (int i = 0; i < PRICE_IDS.length; i++) {
			// Copied per pass so each listener keeps its own index: the third view, buy price 1,
			// always passes 2.
			final int triggerNo = i;
			TextView priceView = (TextView) convertView.findViewById(PRICE_IDS[i]);
			priceView.setText(prices[i]);
			priceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startInputActivity(item, triggerNo);
				}
			});
		}
		convertView.findViewById(R.id.setting_price_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clear goes by product name, not by list position.
				activity.clearPrice(item.getCurrencyPair());
			}
		});
		return convertView;
	}
}
