/*
 * Shows the details of one related group of orders received in the "order_detail" extra, with one
 * inflated block per order, and offers update, cancel and per-order history navigation. When any
 * order has a relay order id, or the first order is a settlement order of type OCO1, OCO2 or
 * SINGLE, one "reference/GetOrderStateHistory" request is sent per collected order id, spaced 550
 * ms apart on the main looper, while the buttons are disabled and the progress bar shows. Replies
 * arrive in onReply with the order id as token; once every awaited id has replied, child order ids
 * go into the views registered during inflation, the settlement position list is shown, and the
 * buttons are re-enabled. Timeouts, errors and onDestroy cancel all outstanding requests, and an
 * empty operation list makes later callbacks do nothing.
 */
package elnenia.com.stock365.mobile.accountInfo.orderList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.AccountUtil;
import elnenia.com.stock365.mobile.accountInfo.orderList.orderHistory.OrderHistoryActivity;
import elnenia.com.stock365.mobile.accountInfo.positionList.PositionInfo;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.order.cancel.OrderCancelActivity;
import elnenia.com.stock365.mobile.order.change.OrderUpdateActivity;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * 注文詳細画面
 * 
 */
public class OrderDetailActivity extends ModalBaseActivity implements View.OnClickListener, View.OnTouchListener, AsyncReplyHandler {

    /** inflater */
    private LayoutInflater mInflater;

    /**
     * Outer scroll container; onTouch toggles its touch interception so the nested settlement list
     * can scroll inside it.
     */
    private ScrollView scrollView;

    /** プログレスバー */
    private LinearLayout progressBar;
    /** 注文変更ボタン */
    private Button btnOrderUpdate;
    /** 注文取消しボタン */
    private Button btnOrderCancel;

    /** 注文一覧画面からデータを取得して、遷移 */
    private RelatedChumonInfos chumonInfos;
    /** 注文番号 */
    private String orderNum;

    /** 通貨ペア */
    private String currencyPair;

    /** エラー画面は一回だけ出すように */
    private boolean errorShowed;

    /** ボタンクリック可能フラグ */
    private boolean clickable = true;
    
    /** 注文履歴情報非同期処理配列 */
    private final List<AsyncRequestOperation> orderHistoryRequestOpList = new ArrayList<AsyncRequestOperation>();
    
    /**
     * Order id to child order ids (the cOrderId values) taken from each reply's childrenOrderList;
     * read only after every reply has arrived.
     */
    private final Map<String, List<String>> childOrderIdMap = new HashMap<String, List<String>>();
    
    /**
     * Order ids whose history replies are still awaited; onReply removes each one as it arrives,
     * and an empty list marks that every reply is in.
     */
    private final List<String> requestOrderIdList = new ArrayList<String>();
    /**
     * Order ids still to be sent, copied from requestOrderIdList before the order views are built
     * and consumed one at a time by requestOrderHistory; editSingleOrder reads whether it is empty
     * to decide if child ids will be filled in later.
     */
    private final List<String> requestOrderIdListForRequest = new ArrayList<String>();

    /** 注文履歴情報リクエスト送信用ハンドラ */
    private final Handler orderHistoryHandler = new Handler(Looper.getMainLooper());
    
    /** 返済決済かどうか */
    private boolean isKessaiOrder = false;
    
    /**
     * Child order id TextView per order acceptance number, registered by editSingleOrder only when
     * history requests will be sent, and filled once every reply has arrived.
     */
    private final Map<String, TextView> childTextViewMap = new HashMap<String, TextView>();

    /** 子注文確認リスト */
    private final List<String> isChildOrderList = new ArrayList<String>();
    
