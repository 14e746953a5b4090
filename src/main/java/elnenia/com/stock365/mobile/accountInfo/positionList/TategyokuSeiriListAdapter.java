/*
 * Feeds the activity's kessaiDataList into the list view, one row per position, so changes the
 * activity makes to those items show after notifyDataSetChanged. Tapping a row's requested
 * quantity records the row index and starts the number input screen for a result; the activity
 * reads the index back through getPosition when the value returns.
 */
package elnenia.com.stock365.mobile.accountInfo.positionList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.NumberInputActivity;

/**
 * 建玉整理決済対象リストアダプタです。
 */
public class TategyokuSeiriListAdapter extends ArrayAdapter<PositionInfo> {
	/** レイアウトインフレータ */
	private final LayoutInflater mInflater;
	/** 入力画面の申請数のインデックス */
	private int position;
	/** 呼び出し元activity */
	private final TategyokuSeiriActivity activity;

	/**
	 * 決済対象リストアダプタを構築します。
	 *
	 * @param activity
	 *            呼び出し元activity
	 * @param objects
	 *            決済対象建玉リスト
	 */
	public TategyokuSeiriListAdapter(TategyokuSeiriActivity activity, List<PositionInfo> objects) {
		super(activity, 0, objects);
		this.activity = activity;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (convertView == null) {
			// Recycled row views are reused, and a new row is inflated only when none is passed
			// in.
			view = mInflater.inflate(R.layout.layout_seiri_row, parent, false);
		}

		final PositionInfo info = getItem(position);

		if (info != null) {
			// 約定日
			String[] dateTimeArr = info.getYakujoSeritsuDt().split(" ");
			TextView yakuDateTv = (TextView) view.findViewById(R.id.kessai_yakujo_date);
			yakuDateTv.setText(dateTimeArr[0]);
			// 時間
			TextView yakuTimeTv = (TextView) view.findViewById(R.id.kessai_yakujo_time);
			yakuTimeTv.setText(dateTimeArr[1]);
			// 売買
			TextView baibaiTv = (TextView) view.findViewById(R.id.kessai_baibai);
			baibaiTv.setText(info.getBaibaiKbn().getName());
			// 評価損益
			TextView hyokaSonekiTv = (TextView) view.findViewById(R.id.kessai_hyouka_soneki);
			String sonekiVal = FXCommonUtil.getIntegerDisplayString(info.getHyokaSonekiKin());
			hyokaSonekiTv.setText(sonekiVal);
			// Both colours are set because a recycled row keeps the colour of the position it
			// showed before.
			if (sonekiVal.indexOf('-') >= 0) {
				hyokaSonekiTv.setTextColor(Color.RED); // 損益がマイナス場合は赤い
			} else {
				hyokaSonekiTv.setTextColor(Color.BLACK); // それ以外は黒
			}

			// 決済可能数
			TextView kanoNumTv = (TextView) view.findViewById(R.id.kessai_can_shinsei_num);
			kanoNumTv.setText(FXCommonUtil.getIntegerDisplayString(String.valueOf(info.getKessaiKanoNum())));

			// 申請数
			TextView shinseiNumTv = (TextView) view.findViewById(R.id.shinsei_num);
			shinseiNumTv.setText(FXCommonUtil.getIntegerDisplayString(info.getKessaiShikkoNum()));

			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is final, so each row's listener opens the input screen for its own
					// row.
					onNumClicked(v, position);
				}
			};

			shinseiNumTv.setOnClickListener(clickListener);
		}

		return view;
	}

	/**
	 * 申請数をクリックすると、数値入力画面を表示します。
	 *
	 * @param view
	 *            クリックされた申請数
	 * @param position
	 *            行インデックス
	 */
	private void onNumClicked(View view, int position) {
		// Taps are ignored while the activity is sending an order.
		if (activity.isClickable()) {
			// One field holds the index, so only the most recent tap is remembered for
			// onActivityResult.
			this.position = position;
			// 画面をインテント
			Intent intent = new Intent(activity, NumberInputActivity.class);
			intent.putExtra("input_kbn", FXConstCommon.InputScreenKbnEnum.NUM);
			// The row's current text is passed to the input screen as its starting value.
			intent.putExtra("display_value", ((TextView) view).getText().toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The activity's onActivityResult checks only the result code, not request code 1.
			activity.startActivityForResult(intent, 1);
		}
	}

	public int getPosition() {
		return position;
	}

}
