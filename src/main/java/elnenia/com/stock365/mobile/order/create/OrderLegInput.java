package elnenia.com.stock365.mobile.order.create;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.FXConstCommon.BaibaiKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.InputScreenKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;
import elnenia.com.stock365.mobile.order.common.OnOrderDateSetListener;
import elnenia.com.stock365.mobile.order.common.OnOrderTimeSetListener;
import elnenia.com.stock365.mobile.order.common.OrderUtil;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgentMessage;

/**
 * One leg of an order input panel (layout_order_input_leg), shared by the Single, OCO, IFD and IFO
 * order managers: new/close, side, execution condition, price, trigger price, trail, quantity and
 * validity rows. Rows the leg does not use stay hidden. A leg built without execution conditions
 * is an OCO pair: a limit price (price row) and a stop price (trigger row). Number fields open the
 * number pad through OrderInputManager.startInputScreen, and setInputResult fills the field that
 * asked.
 */
class OrderLegInput implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private final OrderInputManager owner;
	private final Activity activity;
	private final View layout;
	private final boolean hasShinki;
	private final boolean hasSide;
	private final boolean hasNum;
	private final boolean hasTrail;
	private final ShikkoCndEnum[] conds;

	private final RadioGroup shinkiGroup;
	private final RadioButton btnNew;
	private final RadioButton btnPay;
	private final RadioButton btnSell;
	private final RadioButton btnBuy;
	private final Spinner shikkoSpin;
	private final Spinner yukokigenSpin;
	private final TextView price;
	private final TextView trigger;
	private final CheckBox trailCheck;
	private final TextView trailWidth;
	private final TextView num;
	private final Button btnDate;
	private final Button btnTime;
	private final OnOrderDateSetListener dateListener;
	private final OnOrderTimeSetListener timeListener;

	/** The leg that opened the number pad last: only it takes the result. */
	private static OrderLegInput inputLeg;
	/** The field waiting for the number pad's result. */
	private TextView inputTarget;
	/** Spinner array shown in the validity spinner, to switch it only when it changes. */
	private int yukokigenArray;
	/** While false, onClick ignores every tap. enableComponent sets it. */
	private boolean clickEnable = true;

	OrderLegInput(OrderInputManager owner, LinearLayout panel, String title, boolean hasShinki,
			boolean hasSide, boolean hasNum, boolean hasTrail, ShikkoCndEnum... conds) {
		this.owner = owner;
		this.activity = owner.getActivity();
		this.hasShinki = hasShinki;
		this.hasSide = hasSide;
		this.hasNum = hasNum;
		this.hasTrail = hasTrail;
		this.conds = conds;
		layout = LayoutInflater.from(activity).inflate(R.layout.layout_order_input_leg, panel, false);
		panel.addView(layout);

		TextView titleTv = (TextView) layout.findViewById(R.id.leg_title);
		titleTv.setText(title);
		titleTv.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
		layout.findViewById(R.id.leg_shinki_row).setVisibility(hasShinki ? View.VISIBLE : View.GONE);
		layout.findViewById(R.id.leg_baibai_row).setVisibility(hasSide ? View.VISIBLE : View.GONE);
		layout.findViewById(R.id.leg_shikko_row).setVisibility(conds.length > 0 ? View.VISIBLE : View.GONE);
		layout.findViewById(R.id.leg_num_row).setVisibility(hasNum ? View.VISIBLE : View.GONE);

		shinkiGroup = (RadioGroup) layout.findViewById(R.id.leg_shinki_group);
		btnNew = (RadioButton) layout.findViewById(R.id.leg_new);
		btnPay = (RadioButton) layout.findViewById(R.id.leg_pay);
		btnSell = (RadioButton) layout.findViewById(R.id.leg_sell);
		btnBuy = (RadioButton) layout.findViewById(R.id.leg_buy);
		price = (TextView) layout.findViewById(R.id.leg_price);
		trigger = (TextView) layout.findViewById(R.id.leg_trigger_price);
		trailCheck = (CheckBox) layout.findViewById(R.id.leg_trail_check);
		trailWidth = (TextView) layout.findViewById(R.id.leg_trail_width);
		num = (TextView) layout.findViewById(R.id.leg_num);
		btnDate = (Button) layout.findViewById(R.id.leg_btn_date);
		btnTime = (Button) layout.findViewById(R.id.leg_btn_time);
		dateListener = new OnOrderDateSetListener(btnDate);
		timeListener = new OnOrderTimeSetListener(btnTime);
		for (View v : new View[] {price, trigger, trailCheck, trailWidth, num, btnDate, btnTime}) {
			v.setOnClickListener(this);
		}
		if (conds.length == 0) {
			((TextView) layout.findViewById(R.id.leg_price_label)).setText(ShikkoCndEnum.LIMIT.getName());
			((TextView) layout.findViewById(R.id.leg_trigger_label)).setText(ShikkoCndEnum.TRIGGLE.getName());
		}

		shikkoSpin = (Spinner) layout.findViewById(R.id.leg_shikko_spin);
		String[] names = new String[conds.length];
		for (int i = 0; i < conds.length; i++) {
			names[i] = conds[i].getName();
		}
		shikkoSpin.setAdapter(newAdapter(names));
		shikkoSpin.setOnItemSelectedListener(this);
		yukokigenSpin = (Spinner) layout.findViewById(R.id.leg_yukokigen_spin);
		yukokigenSpin.setOnItemSelectedListener(this);
	}

	private ArrayAdapter<String> newAdapter(String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_center_gravity, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * 画面初期表示: empties the prices, sets the preset quantity and validity, new and buy. For an
	 * order from a position, the leg is a close order on the other side of the positions, and
	 * these and the quantity cannot be changed.
	 */
	void init() {
		price.setText("");
		trigger.setText("");
		trailCheck.setChecked(false);
		trailWidth.setText("");
		num.setText(owner.getNum());
		btnNew.setChecked(true);
		btnBuy.setChecked(true);
		shikkoSpin.setSelection(0);
		boolean autonet = ((GlobalInfo) activity.getApplication()).isAutonetUserFCached();
		shinkiGroup.setVisibility(autonet ? View.GONE : View.VISIBLE);
		layout.findViewById(R.id.leg_shinki_hyphen).setVisibility(autonet ? View.VISIBLE : View.GONE);
		if (isFromPosition()) {
			btnPay.setChecked(true);
			(owner.getKessaiBaibaiKbn() == BaibaiKbnEnum.BUY ? btnSell : btnBuy).setChecked(true);
		}
		updateRows();
		yukokigenSpin.setSelection(OrderUtil.getYukokigenSelectedIndex(owner.getPreYukokigen()));
		btnDate.setText("");
		btnTime.setText("");
		enableComponent(clickEnable);
	}

	private boolean isFromPosition() {
		return hasShinki && owner.getFromKbn() == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU;
	}

	/** Shows the price, trigger and trail rows the execution condition uses. */
	private void updateRows() {
		ShikkoCndEnum cnd = getShikkoCnd();
		boolean showPrice = cnd == null || cnd == ShikkoCndEnum.LIMIT || cnd == ShikkoCndEnum.TRIGGLE_PRICE;
		boolean showTrigger = cnd == null || cnd == ShikkoCndEnum.TRIGGLE || cnd == ShikkoCndEnum.TRIGGLE_PRICE;
		layout.findViewById(R.id.leg_price_row).setVisibility(showPrice ? View.VISIBLE : View.GONE);
		layout.findViewById(R.id.leg_trigger_row).setVisibility(showTrigger ? View.VISIBLE : View.GONE);
		layout.findViewById(R.id.leg_trail_row).setVisibility(
				hasTrail && cnd == ShikkoCndEnum.TRIGGLE ? View.VISIBLE : View.GONE);
		// a trigger limit order has its own validity list, as on the order change screen
		int array = cnd == ShikkoCndEnum.TRIGGLE_PRICE ? R.array.array_yukokigen_trigger_price : R.array.array_yukokigen;
		if (array != yukokigenArray) {
			yukokigenArray = array;
			yukokigenSpin.setAdapter(newAdapter(activity.getResources().getStringArray(array)));
		}
		updateDateRow();
	}

	/** The date and time buttons are usable only for SPECIFY_TIME (spinner index 3). */
	private void updateDateRow() {
		boolean specify = yukokigenSpin.getSelectedItemPosition() == 3;
		if (!specify) {
			btnDate.setText("");
			btnTime.setText("");
		}
		btnDate.setEnabled(specify && clickEnable);
		btnTime.setEnabled(specify && clickEnable);
	}

	void enableComponent(boolean b) {
		clickEnable = b;
		boolean free = b && !isFromPosition();
		btnNew.setEnabled(free);
		btnPay.setEnabled(free);
		btnSell.setEnabled(free);
		btnBuy.setEnabled(free);
		num.setEnabled(free);
		for (View v : new View[] {shikkoSpin, yukokigenSpin, price, trigger, trailCheck, trailWidth}) {
			v.setEnabled(b);
		}
		updateDateRow();
	}

	@Override
	public void onClick(View v) {
		if (!clickEnable) {
			return;
		}
		if (v == btnDate) {
			OrderUtil.showDatePickerDialog(activity, dateListener, btnDate.getText().toString());
		} else if (v == btnTime) {
			OrderUtil.showTimePickerDialog(activity, timeListener, btnTime.getText().toString());
		} else if (v != trailCheck) {
			inputLeg = this;
			inputTarget = (TextView) v;
			InputScreenKbnEnum kbn = v == num ? InputScreenKbnEnum.NUM
					: v == trailWidth ? InputScreenKbnEnum.TRAIL_NEHABA : InputScreenKbnEnum.KAKAKU;
			// an empty price starts from the bid for a sell and from the ask for a buy
			owner.startInputScreen(kbn, inputTarget.getText().toString(), getBaibaiKbn() == BaibaiKbnEnum.SELL, false);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == shikkoSpin) {
			updateRows();
		} else {
			updateDateRow();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	void setInputResult(String str) {
		if (inputLeg == this) {
			inputTarget.setText(str);
		}
	}

	void setNum(String str) {
		num.setText(str);
	}

	/**
	 * A tapped rate fills the price the condition uses (the limit price of an OCO pair) and, unless
	 * the side is fixed, sets the side: the bid sells, the ask buys.
	 */
	void setKakaku(String str, boolean isBid) {
		(isShown(R.id.leg_price_row) ? price : trigger).setText(str);
		if (hasSide && !isFromPosition()) {
			(isBid ? btnSell : btnBuy).setChecked(true);
		}
	}

	private boolean isShown(int rowId) {
		return layout.findViewById(rowId).getVisibility() == View.VISIBLE;
	}

	/** 入力チェック: quantity, price, trigger price, trail width and the specified date/time. */
	boolean check() {
		String message = null;
		if (hasNum && num.getText().toString().isEmpty()) {
			message = "not_input_num";
		} else if (isShown(R.id.leg_price_row) && price.getText().toString().isEmpty()) {
			message = "not_input_price";
		} else if (isShown(R.id.leg_trigger_row) && trigger.getText().toString().isEmpty()) {
			message = "not_input_trigger_price";
		} else if (isTrail() && trailWidth.getText().toString().isEmpty()) {
			message = "not_input_price";
		} else if (getYukoKigen() == ChumonYukoKigenKbnEnum.SPECIFY_TIME
				&& (btnDate.getText().toString().isEmpty() || btnTime.getText().toString().isEmpty())) {
			message = "not_input_date";
		}
		if (message != null) {
			FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, message), null, null, activity, null, null);
		}
		return message == null;
	}

	/** The execution condition, or null for an OCO pair. */
	ShikkoCndEnum getShikkoCnd() {
		return conds.length == 0 ? null : conds[Math.max(shikkoSpin.getSelectedItemPosition(), 0)];
	}

	BaibaiKbnEnum getBaibaiKbn() {
		return btnSell.isChecked() ? BaibaiKbnEnum.SELL : BaibaiKbnEnum.BUY;
	}

	/** Null for autonet users, who never choose between new and close. */
	FXConstCommon.ShinkiKessaiKbnEnum getShinkiKessaiKbn() {
		if (((GlobalInfo) activity.getApplication()).isAutonetUserFCached()) {
			return null;
		}
		return btnPay.isChecked() ? FXConstCommon.ShinkiKessaiKbnEnum.KESSAI : FXConstCommon.ShinkiKessaiKbnEnum.SHINKI;
	}

	String getNum() {
		return num.getText().toString();
	}

	boolean isTrail() {
		return isShown(R.id.leg_trail_row) && trailCheck.isChecked();
	}

	String getTrailWidth() {
		return trailWidth.getText().toString();
	}

	ChumonYukoKigenKbnEnum getYukoKigen() {
		return OrderUtil.getYukoKigen(activity, yukokigenSpin);
	}

	/** orderAmount: the quantity times the trade unit, or null when the unit is unknown. */
	String getAmount(String lots) {
		BigDecimal unit = owner.getTradeUnit();
		return unit == null ? null : unit.multiply(new BigDecimal(lots)).toPlainString();
	}

	/**
	 * Fills leg 1 or 2 of the order data: condition, side, price, trigger price and validity. The
	 * quantity and new/close are the manager's.
	 */
	void fillData(ChumonTorokuData data, boolean first) {
		String kakaku = isShown(R.id.leg_price_row) ? price.getText().toString() : null;
		String triggerKakaku = isShown(R.id.leg_trigger_row) ? trigger.getText().toString() : null;
		String date = btnDate.getText().toString();
		String time = btnTime.getText().toString();
		if (first) {
			data.setShikkoCnd1(getShikkoCnd());
			data.setBaibaiKbn1(getBaibaiKbn());
			data.setChumonKakakuKin1(kakaku);
			data.setTriggerKakakuKin1(triggerKakaku);
			data.setChumonYukoKigenKbn1(getYukoKigen());
			data.setYukoKigenDate1(date);
			data.setYukoKigenTime1(time);
		} else {
			data.setShikkoCnd2(getShikkoCnd());
			data.setBaibaiKbn2(getBaibaiKbn());
			data.setChumonKakakuKin2(kakaku);
			data.setTriggerKakakuKin2(triggerKakaku);
			data.setChumonYukoKigenKbn2(getYukoKigen());
			data.setYukoKigenDate2(date);
			data.setYukoKigenTime2(time);
		}
	}

	/**
	 * Puts the order fields with the given name suffix: buySellType, orderType, orderPrice (the
	 * limit price, or the trigger price of a stop order) and triggerPrice.
	 */
	void putOrder(ClientAgentMessage msg, String suffix, BaibaiKbnEnum side) {
		msg.setFieldValue("buySellType" + suffix, side.getCode());
		msg.setFieldValue("orderType" + suffix, getShikkoCnd().getCode());
		if (isShown(R.id.leg_price_row)) {
			msg.setFieldValue("orderPrice" + suffix, price.getText().toString());
		} else if (isShown(R.id.leg_trigger_row)) {
			msg.setFieldValue("orderPrice" + suffix, trigger.getText().toString());
		}
		if (isShown(R.id.leg_trigger_row)) {
			msg.setFieldValue("triggerPrice" + suffix, trigger.getText().toString());
		}
	}

	/** Puts an OCO pair: a LIMIT order at the limit price and a TRIGGLE order at the stop price. */
	void putOco(ClientAgentMessage msg, String limitSuffix, String stopSuffix) {
		msg.setFieldValue("orderType" + limitSuffix, ShikkoCndEnum.LIMIT.getCode());
		msg.setFieldValue("orderPrice" + limitSuffix, price.getText().toString());
		msg.setFieldValue("orderType" + stopSuffix, ShikkoCndEnum.TRIGGLE.getCode());
		msg.setFieldValue("orderPrice" + stopSuffix, trigger.getText().toString());
	}

	/** Puts expirationType, and for SPECIFY_TIME expirationYmd (yyyyMMdd) and expirationHm (HHmm). */
	void putExpiration(ClientAgentMessage msg, String suffix) {
		ChumonYukoKigenKbnEnum yukoKigen = getYukoKigen();
		msg.setFieldValue("expirationType" + suffix, yukoKigen.getCode());
		if (yukoKigen == ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
			msg.setFieldValue("expirationYmd" + suffix, btnDate.getText().toString().replaceAll("/", ""));
			msg.setFieldValue("expirationHm" + suffix, btnTime.getText().toString().replaceAll(":", ""));
		}
	}
}
