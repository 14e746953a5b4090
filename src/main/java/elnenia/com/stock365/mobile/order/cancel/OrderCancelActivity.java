/*
 * Shows a confirmation screen for cancelling one order group and sends the cancel request for it.
 * onCreate keeps the cancelable orders passed in the "order_delete" extra and draws them with one
 * of four layouts chosen by the first order's composite type. If any passed order has children and
 * a relay ID, the screen stays disabled while GetRelayOrderList pages are fetched one at a time.
 * Once every page has replied, the records are filtered down to descendants of those children and
 * listed. The reply handlers tell the two request kinds apart by message type and by tag: an
 * Integer page number for list pages and Boolean.TRUE for the cancel request.
 */
package elnenia.com.stock365.mobile.order.cancel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.AccountUtil;
import elnenia.com.stock365.mobile.accountInfo.orderList.ChumonJoho;
import elnenia.com.stock365.mobile.accountInfo.orderList.RelatedChumonInfos;
import elnenia.com.stock365.mobile.accountInfo.positionList.PositionInfo;
import elnenia.com.stock365.mobile.common.FXConstCommon.BaibaiKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.CompositeTypeEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ReplyResultEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShinkiKessaiKbnEnum;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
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
import sinfo.common.util.StringUtil;

/**
 * Acts as its own listener for clicks, touches, keys, focus and async replies, so each callback
 * branches on the view ID, message type or tag to find its case.
 */
