/*
 * Loads the customer's trigger-mail notification prices and mail flags from the server, lets the
 * user edit them next to order presets kept in SharedPreferences, and saves both. Lookup flows
 * from onCreate through a 550 ms delayed request to onShokaiReplied, which fills priceList, the
 * list backing priceAdapter; saving flows from save through requestSaveTriggerMailPrice to
 * onTourokuReplied, which writes the presets only after the server accepts. getPriceRequest and
 * savePriceRequest mark requests in flight, and their reply handlers treat null as cancelled.
 * Number entry opens NumberInputActivity, and inputTextViewId, inputCurrencyPair and
 * inputTriggerNo record which value the result in onActivityResult belongs to.
 */
package elnenia.com.stock365.mobile.others.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.order.common.OrderUtil;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;
import elnenia.com.stock365.mobile.util.NumberInputActivity;
import elnenia.com.stock365.mobile.util.SymbolSpinnerAdapter;
import elnenia.com.stock365.mobile.util.SymbolSpinnerEntity;
import elnenia.com.stock365.mobile.util.SymbolSpinnerUtil;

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
 * 設定画面
 */
public class SettingActivity extends ModalBaseActivity implements
		View.OnClickListener, AsyncReplyHandler, AdapterView.OnItemSelectedListener,
		DialogInterface.OnClickListener {

	/** popup返回code(売1) */
	public static final int INPUT_SELL_1 = 0;

    /** popup返回code(売2) */
    public static final int INPUT_SELL_2 = 1;

	/** popup返回code(買1) */
	public static final int INPUT_BUY_1 = 2;

    /** popup返回code(買2) */
    public static final int INPUT_BUY_2 = 3;

    /** ポップアップ画面Activity連携 */
    private static final int INTENT_KABUSURYOSETTING = 1;

    /** 入力ダイアログViewCode */
    private int inputTextViewId = 0;

    /** 自動通知設定照会リクエスト*/
    private AsyncRequestOperation getPriceRequest = null;

    /** 自動通知設定登録リクエスト*/
    private AsyncRequestOperation savePriceRequest = null;

    /** クリック可否 */
    private boolean clickable = true;

    /** 設定プリファレンス */
    private SharedPreferences preference;

    /** プログレスバー */
    private LinearLayout progressBar;

    /** 設定一覧　Scroll */
    private ScrollView scrollView;

    /** 注文数量設定　入力TextView */
    private TextView size;

    /** 通知メールアドレス1 */
    private TextView firstMailAddress;

    /** 通知メールアドレス2 */
    private TextView secondMailAddress;

    /** 通知メールアドレス1チェック */
    private CheckBox firstMailCheck;

    /** 通知メールアドレス2チェック */
    private CheckBox secondMailCheck;

    /** 注文数量設定　有効期限　Spinner */
    private Spinner yukokigenSpinner;

    /** 通貨情報設定リスト*/
    private final List<SettingPriceItem> priceList = new ArrayList<SettingPriceItem>();

    /** 通貨情報リスト　Adapter */
    private SettingPriceListAdapter priceAdapter;

    /** 通貨情報リスト　View */
    private ListView listView;

    /** チャート　更新間隔設定　Spinner */
    private Spinner chartUpdateSpinner;

    /** 注文種別（レート欄） Spinner */
    private Spinner rateChumonSpinner;

    /** 注文種別（チャート欄） Spinner */
    private Spinner chartChumonSpinner;

    /** 戻るボタン */
    private Button btnBack;

    /** 全クリアボタン */
    private Button allClearButton;

    /** 第一メールアドレスバージョン */
    private String primaryVersion;

    /** 第二メールアドレスバージョン */
    private String secondaryVersion;

    /** 更新間隔（秒） */
    private int second;

    /** 注文数量設定値 */
    private String presetNum = "";

    /** 口座を持っていない通貨ペア情報 */
    private List<String> exclusion = new ArrayList<String>();

    /** 保存完了ダイアログ */
    private AlertDialog saveCompleteDialog = null;
    
    /**
     * Product spinner whose selected position save stores as the default product; that write
     * happens before the server request, so it is kept even if the save later fails.
     */
    private Spinner shohinSpinner;
    /**
     * Kept in a field so the spinner's own selection listener can pass it to resetCheckImage when
     * the marked row changes.
     */
    private SymbolSpinnerAdapter symbolSpinnerAdapter;

    /** 照会リクエスト遅延送信用Handler */
    private final Handler requestHandler = new Handler(Looper.getMainLooper());

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When hasEnoughMem is false, no layout or view fields are set up, so every view field
        // stays null; onKeyDown checks the same flag before it touches btnBack.
        if (!hasEnoughMem) {
			return;
		}
        setContentView(R.layout.layout_setting_activity);
        // Must run before the lookup, because requestGetTriggerMailPriceInfo uses progressBar and
        // the views that enableComponent toggles.
        initComponent();
        requestGetTriggerMailPriceInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the lookup runnable that may still be waiting in its 550 ms delay, so no request
        // is sent after the activity is destroyed; cancelRequest then stops any request already in
        // flight.
        requestHandler.removeCallbacksAndMessages(null);
        cancelRequest();
    }

