/*
 * Shows the account's order list, filtered by criteria that come back in onActivityResult from
 * either of two search screens. onResume calls reRequest, which calls loadData. loadData clears
 * the previous load and, after 550 ms, asks once for the front date or goes straight to
 * requestOrderList. requestOrderList sends page 0 and, once the page-0 reply sets the total,
 * chains the remaining pages. Pages are stored until the last one arrives; showOrderList then
 * converts each record with getChumonJoho and groups the orders into the adapter's list. canAction
 * locks the controls during a load; clickable blocks opening a second screen until reRequest runs
 * again. Failures go through reset.
 */
package elnenia.com.stock365.mobile.accountInfo.orderList;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.AccountCommon;
import elnenia.com.stock365.mobile.accountInfo.AccountUtil;
import elnenia.com.stock365.mobile.accountInfo.relayOrder.RelayOrderSearchActivity;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.MessageTypeId;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * 注文一覧画面。<br>
 * Fetches reference/GetOrderList in pages of 1000: the total count of page 0 decides how many
 * further pages are requested 550 ms apart. Once every page is in, the orders of one composite
 * order (same compositeOrderId) are grouped into a RelatedChumonInfos and shown through
 * OrderListAdapter. Filters come from ChumonSearchActivity (result 209) or, for relay orders,
 * from RelayOrderSearchActivity (result 214); the relay filter is used until the next 209.
 */