    /** oncreate */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited hasEnoughMem flag is false, the screen sets no layout and sends no
        // requests.
        if (!hasEnoughMem) {
            return;
        }
        setContentView(R.layout.layout_order_detail);
        initComponent();

    }

    /**
     * 注文
     * @param chumon 注文情報
     * @return item 取得したView
     */
    private View editSingleOrder(final ChumonJoho chumon) {

        // Inflated without a parent; initComponent adds the returned view to layout_order_detail.
        View item = mInflater.inflate(R.layout.layout_order_detail_single, null);
        // 注文種別
        ((TextView) item.findViewById(R.id.order_type)).setText(chumon.getCompositeType().getName());
        // 親注文ID
        TextView txt = (TextView)item.findViewById(R.id.replay_order_id);
        String relayOrderId = chumon.getRelayOrderId();
        String hyphen = getString(R.string.hyphen);
        
        // A null or empty relay order id shows the hyphen string.
        txt.setText(StringUtil.isEmptyIgnoreNull(relayOrderId) ? hyphen : relayOrderId);
        
        // 商品
        TextView tmp3 = (TextView)item.findViewById(R.id.shohin);
        String shohin = chumon.getShohinCD();
        tmp3.setText(shohin);
        
        // 売買区分
        ((TextView)item.findViewById(R.id.baibai)).setText(chumon.getBaibaiKbn().getName());
        
        //トリガー
        ((TextView)item.findViewById(R.id.trigger_price)).setText(FXCommonUtil.getHyphenWhenInvalid(chumon.getChumonTriggerKakaku()));
        // 値段
        txt = (TextView)item.findViewById(R.id.price);
        
        FXConstCommon.ShikkoCndEnum shikkoCndEnum = chumon.getShikkoCnd();
        
        // For a trigger execution condition the price field shows a hyphen, because the trigger
        // price is shown in its own field above.
        if(shikkoCndEnum == FXConstCommon.ShikkoCndEnum.TRIGGLE){
            txt.setText(hyphen);
        }else{
            txt.setText(FXCommonUtil.getHyphenWhenInvalid(chumon.getChumonKakakuKin()));
        }
        // 注文数量
        ((TextView)item.findViewById(R.id.ordering_num)).setText(FXCommonUtil.getIntegerDisplayString(chumon.getChumonNum()));
        
        // 注文状況
        ((TextView)item.findViewById(R.id.chumon_jokyo)).setText(chumon.getChumonJokyo());
        
        // 新規/決済
        txt = (TextView)item.findViewById(R.id.shinki_kessai);

        // The new/settle label is shown only when it is set and the FIFO flag is not "1";
        // otherwise a hyphen.
        if(chumon.getShinkiKessaiKbn() != null && !StringUtil.equals(chumon.getFifoFlg(), "1")){
            txt.setText(chumon.getShinkiKessaiKbn().getName());
        }else{
            txt.setText(hyphen);
        }
        
        // 執行条件
        txt = (TextView)item.findViewById(R.id.shikko_cnd);
        
        if(shikkoCndEnum == null) {
            txt.setText(hyphen);
        } else {
            txt.setText(shikkoCndEnum.getName());
        }
        
        // 約定数量
        txt = (TextView)item.findViewById(R.id.yakujo_num);

        String yakujoNum = chumon.getYakujyoNum();
        
        if(StringUtil.isEmptyIgnoreNull(yakujoNum)){
            txt.setText(hyphen);
        }else{
            txt.setText(FXCommonUtil.getIntegerDisplayString(yakujoNum));
        }
        
        // 注文受付番号
        String chumonNo = chumon.getChumonUketsukeNo();
        
        ((TextView)item.findViewById(R.id.chumon_no)).setText(chumonNo);
        // 注文受付日時
        ((TextView)item.findViewById(R.id.chumon_dt)).setText(chumon.getChumonUketsukeDT());
        // 注文手法
        
        String chumonShuho = chumon.getChumonShuho();

        ((TextView)item.findViewById(R.id.chumon_shuhou)).setText(chumonShuho);
        
        // トレール基準値
        txt = (TextView)item.findViewById(R.id.shiko_base_price);
        
        String trailStartPrice = chumon.getTrailStartPrice();
        
        String trailNehabaKin = chumon.getTrailNehabaKin();
        
        if(trailStartPrice.equals("")){
            txt.setText(hyphen);
        }else{
            txt.setText(FXCommonUtil.getDoubleDisplayString(trailStartPrice));
        }
        
        // トレール値幅
        txt = (TextView)item.findViewById(R.id.trail_nehaba);
        
        if(StringUtil.isEmptyIgnoreNull(trailNehabaKin)){
            txt.setText(hyphen);
        }else{
            txt.setText(FXCommonUtil.getDoubleDisplayString(trailNehabaKin));
        }
        
        // 有効期限
        String yukoKigen = AccountUtil.getDisplayYukoKigen(chumon.getChumonYukoKigenDate(),
                chumon.getChumonYukoKigenKbn());

        ((TextView)item.findViewById(R.id.kigen)).setText(yukoKigen);
        
        // 子注文ID
        txt = (TextView)item.findViewById(R.id.child_order_id);
        // initComponent fills requestOrderIdListForRequest before building the views, so a
        // non-empty list here means history replies will follow. The view is then keyed by
        // acceptance number and filled in onReply; otherwise it shows a hyphen at once.
        if(!requestOrderIdListForRequest.isEmpty()){
            childTextViewMap.put(chumonNo, txt);
        }else{
            txt.setText(hyphen);
        }
      
        Button btnOrderHistory = (Button)item.findViewById(R.id.btn_order_history);
        btnOrderHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clickable is false while history requests are in flight and after the back
                // button, so the history screen opens only after enableComponent(true, false)
                // runs.
                if(clickable){
                    startOrderHistoryActivity(chumon.getChumonUketsukeNo(), shohin);
                }
            }
        });
        
        return item;
    }
    
    /**
     * 注文履歴画面へ遷移する
     * @param chumonNo 注文受付番号
     * @param currencyPair 商品コード
     */
    private void startOrderHistoryActivity(final String chumonNo, final String currencyPair) {
        // The product code is turned into a currency pair through ProductsInfo before it is
        // passed; CLEAR_TOP brings back an existing history screen in the task and closes what is
        // above it.
        Intent intent = new Intent(this, OrderHistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("chumon_history_order_id", chumonNo);
        intent.putExtra("chumon_history_currency_pair", 
                ProductsInfo.getInstance().getCurrencyPair(currencyPair));
        startActivity(intent);
    }

    /** ボタンイベント */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // Disables the buttons and history links without showing the progress bar, so nothing
            // else can be tapped while the screen closes.
            enableComponent(false, false);
            finish();
            break;
        case R.id.btn_update_order:
            Intent updatePageIntent = new Intent(this, OrderUpdateActivity.class);
            // The whole order group is passed on. Request codes 204 and 206 match the result codes
            // checked in onActivityResult.
            updatePageIntent.putExtra("order_update", chumonInfos);
            updatePageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(updatePageIntent, 204);
            break;
        case R.id.btn_cancel_order:
            Intent cancelPageIntent = new Intent(this, OrderCancelActivity.class);
            cancelPageIntent.putExtra("order_delete", chumonInfos);
            cancelPageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(cancelPageIntent, 206);
            break;
        default:
            break;
        }
    }

    /** onActivityResult */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the result code is checked: when the update or cancel screen returns 204 or 206,
        // this detail screen closes too.
        if (resultCode == 204
                || resultCode == 206) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // モーダル画面が消される場合、注文履歴情報処理を中止する
        orderHistoryHandler.removeCallbacksAndMessages(null);
        // Removing the handler callbacks first stops the delayed chain from sending more requests,
        // then the ones already sent are cancelled.
        cancelRequests();
    }
    
    
    /**  
     * [注文履歴情報取得リクエスト]の非同期処理中止  
     */
    private void cancelRequests() {
        for (AsyncRequestOperation operation : orderHistoryRequestOpList) {
            if (operation != null) {
                operation.cancel();
            }
        }
        
        // Clearing the list after cancelling makes onReply, onTimeout and onError ignore any
        // callback that still arrives.
        orderHistoryRequestOpList.clear();
    }

    /** 初期化 */
    private void initComponent() {
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        scrollView = (ScrollView) this.findViewById(R.id.scroll_view);
        // プログレスバー
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);

        // The order group arrives as a Serializable extra; if it is absent, no order views,
        // buttons or requests are set up.
        Intent getIntent = getIntent();
        chumonInfos = (RelatedChumonInfos) getIntent.getSerializableExtra("order_detail");

        boolean canUpdate = false;
        boolean canDelete = false;
        if (chumonInfos != null) {
            List<ChumonJoho> chumonItem = chumonInfos.getCompositeChumonList();

            // 注文情報を取得
            ChumonJoho chumon = chumonItem.get(0);

            // orderNum takes the first order's getChumonNum value, the same value shown as its
            // order quantity, and onReply later adds it to each settlement position's available
            // units.
            orderNum = chumon.getChumonNum();

            // Currency pair for the product, used in onReply for the price scale and the trade
            // unit.
            currencyPair = ProductsInfo.getInstance().getCurrencyPair(chumon.getShohinCD());

            // 注文タイプ
            FXConstCommon.CompositeTypeEnum type = chumon.getCompositeType();

            // 変更ボタンが表示するかどうかの条件：
            if (chumonItem.size() == 1) {
                // Update is offered only when the group holds exactly one order, that order is
                // SINGLE, and it reports isCanUpdate.
                if (type == FXConstCommon.CompositeTypeEnum.SINGLE) {
                    // 注文は一つのみあり、且つ単注文の場合のみ
                    if (chumon.isCanUpdate()) {
                        // 更新できる注文のみ
                        canUpdate = true;
                    }
                }
            }
            /** 注文取消ボタンが表示するかどうかの条件 */
            for (ChumonJoho chumonJoho : chumonItem) {
                if (chumonJoho.isCanCancel()) {
                    // 一つだけの注文でもOKとします
                    canDelete = true;
                }
                /** 親注文IDがあるか */
                String relayOrderId = chumonJoho.getRelayOrderId();
                // Every order with a relay order id is queued for a history request under its
                // acceptance number.
                if (!StringUtil.isEmptyIgnoreNull(relayOrderId)) {
                    String orderId = chumonJoho.getChumonUketsukeNo();
                    requestOrderIdList.add(orderId);
                }
            }

            // 戻るボタン
            Button btnBack = (Button) this.findViewById(R.id.btn_back);
            btnBack.setOnClickListener(OrderDetailActivity.this);
            btnBack.setText(getString(R.string.order_list));
            
            // The button row stays hidden unless at least one action is allowed, and only the
            // allowed buttons are made visible and wired.
            if (canUpdate || canDelete) {
                LinearLayout buttons = (LinearLayout)findViewById(R.id.layout_buttons);
                buttons.setVisibility(View.VISIBLE);
                if (canUpdate) {
                    btnOrderUpdate = (Button) this.findViewById(R.id.btn_update_order);
                    btnOrderUpdate.setVisibility(View.VISIBLE);
                    btnOrderUpdate.setOnClickListener(OrderDetailActivity.this);
                }
                if (canDelete) {
                    btnOrderCancel = (Button) this.findViewById(R.id.btn_cancel_order);
                    btnOrderCancel.setVisibility(View.VISIBLE);
                    btnOrderCancel.setOnClickListener(OrderDetailActivity.this);
                }
            }
            
            //「注文の決済」
            if((type == FXConstCommon.CompositeTypeEnum.OCO1
                    || type == FXConstCommon.CompositeTypeEnum.OCO2
                    || type == FXConstCommon.CompositeTypeEnum.SINGLE) 
                     && chumon.getShinkiKessaiKbn() == FXConstCommon.ShinkiKessaiKbnEnum.KESSAI){
                // Marks a settlement order so that onReply builds the position list. If no
                // relay-id order was queued, the first order's own acceptance number is requested
                // instead; e.g. a SINGLE KESSAI order without a relay id gives one request for its
                // own number.
                isKessaiOrder = true;
                if(requestOrderIdList.isEmpty()){
                    requestOrderIdList.add(chumon.getChumonUketsukeNo());
                }
            }
            
            // Copied before the views are built, because editSingleOrder reads this list to
            // register the child id views.
            requestOrderIdListForRequest.addAll(requestOrderIdList);

            List<ChumonJoho> compositeChumonList = chumonInfos.getCompositeChumonList();

            LinearLayout layoutOrderDetail = (LinearLayout)findViewById(R.id.layout_order_detail);
            for (ChumonJoho chumonJoho : compositeChumonList) {
                layoutOrderDetail.addView(editSingleOrder(chumonJoho));
            }
        }
        
        // Buttons and history links stay disabled, with the progress bar shown, until the last
        // reply has been handled.
        if(!requestOrderIdListForRequest.isEmpty()){
            enableComponent(false, true);
            loadOrderHistoryInfo();
        }
    }
    
    /**
     * 注文履歴情報リクエストを送る
     */
    private void loadOrderHistoryInfo() {
        
        // Ends the chain once every id has been sent.
        if(requestOrderIdListForRequest.isEmpty()){
            return;
        }
        
        
        // Each request is sent 550 ms after the one before, and requestOrderHistory calls back
        // here; e.g. three ids go out at about 550, 1100 and 1650 ms.
        orderHistoryHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                String orderId = requestOrderIdListForRequest.get(0);
                requestOrderHistory(orderId);
            }
            
        }, 550L);
    }
    

    /**
     * 注文履歴情報リクエスト
     * @param orderId 注文受付番号
     */
    private void requestOrderHistory(final String orderId) {

        ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();

        // Resets NETWORK_FAILURE errors held by the error manager before each request.
        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        ClientAgentMessage chumonHistoryRequest = new MappedMessage();
        // The order id passed as token to asyncRequest comes back in onReply, onTimeout and
        // onError to identify the order, and the stored operation lets cancelRequests stop it.
        chumonHistoryRequest.getHeader().setMessageTypeId("reference/GetOrderStateHistory");
        // リクエスト情報を設定
        chumonHistoryRequest.setFieldValue("COrderId", orderId);
        // clientAgent非同期リクエスト
        AsyncRequestOperation requestOperation = clientAgent.asyncRequest(chumonHistoryRequest, this, orderId);
        // 非同期リクエスト操作保存
        orderHistoryRequestOpList.add(requestOperation);
        // リクエストリストから削除
        requestOrderIdListForRequest.remove(orderId);
        // 続け
        loadOrderHistoryInfo();
    }
    
    /**
     * componentの活性化
     * @param enable enable
     */
    private void enableComponent(boolean enable, boolean showProgress) {
        // clickable gates only the history buttons; the update and cancel buttons are enabled
        // directly below. Disabling with showProgress false leaves the progress bar as it was.
        clickable = enable;
        if (enable) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        // These buttons exist only when initComponent made them visible, so null or hidden ones
        // are left alone.
        if (btnOrderUpdate != null && btnOrderUpdate.getVisibility() == View.VISIBLE) {
            btnOrderUpdate.setEnabled(enable);
        }
        if (btnOrderCancel != null && btnOrderCancel.getVisibility() == View.VISIBLE) {
            btnOrderCancel.setEnabled(enable);
        }
    }

    /**
     * カスタムTOUCHイベントを発生させる<br>
     * スクロール画面にリスト表示の場合、スクロールできるようにスクロール画面からスクロールイベントを取り除かれる使用
     * @param v v
     * @param event event
     * @return boolean boolean
     * 
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     *      android.view.MotionEvent)
     */
    public boolean onTouch(final View v, final MotionEvent event) {

        final int action = event.getAction();
        switch (v.getId()) {
        // Only touches on the settlement list are handled: while a finger is down, the ScrollView
        // is told not to intercept, so vertical drags scroll the list rather than the page.
        case R.id.kessai_list:
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // スクロール始まり時にスクロールイベントforbid
                scrollView.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // スクロール終わり時にスクロールイベント再許可
                scrollView.requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
            }
            break;

        default:
            break;
        }
        // Returns false so the ListView still receives and handles the event itself.
        return false;

    }
    
    /**
     * リクエスト
     * @param reply
     * @param request
     * @param token token
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object token) {

        // An empty operation list means the requests were cancelled or every reply was already
        // processed, so late replies are dropped.
        if (orderHistoryRequestOpList.isEmpty()) {
            return;
        }

        String orderId = null;

        if (!(token instanceof String)) {
            return;
        }

        // Only GetOrderStateHistory replies are handled, and their String token is the order id
        // sent with the request.
        if (reply.getHeader().getMessageTypeId().equals("reference/GetOrderStateHistory")) {
            // 注文履歴情報
            orderId = (String) token;
        } else {
            return;
        }
        
        // 返信を処理するIDを削除する
        requestOrderIdList.remove(orderId);
        // 共通のエラーチェックの対象に指定
        boolean showError = FXCommonUtil.isReplyOk(this, reply, null) == FXConstCommon.ReplyResultEnum.HAS_ERR ? true : false;
        // FXCommonUtil.isReplyOk reports the error; the progress bar is hidden and nothing from
        // this reply is stored.
        if (showError) {
            // エラーの場合
            progressBar.setVisibility(View.GONE);

            return;
        }
        
        // Settlement list container, made visible after the last reply only if positions were
        // collected.
        LinearLayout layoutKessai = (LinearLayout) findViewById(R.id.layout_keissai);

        // [注文履歴情報取得リクエスト]発行し、レスポンスされての返済の場合
        if(isKessaiOrder && chumonInfos.getPositionList().isEmpty()) {
            // Positions are built only for a settlement order and only while the list is still
            // empty, so the first reply that adds contracts supplies them.
            List<MappedRecordData> list = (List<MappedRecordData>) reply.getFieldValue("contractList");
            
            if (list != null) {
                // Decimal places for this currency pair, used to floor the execution price.
                int scale = FXCommonUtil.getScale(this, currencyPair);
                    
                for (MappedRecordData recordData : list) {
                    // Contracts whose primary key is "DUMMY-0" are skipped.
                    String pkkey = (String) recordData.getFieldValue("fxCContractPK");
                    // ダミー取引の場合処理しない
                    if (pkkey.equals("DUMMY-0")) {
                        continue;
                    }
                    // 約定済み
                    // 返済リストに表示するポジション情報
                    PositionInfo positionInfo = new PositionInfo();
                    
                    String executionDateTime = (String) recordData.getFieldValue("executionDateTime");
                    
                    // executionDateTime is converted to milliseconds and then formatted to seconds
                    // precision for display.
                    String yakujoSeritsuDt = DateTimeUtil.formatDisplaySimpleDateTimeSeconds(DateTimeUtil.stringToMiliSec(executionDateTime));
                    
                    positionInfo.setYakujoSeritsuDt(yakujoSeritsuDt);
                    
                    String akisBuySellType = (String) recordData.getFieldValue("buySellType");

                    positionInfo.setBaibaiKbn(FXConstCommon.BaibaiKbnEnum.getEnum(akisBuySellType));
                    
                    String executionPrice = (String) recordData.getFieldValue("executionPrice");

                    // The execution price is formatted to the pair's scale, rounding toward
                    // negative infinity.
                    positionInfo.setYakujoKakakuKin(FXCommonUtil.getDoubleDisplayString(executionPrice, scale, RoundingMode.FLOOR));
                    
                    //　注文の注文番号
                    positionInfo.setPositionNum(orderNum);
                    
                    String remain = (String) recordData.getFieldValue("possibleOrderAmount");
                    
                    // possibleOrderAmount is converted into whole trading units, truncated; e.g.
                    // 25000 with a trade unit of 10000 gives 2. Without a trade unit the raw
                    // amount is used.
                    BigDecimal number = new BigDecimal(remain);
                    BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(currencyPair);

                    if (tradeUnit != null) {
                        number = number.divide(tradeUnit, 0, RoundingMode.DOWN);
                    }

                    if (!StringUtil.isEmptyIgnoreNull(orderNum)) {
                        // The settlement quantity shown is orderNum plus these units; e.g.
                        // orderNum "3" and 2 units give "5". When orderNum is empty the quantity
                        // is left unset.
                        BigDecimal result = (new BigDecimal(orderNum)).add(number);
                        String numStr = result.toPlainString();
                        positionInfo.setKessaiShikkoNum(numStr);
                    }
                    
                    // Adds to the list held by chumonInfos, the same object passed to the update
                    // and cancel screens.
                    chumonInfos.getPositionList().add(positionInfo);
                }
            }
        }

        if (reply.getFieldValue("parentOrderList") != null) {

            List<MappedRecordData> replyParentOrderList = (List<MappedRecordData>) reply
                    .getFieldValue("parentOrderList");

            // A non-empty parentOrderList means this order has a parent, so it is recorded as a
            // child order.
            if (replyParentOrderList.size() >= 1) {
                isChildOrderList.add(orderId);
            }
        }

        // 子注文IDを取得する
        if(reply.getFieldValue("childrenOrderList")!= null){
            List<MappedRecordData> replyChildOrderList = (List<MappedRecordData>) reply
                    .getFieldValue("childrenOrderList");

            List<String> childOrderIdList = new ArrayList<String>();

            // Each child adds its cOrderId. An empty childrenOrderList still stores an empty list,
            // which later shows a hyphen.
            for (MappedRecordData recordData : replyChildOrderList) {
                
                String childOrderId = (String) recordData.getFieldValue("cOrderId");

                childOrderIdList.add(childOrderId);

            }

            childOrderIdMap.put(orderId, childOrderIdList);
        }


        // Completion step, reached when no awaited id remains.
        if (requestOrderIdList.isEmpty()) {
            String hyphen = getString(R.string.hyphen);
            // 子注文IDを画面に表示する
            if (!childTextViewMap.isEmpty()) {
                Set<Map.Entry<String, TextView>> entrySet = childTextViewMap.entrySet();
                for (Map.Entry<String, TextView> entry : entrySet) {
                    String chumonId = entry.getKey();
                    TextView childTextView = entry.getValue();
                    List<String> values = childOrderIdMap.get(chumonId);
                    if (values != null && !values.isEmpty()) {
                        // Child ids are joined one per line, e.g. [A, B] gives "A\nB"; no entry or
                        // an empty list shows a hyphen.
                        StringBuilder sb = new StringBuilder();
                        for (String value : values) {
                            if (sb.length() != 0) {
                                sb.append("\n");
                            }
                            sb.append(value);
                        }
                        childTextView.setText(sb.toString());
                    } else {
                        childTextView.setText(hyphen);
                    }
                }
            }

            // 子注文情報
            List<ChumonJoho> compositeChumonList = chumonInfos.getCompositeChumonList();
            for (ChumonJoho chumon : compositeChumonList) {
                String id = chumon.getChumonUketsukeNo();
                // Every order gets its child id list (null if none was received), and orders seen
                // with a parent are flagged as children.
                chumon.setChildOrderIdList(childOrderIdMap.get(id));
                if (isChildOrderList.contains(id)) {
                    chumon.setChild(true);
                }
            }
            
            // [注文履歴情報取得リクエスト]発行し、レスポンスされての返済の場合
            if(!chumonInfos.getPositionList().isEmpty()) {
                layoutKessai.setVisibility(View.VISIBLE);
    
                // The adapter gets the application context and the shared position list.
                KessaiListAdapter kessaiListAdapter = new KessaiListAdapter(getApplicationContext(), chumonInfos.getPositionList());

                ListView kessaiList = (ListView) findViewById(R.id.kessai_list);

                kessaiList.setAdapter(kessaiListAdapter);

                // Routes the list's touches to onTouch so it can scroll inside the ScrollView.
                kessaiList.setOnTouchListener(this);
            }
            
            // Re-enables the buttons and hides the progress bar; clearing the operation list then
            // turns any later callback into a no-op.
            enableComponent(true, false);
            // キューニングリストをクリアする
            orderHistoryRequestOpList.clear();
        }
    }


    /**
     *  {@inheritDoc}
     * @param origrequest
     * @param token
     * @see sinfo.clientagent.api.AsyncReplyHandler#onCanceled(sinfo.clientagent.api.ClientAgentMessage, java.lang.Object)
     */
    public void onCanceled(ClientAgentMessage origrequest, Object token) {
    }

    /**
     *  {@inheritDoc}
     * @see sinfo.clientagent.api.AsyncReplyHandler#onTimeout(sinfo.clientagent.api.ClientAgentMessage, java.lang.Object)
     */
    public void onTimeout(ClientAgentMessage origrequest, Object token) {
        // Ignored once requests are finished or cancelled, so only the first timeout or error in a
        // batch acts.
        if (orderHistoryRequestOpList.isEmpty()) {
            return;
        }
        progressBar.setVisibility(View.GONE);

        // Cancels every outstanding request and clears the list, which silences the remaining
        // callbacks.
        cancelRequests();
        
        // errorShowed limits this screen to one error dialog, across both timeouts and errors.
        if (!errorShowed) {
            // エラーを表示する
            FXCommonUtil.onTimeoutShow(this, false, null);
            errorShowed = true;
        }
    }

    /**
     *  {@inheritDoc}
     * @see sinfo.clientagent.api.AsyncReplyHandler#onError(sinfo.common.exceptions.SystemException, java.lang.Object)
     */
    public void onError(SystemException e, Object token) {
        // Handled like onTimeout, but shows the error carried by the exception.
        if (orderHistoryRequestOpList.isEmpty()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        
        cancelRequests();
        
        if (!errorShowed) {
            // エラーを表示する
            FXCommonUtil.onErrorShowError(this, e);
            errorShowed = true;
        }
    }

    /**
     *  {@inheritDoc}
     * @see elnenia.com.stock365.mobile.common.ModalBaseActivity#reRequest()
     */
    @Override
    public void reRequest() {
    }
}