//  ▼▼************************************ 通信_Start ************************************▼▼
    /**
     * サーバーへの接続前処理
     */
    private void cancelRequest() {
        // 「自動通知設定照会」
        if (this.getPriceRequest != null) {
            // Each request is cancelled and then nulled; onShokaiReplied and onTourokuReplied
            // treat a null field as a cancelled request and ignore a late reply.
            this.getPriceRequest.cancel();
            this.getPriceRequest = null;
        }
        // 「自動通知設定登録」
        if (this.savePriceRequest != null) {
            this.savePriceRequest.cancel();
            this.savePriceRequest = null;
        }
    }

    /**
     * ＜自動通知設定照会＞サーバーへの接続
     */
    private void requestGetTriggerMailPriceInfo() {
        // Shows progress and locks input until onShokaiReplied or abnormalProcess turns it back
        // on.
        progressBar.setVisibility(View.VISIBLE);
        // priceList is emptied here, but the adapter is only told in onShokaiReplied, so the old
        // rows stay visible until the reply comes back.
        enableComponent(false);
        // リストのデータクリア
        priceList.clear();
        // サーバーへの接続前処理
        cancelRequest();
        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		
        // The request goes out 550 ms later on the main looper, and getPriceRequest stays null
        // until then. Because onClick only lets the back button through while getPriceRequest is
        // non-null, taps on it are ignored during this delay.
        requestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
                ClientAgentMessage request = new MappedMessage();
                request.getHeader().setMessageTypeId("account/GetTriggerMailPriceInfoList");
                // 顧客コード
                String customerCode = ((GlobalInfo) getApplication()).getCustomerCode();
                request.setFieldValue("customerId", customerCode);
                // This activity is the reply handler, so the answer arrives in onReply, onError,
                // onTimeout or onCanceled; userData is null because the message type alone tells
                // the replies apart.
                getPriceRequest = clientAgent.asyncRequest(request, SettingActivity.this, null);
            }
        }, 550);

    }

    /**
     * ＜自動通知設定登録＞サーバーへの接続
     */
    private void requestSaveTriggerMailPrice() {
        progressBar.setVisibility(View.VISIBLE);
        enableComponent(false);
        // サーバーへの接続前処理
        cancelRequest();
        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        ClientAgentMessage request = new MappedMessage();
        request.getHeader().setMessageTypeId("account/SaveOrUpdateTriggerMailPrice");
        // 顧客コード
        String customerCode = ((GlobalInfo) getApplication()).getCustomerCode();
        // primaryVersion is always sent, even if the lookup never set it; secondaryVersion below
        // is only added when it is non-empty.
        request.setFieldValue("customerId", customerCode);
        // 第一メールアドレスフラグ
        request.setFieldValue("primaryIsActive", firstMailCheck.isChecked() ? "1" : "0");
        // 第一メールアドレスバージョン
        request.setFieldValue("primaryVersion", primaryVersion);
        // 第二メールアドレスフラグ
        request.setFieldValue("secondaryIsActive", secondMailCheck.isChecked() ? "1" : "0");
        // 第二メールアドレスバージョン
        if (!StringUtil.isEmptyIgnoreNull(secondaryVersion)) {
            request.setFieldValue("secondaryVersion", secondaryVersion);
        }

        List<RecordData> subRecordList = new ArrayList<>();

        // Each visible row becomes one record. The item's currencyPair holds the product name set
        // in onShokaiReplied, so getCurrencyPair turns it back into the full pair before it is
        // converted to a product id.
        for (SettingPriceItem settingPriceItem : priceList) {
            RecordData subRequest = new MappedRecordData();
            // 銘柄ID
            String currencyFullPair = ProductsInfo.getInstance().getCurrencyPair(settingPriceItem.getCurrencyPair());
            String productId = FXCommonUtil.getRequestProductId(currencyFullPair);
            subRequest.setFieldValue("productId", productId);
            // 売1
            String sellPrice1 = settingPriceItem.getSellPrice1();
            // A null price leaves the field out of the record, while an empty string set by the
            // clear methods is sent as an empty value.
            if (sellPrice1 != null) {
                subRequest.setFieldValue("sellPrice1", sellPrice1);
            }
            // 売2
            String sellPrice2 = settingPriceItem.getSellPrice2();
            if (sellPrice2 != null) {
                subRequest.setFieldValue("sellPrice2", sellPrice2);
            }
            // 買1
            String buyPrice1 = settingPriceItem.getBuyPrice1();
            if (buyPrice1 != null) {
                subRequest.setFieldValue("buyPrice1", buyPrice1);
            }
            // 買2
            String buyPrice2 = settingPriceItem.getBuyPrice2();
            if (buyPrice2 != null) {
                subRequest.setFieldValue("buyPrice2", buyPrice2);
            }

            subRecordList.add(subRequest);
        }

        // 口座情報のない銘柄をリクエストデータに追加
        for (String pair : exclusion) {
            RecordData subRequest = new MappedRecordData();
            // 銘柄ID
            String currencyFullPair = pair;
            String productId = FXCommonUtil.getRequestProductId(currencyFullPair);
            subRequest.setFieldValue("productId", productId);
            subRequest.setFieldValue("sellPrice1", "");
            subRequest.setFieldValue("sellPrice2", "");
            subRequest.setFieldValue("buyPrice1", "");
            subRequest.setFieldValue("buyPrice2", "");
            subRecordList.add(subRequest);
        }

        // The records go into the request as one list field, in priceList order followed by
        // exclusion order.
        request.setFieldValue("triggerMailPriceInfoList", subRecordList);

        // The handle is kept so that onTourokuReplied can tell a live reply from a cancelled one,
        // and so that cancelRequest and abnormalProcess can stop it.
        savePriceRequest = clientAgent.asyncRequest(request, this, null);
    }
