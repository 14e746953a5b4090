/*
 * Inflates the confirmation layout for a single order, in its streaming or its single form, and
 * fills it from the first-leg fields of ChumonTorokuData. The streaming form stops after side,
 * new/close, price and quantity. The single form adds execution condition, trigger price, trail
 * settings and expiry, with a hyphen for items that do not apply. getLayout returns the unattached
 * view for the caller to add.
 */
package elnenia.com.stock365.mobile.order.create;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

/**
 * <pre>
 * 単一注文の確認画面のレイアウト生成する
 *
 * </pre>
 */
public class SingleConfirmManager {
	/** 単一注文の注文内容確認画面のレイアウト */
	private View layout;

	/**
	 * SingleConfirmManagerのコンストラクタ
	 *
	 * @param activity
	 *            関連アクティビティ
	 * @param requestData
	 *            注文内容関連データー
	 * @param isStreaming
	 *            ストリーミング注文かどうかのフラグ
	 */
	public SingleConfirmManager(Activity activity,
			ChumonTorokuData requestData, boolean isStreaming) {

		TextView baibaiTv;
		TextView shinkiKessaiTv;
		TextView kakakuTv;
		TextView numTv;

		// ストリーミング注文の場合
		if (isStreaming) {
			// Inflated with a null root, so the view has no parent until the caller adds it.
			layout = LayoutInflater.from(activity).inflate(
					R.layout.layout_streaming_order_confirm, null);

			baibaiTv = (TextView) layout.findViewById(R.id.streaming_baibai);
			shinkiKessaiTv = (TextView) layout
					.findViewById(R.id.streaming_shinki_kessai);
			kakakuTv = (TextView) layout.findViewById(R.id.streaming_price);
			numTv = (TextView) layout.findViewById(R.id.streaming_num);
		} else {
			layout = LayoutInflater.from(activity).inflate(
					R.layout.layout_single_order_confirm, null);

			baibaiTv = (TextView) layout.findViewById(R.id.single_baibai);
			shinkiKessaiTv = (TextView) layout
					.findViewById(R.id.single_shinki_kessai);
			kakakuTv = (TextView) layout.findViewById(R.id.confirm_single_kakaku);
			numTv = (TextView) layout.findViewById(R.id.confirm_single_num);
		}

		// 売買区分を設定する
		baibaiTv.setText(requestData.getBaibaiKbn1().getName());
		// 新規決済区分を設定する
		if (requestData.getShinkiKessaiKbn1() == null) {
			// A missing new/close type is shown as "-" instead of failing on getName.
			shinkiKessaiTv.setText("-");
		} else {
			shinkiKessaiTv.setText(requestData.getShinkiKessaiKbn1().getName());
		}

		// 注文価格を設定する
		kakakuTv.setText(FXCommonUtil.getDoubleDisplayString(requestData
				.getChumonKakakuKin1()));

		// 注文数量を設定する
		numTv.setText(FXCommonUtil.getIntegerDisplayString(requestData
				.getChumonNum1()) + " 枚");

		// ストリーミング注文の場合
		if (isStreaming) {
			// The remaining views are looked up only in the single layout, so the streaming form
			// ends here.
			return;
		}

		// 未設定項目の表示文字列
		String hyphen = activity.getString(R.string.hyphen);
		// 執行条件を設定する
		TextView shikkoCndTv = (TextView) layout
				.findViewById(R.id.single_shikkocnd);
		FXConstCommon.ShikkoCndEnum enumR = requestData.getShikkoCnd1();
		shikkoCndTv.setText(enumR.getName());

		// トリガー値段を設定する
		TextView triggerPriceTv = (TextView) layout
				.findViewById(R.id.confirm_single_trigger_price);

		// トレール設定とトレール値幅
		TextView trailUmuTv = (TextView) layout.findViewById(R.id.trail_umu);
		TextView trailNehabaTv = (TextView) layout
				.findViewById(R.id.trail_nehaba);

		// Defaults that only the condition branches below overwrite. Example: a condition that
		// matches no branch keeps the price and shows hyphens for trigger and trail.
		triggerPriceTv.setText(hyphen);
		trailUmuTv.setText(hyphen);
		trailNehabaTv.setText(hyphen);

		// Market order: the price already set above is replaced by a hyphen.
		if (enumR == FXConstCommon.ShikkoCndEnum.MARKET_PRICE) {
			// 成行注文の場合、注文価格は表示しない
			kakakuTv.setText(hyphen);
		}
		// トリガー注文の場合
		else if (enumR == FXConstCommon.ShikkoCndEnum.TRIGGLE) {
			// Trigger order: shows the trigger price, hides the price and shows the trail flag.
			// The trail width appears only when the flag is YES.
			triggerPriceTv.setText(FXCommonUtil.getDoubleDisplayString(requestData
					.getTriggerKakakuKin1()));
			kakakuTv.setText(hyphen);

			// トレール設定を設定する
			FXConstCommon.TrailChumonUmuFlgEnum enumTemp = requestData.getTrailChumonUmuFlg();
			trailUmuTv.setText(enumTemp.getName());

			// トレール値幅を設定する
			if (enumTemp == FXConstCommon.TrailChumonUmuFlgEnum.YES) {
				trailNehabaTv.setText(FXCommonUtil.getDoubleDisplayString(requestData
						.getTrailNehabaKin()));
			} else {
				trailNehabaTv.setText(hyphen);
			}
		}
		// トリガー指値注文の場合
		else if (enumR == FXConstCommon.ShikkoCndEnum.TRIGGLE_PRICE) {
			// トリガー値段を設定する
			triggerPriceTv.setText(FXCommonUtil.getDoubleDisplayString(requestData
					.getTriggerKakakuKin1()));
		}

		// 有効期限を設定する
		TextView yukoKigenTv = (TextView) layout
				.findViewById(R.id.confirm_single_yukokigen);
		// 有効期限
		FXConstCommon.ChumonYukoKigenKbnEnum enumTemp = requestData.getChumonYukoKigenKbn1();
		// Specified time shows the date and time joined by a space; any other expiry shows its
		// type name.
		if (enumTemp == FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
			yukoKigenTv.setText(requestData.getYukoKigenDate1() + " "
					+ requestData.getYukoKigenTime1());
		} else {
			yukoKigenTv.setText(enumTemp.getName());
		}
	}

	/**
	 * Returns the view built in the constructor, which OrderConfirmManager adds to its content
	 * layout.
	 */
	public View getLayout() {
		return layout;
	}
}
