/*
 * Shows the account's deposit and withdrawal history as a list, with a subject filter and a date
 * period. onResume calls reRequest, which calls loadData. loadData clears the state of the
 * previous load and, after 550 ms, either asks for the current front date or requests page 0 at
 * once. The front-date reply writes a default period into the Intent and the date buttons, then
 * requests page 0. The page-0 reply sets totalPageCount, which lets requestCashBalanceInfo chain
 * the remaining pages. The rows are built once the last awaited page arrives. Any error, timeout
 * or cancel goes through reset, which unlocks the controls and drops the rest of the load.
 */
package elnenia.com.stock365.mobile.accountInfo.nyusyukin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.AccountCommon;
import elnenia.com.stock365.mobile.accountInfo.AccountUtil;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.MessageTypeId;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.order.common.OnOrderDateSetListener;
import elnenia.com.stock365.mobile.order.common.OrderUtil;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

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
 * 入出金履歴画面。<br>
 * Lists asset/GetCashBalanceInfoList in pages of 1000, like the other reference lists. The search
 * keys (subject index 0 all / 1 deposit / 2 withdrawal, from and to date as yyyy/MM/dd) are kept
 * in this screen's Intent under AccountCommon.NyusyukinSearchExtras; with no dates the period is
 * the SEARCH_DAYS days up to the current front date.
 */
