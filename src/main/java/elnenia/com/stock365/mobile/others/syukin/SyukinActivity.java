/*
 * Withdrawal screen that loads two server replies, the limit with its due date and the list of
 * requested withdrawals. Each time the screen shows, onResume reaches loadData, which clears the
 * old data, disables the controls and posts a delayed send of both requests, keeping their
 * operations in requestList. onReply fills the views, drops one entry per handled reply and
 * re-enables the controls once requestList is empty. Errors, timeouts, cancels and error replies
 * all end in reset. confirm and onItemClick open SyukinConfirmActivity with request code 2.
 */
package elnenia.com.stock365.mobile.others.syukin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.MessageTypeId;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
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

/**
 * 出金画面。<br>
 * Shows the withdrawal limit and due date (asset/GetWithdrawalLimit) and the withdrawals already
 * requested (asset/GetWithdrawalList). An amount within the limit, or a tap on a cancellable
 * withdrawal, opens SyukinConfirmActivity with the extras it reads; it returns result code 2
 * ("back to withdrawal") after an accepted request, and the screen reloads when it shows again.
 */
public class SyukinActivity extends ModalBaseActivity implements AsyncReplyHandler,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shown while a load runs, and hidden when both replies are in, on reset and on pause.
     */
    private LinearLayout progressBar;
    private ImageButton btnUpdate;
    private Button btnConfirm;
    private EditText syukinGakuEdit;
    private TextView withdrawalLimitTv;
    private TextView dueDateTv;

    /**
     * Reads rowList directly, so it must be notified after every change to that list.
     */
    private SimpleAdapter listAdapter;
    /**
     * One map of display strings per withdrawal, keyed accept, due, amount and cancel to match the
     * keys given to the adapter in initComponent.
     */
    private final List<Map<String, String>> rowList = new ArrayList<>();
    /** Records behind rowList, same order. */
    private final List<RecordData> withdrawalList = new ArrayList<>();
    /**
     * Operations of the running load. Empty means no load is pending, which is how onReply tells
     * stale replies apart from current ones.
     */
    private final List<AsyncRequestOperation> requestList = new ArrayList<>();
    /**
     * Runs on the main looper and holds the delayed send, so cancelRequest can drop it before it
     * fires.
     */
    private final Handler requestHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the limit reply arrives. confirm refuses any amount while it is null.
     */
    private BigDecimal withdrawalLimit;
    /** 出金日 (yyyyMMdd) of a new withdrawal. */
    private String withdrawalExpectYmdDate;
    /**
     * Limits each load to a single error or timeout dialog. loadData clears it.
     */
    private boolean isError = false;
    /**
     * Mirrors the enabled state of the two buttons. It is also checked for list taps, since the
     * rows themselves are never disabled.
     */
    private boolean canAction = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When memory is short no layout is set and every view field stays null, so each lifecycle
        // entry point checks this before touching a view.
        if (hasEnoughMem) {
            setContentView(R.layout.layout_syukin);
            initComponent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, including coming back from the confirm screen.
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
        // Pending requests are dropped while the screen is hidden. onResume starts a fresh load.
        if (hasEnoughMem) {
            cancelRequest();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2: the request was accepted and the user came back; the amount has been used.
        if (resultCode == 2) {
            syukinGakuEdit.setText("");
        }
    }

    /**
     * Order matters here. The previous load is cancelled before new requests are posted, and its
     * data is cleared and the adapter notified so stale rows and an old limit cannot be used
     * during the reload.
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        enableComponent(false);
        isError = false;
        cancelRequest();
        withdrawalLimit = null;
        withdrawalExpectYmdDate = null;
        rowList.clear();
        withdrawalList.clear();
        listAdapter.notifyDataSetChanged();
        // Any earlier network failure is cleared before the new requests go out.
        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        // The two requests are sent together after 550 ms, limit first and then list.
        // cancelRequest removes this runnable if it has not run yet.
        requestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
                ClientAgentMessage limitRequest = new MappedMessage();
                limitRequest.getHeader().setMessageTypeId(MessageTypeId.REQUEST_GET_WITHDRAWAL_LIMIT);
                // Whatever asyncRequest returns is stored as is. cancelRequest skips null entries.
                requestList.add(clientAgent.asyncRequest(limitRequest, SyukinActivity.this, null));
                ClientAgentMessage listRequest = new MappedMessage();
                listRequest.getHeader().setMessageTypeId(MessageTypeId.REQUEST_GET_WITHDRAWAL_LIST);
                requestList.add(clientAgent.asyncRequest(listRequest, SyukinActivity.this, null));
            }
        }, 550L);
    }

    private void cancelRequest() {
        // Also drops the delayed send, so a cancel during the 550 ms wait stops both requests from
        // ever going out.
        requestHandler.removeCallbacksAndMessages(null);
        // Emptied first: a cancel may call back onCanceled, which cancels again.
        List<AsyncRequestOperation> ops = new ArrayList<>(requestList);
        requestList.clear();
        for (AsyncRequestOperation op : ops) {
            if (op != null) {
                op.cancel();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object requestToken) {
        // The list is emptied on cancel, so replies to an older load are dropped.
        if (requestList.isEmpty()) {
            return;
        }
        // Only the two requests this screen sends are handled. Any other message type is ignored.
        String msgId = reply.getHeader().getMessageTypeId();
        if (!StringUtil.equals(msgId, MessageTypeId.REQUEST_GET_WITHDRAWAL_LIMIT)
                && !StringUtil.equals(msgId, MessageTypeId.REQUEST_GET_WITHDRAWAL_LIST)) {
            return;
        }
        // A failed reply for either request cancels the other one and re-enables the controls.
        // Whatever was already shown stays on screen.
        if (FXCommonUtil.isReplyOk(this, reply, null) == FXConstCommon.ReplyResultEnum.HAS_ERR) {
            reset();
            return;
        }
        if (StringUtil.equals(msgId, MessageTypeId.REQUEST_GET_WITHDRAWAL_LIMIT)) {
            String limit = (String) reply.getFieldValue("withdrawalLimit");
            withdrawalLimit = FXCommonUtil.getBigDecimalFromString(limit);
            withdrawalLimitTv.setText(FXCommonUtil.getIntegerDisplayString(limit) + "\u5186");
            withdrawalExpectYmdDate = (String) reply.getFieldValue("withdrawalExpectYmdDate");
            dueDateTv.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(withdrawalExpectYmdDate)));
        } else {
            // Each record adds one row and one record at the same index, so a tapped list position
            // finds its record in withdrawalList.
            List<RecordData> list = (List<RecordData>) reply.getFieldValue("withdrawalList");
            if (list != null) {
                for (RecordData record : list) {
                    Map<String, String> row = new HashMap<>();
                    row.put("accept", getAcceptDatetime(record));
                    row.put("due", DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(
                            (String) record.getFieldValue("withdrawalExpectYmdDate"))));
                    row.put("amount", FXCommonUtil.getIntegerDisplayString(
                            (String) record.getFieldValue("withdrawalAmount")) + "\u5186");
                    row.put("cancel", isCancelable(record) ? getString(R.string.syukin_list_cancel) : "");
                    rowList.add(row);
                    withdrawalList.add(record);
                }
            }
            listAdapter.notifyDataSetChanged();
        }
        // Only the count matters, so the first entry is removed whichever reply came in. With two
        // requests, the first reply leaves one entry and the second leaves none, which ends the
        // load.
        requestList.remove(0);
        if (requestList.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            enableComponent(true);
        }
    }

    private static boolean isCancelable(RecordData record) {
        // A withdrawal can be cancelled only when canCancel is exactly "1". Any other value leaves
        // its cancel column blank and its row ignored on tap.
        return StringUtil.equals((String) record.getFieldValue("canCancel"), "1");
    }

    /**
     * Shared by the list row and the confirm screen extra, so both show the accept time in the
     * same format.
     */
    private static String getAcceptDatetime(RecordData record) {
        return DateTimeUtil.formatDisplaySimpleDateTime(DateTimeUtil.stringToMiliSec(
                (String) record.getFieldValue("acceptDatetime")));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.button_update) {
            // Update and confirm are ignored while a load is running. Back always works.
            if (canAction) {
                loadData();
            }
        } else if (id == R.id.btn_confirm) {
            if (canAction) {
                confirm();
            }
        }
    }

    /**
     * 出金依頼の確認画面へ: the amount must be a positive whole yen amount within the limit.
     */
    private void confirm() {
        BigDecimal amount = FXCommonUtil.getBigDecimalFromString(syukinGakuEdit.getText().toString());
        // A blank or unparsable entry, zero, and negative amounts all get the not-input dialog.
        if (amount == null || amount.signum() <= 0) {
            FXCommonUtil.showDialog(null, getString(R.string.not_input_syukin_gaku), null, null, this, null, null);
            return;
        }
        // The limit is inclusive: with a limit of 50000, an entry of 50000 passes and 50001 is
        // refused. After an error reset the buttons work again with no limit loaded, and then this
        // check refuses every amount.
        if (withdrawalLimit == null || amount.compareTo(withdrawalLimit) > 0) {
            FXCommonUtil.showDialog(null, getString(R.string.over_withdrawal_limit), null, null, this, null, null);
            return;
        }
        Intent it = new Intent(this, SyukinConfirmActivity.class);
        // false marks a new request. onItemClick sends true for the cancel of an existing one.
        it.putExtra("syukin_kbn", false);
        it.putExtra("syukin_dueplus_date", withdrawalExpectYmdDate);
        // toPlainString never uses exponent form, so a value such as 1E+4 is sent as 10000.
        it.putExtra("syukin_gaku", amount.toPlainString());
        // onActivityResult acts on result code 2 without checking this request code.
        startActivityForResult(it, 2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecordData record = withdrawalList.get(position);
        // Rows without the cancel flag, and any tap during a load, do nothing.
        if (!canAction || !isCancelable(record)) {
            return;
        }
        Intent it = new Intent(this, SyukinConfirmActivity.class);
        it.putExtra("syukin_kbn", true);
        it.putExtra("syukin_no", (String) record.getFieldValue("withdrawalId"));
        it.putExtra("syukin_type", (String) record.getFieldValue("withdrawalType"));
        it.putExtra("syukin_gaku", (String) record.getFieldValue("withdrawalAmount"));
        it.putExtra("syukin_dueplus_date", (String) record.getFieldValue("withdrawalExpectYmdDate"));
        // Optional on the confirm screen: left out when the transfer date is not known yet.
        String transferDate = (String) record.getFieldValue("transferExpectYmdDate");
        if (!StringUtil.isEmptyIgnoreNull(transferDate)) {
            it.putExtra("syukin_expect_date", transferDate);
        }
        it.putExtra("syukin_accept_datetime", getAcceptDatetime(record));
        startActivityForResult(it, 2);
    }

    private void enableComponent(boolean enable) {
        // Also gates list taps and the update and confirm clicks, since onItemClick and onClick
        // check this flag.
        canAction = enable;
        btnUpdate.setEnabled(enable);
        btnConfirm.setEnabled(enable);
    }

    private void reset() {
        // Used on every failure path. Cancelling also empties requestList, so any remaining reply
        // of the failed load is dropped.
        progressBar.setVisibility(View.GONE);
        cancelRequest();
        enableComponent(true);
    }

    private void initComponent() {
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        progressBar.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setText(getString(R.string.other));
        btnBack.setOnClickListener(this);
        btnUpdate = (ImageButton) findViewById(R.id.button_update);
        btnUpdate.setOnClickListener(this);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        syukinGakuEdit = (EditText) findViewById(R.id.edit_syukin_gaku);
        withdrawalLimitTv = (TextView) findViewById(R.id.withdrawal_limit);
        dueDateTv = (TextView) findViewById(R.id.syukin_due_date);

        // The key array and the view ID array pair up by position, so accept goes to the accept
        // date view, due to the date view, and so on.
        listAdapter = new SimpleAdapter(this, rowList, R.layout.layout_syukin_row,
                new String[] {"accept", "due", "amount", "cancel"},
                new int[] {R.id.syukin_accept_date, R.id.syukin_date, R.id.syukin_gaku, R.id.syukin_cancel});
        ListView listView = (ListView) findViewById(R.id.syukin_list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object requestToken) {
        // This is also reached from cancels made inside cancelRequest. By then requestList is
        // already empty, so the nested cancel finds nothing left to cancel.
        reset();
    }

    @Override
    public void onError(SystemException e, Object requestToken) {
        // Only the first failure of a load shows a dialog. Later failures of the same load just
        // reset.
        reset();
        if (!isError) {
            FXCommonUtil.onErrorShowError(this, e);
            isError = true;
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object requestToken) {
        // Shares the isError flag with onError, so a timeout after an error, or the reverse, shows
        // no second dialog.
        reset();
        if (!isError) {
            FXCommonUtil.onTimeoutShow(this, false, null);
            isError = true;
        }
    }
}
