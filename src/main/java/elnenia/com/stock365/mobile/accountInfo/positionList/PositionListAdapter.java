/*
 * Fills each row of the position list from a PositionInfo and reuses recycled row views. The
 * selection mark is kept on the PositionInfo itself, through isSelected, so it survives when rows
 * are recycled. Tapping the button or its surrounding layout toggles that mark through
 * onSelectClicked, and the activity decides whether any toggle is allowed. Tapping anywhere else
 * on the row passes the position to the activity's kessai for settlement.
 */
package elnenia.com.stock365.mobile.accountInfo.positionList;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

/*
 *
 *
 * ポジションアダプタ
 *
 */
public class PositionListAdapter extends ArrayAdapter<PositionInfo> {

	private final LayoutInflater mInflater;

	/**
	 * The owning screen, used for the application object, the canAction gate, resetBtnSelect and
	 * kessai.
	 */
	private final PositionListActivity activity;

	/**
	 * ポジションアダプタ
	 *
	 * @param context
	 * @param positions
	 * @param activity
	 *            activity
	 */
	public PositionListAdapter(Context context, List<PositionInfo> positions, PositionListActivity activity) {
        super(context, 0, positions);
		this.activity = activity;
        
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * ビューの設置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		
		// A recycled view is reused as is, so every branch below must set each visible property
		// again; inflating uses attachToRoot false because the list attaches the row itself.
		if (ret == null) {
			ret = mInflater.inflate(R.layout.layout_position_list, parent, false);
		}
		final PositionInfo info = this.getItem(position);

		if (info != null) {
			ImageButton selectBtn = (ImageButton) ret.findViewById(R.id.select);
			// The button is hidden when the cached user flag is set or nothing can be settled, for
			// example kessaiKanoNum 0.
			if (((GlobalInfo) activity.getApplication()).isAutonetUserFCached() || info.getKessaiKanoNum() <= 0) {
				selectBtn.setVisibility(View.INVISIBLE);
			} else {
				selectBtn.setVisibility(View.VISIBLE);
				if (info.isSelected()) {
					selectBtn.setBackgroundResource(R.drawable.is_selected);
				} else {
					selectBtn.setBackgroundResource(R.drawable.not_selected);
				}

				// The listener is replaced on every bind so a recycled button acts on the
				// PositionInfo now shown.
				selectBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onSelectClicked(v, info);
					}
				});
			}
			// The layout stays clickable even when the button is hidden, so onSelectClicked
			// repeats the same checks before selecting.
			LinearLayout selectLayout = (LinearLayout) ret.findViewById(R.id.select_layout);
			selectLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSelectClicked(v, info);
				}
			});

			TextView shonhinBaibai = (TextView) ret.findViewById(R.id.shonhinBaibai);
			// Shows the product name and the buy/sell name joined by "/".
			shonhinBaibai.setText(ProductsInfo.getInstance().getProductName(info.getShohinCd()) + "/" + info.getBaibaiKbn().getName());

			TextView posNum = (TextView) ret.findViewById(R.id.positionNum);
			posNum.setText(FXCommonUtil.getIntegerDisplayString(info.getPositionNum()));

			TextView ykKaKu = (TextView) ret.findViewById(R.id.yakujoKakaku);
			ykKaKu.setText(info.getYakujoKakakuKin());

			// 評価損益
			TextView hyokaSoneki = (TextView) ret.findViewById(R.id.hyokaSoneki);
			String temp = FXCommonUtil.getIntegerDisplayString(info.getHyokaSonekiKin());
			hyokaSoneki.setText(temp);

			// Any '-' in the formatted profit turns it red, otherwise white; both colors are set
			// because the view may be recycled.
			int location = temp.indexOf('-');
			if (location >= 0) {
				hyokaSoneki.setTextColor(Color.RED);
			} else {
				hyokaSoneki.setTextColor(Color.WHITE);
			}

			TextView ykDT = (TextView) ret.findViewById(R.id.yakujoDT);
			ykDT.setText(info.getYakujoSeritsuDt());

			TextView kesaiKanoNum = (TextView) ret.findViewById(R.id.kessaiKanoNum);
			kesaiKanoNum.setText(FXCommonUtil.getIntegerDisplayString(String.valueOf(info.getKessaiKanoNum())));

			TextView rate = (TextView) ret.findViewById(R.id.rate);
			rate.setText(FXCommonUtil.getDoubleDisplayString(info.getKessaiRate()));

			TextView sp = (TextView) ret.findViewById(R.id.sp);
			String spTemp = FXCommonUtil.getIntegerDisplayString(info.getSpKin());
			sp.setText(spTemp);

			// The sign test here reads the raw spread string rather than the formatted spTemp.
			location = info.getSpKin().indexOf('-');
			if (location >= 0) {
				sp.setTextColor(Color.RED);
			} else {
				sp.setTextColor(Color.WHITE);
			}

			ret.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.kessai(info);
				}
			});
		}

		// Even rows get one background and odd rows the other, for example position 3 gives 1 and
		// the odd color.
		int pos = position % 2;
		if (pos == 0) {
			ret.setBackgroundResource(R.drawable.list_even_background_color);
		} else {
			ret.setBackgroundResource(R.drawable.list_odd_background_color);
		}
		return ret;
	}

	/**
	 * Deselecting needs only canAction and also calls resetBtnSelect(false); selecting
	 * additionally needs kessaiKanoNum above 0 and the cached flag unset. findViewById also
	 * matches the view itself, so the same lookup works whether the button or its layout was
	 * tapped.
	 */
	private void onSelectClicked(View view, PositionInfo info) {
		if (!activity.canAction()) {
			return;
		}
		if (info.isSelected()) {
			info.setSelected(false);
			activity.resetBtnSelect(false);
			ImageButton selectedButton = (ImageButton) view.findViewById(R.id.select);

			if (selectedButton != null) {
				selectedButton.setBackgroundResource(R.drawable.not_selected);
			}
		} else {
			if (info.getKessaiKanoNum() > 0 && !((GlobalInfo) activity.getApplication()).isAutonetUserFCached()) {
				info.setSelected(true);
				ImageButton selectedButton = (ImageButton) view.findViewById(R.id.select);
				if (selectedButton != null) {
					selectedButton.setBackgroundResource(R.drawable.is_selected);
				}
			}
		}
	}
}