public class NyusyukinHistoryActivity extends ModalBaseActivity implements AsyncReplyHandler,
        View.OnClickListener {

    /** Reply depositWithdrawalType per subject index; index 0 (all) sends no filter. */
    private static final String[] SUBJECT_TYPE = {"", "1", "2"};

    private LinearLayout progressBar;
    private ImageButton btnUpdate;
    private Button btnSearch;
    private Button btnFromDate;
    private Button btnToDate;
    private Spinner subjectSpinner;

    /**
     * Bound to rowList in initComponent; rowList is cleared and refilled in place, so each change
     * needs notifyDataSetChanged.
     */
    private SimpleAdapter listAdapter;
    private final List<Map<String, String>> rowList = new ArrayList<>();
    private AsyncRequestOperation frontDateRequest;
    /**
     * In-flight cash balance requests keyed by page number. onReply ignores a page that is not in
     * here, so clearing it in cancelRequest discards late replies of an abandoned load.
     */
    private final SparseArray<AsyncRequestOperation> requestArray = new SparseArray<>();
    /**
     * Pages kept until all have arrived. SparseArray keeps its keys in ascending order, so valueAt
     * walks pages 0, 1, 2… whatever order the replies came in.
     */
    private final SparseArray<List<RecordData>> dataArray = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pages still awaited. The page-0 reply sets it to totalPageCount, and each reply decrements
     * it. With no totalCount it stays 0, drops to -1 after page 0, and that page alone is shown.
     */
    private int pageCount = 0;
    private int totalPageCount = 0;
    /**
     * Number of the next page to send. Each requestCashBalanceInfo call sends it and then
     * increments it.
     */
    private int requestPageNo = 0;
    /**
     * Set by the first error or timeout of a load. It keeps a second dialog from showing and stops
     * requestCashBalanceInfo from sending more pages; loadData clears it.
     */
    private boolean isError = false;
    /**
     * False from loadData until releaseControl; the update button and search are ignored
     * meanwhile.
     */
    private boolean canAction = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasEnoughMem comes from ModalBaseActivity. When it is false no views are bound, and
        // reRequest and onPause check the same flag before touching them.
        if (hasEnoughMem) {
            setContentView(R.layout.layout_nyusyukin_history);
            initComponent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground fetches the list again, using the keys currently stored
        // in the Intent.
        reRequest();
    }

    @Override
    public void reRequest() {
        if (hasEnoughMem) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasEnoughMem) {
            // Stops any pending or in-flight request while the screen is hidden; onResume starts a
            // fresh load.
            cancelRequest();
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        // Locks update and search while the load runs; releaseControl undoes all four steps.
        canAction = false;
        btnUpdate.setEnabled(false);
        btnSearch.setEnabled(false);
        isError = false;

        // Cancelling before clearing makes replies still on their way for the old load fall out in
        // onReply, because their pages are no longer registered.
        cancelRequest();
        rowList.clear();
        listAdapter.notifyDataSetChanged();
        dataArray.clear();
        pageCount = 0;
        totalPageCount = 0;
        requestPageNo = 0;

        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        // Posted on handler, so cancelRequest's removeCallbacksAndMessages also drops this start
        // if the load is abandoned within the 550 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty from date means no period has been chosen or derived yet, so the front
                // date is fetched first to build the default period. Otherwise the stored keys are
                // used directly.
                if (StringUtil.isEmptyIgnoreNull(getIntent().getStringExtra(
                        AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_FROM_DATE))) {
                    ClientAgentMessage request = new MappedMessage();
                    request.getHeader().setMessageTypeId(MessageTypeId.REQUEST_GET_CURRENT_FRONT_DATE);
                    frontDateRequest = ClientAgentContainer.getInstance().getDefaultClientAgent()
                            .asyncRequest(request, NyusyukinHistoryActivity.this, null);
                } else {
                    requestCashBalanceInfo();
                }
            }
        }, 550L);
    }

    /**
     * 入出金明細を問い合わせる
     */
    private void requestCashBalanceInfo() {
        // Once an error has been reported for this load, chained page requests stop here.
        if (isError) {
            return;
        }
        Intent intent = getIntent();
        ClientAgentMessage request = new MappedMessage();
        request.getHeader().setMessageTypeId(MessageTypeId.REQUEST_GET_CASH_BALANCE_INFO);
        // Must stay equal to the 1000 divisor in onReply, or the page count would not match the
        // pages the server returns.
        request.setFieldValue("pageSize", "1000");
        request.setFieldValue("pageNo", requestPageNo);
        // Stored dates use yyyy/MM/dd and are sent as yyyyMMdd with the slashes removed. Both
        // extras must be set before this call; search and the front-date reply always set both.
        request.setFieldValue("fromYmdDate", intent.getStringExtra(
                AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_FROM_DATE).replaceAll("/", ""));
        request.setFieldValue("toYmdDate", intent.getStringExtra(
                AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_TO_DATE).replaceAll("/", ""));
        // The spinner index picks the code: 1 sends "1", 2 sends "2", and 0 maps to "" so no type
        // filter is added.
        String subjectType = SUBJECT_TYPE[intent.getIntExtra(
                AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_SUBJECT_INDEX, 0)];
        if (!subjectType.isEmpty()) {
            request.setFieldValue("depositWithdrawalType", subjectType);
        }
        // The page number is the request token, so onReply can tell which page a reply belongs to.
        requestArray.put(requestPageNo, ClientAgentContainer.getInstance().getDefaultClientAgent()
                .asyncRequest(request, this, requestPageNo));

        // totalPageCount stays 0 until the page-0 reply, so the first call sends page 0 only.
        if (++requestPageNo < totalPageCount) {
            // The next page is chained 550 ms later. With totalPageCount 3, the page-0 reply calls
            // this with requestPageNo 1: page 1 is sent and page 2 scheduled; after page 2,
            // requestPageNo is 3 and the chain ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestCashBalanceInfo();
                }
            }, 550L);
        }
    }

    private void cancelRequest() {
        // Pending chained sends are removed first, so no new page goes out while the in-flight
        // ones are being cancelled.
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < requestArray.size(); i++) {
            AsyncRequestOperation op = requestArray.valueAt(i);
            if (op != null) {
                op.cancel();
            }
        }
        requestArray.clear();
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
        } else if (id == R.id.button_update) {
            // Reloading is ignored while a load is running.
            if (canAction) {
                loadData();
            }
        } else if (id == R.id.btn_from_date) {
            // The picker opens at the date currently on the button. search later reads the chosen
            // period back from the button text.
            OrderUtil.showDatePickerDialog(this, new OnOrderDateSetListener(btnFromDate),
                    btnFromDate.getText().toString());
        } else if (id == R.id.btn_to_date) {
            OrderUtil.showDatePickerDialog(this, new OnOrderDateSetListener(btnToDate),
                    btnToDate.getText().toString());
        } else if (id == R.id.btn_search) {
            search();
        }
    }

    /**
     * Checks the period (both dates set, from not after to), keeps the keys in the Intent and
     * reloads.
     */
    private void search() {
        // A search while loading is ignored.
        if (!canAction) {
            return;
        }
        String fromDate = btnFromDate.getText().toString();
        String toDate = btnToDate.getText().toString();
        // Zero-padded yyyy/MM/dd strings compare in date order, so the string compareTo rejects a
        // from date later than the to date.
        if (StringUtil.isEmptyIgnoreNull(fromDate) || StringUtil.isEmptyIgnoreNull(toDate)
                || fromDate.compareTo(toDate) > 0) {
            FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "invalid_from_to_date"),
                    null, null, this, null, null);
            return;
        }
        // The keys go into the Intent because loadData, requestCashBalanceInfo and initComponent
        // read them from there. Every later reload, including onResume, keeps this search.
        getIntent().putExtra(AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_SUBJECT_INDEX,
                subjectSpinner.getSelectedItemPosition());
        getIntent().putExtra(AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_FROM_DATE, fromDate);
        getIntent().putExtra(AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_TO_DATE, toDate);
        loadData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object requestToken) {
        String msgId = reply.getHeader().getMessageTypeId();
        if (StringUtil.equals(msgId, MessageTypeId.REQUEST_GET_CURRENT_FRONT_DATE)) {
            // Null means cancelRequest already abandoned this query, so a late reply is dropped.
            if (frontDateRequest == null) {
                return;
            }
            frontDateRequest = null;
            // On an error reply, reset unlocks the screen and cancels whatever else is pending.
            if (FXCommonUtil.isReplyOk(this, reply, null) == FXConstCommon.ReplyResultEnum.HAS_ERR) {
                reset();
                return;
            }
            String frontDate = (String) reply.getFieldValue("currentFrontDate");
            if (StringUtil.isEmptyIgnoreNull(frontDate)) {
                reset();
                return;
            }
            // The to date is the front date in display form; the from date is
            // AccountCommon.SEARCH_DAYS days earlier, via AccountUtil.getPreNDate.
            String toDate = DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(frontDate));
            String fromDate = DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(
                    AccountUtil.getPreNDate(frontDate, AccountCommon.SEARCH_DAYS)));
            // Once the period is stored, later loads skip the front-date query and reuse this
            // period.
            getIntent().putExtra(AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_FROM_DATE, fromDate);
            getIntent().putExtra(AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_TO_DATE, toDate);
            btnFromDate.setText(fromDate);
            btnToDate.setText(toDate);
            requestCashBalanceInfo();
        } else if (StringUtil.equals(msgId, MessageTypeId.REQUEST_GET_CASH_BALANCE_INFO)) {
            // The token is the boxed requestPageNo given in requestCashBalanceInfo.
            int pageNo = (int) requestToken;
            if (requestArray.get(pageNo) == null) {
                return;
            }
            requestArray.remove(pageNo);
            if (FXCommonUtil.isReplyOk(this, reply, null) == FXConstCommon.ReplyResultEnum.HAS_ERR) {
                reset();
                return;
            }
            // A reply without the list is handled like an error reply.
            List<RecordData> list = (List<RecordData>) reply.getFieldValue("cashBalanceInfoList");
            if (list == null) {
                reset();
                return;
            }
            // Only page 0's totalCount is used. Dividing by 1000 with rounding up gives the page
            // count: 2500 gives 3, 1000 gives 1 (no more pages), and 0 gives 0.
            if (pageNo == 0) {
                BigDecimal totalCount = FXCommonUtil.getBigDecimalFromString((String) reply.getFieldValue("totalCount"));
                if (totalCount != null) {
                    totalPageCount = totalCount.divide(new BigDecimal("1000"), 0, RoundingMode.UP).intValue();
                    pageCount = totalPageCount;
                    if (pageCount > 1) {
                        // Sends page 1 now; requestCashBalanceInfo chains the pages after it.
                        requestCashBalanceInfo();
                    }
                }
            }
            dataArray.put(pageNo, list);
            pageCount--;
            // The last awaited page has arrived, so every stored page is turned into rows in page
            // order.
            if (pageCount <= 0) {
                for (int i = 0; i < dataArray.size(); i++) {
                    for (RecordData record : dataArray.valueAt(i)) {
                        rowList.add(getRow(record));
                    }
                }
                listAdapter.notifyDataSetChanged();
                releaseControl();
            }
        }
    }

    /**
     * One cashBalanceInfoList record to a list row: date, 入金/出金 and amount in yen.
     */
    private Map<String, String> getRow(RecordData record) {
        // The keys must match the from array given to the SimpleAdapter in initComponent.
        Map<String, String> row = new HashMap<>();
        row.put("date", DateTimeUtil.formatDisplayDate(
                DateTimeUtil.stringToMiliSec((String) record.getFieldValue("occurYmdDate"))));
        String type = (String) record.getFieldValue("depositWithdrawalType");
        // Type "1" shows 入金 and "2" shows 出金; any other value, including null, shows a hyphen.
        row.put("subject", StringUtil.equals(type, SUBJECT_TYPE[1]) ? getString(R.string.nyukin)
                : StringUtil.equals(type, SUBJECT_TYPE[2]) ? getString(R.string.syukin)
                : getString(R.string.hyphen));
        // The amount is formatted as an integer display string with 円 appended.
        row.put("amount", FXCommonUtil.getIntegerDisplayString((String) record.getFieldValue("amount")) + "\u5186");
        return row;
    }

    private void releaseControl() {
        progressBar.setVisibility(View.GONE);
        btnUpdate.setEnabled(true);
        btnSearch.setEnabled(true);
        canAction = true;
    }

    /**
     * Handles every failed, cancelled or timed-out reply. It leaves isError as it is, so onError
     * and onTimeout can still decide whether to show their dialog.
     */
    private void reset() {
        releaseControl();
        cancelRequest();
    }

    private void initComponent() {
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        // onClick has no branch for this view, so taps on the shown overlay do nothing and don't
        // reach the controls beneath.
        progressBar.setOnClickListener(this);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setText(getString(R.string.reference));
        btnBack.setOnClickListener(this);
        btnUpdate = (ImageButton) findViewById(R.id.button_update);
        btnUpdate.setOnClickListener(this);
        btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        Intent intent = getIntent();
        subjectSpinner = (Spinner) findViewById(R.id.subject_spinner);
        ArrayAdapter<String> subjectAdapter = new ArrayAdapter<>(this, R.layout.layout_spinner_center_gravity,
                new String[] {getString(R.string.all), getString(R.string.nyukin), getString(R.string.syukin)});
        subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(subjectAdapter);
        // Restores the subject and dates of the last search from the Intent. The date buttons stay
        // empty until the front-date reply or the user fills them.
        subjectSpinner.setSelection(intent.getIntExtra(
                AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_SUBJECT_INDEX, 0));
        btnFromDate = (Button) findViewById(R.id.btn_from_date);
        btnFromDate.setText(intent.getStringExtra(AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_FROM_DATE));
        btnFromDate.setOnClickListener(this);
        btnToDate = (Button) findViewById(R.id.btn_to_date);
        btnToDate.setText(intent.getStringExtra(AccountCommon.NyusyukinSearchExtras.NYUSYUKIN_SEARCH_TO_DATE));
        btnToDate.setOnClickListener(this);

        // The from keys map each row map to its three TextViews.
        listAdapter = new SimpleAdapter(this, rowList, R.layout.layout_nyusyukin_history_row,
                new String[] {"date", "subject", "amount"},
                new int[] {R.id.nyusyukin_date, R.id.nyusyukin_subject, R.id.nyusyukin_amount});
        ((ListView) findViewById(R.id.nyusyukin_list)).setAdapter(listAdapter);
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object requestToken) {
        // A cancelled request unlocks the screen and drops the rest of the load.
        reset();
    }

    @Override
    public void onError(SystemException e, Object requestToken) {
        // The load is ended on every error, but the dialog shows once per load.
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