//  ▲▲************************************ 通信_End ************************************▲▲

//  ▼▼************************************ 画面操作_Start ************************************▼▼
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 入力ダイアログからデータを戻す
        if (requestCode == INTENT_KABUSURYOSETTING) { // 注文数設定ダイアログ
            // No data means the input screen returned nothing; resultCode is not checked. The
            // editing state is reset so that the next result is not applied to this field.
            if (data == null) {
                inputTextViewId = 0;
                inputCurrencyPair = "";
                return;
            }
            // 入力結果を表示
            String inputResult = data.getStringExtra("input_result");
            // The quantity field is updated on screen at once, but presetNum only reaches
            // SharedPreferences after a successful save.
            if (inputTextViewId == R.id.setting_kabu_set) {
                presetNum = inputResult;
                size.setText(presetNum);
            } else if (!StringUtil.isEmptyIgnoreNull(inputCurrencyPair)) {
				// Finds the row by the stored product name and writes the result into the slot
				// picked by inputTriggerNo; it stops at the first match, and an unknown trigger
				// number changes nothing but still refreshes the list.
				for (SettingPriceItem settingPriceItem : priceList) {
					if (StringUtil.equals(inputCurrencyPair,
                            settingPriceItem.getCurrencyPair())) {
						// 入力値を格納
                        switch (inputTriggerNo) {
                            case INPUT_SELL_1:
                                settingPriceItem.setSellPrice1(inputResult);
                                break;
                            case INPUT_SELL_2:
                                settingPriceItem.setSellPrice2(inputResult);
                                break;
                            case INPUT_BUY_1:
                                settingPriceItem.setBuyPrice1(inputResult);
                                break;
                            case INPUT_BUY_2:
                                settingPriceItem.setBuyPrice2(inputResult);
                                break;
                        }
						priceAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
            // Cleared after every result so that a later price input cannot be mistaken for a
            // quantity input, and the reverse.
            inputTextViewId = 0;
            inputCurrencyPair = "";
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
		// While input is locked, only the back button gets through, and only while a lookup is in
		// flight. During a save, clickable is false and getPriceRequest is null, so every click,
		// including back, is ignored.
		if (!clickable &&
                !(v.getId() == R.id.btn_back
                    && getPriceRequest != null)) {
			return;
		}
        int viewId = v.getId();
        // The progress bar is also registered with this listener but matches no branch, so taps on
        // it are absorbed.
        if (viewId == R.id.btn_back) {
            finish();
        }
        // 注文数設定ダイアログ
        else if (viewId == R.id.setting_kabu_set) {
            inputTextViewId = R.id.setting_kabu_set;
            startInputActivity(presetNum, FXConstCommon.InputScreenKbnEnum.NUM);
        }
        // 保存ボタン
        else if (viewId == R.id.btn_save) {
            save();
        }
        // 全クリアボタン
        else if (viewId == R.id.all_clear) {
            clearAllPrice();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the save-complete dialog closes the screen; dialogs from checkTriggerPrice also
        // call back here but do nothing.
        if (dialog == saveCompleteDialog) {
            finish();
        }
    }
//  ▲▲************************************ 画面操作_End ************************************▲▲

//  ▼▼************************************ データ処理・復帰_Start ************************************▼▼

    /**
     * 保存ボタン押下
     */
    private void save() {
        // 売1と売2、または買1と買2が同じ価格の場合、エラーメッセージを表示します
        if (!checkTriggerPrice()) {
            // A duplicate price stops the save before anything is written or sent.
            return;
        }
        List<SymbolSpinnerEntity> tempList = SymbolSpinnerUtil.getDefaultListForSetting(this, true);
        // The default product position is stored now, whatever the server later returns.
        FXCommonUtil.saveDefaultShohinSelectForSetting(shohinSpinner.getSelectedItemPosition(), tempList, preference);

        progressBar.setVisibility(View.VISIBLE);
        enableComponent(false);
        // enableComponent(false) never disables btnBack, so it is turned off here; it is
        // re-enabled by enableComponent(true) in abnormalProcess, and onKeyDown also blocks the
        // hardware back key while it is off.
        btnBack.setEnabled(false);
        requestSaveTriggerMailPrice();
    }

    /**
     * 通知価格の重複チェック
     */
    private boolean checkTriggerPrice() {
        // 売1と売2、または買1と買2が同じ価格の場合、エラーメッセージを表示します
        String sell1Num = "";
        String sell2Num = "";
        String buy1Num = "";
        String buy2Num = "";
        BigDecimal sell1;
        BigDecimal sell2;
        BigDecimal buy1;
        BigDecimal buy2;
        // Rows are checked in list order, and the first row with a clash shows its dialog and
        // returns false. If either value in a pair converts to null, that pair is skipped.
        for (SettingPriceItem settingPriceItem : priceList) {
            // バリデーションのロジックは今のところないので、空白は許容します。

            sell1Num = settingPriceItem.getSellPrice1();
            sell2Num = settingPriceItem.getSellPrice2();
            sell1 = FXCommonUtil.getBigDecimalFromString(sell1Num);
            sell2 = FXCommonUtil.getBigDecimalFromString(sell2Num);
            // compareTo ignores scale, so for example 110.50 and 110.5 count as the same price and
            // are rejected.
            if (sell1 != null && sell2 != null && sell1.compareTo(sell2) == 0) {
                FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "input_same_sell_price"), null, null, this, null, null);
                return false;
            }

            buy1Num = settingPriceItem.getBuyPrice1();
            buy2Num = settingPriceItem.getBuyPrice2();
            buy1 = FXCommonUtil.getBigDecimalFromString(buy1Num);
            buy2 = FXCommonUtil.getBigDecimalFromString(buy2Num);
            // The buy pair of a row is only checked once its sell pair has passed.
            if (buy1 != null && buy2 != null && buy1.compareTo(buy2) == 0) {
                FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "input_same_buy_price"), null, null, this, null, null);
                return false;
            }
        }

        return true;
    }

    /**
     * 入力ダイアログ画面を開きます
     *
     * @param displayValue 画面に表示する値
     * @param inputKbn     入力区分
     */
    public void startInputActivity(String displayValue, FXConstCommon.InputScreenKbnEnum inputKbn) {
        // Both input flows use request code INTENT_KABUSURYOSETTING, so onActivityResult tells
        // them apart only by inputTextViewId and inputCurrencyPair.
        Intent kabuIntent = new Intent(this, NumberInputActivity.class);
        kabuIntent.putExtra("display_value", displayValue);
        kabuIntent.putExtra("input_kbn", inputKbn);
        kabuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(kabuIntent, INTENT_KABUSURYOSETTING);
    }

    /** 入力通貨ペア */
	private String inputCurrencyPair;

    /** TriggerNo */
    private int inputTriggerNo;

    /**
     * 通知価格の入力ダイアログ画面を開きます
     */
    public void startInputActivity(final SettingPriceItem priceItem, final int triggerNo) {
        // An unknown trigger number returns before any editing state is recorded, so no input
        // screen opens.
        String displayValue = "";
        switch (triggerNo) {
            case INPUT_SELL_1:
                displayValue = priceItem.getSellPrice1();
                break;
            case INPUT_SELL_2:
                displayValue = priceItem.getSellPrice2();
                break;
            case INPUT_BUY_1:
                displayValue = priceItem.getBuyPrice1();
                break;
            case INPUT_BUY_2:
                displayValue = priceItem.getBuyPrice2();
                break;
            default:
                return;
        }

        // The row and slot are stored before the input screen starts, so onActivityResult can
        // route the returned value; inputTextViewId is not set here and is expected to be 0 after
        // the previous reset.
        inputCurrencyPair = priceItem.getCurrencyPair();
        inputTriggerNo = triggerNo;

        String currencyFullPair = ProductsInfo.getInstance().getCurrencyPair(inputCurrencyPair);
        // A price unit of 0 selects integer price input, and any other value selects the normal
        // price input; the unit is looked up from the full pair, not from the display name.
        int priceUnit = ProductsInfo.getInstance().getPriceUnit(currencyFullPair);
        if (priceUnit == 0) {
            startInputActivity(displayValue, FXConstCommon.InputScreenKbnEnum.KAKAKU_INTEGER);
        } else {
            startInputActivity(displayValue, FXConstCommon.InputScreenKbnEnum.KAKAKU);
        }
    }

    /**
     * 全クリア
     */
    private void clearAllPrice() {
        // Prices are set to empty strings rather than null, so the next save sends each field as
        // an empty value instead of leaving it out.
        for (SettingPriceItem settingPriceItem : priceList) {
            settingPriceItem.setSellPrice1("");
            settingPriceItem.setSellPrice2("");
            settingPriceItem.setBuyPrice1("");
            settingPriceItem.setBuyPrice2("");
        }
        priceAdapter.notifyDataSetChanged();
    }

    /**
     * クリア
     * @param currencyPair 通貨ペア
     */
    public void clearPrice(final String currencyPair) {
        // Public so that row views can clear a single product. It matches on the stored product
        // name, clears only the first match and refreshes only when a match is found.
        for (SettingPriceItem settingPriceItem : priceList) {
            if (StringUtil.equals(currencyPair,
                    settingPriceItem.getCurrencyPair())) {
                settingPriceItem.setSellPrice1("");
                settingPriceItem.setSellPrice2("");
                settingPriceItem.setBuyPrice1("");
                settingPriceItem.setBuyPrice2("");
                priceAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
//  ▲▲************************************ データ処理_End ************************************▲▲

//  ▼▼************************************ 通信応答_Start ************************************▼▼
    @Override
    public void onCanceled(ClientAgentMessage request, Object userData) {
        // Cancel, error and timeout all go through abnormalProcess, which cancels both requests
        // and unlocks the screen.
        abnormalProcess();
    }

    @Override
    public void onError(SystemException exception, Object userData) {
        abnormalProcess();
        FXCommonUtil.onErrorShowError(this, exception);
    }

    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object userData) {
        // Dispatch is by the reply's message type; any other type is ignored, and the screen stays
        // locked.
        String messageTypeId = reply.getHeader().getMessageTypeId();

        // 自動通知設定照会
        if (StringUtil.equals(messageTypeId, "account/GetTriggerMailPriceInfoList")) {
            onShokaiReplied(reply);
        }
        // 自動通知設定登録
        else if (StringUtil.equals(messageTypeId, "account/SaveOrUpdateTriggerMailPrice")) {
            onTourokuReplied(reply);
        }
    }

    /**
     * ＜自動通知設定登録＞応答
     *
     * @param request
     *            ClientAgentMessage
     */
    private void onTourokuReplied(ClientAgentMessage reply) {
        // リクエストがキャンセルの場合
        if (savePriceRequest == null) {
            // A null handle means the save was cancelled, so this reply is ignored.
            return;
        }
        // Cleared before the checks so that abnormalProcess does not cancel a request that has
        // already answered.
        savePriceRequest = null;
        // 業務エラー
        if (FXCommonUtil.isReplyOk(this, reply, null)
                == FXConstCommon.ReplyResultEnum.HAS_ERR) {
            abnormalProcess();
            return;
        }

        // 設定内容を保存
        SharedPreferences.Editor editor = preference.edit();
        // presetNum can be null if no quantity was stored before and none was entered; it is
        // written as is.
        editor.putString("preset_chumon_num", presetNum);
        String yukokigen = yukokigenSpinner.getSelectedItem().toString();
        yukokigen = FXConstCommon.ChumonYukoKigenKbnEnum.getCode(yukokigen);
        editor.putString("preset_chumon_yukokigen", yukokigen);
        // レート欄
        if (rateChumonSpinner.getSelectedItemPosition() == 0) {
            // Position 0 is stored as the literal code "00", which initComponent maps back to
            // position 0; other positions are stored as the code of the spinner label.
            editor.putString("chumon_hosiki_rate", "00");
        } else {
            String rateHosiki = rateChumonSpinner.getSelectedItem().toString();
            rateHosiki = FXConstCommon.ChumonShuhoKbnEnum.getCode(rateHosiki);
            editor.putString("chumon_hosiki_rate", rateHosiki);
        }
        // チャート欄
        String chartHosiki = chartChumonSpinner.getSelectedItem().toString();
        chartHosiki = FXConstCommon.ChumonShuhoKbnEnum.getCode(chartHosiki);
        editor.putString("chumon_hosiki_chart", chartHosiki);
        // チャート更新間隔
        editor.putInt("chart_real_update_interval", second);
        editor.apply();
        // This activity is the dialog's click listener, so confirming it calls
        // onClick(DialogInterface, int) and finishes; onResume shows it again whenever the
        // activity resumes.
        saveCompleteDialog = FXCommonUtil.showDialog(null, getString(R.string.save_complete), null, null, this, this, null);
        // Used here on success as well, to hide progress and unlock input behind the dialog.
        abnormalProcess();
    }

    /**
     * ＜自動通知設定照会＞応答
     *
     * @param request
     *            ClientAgentMessage
     */
    private void onShokaiReplied(ClientAgentMessage reply) {
        // リクエストがキャンセルの場合
        if (getPriceRequest == null) {
            // A null handle means the lookup was cancelled, so the reply is dropped and the screen
            // keeps its current lock state.
            return;
        }
        // Cleared first so that onClick stops letting the back button through during a lock, and
        // so abnormalProcess has nothing to cancel.
        getPriceRequest = null;
        // 業務エラー
        if (FXCommonUtil.isReplyOk(this, reply, null)
                == FXConstCommon.ReplyResultEnum.HAS_ERR) {
        } else {
            // 第一メールアドレス
            String mailAddress1 = (String) reply.getFieldValue("primaryMailAddress");
            // With no address, the checkbox is unchecked and disabled while the address text keeps
            // its layout value, so the save request sends "0" for it.
            if (!StringUtil.isEmptyIgnoreNull(mailAddress1)) {
                firstMailAddress.setText(FXCommonUtil.getMailDisplay(mailAddress1));
                firstMailCheck.setEnabled(true);
                // 第一メールアドレスフラグ
                String mailActive1 = (String) reply.getFieldValue("primaryIsActive");
                firstMailCheck.setChecked(StringUtil.equals(mailActive1, "1"));
            } else {
                firstMailCheck.setChecked(false);
                firstMailCheck.setEnabled(false);
            }
            // 第一メールアドレスバージョン
            primaryVersion = (String) reply.getFieldValue("primaryVersion");
            // 第二メールアドレス
            String mailAddress2 = (String) reply.getFieldValue("secondaryMailAddress");
            if (!StringUtil.isEmptyIgnoreNull(mailAddress2)) {
                secondMailAddress.setText(FXCommonUtil.getMailDisplay(mailAddress2));
                secondMailCheck.setEnabled(true);
                // 第二メールアドレスフラグ
                String mailActive2 = (String) reply.getFieldValue("secondaryIsActive");
                secondMailCheck.setChecked(StringUtil.equals(mailActive2, "1"));
            } else {
                secondMailCheck.setChecked(false);
                secondMailCheck.setEnabled(false);
            }
            // 第二メールアドレスバージョン
            secondaryVersion = (String) reply.getFieldValue("secondaryVersion");

            // On a business error this branch is skipped, and the list stays empty because
            // requestGetTriggerMailPriceInfo cleared it.
            Object fieldValueObj = reply.getFieldValue("triggerMailPriceInfoList");
            if (fieldValueObj != null) {
                @SuppressWarnings("unchecked")
                List<RecordData> responseRecordList = (ArrayList<RecordData>) fieldValueObj;
                for (RecordData responseRecord : responseRecordList) {
                    SettingPriceItem settingSubItem = new SettingPriceItem();
                    // 銘柄名の表示と通貨ペアの取得
                    final String productName = (String)responseRecord.getFieldValue("productName");
                    String currencyPair = ProductsInfo.getInstance().getCurrencyPair(productName);
                    // Products with no matching pair, or with a pair in exclusion, are skipped;
                    // requestSaveTriggerMailPrice adds the excluded pairs back with empty prices.
                    if (StringUtil.isEmptyIgnoreNull(currencyPair)
                            || exclusion.contains(currencyPair)) {
                        // 通貨ペアが空の場合は表示しない
                        // 口座なしの通貨ペアも表示しない
                        continue;
                    }
                    // The row stores the product name, not the pair, and every later lookup
                    // converts it back with getCurrencyPair.
                    settingSubItem.setCurrencyPair(ProductsInfo.getInstance().getProductName(currencyPair));

                    // 売1
                    String sellPrice1 = (String) responseRecord.getFieldValue("sellPrice1");
                    settingSubItem.setSellPrice1(sellPrice1);
                    // 売2
                    String sellPrice2 = (String) responseRecord.getFieldValue("sellPrice2");
                    settingSubItem.setSellPrice2(sellPrice2);
                    // 買1
                    String buyPrice1 = (String) responseRecord.getFieldValue("buyPrice1");
                    settingSubItem.setBuyPrice1(buyPrice1);
                    // 買2
                    String buyPrice2 = (String) responseRecord.getFieldValue("buyPrice2");
                    settingSubItem.setBuyPrice2(buyPrice2);

                    priceList.add(settingSubItem);
                }
            }
        }
		// The scroll position is saved before notifyDataSetChanged and restored twice: once at
		// once, and once in a posted runnable that runs after work already queued on the main
		// looper.
		final int x = this.scrollView.getScrollX();
		final int y = this.scrollView.getScrollY();
		this.priceAdapter.notifyDataSetChanged();
		this.scrollView.scrollTo(x, y);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(x, y);
                // コンポーネント活性化
                progressBar.setVisibility(View.GONE);
                // Unlocking inside the posted runnable lets enableComponent reach list rows that
                // exist by then.
                enableComponent(true);
            }
        });
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object userData) {
        abnormalProcess();
        // Shown after abnormalProcess has already unlocked the screen.
        FXCommonUtil.onTimeoutShow(this, false, null);
    }

