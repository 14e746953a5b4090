/*
 * Builds a table of tradable products with trade unit, price step and required margin from four
 * asynchronous server requests. loadData sends the product list, front date and leverage course
 * list requests after a short delay, and the front date reply then sends the margin master request
 * for that date. Each reply handler writes into rows keyed by currency pair through getInfo, which
 * keeps dataList and infoMap in step for ShohinAdapter. When the product, margin and leverage
 * replies have all arrived, onReply drops rows whose trade end date is on or before the front date
 * and unlocks the UI. Any failure goes through reset, which empties the table.
 */
package elnenia.com.stock365.mobile.accountInfo.marginList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductData;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

public class ShohinActivity extends ModalBaseActivity implements AsyncReplyHandler, View.OnClickListener {

    /**
     * Set by the product, margin master and leverage course handlers, and onReply builds the final
     * list only when all three are true. The front date reply has no flag because it leads to the
     * margin master request.
     */
    private boolean shohinReplied;
    private boolean shokokinJohoReplied;
    private boolean leverageCourseReplied;
    /**
     * Shared by reference with the adapter, so changes show after notifyDataSetChanged. loadData
     * does not clear it, so a refresh updates existing rows in place through infoMap.
     */
    private final List<ShohinInfo> dataList = new ArrayList<ShohinInfo>();
    private ShohinAdapter shohinAdapter;
    private LinearLayout progressBar;

    /**
     * Each handle is non-null only while its request is outstanding. Handlers ignore a reply whose
     * handle is already null, which discards replies to requests cancelled by cancelRequest.
     */
    private AsyncRequestOperation shohinRequest = null;
    private AsyncRequestOperation shokokinJohoRequest = null;
    private AsyncRequestOperation leverageCourseListRequest = null;

    private AsyncRequestOperation frontDateRequest = null;
    private ImageButton updateButton;

    /**
     * Margin group whose column is read from the margin master list. It stays empty until a
     * leverage record marked selected arrives.
     */
    private String selectedMarginGroupId = "";

