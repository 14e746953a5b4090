/*
 * Nets one base position against opposite-side positions chosen by the user. initComponent picks
 * the base position (shinkiPosition) and fills kessaiDataList with the other side's positions,
 * which the adapter shows as rows. Tapping a row's requested quantity opens a number input screen,
 * and onActivityResult writes the returned value into the row the adapter last recorded. execute
 * totals and checks those quantities and the trade password, then sends one asynchronous
 * ContractNettingOrder request. The clickable flag and requestOperation are shared between that
 * request path and the reply, timeout, cancel and error callbacks, which re-enable the controls; a
 * good reply swaps the input panel for the completion panel.
 */
package elnenia.com.stock365.mobile.accountInfo.positionList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.base.BaseUtil;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.PositionInfoList;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * 建玉整理画面です。
 */
public class TategyokuSeiriActivity extends ModalBaseActivity implements View.OnClickListener, AsyncReplyHandler,
		View.OnKeyListener, View.OnFocusChangeListener {
	/** 決済対象建玉リスト */
	private final List<PositionInfo> kessaiDataList = new ArrayList<PositionInfo>();
	/** 新規対象建玉 */
	private PositionInfo shinkiPosition;
	/** リクエストオペレーション */
	private AsyncRequestOperation requestOperation;
	/** 注文入力パネル */
	private LinearLayout inputLayout;
	/** 注文完了パネル */
	private LinearLayout completedLayout;
	/** 決済建玉リストアダプタ */
	private TategyokuSeiriListAdapter adapter;
	/** プログレスパネル */
	private LinearLayout progressBar;
	/** 戻るボタン */
	private Button btnBack;
	/** 発注ボタン */
	private Button btnExecute;
	/** 取引パスワードアイコン */
	private CheckBox tradePwCheckBox;
	/** 取引パスワードテキストボックス */
	private EditText tradePwEditTv;
	/** Android端末フレームワーク制御用マネージャ */
	private InputMethodManager inputMethodManager;
	/** ボタン押下可否フラグ */
	private boolean clickable = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When hasEnoughMem is false the layout is never set and initComponent never runs, so none
		// of the view fields are assigned.
		if (!hasEnoughMem) {
			return;
		}

		// 画面設定を上書きする。
		setContentView(R.layout.layout_tategyoku_seiri);

		initComponent();
	}

	@Override
	public void reRequest() {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus entering the password box makes the same changeText call as a click on it, so
		// either way into the box behaves alike.
		int id = v.getId();
		if (id == R.id.edit_trade_pw && hasFocus) {
			FXCommonUtil.changeText(this, tradePwEditTv, tradePwCheckBox);
		}
	}

	@Override
	public void onClick(View v) {
		// While an order is being sent, clickable is false and every click is dropped here,
		// including clicks on the progress overlay, which is registered with this listener.
		if (!clickable) {
			return;
		}

		int id = v.getId();
		if (id == R.id.btn_touroku) { // 登録押下
			execute();
		} else if (id == R.id.btn_back || id == R.id.btn_to_position) { // 建玉一覧に移動押下
			finish();
		} else if (id == R.id.btn_to_yakujyo_history) { // 約定一覧へ遷移ボタン押下
			// Modal screens and dialogs on the tab host are closed before the tab host switches to
			// the execution history screen.
			TabScreenActivity tabScreenActivity = ((GlobalInfo) getApplication()).getTabScreenActivity();
			BaseUtil.closeModalAndDialog(tabScreenActivity);

			// 約定一覧画面へ遷移
			FXCommonUtil.startYakujoActivity(tabScreenActivity);
		} else if (id == R.id.edit_trade_pw) { // テキストボックス押下
			FXCommonUtil.changeText(this, tradePwEditTv, tradePwCheckBox);
		} else if (v.getId() == R.id.pwd_check) { // 取引パスワードチェックボックス押下
			// The checkbox decides whether the password is kept under "trade_pw". Unchecking
			// removes it. Checking saves the box's current text, which may be empty.
			if (!tradePwCheckBox.isChecked()) {
				String key = "trade_pw";

				FXCommonUtil.removeString(this, key);
			} else {
				String key = "trade_pw";
				String pw = tradePwEditTv.getText().toString();

				FXCommonUtil.saveString(this, key, pw);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_FIRST_USER with data changes a row. The row index comes from
		// adapter.getPosition(), which the adapter sets just before it opens the input screen.
		if (resultCode == RESULT_FIRST_USER) {
			if (intent != null) {
				String inputNum = intent.getStringExtra("input_result");
				int i = adapter.getPosition();
				PositionInfo info = kessaiDataList.get(i);

				// Example with kessaiKanoNum 3: input "5" makes compareTo return -1, so a dialog
				// is shown and the row keeps its old value, while "3" gives 0 and is stored. Empty
				// input clears the row's request without any check.
				if (!StringUtil.isEmptyIgnoreNull(inputNum)) {
					// 決済可能数と申請数を比較
					if (new BigDecimal(info.getKessaiKanoNum()).compareTo(new BigDecimal(inputNum)) == -1) {
						// 決済可能数より申請数が大きい場合
						FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "over_can_shinsei_num"), null, null, this, null, null);
					} else {
						info.setKessaiShikkoNum(inputNum);
						adapter.notifyDataSetChanged();
					}
				} else {
					info.setKessaiShikkoNum(inputNum);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 画面上のボタンコントロールの活性化設定を行います。
	 * 
	 * @param enable
	 *            活性化フラグ
	 */
	private void enableComponent(boolean enable) {
		// clickable doubles as the in-flight guard read by onClick and by the adapter's
		// isClickable check.
		clickable = enable;
		btnBack.setEnabled(enable);
		btnExecute.setEnabled(enable);

		if (enable) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 複数決済注文を送信します。
	 */
	private void execute() {
		// Controls are disabled first so a second tap cannot send twice; each early return below
		// re-enables them.
		enableComponent(false);

		// 申請数の合計を計算
		BigDecimal sumNum = BigDecimal.ZERO;
		// Only rows with a non-empty quantity are summed and sent. Example: rows "2", "" and "1"
		// give sumNum 3 and a list of two rows.
		List<PositionInfo> list = new ArrayList<PositionInfo>();
		for (PositionInfo info : kessaiDataList) {
			String kessaiNumStr = info.getKessaiShikkoNum();
			if (!StringUtil.isEmptyIgnoreNull(kessaiNumStr)) {
				sumNum = sumNum.add(new BigDecimal(kessaiNumStr));
				list.add(info);
			}
		}

		// 入力チェック
		// 申請数
		if (sumNum.compareTo(BigDecimal.ZERO) == 0) {
			// 「0」、「空欄」の場合
			FXCommonUtil
			.showDialog(null, FXCommonUtil.getShowMessage(this, "not_input_shinsei_num"), null, null, this, null, null);
			enableComponent(true);
			return;
		}

		// The total may not exceed the base position's closable quantity. Example: with a base of
		// 3, a total of 4 is rejected and a total of 3 passes.
		if (sumNum.compareTo(BigDecimal.valueOf(shinkiPosition.getKessaiKanoNum())) > 0) {
			// 入力した決済申請数が決済可能数を超えた場合
			FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "kessai_num_over_shinsei_num"), null, null, this, null, null);
			enableComponent(true);
			return;
		}

		// 取引パスワード
		if (!FXCommonUtil.checkPassword(this, tradePwEditTv).isEmpty()) {
			// checkPassword is called a second time to get the message text that the dialog shows.
			FXCommonUtil.showDialog(null, FXCommonUtil.checkPassword(this, tradePwEditTv), null, null, this, null, null);

			enableComponent(true);
			return;
		}

		// 取引パスワード保存・削除
		FXCommonUtil.saveAndDeleteTradePassword(this, tradePwEditTv,
				tradePwCheckBox);

		ClientAgentMessage request = new MappedMessage();
		// 複数決済発注電文を入力
		request.getHeader().setMessageTypeId("order/close/ContractNettingOrder");

		String cd = shinkiPosition.getShohinCd();
		String productId = FXCommonUtil.getRequestProductId(cd);

		request.setFieldValue("productId", productId);
		// The base position's contract number and sub number identify the open contract that the
		// listed positions are netted against.
		request.setFieldValue("openContractId", shinkiPosition.getYakujoSeritsuNo());
		request.setFieldValue("openContractSubNo", shinkiPosition.getYakujoSeritsuNoSeq());

		List<RecordData> nettingList = new ArrayList<RecordData>();
		// 整理約定数量
		BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(cd);
		for (PositionInfo info : list) {
			RecordData record = new MappedRecordData();

			record.setFieldValue("closeContractId", info.getYakujoSeritsuNo());
			record.setFieldValue("closeContractSubNo", info.getYakujoSeritsuNoSeq());
			// organizeAmount is quantity times trade unit. Example: "2" with a unit of 1000 gives
			// 2000. If no trade unit is found, the field is left out of that record.
			if (tradeUnit != null) {
				record.setFieldValue("organizeAmount",
						new BigDecimal(info.getKessaiShikkoNum()).multiply(tradeUnit));
			}

			nettingList.add(record);
		}
		request.setFieldValue("contractNettingList", nettingList);

		ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
		// Network-failure errors are cleared before sending, so the new request does not start
		// with one recorded from earlier.
		ClientAgentContainer.getInstance().getErrorManager()
		.clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		// The stored operation tells onReply that a reply is still awaited; the callbacks and
		// onDestroy set it back to null.
		requestOperation = clientAgent.asyncRequest(request, this, null);
	}

	public boolean isClickable() {
		return clickable;
	}

	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object userObject) {
		// リクエストオペレーションがnullの場合は処理しません。
		if (requestOperation == null) {
			return;
		}

		String messageTypeId = reply.getHeader().getMessageTypeId();

		// 複数決済発注応答電文
		if (messageTypeId.equals("order/close/ContractNettingOrder")) {
			// Only a reply of the netting-order type is handled; any other type falls through
			// without effect.
			requestOperation = null;

			FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(this, reply, null);

			if (result == FXConstCommon.ReplyResultEnum.HAS_ERR) {
				enableComponent(true);
			} else {
				inputLayout.setVisibility(View.GONE);
				completedLayout.setVisibility(View.VISIBLE);

				// On success only the back button is re-enabled, so the execute button stays
				// disabled and the same order cannot be sent again from the completion panel.
				clickable = true;

				progressBar.setVisibility(View.GONE);
				btnBack.setEnabled(true);
			}
		}
	}

	@Override
	public void onTimeout(ClientAgentMessage request, Object userObject) {
		enableComponent(true);
		requestOperation = null;

		FXCommonUtil.onTimeoutShow(this, true, null);
	}

	@Override
	public void onCanceled(ClientAgentMessage request, Object userObject) {
		enableComponent(true);
		requestOperation = null;
	}

	@Override
	public void onError(SystemException ex, Object userObject) {
		enableComponent(true);
		requestOperation = null;

		FXCommonUtil.onErrorShowError(this, ex);
	}

	/**
	 * 画面コントローラを初期化します。
	 */
	private void initComponent() {
		// If both sides hold exactly one position, the larger quantity becomes the base and a tie
		// goes to buy; buy 5 against sell 3 makes the buy the base and the sell the one to net.
		// Otherwise a single buy is the base, and in all remaining cases the first sell is the
		// base.
		Intent intent = getIntent();

		PositionInfoList buyPositionInfoList = (PositionInfoList) intent
				.getSerializableExtra(
				"buy_position_list");
		PositionInfoList sellPositionInfoList = (PositionInfoList) intent
				.getSerializableExtra(
				"sell_position_list");

		if (buyPositionInfoList != null && sellPositionInfoList != null) {
			List<PositionInfo> buyList = buyPositionInfoList.getPositionList();
			List<PositionInfo> sellList = sellPositionInfoList.getPositionList();

			if (buyList.size() == 1 && sellList.size() == 1) {
				String buySuryo = buyList.get(0).getPositionNum();
				String sellSuryo = sellList.get(0).getPositionNum();

				// 整理数量ポジションが多いほうを新規指標となり
				if (new BigDecimal(buySuryo).compareTo(new BigDecimal(sellSuryo)) >= 0) {
					shinkiPosition = buyList.get(0);
					kessaiDataList.addAll(sellList);
				} else {
					shinkiPosition = sellList.get(0);
					kessaiDataList.addAll(buyList);
				}
			} else if (buyList.size() == 1) {
				shinkiPosition = buyList.get(0);
				kessaiDataList.addAll(sellList);
			} else {
				shinkiPosition = sellList.get(0);
				kessaiDataList.addAll(buyList);
			}
		}

		// 商品コード
		TextView shohinCdTv = (TextView) findViewById(R.id.shohincd);
		shohinCdTv.setText(ProductsInfo.getInstance().getProductName(shinkiPosition.getShohinCd()));
		// 約定日
		String[] dateTimeArr = shinkiPosition.getYakujoSeritsuDt().split(" ");
		TextView yakuDateTv = (TextView) findViewById(R.id.shinki_yakujo_date);
		yakuDateTv.setText(dateTimeArr[0]);
		// 時間
		TextView yakuTimeTv = (TextView) findViewById(R.id.shinki_yakujo_time);
		yakuTimeTv.setText(dateTimeArr[1]);
		// 売買
		TextView baibaiTv = (TextView) findViewById(R.id.shinki_baibai);
		baibaiTv.setText(shinkiPosition.getBaibaiKbn().getName());
		// 評価損益
		TextView hyokaSonekiTv = (TextView) findViewById(R.id.shinki_hyouka_soneki);
		hyokaSonekiTv.setText(FXCommonUtil.getIntegerDisplayString(shinkiPosition.getHyokaSonekiKin()));

		// A displayed value containing a minus sign is coloured to mark a loss.
		if (hyokaSonekiTv.getText().toString().contains("-")) {
			hyokaSonekiTv.setTextColor(ContextCompat.getColor(this,
					R.color.order_updated_item_text_color));
		}

		// 決済可能数
		TextView kanoNumTv = (TextView) findViewById(R.id.shinki_can_shinsei_num);
		kanoNumTv.setText(FXCommonUtil.getIntegerDisplayString(String
				.valueOf(shinkiPosition.getKessaiKanoNum())));

		// 決済建玉一覧
		ListView listView = (ListView) findViewById(R.id.positon_list);
		adapter = new TategyokuSeiriListAdapter(this, kessaiDataList);
		listView.setAdapter(adapter);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText(getString(R.string.open_contract_list));
		btnBack.setOnClickListener(this);
		btnExecute = (Button) findViewById(R.id.btn_touroku);
		btnExecute.setOnClickListener(this);
		progressBar = (LinearLayout) findViewById(R.id.progress_bar);
		progressBar.setOnClickListener(this);

		inputLayout = (LinearLayout) findViewById(R.id.layout_input);
		completedLayout = (LinearLayout) findViewById(R.id.layout_uketuke);
		Button btnPosition = (Button) findViewById(R.id.btn_to_position);
		btnPosition.setOnClickListener(this);
		Button btnToYakujyoHistory = (Button) findViewById(R.id.btn_to_yakujyo_history);
		btnToYakujyoHistory.setOnClickListener(this);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 注文入力欄.取引パスワードの部品
		tradePwCheckBox = (CheckBox) findViewById(R.id.pwd_check);
		tradePwCheckBox.setOnClickListener(this);
		tradePwEditTv = (EditText) findViewById(R.id.edit_trade_pw);
		tradePwEditTv.setOnFocusChangeListener(this);
		tradePwEditTv.setOnClickListener(this);
		tradePwEditTv.setOnKeyListener(this);

		// 取引パスワードとして保存されている値を表示
		getSharedPreferences("global_save_parameter_key", 0);
		// A saved password is filled into the box and the checkbox is ticked; an empty result
		// leaves both untouched.
		String key = "trade_pw";
		String pw = FXCommonUtil.getString(this, key, "");

		if (!pw.isEmpty()) {
			tradePwEditTv.setText(pw);
			tradePwCheckBox.setChecked(true);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the operation makes onReply ignore any reply that arrives after the screen is
		// gone.
		requestOperation = null;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key-down hides the soft keyboard and consumes the event; all other keys are
		// passed on.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			// ソフトウェアキーボードを非表示にします。
			inputMethodManager.hideSoftInputFromWindow(tradePwEditTv.getWindowToken(), 0);
			return true;
		}
		return false;
	}
}