//  ▲▲************************************ 通信応答_End ************************************▲▲

//  ▼▼************************************ 共通_Start ************************************▼▼
    /**
     * 異常処理
     */
    private void abnormalProcess() {
        // 「自動通知設定照会」
        if (getPriceRequest != null) {
            // Unlike cancelRequest, this also hides progress and unlocks input; it is called from
            // every failure path and after a successful save.
            getPriceRequest.cancel();
            getPriceRequest = null;
        }
        // 「自動通知設定登録」
        if (savePriceRequest != null) {
            savePriceRequest.cancel();
            savePriceRequest = null;
        }
        // 処理が終わったので、プログレスアニメーションを消す
        progressBar.setVisibility(View.GONE);
        // コンポーネント活性化
        enableComponent(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while btnBack is disabled, which only happens during a save.
        // The hasEnoughMem check avoids touching btnBack when onCreate returned early.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (hasEnoughMem && !btnBack.isEnabled()) {
                return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // 検索ボタン無効化
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	/**
     * コンポーネント活性状態
	 *
	 * @param enable
     *            活性状態を設定
	 */
    private void enableComponent(boolean enable) {
		// clickable gates onClick. The mail checkboxes, the product spinner and the save button
		// are not toggled here.
		clickable = enable;
		size.setEnabled(enable);
		yukokigenSpinner.setEnabled(enable);
		rateChumonSpinner.setEnabled(enable);
		chartChumonSpinner.setEnabled(enable);
		chartUpdateSpinner.setEnabled(enable);
		allClearButton.setEnabled(enable);
		listView.setEnabled(enable);
		// Only the row views that currently exist are toggled.
		int childCnt = listView.getChildCount();
		for (int i = 0; i < childCnt; i++) {
			View view = listView.getChildAt(i);
			view.setEnabled(enable);
		}
        // btnBack is only ever enabled here; save disables it separately, so a lookup lock leaves
        // it enabled.
        if (enable) {
			// 戻るボタン
			btnBack.setEnabled(true);
		}
    }
//  ▲▲************************************ 共通_End ************************************▲▲

//  ▼▼************************************ 初期設定_Start ************************************▼▼
    /**
     * 初期化
     */
    private void initComponent() {
        // 注文数量設定
        size = (TextView) findViewById(R.id.setting_kabu_set);
        size.setOnClickListener(this);
        // Every preset on this screen is read from and written to this one private preference
        // file.
        preference = getSharedPreferences("global_save_parameter_key", MODE_PRIVATE);
		// The default is null, so presetNum can be null until the user enters a quantity.
		presetNum = preference.getString("preset_chumon_num", null);
        size.setText(presetNum);
        // 有効期限
        yukokigenSpinner = (Spinner) findViewById(R.id.yukokigen_spin);
        String[] yukokigenSpinArray = getResources().getStringArray(
                R.array.array_yukokigen);
        ArrayAdapter<String> yukokigenAdapter = new ArrayAdapter<String>(
                this, R.layout.layout_spinner_center_gravity, yukokigenSpinArray);
        yukokigenAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yukokigenSpinner.setAdapter(yukokigenAdapter);
        yukokigenSpinner.setOnItemSelectedListener(this);
        String savedPreset = preference.getString("preset_chumon_yukokigen", "");
        // The stored validity code goes through convertPresetYukokigen before being turned into a
        // spinner index.
        savedPreset = FXCommonUtil.convertPresetYukokigen(preference, savedPreset);
        int yukokigenSelect = OrderUtil.getYukokigenSelectedIndex(savedPreset);
        yukokigenSpinner.setSelection(yukokigenSelect);
        // 取引口座選択
        TextView tvTradeSet = (TextView) findViewById(R.id.setting_trade_set);
        // The text only reflects the cached flag in GlobalInfo; it offers no choice here.
        if(((GlobalInfo) getApplication()).isAutonetUserFCached()) {
            tvTradeSet.setText(getString(R.string.target_contract_impossible));
        } else {
            tvTradeSet.setText(getString(R.string.target_contract_possible));
        }
        // 注文種別（レート欄）
        rateChumonSpinner = (Spinner) findViewById(R.id.rate_chumon_spin);
        String[] rateSpinArray = getResources().getStringArray(
                R.array.array_rate_order_kind);
        ArrayAdapter<String> rateAdapter = new ArrayAdapter<String>(this,
                R.layout.layout_spinner_center_gravity, rateSpinArray);
        rateAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rateChumonSpinner.setAdapter(rateAdapter);
        // 注文種別（チャート欄）
        chartChumonSpinner = (Spinner) findViewById(R.id.chart_chumon_spin);
        String[] chartSpinArray = getResources().getStringArray(
                R.array.array_order_kind);
        ArrayAdapter<String> chartAdapter = new ArrayAdapter<String>(this,
                R.layout.layout_spinner_center_gravity, chartSpinArray);
        chartAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chartChumonSpinner.setAdapter(chartAdapter);
        rateChumonSpinner.setOnItemSelectedListener(this);
        chartChumonSpinner.setOnItemSelectedListener(this);
        // The code "00" means position 0. Codes SINGLE, IFD, OCO, IFO and STREAMING map to
        // positions 1 to 5, and any other code leaves the spinner's default selection.
        String rateHosiki = preference.getString("chumon_hosiki_rate", "00");
        if (StringUtil.equals(rateHosiki, "00")) {
            rateChumonSpinner.setSelection(0);
        } else if (StringUtil.equals(rateHosiki, FXConstCommon.ChumonShuhoKbnEnum.SINGLE.getCode())) {
            rateChumonSpinner.setSelection(1);
        } else if (StringUtil.equals(rateHosiki, FXConstCommon.ChumonShuhoKbnEnum.IFD.getCode())) {
            rateChumonSpinner.setSelection(2);
        } else if (StringUtil.equals(rateHosiki, FXConstCommon.ChumonShuhoKbnEnum.OCO.getCode())) {
            rateChumonSpinner.setSelection(3);
        } else if (StringUtil.equals(rateHosiki, FXConstCommon.ChumonShuhoKbnEnum.IFO.getCode())) {
            rateChumonSpinner.setSelection(4);
        } else if (StringUtil.equals(rateHosiki, FXConstCommon.ChumonShuhoKbnEnum.STREAMING.getCode())) {
            rateChumonSpinner.setSelection(5);
        }
        // The chart spinner has no "00" entry. Its default code is SINGLE, the codes map to
        // positions 0 to 4, and an unknown code leaves the default selection.
        String chartHosiki = preference.getString("chumon_hosiki_chart", FXConstCommon.ChumonShuhoKbnEnum.SINGLE.getCode());
        if (StringUtil.equals(chartHosiki, FXConstCommon.ChumonShuhoKbnEnum.SINGLE.getCode())) {
            chartChumonSpinner.setSelection(0);
        } else if (StringUtil.equals(chartHosiki, FXConstCommon.ChumonShuhoKbnEnum.IFD.getCode())) {
            chartChumonSpinner.setSelection(1);
        } else if (StringUtil.equals(chartHosiki, FXConstCommon.ChumonShuhoKbnEnum.OCO.getCode())) {
            chartChumonSpinner.setSelection(2);
        } else if (StringUtil.equals(chartHosiki, FXConstCommon.ChumonShuhoKbnEnum.IFO.getCode())) {
            chartChumonSpinner.setSelection(3);
        } else if (StringUtil.equals(chartHosiki, FXConstCommon.ChumonShuhoKbnEnum.STREAMING.getCode())) {
            chartChumonSpinner.setSelection(4);
        }

        firstMailAddress = (TextView) findViewById(R.id.first_mail_address);
        secondMailAddress = (TextView) findViewById(R.id.second_mail_address);
        firstMailCheck = (CheckBox) findViewById(R.id.first_mail_check);
        secondMailCheck = (CheckBox) findViewById(R.id.second_mail_check);

        listView = (ListView) findViewById(R.id.trigger_mail_price_list);
        priceAdapter = new SettingPriceListAdapter(this, priceList);
        listView.setAdapter(priceAdapter);
        // The list sits inside the ScrollView. ACTION_DOWN stops the parent from taking the
        // gesture so the list can scroll itself, ACTION_UP gives the gesture back, and other
        // actions do not change this.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // このビューの親ビューにタッチイベントを横取りさせない
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // このビューの親ビューにタッチイベントを横取りさせない解除
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // 子ビューにの方にタッチイベント伝える
                v.onTouchEvent(event);
                // The event is handed to the list itself and then reported as consumed.
                return true;
            }
        });

        // チャート　更新間隔設定
        chartUpdateSpinner = (Spinner) findViewById(R.id.chart_update_spin);
        String[] chartUpdateArray = getResources().getStringArray(
                R.array.array_chart_update);
        ArrayAdapter<String> chartUpdateAdapter = new ArrayAdapter<>(
                this, R.layout.layout_spinner_center_gravity, chartUpdateArray);
        chartUpdateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chartUpdateSpinner.setAdapter(chartUpdateAdapter);
        chartUpdateSpinner.setOnItemSelectedListener(this);
        // Writes 0 when the key is missing, so later reads see a stored value.
        if (!preference.contains("chart_real_update_interval")) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt("chart_real_update_interval", 0);
            editor.apply();
        }
        // 0, 5, 10, 30 and 60 seconds map to positions 0 to 4; any other stored value leaves the
        // spinner unchanged.
        second = preference.getInt("chart_real_update_interval", 0);
        if (second == 0) {
            chartUpdateSpinner.setSelection(0, true);
        } else if (second == 5) {
            chartUpdateSpinner.setSelection(1, true);
        } else if (second == 10) {
            chartUpdateSpinner.setSelection(2, true);
        } else if (second == 30) {
            chartUpdateSpinner.setSelection(3, true);
        } else if (second == 60) {
            chartUpdateSpinner.setSelection(4, true);
        }

        // 保存ボタン
        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText(getString(R.string.other));
        btnBack.setOnClickListener(this);
        allClearButton = (Button) findViewById(R.id.all_clear);
        allClearButton.setOnClickListener(this);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        // Clicks on the progress overlay are taken by onClick and match no branch, so they do not
        // reach the views beneath it.
        progressBar.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.setting_scroll);
        // Replaces the empty list from the field initializer; both onShokaiReplied and
        // requestSaveTriggerMailPrice read it.
        exclusion = FXCommonUtil.getExcludedCurrencyList(this);
        shohinSpinner = (Spinner)findViewById(R.id.shohin_spin);
        List<SymbolSpinnerEntity> tempList = SymbolSpinnerUtil.getDefaultListForSetting(this, true);
        symbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(this, tempList);
        // This spinner has its own listener, so it does not reach the shared onItemSelected below.
        shohinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SymbolSpinnerUtil.resetCheckImage(SettingActivity.this, symbolSpinnerAdapter, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        shohinSpinner.setAdapter(symbolSpinnerAdapter);
        // The starting position comes from the same preferences that save writes through
        // saveDefaultShohinSelectForSetting.
        shohinSpinner.setSelection(FXCommonUtil.getDefaultShohinSelectForSetting(tempList, preference));
    }
