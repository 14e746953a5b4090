/*
 * Lists notices from two server queries, refreshed on every resume and by the update button.
 * loadData clears the state of the last load and posts a delayed task that sends both requests and
 * keeps their operations in requestList. onReply turns each reply's records into rows in
 * receivedList and drops one entry from requestList; when it empties, the rows are sorted and
 * copied into notificationList, the list behind the SimpleAdapter. canAction and the disabled
 * update button block taps and reloads from loadData until a load ends. Pausing, errors, timeouts
 * and cancels all end a load through cancelRequest or reset, which re-enable the controls.
 */
package elnenia.com.stock365.mobile.others.notice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.MessageTypeId;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.others.OthersConstCommon.NotificationExtras;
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
 * お知らせ画面。<br>
 * Sends info/GetComInfoMessage (messages for every customer) and
 * info/GetCustInformationForAccountId (messages for this account) together; once both have
 * answered, their messages are listed newest first. Each row is a map keyed by
 * OthersConstCommon.NotificationExtras; a tap shows the message body in a dialog.
 */
public class NotificationActivity extends ModalBaseActivity implements AsyncReplyHandler,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout progressBar;
    private ImageButton btnUpdate;
    private SimpleAdapter listAdapter;
    /**
     * Backs listAdapter and is replaced only when a load completes, so a failed or cancelled load
     * leaves the rows from the last good load on screen.
     */
    private final List<Map<String, String>> notificationList = new ArrayList<>();
    /** Rows received so far in the current load. */
    private final List<Map<String, String>> receivedList = new ArrayList<>();
    /**
     * Pending operations of the current load; its size is the number of replies still awaited,
     * which is why the list is emptied to discard a load.
     */
    private final List<AsyncRequestOperation> requestList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set after the first error or timeout dialog so that the other request of the same load,
     * failing too, shows no second dialog; loadData clears it.
     */
    private boolean isError = false;
    /**
     * False from loadData until releaseControl; while false, list taps and the update button do
     * nothing.
     */
    private boolean canAction = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When memory is short no layout is set and the views stay null, so onPause and reRequest
        // check the same flag before touching them.
        if (hasEnoughMem) {
            setContentView(R.layout.layout_notification);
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
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasEnoughMem) {
            // Cancelling here may call onCanceled, whose reset re-enables the controls as well.
            cancelRequest();
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        canAction = false;
        btnUpdate.setEnabled(false);
        isError = false;
        // Removes the delayed send of an earlier load and cancels its requests, so a repeated tap
        // cannot send a second pair.
        cancelRequest();
        receivedList.clear();
        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        // The requests go out after a short delay on the main thread; a cancel before it fires
        // removes this task, so nothing is sent at all.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
                ClientAgentMessage comRequest = new MappedMessage();
                comRequest.getHeader().setMessageTypeId(MessageTypeId.REQUEST_GET_COM_INFO_MESSAGE);
                // Both requests name this activity as handler, so onReply, onError, onTimeout and
                // onCanceled receive the results of either request.
                requestList.add(clientAgent.asyncRequest(comRequest, NotificationActivity.this, null));
                ClientAgentMessage custRequest = new MappedMessage();
                custRequest.getHeader().setMessageTypeId(MessageTypeId.REQUEST_GET_CUST_INFORMATION_FOR_ACCOUNT_ID);
                requestList.add(clientAgent.asyncRequest(custRequest, NotificationActivity.this, null));
            }
        }, 550L);
    }

    private void cancelRequest() {
        handler.removeCallbacksAndMessages(null);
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
        String msgId = reply.getHeader().getMessageTypeId();
        String listName;
        String type;
        if (StringUtil.equals(msgId, MessageTypeId.REQUEST_GET_COM_INFO_MESSAGE)) {
            listName = "comInfoMessageList";
            type = getString(R.string.notification);
        } else if (StringUtil.equals(msgId, MessageTypeId.REQUEST_GET_CUST_INFORMATION_FOR_ACCOUNT_ID)) {
            listName = "custInformationList";
            type = getString(R.string.notification_type_cust);
        } else {
            return;
        }
        // An error reply ends the whole load: reset cancels the other request, and the rows
        // gathered so far are never shown.
        if (FXCommonUtil.isReplyOk(this, reply, null) == FXConstCommon.ReplyResultEnum.HAS_ERR) {
            reset();
            return;
        }
        // A reply without the list adds no rows but still counts as one of the two replies below.
        List<RecordData> list = (List<RecordData>) reply.getFieldValue(listName);
        if (list != null) {
            for (RecordData record : list) {
                Map<String, String> row = new HashMap<>();
                row.put(NotificationExtras.NOTIFICATION_TITLE, (String) record.getFieldValue("title"));
                row.put(NotificationExtras.NOTIFICATION_BODY, (String) record.getFieldValue("message"));
                row.put(NotificationExtras.NOTIFICATION_TYPE, type);
                row.put(NotificationExtras.NOTIFICATION_DATE, DateTimeUtil.formatDisplaySimpleDateTime(
                        DateTimeUtil.stringToMiliSec((String) record.getFieldValue("publishDatetime"))));
                receivedList.add(row);
            }
        }
        // Shown once the second reply is in.
        requestList.remove(0);
        if (requestList.isEmpty()) {
            // yyyy/MM/dd HH:mm sorts as text; newest first.
            Collections.sort(receivedList, new Comparator<Map<String, String>>() {
                @Override
                public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                    // rhs is compared to lhs, which reverses the order: a row with a later date
                    // text sorts before an earlier one.
                    return rhs.get(NotificationExtras.NOTIFICATION_DATE)
                            .compareTo(lhs.get(NotificationExtras.NOTIFICATION_DATE));
                }
            });
            notificationList.clear();
            notificationList.addAll(receivedList);
            // The adapter holds notificationList itself, so the rows are copied into it and the
            // view is told to redraw.
            listAdapter.notifyDataSetChanged();
            releaseControl();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (canAction) {
            // position indexes notificationList directly because the adapter was built on that
            // list without filtering.
            Map<String, String> row = notificationList.get(position);
            FXCommonUtil.showDialog(row.get(NotificationExtras.NOTIFICATION_TITLE),
                    row.get(NotificationExtras.NOTIFICATION_DATE) + "\n\n" + row.get(NotificationExtras.NOTIFICATION_BODY),
                    null, null, this, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.button_update) {
            if (canAction) {
                loadData();
            }
        }
    }

    private void releaseControl() {
        progressBar.setVisibility(View.GONE);
        btnUpdate.setEnabled(true);
        canAction = true;
    }

    private void reset() {
        releaseControl();
        cancelRequest();
    }

    private void initComponent() {
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        // A listener makes the progress overlay clickable, so while it is shown it takes taps
        // meant for the views beneath; onClick ignores its id.
        progressBar.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setText(getString(R.string.other));
        btnBack.setOnClickListener(this);
        btnUpdate = (ImageButton) findViewById(R.id.button_update);
        btnUpdate.setOnClickListener(this);

        listAdapter = new SimpleAdapter(this, notificationList, R.layout.layout_notification_row,
                new String[] {NotificationExtras.NOTIFICATION_DATE, NotificationExtras.NOTIFICATION_TYPE,
                        NotificationExtras.NOTIFICATION_TITLE},
                new int[] {R.id.notification_date, R.id.notification_type, R.id.notification_title});
        ListView listView = (ListView) findViewById(R.id.notification_list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object requestToken) {
        // Reached when cancelRequest cancels an operation; the reset it calls finds requestList
        // already empty, so the cancel does not repeat.
        reset();
    }

    @Override
    public void onError(SystemException e, Object requestToken) {
        // reset first, so a failure of one request also cancels the other and the controls become
        // usable again.
        reset();
        if (!isError) {
            FXCommonUtil.onErrorShowError(this, e);
            isError = true;
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object requestToken) {
        reset();
        if (!isError) {
            FXCommonUtil.onTimeoutShow(this, false, null);
            isError = true;
        }
    }
}
