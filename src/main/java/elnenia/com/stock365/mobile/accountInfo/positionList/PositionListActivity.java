/*
 * Shows the user's open positions as a list with totals, keeps their valuation figures current
 * from streamed prices, and hands selected positions to the order input, TategyokuSeiriActivity
 * and search screens. Each resume cancels outstanding work and, after a 550 ms delay, requests
 * position pages of 1000 together with one price snapshot. Only when all pages and the price reply
 * have both arrived does it build the rate map, subscribe to live prices, value each position and
 * unlock the buttons. Live notices then update the shared forCalcMap and trigger recalculation of
 * every position and the summary. The canAction and canCloseScreen flags gate user actions while
 * loading or navigating, and a confirmation overlay for settling all positions replaces the main
 * controls while it is shown.
 */
package elnenia.com.stock365.mobile.accountInfo.positionList;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ItemsForCalcHyokaSoneki;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.PositionInfoList;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.order.create.OrderInputActivity;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * 建玉一覧
 */
public class PositionListActivity extends ModalBaseActivity implements View.OnClickListener,
    AsyncReplyHandler, ClientAgentNoticeMessageHandler, View.OnKeyListener, View.OnFocusChangeListener {

  /** adapter */
  private PositionListAdapter positionListAdapter;
  /** progress View */
  private LinearLayout progressBar;
  /** ボタン : 決済 */
  private Button btnKessai;
  /** ボタン : 全決済 */
  private Button btnAllKessai;
  /** ボタン : 建玉整理 */
  private Button btnTategyokuSeiri;
  /** ボタン : 選択／選択解除 */
  private Button btnSelect;
  /**ボタン 更新*/
  private ImageButton btnUpdate;
  /** ボタン : 戻る */
  private Button btnBack;
  /**ボタン 検索*/
  private Button btnSearch;
  /** 平均約定価格(買い) */
  private TextView buyPriceTv;
  /** 平均約定価格(売り) */
  private TextView sellPriceTv;
  /** 数量合計 */
  private TextView numSumTv;
  /** 評価損益合計 */
  private TextView sonekiSumTv;
  /** SWAP合計 */
  private TextView swapSumTv;
  /** リストビュー */
  private ListView listView;
  /** リクエストリスト */
  private final SparseArray<AsyncRequestOperation> positionRequestOperationArray = new SparseArray<AsyncRequestOperation>();
  /** Reply用 */
  private final SparseArray<ClientAgentMessage> positionMsgArray = new SparseArray<ClientAgentMessage>();
  /** リアルリクエスト */
  private final List<String> currencyPairList = new ArrayList<String>();
  /** レートリクエスト */
  private AsyncRequestOperation rateRequestOperation = null;
  /** 全決済リクエスト */
  private AsyncRequestOperation allKessaiRequestOperation = null;
  /** レート情報返信フラグ */
  private boolean rateReplied = false;
  /** 建玉情報返信フラグ */
  private boolean positionReplied = false;
  /** 購読されている場合、true */
  private boolean isSubScribed = false;
  /** データ要求用Handler */
  private final Handler loadHandler = new Handler(Looper.getMainLooper());
  /** リクエストページ数 */
  private int requestPageCount;
  /** 返信済のページ数 */
  private int replyPageCount;
  /** リクエストページ番号 */
  private int requestPageNo;
  /** 建玉List */
  private final List<PositionInfo> positionList = new ArrayList<PositionInfo>();
  /** 返信レート情報 */
  private List<MappedRecordData> rateReplyRecords;
  /** 評価損益計算用Mapリスト */
  private final HashMap<String, ItemsForCalcHyokaSoneki> forCalcMap = new HashMap<String, ItemsForCalcHyokaSoneki>();
  // ---UI----------------
  /** 全決済確認 */
  private Button btnNo;
  /**
   * Confirm button inside the all-settlement overlay; its click sends the request through
   * allKessai, whereas btnAllKessai only opens the overlay.
   */
  private Button btnAllKessai2;
  private CheckBox tradePwCheckBox;
  /**
   * Used only to hide the soft keyboard when Enter is pressed in the trade password field.
   */
  private InputMethodManager inputMethodManager;
  /** 取引パスワード */
  private EditText tradePwEditTv;
  /**
   * Overlay inflated from the all-settlement confirmation layout and added on top of the main
   * content; changeView shows or hides it.
   */
  private View confView;
  /**
   * True while the confirmation overlay is shown; onKeyDown then consumes the Back key, so the
   * overlay can only be left through its cancel or confirm buttons.
   */
  private boolean confFlg;
  /**
   * False while data is loading or a screen transition is starting; update, settlement,
   * TategyokuSeiri and select actions return early while it is false.
   */
  private boolean canAction = true;
  /**
   * Controls Back and search separately from canAction, so a load (false, true) still lets the
   * user leave while a hand-off to another screen (false, false) does not.
   */
  private boolean canCloseScreen = true;
  /** メッセージshowed flg */
  private boolean errorShowed;
  /** 検索画面から、商品種別を受け取る*/
  private String shohinCdForSearch = "";
  /** 検索画面から、売買区分を受け取る*/
  private String baibaiKbnForSearch = "";
  /** 検索画面から、売買区分StartingSelection を受け取る*/
  private int searchBaibaiIndex = 0;
  /* (非 Javadoc)
  * @see android.app.Activity#onCreate(android.os.Bundle)
  */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Layout and views are set up only when the base class reports enough memory; reRequest and
    // onPause check the same flag, so no view field is touched when it is false.
    if (hasEnoughMem) {
      this.setContentView(R.layout.layout_position_main);
      // The confirmation layout is inflated without a parent and added as a second full-screen
      // content view so it can cover the list; it starts hidden.
      confView = getLayoutInflater().inflate(R.layout.layout_confirm_all_kessai, null);
      this.addContentView(confView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT));
      // initComponent must run before initTradePass, which reads the password field and checkbox
      // found there.
      initComponent();
      initTradePass();
      confView.setVisibility(View.GONE);
      confFlg = false;
    }
  }

  /*
   * (非 Javadoc)
   * 
   * @see elnenia.com.stock365.mobile.common.ModalBaseActivity#onResume()
  */
  @Override
  protected void onResume() {
    super.onResume();
    // Every return to this screen, including from order input, TategyokuSeiriActivity or search,
    // reloads from scratch so the list reflects changes made elsewhere.
    reRequest();
  }

  /*
   * (非 Javadoc)
   * 
   * @see elnenia.com.stock365.mobile.common.ModalBaseActivity#reRequest()
  */
  @Override
  public void reRequest() {
    if (hasEnoughMem) request();
  }

  /*
   * (非 Javadoc)
   * 
   * @see android.app.Activity#onPause()
  */
  @Override
  protected void onPause() {
    super.onPause();
    if (hasEnoughMem) {
      // Stops pending page requests, the rate request and live subscriptions so no replies or
      // notices update the list while it is not visible.
      cancelRequest();
    }
  }

  /*
   * (非 Javadoc)
   * @see android.app.Activity#onDestroy()
  */

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The all-settlement request survives onPause and is only cancelled here; nulling it makes a
    // late onAllKessaiReply return immediately.
    if (allKessaiRequestOperation != null) {
      allKessaiRequestOperation.cancel();
      allKessaiRequestOperation = null;
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    // The search screen reports its criteria through result code 210, not the request code;
    // Android delivers this before onResume, so the reload that follows already uses the new
    // product and buy/sell filter.
    switch (resultCode) {
      // 検索画面からの結果
      case 210:
        // A null intent leaves the previous criteria unchanged.
        if(intent != null){
          shohinCdForSearch = intent.getStringExtra("position_search_shohin");
          baibaiKbnForSearch = intent.getStringExtra("position_search_baibai");
          searchBaibaiIndex = intent.getIntExtra("position_search_baibai_index", 0);
        }
        break;
      default:
        break;
    }
  }

  /**
   * リクエストをキャンセル
   */
  private void cancelRequest() {
    // Removing all callbacks also drops a queued loadData or next-page request, so cancelling
    // between pages stops the page chain.
    loadHandler.removeCallbacksAndMessages(null);
    AsyncRequestOperation o;
    // Operations are keyed by page number starting at 0, so looking up keys 0 to size minus one
    // visits each stored page request.
    for (int i = 0; i < positionRequestOperationArray.size(); i++) {
      o = positionRequestOperationArray.get(i);
      if (o != null) {
        o.cancel();
      }
    }
    positionRequestOperationArray.clear();

    if (rateRequestOperation != null) {
      rateRequestOperation.cancel();
      rateRequestOperation = null;
    }
    // Unsubscribes using the current currencyPairList, so this must run before request clears that
    // list.
    controlReal(false);
    // Leaves the screen idle; callers that start a load disable the controls again right after.
    enableComponent(true, true);
  }

  /**
   * コンポーネントのenable/disableを設定
   * 
   * @param can 操作可否
   * @param canClose 画面クローズ可否
   */
  private void enableComponent(boolean can, boolean canClose) {
    // Stores the flags read by onClick, the select toggle, search and the public canAction().
    canAction = can;
    canCloseScreen = canClose;
    // The progress overlay is shown exactly while actions are blocked.
    if (can) {
      progressBar.setVisibility(View.GONE);
    } else {
      progressBar.setVisibility(View.VISIBLE);
    }
    // ボタンは全てtrue or falseを設定
    btnKessai.setEnabled(can);
    btnAllKessai.setEnabled(can);
    btnTategyokuSeiri.setEnabled(can);
    btnSelect.setEnabled(can);
    btnUpdate.setEnabled(can);
    btnBack.setEnabled(canClose);
    btnSearch.setEnabled(canClose);
    // After the blanket setting, an idle screen with no positions disables every action except
    // update, and users for whom isAutonetUserFCached is true keep only settle-all, matching the
    // early returns in allSelectOrNot and kessai(PositionInfo).
    if (can) {
      if (positionList.isEmpty()) {
        btnKessai.setEnabled(false);
        btnTategyokuSeiri.setEnabled(false);
        btnSelect.setEnabled(false);
        btnAllKessai.setEnabled(false);
        // オートネットユーザーの場合、「全決済」は押す可能
      } else if (((GlobalInfo) getApplication()).isAutonetUserFCached()){
        btnKessai.setEnabled(false);
        btnTategyokuSeiri.setEnabled(false);
        btnSelect.setEnabled(false);
        btnAllKessai.setEnabled(true);
      }
    }
  }

  /**
  * Requestを送る。キャンセル後、0.55秒後にデータを要求する。
  */
  private void request() {
    // Cancelling first keeps stale replies, page chains and subscriptions from a previous load
    // from mixing into the new one.
    cancelRequest();
    // Back and search stay usable during the load; the other actions wait until onReply sees both
    // replies.
    enableComponent(false, true);
    errorShowed = false;
    // listクリア
    positionRequestOperationArray.clear();
    positionMsgArray.clear();
    currencyPairList.clear();
    forCalcMap.clear();
    rateReplyRecords = null;

    positionReplied = false;
    rateReplied = false;
    // requestPageCount stays 0 until the first page reply, so the first requestPosition call never
    // schedules a follow-up page.
    requestPageCount = 0;
    replyPageCount = 0;
    requestPageNo = 0;
    // データ要求
    loadHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        loadData();
        return;
      }
    }, 550L);
  }

  /**
   * データ要求
   */
  private void loadData() {

    // Clears recorded network-failure errors before the new requests are sent.
    ClientAgentContainer.getInstance().getErrorManager()
        .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
    // Page 0 of the position list and the price snapshot are requested in parallel; onReply waits
    // for both, and the message type string passed as the rate token lets canContinue tell it
    // apart from page requests.
    requestPosition();

    // レート取得
    // MAPPED形式ClientAgentMessageを生成
    final ClientAgentMessage msg = new MappedMessage();
    // Headerを設定
    msg.getHeader().setMessageTypeId("price/GetLatestPrice");
    // 商品ＩＤリスト
    List<MappedRecordData> productIdList = new ArrayList<MappedRecordData>();
    // 商品ＩＤ
    MappedRecordData productIdItem = new MappedRecordData();
    productIdList.add(productIdItem);
    // A single product id entry is sent; setRateInfo strips the SPOT_ prefix from returned product
    // ids and keeps only pairs found in the positions.
    productIdItem.setFieldValue("productId", "SPOT_ALL");
    msg.setFieldValue("productIdList", productIdList);
    // リクエスト送信
    rateRequestOperation =
        ClientAgentContainer.getInstance().getDefaultClientAgent()
            .asyncRequest(msg, this, "price/GetLatestPrice");
  }

  /**
   * 0.55秒後、次ページの建玉一覧要求を送信
   */
  private void delayRequestPositionInfo() {
    // Each follow-up page is sent 550 ms after the previous one, so pages go out one at a time.
    loadHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        requestPosition();
      }
    }, 550L);
  }

  /**
   * 建玉一覧要求を送信。
   */
  private void requestPosition() {
      // 建玉一覧取得
      // MAPPED形式ClientAgentMessageを生成
      final ClientAgentMessage positionMsg = new MappedMessage();
      // Headerを設定
      positionMsg.getHeader().setMessageTypeId("reference/GetOpenContractList");
      // Page size must stay in step with the divisor 1000 in onPositionReply, which derives the
      // page count from totalCount.
      positionMsg.setFieldValue("pageSize", "1000");
      positionMsg.setFieldValue("pageNo", String.valueOf(requestPageNo));
      positionMsg.setFieldValue("productId", FXCommonUtil.getRequestProductId(shohinCdForSearch));
      // 売買区分で絞り込み（全ての場合は指定しない）
      final String HandlerTorihiki = FXConstCommon.BaibaiKbnEnum.getCode(baibaiKbnForSearch);
      // When the search filter maps to the ALL code, buySellType is left out so both sides are
      // returned.
      if(!HandlerTorihiki.equals(FXConstCommon.BaibaiKbnEnum.ALL.getCode())){
        positionMsg.setFieldValue("buySellType", HandlerTorihiki);
      }
      // リクエスト送信
      AsyncRequestOperation operation;
      // The page number is the token; onPositionReply casts it back to Integer to store the reply
      // under its page.
      operation =
          ClientAgentContainer.getInstance().getDefaultClientAgent()
              .asyncRequest(positionMsg, this, requestPageNo);
      positionRequestOperationArray.put(requestPageNo, operation);

      // Once the page count is known, each sent page chains the next: with 3 pages, sending page 1
      // moves requestPageNo to 2, still below 3, so page 2 follows, and requestPageNo 3 then ends
      // the chain.
      requestPageNo++;
      if (requestPageNo < requestPageCount) {
        delayRequestPositionInfo();
      }
  }

  /*
   * (非 Javadoc)
   * 
   * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
  */
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    switch (v.getId()) {
    // 取引パスワード
      case R.id.edit_trade_pw:
        // Gaining focus runs the same FXCommonUtil.changeText call as clicking the field.
        if (hasFocus) {
          FXCommonUtil.changeText(PositionListActivity.this, tradePwEditTv, tradePwCheckBox);
        }
        break;
    }
  }

  /*
   * (非 Javadoc)
   * 
   * @see android.view.View.OnClickListener#onClick(android.view.View)
  */
  public void onClick(View view) {
    // Clicks are dispatched by view id; most actions that start a load or transition check
    // canAction or canCloseScreen themselves.
    switch (view.getId()) {
      case R.id.kessai:
        kessai();
        break;
      case R.id.all_kessai:
        // The settle-all button only opens the confirmation overlay; the request is sent from the
        // overlay's confirm button.
        changeView(R.layout.layout_confirm_all_kessai);
        break;
      case R.id.tategyoku_seiri:
        tategyokuSeiri();
        break;
      // 選択ボタン
      case R.id.btn_select:
      // The select button and its surrounding layout both toggle selection, so either tap area
      // works.
      case R.id.layout_select_or_not:
        allSelectOrNot();
        break;
      case R.id.btn_back:
        if (canCloseScreen) finish();
        break;
      case R.id.tategyoku_search:
        search();
        break;
      case R.id.button_update:
        if(canAction) request();
        break;
      case R.id.btn_all_kessai:
        allKessai();
        break;
    // 確定キャンセル
      case R.id.btn_cancel:
        changeView(R.layout.layout_position_main);
        break;
      // 取引パスワード削除処理
      case R.id.edit_trade_pw:
        FXCommonUtil.changeText(PositionListActivity.this, tradePwEditTv, tradePwCheckBox);
        break;
      // チェックボックスを押下時
      case R.id.pwd_check:
        // The checkbox decides whether the typed trade password is stored under "trade_pw" for
        // later visits; unchecking removes the stored value at once.
        if (!tradePwCheckBox.isChecked()) {
          FXCommonUtil.removeString(PositionListActivity.this, "trade_pw");
        } else {
          FXCommonUtil.saveString(PositionListActivity.this, "trade_pw",
              tradePwEditTv.getText().toString());
        }
        break;
      }
    }
  
  /**
   * 選択／選択解除
   */
  private void allSelectOrNot() {
    // Ignored while loading, with an empty list, and for users flagged by isAutonetUserFCached.
    if (!canAction) return;
    if (positionList.isEmpty()) return;
    // 選択／選択解除
    if (((GlobalInfo) this.getApplication()).isAutonetUserFCached()){
      return;
    } else {
      // The new state is the inverse of the button's selected state, so repeated taps alternate
      // between select-all and clear-all.
      boolean select = !btnSelect.isSelected();
      resetBtnSelect(select);
      for (PositionInfo position : positionList) {
        // Only positions with a positive settleable quantity change; others keep their current
        // selection.
        if(position.getKessaiKanoNum() > 0){
          position.setSelected(select);
        }
      }
      // Redraws the rows so their selection marks follow the new state.
      positionListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * @param aBoolean 選択するか選択しないか
   */
  public void resetBtnSelect(boolean aBoolean) {
    // Background and selected state are set together so the next toggle reads what is shown;
    // onReply calls this with false after each load.
    if (aBoolean) {
      btnSelect.setBackgroundResource(R.drawable.is_selected);
    } else {
      btnSelect.setBackgroundResource(R.drawable.not_selected);
    }
    btnSelect.setSelected(aBoolean);
  }
  
 
  /**
   *  銘柄検索
   */
  private void search() {
    // Blocked only during a hand-off, not during loading; running requests are cancelled before
    // leaving since onResume reloads anyway.
    if (!canCloseScreen) return;
    cancelRequest();
    Intent intent = new Intent(PositionListActivity.this, PositionSearchActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("position_search_shohin", shohinCdForSearch);
    intent.putExtra("position_search_baibai", baibaiKbnForSearch);
    intent.putExtra("position_search_baibai_index", searchBaibaiIndex);
    // Request code 210 mirrors the result code checked in onActivityResult.
    startActivityForResult(intent, 210);
  }

  /**
   * 建玉整理画面へ
   */
  private void tategyokuSeiri() {
    // Blocks all controls, including Back, while the selection is checked and the next screen
    // starts; each error path re-enables them.
    if (!canAction) return;
    enableComponent(false, false);
    List<PositionInfo> buyPositionList = new ArrayList<PositionInfo>();
    List<PositionInfo> sellPositionList = new ArrayList<PositionInfo>();
    String shohinCode = null;
    // All selected positions must share one product; the first selected product is the reference
    // and any other one aborts with a message.
    for (PositionInfo position : positionList) {
      if (position.isSelected()) {
        if (shohinCode == null) {
          shohinCode = position.getShohinCd();
        } else if (!StringUtil.equals(shohinCode, position.getShohinCd())) {
          FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this,
              "plural_shohin_err"), null, null, this,
              null, null);
          enableComponent(true, true);
          return;
        }
        // Anything that is not BUY is counted on the sell side.
        if (position.getBaibaiKbn() == FXConstCommon.BaibaiKbnEnum.BUY) {
          buyPositionList.add(position);
        } else {
          sellPositionList.add(position);
        }
      }
    }
    int buySize = buyPositionList.size();
    int sellSize = sellPositionList.size();

    // At least one buy and one sell must be selected: 1 buy with 3 sells passes this check, 0 buys
    // fails it.
    if (buySize == 0 || sellSize == 0) {
      FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this,
          "no_seiri_position"), null, null, this,
          null, null);
      enableComponent(true, true);
      return;
    }
    // Only one side may hold several positions: 1 buy with 3 sells continues, 2 buys with 2 sells
    // is rejected.
    if (sellSize > 1 && buySize > 1) {
      FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this,
          "plural_buy_sell_position"), null, null, this,
          null, null);
      enableComponent(true, true);
      return;
    }
    Intent intent = new Intent(PositionListActivity.this, TategyokuSeiriActivity.class);
    intent.putExtra("buy_position_list", new PositionInfoList(buyPositionList));
    intent.putExtra("sell_position_list", new PositionInfoList(sellPositionList));
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Controls stay disabled until onResume reloads after the user returns.
    startActivityForResult(intent, 207);

  }

  /**
   * 決済処理
   */
  private void kessai() {
    // Same pattern as the TategyokuSeiri hand-off, but every selected position must also share one
    // buy/sell side, since they are passed together to one order input screen.
    if (!canAction) return;
    enableComponent(false, false);
    List<PositionInfo> positionNos = new ArrayList<PositionInfo>();
    FXConstCommon.BaibaiKbnEnum kessaiBaibaiKbn = null;
    String shohinCode = null;
    for (PositionInfo position : positionList) {
      if (position.isSelected()) {
        if (shohinCode == null) {
          shohinCode = position.getShohinCd();
          kessaiBaibaiKbn = position.getBaibaiKbn();
        } else if (!StringUtil.equals(shohinCode, position.getShohinCd())
            || kessaiBaibaiKbn != position.getBaibaiKbn()) {
          FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this,
              "plural_shohin_baibai"), null, null, this,
              null, null);
          enableComponent(true, true);
          return;
        }
        positionNos.add(position);
      }
    }
    // 選択なし時、メッセージを表示
    if (positionNos.isEmpty()) {
      FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this,
          "no_kessai_position"), null, null, this,
          null, null);
      enableComponent(true, true);
      return;
    }

    // 注文入力画面へ遷移
    Intent intent = new Intent(PositionListActivity.this, OrderInputActivity.class);
    // The origin marker, product code and selected positions go to the order input screen;
    // controls stay disabled until onResume reloads.
    intent.putExtra("from_kbn", FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU);
    intent.putExtra("shohin_code", shohinCode);
    intent.putExtra("position_list", new PositionInfoList(positionNos));
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }
  
  /**
   * Swaps between list and confirmation by toggling the overlay and every main control; the main
   * layout id returns to the list, any other value opens the overlay.
   */
  private void changeView(int main) {
    if (main == R.layout.layout_position_main){
      confView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
      btnAllKessai.setVisibility(View.VISIBLE);
      btnKessai.setVisibility(View.VISIBLE);
      btnTategyokuSeiri.setVisibility(View.VISIBLE);
      btnSelect.setVisibility(View.VISIBLE);
      btnUpdate.setVisibility(View.VISIBLE);
      btnSearch.setVisibility(View.VISIBLE);
      btnBack.setVisibility(View.VISIBLE);
      numSumTv.setVisibility(View.VISIBLE);
      buyPriceTv.setVisibility(View.VISIBLE);
      sellPriceTv.setVisibility(View.VISIBLE);
      sonekiSumTv.setVisibility(View.VISIBLE);
      swapSumTv.setVisibility(View.VISIBLE);
      confFlg = false;
    }else{
      // The password field is refilled from storage each time the overlay opens, discarding text
      // from an earlier attempt.
      initTradePass();//取引パスワード
      confView.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
      btnAllKessai.setVisibility(View.GONE);
      btnKessai.setVisibility(View.GONE);
      btnTategyokuSeiri.setVisibility(View.GONE);
      btnSelect.setVisibility(View.GONE);
      btnUpdate.setVisibility(View.GONE);
      btnSearch.setVisibility(View.GONE);
      btnBack.setVisibility(View.GONE);
      numSumTv.setVisibility(View.GONE);
      buyPriceTv.setVisibility(View.GONE);
      sellPriceTv.setVisibility(View.GONE);
      sonekiSumTv.setVisibility(View.GONE);
      swapSumTv.setVisibility(View.GONE);
      confFlg = true;
    }
  }
  
  /**
   * 全決済確認
   */
  private void allKessai() {
    // An empty message from FXCommonUtil.checkPassword means the password passed; otherwise the
    // message is shown and nothing is sent.
    String errMsg = FXCommonUtil.checkPassword(this, tradePwEditTv);
    if (!errMsg.isEmpty()) {
      FXCommonUtil.showDialog(null, FXCommonUtil.checkPassword(this, tradePwEditTv),null, null, this, null, null);
      return;
    }
    
    // 全決済要求送信
    FXCommonUtil.saveAndDeleteTradePassword(PositionListActivity.this, tradePwEditTv, tradePwCheckBox);

    ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();
    ClientAgentContainer.getInstance().getErrorManager()
            .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
    // MAPPED形式ClientAgentMessageを生成
    ClientAgentMessage msg = new MappedMessage();

    // Headerを設定
    msg.getHeader().setMessageTypeId("order/DoAllSettlementOrder");
    // A null token makes canContinue return true, so an error or timeout for this request is
    // reported, once per load through errorShowed.
    allKessaiRequestOperation = ca.asyncRequest(msg, this, null);
    // Returns to the list at once; the outcome arrives later through onAllKessaiReply.
    changeView(R.layout.layout_position_main);
  }
  
  /**
   * 個別決済
   * 
   * @param positionInfo 建玉情報
   */
  public void kessai(PositionInfo positionInfo) {
    // オートネットユーザー、または決済可能数量なしの場合は何もしない
    if (((GlobalInfo) this.getApplication()).isAutonetUserFCached() || positionInfo.getKessaiKanoNum() <= 0){
      return;
    }
    // Same hand-off as kessai(): controls stay disabled until onResume reloads.
    enableComponent(false, false);
    // 注文入力画面へ遷移
    Intent intent = new Intent(PositionListActivity.this, OrderInputActivity.class);
    intent.putExtra("from_kbn", FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU);
    intent.putExtra("shohin_code", positionInfo.getShohinCd());
    // This local list shadows the positionList field and holds only the one position.
    List<PositionInfo> positionList = new ArrayList<PositionInfo>();
    positionList.add(positionInfo);
    intent.putExtra("position_list", new PositionInfoList(positionList));
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  /**
   * リクエスト送信後の返信を受け取る。
   * 
   */
  public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object tokens) {
    // 応答メッセージ情報取得
    String messageId = reply.getHeader().getMessageTypeId();
    // 建玉一覧の場合、
    if (StringUtil.equals(messageId, "reference/GetOpenContractList")) {
      onPositionReply(reply, tokens);
    }
    // レート一覧の場合、
    else if (StringUtil.equals(messageId, "price/GetLatestPrice")) {
      onRateReply(reply);
    }
    // 決済の場合、
    else if (StringUtil.equals(messageId, "order/DoAllSettlementOrder")) {
      onAllKessaiReply(reply);
    }
    if (StringUtil.equals(messageId, "reference/GetOpenContractList")
        || StringUtil.equals(messageId, "price/GetLatestPrice")) {
      // Whichever of the two replies arrives last finishes the load: build the rate map, subscribe
      // to live prices for the collected pairs, value every position, fill the summary, unlock the
      // controls and clear select-all. setRateInfo must run before calcSoneki because valuation
      // reads forCalcMap.
      if (positionReplied && rateReplied) {
        setRateInfo();
        controlReal(true);
        calcSoneki();
        displaySumInfo();
        enableComponent(true, true);
        resetBtnSelect(false);
        positionListAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * リクエストをリプライ
   * 
   * @param reply リプライデータ
   * @param tokens リクエストバラメタ
   */
  private void onPositionReply(ClientAgentMessage reply, Object tokens) {
    // Replies arriving after cancelRequest cleared the operation map, or without a page token, are
    // ignored.
    if (positionRequestOperationArray.size() == 0 || tokens == null) return;
    int page = (Integer) tokens;
    final FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(this, reply, null);
    if (result == FXConstCommon.ReplyResultEnum.HAS_ERR) {
      // An error on any page aborts the whole load; cancelRequest re-enables controls and
      // positionReplied stays false, so the list is not rebuilt.
      cancelRequest();
    } else {
      // Replies are kept by page so editPositionInfo can read them in page order.
      positionMsgArray.put(page, reply);
      // Only page 0 is used for the page count: totalCount 2500 gives 2500/1000 rounded up = 3
      // pages, replyPageCount 3, and the chain for pages 1 and 2 starts here.
      if (page == 0) {
        String totalCount = (String) reply.getFieldValue("totalCount");
        BigDecimal total = new BigDecimal(totalCount);
        BigDecimal pageSize = new BigDecimal("1000");
        requestPageCount = total.divide(pageSize, 0, RoundingMode.UP).intValue();
        replyPageCount = requestPageCount;
        if (requestPageCount > 1) {
          delayRequestPositionInfo();
        }
      }
      // Counts down per received page: with 3 pages it goes 2, 1, 0 and the list is built after
      // the last page. With totalCount 0 it goes from 0 to -1 and an empty list is built from page
      // 0.
      replyPageCount--;
      if (replyPageCount <= 0) {
        editPositionInfo();
        // Clearing the operation map makes stray page replies return early and lets canContinue
        // ignore their errors.
        positionRequestOperationArray.clear();
        positionReplied = true;
      }
    }
  }

  /**
   * リクエスト情報を編集
   */
  @SuppressWarnings("unchecked")
  private void editPositionInfo() {
    // Rebuilds positions and the pair list from scratch, reading pages from 0 upward.
    positionList.clear();
    currencyPairList.clear();
    for (int i = 0; i < positionMsgArray.size(); i++) {
      ClientAgentMessage msg = positionMsgArray.get(i);
      // 返信の場合
      if (msg != null && msg.getFieldValue("openContractList") != null) {
        List<MappedRecordData> records = (List<MappedRecordData>) msg.getFieldValue("openContractList");
        for (MappedRecordData record : records) {
          PositionInfo positionInfo = new PositionInfo();
          // 約定番号
          positionInfo.setYakujoSeritsuNo((String) record.getFieldValue("cContractId"));

          // 約定枝番
          positionInfo.setYakujoSeritsuNoSeq(Integer.parseInt((String) record.getFieldValue("cSubNo")));

          // 対象レート情報設定
          String shohinCd = (String) record.getFieldValue("currencyPair");
          positionInfo.setShohinCd(shohinCd);
          //商品一覧：通貨ペアリスト
          if (!currencyPairList.contains(shohinCd)) {
            currencyPairList.add(shohinCd);
            if (FXCommonUtil.isCrossCurrency(shohinCd)) {
              currencyPairList.add(FXCommonUtil.getKessaiCurrency(shohinCd));
            }
          }
          // 売買区分
          positionInfo.setBaibaiKbn(FXConstCommon.BaibaiKbnEnum.getEnum((String) record.getFieldValue("buySellType")));

          // 数量取得
          String quantity = (String) record.getFieldValue("noSettledAmount");

          // 約定可能数量取得
          String kouryoSuuryo = (String) record.getFieldValue("possibleOrderAmount");

          // 売買単位数取得
          BigDecimal tgtXauDecimal =
              ProductsInfo.getInstance().getTradeUnit(shohinCd);

          // Quantities arrive in base units and are shown in trade units, rounded down: 25000 with
          // a unit of 10000 gives 2. The settlement instruction quantity starts at the full
          // settleable quantity. With no known unit, none of these quantity fields is set.
          if (tgtXauDecimal != null) {

            // 建玉数量を設定
            positionInfo.setPositionNum(new BigDecimal(quantity).divide(tgtXauDecimal, 0,
                RoundingMode.DOWN).toPlainString());
            positionInfo.setKessaiKanoNum(new BigDecimal(kouryoSuuryo).divide(tgtXauDecimal, 0, RoundingMode.DOWN)
                .intValue());

            // 決済指示数量を設定
            positionInfo.setKessaiShikkoNum(String.valueOf(positionInfo.getKessaiKanoNum()));
          }

          // The execution price is shown at the product's decimal scale, rounded toward negative
          // infinity.
          int scale = FXCommonUtil.getScale(this, shohinCd);
          // 約定価格を設定
          String kessyouTanka = (String) record.getFieldValue("executionPrice");
          positionInfo.setYakujoKakakuKin(FXCommonUtil.getDoubleDisplayString(kessyouTanka, scale,
              RoundingMode.FLOOR));

          // 約定日時を設定
          String strYakujoSeritsuDt = (String) record.getFieldValue("executionDateTime");
          // The execution time string is converted to milliseconds and formatted again for display
          // with seconds.
          long timeInMillis = DateTimeUtil.stringToMiliSec(strYakujoSeritsuDt);
          positionInfo.setYakujoSeritsuDt(DateTimeUtil.formatDisplaySimpleDateTimeSeconds(timeInMillis));

          // スワップ金額を設定
          positionInfo.setSpKin((String) record.getFieldValue("baseSwapInterest"));

          // 評価損益額を設定
          positionInfo.setHyokaSonekiKin((String) record.getFieldValue("baseSpotPl"));

          // バージョン
          positionInfo.setVersion((String) record.getFieldValue("version"));

          // 評価価格
          positionInfo.setEvaluationPrice((String) record.getFieldValue("evaluationPrice"));
          
          positionList.add(positionInfo);
        }
      }
    }
  }

  /**
   *　リアルを購読
   * @param isAdd true:購読　　false:購読解除
   */
  private void controlReal(boolean isAdd) {
    // Adds or removes handlers and subscriptions on both the price and tradeprice channels for
    // each pair in currencyPairList; isSubScribed keeps either direction from running twice.
    ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();
    if (isAdd) {
      if (!isSubScribed) {
        ca.addMessageHandler("price", this);
        ca.addMessageHandler("tradeprice", this);
        // If a subscribe call throws, both handlers are removed, the error is shown and
        // isSubScribed stays false.
        try {
          for (String currencyPair : currencyPairList) {
            ca.subscribe("price", currencyPair);
            ca.subscribe("tradeprice", currencyPair);
          }
          isSubScribed = true;
        } catch (SystemException e) {
          ca.removeMessageHandler("price", this);
          ca.removeMessageHandler("tradeprice", this);
          FXCommonUtil.onErrorShowError(PositionListActivity.this, e);
        }
      }
    } else {
      if (isSubScribed) {
        ca.removeMessageHandler("price", this);
        ca.removeMessageHandler("tradeprice", this);
        for (String currencyPair : currencyPairList) {
          ca.unsubscribe("price", currencyPair);
          ca.unsubscribe("tradeprice", currencyPair);
        }
        isSubScribed = false;
      }
    }
  }

  /**
   * 購読した情報を返信。
   * 
   * @param noticeMessage 返信した情報
   */
  public void onNoticeMessage(ClientAgentMessage noticeMessage) {
    // Notices arriving after unsubscribing are ignored.
    if (!isSubScribed) return;
    String messageId = noticeMessage.getHeader().getMessageTypeId();
    if (StringUtil.equals(messageId, "price")) {// レート情報返信
      // Only symbols in forCalcMap, that is pairs held in positions that also had a snapshot
      // price, are handled.
      String subscribeKey = (String) noticeMessage.getFieldValue("symbolCode");
      if (forCalcMap.containsKey(subscribeKey)) {
        boolean changeFlg = false;
        ItemsForCalcHyokaSoneki map = forCalcMap.get(subscribeKey);
        if (map != null) {
          // Commas are stripped so values compare as plain numbers; "-" means no quote and never
          // overwrites a stored price. Ask goes into the sell quote and bid into the buy quote, as
          // in setRateInfo.
          String kaiSengo = ((String) noticeMessage.getFieldValue("askPrice")).replaceAll(",", "");
          String uriSengo = ((String) noticeMessage.getFieldValue("bidPrice")).replaceAll(",", "");
          if (!kaiSengo.equals("-") && !StringUtil.equals(kaiSengo, map.getSellSairyoKehai())) {
            map.setSellSairyoKehai(kaiSengo);
            changeFlg = true;
          }
          if (!uriSengo.equals("-") && !StringUtil.equals(uriSengo, map.getBuySairyoKehai())) {
            map.setBuySairyoKehai(uriSengo);
            changeFlg = true;
          }
          // Recalculation and redraw happen only when a stored value changed, so repeated
          // identical ticks do no work.
          if (changeFlg) {
            calcSoneki();
            displaySumInfo();
            positionListAdapter.notifyDataSetChanged();
          }
        }
      }
    } else if (StringUtil.equals(messageId, "tradeprice")) {// 約定レート情報返信
      String subscribeKey = (String) noticeMessage.getFieldValue("symbolCode");
      if (forCalcMap.containsKey(subscribeKey)) {
        boolean changeFlg = false;
        ItemsForCalcHyokaSoneki map = forCalcMap.get(subscribeKey);
        if (map != null) {
          // Same handling for the last traded price and the previous settlement price.
          String nowTradePrice = ((String) noticeMessage.getFieldValue("lastPrice")).replaceAll(",", "");
          String prevStlPrice = ((String) noticeMessage.getFieldValue("prevSettPrice")).replaceAll(",", "");
          if (!nowTradePrice.equals("-") && !StringUtil.equals(nowTradePrice, map.getTradePrice())) {
            map.setTradePrice(nowTradePrice);
            changeFlg = true;
          }
          if (!prevStlPrice.equals("-") && !StringUtil.equals(prevStlPrice, map.getSettlementPrice())) {
            map.setSettlementPrice(prevStlPrice);
            changeFlg = true;
          }
          if (changeFlg) {
            calcSoneki();
            displaySumInfo();
            positionListAdapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

  /**
   * 全決済のリプライ。
   * 
   * @param reply リプライーのレスポンスを取得
   */
  private void onAllKessaiReply(ClientAgentMessage reply) {
    // A null operation means the request was cancelled in onDestroy or already answered, so the
    // reply is dropped.
    if (allKessaiRequestOperation == null) return;
    allKessaiRequestOperation = null;
    // On success a dialog confirms receipt and the whole list is reloaded; on error only the
    // controls are re-enabled.
    if (FXCommonUtil.isReplyOk(this, reply, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
      FXCommonUtil.showDialog(null, this.getString(R.string.all_kessai_uketuke), null, null, this, null, null);
      // 再度取得
      request();
    } else {
      enableComponent(true, true);
    }
  }

  /**
   *  レート情報のリプライ。
   * 
   * @param reply リプライーのレスポンスを取得
   */
  @SuppressWarnings("unchecked")
  private void onRateReply(ClientAgentMessage reply) {
    // Drops a reply whose request was cancelled, since cancelRequest nulls rateRequestOperation.
    if (rateRequestOperation == null) return;
    rateRequestOperation = null;
    // Marked as replied even on error, so the load still completes; rateReplyRecords then stays
    // null, forCalcMap stays empty and live notices are ignored for that load.
    rateReplied = true;
    final FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(this, reply, null);
    if (result != FXConstCommon.ReplyResultEnum.HAS_ERR) {
      if (reply.getFieldValue("priceList") != null) {
        rateReplyRecords = (List<MappedRecordData>) reply.getFieldValue("priceList");
      }

    }
  }

  /**
   * MAPRecordDataをパースして評価損益Mapに格納する。
   */
  private void setRateInfo() {
    // Builds one ItemsForCalcHyokaSoneki per needed pair from the snapshot, keyed by the product
    // id with SPOT_ removed; any price equal to "-" is left unset.
    if (rateReplyRecords == null) return;
      for (MappedRecordData record : rateReplyRecords) {
        // 対象レート情報設定
        String shohinCd = ((String) record.getFieldValue("productId")).replaceAll("SPOT_", "");

        // 返信レートの商品ID存在チェック
        if (!currencyPairList.contains(shohinCd)) continue;

        ItemsForCalcHyokaSoneki map = new ItemsForCalcHyokaSoneki();
        String buyPrice;
        String sellPrice;
        String trdPrice;
        String stlPrice;
        // 買い最良気配単価を取得
        buyPrice = (String) record.getFieldValue("bidStreamingPrice");
        if (!StringUtil.equals(buyPrice, "-")) {
          map.setBuySairyoKehai(buyPrice);
        }
        // 売り最良気配単価を取得
        sellPrice = (String) record.getFieldValue("askStreamingPrice");
        if (!StringUtil.equals(sellPrice, "-")) {
          map.setSellSairyoKehai(sellPrice);
        }

        //約定レートを取得
        trdPrice = (String) record.getFieldValue("tradePrice");
        if (!StringUtil.equals(trdPrice, "-")) {
          map.setTradePrice(trdPrice);
        }
        //清算レートを取得
        stlPrice = (String) record.getFieldValue("settlementPrice");
        if (!StringUtil.equals(stlPrice, "-")) {
          map.setSettlementPrice(stlPrice);
        }

        forCalcMap.put(shohinCd, map);
      }
  }

  /**
   * 評価損益を計算
   */
  private void calcSoneki() {
    // Each position is valued against forCalcMap through FXCommonUtil.calcHyokaSoneki;
    // displaySumInfo reads getHyokaSonekiKin afterwards, so this must run first.
    for (PositionInfo pos : positionList) {
      FXCommonUtil.calcHyokaSoneki(pos, forCalcMap, false);
    }
  }

  /**
   * サマリー情報を表示する。
   */
  private void displaySumInfo() {
    // An empty list shows zeros in white and skips the averages.
    if (positionList.isEmpty()) {
      numSumTv.setText("0");
      sonekiSumTv.setText("0");
      swapSumTv.setText("0");
      buyPriceTv.setText("0");
      sellPriceTv.setText("0");
      sonekiSumTv.setTextColor(Color.WHITE);
      swapSumTv.setTextColor(Color.WHITE);
      return;
    }

    BigDecimal quantitySum = BigDecimal.ZERO;
    BigDecimal buyKakakuSum = BigDecimal.ZERO;
    BigDecimal sellKakakuSum = BigDecimal.ZERO;
    BigDecimal totalHyokaSoneki = BigDecimal.ZERO;
    BigDecimal totalSp = BigDecimal.ZERO;
    BigDecimal tempBuyPrice;
    BigDecimal tempSellPrice;
    boolean sameShohinCode = true;
    String strShohinCode = "";
    //買い合計
    int buyNumSum = 0;
    //売り合計
    int sellNumSum = 0;
    
    // sameShohinCode turns false as soon as a second product appears; strShohinCode keeps the
    // first product, whose scale is used for the averages.
    for (PositionInfo pos : positionList) {
      if (sameShohinCode) {
        if (StringUtil.isEmptyIgnoreNull(strShohinCode)) {
          strShohinCode = pos.getShohinCd();
        } else {
          if (!StringUtil.equals(strShohinCode, pos.getShohinCd())) {
            sameShohinCode = false;
          }
        }
      }

      // 合計数量
      quantitySum = quantitySum.add(new BigDecimal(pos.getPositionNum()));
      // 評価損益合計
      totalHyokaSoneki = totalHyokaSoneki.add(new BigDecimal(pos.getHyokaSonekiKin()));
      // SWAP合計
      totalSp = totalSp.add(new BigDecimal(pos.getSpKin().replaceAll(",", "")));
      // 買い,売り約定価格
      String yakujoKakaku = pos.getYakujoKakakuKin().replaceAll(",", "");
      // Averages are weighted by quantity: buys of 2 at 100.5 and 3 at 101.0 give (201.0 + 303.0)
      // / 5 = 100.8, cut down to the product's scale. Positions with an empty price are left out
      // of the averages but still counted in the totals.
      if (!StringUtil.isEmptyIgnoreNull(yakujoKakaku)) {
        tempBuyPrice = new BigDecimal(yakujoKakaku);
        tempSellPrice = new BigDecimal(yakujoKakaku);

        if (FXConstCommon.BaibaiKbnEnum.BUY == pos.getBaibaiKbn()) {// 買い
          buyKakakuSum = buyKakakuSum.add(tempBuyPrice.multiply(new BigDecimal(pos.getPositionNum())));
          buyNumSum = buyNumSum + Integer.parseInt(pos.getPositionNum());

        } else if (FXConstCommon.BaibaiKbnEnum.SELL == pos.getBaibaiKbn()) {// 売り
          sellKakakuSum = sellKakakuSum.add(tempSellPrice.multiply(new BigDecimal(pos.getPositionNum())));
          sellNumSum = sellNumSum + Integer.parseInt(pos.getPositionNum());
        }
      }

    }

    // 数量合計を設定
    numSumTv.setText(FXCommonUtil.getIntegerDisplayString(quantitySum.toString()));

    // 評価損益合計を設定
    sonekiSumTv.setText(FXCommonUtil.getIntegerDisplayString(totalHyokaSoneki.toPlainString()));
    // Negative totals are shown in red, zero and positive in white.
    if (totalHyokaSoneki.compareTo(BigDecimal.ZERO) < 0) {
      sonekiSumTv.setTextColor(Color.RED);
    } else {
      sonekiSumTv.setTextColor(Color.WHITE);
    }
    // SWAP合計
    swapSumTv.setText(FXCommonUtil.getIntegerDisplayString(totalSp.toPlainString()));
    if (totalSp.compareTo(BigDecimal.ZERO) < 0) {
      swapSumTv.setTextColor(Color.RED);
    } else {
      swapSumTv.setTextColor(Color.WHITE);
    }

    // With no product filter and more than one product in the list, both averages show "-" instead
    // of mixing prices of different products.
    if (StringUtil.isEmptyIgnoreNull(shohinCdForSearch) && !sameShohinCode) {
      buyPriceTv.setText("-");
      sellPriceTv.setText("-");
    } else {
      // 平均価格(買い)を設定
      if (buyNumSum == 0 || buyKakakuSum.compareTo(BigDecimal.ZERO) == 0) {
        // A side with no quantity or a zero price sum shows the hyphen string, which also keeps
        // the division below from dividing by zero.
        buyPriceTv.setText(getString(R.string.hyphen));
      } else {
        buyPriceTv.setText(FXCommonUtil.getDoubleDisplayString(String.format("%s", buyKakakuSum
            .divide(new BigDecimal(buyNumSum), FXCommonUtil.getScale(this, strShohinCode),
                RoundingMode.DOWN))));
      }
      // 平均価格(売り)を設定
      if (sellNumSum == 0 || sellKakakuSum.compareTo(BigDecimal.ZERO) == 0) {
        sellPriceTv.setText(getString(R.string.hyphen));
      } else {
        sellPriceTv
            .setText(FXCommonUtil.getDoubleDisplayString(String.format("%s", sellKakakuSum
                .divide(new BigDecimal(sellNumSum), FXCommonUtil.getScale(this, strShohinCode),
                    RoundingMode.DOWN))));
      }
    }
  }

  /**
   * 画面初期化
   */
  private void initComponent() {
    // Adapterを作成
    positionListAdapter = new PositionListAdapter(getApplicationContext(), positionList, this);
    progressBar = (LinearLayout)findViewById(R.id.progress_bar);
    // Viewを取得
    listView = (ListView) this.findViewById(R.id.position_list);
    // データの内容をビューに転送
    listView.setAdapter(positionListAdapter);
    //  全決済ボタン
    btnAllKessai = (Button) this.findViewById(R.id.all_kessai);
    btnAllKessai.setOnClickListener(this);
    // 決済ボタン
    btnKessai = (Button) this.findViewById(R.id.kessai);
    btnKessai.setOnClickListener(this);
    // 建玉整理ボタン
    btnTategyokuSeiri = (Button) this.findViewById(R.id.tategyoku_seiri);
    btnTategyokuSeiri.setOnClickListener(this);
    // 選択boxボタン
    btnSelect = (Button) this.findViewById(R.id.btn_select);
    btnSelect.setOnClickListener(this);
    // Selection starts cleared; resetBtnSelect later keeps background and state in step.
    btnSelect.setSelected(false);
    
    LinearLayout btnLinearLayout = (LinearLayout) this.findViewById(R.id.layout_select_or_not);
    btnLinearLayout.setOnClickListener(this);

    // For flagged users the select button is hidden but keeps its space in the layout.
    if (((GlobalInfo) this.getApplication()).isAutonetUserFCached()) {
      btnSelect.setVisibility(View.INVISIBLE);
    }
    //  更新ボタン
    btnUpdate = (ImageButton) this.findViewById(R.id.button_update);
    btnUpdate.setOnClickListener(this);
    // 銘柄検索
    btnSearch = (Button) this.findViewById(R.id.tategyoku_search);
    btnSearch.setOnClickListener(this);
    // 戻るボタン
    btnBack = (Button) this.findViewById(R.id.btn_back);
    btnBack.setOnClickListener(this);
    // 参照
    btnBack.setText(R.string.reference);
    // サマリー情報
    numSumTv = (TextView) this.findViewById(R.id.sum_position);

    buyPriceTv = (TextView) this.findViewById(R.id.buy_avgprice);
    sellPriceTv = (TextView) this.findViewById(R.id.sell_avgprice);
    // キャンセルボタン
    btnNo = (Button) this.findViewById(R.id.btn_cancel);
    btnNo.setOnClickListener(this);
    // 決定ボタン
    btnAllKessai2 = (Button) this.findViewById(R.id.btn_all_kessai);
    btnAllKessai2.setOnClickListener(this);
    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // 全決済確認画面
    tradePwCheckBox = (CheckBox) this.findViewById(R.id.pwd_check);
    tradePwCheckBox.setOnClickListener(this);
    // 取引パスワード
    tradePwEditTv = (EditText) this.findViewById(R.id.edit_trade_pw);
    // Focus and click both run FXCommonUtil.changeText on the password field, and the key listener
    // hides the keyboard on Enter.
    tradePwEditTv.setOnFocusChangeListener(this);
    tradePwEditTv.setOnClickListener(this);
    tradePwEditTv.setOnKeyListener(this);
    sonekiSumTv = (TextView) this.findViewById(R.id.sum_soneki);
    swapSumTv = (TextView) this.findViewById(R.id.sum_swap);
  }
  
  /**
   * 取引パスワードを初期化
   */
  public void initTradePass() {
    // Fills the field from the value stored under "trade_pw" and ticks the checkbox when one
    // exists; otherwise both are cleared.
    String tempPassword =
        FXCommonUtil.getString(PositionListActivity.this, "trade_pw", "");
    if (!tempPassword.isEmpty()) {
      tradePwEditTv.setText(tempPassword);
      tradePwCheckBox.setChecked(true);
    } else {
      tradePwEditTv.setText("");
      tradePwCheckBox.setChecked(false);
    }
  }

  /**
   * リクエストがキャンセルされた時に実行します。
   * 
   * @param requestMessage 要求メッセージ
   * @param tokens リクエストトークン
   */
  public void onCanceled(ClientAgentMessage requestMessage, Object tokens) {
    // Any cancelled request resets the whole load and re-enables the controls.
    cancelRequest();
  }

  /**
   * Errors and timeouts are reported at most once per load, since request resets errorShowed;
   * canContinue filters out requests that were already cancelled.
   */
  public void onError(SystemException exception, Object tokens) {
    if (canContinue(tokens)) {
      if (!errorShowed) {
        cancelRequest();
        FXCommonUtil.onErrorShowError(PositionListActivity.this, exception);
        errorShowed = true;
      }
    }
  }

  public void onTimeout(ClientAgentMessage requestMessage, Object tokens) {
    if (canContinue(tokens)) {
      if (!errorShowed) {
        cancelRequest();
        FXCommonUtil.onTimeoutShow(PositionListActivity.this, false, null);
        errorShowed = true;
      }
    }
  }

  /**
   * The price token counts only while its operation is pending, any other non-null token, such as
   * a page number, only while page requests are outstanding, and a null token, as used for
   * settle-all, always counts.
   */
  private boolean canContinue(Object tokens) {
    if (tokens != null) {
      if (tokens instanceof String
          && StringUtil.equals((String) tokens, "price/GetLatestPrice")) {
        return rateRequestOperation != null;
      }
      if (positionRequestOperationArray.size() == 0) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * @return boolean true activity 可能 false activity使用できません。
   */
  public boolean canAction() {
    // Lets callers outside this class check whether actions are currently allowed.
    return canAction;
  }

  /*
   * (非 Javadoc)
   * 
   * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
  */
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Enter pressed in the password field hides the soft keyboard and is consumed; other keys pass
    // through.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
          inputMethodManager.hideSoftInputFromWindow(tradePwEditTv.getWindowToken(), 0);
          return true;
        default:
          break;
      }
    }
    return false;
  }
  
  /**
   * Dialog dismiss listener that re-enables every control when the dialog closes.
   */
  class DialogOnDismissListener implements DialogInterface.OnDismissListener{

    @Override
    public void onDismiss(DialogInterface dialog) {
        enableComponent(true, true);
      }
    }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // While the confirmation overlay is open, Back is consumed and does nothing; otherwise normal
    // handling applies.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if(confFlg){
        return true;
      }
    } 
    return super.onKeyDown(keyCode, event);
  }
}