    /**
     * Margin master reply kept until the leverage course reply also arrives, so
     * getSelectedMarginGroup can run from whichever reply comes second.
     */
    private ClientAgentMessage marginMsg = null;
    /**
     * False while a load is running, so the update button cannot start a second load.
     */
    private boolean canAction = true;
    /**
     * Maps each currency pair to its row in dataList, so the product and margin replies both write
     * into the same ShohinInfo.
     */
    private final Map<String, ShohinInfo> infoMap = new HashMap<String, ShohinInfo>();
    /**
     * Currency pairs skipped by both reply handlers; initComponent replaces this list.
     */
    private List<String> exclusion = new ArrayList<String>();
    private String currentFrontDate = "";
    /**
     * Main-thread handler for the delayed request start; onPause removes its pending callbacks.
     */
    private final Handler loadHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When memory is short, the layout and view fields are never set up, and reRequest and
        // onPause skip their work too, so no requests are sent.
        if (hasEnoughMem) {
            setContentView(R.layout.layout_shohin);

            initComponent();
        }
    }

    /**
     * Starts a full reload. It locks the UI, clears the reply flags and the kept margin state,
     * cancels anything outstanding, and sends three requests after 550 ms.
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        canAction = false;
        updateButton.setEnabled(false);

        shohinReplied = false;
        shokokinJohoReplied = false;
        leverageCourseReplied = false;

        selectedMarginGroupId = "";
        marginMsg = null;
        // Cancelling nulls the old handles, so the handlers ignore replies that belong to the
        // previous load.
        cancelRequest();

        // Clears earlier network failure errors before the new requests go out.
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        loadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClientAgent agent = ClientAgentContainer.getInstance().getDefaultClientAgent();
                ClientAgentMessage requestMessage;

                requestMessage = new MappedMessage();
                requestMessage.getHeader().setMessageTypeId("util/GetAllProductList");
                shohinRequest = agent.asyncRequest(requestMessage, ShohinActivity.this, null);

                requestMessage = new MappedMessage();
                requestMessage.getHeader().setMessageTypeId("util/GetCurrentFrontDate");
                // The margin master request is not sent here because it needs the front date from
                // this reply.
                frontDateRequest = agent.asyncRequest(requestMessage, ShohinActivity.this, null);

                requestMessage = new MappedMessage();
                requestMessage.getHeader().setMessageTypeId("account/GetLeverageCourseList");
                leverageCourseListRequest = agent.asyncRequest(requestMessage, ShohinActivity.this, null);
            }
        }, 550);
    }

    /**
     * Sends the margin master request for currentFrontDate, passed as searchYmdDate.
     */
    private void requestFxCMarginProductMasterList() {
        ClientAgent agent;
        ClientAgentMessage requestMessage;

        // Without a front date the request is skipped and the load ends.
        if (!StringUtil.isEmptyIgnoreNull(currentFrontDate)) {
            agent = ClientAgentContainer.getInstance().getDefaultClientAgent();
            requestMessage = new MappedMessage();
            requestMessage.getHeader().setMessageTypeId("market/GetFxCMarginProductMasterList");
            requestMessage.setFieldValue("searchYmdDate", currentFrontDate);
            shokokinJohoRequest = agent.asyncRequest(requestMessage, this, null);
        } else {
            reset();
        }
    }

    @Override
    protected void onResume() {
        // Each resume starts a fresh load.
        super.onResume();
        reRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the delayed request start if it has not run yet, so no requests go out while
        // paused.
        loadHandler.removeCallbacksAndMessages(null);
        if (hasEnoughMem) {
            // Cancels outstanding requests and nulls their handles, so late replies are ignored
            // until the next onResume reloads.
            cancelRequest();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void reRequest() {
        if (hasEnoughMem) {
            loadData();
        }
    }

    private void cancelRequest() {
        if (null != shohinRequest) {
            shohinRequest.cancel();
            shohinRequest = null;
        }

        if (null != shokokinJohoRequest) {
            shokokinJohoRequest.cancel();
            shokokinJohoRequest = null;
        }

        if (null != frontDateRequest) {
            frontDateRequest.cancel();
            frontDateRequest = null;
        }

        if (null != leverageCourseListRequest) {
            leverageCourseListRequest.cancel();
            leverageCourseListRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        // btn_back closes the screen, and button_update reloads only when no load is running. The
        // progress overlay also routes its clicks here, but it matches neither id, so taps on it
        // do nothing.
        if (v.getId() == R.id.btn_back) {
            finish();

        } else if (v.getId() == R.id.button_update) {
            if (canAction) {
                loadData();
            }
        }
    }

    @Override
    public void onReply(ClientAgentMessage response, ClientAgentMessage request, Object state) {
        // Dispatches by reply message type, and each handler updates only its own state.
        String typeid = response.getHeader().getMessageTypeId();
        if (StringUtil.equals(typeid, "util/GetAllProductList")) {
            onShohinReplied(response);

        } else if (StringUtil.equals(typeid, "market/GetFxCMarginProductMasterList")) {
            onShokokinJohoReplied(response);

        } else if (StringUtil.equals(typeid, "util/GetCurrentFrontDate")) {
            onFrontDateReplied(response);

        } else if (StringUtil.equals(typeid, "account/GetLeverageCourseList")) {
            onLeverageCourseListReplied(response);

        }

        // Runs after the last of the three flagged replies, whatever their order. For example, a
        // row whose trade end date equals the front date is removed, and one ending a day later
        // stays.
        if (shohinReplied && shokokinJohoReplied && leverageCourseReplied) {
            List<ShohinInfo> shohinInfoList = new ArrayList<ShohinInfo>();

            long currentFrontDateMs = DateTimeUtil.stringToMiliSec(currentFrontDate);

            for (ShohinInfo shohinInfo : dataList) {
                if (DateTimeUtil.stringToMiliSec(shohinInfo.getTradeEndYmdDate()) <= currentFrontDateMs) {
                    // Removes the map entry that points at this row, so if the product comes back
                    // in a later refresh, getInfo creates a new row for it.
                    infoMap.values().remove(shohinInfo);
                } else {
                    shohinInfoList.add(shohinInfo);
                }
            }

            // The list is refilled in place rather than reassigned because the adapter holds this
            // same list.
            dataList.clear();
            dataList.addAll(shohinInfoList);

            shohinAdapter.notifyDataSetChanged();
            releaseControl();
        }
    }

    private boolean isReplyOk(ClientAgentMessage response) {
        // Any result other than HAS_ERR counts as success.
        return FXCommonUtil.isReplyOk(this, response, null) != FXConstCommon.ReplyResultEnum.HAS_ERR;
    }

    @SuppressWarnings("unchecked")
    private void onFrontDateReplied(ClientAgentMessage response) {

        // A null handle means the reply belongs to a cancelled or already handled request.
        if (frontDateRequest == null) {
            return;
        }

        frontDateRequest = null;

        if (isReplyOk(response)) {
            currentFrontDate = (String) response.getFieldValue("currentFrontDate");
            // request GetFxCMarginProductMasterList
            requestFxCMarginProductMasterList();

        } else {
            reset();
        }
    }

    @SuppressWarnings("unchecked")
    private void onLeverageCourseListReplied(ClientAgentMessage response) {

        if (leverageCourseListRequest == null) {
            return;
        }

        leverageCourseListRequest = null;
        // Marked as replied before parsing, so getSelectedMarginGroup below sees both flags if the
        // margin master reply came first.
        leverageCourseReplied = true;

        if (isReplyOk(response)) {

            List<RecordData> marginGroupList = (List<RecordData>) response.getFieldValue("marginGroupList");
            if (marginGroupList != null) {
                for (RecordData recordData : marginGroupList) {
                    // Only the first record with isSelected equal to "1" is used. If none matches,
                    // the group id stays empty and this handler does not start the margin fill.
                    if (StringUtil.equals((String) recordData.getFieldValue("isSelected"), "1")) {
                        selectedMarginGroupId = (String) recordData.getFieldValue("marginGroupId");
                        getSelectedMarginGroup();
                        break;
                    }
                }
            }
        } else {
            reset();
        }
    }

    @SuppressWarnings("unchecked")
    private void onShokokinJohoReplied(ClientAgentMessage response) {

        if (shokokinJohoRequest == null) {
            return;
        }

        shokokinJohoRequest = null;
        shokokinJohoReplied = true;

        if (isReplyOk(response)) {
            // Kept so the margin fill can run later if the leverage reply has not arrived yet.
            marginMsg = response;

            getSelectedMarginGroup();

        } else {
            reset();
        }
    }

    @SuppressWarnings("unchecked")
    private void getSelectedMarginGroup() {

        // Does nothing until both the margin master and leverage replies are in, so the second of
        // the two performs the fill.
        if (shokokinJohoReplied && leverageCourseReplied && marginMsg != null) {

            List<RecordData> marginProductMasterList = (List<RecordData>) marginMsg.getFieldValue("marginProductMasterList");

            if (marginProductMasterList != null) {
                // Margin amounts are stored per group in fields named after the group id. For
                // group id 2, the field read is requiredMarginAmount(2).
                String marginFieldName = "requiredMarginAmount(" + selectedMarginGroupId + ")";

                for (RecordData item : marginProductMasterList) {
                    String shohinCd = (String) item.getFieldValue("currencyPair");
                    if (!StringUtil.isEmptyIgnoreNull(shohinCd)) {
                        if (!exclusion.contains(shohinCd)) {
                            // Creates the row here if the product reply has not made it yet.
                            ShohinInfo info = getInfo(shohinCd);

                            String leverage = (String) item.getFieldValue(marginFieldName);
                            if (!StringUtil.isEmptyIgnoreNull(leverage)) {
                                info.setMarginTransaction(FXCommonUtil.getIntegerDisplayString(leverage));

                            } else {
                                // A missing amount for this group shows a hyphen.
                                info.setMarginTransaction(getString(R.string.hyphen));
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void onShohinReplied(ClientAgentMessage response) {

        if (shohinRequest == null) {
            return;
        }

        shohinRequest = null;
        shohinReplied = true;

        if (isReplyOk(response)) {
            List<RecordData> allProductList = (List<RecordData>) response.getFieldValue("allProductList");

            if (allProductList != null) {
                for (RecordData record : allProductList) {
                    String shohinCd = (String) record.getFieldValue("currencyPair");
                    if (!StringUtil.isEmptyIgnoreNull(shohinCd)) {
                        if (!exclusion.contains(shohinCd)) {
                            ShohinInfo info = getInfo(shohinCd);

                            // Kept as text; onReply converts it to milliseconds for the expiry
                            // filter.
                            info.setTradeEndYmdDate((String) record.getFieldValue("tradeEndYmdDate"));
                            // The row's name field takes the product's display name, not the pair
                            // code.
                            info.setShohinCd((String) record.getFieldValue("productName"));
                            // the trade unit is always shown as an integer
                            info.setTradeUnit(FXCommonUtil.getIntegerDisplayString((String) record.getFieldValue("tradeRuleTradeUnit")));

                            String tickPrice = (String) record.getFieldValue("tickPrice");
                            // The currency type picks the price step format. Type 5 shows an
                            // integer with 円, type 6 shows a decimal with 円, and any other type
                            // shows a decimal with ポイント.
                            ProductData product = ProductsInfo.getInstance().getProductData(shohinCd);
                            if (StringUtil.equals(product.getProductCurrencyType(), "5")) {
                                info.setPriceQuotation(FXCommonUtil.getIntegerDisplayString(tickPrice) + "円");

                            } else if (StringUtil.equals(product.getProductCurrencyType(), "6")) {
                                info.setPriceQuotation(FXCommonUtil.getDoubleDisplayString(tickPrice) + "円");

                            } else {
                                info.setPriceQuotation(FXCommonUtil.getDoubleDisplayString(tickPrice) + "ポイント");
                            }
                        }
                    }
                }
            }

        } else {
            reset();
        }
    }

    /**
     * Returns the row for a currency pair. On first use it creates the row and adds it to both
     * dataList and infoMap, so each pair has exactly one row.
     */
    private ShohinInfo getInfo(String shohinCd) {
        ShohinInfo result = infoMap.get(shohinCd);
        if (result == null) {
            result = new ShohinInfo();

            dataList.add(result);
            infoMap.put(shohinCd, result);
        }
        return result;
    }

    private void initComponent() {

        shohinAdapter = new ShohinAdapter(getApplicationContext(), dataList);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        progressBar.setOnClickListener(this);

        ListView shohinList = (ListView) findViewById(R.id.shohin_list);
        shohinList.setAdapter(shohinAdapter);

        Button backButton = (Button) findViewById(R.id.btn_back);
        backButton.setText(R.string.reference);
        backButton.setOnClickListener(this);

        updateButton = (ImageButton) findViewById(R.id.button_update);
        updateButton.setOnClickListener(this);

        // Both reply handlers check this list to skip excluded pairs.
        exclusion = FXCommonUtil.getExcludedCurrencyList(this);
    }

    /**
     * A cancelled, failed or timed-out request empties the table and unlocks the UI. Errors and
     * timeouts also show a message.
     */
    @Override
    public void onCanceled(ClientAgentMessage request, Object state) {
        reset();
    }

    @Override
    public void onError(SystemException ex, Object state) {
        reset();
        FXCommonUtil.onErrorShowError(this, ex);
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object state) {
        reset();
        FXCommonUtil.onTimeoutShow(this, false, null);
    }

    /**
     * Unlocks the UI and cancels every outstanding request, so remaining replies are ignored. It
     * then clears both row stores, so the list shows empty.
     */
    private void reset() {
        releaseControl();

        cancelRequest();

        dataList.clear();
        infoMap.clear();
        shohinAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the progress overlay and re-enables updating; called when a load completes and from
     * reset.
     */
    private void releaseControl() {
        progressBar.setVisibility(View.GONE);
        updateButton.setEnabled(true);
        canAction = true;
    }
}
