/*
 * Draws one row of the daily bar list. The constructor inflates the row layout into this frame and
 * caches its five text views. setData copies a SobaInfo's strings and swap color into them.
 */
package elnenia.com.stock365.mobile.accountInfo.marketRate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;

public class SobaItemView extends FrameLayout {
	private final TextView shohinTextView;
	private final TextView yakujoKakakuTextView;
	private final TextView seisanKakakuTextView;
	private final TextView swapTextView;
	private final TextView tradeUnitTextView;

	public SobaItemView(Context context) {
		super(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout and returns this frame, so child is the
		// frame itself.
		View child = mInflater.inflate(R.layout.layout_soba_detail, this);

		shohinTextView = (TextView) child.findViewById(R.id.shohin);
		yakujoKakakuTextView = (TextView) child
				.findViewById(R.id.yakujyo_kakaku);
		seisanKakakuTextView = (TextView) child
				.findViewById(R.id.seisan_kakaku);
		swapTextView = (TextView) child.findViewById(R.id.swap);
		tradeUnitTextView = (TextView) child.findViewById(R.id.trade_unit);
	}

	public void setData(SobaInfo item) {
		// A null item leaves the view showing the row it held before.
		if (item == null) {
			return;
		}

		shohinTextView.setText(item.getShohinCd());
		yakujoKakakuTextView.setText(item.getYakujyoKakaku());
		seisanKakakuTextView.setText(item.getSeisanKakaku());
		swapTextView.setText(item.getSwap());
		swapTextView.setTextColor(item.getSwapColor());
		tradeUnitTextView.setText(item.getTradeUnit());
	}
}
