/*
 * Lets the user change a pending order's quantity, trigger price, limit price and expiry, using
 * two screens in one activity: an input screen and a confirmation screen. The order arrives in the
 * launching intent, and its execution condition decides which of those fields can be edited. The
 * update button moves from input to confirmation, then sends an asynchronous change request. The
 * `inputMode` flag holds the current screen, and `clickEnable` blocks clicks while a request is
 * pending. Number fields are edited in a separate number-input activity, and its result is routed
 * back by the id saved in `inputId`.
 */
package elnenia.com.stock365.mobile.order.change;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.AccountUtil;
import elnenia.com.stock365.mobile.accountInfo.orderList.ChumonJoho;
import elnenia.com.stock365.mobile.accountInfo.orderList.RelatedChumonInfos;
import elnenia.com.stock365.mobile.accountInfo.positionList.PositionInfo;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.order.common.OnOrderDateSetListener;
import elnenia.com.stock365.mobile.order.common.OnOrderTimeSetListener;
import elnenia.com.stock365.mobile.order.common.OrderUtil;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;
import elnenia.com.stock365.mobile.util.NumberInputActivity;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

public class OrderUpdateActivity extends ModalBaseActivity implements View.OnClickListener, AsyncReplyHandler,
		AdapterView.OnItemSelectedListener, View.OnKeyListener, View.OnFocusChangeListener {
	/**
	 * The order being changed; it is taken as the first entry of the composite order list passed
	 * in the intent.
	 */
	private ChumonJoho singleChumon;
	/**
	 * The positions closed by a closing order; the first entry's quantity is kept in step with the
	 * edited quantity.
	 */
	private List<PositionInfo> positionList;// 決済リスト

	private TextView confirmTv;
	private TextView oldPriceTv;
	/**
	 * Previous values stored without thousands separators. They are used to restore the input
	 * screen and to tell which fields changed on the confirmation screen.
	 */
	private String oldPrice;
	private TextView oldNumTv;
	private String oldNum;
	private TextView oldTriggerPriceTv;
	private String oldTriggerPrice;
	private TextView oldYukokigenTv;
	private String oldYukokigen;
	private EditText tradePwEditTv;
	private Button btnUpdate;
	private TextView henkouKakaku;
	private TextView henkouTriggerKakaku;
	private TextView henkouNum;
	private Button btnCancel;
	private Spinner yukoKigenSpinner;
	private TextView titleTv;
	private Button btnDate;
	private Button btnTime;
	private LinearLayout progressBarLayout;
	private LinearLayout updatePriceLayout;
	private LinearLayout updateYukokigenLayout;
	private LinearLayout updateNumLayout;
	private LinearLayout updateTriggerPriceLayout;
	private LinearLayout updateAttentionLayout;
	private LinearLayout kessaiLayout;
	private LinearLayout kessaiLayoutForConfirm;

	/**
	 * While false, `onClick` ignores every click; `enableComponent` sets it.
	 */
	private boolean clickEnable = true;
	/**
	 * True on the input screen, false on the confirmation screen; the cancel and update buttons
	 * act differently in each.
	 */
	private boolean inputMode = true;// 入力画面
	
	/**
	 * Set once in `showOrderInfo` from the execution condition: trigger price for TRIGGLE and
	 * TRIGGLE_PRICE, limit price only for LIMIT, and expiry for anything but MARKET_PRICE. Widgets
	 * for a disabled field are never looked up and stay null.
	 */
	private boolean canUpdateTriggerPrice = false;
	private boolean canUpdatePrice = false;
	private boolean canUpdateYukokigen = false;

	/**
	 * View id of the field that opened the number-input screen, so `onActivityResult` knows where
	 * to put the result.
	 */
	private int inputId;

	private OnOrderDateSetListener dateListener;
	private OnOrderTimeSetListener timeListener;

	/**
	 * Non-null only while a change request is in flight. The reply handlers clear it, and
	 * `onReply` drops replies that arrive after it is cleared.
	 */
	private AsyncRequestOperation updateOrderRequest;// 訂正注文リクエスト

	private CheckBox tradePwCheckBox;

	private KessaiListAdapterForUpdate kessaiAdapter;
	private KessaiListAdapterForUpdateConfirm kessaiAdapterForConfirm;

	/**
	 * True only when the close-position lists were set up in `initComponent`; the other close-list
	 * fields are null otherwise.
	 */
	private boolean isKessaiOrder = false;
	private InputMethodManager inputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_update);
		initComponent();
	}


	@Override
	public void onDestroy() {
		// Cancels a request still in flight so that no reply touches the views after they are
		// destroyed.
		if (updateOrderRequest != null) {
			updateOrderRequest.cancel();
			updateOrderRequest = null;
		}
		progressBarLayout.setVisibility(View.GONE);
		super.onDestroy();
	}

	/**
	 * コンポーネントを初期化
	 *
	 */
	private void initComponent() {
		// The position lists appear only for a closing order with positions. They are also skipped
		// for a child order whose status is WAITING.
		RelatedChumonInfos chumonInfos = (RelatedChumonInfos) getIntent().getSerializableExtra("order_update");
		if (chumonInfos != null) {
			singleChumon = chumonInfos.getCompositeChumonList().get(0);
			showOrderInfo();
			if (singleChumon.getShinkiKessaiKbn() == FXConstCommon.ShinkiKessaiKbnEnum.KESSAI) {
				if (!chumonInfos.getPositionList().isEmpty()) {
					// 未約定の子注文以外は決済リストを表示
					if (!singleChumon.isChild() || !StringUtil.equals(singleChumon.getChumonJokyo(), FXConstCommon.ChumonStatusKbnEnum.WAITING.getName())) {
						isKessaiOrder = true;
						kessaiLayout = (LinearLayout) findViewById(R.id.kessai_layout);
						kessaiLayout.setVisibility(View.VISIBLE);
						positionList = chumonInfos.getPositionList();
						kessaiAdapter = new KessaiListAdapterForUpdate(getApplicationContext(), positionList);
						ListView positionListView = (ListView) findViewById(android.R.id.list);
						positionListView.setAdapter(kessaiAdapter);
						kessaiLayoutForConfirm = (LinearLayout) findViewById(R.id.kessai_confrim_layout);
						kessaiAdapterForConfirm = new KessaiListAdapterForUpdateConfirm(getApplicationContext(),
								positionList);
						ListView kessaiListViewForConfrim = (ListView) findViewById(R.id.kessai_confrim_listview);
						kessaiListViewForConfrim.setAdapter(kessaiAdapterForConfirm);
					}
				}
			}
		}

		titleTv = (TextView) findViewById(R.id.title);
		confirmTv = (TextView) findViewById(R.id.confirm_coment);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnUpdate = (Button) findViewById(R.id.btn_update);
		btnUpdate.setOnClickListener(this);
		progressBarLayout = (LinearLayout) findViewById(R.id.progress_layout);
		progressBarLayout.setOnClickListener(this);
		updateAttentionLayout = (LinearLayout) findViewById(R.id.layout_update_comment);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		tradePwCheckBox = (CheckBox) findViewById(R.id.pwd_check);
		tradePwCheckBox.setOnClickListener(this);
		tradePwEditTv = (EditText) findViewById(R.id.edit_trade_pw);
		tradePwEditTv.setOnFocusChangeListener(this);
		tradePwEditTv.setOnClickListener(this);
		tradePwEditTv.setOnKeyListener(this);
		// A previously saved trade password, if there is one, is filled in and the save checkbox
		// is ticked.
		String TradePassword = FXCommonUtil.getString(this, "trade_pw",
				"");
		if (!TradePassword.isEmpty()) {
			tradePwEditTv.setText(TradePassword);
			tradePwCheckBox.setChecked(true);
		}
	}

	/**
	 * 注文情報を表示
	 *
	 */
	private void showOrderInfo() {
		updateNumLayout = (LinearLayout) findViewById(R.id.layout_update_num);
		updateTriggerPriceLayout = (LinearLayout) findViewById(R.id.layout_update_trigger_price);
		updatePriceLayout = (LinearLayout) findViewById(R.id.layout_update_price);
		updateYukokigenLayout = (LinearLayout) findViewById(R.id.layout_update_yukokigen);

		TextView chumonNoTv = (TextView) findViewById(R.id.chumon_no);
		chumonNoTv.setText(singleChumon.getChumonUketsukeNo());
		TextView chumonDateTv = (TextView) findViewById(R.id.chumon_dt);
		chumonDateTv.setText(singleChumon.getChumonUketsukeDT());
		TextView shohinCDTv = (TextView) findViewById(R.id.shohin);
		shohinCDTv.setText(singleChumon.getShohinCD());
		TextView baibaiKbn = (TextView) findViewById(R.id.baibai);
		baibaiKbn.setText(singleChumon.getBaibaiKbn().getName());
		oldNumTv = (TextView) findViewById(R.id.chumon_num);
		oldNum = singleChumon.getChumonNum();
		oldNumTv.setText(FXCommonUtil.getIntegerDisplayString(oldNum));
		henkouNum = (TextView) findViewById(R.id.henkou_num);
		henkouNum.setText(oldNum);
		henkouNum.setOnClickListener(this);

		String hyphen = getString(R.string.hyphen);
		TextView orderCatgTv = (TextView) findViewById(R.id.shinki_kessai);
		if (singleChumon.getShinkiKessaiKbn() == null || ((GlobalInfo) getApplication()).isAutonetUserFCached()) {
			orderCatgTv.setText(hyphen);
		} else {
			orderCatgTv.setText(singleChumon.getShinkiKessaiKbn().getName());
		}
		String trailData = singleChumon.getTrailNehabaKin();
		TextView trailTv = (TextView) findViewById(R.id.trail);
		FXConstCommon.ShikkoCndEnum shijoShikkoCnd = singleChumon.getShikkoCnd();
		trailTv.setText(AccountUtil.getDisplayTrail(trailData, shijoShikkoCnd));

		TextView trailNehabaTv = (TextView) findViewById(R.id.trail_nehaba);
		if (StringUtil.isEmptyIgnoreNull(trailData)) {
			trailNehabaTv.setText(hyphen);
		} else {
			trailNehabaTv.setText(FXCommonUtil.getDoubleDisplayString(trailData));
		}

		TextView shikkoCndTv = (TextView) findViewById(R.id.shikko_cnd);
		if (shijoShikkoCnd == null) {
			shikkoCndTv.setText(hyphen);
		} else {
			shikkoCndTv.setText(shijoShikkoCnd.getName());
		}
		oldTriggerPriceTv = (TextView) findViewById(R.id.trigger_kakaku);
		if (shijoShikkoCnd == FXConstCommon.ShikkoCndEnum.TRIGGLE || shijoShikkoCnd == FXConstCommon.ShikkoCndEnum.TRIGGLE_PRICE) {
			canUpdateTriggerPrice = true;
			updateTriggerPriceLayout.setVisibility(View.VISIBLE);
			// Commas are removed so the value can later be parsed by `BigDecimal` and compared
			// with the new input.
			oldTriggerPrice = singleChumon.getChumonTriggerKakaku().replaceAll(",", "");
			oldTriggerPriceTv.setText(FXCommonUtil.getDoubleDisplayString(oldTriggerPrice));
			henkouTriggerKakaku = (TextView) findViewById(R.id.henkou_trigger_kakaku);
			henkouTriggerKakaku.setOnClickListener(this);
			henkouTriggerKakaku.setText(oldTriggerPrice);
		} else {
			oldTriggerPriceTv.setText(hyphen);
		}

		oldPriceTv = (TextView) findViewById(R.id.chumon_kakaku);
		oldPrice = singleChumon.getChumonKakakuKin();
		if (!StringUtil.isEmptyIgnoreNull(oldPrice)) {
			oldPrice = oldPrice.replaceAll(",", "");
		}
		// For a TRIGGLE order the limit price is shown as a hyphen, whatever value the order
		// holds.
		if (StringUtil.isEmptyIgnoreNull(oldPrice) || shijoShikkoCnd == FXConstCommon.ShikkoCndEnum.TRIGGLE) {
			oldPrice = hyphen;
		}
		oldPriceTv.setText(FXCommonUtil.getDoubleDisplayString(oldPrice));
		if (shijoShikkoCnd == FXConstCommon.ShikkoCndEnum.LIMIT) {
			canUpdatePrice = true;
			updatePriceLayout.setVisibility(View.VISIBLE);
			henkouKakaku = (TextView) findViewById(R.id.henkou_kakaku);
			henkouKakaku.setText(oldPrice);
			henkouKakaku.setOnClickListener(this);
		}

		oldYukokigenTv = (TextView) findViewById(R.id.yuko_kigen);
		if (shijoShikkoCnd == FXConstCommon.ShikkoCndEnum.MARKET_PRICE) {
			oldYukokigenTv.setText(hyphen);
		} else {
			canUpdateYukokigen = true;
			updateYukokigenLayout.setVisibility(View.VISIBLE);
			// 執行条件により有効期限の選択肢は異なる
			String[] yukoKigenArray;
			Resources res = getResources();
			if (shijoShikkoCnd == FXConstCommon.ShikkoCndEnum.TRIGGLE_PRICE) {
				yukoKigenArray = res.getStringArray(R.array.array_yukokigen_trigger_price);
			} else {
				yukoKigenArray = res.getStringArray(R.array.array_yukokigen);
				btnDate = (Button) findViewById(R.id.btn_date);
				btnDate.setOnClickListener(this);
				btnTime = (Button) findViewById(R.id.btn_time);
				btnTime.setOnClickListener(this);
				dateListener = new OnOrderDateSetListener(btnDate);
				timeListener = new OnOrderTimeSetListener(btnTime);
			}

			ArrayAdapter<String> yukokigenAdapter = new ArrayAdapter<String>(this,
					R.layout.layout_spinner_center_gravity, yukoKigenArray);
			yukokigenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			yukoKigenSpinner = (Spinner) findViewById(R.id.yukokigen_spinner);
			yukoKigenSpinner.setAdapter(yukokigenAdapter);
			yukoKigenSpinner.setOnItemSelectedListener(this);

			FXConstCommon.ChumonYukoKigenKbnEnum chumonYukoKigenKbn = singleChumon.getChumonYukoKigenKbn();
			oldYukokigen = AccountUtil.getDisplayYukoKigen(singleChumon.getChumonYukoKigenDate(),
					singleChumon.getChumonYukoKigenKbn());
			// For a specified-time expiry, the display string is split into parts. The first ten
			// characters go to the date button and everything from index 11 goes to the time
			// button; the character at index 10 separates them.
			if (chumonYukoKigenKbn == FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
				btnDate.setText(oldYukokigen.substring(0, 10));
				btnTime.setText(oldYukokigen.substring(11));
			}
			oldYukokigenTv.setText(oldYukokigen);
			// Preselects the spinner entry that matches the order's current expiry type code.
			yukoKigenSpinner.setSelection(OrderUtil.getYukokigenSelectedIndex(chumonYukoKigenKbn.getCode()));
		}
	}


	/**
	 * 画面コンポーネントの活性制御<br>
	 *
	 */
	private void enableComponent(boolean flg) {
		clickEnable = flg;
		if (flg) {
			progressBarLayout.setVisibility(View.GONE);
		} else {
			progressBarLayout.setVisibility(View.VISIBLE);
		}
		if (inputMode) {
			henkouNum.setEnabled(flg);
			if (canUpdateTriggerPrice) {
				henkouTriggerKakaku.setEnabled(flg);
			}
			if (canUpdatePrice) {
				henkouKakaku.setEnabled(flg);
			}
			if (canUpdateYukokigen) {
				yukoKigenSpinner.setEnabled(flg);
				if (yukoKigenSpinner.getSelectedItemPosition() == 3) {
					btnDate.setEnabled(flg);
					btnTime.setEnabled(flg);
				}
			}
		}
		btnUpdate.setEnabled(flg);
		btnCancel.setEnabled(flg);
	}

	/**
	 * 訂正<br>
	 *
	 */
	private void updateOrder() {
		enableComponent(false);
		ClientAgentContainer container = ClientAgentContainer.getInstance();
		ClientAgent clientAgent = container.getDefaultClientAgent();
		container.getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		ClientAgentMessage requestMsg = new MappedMessage();
		requestMsg.getHeader().setMessageTypeId("order/change/ChangeOrder");
		requestMsg.setFieldValue("orderId", singleChumon.getChumonUketsukeNo());
		requestMsg.setFieldValue("version", singleChumon.getVersion());

		String updatePrice;
		// Only one price field is sent. The trigger price takes precedence, and no condition
		// enables both flags at once.
		if (canUpdateTriggerPrice) {
			updatePrice = oldTriggerPriceTv.getText().toString();
		} else if (canUpdatePrice) {
			updatePrice = oldPriceTv.getText().toString();
		} else {
			updatePrice = "";
		}
		requestMsg.setFieldValue("orderPrice", updatePrice);

		String updateNum = oldNumTv.getText().toString();
		updateNum = updateNum.replaceAll(",", "");
		// Quantity is converted to an amount by the product's trade unit, with 1 used when none is
		// found. For example, "1,000" becomes "1000", and with a trade unit of 10 the request
		// carries "10000".
		BigDecimal tradeUnitDecimal = new BigDecimal(1);
		BigDecimal tradeUnitDecimalElem = ProductsInfo.getInstance().getTradeUnit(ProductsInfo.getInstance().getCurrencyPair(singleChumon.getShohinCD()));
		tradeUnitDecimal = tradeUnitDecimalElem != null ? tradeUnitDecimalElem : tradeUnitDecimal;
		requestMsg.setFieldValue("orderAmount", new BigDecimal(updateNum).multiply(tradeUnitDecimal).toPlainString());
		if (canUpdateYukokigen) {
			// The expiry code is found from the spinner's visible label. Date and time are sent
			// only for entry 3, with "/" and ":" removed.
			String yukoKigenKbn = FXConstCommon.ChumonYukoKigenKbnEnum.getCode(yukoKigenSpinner.getSelectedItem().toString());
			requestMsg.setFieldValue("expirationType", yukoKigenKbn);
			if (yukoKigenSpinner.getSelectedItemPosition() == 3) {
				String goodTillDate = btnDate.getText().toString().replaceAll("/", "");
				requestMsg.setFieldValue("expirationYmd", goodTillDate);
				String goodTillTime = btnTime.getText().toString().replaceAll(":", "");
				requestMsg.setFieldValue("expirationHm", goodTillTime);
			}
		}
		updateOrderRequest = clientAgent.asyncRequest(requestMsg, this, null);
	}

	/**
	 * 訂正確認画面を表示<br>
	 *
	 */
	private void confirmUpdateOrder() {
		// 画面コンポーネントの活性制御
		enableComponent(false);
		if (henkouNum.getText().toString().equals("")) {
			FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "not_input_num"), null,
					null, this, null, null);
			enableComponent(true);
			return;
		}
		if (canUpdateTriggerPrice) {
			if (henkouTriggerKakaku.getText().toString().equals("")) {
				FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "not_input_trigger_price"),
						null, null, this, null, null);
				enableComponent(true);
				return;
			}
		}
		if (canUpdatePrice) {
			if (henkouKakaku.getText().toString().equals("")) {
				FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "not_input_price"), null,
						null, this, null, null);
				enableComponent(true);
				return;
			}
		}
		if (canUpdateYukokigen) {
			if (yukoKigenSpinner.getSelectedItemPosition() == 3) {
				if (btnDate.getText().toString().equals("")) {
					FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "not_input_date"), null,
							null, this, null, null);
					enableComponent(true);
					return;
				}
				if (btnTime.getText().toString().equals("")) {
					FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "not_input_date"), null,
							null, this, null, null);
					enableComponent(true);
					return;
				}
			}
		}
		// 取引パスワード必須入力チェック
		if (!FXCommonUtil.checkPassword(this, tradePwEditTv).isEmpty()) {
			FXCommonUtil.showDialog(null, FXCommonUtil.checkPassword(this, tradePwEditTv),
					null, null, this, null, null);
			enableComponent(true);
			return;
		}

		// 保存-削除 取引パスワード
		FXCommonUtil.saveAndDeleteTradePassword(this, tradePwEditTv, tradePwCheckBox);
		// 訂正内容を表示
		displayUpdateItems(false);
		// ボタンを活性
		enableComponent(true);
	}

	/**
	 * 数値入力画面の入力結果を反映
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Takes results only when the number-input screen returns `RESULT_FIRST_USER` with data;
		// any other result leaves the fields unchanged.
		if (resultCode == RESULT_FIRST_USER && data != null) {
			String inputResult = data.getStringExtra("input_result");
			if (inputId == R.id.henkou_trigger_kakaku) {
				henkouTriggerKakaku.setText(inputResult);
			} else if (inputId == R.id.henkou_kakaku) {
				henkouKakaku.setText(inputResult);
			} else if (inputId == R.id.henkou_num) {
				henkouNum.setText(inputResult);
				// For a closing order, the entered quantity is copied into the first position so
				// that both close lists show it.
				if (isKessaiOrder) {
					PositionInfo positioninfo = positionList.get(0);
					positioninfo.setPositionNum(inputResult);
					kessaiAdapter.notifyDataSetChanged();
				}
			}
		}
	}


	/**
	 * onFocusChangeLister
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focusing the password field calls `changeText`, which the inline comment below marks as
		// removing an error message.
		if (v.getId() == R.id.edit_trade_pw) {
			// Remove Error Message
			if (hasFocus) {
				FXCommonUtil.changeText(this, tradePwEditTv, tradePwCheckBox);
			}
		}
	}


	@Override
	public void onClick(View v) {
		// Clicks on the progress overlay also arrive here; no branch matches them, so the overlay
		// absorbs taps while a request runs.
		if (!clickEnable) {
			return;
		}
		int id = v.getId();
		if (id == R.id.henkou_kakaku) {
			startInputScreen(FXConstCommon.InputScreenKbnEnum.KAKAKU, ((TextView)v).getText().toString(), id);
		} else if (id == R.id.henkou_trigger_kakaku) {
			startInputScreen(FXConstCommon.InputScreenKbnEnum.KAKAKU, ((TextView)v).getText().toString(), id);
		} else if (id == R.id.henkou_num) {
			startInputScreen(FXConstCommon.InputScreenKbnEnum.NUM, ((TextView)v).getText().toString(), id);
		} else if (id == R.id.btn_cancel) {
			// Cancel closes the screen from input mode, but from the confirmation screen it
			// returns to input mode.
			if (inputMode) {
				finish();
			} else {
				displayUpdateItems(true);
			}
		} else if (id == R.id.btn_update) {
			// Update opens the confirmation screen from input mode, and from the confirmation
			// screen it sends the request.
			if (inputMode) {
				confirmUpdateOrder();
			} else {
				updateOrder();
			}
		} else if (id == R.id.btn_date) {
			OrderUtil.showDatePickerDialog(OrderUpdateActivity.this, dateListener, btnDate.getText()
					.toString());
		} else if (id == R.id.btn_time) {
			OrderUtil.showTimePickerDialog(OrderUpdateActivity.this, timeListener, btnTime.getText()
					.toString());
		} else if (id == R.id.edit_trade_pw) { // Remove Error Message
			FXCommonUtil.changeText(this, tradePwEditTv, tradePwCheckBox);
		} else if (v.getId() == R.id.pwd_check) {// 取引パスワード保存チェックボックスがチェックあるかをチェック
			// The saved password follows the checkbox at once. Unticking removes the stored value,
			// and ticking stores the current field text, even if that text is empty.
			if (!tradePwCheckBox.isChecked()) {
				FXCommonUtil.removeString(this, "trade_pw");
			} else {
				FXCommonUtil.saveString(this, "trade_pw", tradePwEditTv.getText().toString());
			}
		}
	}

	/**
	 * 各項目の入力/確認モードを変更<br>
	 *
	 */
	private void displayUpdateItems(boolean flg) {
		if (flg) {// 注文更新画面
			titleTv.setText(getString(R.string.order_update));
			confirmTv.setVisibility(View.GONE);
			updateAttentionLayout.setVisibility(View.VISIBLE);
			inputMode = true;
			int valueColor = ContextCompat.getColor(this, R.color.order_item_value_color);

			updateNumLayout.setVisibility(View.VISIBLE);
			oldNumTv.setText(FXCommonUtil.getDoubleDisplayString(oldNum));
			oldNumTv.setTextColor(valueColor);

			if (canUpdateTriggerPrice) {
				updateTriggerPriceLayout.setVisibility(View.VISIBLE);
				oldTriggerPriceTv.setText(FXCommonUtil.getDoubleDisplayString(oldTriggerPrice));
				oldTriggerPriceTv.setTextColor(valueColor);
			}
			if (canUpdatePrice) {
				updatePriceLayout.setVisibility(View.VISIBLE);
				oldPriceTv.setText(FXCommonUtil.getDoubleDisplayString(oldPrice));
				oldPriceTv.setTextColor(valueColor);
			}
			if (canUpdateYukokigen) {
				updateYukokigenLayout.setVisibility(View.VISIBLE);
				oldYukokigenTv.setText(oldYukokigen);
				oldYukokigenTv.setTextColor(valueColor);
			}
			if (isKessaiOrder) {
				kessaiLayout .setVisibility(View.VISIBLE);
				kessaiLayoutForConfirm.setVisibility(View.GONE);
			}
			enableComponent(true);
		} else {// 注文更新確認画面
			// 入力／確認モードフラグを変更
			inputMode = false;
			titleTv.setText(getString(R.string.update_confirm_title));
			confirmTv.setVisibility(View.VISIBLE);
			updateAttentionLayout.setVisibility(View.GONE);
			int updateValueColor = ContextCompat.getColor(this, R.color.order_updated_item_text_color);
			String updateValue;

			updateValue = henkouNum.getText().toString();
			// Quantity is compared as text, so "5" and "5.0" count as a change. Prices are
			// compared with `BigDecimal.compareTo`, so "100" and "100.0" are treated as equal and
			// stay unhighlighted.
			if (!updateValue.equals(oldNum)) {
				oldNumTv.setText(FXCommonUtil.getDoubleDisplayString(updateValue));
				oldNumTv.setTextColor(updateValueColor);
			}
			// The quantity row is made INVISIBLE rather than GONE, so it keeps its space in the
			// layout, unlike the other rows.
			updateNumLayout.setVisibility(View.INVISIBLE);

			if (canUpdateTriggerPrice) {
				updateValue = henkouTriggerKakaku.getText().toString();
				BigDecimal newtriggerPrice = new BigDecimal(updateValue);
				BigDecimal oldtriggerPriceDecimal = new BigDecimal(oldTriggerPrice);
				if (newtriggerPrice.compareTo(oldtriggerPriceDecimal) != 0) {
					oldTriggerPriceTv.setText(FXCommonUtil.getDoubleDisplayString(updateValue));
					oldTriggerPriceTv.setTextColor(updateValueColor);
				}
				updateTriggerPriceLayout.setVisibility(View.GONE);
			}
			if (canUpdatePrice) {
				updateValue = henkouKakaku.getText().toString();
				BigDecimal newkakakuhuhukou = new BigDecimal(updateValue);
				BigDecimal oldkakakuhuhukou = new BigDecimal(oldPrice);
				if (newkakakuhuhukou.compareTo(oldkakakuhuhukou) != 0) {
					oldPriceTv.setText(FXCommonUtil.getDoubleDisplayString(updateValue));
					oldPriceTv.setTextColor(updateValueColor);
				}
				updatePriceLayout.setVisibility(View.GONE);
			}
			if (canUpdateYukokigen) {
				if (yukoKigenSpinner.getSelectedItemPosition() == 3) {
					// With the date-and-time entry, the new expiry is built as "date time" so it
					// matches how a specified-time expiry is split in `showOrderInfo`.
					updateValue = btnDate.getText().toString() + " " + btnTime.getText().toString();
				} else {
					updateValue = yukoKigenSpinner.getSelectedItem().toString();
				}
				if (!updateValue.equals(oldYukokigen)) {
					oldYukokigenTv.setText(updateValue);
					oldYukokigenTv.setTextColor(updateValueColor);
				}
				updateYukokigenLayout.setVisibility(View.GONE);
			}
			if (isKessaiOrder) {
				kessaiLayout.setVisibility(View.GONE);
				kessaiLayoutForConfirm.setVisibility(View.VISIBLE);
				kessaiAdapterForConfirm.notifyDataSetChanged();
			}
		}
	}


	/**
	 * Opens the number-input screen with the current value and remembers which field to fill when
	 * it returns.
	 */
	public void startInputScreen(FXConstCommon.InputScreenKbnEnum InputKbn, String value, int id) {
		inputId = id;
		// 価格単位が0の場合は整数入力
		if (getPriceUnit() == 0) {
			InputKbn = FXConstCommon.InputScreenKbnEnum.KAKAKU_INTEGER;
		}
		Intent intent = new Intent(this, NumberInputActivity.class);
		intent.putExtra("input_kbn", InputKbn);
		intent.putExtra("display_value", value);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.yukokigen_spinner) {
			// The buttons are null for TRIGGLE_PRICE orders, so selection changes do nothing
			// there.
			if (btnDate == null || btnTime == null) {
				return;
			}
			// Only entry 3 enables the date and time buttons. Choosing any other entry clears
			// them, so a leftover date cannot reach the confirmation screen or the request.
			if (yukoKigenSpinner.getSelectedItemPosition() == 3) {
				btnDate.setEnabled(true);
				btnTime.setEnabled(true);
			} else {
				btnDate.setEnabled(false);
				btnTime.setEnabled(false);
				btnDate.setText("");
				btnTime.setText("");
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// nothing
	}

	@Override
	public void onCanceled(ClientAgentMessage requestMsg, Object userObject) {
		updateOrderRequest = null;
		enableComponent(true);
	}

	@Override
	public void onError(SystemException exception, Object userObject) {
		updateOrderRequest = null;
		enableComponent(true);
		FXCommonUtil.onErrorShowError(this, exception);
	}

	@Override
	public void onReply(ClientAgentMessage replyMsg, ClientAgentMessage requestMsg, Object userObject) {
		// Ignores replies of other message types, and replies that come when no request is
		// pending.
		if (!StringUtil.equals(replyMsg.getHeader().getMessageTypeId(), "order/change/ChangeOrder")) {
			return;
		}
		if (updateOrderRequest == null) {
			return;
		}
		updateOrderRequest = null;
		FXConstCommon.ReplyResultEnum replyResult = FXCommonUtil.isReplyOk(this, replyMsg, null);
		// An error reply sends the user back to the input screen. Any other result ends the
		// activity with result code 204.
		if (replyResult == FXConstCommon.ReplyResultEnum.HAS_ERR) {
			displayUpdateItems(true);
		} else {
			setResult(204);
			finish();
		}
	}


	@Override
	public void onTimeout(ClientAgentMessage requestMsg, Object userObject) {
		updateOrderRequest = null;
		enableComponent(true);
		FXCommonUtil.onTimeoutShow(this, true, null);
	}


	@Override
	public void reRequest() {
	}
	
	
	/**
	 * 価格単位を取得
	 */
	public int getPriceUnit() {
		// The price unit is looked up through the currency pair mapped from the order's product
		// code.
		int priceUnit = ProductsInfo.getInstance().getPriceUnit(ProductsInfo.getInstance().getCurrencyPair(singleChumon.getShohinCD()));
		return priceUnit;
	}


	/**
	 * 取引パスワード IMEの決定ボタンを押すと、下記の処理を行う。<br>
	 * IME画面を表示しないように<br>
	 *
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Pressing Enter in the password field hides the soft keyboard and consumes the key; other
		// keys pass through.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			inputMethodManager.hideSoftInputFromWindow(tradePwEditTv.getWindowToken(), 0);
			return true;
		}
		return false;
	}
}