public class OrderCancelActivity extends ModalBaseActivity implements View.OnClickListener,
                                                                      AsyncReplyHandler,
                                                                      View.OnTouchListener,
                                                                      View.OnKeyListener,
                                                                      View.OnFocusChangeListener {
    /**
     * Closes the screen without cancelling anything; disabled together with the execute button
     * while a request is in flight.
     */
    private Button btnCancel;
    private Button btnExecute;
    private CheckBox tradePwCheckBox;
    private EditText tradePwEditTv;
    /**
     * Gate checked first in onClick; enableComponent keeps it in step with the buttons so clicks
     * on other views are also ignored while the progress overlay shows.
     */
    private boolean clickEnable = true;
    /**
     * Operation of the pending cancel request; null means none is pending or it was cancelled, and
     * onReply drops cancel replies that arrive while it is null.
     */
    private AsyncRequestOperation cancelRequest;
    /**
     * Progress overlay; it also gets this activity as click listener, and since onClick has no
     * branch for it, taps on it are absorbed.
     */
    private LinearLayout progressBarLayout;
    /**
     * Holds only the cancelable orders from the intent, plus all of its positions; element 0 is
     * treated as the main order by every display method and by orderCancel.
     */
    private final RelatedChumonInfos chumonInfos = new RelatedChumonInfos();  //親注文の全注文情報
    private ScrollView scrollView;
    private InputMethodManager inputMethodManager;
    /**
     * Replies still expected per relay ID: 0 before the first page answers, then the page count,
     * then counted down and removed at zero; an empty map means every list request has answered.
     */
    private final Map<String, Integer> replyPageCountMap = new HashMap<String, Integer>();
    /**
     * Every successful GetRelayOrderList reply, kept until all pages are in and then read together
     * by editRelayOrderInfo.
     */
    private final List<ClientAgentMessage> relayOrderReplyList = new ArrayList<ClientAgentMessage>();
    private LinearLayout relayInfoLayout;
    private RelayOrderListAdapter relayOrderListAdapter;
    /**
     * Every list operation sent so far. cancelRequest cancels and clears them, and late replies or
     * errors that find it empty are ignored.
     */
    private final List<AsyncRequestOperation> requestOperationList = new ArrayList<AsyncRequestOperation>();
    /**
     * Set after the first list error or timeout is shown, so later failures of the other pages do
     * not open more dialogs.
     */
    private boolean errorShowed;

    /**
     * Rows backing the relay adapter: only descendants of the passed orders, sorted by order
     * number.
     */
    private final List<ChumonJoho> relayOrderList = new ArrayList<ChumonJoho>();
    /**
     * Distinct relay IDs taken from passed orders that have children; one paged search is run per
     * ID.
     */
    private final List<String> relayOrderIdList = new ArrayList<String>();//選択された注文中の約定ID
    /**
     * FIFO queue of (relay ID, page) pairs not yet sent; requestRelayOrderInfo always takes
     * element 0.
     */
    private final List<RelayOrderRequestItem> requestCndList = new ArrayList<RelayOrderRequestItem>();
    /**
     * Direct children of every passed order, cancelable or not, with no duplicate check; these
     * seed the descendant search.
     */
    private final List<String> childOrderIdList = new ArrayList<String>();//親注文中の子注文
    /**
     * Parent ID to child IDs, built from the list replies with each child recorded once per
     * parent.
     */
    private final Map<String, List<String>> parentChildMap = new HashMap<String, List<String>>();
    /**
     * Direct children plus every deeper descendant found through parentChildMap; duplicates are
     * possible and harmless because it is only used with contains.
     */
    private final List<String> descendantOrderIdList = new ArrayList<String>();

    @Override
    public void reRequest() {

    }

    /**
     * Builds the screen from the intent, restores a saved trade password, and starts the relay
     * list fetch when there is something to fetch. displayOrders needs at least one cancelable
     * order, because it reads element 0 of the kept list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_order_cancel);
        final Intent intent = getIntent();
        final RelatedChumonInfos relatedChumonInfos = (RelatedChumonInfos) intent.getSerializableExtra("order_delete");
        if(relatedChumonInfos != null) {
            // Every order is scanned for relay IDs and children, but only orders whose isCanCancel
            // is true are kept for display and cancellation.
            for(final ChumonJoho chumonJoho : relatedChumonInfos.getCompositeChumonList()) {
                if(chumonJoho.isCanCancel()) {
                    chumonInfos.getCompositeChumonList().add(chumonJoho);
                }

                //リアート注文
                final String relayOrderId = chumonJoho.getRelayOrderId();
                // This local shadows the field of the same name, so the field is reached below
                // through this.
                final List<String> childOrderIdList = chumonJoho.getChildOrderIdList();
                // A relay ID is searched only when its order also has children; a relay ID on an
                // order without children is skipped.
                if(childOrderIdList != null && !childOrderIdList.isEmpty()) {
                    if(!StringUtil.isEmptyIgnoreNull(relayOrderId)) {
                        // Dedupes relay IDs so that, for example, three orders sharing one relay
                        // ID lead to one paged search instead of three.
                        if(!relayOrderIdList.contains(relayOrderId)) {
                            relayOrderIdList.add(relayOrderId);
                        }
                    }

                    this.childOrderIdList.addAll(childOrderIdList);
                }
            }
            // Positions are copied whole, with no filtering, and are shown only for orders of the
            // close kind.
            chumonInfos.getPositionList().addAll(relatedChumonInfos.getPositionList());
        }
        progressBarLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressBarLayout.setOnClickListener(this);
        btnCancel = (Button)this.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnExecute = (Button)this.findViewById(R.id.btn_delete);
        btnExecute.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.order_cancel_scrollview);

        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        tradePwCheckBox = (CheckBox) findViewById(R.id.pwd_check);
        tradePwCheckBox.setOnClickListener(this);
        tradePwEditTv = (EditText) findViewById(R.id.edit_trade_pw);
        tradePwEditTv.setOnFocusChangeListener(this);
        tradePwEditTv.setOnClickListener(this);
        tradePwEditTv.setOnKeyListener(this);
        //取引パスワードを読む
        final String tradePw = FXCommonUtil.getString(this, "trade_pw", "");
        if(!tradePw.isEmpty()) {
            tradePwEditTv.setText(tradePw);
            tradePwCheckBox.setChecked(true);
        }
        // Draws the order details before the relay block so the confirmation is visible even while
        // the list loads.
        displayOrders();

        if(!relayOrderIdList.isEmpty()) {
            // Disables the buttons and shows the overlay until every relay page has answered or an
            // error resets the screen.
            enableComponent(false);//画面を無効化

            //注文内約定情報エリア
            relayInfoLayout = (LinearLayout) this.findViewById(R.id.layout_posterity_info);
            final ListView orderList = (ListView) this.findViewById(R.id.posterity_listview);
            //リストビューのタッチイベント
            orderList.setOnTouchListener(this);
            relayOrderListAdapter = new RelayOrderListAdapter(this, relayOrderList);
            orderList.setAdapter(relayOrderListAdapter);

            //先にエラーをクリアして
            ClientAgentContainer.getInstance().getErrorManager().
                clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

            for(final String relayOrderId : relayOrderIdList) {
                // Seeds each relay ID with 0 expected replies; the first page's reply replaces
                // this with the real page count before counting down.
                replyPageCountMap.put(relayOrderId, 0);
                // Page numbers are zero-based: page 0 of each ID is queued first, and further
                // pages are queued only after page 0 reports totalCount.
                requestCndList.add(new RelayOrderRequestItem(relayOrderId, 0));
            }

            //リクエストを発行
            loadRelayOrderInfo();
        }
    }

    /**
     * Schedules the next queued list request on the main thread 550 ms from now; with an empty
     * queue nothing is scheduled, which ends the send chain.
     */
    private void loadRelayOrderInfo() {
        if(requestCndList.isEmpty()) {
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());

        // The delay spaces requests apart: with two relay IDs, page 0 of the first goes out at 550
        // ms and page 0 of the second at 1100 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestRelayOrderInfo();
            }
        }, 550);
    }

    /**
     * Sends the head of the queue and then schedules the next one, so one pending post at a time
     * walks the whole queue. An empty check is repeated here because cancelRequest may clear the
     * queue after the post was made.
     */
    private void requestRelayOrderInfo() {
        if(requestCndList.isEmpty()) {
            return;
        }

        final ClientAgent clientAgent  = ClientAgentContainer.getInstance().getDefaultClientAgent();
        final ClientAgentMessage message = new MappedMessage();
        message.getHeader().setMessageTypeId("order/neworder/GetRelayOrderList");
        // Pages hold up to 1000 records, the same divisor used when the page count is computed
        // from totalCount.
        message.setFieldValue("pageSize", "1000");

        final RelayOrderRequestItem item = requestCndList.get(0);
        final String searchRelayOrderId = item.getRelayOrderId();
        final int pageNo = item.getPageNo();
        message.setFieldValue("pageNo", String.valueOf(pageNo));
        message.setFieldValue("searchRelayOrderId", searchRelayOrderId);
        //リクエストを発行
        final AsyncRequestOperation op = clientAgent.asyncRequest(message, this, pageNo);
        requestOperationList.add(op);
        // Removed only after sending, so loadRelayOrderInfo below sees the queue without this
        // item.
        requestCndList.remove(item);

        //リクエストを発行
        loadRelayOrderInfo();
    }

    /**
     * Cancels every outstanding request before the activity goes away, so no reply handler runs
     * against a destroyed screen.
     */
    @Override
    public void onDestroy() {
        //request operationを取消
        cancelRequest();
        super.onDestroy();
    }

    /**
     * Stops all network work on this screen: cancels list and cancel operations, empties the send
     * queue so a pending delayed post finds nothing to send, and hides the overlay. It leaves the
     * buttons as they are; callers re-enable them with enableComponent(true).
     */
    private void cancelRequest() {
        for(final AsyncRequestOperation op : requestOperationList) {
            if(op != null) {
                op.cancel();
            }
        }

        requestOperationList.clear();
        requestCndList.clear();
        if(cancelRequest != null) {
            cancelRequest.cancel();
            cancelRequest = null;
        }

        progressBarLayout.setVisibility(View.GONE);
    }

  /**
   * Validates the trade password, and on success sends one cancel request built from the main
   * order's number and version. A non-empty validation result is the message to show; the screen
   * is then re-enabled and nothing is sent.
   */
  private void orderCancel() {
    final String validate = FXCommonUtil.checkPassword(this, tradePwEditTv);
        if (!validate.isEmpty()){
        FXCommonUtil.showDialog(null, FXCommonUtil.checkPassword(this, tradePwEditTv),null, null, OrderCancelActivity.this, null, null);
        enableComponent(true);
        return;
      }else{
          FXCommonUtil.saveAndDeleteTradePassword(this, tradePwEditTv, tradePwCheckBox);
      }
      // Locks the screen before sending, so a second tap cannot send a duplicate cancel.
      enableComponent(false);
      //最初の子注文（注文情報）
      final ChumonJoho firstChild = chumonInfos.getCompositeChumonList().get(0);

      final ClientAgent client = ClientAgentContainer.getInstance().getDefaultClientAgent();
      ClientAgentContainer.getInstance().getErrorManager().
          clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

      //resuest作成
      final ClientAgentMessage message = new MappedMessage();
      message.getHeader().setMessageTypeId("order/cancel/CancelOrder");

      final List<MappedRecordData> orderList = new ArrayList<MappedRecordData>();
      final MappedRecordData record = new MappedRecordData();
      record.setFieldValue("orderId", firstChild.getChumonUketsukeNo());
      // The version is sent along with the order number, as the CancelOrder record takes both
      // fields.
      record.setFieldValue("version", firstChild.getVersion());
      orderList.add(record);

      message.setFieldValue("orderList", orderList);
      //リクエストを発行
      cancelRequest = client.asyncRequest(message, this, Boolean.TRUE);
  }

  /**
   * Single switch for the busy state: false shows the overlay and disables both buttons and all
   * click handling, true reverses it.
   */
  private void enableComponent(final boolean enable) {
      clickEnable = enable;
      if(enable){
          progressBarLayout.setVisibility(View.GONE);
      }else{
          progressBarLayout.setVisibility(View.VISIBLE);
      }
      btnCancel.setEnabled(enable);
      btnExecute.setEnabled(enable);
  }

  @Override
  protected void back(){
      finish();
  }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edit_trade_pw:
                if(hasFocus) {
                    FXCommonUtil.changeText(OrderCancelActivity.this, tradePwEditTv,
                                            tradePwCheckBox);
                  }
                  break;
               default:
                  break;
          }
      }

   @Override
   public void onClick(View v) {//view event
       if(!clickEnable) {
           return;
       }

       //注文取消実行
       if(v.getId() == R.id.btn_delete) {
           orderCancel();
       //キャンセル
       } else if(v.getId() == R.id.btn_cancel) {
           back();
       } else if(v.getId() == R.id.edit_trade_pw) {
         FXCommonUtil.changeText(OrderCancelActivity.this, tradePwEditTv, tradePwCheckBox);
       //注文確認画面で取引パスワードを保存/チェックボックスの変化
       } else if(v.getId() == R.id.pwd_check) {
            if(!tradePwCheckBox.isChecked()) {
                FXCommonUtil.removeString(this, "trade_pw");
            } else {
                FXCommonUtil.saveString(this, "trade_pw", tradePwEditTv.getText().toString());
            }
        }
    }

    @Override
    public void onCanceled(ClientAgentMessage requestMessage, Object tag) {
        //取消
        cancelRequest();
        enableComponent(true);
    }

    @Override
    public void onError(SystemException error, Object tag) {
        //エラー発生
        final boolean cancelFlg = (tag == Boolean.TRUE);
        if(!cancelFlg) {
            if(requestOperationList.isEmpty() || errorShowed) {
                //エラーは閉じられた場合
                return;
            }
        }

        if(!cancelFlg) {
            errorShowed = true;
        }

        // Any failure stops all remaining work, including the other queued pages, before the error
        // is shown.
        cancelRequest();
        enableComponent(true);
        FXCommonUtil.onErrorShowError(this,error);
    }

    @Override
    public void onReply(ClientAgentMessage replyMessage, ClientAgentMessage requestMessage, Object tag) {
       final String msgType = replyMessage.getHeader().getMessageTypeId();
        if(StringUtil.equals(msgType, "order/cancel/CancelOrder")) {
            // A null operation means cancelRequest already ran, so the late reply is dropped.
            if(cancelRequest == null) {
                //キャンセルされた場合
                return;
            }

            cancelRequest = null;
            final ReplyResultEnum replyStatus = FXCommonUtil.isReplyOk(this, replyMessage, null);
            // Any status other than HAS_ERR counts as success; on HAS_ERR isReplyOk has already
            // shown the message, so only the screen is unlocked.
            if(replyStatus != ReplyResultEnum.HAS_ERR) {
                //ok
                setResult(206);
                progressBarLayout.setVisibility(View.GONE);
                finish();
            } else {//リクエストにエラー
                //メッセージを表示済み
                enableComponent(true);
            }
        } else if(StringUtil.equals(msgType, "order/neworder/GetRelayOrderList")) {
            //注文内約定情報を取得
            onRelayOrderReply(replyMessage, requestMessage, tag);
        }
    }

    /**
     * Counts down the replies expected for one relay ID and, once no relay ID is waiting, builds
     * the list. Replies after a cancel, with an empty operation list, or without a page tag, are
     * ignored.
     */
    private void onRelayOrderReply(final ClientAgentMessage replyMessage,
            final ClientAgentMessage requestMessage, final Object tag) {
        if(requestOperationList.isEmpty()) {
            return;
        }

        if(tag == null) {
            return;
        }

        // The tag is the Integer page number given to asyncRequest; the relay ID is read back from
        // the request message itself.
        final int pageNo = (Integer) tag;
        final String searchRelayOrderId =
            (String) requestMessage.getFieldValue("searchRelayOrderId");

        //エラーの場合、処理を中止する
        final ReplyResultEnum replyStatus =
            FXCommonUtil.isReplyOk(this, replyMessage, null);
        if(replyStatus != ReplyResultEnum.HAS_ERR) {
            // Kept before counting, so the reply that completes the count is included when the
            // list is built.
            relayOrderReplyList.add(replyMessage);
            if(pageNo == 0) {
                final String totalCntStr = (String)replyMessage.getFieldValue("totalCount");
                //最も分ページ数
                int pageCount = new BigDecimal(totalCntStr).divide(new BigDecimal("1000"), 0, RoundingMode.UP).intValue();
                replyPageCountMap.put(searchRelayOrderId, pageCount);
                // Read before pages are added: an empty queue means the send chain has stopped and
                // must be restarted, while a non-empty queue already has a post pending that will
                // reach the new items.
                final boolean mapEmpty = requestCndList.isEmpty();
                if(pageCount > 1) {
                    //最初の1ページ目は既に搜索を行ったので、2ページ目からはじめよ
                    for(int pageNoNext = 1; pageNoNext < pageCount; pageNoNext++) {
                        requestCndList.add(new RelayOrderRequestItem(searchRelayOrderId, pageNoNext));
                    }

                    if(mapEmpty) {
                        //リクエスト発行
                        loadRelayOrderInfo();
                    }
                }
            }

            // Example with 3 pages: page 0 sets 3 and drops it to 2, pages 1 and 2 drop it to 1
            // and 0, and 0 removes the entry. A totalCount of 0 gives -1, which is removed at
            // once.
            int pageCount = replyPageCountMap.get(searchRelayOrderId);
            pageCount = pageCount - 1;
            replyPageCountMap.put(searchRelayOrderId, pageCount);
            if(pageCount <= 0) {
                replyPageCountMap.remove(searchRelayOrderId);
            }

            // The list is built only after every relay ID is removed, so pages of all IDs are
            // merged before filtering.
            if(replyPageCountMap.isEmpty()) {
                //編集表示データ
                editRelayOrderInfo();
                enableComponent(true);
            }

        } else {
            //エラー表示済み
            cancelRequest();
            enableComponent(true);
        }
    }

    /**
     * Turns every stored reply record into an order row and records parent links, then keeps only
     * rows whose number is a descendant of the passed orders and shows them sorted.
     */
    private void editRelayOrderInfo() {
        //注文内約定情報を編集する
        final List<ChumonJoho> list = new ArrayList<ChumonJoho>();

        for(final ClientAgentMessage reply : relayOrderReplyList) {
            // Replies without an orderList field contribute nothing and are skipped.
            if(reply == null || reply.getFieldValue("orderList") == null) {
                continue;
            }

            final List<MappedRecordData> orderInfoList =
                (List<MappedRecordData>) reply.getFieldValue("orderList");
            for(final MappedRecordData record : orderInfoList) {
                //注文ID
                final String cOrderId = (String) record.getFieldValue("cOrderId");
                //注文情報
                final ChumonJoho chumonJoho = new ChumonJoho();
                chumonJoho.setChumonUketsukeNo(cOrderId);
                //商品コード
                final String shohinCD = (String) record.getFieldValue("productName");
                //通貨ペア
                final String productCode = ProductsInfo.getInstance().getCurrencyPair(shohinCD);
                chumonJoho.setShohinCD(productCode);

                //注文パターン(新規、決済)
                final String isCloseOrder = (String)record.getFieldValue("isCloseOrder");
                chumonJoho.setShinkiKessaiKbn(ShinkiKessaiKbnEnum.getEnum(isCloseOrder));

                //注文修飾タイプ
                final String trailType         = (String)record.getFieldValue("trailType");
                //複合注文タイプ
                final String compositeTypeStr =
                    (String) record.getFieldValue("compositeType");
                final CompositeTypeEnum compositeType = CompositeTypeEnum.getEnum(compositeTypeStr);


                // An empty trailType shows the composite type's name as the method; any other
                // value shows the trail label instead.
                if(trailType.equals("")) {
                    chumonJoho.setChumonShuho(compositeType.getName());
                } else {
                    chumonJoho.setChumonShuho(this.getString(R.string.update_trail_flg));
                }


                //売買区分
                final String buySelldType = (String) record.getFieldValue("buySellType");
                chumonJoho.setBaibaiKbn(BaibaiKbnEnum.getEnum(buySelldType));

                //注文状態
                final String orderType = (String) record.getFieldValue("orderType");
                chumonJoho.setShikkoCnd(ShikkoCndEnum.getEnum(orderType));

                //注文価格金額
                final String orderPrice = (String) record.getFieldValue("orderPrice");
                // The price is formatted to the pair's scale and rounded toward negative infinity.
                final String orderPriceStr =
                    FXCommonUtil.getDoubleDisplayString(orderPrice,
                                                        FXCommonUtil.getScale(this, productCode),
                                                        RoundingMode.FLOOR);
                chumonJoho.setChumonKakakuKin(orderPriceStr);

                //注文数量　注文金額を通貨ペアに分
                final String orderAmount = (String) record.getFieldValue("orderAmount");
                //通貨ペア
                final BigDecimal tradeUnit =
                    ProductsInfo.getInstance().getTradeUnit(productCode);
                // The amount is shown in units of the pair's trade unit, rounded down: 25000 with
                // a unit of 10000 gives 2. With no trade unit known, the number is left unset.
                if(tradeUnit != null) {
                    final BigDecimal orderNum =
                        new BigDecimal(orderAmount).divide(tradeUnit, 0, RoundingMode.DOWN);
                    chumonJoho.setChumonNum(orderNum.toPlainString());
                }

                list.add(chumonJoho);

                //parent注文
                final String parentOrderId = (String)record.getFieldValue("parentOrderId");
                // Records with an empty parent ID are roots and add no link.
                if(!parentOrderId.equals("")) {
                    if(parentChildMap.containsKey(parentOrderId)) {
                        final List<String> remarkChumonIdList = parentChildMap.get(parentOrderId);
                        if(!remarkChumonIdList.contains(cOrderId)) {
                            remarkChumonIdList.add(cOrderId);
                        }
                    } else {
                        final List<String> remarkChumonIdList = new ArrayList<String>();
                        remarkChumonIdList.add(cOrderId);
                        parentChildMap.put(parentOrderId, remarkChumonIdList);
                    }
                }
            }
        }

        //すべての子孫ID取得
        descendantOrderIdList.addAll(childOrderIdList);
        getDescendantOrderIdList(childOrderIdList);

        //list寺、挙げた子孫注文を選出
        for(final ChumonJoho chumonJoho : list) {
            // Rows that do not descend from the passed orders, for example roots and other
            // branches, are left out.
            if(descendantOrderIdList.contains(chumonJoho.getChumonUketsukeNo())) {
                relayOrderList.add(chumonJoho);
            }
        }

        //並んで
        Collections.sort(relayOrderList, new SortComparator());

        relayOrderListAdapter.notifyDataSetChanged();

        // The relay area is made visible only when at least one descendant was found.
        if(!relayOrderList.isEmpty()) {
            relayInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Depth-first walk over parentChildMap that appends each level's children and then their
     * children. For 1 → [2, 3] and 2 → [4] with input [1], it adds 2 and 3, then 4.
     */
    private void getDescendantOrderIdList(final List<String> parentOrderIdList) {
        for(final String parentOrderId : parentOrderIdList) {
            final List<String> orderIdList = parentChildMap.get(parentOrderId);
            if(orderIdList == null || orderIdList.isEmpty()) {
                continue;
            }
            descendantOrderIdList.addAll(orderIdList);
            getDescendantOrderIdList(orderIdList);
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage requestMessage, Object tag) {
        //タイムアウト発生
        final boolean cancelFlg = (tag == Boolean.TRUE);
        if(!cancelFlg) {
            if(requestOperationList.isEmpty() || errorShowed) {
                //エラーは閉じられた場合
                return;
            }
        }

        if(!cancelFlg) {
            errorShowed = true;
        }

        cancelRequest();
        enableComponent(true);
        FXCommonUtil.onTimeoutShow(this, cancelFlg, null);
    }

    /**
     * Chooses the layout from the main order's composite type: SINGLE, OCO1/OCO2, IFD/THEN, and
     * every other type through the triple layout. The chosen layout is filled and added to the
     * order info container.
     */
    private void displayOrders() {
        final List<ChumonJoho> chumonInfoList = chumonInfos.getCompositeChumonList();

        //先頭の注文を決める
        final ChumonJoho mainChumon = chumonInfoList.get(0);
        final CompositeTypeEnum compositeType = mainChumon.getCompositeType();

        final LayoutInflater inflater = LayoutInflater.from(this);

        final View dataView;

        //形に依存して、注文確認情報を表示
        if(compositeType == CompositeTypeEnum.SINGLE) {//複合注文じゃなくて、普通の注文の場合
            dataView = inflater.inflate(R.layout.layout_order_single_cancel_confirm, null);
            editSingle(dataView, chumonInfoList);
        } else if(compositeType == CompositeTypeEnum.OCO1 ||
                  compositeType == CompositeTypeEnum.OCO2) {//OCO注文の場合
            dataView = inflater.inflate(R.layout.layout_order_oco_cancel_confirm, null);
            // OCO and IFD/THEN share editDouble, which uses the main type to decide which slot a
            // lone order goes in and which rows show a trigger price.
            editDouble(dataView, chumonInfoList);
        } else if(compositeType == CompositeTypeEnum.IFD ||
                  compositeType == CompositeTypeEnum.THEN) {//IFD及び、THENの複合注文の場合
            dataView = inflater.inflate(R.layout.layout_order_ifd_cancel_confirm, null);
            editDouble(dataView, chumonInfoList);
        } else {//IFO+OCO注文の場合
            dataView = inflater.inflate(R.layout.layout_order_triple_cancel_confirm, null);
            editTriple(dataView, chumonInfoList);
        }

        final LinearLayout contentLayout =
            (LinearLayout) this.findViewById(R.id.layout_order_info);
        contentLayout.addView(dataView);
    }

    /**
     * Fills the single-order layout from element 0, and adds the position rows when the order is
     * of the close kind and positions were passed.
     */
    private void editSingle(final View dataView,
            final List<ChumonJoho> chumonInfoList) {
        //注文情報
        final ChumonJoho chumon = chumonInfoList.get(0);

        //注文番号
        final TextView chumonNo = (TextView) dataView.findViewById(R.id.chumon_no);
        chumonNo.setText(chumon.getChumonUketsukeNo());
        //注文時間
        final TextView chumonDT = (TextView) dataView.findViewById(R.id.chumon_dt);
        chumonDT.setText(chumon.getChumonUketsukeDT());
        //商品
        final TextView shohin = (TextView) dataView.findViewById(R.id.shohin);
        shohin.setText(chumon.getShohinCD());

        //売買パターン
        final TextView baiBai = (TextView) dataView.findViewById(R.id.baibai);
        baiBai.setText(chumon.getBaibaiKbn().getName());

        //注文数量
        final TextView chumonNum = (TextView) dataView.findViewById(R.id.chumon_num);
        // The count is shown with a fixed sheet suffix, as in the inline example.
        chumonNum.setText(FXCommonUtil.getIntegerDisplayString(chumon.getChumonNum())
                          + " 枚");//xxxx 枚

        //注文レート
        final TextView triggerPrice =(TextView) dataView.findViewById(R.id.trigger_price);
        triggerPrice.setText(FXCommonUtil.getHyphenWhenInvalid(chumon.getChumonTriggerKakaku()));

        //注文価格
        final TextView chumonKaKaku = (TextView) dataView.findViewById(R.id.chumon_kakaku);
        final String hyphen = getString(R.string.hyphen);
        final ShikkoCndEnum shiKouJoken = chumon.getShikkoCnd();
        // Trigger-only orders have no limit price, so a hyphen is shown in its place.
        if(shiKouJoken == ShikkoCndEnum.TRIGGLE) {
            chumonKaKaku.setText(hyphen);
        } else {
            chumonKaKaku.setText(FXCommonUtil.getHyphenWhenInvalid(chumon.getChumonKakakuKin()));
        }


        //新規決済区分
        final TextView shinKiKessai = (TextView) dataView.findViewById(R.id.shinki_kessai);
        //新規決済区分
        if(chumon.getShinkiKessaiKbn() == null
           || StringUtil.equals(chumon.getFifoFlg(), "1")) {
            shinKiKessai.setText(hyphen);
        } else {
            shinKiKessai.setText(chumon.getShinkiKessaiKbn().getName());
        }


        //執行状態
        final TextView shiKouJyoTai = (TextView) dataView.findViewById(R.id.shikko_cnd);

        //執行状態
        if(shiKouJoken == null) {
            shiKouJyoTai.setText(hyphen);
        } else {
            shiKouJyoTai.setText(shiKouJoken.getName());
        }

        //トレール幅・値幅
        final String trail = chumon.getTrailNehabaKin();
        final TextView trailView = (TextView) dataView.findViewById(R.id.trail);
        // The trail display is built from both the trail value and the execution condition, while
        // the field below shows the raw trail or a hyphen.
        trailView.setText(AccountUtil.getDisplayTrail(trail, shiKouJoken));

        final TextView trailNehabaView = (TextView) dataView.findViewById(R.id.trail_nehaba);
        if(StringUtil.isEmptyIgnoreNull(trail)) {
            trailNehabaView.setText(hyphen);
        } else {
            trailNehabaView.setText(trail);
        }

        //有効期限及び有効期限区分
        final String yukoKigenDate = chumon.getChumonYukoKigenDate();
        final ChumonYukoKigenKbnEnum yukoKigenKbn = chumon.getChumonYukoKigenKbn();
        final TextView yukoKigen = (TextView) dataView.findViewById(R.id.yuko_kigen);
        yukoKigen.setText(AccountUtil.getDisplayYukoKigen(yukoKigenDate, yukoKigenKbn));

        // Positions appear only for close orders; an empty position list keeps the block hidden.
        if(chumon.getShinkiKessaiKbn() == ShinkiKessaiKbnEnum.KESSAI &&
                !chumonInfos.getPositionList().isEmpty()) {
            final LinearLayout kessaiLayout = (LinearLayout) dataView.findViewById(R.id.kessai_layout);
            kessaiLayout.setVisibility(View.VISIBLE);

            showKessaiInfo(dataView);
        }
    }

    /**
     * Adds one row per passed position, showing its contract time, quantity and price, under the
     * settlement block of the given layout.
     */
    private void showKessaiInfo(final View dataView) {
        final List<PositionInfo> positionInfoList = chumonInfos.getPositionList();
        if(positionInfoList != null && !positionInfoList.isEmpty()) {
            final LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout kessaiLayout = (LinearLayout) dataView.findViewById(R.id.kessai_row_layout);

            for(PositionInfo positionInfo : positionInfoList) {
                final LinearLayout layoutRow = (LinearLayout) inflater.inflate(R.layout.layout_kessai_detail_for_update_confirm, null);
                //約定日時
                TextView kessanDateView = (TextView) layoutRow.findViewById(R.id.kessai_yakujo_dt);
                kessanDateView.setText(positionInfo.getYakujoSeritsuDt());

                //数量
                TextView kessanNumView = (TextView) layoutRow.findViewById(R.id.kessai_num);
                kessanNumView.setText(FXCommonUtil.getIntegerDisplayString(positionInfo.getPositionNum()));

                //レート
                TextView kessanPriceView = (TextView) layoutRow.findViewById(R.id.kessai_yakujo_kakaku);
                kessanPriceView.setText(positionInfo.getYakujoKakakuKin());

                kessaiLayout.addView(layoutRow);
            }
        }
    }

    /**
     * Fills a two-slot layout. When both orders of the pair are passed they go in order; with one
     * order, OCO2 and THEN put it in slot 2 and the other types in slot 1. An empty slot is
     * hidden.
     */
    private void editDouble(final View dataView,
            final List<ChumonJoho> chumonInfoList) {
        //先頭の注文を決める
        final ChumonJoho mainChumon = chumonInfoList.get(0);
        final CompositeTypeEnum mainCompositeType = mainChumon.getCompositeType();
        final ShinkiKessaiKbnEnum mainShinkiKessaiKbn = mainChumon.getShinkiKessaiKbn();

        //商品
        final TextView shohin = (TextView) dataView.findViewById(R.id.shohin);
        shohin.setText(mainChumon.getShohinCD());

        //最初の子注文
        ChumonJoho firstChumon = null;
        //2番目の子注文
        ChumonJoho secondChumon = null;

        // Example: a lone THEN order fills only slot 2; a lone IFD order fills only slot 1.
        if(chumonInfoList.size() == 2) {
            firstChumon = chumonInfoList.get(0);
            secondChumon = chumonInfoList.get(1);
        } else if(mainCompositeType == CompositeTypeEnum.OCO2 ||
                  mainCompositeType == CompositeTypeEnum.THEN) {
            secondChumon = chumonInfoList.get(0);
        } else {
            firstChumon = chumonInfoList.get(0);
        }

        final String hyphen = getString(R.string.hyphen);

        if(firstChumon == null) {
            final LinearLayout layout_chumon1 = (LinearLayout) dataView.findViewById(R.id.layout_chumon1);
            layout_chumon1.setVisibility(View.GONE);
        } else {
            final TextView smallTitle = (TextView) dataView.findViewById(R.id.small_title1);
            // Slot 1's title is the main order's type, while slot 2 uses its own order's type.
            smallTitle.setText(mainCompositeType.getName());
            //注文番号
            final TextView chumonNo = (TextView) dataView.findViewById(R.id.chumon_no1);
            chumonNo.setText(firstChumon.getChumonUketsukeNo());
            //注文時間
            final TextView chumonDT = (TextView) dataView.findViewById(R.id.chumon_dt1);
            chumonDT.setText(firstChumon.getChumonUketsukeDT());
            //売買パターン
            final TextView baiBai = (TextView) dataView.findViewById(R.id.baibai1);
            baiBai.setText(firstChumon.getBaibaiKbn().getName());
            //注文数量
            final TextView chumonNum = (TextView) dataView.findViewById(R.id.chumon_num1);
            String chumonNumber = FXCommonUtil.getIntegerDisplayString(firstChumon.getChumonNum());
            chumonNum.setText(chumonNumber);
            //注文価格
            final TextView chumonKaKaku = (TextView) dataView.findViewById(R.id.chumon_kakaku1);

            final ShikkoCndEnum shiKouJoken1 = firstChumon.getShikkoCnd();

            // Slot 1 hides a trigger-only price only under IFD; under OCO the stored price is
            // shown as is.
            if(mainCompositeType == CompositeTypeEnum.IFD &&
               shiKouJoken1 == ShikkoCndEnum.TRIGGLE) {
                chumonKaKaku.setText(hyphen);
            } else {
                chumonKaKaku.setText(firstChumon.getChumonKakakuKin());
            }

            //新規決済区分
            final TextView shinKiKessai = (TextView) dataView.findViewById(R.id.shinki_kessai1);
            //新規決済区分
            if(firstChumon.getShinkiKessaiKbn() == null
               || StringUtil.equals(firstChumon.getFifoFlg(), "1")) {
                shinKiKessai.setText(hyphen);
            } else {
                shinKiKessai.setText(firstChumon.getShinkiKessaiKbn().getName());
            }

            //執行状態
            final TextView shiKouJyoTai =   (TextView) dataView.findViewById(R.id.shikko_cnd1);
            if(shiKouJoken1 == null) {
                shiKouJyoTai.setText(hyphen);
            } else {
                shiKouJyoTai.setText(shiKouJoken1.getName());
            }

            //有効期限及び有効期限区分
            final TextView yukoKigen = (TextView) dataView.findViewById(R.id.yuko_kigen1);
            final String yukoKigenDate = firstChumon.getChumonYukoKigenDate();
            final ChumonYukoKigenKbnEnum yukoKigenKbn = firstChumon.getChumonYukoKigenKbn();
            yukoKigen.setText(AccountUtil.getDisplayYukoKigen(yukoKigenDate, yukoKigenKbn));

            // Only the IFD layout gets a trigger price in slot 1.
            if(mainCompositeType == CompositeTypeEnum.IFD) {
                TextView triggerPriceView = (TextView)dataView.findViewById(R.id.trigger_price1);
                triggerPriceView.setText(FXCommonUtil.getHyphenWhenInvalid(firstChumon.getChumonTriggerKakaku()));
            }
        }

        if(secondChumon == null) {
            final LinearLayout secondChumonLayout = (LinearLayout) dataView.findViewById(R.id.layout_chumon2);
            secondChumonLayout.setVisibility(View.GONE);
        } else {
            //下に挙げた注文の表題
            final TextView smallTitle = (TextView) dataView.findViewById(R.id.small_title2);
            smallTitle.setText(secondChumon.getCompositeType().getName());

            //注文番号
            final TextView chumonNo = (TextView) dataView.findViewById(R.id.chumon_no2);
            chumonNo.setText(secondChumon.getChumonUketsukeNo());
            //注文時間
            final TextView chumonDT = (TextView) dataView.findViewById(R.id.chumon_dt2);
            chumonDT.setText(secondChumon.getChumonUketsukeDT());
            //売買パターン
            final TextView baiBai = (TextView) dataView.findViewById(R.id.baibai2);
            baiBai.setText(secondChumon.getBaibaiKbn().getName());
            //注文数量
            final TextView chumonNum = (TextView) dataView.findViewById(R.id.chumon_num2);
            chumonNum.setText(FXCommonUtil.getIntegerDisplayString(secondChumon.getChumonNum()));

            //注文価格
            final TextView chumonKaKaku = (TextView) dataView.findViewById(R.id.chumon_kakaku2);
            final ShikkoCndEnum shiKouJoken2 = secondChumon.getShikkoCnd();

            // Slot 2 hides a trigger-only price under IFD or THEN, and both of those also fill
            // slot 2's trigger price below.
            if(shiKouJoken2 == ShikkoCndEnum.TRIGGLE &&
               (mainCompositeType == CompositeTypeEnum.IFD ||
                mainCompositeType == CompositeTypeEnum.THEN)) {
                chumonKaKaku.setText(hyphen);
            } else {
                chumonKaKaku.setText(secondChumon.getChumonKakakuKin());
            }

            //新規決済区分
            final TextView shinKiKessai = (TextView) dataView.findViewById(R.id.shinki_kessai2);
            //新規決済区分
            if(secondChumon.getShinkiKessaiKbn() == null
               || StringUtil.equals(secondChumon.getFifoFlg(), "1")) {
                shinKiKessai.setText(hyphen);
            } else {
                shinKiKessai.setText(secondChumon.getShinkiKessaiKbn().getName());
            }

            //執行状態
            final TextView shiKouJyoTai =   (TextView) dataView.findViewById(R.id.shikko_cnd2);
            if(shiKouJoken2 == null) {
                shiKouJyoTai.setText(hyphen);
            } else {
                shiKouJyoTai.setText(shiKouJoken2.getName());
            }

            //有効期限及び有効期限区分
            final TextView yukoKigen = (TextView) dataView.findViewById(R.id.yuko_kigen2);
            final String yukoKigenDate = secondChumon.getChumonYukoKigenDate();
            final ChumonYukoKigenKbnEnum yukoKigenKbn = secondChumon.getChumonYukoKigenKbn();
            yukoKigen.setText(AccountUtil.getDisplayYukoKigen(yukoKigenDate, yukoKigenKbn));

            if(mainCompositeType == CompositeTypeEnum.IFD ||
                    mainCompositeType == CompositeTypeEnum.THEN) {
                TextView triggerPriceView = (TextView)dataView.findViewById(R.id.trigger_price2);
                triggerPriceView.setText(FXCommonUtil.getHyphenWhenInvalid(secondChumon.getChumonTriggerKakaku()));
            }
        }

        // Positions are listed only for OCO groups whose main order is of the close kind.
        if((mainCompositeType == CompositeTypeEnum.OCO1 ||
            mainCompositeType == CompositeTypeEnum.OCO2) &&
           mainShinkiKessaiKbn == ShinkiKessaiKbnEnum.KESSAI &&
           !chumonInfos.getPositionList().isEmpty()) {
            final LinearLayout kessaiLayout = (LinearLayout) dataView.findViewById(R.id.kessai_layout);
            kessaiLayout.setVisibility(View.VISIBLE);

            showKessaiInfo(dataView);
        }
    }


    /**
     * Fills a three-slot layout. One order goes to slot 2 for THEN_OCO1, slot 3 for THEN_OCO2 and
     * slot 1 otherwise. Two orders fill slots 2 and 3, and three or more fill all three in list
     * order. Empty slots are hidden.
     */
    private void editTriple(final View dataView,
            final List<ChumonJoho> chumonInfoList) {
        //先頭の注文を決める
        final ChumonJoho mainChumon = chumonInfoList.get(0);
        final CompositeTypeEnum mainCompositeType = mainChumon.getCompositeType();

        //商品
        final TextView shohin = (TextView) dataView.findViewById(R.id.shohin);
        shohin.setText(mainChumon.getShohinCD());

        //最初の子注文
        ChumonJoho firstChumon = null;
        //2番目の子注文
        ChumonJoho secondChumon = null;
        //3番目の子注文
        ChumonJoho thirdChumon = null;

        int chumonInfoCount = chumonInfoList.size();
        if(chumonInfoCount == 1) {
            if(mainCompositeType == CompositeTypeEnum.THEN_OCO1) {
                secondChumon = chumonInfoList.get(0);
            } else if(mainCompositeType == CompositeTypeEnum.THEN_OCO2) {
                thirdChumon = chumonInfoList.get(0);
            } else {
                firstChumon = chumonInfoList.get(0);
            }
        } else if(chumonInfoCount == 2) {
            // With two remaining orders the first slot is taken to be gone, so they fill the later
            // pair.
            secondChumon = chumonInfoList.get(0);
            thirdChumon = chumonInfoList.get(1);
        } else {
            firstChumon = chumonInfoList.get(0);
            secondChumon = chumonInfoList.get(1);
            thirdChumon = chumonInfoList.get(2);
        }

        final String hyphen = getString(R.string.hyphen);

        if(firstChumon == null) {
            final LinearLayout layout_chumon1 =
                (LinearLayout) dataView.findViewById(R.id.layout_chumon1);
            layout_chumon1.setVisibility(View.GONE);
        } else {
            final TextView smallTitle = (TextView) dataView.findViewById(R.id.small_title1);
            smallTitle.setText(firstChumon.getCompositeType().getName());

            //注文番号
            final TextView chumonNo = (TextView) dataView.findViewById(R.id.chumon_no1);
            chumonNo.setText(firstChumon.getChumonUketsukeNo());
            //注文時間
            final TextView chumonDT = (TextView) dataView.findViewById(R.id.chumon_dt1);
            chumonDT.setText(firstChumon.getChumonUketsukeDT());
            //売買パターン
            final TextView baiBai = (TextView) dataView.findViewById(R.id.baibai1);
            baiBai.setText(firstChumon.getBaibaiKbn().getName());
            //注文数量
            final TextView chumonNum = (TextView) dataView.findViewById(R.id.chumon_num1);
            final String chumonNumber =
                FXCommonUtil.getIntegerDisplayString(firstChumon.getChumonNum());
            chumonNum.setText(chumonNumber);

            // This view uses the unsuffixed trigger_price ID; only slot 1 shows a trigger price in
            // this layout.
            final TextView triggerPriceView = (TextView)dataView.findViewById(R.id.trigger_price);
            triggerPriceView.setText(FXCommonUtil.getHyphenWhenInvalid(firstChumon.getChumonTriggerKakaku()));


            //注文価格
            final TextView chumonKaKaku = (TextView) dataView.findViewById(R.id.chumon_kakaku1);
            chumonKaKaku.setText(firstChumon.getChumonKakakuKin());

            //新規決済区分
            final TextView shinKiKessai = (TextView) dataView.findViewById(R.id.shinki_kessai1);
            //新規決済区分
            if(firstChumon.getShinkiKessaiKbn() == null
               || StringUtil.equals(firstChumon.getFifoFlg(), "1")) {
                shinKiKessai.setText(hyphen);
            } else {
                shinKiKessai.setText(firstChumon.getShinkiKessaiKbn().getName());
            }

            //執行状態
            final TextView shiKouJyoTai = (TextView) dataView.findViewById(R.id.shikko_cnd1);
            final ShikkoCndEnum shiKouJoken1 = firstChumon.getShikkoCnd();
            if(shiKouJoken1 == null) {
                shiKouJyoTai.setText(hyphen);
            } else {
                shiKouJyoTai.setText(shiKouJoken1.getName());
            }

            //有効期限及び有効期限区分
            final TextView yukoKigen = (TextView) dataView.findViewById(R.id.yuko_kigen1);
            final String yukoKigenDate = firstChumon.getChumonYukoKigenDate();
            final ChumonYukoKigenKbnEnum yukoKigenKbn = firstChumon.getChumonYukoKigenKbn();
            yukoKigen.setText(AccountUtil.getDisplayYukoKigen(yukoKigenDate, yukoKigenKbn));
        }

        if(secondChumon == null) {
            final LinearLayout secondChumonLayout = (LinearLayout)dataView.findViewById(R.id.layout_chumon2);
            secondChumonLayout.setVisibility(View.GONE);
        } else {
            //下に挙げた注文の表題
            final TextView smallTitle = (TextView) dataView.findViewById(R.id.small_title2);
            smallTitle.setText(secondChumon.getCompositeType().getName());

            //注文番号
            final TextView chumonNo = (TextView) dataView.findViewById(R.id.chumon_no2);
            chumonNo.setText(secondChumon.getChumonUketsukeNo());
            //注文時間
            final TextView chumonDT = (TextView) dataView.findViewById(R.id.chumon_dt2);
            chumonDT.setText(secondChumon.getChumonUketsukeDT());
            //売買パターン
            final TextView baiBai = (TextView) dataView.findViewById(R.id.baibai2);
            baiBai.setText(secondChumon.getBaibaiKbn().getName());
            //注文数量
            final TextView chumonNum = (TextView) dataView.findViewById(R.id.chumon_num2);
            chumonNum.setText(FXCommonUtil.getIntegerDisplayString(secondChumon.getChumonNum()));

            //注文価格
            final TextView chumonKaKaku = (TextView) dataView.findViewById(R.id.chumon_kakaku2);
            chumonKaKaku.setText(secondChumon.getChumonKakakuKin());

            //新規決済区分
            final TextView shinKiKessai = (TextView) dataView.findViewById(R.id.shinki_kessai2);
            //新規決済区分
            if(secondChumon.getShinkiKessaiKbn() == null
               || StringUtil.equals(secondChumon.getFifoFlg(), "1")) {
                shinKiKessai.setText(hyphen);
            } else {
                shinKiKessai.setText(secondChumon.getShinkiKessaiKbn().getName());
            }

            //執行状態
            final TextView shiKouJyoTai = (TextView) dataView.findViewById(R.id.shikko_cnd2);
            final ShikkoCndEnum shiKouJoken2 = secondChumon.getShikkoCnd();
            if(shiKouJoken2 == null) {
                shiKouJyoTai.setText(hyphen);
            } else {
                shiKouJyoTai.setText(shiKouJoken2.getName());
            }

            //有効期限及び有効期限区分
            final TextView yukoKigen = (TextView) dataView.findViewById(R.id.yuko_kigen2);
            final String yukoKigenDate = secondChumon.getChumonYukoKigenDate();
            final ChumonYukoKigenKbnEnum yukoKigenKbn = secondChumon.getChumonYukoKigenKbn();
            yukoKigen.setText(AccountUtil.getDisplayYukoKigen(yukoKigenDate, yukoKigenKbn));
        }

        if(thirdChumon == null) {
            final LinearLayout thirdChumonLayout = (LinearLayout)dataView.findViewById(R.id.layout_chumon3);
            thirdChumonLayout.setVisibility(View.GONE);
        } else {
            //下に挙げた注文の表題
            final TextView smallTitle = (TextView) dataView.findViewById(R.id.small_title3);
            smallTitle.setText(thirdChumon.getCompositeType().getName());

            //注文番号
            final TextView chumonNo = (TextView) dataView.findViewById(R.id.chumon_no3);
            chumonNo.setText(thirdChumon.getChumonUketsukeNo());
            //注文時間
            final TextView chumonDT = (TextView) dataView.findViewById(R.id.chumon_dt3);
            chumonDT.setText(thirdChumon.getChumonUketsukeDT());
            //売買パターン
            final TextView baiBai = (TextView) dataView.findViewById(R.id.baibai3);
            baiBai.setText(thirdChumon.getBaibaiKbn().getName());
            //注文数量
            final TextView chumonNum = (TextView) dataView.findViewById(R.id.chumon_num3);
            chumonNum.setText(FXCommonUtil.getIntegerDisplayString(thirdChumon.getChumonNum()));

            //注文価格
            final TextView chumonKaKaku = (TextView) dataView.findViewById(R.id.chumon_kakaku3);
            chumonKaKaku.setText(thirdChumon.getChumonKakakuKin());

            //新規決済区分
            final TextView shinKiKessai = (TextView) dataView.findViewById(R.id.shinki_kessai3);
            //新規決済区分
            if(thirdChumon.getShinkiKessaiKbn() == null
               || StringUtil.equals(thirdChumon.getFifoFlg(), "1")) {
                shinKiKessai.setText(hyphen);
            } else {
                shinKiKessai.setText(thirdChumon.getShinkiKessaiKbn().getName());
            }

            //執行状態
            final TextView shiKouJyoTai = (TextView) dataView.findViewById(R.id.shikko_cnd3);
            final ShikkoCndEnum shiKouJoken3 = thirdChumon.getShikkoCnd();
            if(shiKouJoken3 == null) {
                shiKouJyoTai.setText(hyphen);
            } else {
                shiKouJyoTai.setText(shiKouJoken3.getName());
            }

            //有効期限及び有効期限区分
            final TextView yukoKigen = (TextView) dataView.findViewById(R.id.yuko_kigen3);
            final String yukoKigenDate = thirdChumon.getChumonYukoKigenDate();
            final ChumonYukoKigenKbnEnum yukoKigenKbn = thirdChumon.getChumonYukoKigenKbn();
            yukoKigen.setText(AccountUtil.getDisplayYukoKigen(yukoKigenDate, yukoKigenKbn));
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch(view.getId()) {
        case R.id.posterity_listview:
            //リスト操作中はスクロールビューにタッチを横取りさせない
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollView.requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollView.requestDisallowInterceptTouchEvent(false);
                break;
            }
            break;

        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_ENTER) {
                inputMethodManager.hideSoftInputFromWindow(tradePwEditTv.getWindowToken(), 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Orders rows by order number as strings, so "10" sorts before "9".
     */
    private static class SortComparator implements Comparator<ChumonJoho> {
        @Override
        public int compare(final ChumonJoho lhs, final ChumonJoho rhs) {
            return lhs.getChumonUketsukeNo().compareTo(rhs.getChumonUketsukeNo());
        }
    }

    /**
     * One unit of list work: a relay ID and a zero-based page number to request.
     */
    private static class RelayOrderRequestItem {
        private final String relayOrderId;
        private final int pageNo;

        public RelayOrderRequestItem(final String relayOrderId, final int pageNo) {
            this.relayOrderId = relayOrderId;
            this.pageNo = pageNo;
        }

        public String getRelayOrderId() {
            return relayOrderId;
        }

        public int getPageNo() {
            return pageNo;
        }
    }
}
