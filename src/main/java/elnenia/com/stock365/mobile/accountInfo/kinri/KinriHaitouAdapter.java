/*
 * Binds each KinriHaitouData row to the detail row layout, inflating a new view only when no
 * recycled one is passed in. Amount cells turn red when their text contains a minus and is longer
 * than one character, so the lone dash placeholder stays white. The front-date row gets its own
 * background colour.
 */
package elnenia.com.stock365.mobile.accountInfo.kinri;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;

/*
 * (non-Javadoc)
 *
 * 利息・配当一覧画面用のアダプター
 *
 */
public class KinriHaitouAdapter extends ArrayAdapter<KinriHaitouData> {

	private final LayoutInflater mInflater;

	/**
	 * コンストラクタ
	 * @param context アプリケーションコンテキスト
	 * @param items 表示するデータ
	 */
	public KinriHaitouAdapter(Context context, List<KinriHaitouData> items){
		// Resource id 0 is passed because getView inflates the row layout itself; items is the
		// activity's dataList, so the adapter sees its edits.
		super(context, 0, items);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// Because views are recycled, each colour and background choice below sets a value in both
		// branches rather than relying on defaults.
		if (null == convertView) {
			view = mInflater.inflate(R.layout.layout_kinri_haitou_detail, parent, false);
		}else{
			view = convertView;
		}

		KinriHaitouData kinriHaitouData = getItem(position);
		if(kinriHaitouData != null){
			TextView tradeDate = (TextView) view.findViewById(R.id.trade_date);
			tradeDate.setText(kinriHaitouData.getTradeDate());

			TextView payDate = (TextView) view.findViewById(R.id.pay_date);
			payDate.setText(kinriHaitouData.getKessaiDate());

			TextView dayCount = (TextView) view.findViewById(R.id.kinri_date);
			dayCount.setText(kinriHaitouData.getDayCount());

			TextView interestAmount = (TextView) view.findViewById(R.id.kinri_gaku);
			String interestAmountBuf = kinriHaitouData.getInterestAmount();
			interestAmount.setText(interestAmountBuf);

			// 　利息が"-"以外でマイナスの場合は赤文字
			if (interestAmountBuf.contains("-") && interestAmountBuf.length() > 1) {
				interestAmount.setTextColor(Color.RED);
			} else {
				interestAmount.setTextColor(Color.WHITE);
			}

			TextView dividendAmount = (TextView) view.findViewById(R.id.haitou_gaku);
			String dividendAmountBuf = kinriHaitouData.getDividendAmount();
			dividendAmount.setText(dividendAmountBuf);

			// 　配当金が"-"以外でマイナスの場合は赤文字
			if (dividendAmountBuf.contains("-") && dividendAmountBuf.length() > 1) {
				dividendAmount.setTextColor(Color.RED);
			} else {
				dividendAmount.setTextColor(Color.WHITE);
			}

			// Highlights the row that editInfo marked as the front date.
			if (kinriHaitouData.isFrontDate()) {
				view.setBackgroundColor(Color.parseColor("#33312c"));
			} else {
				view.setBackgroundColor(Color.parseColor("#1a1a1a"));
			}

		}
		return view;
	}

}