public class ChumonListActivity extends ModalBaseActivity implements AsyncReplyHandler,
        View.OnClickListener {

    /**
     * Order status codes per index of R.array.search_order_status (全て, 注文中, 約定, 取消・失効).
     * Index 1 (working orders) is the one ChumonSearchActivity sends without dates.
     */
    private static final FXConstCommon.ChumonStatusKbnEnum[][] SEARCH_ORDER_STATUS = {
            {},
            {FXConstCommon.ChumonStatusKbnEnum.WAITING, FXConstCommon.ChumonStatusKbnEnum.WORKING},
            {FXConstCommon.ChumonStatusKbnEnum.EXECUTED},
            {FXConstCommon.ChumonStatusKbnEnum.CANCELLED, FXConstCommon.ChumonStatusKbnEnum.EXPIRED}};

    private LinearLayout progressBar;
    private Button btnSearch;
    private Button btnRelaySearch;
    private ImageButton btnUpdate;

    /**
     * The activity is passed to the adapter as well as the list; row taps come back through
     * showOrderDetail.
     */
    private OrderListAdapter orderListAdapter;
    private final List<RelatedChumonInfos> chumonList = new ArrayList<>();
    /**
     * Non-null only while the front-date query is out. onReply drops a front-date reply when it is
     * null.
     */
    private AsyncRequestOperation frontDateRequest;
    /** In-flight list requests keyed by page number. */
    private final SparseArray<AsyncRequestOperation> requestArray = new SparseArray<>();
    /** Runs the delayed requests of the current load. */
    private final Handler requestHandler = new Handler(Looper.getMainLooper());
    /** Order records per page number, kept until every page has arrived. */
    private final SparseArray<List<RecordData>> dataArray = new SparseArray<>();
    /**
     * Pages still awaited, set from page 0's totalCount and decremented per reply. With no
     * totalCount it goes from 0 to -1, so page 0 alone is shown.
     */
    private int pageCount = 0;
    private int totalPageCount = 0;
    /**
     * Number of the next page to send, incremented by each requestOrderList call.
     */
    private int requestPageNo = 0;
    /**
     * Set by the first error or timeout of a load so only one dialog shows, and it stops further
     * chained pages. loadData clears it.
     */
    private boolean isError = false;
    /**
     * False only while a load runs; it gates update, search buttons and row taps.
     */
    private boolean canAction = true;
    /**
     * Cleared when another screen is opened and set again only in reRequest. A second tap before
     * returning therefore opens nothing.
     */
    private boolean clickable = true;

    /**
     * Fetched only while empty, so normally once per screen instance. It is also passed to
     * ChumonSearchActivity.
     */
    private String frontDate = "";
    // ChumonSearchActivity の検索条件（日付は yyyy/MM/dd）
    private String shohinForSearch = "";
    /**
     * Row of SEARCH_ORDER_STATUS whose codes are sent. At 1, no default period is applied.
     */
    private int orderStatusIndexForSearch = 0;
    /**
     * Only handed back to ChumonSearchActivity; the request uses baibaiForSearch instead.
     */
    private int baibaiIndexForSearch = 0;
    private String baibaiForSearch = "";
    private String shinkiKbnForSearch = "";
    /**
     * Both stay "" until the front-date reply fills the default period, or ChumonSearchActivity
     * returns dates.
     */
    private String fromDateForSearch = "";
    private String toDateForSearch = "";
    // RelayOrderSearchActivity の検索条件
    private boolean isRelaySearch = false;
    private String relayIdForSearch = "";
    private String relayStatusForSearch = "";
    private String relayCurrencyForSearch = "";
    private String relayBuySellForSearch = "";
    /** Relay order ids of the last list loaded without the relay filter. */
    private final ArrayList<String> relayIdList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasEnoughMem) {
            setContentView(R.layout.layout_chumon_list);
            initComponent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reRequest();
    }

    @Override
    public void reRequest() {
        if (hasEnoughMem) {
            // Coming back to this screen re-enables opening detail and search screens.
            clickable = true;
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasEnoughMem) {
            // Drops pending and in-flight requests while hidden; the reload on resume starts over.
            cancelRequest();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume, so the reload there uses these criteria.
        if (resultCode == 209) {
            // Result code 209 switches back to the ChumonSearchActivity criteria and replaces them
            // all. Any other result code leaves the criteria unchanged, and onResume still
            // reloads.
            isRelaySearch = false;
            shohinForSearch = data.getStringExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_SHOHIN);
            orderStatusIndexForSearch = data.getIntExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_ORDER_STATUS_INDEX, 0);
            baibaiIndexForSearch = data.getIntExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_BAIBAI_INDEX, 0);
            baibaiForSearch = data.getStringExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_BAIBAI);
            shinkiKbnForSearch = data.getStringExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_SHINKI_KBN);
            fromDateForSearch = data.getStringExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_FROM_DATE);
            toDateForSearch = data.getStringExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_TO_DATE);
        } else if (resultCode == 214) {
            // Result code 214 switches to the relay filter. The ChumonSearchActivity criteria stay
            // stored for the next 209.
            isRelaySearch = true;
            relayIdForSearch = data.getStringExtra(AccountCommon.RelayOrderSearchExtras.RELAY_ORDER_SEARCH_ID);
            relayStatusForSearch = data.getStringExtra(AccountCommon.RelayOrderSearchExtras.RELAY_ORDER_SEARCH_STATUS);
            relayCurrencyForSearch = data.getStringExtra(AccountCommon.RelayOrderSearchExtras.RELAY_ORDER_SEARCH_CURRENCY);
            relayBuySellForSearch = data.getStringExtra(AccountCommon.RelayOrderSearchExtras.RELAY_ORDER_SEARCH_BUY_SELL);
        }
    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        // Locks update and both search buttons until releaseControl.
        canAction = false;
        btnUpdate.setEnabled(false);
        btnSearch.setEnabled(false);
        btnRelaySearch.setEnabled(false);
        isError = false;

        // Cancelling first unregisters the old pages, so their late replies are ignored in
        // onReply.
        cancelRequest();
        chumonList.clear();
        orderListAdapter.notifyDataSetChanged();
        dataArray.clear();
        pageCount = 0;
        totalPageCount = 0;
        requestPageNo = 0;

        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        // Posted on requestHandler, so cancelRequest also removes this start if the load is
        // abandoned within 550 ms.
        requestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 初めてロードの場合、先ずフロント営業日を取得する
                if (StringUtil.isEmptyIgnoreNull(frontDate)) {
                    // After the reply, frontDate is non-empty, so later loads take the else
                    // branch.
                    ClientAgentMessage request = new MappedMessage();
                    request.getHeader().setMessageTypeId(MessageTypeId.REQUEST_GET_CURRENT_FRONT_DATE);
                    frontDateRequest = ClientAgentContainer.getInstance().getDefaultClientAgent()
                            .asyncRequest(request, ChumonListActivity.this, null);
                } else {
                    requestOrderList();
                }
            }
        }, 550L);
    }

    /**
     * 注文一覧を問い合わせる
     */
    private void requestOrderList() {
        // Stops chained pages once this load has reported an error.
        if (isError) {
            return;
        }
        ClientAgentMessage request = new MappedMessage();
        request.getHeader().setMessageTypeId(MessageTypeId.REQUEST_GET_ORDER_LIST);
        // Must stay equal to the 1000 divisor in onReply.
        request.setFieldValue("pageSize", "1000");
        request.setFieldValue("pageNo", requestPageNo);
        // Codes of "all" entries are "", so such a filter is left unset.
        List<String> statusList = new ArrayList<>();
        if (isRelaySearch) {
            // In relay mode only the relay criteria are sent; dates and the ChumonSearchActivity
            // filters are left out.
            setIfNotEmpty(request, "relayOrderId", relayIdForSearch);
            if (!StringUtil.isEmptyIgnoreNull(relayStatusForSearch)) {
                statusList.add(relayStatusForSearch);
            }
            // The chosen currency is converted with FXCommonUtil.getRequestProductId before
            // sending.
            setIfNotEmpty(request, "productId", FXCommonUtil.getRequestProductId(relayCurrencyForSearch));
            setIfNotEmpty(request, "buySellType", relayBuySellForSearch);
        } else {
            // ChumonSearchActivity gives no dates for working orders (index 1).
            setIfNotEmpty(request, "fromOrderYmdDate", fromDateForSearch.replaceAll("/", ""));
            // Slashes are removed, so yyyy/MM/dd is sent as yyyyMMdd.
            setIfNotEmpty(request, "toOrderYmdDate", toDateForSearch.replaceAll("/", ""));
            // Index 0 has no codes, so nothing is added. Index 3, for example, adds the CANCELLED
            // and EXPIRED codes.
            for (FXConstCommon.ChumonStatusKbnEnum status : SEARCH_ORDER_STATUS[orderStatusIndexForSearch]) {
                statusList.add(status.getCode());
            }
            setIfNotEmpty(request, "productCurrencyType", shohinForSearch);
            // The stored buy/sell text is converted to its code with BaibaiKbnEnum.getCode.
            setIfNotEmpty(request, "buySellType", FXConstCommon.BaibaiKbnEnum.getCode(baibaiForSearch));
            setIfNotEmpty(request, "isCloseOrder", shinkiKbnForSearch);
        }
        // The status list goes out only when a status was chosen; an empty list sends no filter.
        if (!statusList.isEmpty()) {
            request.setFieldValue("orderStatusTypeList", statusList);
        }
        // The page number is the token, so onReply can tell which page a reply belongs to.
        AsyncRequestOperation op = ClientAgentContainer.getInstance().getDefaultClientAgent()
                .asyncRequest(request, this, requestPageNo);
        requestArray.put(requestPageNo, op);

        // totalPageCount stays 0 until the page-0 reply, so the first call sends page 0 only.
        if (++requestPageNo < totalPageCount) {
            // Chains the next page 550 ms later. With totalPageCount 3, pages 1 and 2 follow the
            // page-0 reply, and the chain stops when requestPageNo reaches 3.
            requestHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestOrderList();
                }
            }, 550L);
        }
    }

    /**
     * Null or empty values are skipped, so an "all" selection adds no field.
     */
    private static void setIfNotEmpty(ClientAgentMessage request, String name, String value) {
        if (!StringUtil.isEmptyIgnoreNull(value)) {
            request.setFieldValue(name, value);
        }
    }

    private void cancelRequest() {
        // Cancels each registered page request. Clearing the array makes any reply still on its
        // way be ignored.
        for (int i = 0; i < requestArray.size(); i++) {
            AsyncRequestOperation op = requestArray.valueAt(i);
            if (op != null) {
                op.cancel();
            }
        }
        requestArray.clear();
        // Removes the delayed start and any chained page not yet sent.
        requestHandler.removeCallbacksAndMessages(null);
        if (frontDateRequest != null) {
            frontDateRequest.cancel();
            frontDateRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_search) {
            search();
        } else if (id == R.id.btn_relay_search) {
            relaySearch();
        } else if (id == R.id.button_update) {
            // Reload is ignored while a load is running.
            if (canAction) {
                loadData();
            }
        }
    }

    /**
     * 注文詳細画面へ遷移する（OrderListAdapter の行タップ）
     * @param chumonInfo タップされた注文
     */
    public void showOrderDetail(RelatedChumonInfos chumonInfo) {
        // Ignored while loading, or after another screen has been opened until reRequest runs.
        if (canAction && clickable) {
            clickable = false;
            Intent it = new Intent(this, OrderDetailActivity.class);
            it.putExtra(AccountCommon.AccountRequestCode.ORDER_DETAIL, chumonInfo);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target activity, and
            // clears the activities above it, rather than stacking a new one.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        }
    }

    private void search() {
        // Stops the current load before leaving. The reload on return uses whatever
        // onActivityResult stored.
        if (clickable) {
            clickable = false;
            cancelRequest();
            Intent it = new Intent(this, ChumonSearchActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_SHOHIN, shohinForSearch);
            it.putExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_ORDER_STATUS_INDEX, orderStatusIndexForSearch);
            it.putExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_BAIBAI_INDEX, baibaiIndexForSearch);
            it.putExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_SHINKI_KBN, shinkiKbnForSearch);
            it.putExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_FROM_DATE, fromDateForSearch);
            it.putExtra(AccountCommon.ChumonSearchExtras.CHUMON_SEARCH_TO_DATE, toDateForSearch);
            // The front date is "" if it has not been fetched yet.
            it.putExtra(AccountCommon.ChumonSearchExtras.CHUMON_CURRENT_FRONT_DATE, frontDate);
            // onActivityResult checks the result code, not this request code, so
            // ChumonSearchActivity must return 209 for its criteria to be used.
            startActivityForResult(it, 209);
        }
    }

    private void relaySearch() {
        if (clickable) {
            clickable = false;
            cancelRequest();
            Intent it = new Intent(this, RelayOrderSearchActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Relay ids collected by the last load that ran without the relay filter.
            it.putStringArrayListExtra(AccountCommon.RelayOrderSearchExtras.RELAY_ORDER_SEARCH_ID_LIST, relayIdList);
            it.putExtra(AccountCommon.RelayOrderSearchExtras.RELAY_ORDER_SEARCH_ID, relayIdForSearch);
            it.putExtra(AccountCommon.RelayOrderSearchExtras.RELAY_ORDER_SEARCH_STATUS, relayStatusForSearch);
            it.putExtra(AccountCommon.RelayOrderSearchExtras.RELAY_ORDER_SEARCH_CURRENCY, relayCurrencyForSearch);
            it.putExtra(AccountCommon.RelayOrderSearchExtras.RELAY_ORDER_SEARCH_BUY_SELL, relayBuySellForSearch);
            // As with 209, the relay screen must return result code 214.
            startActivityForResult(it, 214);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object requestToken) {
        String msgId = reply.getHeader().getMessageTypeId();
        if (StringUtil.equals(msgId, MessageTypeId.REQUEST_GET_CURRENT_FRONT_DATE)) {
            // Null means the query was cancelled, so the late reply is dropped.
            if (frontDateRequest == null) {
                return;
            }
            frontDateRequest = null;
            if (FXCommonUtil.isReplyOk(this, reply, null) == FXConstCommon.ReplyResultEnum.HAS_ERR) {
                reset();
                return;
            }
            // Kept for the life of the screen. If empty, reset leaves it empty and the next load
            // asks again.
            frontDate = (String) reply.getFieldValue("currentFrontDate");
            if (StringUtil.isEmptyIgnoreNull(frontDate)) {
                reset();
                return;
            }
            // Default period: SEARCH_DAYS days up to the front date.
            if (orderStatusIndexForSearch != 1 && StringUtil.isEmptyIgnoreNull(fromDateForSearch)) {
                toDateForSearch = DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(frontDate));
                fromDateForSearch = DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(
                        AccountUtil.getPreNDate(frontDate, AccountCommon.SEARCH_DAYS)));
            }
            requestOrderList();
        } else if (StringUtil.equals(msgId, MessageTypeId.REQUEST_GET_ORDER_LIST)) {
            // The token is the boxed requestPageNo.
            int pageNo = (int) requestToken;
            // A page no longer registered belongs to a cancelled load.
            if (requestArray.get(pageNo) == null) {
                return;
            }
            requestArray.remove(pageNo);
            if (FXCommonUtil.isReplyOk(this, reply, null) == FXConstCommon.ReplyResultEnum.HAS_ERR) {
                reset();
                return;
            }
            // A missing list is handled like an error reply.
            List<RecordData> orderList = (List<RecordData>) reply.getFieldValue("orderList");
            if (orderList == null) {
                reset();
                return;
            }
            // Only page 0's totalCount counts, rounded up per 1000. 1001 gives 2 pages, 1000 gives
            // 1, and 0 gives 0, which then shows an empty list.
            if (pageNo == 0) {
                BigDecimal totalCount = FXCommonUtil.getBigDecimalFromString((String) reply.getFieldValue("totalCount"));
                if (totalCount != null) {
                    totalPageCount = totalCount.divide(new BigDecimal("1000"), 0, RoundingMode.UP).intValue();
                    pageCount = totalPageCount;
                    // Sends page 1 now; later pages follow through the chain in requestOrderList.
                    if (pageCount > 1) {
                        requestOrderList();
                    }
                }
            }
            // Stored before the countdown, so the last page is included when the list is built.
            dataArray.put(pageNo, orderList);
            pageCount--;
            if (pageCount <= 0) {
                showOrderList();
                releaseControl();
            }
        }
    }

    /**
     * Groups the records of all pages, in page order, by composite order.
     */
    private void showOrderList() {
        // LinkedHashMap keeps the groups in the order their first record appears, and records are
        // read in page order.
        Map<String, RelatedChumonInfos> groups = new LinkedHashMap<>();
        // relayIdList is rebuilt only on unfiltered loads. The relay search screen can then still
        // offer every id while a relay filter narrows the list.
        if (!isRelaySearch) {
            relayIdList.clear();
        }
        for (int i = 0; i < dataArray.size(); i++) {
            for (RecordData record : dataArray.valueAt(i)) {
                ChumonJoho chumon = getChumonJoho(record);
                // Records without a compositeOrderId are grouped by their own cOrderId, so each
                // such order forms a group of one.
                String groupId = (String) record.getFieldValue("compositeOrderId");
                if (StringUtil.isEmptyIgnoreNull(groupId)) {
                    groupId = chumon.getChumonUketsukeNo();
                }
                RelatedChumonInfos infos = groups.get(groupId);
                if (infos == null) {
                    infos = new RelatedChumonInfos();
                    groups.put(groupId, infos);
                }
                // Orders are added to their group in record order, and the group's order id list
                // follows the same order.
                infos.getCompositeChumonList().add(chumon);
                infos.getOrderIdList().add(chumon.getChumonUketsukeNo());
                String relayId = chumon.getRelayOrderId();
                // Each relay id is added once, in order of first appearance.
                if (!isRelaySearch && !StringUtil.isEmptyIgnoreNull(relayId) && !relayIdList.contains(relayId)) {
                    relayIdList.add(relayId);
                }
            }
        }
        // chumonList was cleared in loadData, so it now holds only this load's groups.
        chumonList.addAll(groups.values());
        orderListAdapter.notifyDataSetChanged();
    }

    /**
     * One orderList record to ChumonJoho. Prices are shown with the product's scale, amounts in
     * lots (amount / trade unit).
     */
    private ChumonJoho getChumonJoho(RecordData record) {
        ChumonJoho chumon = new ChumonJoho();
        chumon.setChumonUketsukeNo((String) record.getFieldValue("cOrderId"));
        String currencyPair = (String) record.getFieldValue("currencyPair");
        // The product name is shown; OrderDetailActivity maps it back to the pair.
        chumon.setShohinCD(ProductsInfo.getInstance().getProductName(currencyPair));
        // The product's scale sets the decimals of both prices, which are rounded down.
        int scale = FXCommonUtil.getScale(this, currencyPair);

        FXConstCommon.CompositeTypeEnum compositeType =
                FXConstCommon.CompositeTypeEnum.getEnum((String) record.getFieldValue("compositeType"));
        chumon.setCompositeType(compositeType);
        // A record with a trail type shows the trail label instead of the composite type name.
        if (StringUtil.isEmptyIgnoreNull((String) record.getFieldValue("trailType"))) {
            chumon.setChumonShuho(compositeType.getName());
        } else {
            chumon.setChumonShuho(getString(R.string.update_trail_flg));
        }
        chumon.setBaibaiKbn(FXConstCommon.BaibaiKbnEnum.getEnum((String) record.getFieldValue("buySellType")));
        String isCloseOrder = (String) record.getFieldValue("isCloseOrder");
        // The new/close kind is set only when the reply has one.
        if (!StringUtil.isEmptyIgnoreNull(isCloseOrder)) {
            chumon.setShinkiKessaiKbn(FXConstCommon.ShinkiKessaiKbnEnum.getEnum(isCloseOrder));
        }
        chumon.setShikkoCnd(FXConstCommon.ShikkoCndEnum.getEnum((String) record.getFieldValue("orderType")));
        chumon.setChumonKakakuKin(FXCommonUtil.getDoubleDisplayString(
                (String) record.getFieldValue("orderPrice"), scale, RoundingMode.FLOOR));
        chumon.setChumonTriggerKakaku(FXCommonUtil.getDoubleDisplayString(
                (String) record.getFieldValue("triggerPrice"), scale, RoundingMode.FLOOR));

        // Amounts are shown in lots, using the product's trade unit.
        BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(currencyPair);
        chumon.setChumonNum(toLots((String) record.getFieldValue("orderAmount"), tradeUnit));
        chumon.setYakujyoNum(toLots((String) record.getFieldValue("executionAmount"), tradeUnit));

        // The shown status is derived from three fields together: order status, cancel reason and
        // trail status.
        chumon.setChumonJokyo(FXCommonUtil.getChumonJokyo((String) record.getFieldValue("orderStatusType"),
                (String) record.getFieldValue("cancelReasonType"),
                (String) record.getFieldValue("trailStatusType")));
        // FIFO flag "1" or "0", taken from the application's cached isAutonetUserFCached value.
        chumon.setFifoFlg(((GlobalInfo) getApplication()).isAutonetUserFCached() ? "1" : "0");
        chumon.setTrailNehabaKin(getValue(record, "trailWidth"));
        chumon.setTrailStartPrice(getValue(record, "trailStartPrice"));

        String expirationType = (String) record.getFieldValue("expirationType");
        // If no code matches, the expiration kind stays unset.
        for (FXConstCommon.ChumonYukoKigenKbnEnum kigenKbn : FXConstCommon.ChumonYukoKigenKbnEnum.values()) {
            if (kigenKbn.getCode().equals(expirationType)) {
                chumon.setChumonYukoKigenKbn(kigenKbn);
            }
        }
        chumon.setChumonYukoKigenDate(getValue(record, "expirationDatetime"));
        chumon.setChumonUketsukeDT(DateTimeUtil.formatDisplaySimpleDateTimeSeconds(
                DateTimeUtil.stringToMiliSec((String) record.getFieldValue("orderDatetime"))));
        // Only "1" counts as true; a missing or any other value disables update or cancel.
        chumon.setCanUpdate(StringUtil.equals((String) record.getFieldValue("canUpdate"), "1"));
        chumon.setCanCancel(StringUtil.equals((String) record.getFieldValue("canCancel"), "1"));
        chumon.setVersion(getValue(record, "version"));
        chumon.setRelayOrderId(getValue(record, "relayOrderId"));
        return chumon;
    }

    /**
     * A reply field, "" when absent (the detail screens read these fields without null checks).
     */
    private static String getValue(RecordData record, String name) {
        String value = (String) record.getFieldValue(name);
        return value == null ? "" : value;
    }

    /**
     * Amount in units to whole lots, rounded down; "" when the amount is empty.
     */
    private static String toLots(String amount, BigDecimal tradeUnit) {
        // Example: amount 25000 with trade unit 10000 gives "2", since 2.5 is rounded down.
        // Without a trade unit the raw amount is shown.
        BigDecimal value = FXCommonUtil.getBigDecimalFromString(amount);
        if (value == null) {
            return "";
        }
        if (tradeUnit != null) {
            value = value.divide(tradeUnit, 0, RoundingMode.DOWN);
        }
        return value.toPlainString();
    }

    private void releaseControl() {
        progressBar.setVisibility(View.GONE);
        btnUpdate.setEnabled(true);
        btnSearch.setEnabled(true);
        btnRelaySearch.setEnabled(true);
        canAction = true;
    }

    /**
     * Releases the controls and cancels every outstanding request.
     */
    private void reset() {
        // It leaves isError as it is, so onError and onTimeout can still decide whether to show
        // their dialog.
        releaseControl();
        cancelRequest();
    }

    private void initComponent() {
        // Created before the views so the ListView can be bound below; it reads chumonList in
        // place.
        orderListAdapter = new OrderListAdapter(this, chumonList, this);

        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        // Consumes taps while shown.
        progressBar.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.order_list_view);
        listView.setAdapter(orderListAdapter);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setText(getString(R.string.reference));
        btnBack.setOnClickListener(this);

        btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        btnRelaySearch = (Button) findViewById(R.id.btn_relay_search);
        btnRelaySearch.setOnClickListener(this);
        btnUpdate = (ImageButton) findViewById(R.id.button_update);
        btnUpdate.setOnClickListener(this);
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object requestToken) {
        // A cancelled request unlocks the screen and drops the rest of the load.
        reset();
    }

    @Override
    public void onError(SystemException e, Object requestToken) {
        // Every error ends the load, but the dialog shows once per load.
        reset();
        if (!isError) {
            FXCommonUtil.onErrorShowError(this, e);
            isError = true;
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object requestToken) {
        // Like onError, a timeout ends the load and shows one dialog per load.
        reset();
        if (!isError) {
            FXCommonUtil.onTimeoutShow(this, false, null);
            isError = true;
        }
    }
}
