/*
 * Screen that lists the state-change history of a single order, whose id and currency pair come
 * from the launching intent. Each resume or update tap clears the shared list, disables the update
 * button, shows the progress overlay and schedules a "reference/GetOrderStateHistory" request 550
 * ms later on the main thread. onReply keeps only rows whose COrderId matches, converts each into
 * display strings and appends them to the list the adapter reads, then re-enables the controls.
 * Pause, cancellation, error and timeout all drop the pending work, and chumonRirekiRequest also
 * serves as the marker that a reply is still wanted.
 */
package elnenia.com.stock365.mobile.accountInfo.orderList.orderHistory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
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

/**
 * 注文照会の注文履歴一覧
 *
 */
public class OrderHistoryActivity extends ModalBaseActivity implements View.OnClickListener, AsyncReplyHandler {
	private OrderHistoryListAdapter orderHistoryAdapter;
	/**
	 * The adapter holds this same instance, so it is only ever cleared or appended to, each time
	 * followed by notifyDataSetChanged; assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	private final List<OrderHistoryInfo> orderHistoryList = new ArrayList<OrderHistoryInfo>(); // レスポンスの注文履歴情報を保持
	/**
	 * Non-null only from the moment a request is sent until its reply, cancellation or failure is
	 * handled; onReply drops any reply that arrives while it is null.
	 */
	private AsyncRequestOperation chumonRirekiRequest;
	/**
	 * Bound to the main looper so the delayed request runnable, and the UI changes around it, run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable requestRunnable = new Runnable() {
		@Override
		public void run() {
			requestOrderStateHistory();
		}
	};
	/**
	 * Divisor that turns raw amounts into counts of trade units; when it is null every count
	 * column shows a hyphen.
	 */
	private BigDecimal tradeUnit;
	private int scale;
	/**
	 * Cleared while a load is in progress so repeated taps on the update button do not start
	 * overlapping requests.
	 */
	private boolean canAction = true;
	private ImageButton btnUpdate;
	private LinearLayout progressBar;
	private String orderId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Views are only built when hasEnoughMem is set, and reRequest and onPause check the same
		// flag before touching them.
		if (hasEnoughMem) {
			// XMLからViewを作成する.
			setContentView(R.layout.layout_chumon_history);
	
			initComponent();
		}
	}
	@Override
	public void onResume() {
		super.onResume();

		// Reloads the history every time the screen comes to the front, not only on first
		// creation.
		reRequest();
	}
	@Override
	public void onPause() {
		super.onPause();

		if (hasEnoughMem) {
			// Cancelling first nulls the request handle, so a reply that still arrives after the
			// pause is ignored instead of filling the list.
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
	/**
	 * Removes a request that is scheduled but not yet sent, and cancels one already sent; either
	 * way a later reply finds the handle null and is skipped.
	 */
	private void cancelRequest(){
		handler.removeCallbacks(requestRunnable);
		if (chumonRirekiRequest != null) {
			chumonRirekiRequest.cancel();
			chumonRirekiRequest = null;
		}
	}
	private void loadData() {
		canAction = false;
		btnUpdate.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		
		orderHistoryList.clear();
		// The list is emptied and shown empty at once, so stale rows never sit beside the spinner.
		orderHistoryAdapter.notifyDataSetChanged();
		
		//Cancel Request
		cancelRequest();

		// Clears network-failure errors recorded for all components before retrying.
		ClientAgentContainer.getInstance().getErrorManager()
		.clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		
		// Because cancelRequest removed any earlier post, taps or resumes within the 550 ms window
		// collapse into a single request.
		handler.postDelayed(requestRunnable, 550);
	}
	private void requestOrderStateHistory() {
		ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent(); 
	    ClientAgentMessage request = new MappedMessage();
	    request.getHeader().setMessageTypeId("reference/GetOrderStateHistory");
		request.setFieldValue("COrderId", orderId);
		
		// This activity receives the reply callbacks; no user data is attached.
		chumonRirekiRequest = ca.asyncRequest(request, this, null);
	}
	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request,
			Object userData) {
		if (StringUtil.equals(reply.getHeader().getMessageTypeId(), "reference/GetOrderStateHistory")) {
			// A null handle means cancelRequest or reset already ran, so this reply is stale.
			if (chumonRirekiRequest == null) {
				// リクエストがCancelされている場合は何もしない
				return;
			}
			// Cleared before processing so the same request is never handled twice.
			chumonRirekiRequest = null;
			
			FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(this, reply, null);
			if ( result == FXConstCommon.ReplyResultEnum.HAS_ERR) {
				reset();
				return;
			}
			
			Object orderStatusHistList = reply.getFieldValue("orderStatusHistList");
			// A reply without the history field ends the load with an empty list.
			if (orderStatusHistList == null) {
				reset();
				return;
			}
			@SuppressWarnings("unchecked")
			List<RecordData> orderStatusHistListAry =  (List<RecordData>) orderStatusHistList;

			String hyphen = getString(R.string.hyphen);
			for (RecordData orderStatusHistory : orderStatusHistListAry) {
				String cOrderId = (String) orderStatusHistory.getFieldValue("COrderId");
				// Rows belonging to other orders are skipped.
				if (!StringUtil.equals(orderId, cOrderId)) {
					continue;
				}
				
				OrderHistoryInfo chumonHistory = new OrderHistoryInfo();
				chumonHistory.setUpdateDatetime(DateTimeUtil.formatDisplaySimpleDateTimeSeconds(DateTimeUtil.stringToMiliSec((String) orderStatusHistory.getFieldValue("lastUpdateDatetime"))));
				chumonHistory.setEvent((String) orderStatusHistory.getFieldValue("event"));
				chumonHistory.setOrderStatus(FXCommonUtil.getChumonJokyo((String) orderStatusHistory.getFieldValue("orderStatusType"), (String) orderStatusHistory.getFieldValue("cancelReasonType"), null));
				// Price and executionPrice are both formatted at the pair's scale, but price is
				// passed FLOOR and executionPrice HALF_UP.
				chumonHistory.setPrice(FXCommonUtil.getDoubleDisplayString((String) orderStatusHistory.getFieldValue("price"), scale
						, RoundingMode.FLOOR)
				);
				chumonHistory.setExecutionPrice(FXCommonUtil.getDoubleDisplayString((String) orderStatusHistory.getFieldValue("executionPrice"), scale
						, RoundingMode.HALF_UP)
				);
				
				// 取消数量
				BigDecimal canceledAmountBD = FXCommonUtil.getBigDecimalFromString((String) orderStatusHistory.getFieldValue("canceledAmount"));
				BigDecimal canceledUnit;
				// Shown as a whole number of trade units, divided to zero decimals with HALF_UP:
				// an amount of 25000 with a trade unit of 10000 gives 2.5, displayed as 3. A
				// missing amount or trade unit shows a hyphen.
				if ((canceledAmountBD != null) 
				&& ((canceledUnit = this.tradeUnit) != null)) {
					chumonHistory.setCanceledNumber(FXCommonUtil.getIntegerDisplayString(canceledAmountBD.divide(canceledUnit
							, 0, RoundingMode.HALF_UP).toPlainString())
					);
				} else {
					// 取消数量なし
					chumonHistory.setCanceledNumber(getString(R.string.hyphen));
				}
				
				// 注文数量
				BigDecimal orderAmountBD = FXCommonUtil.getBigDecimalFromString((String) orderStatusHistory.getFieldValue("orderAmount"));
				BigDecimal orderUnit;
				// Same trade-unit conversion and hyphen fallback as the cancelled amount.
				if ((orderAmountBD != null) 
				&& ((orderUnit = this.tradeUnit) != null)) {
					chumonHistory.setOrderNumber(FXCommonUtil.getIntegerDisplayString(orderAmountBD.divide(orderUnit
							, 0, RoundingMode.HALF_UP).toPlainString())
					);
				} else {
					// 注文数量なし
					chumonHistory.setOrderNumber(hyphen);
				}
				
				// 約定数量
				BigDecimal executionAmountBD = FXCommonUtil.getBigDecimalFromString((String) orderStatusHistory.getFieldValue("executionAmount"));
				BigDecimal executionUnit;
				// Same conversion again, applied to the executed amount.
				if ((executionAmountBD != null) 
				&& ((executionUnit = this.tradeUnit) != null)) {
					chumonHistory.setExecutionNumber(FXCommonUtil.getIntegerDisplayString(executionAmountBD.divide(executionUnit
							, 0, RoundingMode.HALF_UP).toPlainString())
					);
				} else {
					// 約定数量なし
					chumonHistory.setExecutionNumber(hyphen);
				}
				
				// 有効期限
				String expirationType = (String) orderStatusHistory.getFieldValue("expirationType");
				// A fixed-time expiration shows its datetime; any other code is shown by its name,
				// or a hyphen when the code has no name.
				if (StringUtil.equals(expirationType, FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME.getCode())) {
					chumonHistory.setExpiration(DateTimeUtil.formatDisplaySimpleDateTimeSeconds(DateTimeUtil.stringToMiliSec((String) orderStatusHistory.getFieldValue("expirationDatetime"))));
				} else {
					String expirationStr = FXConstCommon.ChumonYukoKigenKbnEnum.getName(expirationType);
					if (!StringUtil.isEmptyIgnoreNull(expirationStr)) {
						chumonHistory.setExpiration(expirationStr);
					} else {
						chumonHistory.setExpiration(hyphen);
					}
				}
				
				chumonHistory.setMemo((String) orderStatusHistory.getFieldValue("memo"));
				orderHistoryList.add(chumonHistory);
			}
			// Notified once after the loop rather than per row.
			orderHistoryAdapter.notifyDataSetChanged();
			releaseControl();
		}
	}
	private void releaseControl(){
		progressBar.setVisibility(View.GONE);
		btnUpdate.setEnabled(true);
		canAction = true;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.button_update) {
			// Ignores update taps until the current load finishes.
			if (canAction) {
				loadData();
			}
		}
	}
	private void initComponent(){
		orderHistoryAdapter = new OrderHistoryListAdapter(
				getApplicationContext(), orderHistoryList);
		
		progressBar = (LinearLayout) findViewById(R.id.progress_bar);
		// A listener makes the overlay take taps, so the views beneath it cannot be used while
		// loading; onClick matches neither of its ids and does nothing for it.
		progressBar.setOnClickListener(this);
		
		ListView listView = (ListView) findViewById(R.id.order_history_list);
		listView.setAdapter(orderHistoryAdapter);
		
		btnUpdate = (ImageButton) findViewById(R.id.button_update);
		btnUpdate.setOnClickListener(this);

		Button back = (Button) findViewById(R.id.btn_back);
		back.setText(getString(R.string.order_detail));
		back.setOnClickListener(this);
		
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is absent; the order id header is then not
		// filled in.
		orderId = intent.getStringExtra("chumon_history_order_id");
		if (!StringUtil.isEmptyIgnoreNull(orderId)) {
			TextView orderIdTextView = (TextView) findViewById(R.id.order_id);
			orderIdTextView.setText(getString(R.string.order_id_subject) + orderId);
		}
		String currencyPair = intent.getStringExtra("chumon_history_currency_pair");
		// Both values depend on the currency pair and are fixed for the life of the screen.
		tradeUnit = ProductsInfo.getInstance().getTradeUnit(currencyPair);
		scale = FXCommonUtil.getScale(this, currencyPair);
	}
	/**
	 * Ends a load without touching the list: the controls come back and the request handle is
	 * dropped.
	 */
	private void reset(){
		releaseControl();
		chumonRirekiRequest = null;
	}
	@Override
	public void onCanceled(ClientAgentMessage request, Object userData) {
		reset();
	}
	@Override
	public void onError(SystemException e, Object userData) {
		reset();
		FXCommonUtil.onErrorShowError(this, e);
	}
	@Override
	public void onTimeout(ClientAgentMessage request, Object userData) {
		reset();
		FXCommonUtil.onTimeoutShow(this, false, null);
	}
}