//  ▲▲************************************ 初期設定_End ************************************▲▲

//  ▼▼************************************ 画面表示処理_Start ************************************▼▼
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // This listener is shared by the validity, both order-type and chart-update spinners. It
        // ignores parent and always reads the chart-update position, so only that spinner changes
        // second; for example, position 3 gives 30.
        switch (chartUpdateSpinner.getSelectedItemPosition()) {
            case 0:
                // リアルタイム更新間隔
                second = 0;
                break;
            case 1:
                // 5秒更新間隔
                second = 5;
                break;
            case 2:
                // 10秒更新間隔
                second = 10;
                break;
            case 3:
                // 30秒更新間隔
                second = 30;
                break;
            case 4:
                // 60秒更新間隔
                second = 60;
                break;
            default:
                break;
        }
    }
//  ▲▲************************************ 画面表示処理_End ************************************▲▲

    @Override
	protected void onResume() {
		super.onResume();
		// Once the save-complete dialog exists, every resume shows it again until the user
		// confirms it and the screen finishes.
		if (saveCompleteDialog != null) {
			saveCompleteDialog.show();
		}
	}

    /**
     * Required by OnItemSelectedListener; losing a selection leaves second unchanged.
     */
    @Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

    /**
     * Required by ModalBaseActivity; this screen does nothing here.
     */
    @Override
    public void reRequest() {
    }

}
