/*
 * Shows one day of daily bar data (trade price, settlement price, swap, trade volume) for one
 * product or for every product, fetched from the client agent in pages of 1000 records. loadData
 * resets all state, cancels pending work, and then takes one of two paths: it fetches the current
 * front date first, or it goes straight to page 0. Later pages are chained through pagingRequest
 * on a main-looper handler, each after a 550 ms delay. onReply stores each page in dataArray by
 * page number and copies all of them into dataList only after every expected page has arrived.
 */
package elnenia.com.stock365.mobile.accountInfo.marketRate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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

public class SobaActivity extends ModalBaseActivity implements
		AsyncReplyHandler, View.OnClickListener {
	private SobaAdapter sobaAdapter;
	/**
	 * Backing list shared with sobaAdapter; it is filled only after all pages are in, so the list
	 * never shows a partial result.
	 */
	private final List<SobaInfo> dataList = new ArrayList<SobaInfo>();
	/**
	 * Parsed rows per page number; SparseArray keeps keys sorted, so merging by valueAt index
	 * appends pages in page order whatever order replies came in.
	 */
	private final SparseArray<List<SobaInfo>> dataArray = new SparseArray<List<SobaInfo>>();
	/**
	 * Pending front-date request; onReply and cancelRequest set it to null, and onReply drops any
	 * front-date reply that arrives while it is null.
	 */
	private AsyncRequestOperation frontDateRequest = null;

	private LinearLayout progressBar;
	private Button searchButton;
	private ImageButton updateButton;

	// 分页请求
	private final SparseArray<AsyncRequestOperation> requestArray = new SparseArray<AsyncRequestOperation>();
	private String shohinCdForSearch = ""; // 商品代码
	private String dateForSearch = ""; // 日付
	/**
	 * Counts down by one per page reply; when it drops to zero or below the pages are merged.
	 */
	private int pageCount = 0; // 待查询页码
	/**
	 * Set from totalCount rounded up; requestGetDailyBarDataList keeps chaining while
	 * requestPageNo is below it.
	 */
	private int totalPageCount = 0; // 加载页码总数
	private int requestPageNo = 0; // 当前查询页码
	/**
	 * Set on the first error or timeout so only one message shows per load and no further pages
	 * are sent; loadData clears it.
	 */
	private boolean isError = false; // 是否出错
	private boolean canAction = true; // 新规和更新
	/**
	 * Runs the delayed requests; cancelRequest removes every callback still pending on it.
	 */
	private final Handler requestHandler = new Handler(Looper.getMainLooper());

	private TextView shohin;
	private TextView date;

	private List<String> exclusion = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When hasEnoughMem is false no layout is set and no views are looked up, which is why
		// onPause and reRequest check the same flag before touching views.
		if (hasEnoughMem)
		{
			setContentView(R.layout.layout_soba);

			initComponent();
		}
	}

	/**
	 * Starts a fresh load: shows progress, blocks the update button, empties every list and
	 * counter, and cancels earlier work before anything new is sent.
	 */
	private void loadData() {
		progressBar.setVisibility(View.VISIBLE);
		canAction = false;
		updateButton.setEnabled(false);
		isError = false;
		dataList.clear();
		sobaAdapter.notifyDataSetChanged();
		requestArray.clear();
		dataArray.clear();
		pageCount = 0;
		totalPageCount = 0;
		requestPageNo = 0;
		// Removing the handler callbacks here stops any page chain still scheduled from the
		// previous load.
		cancelRequest();
		ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		// With no date, the front date is fetched first and search stays disabled until its reply
		// supplies one; onReply then requests page 0.
		if (StringUtil.isEmptyIgnoreNull(dateForSearch)) {
			searchButton.setEnabled(false);
			requestHandler.postDelayed(
					new Runnable() {
						public void run() {
							ClientAgent clientAgent = ClientAgentContainer.getInstance()
									.getDefaultClientAgent();
							ClientAgentMessage message = new MappedMessage();
							message.getHeader().setMessageTypeId(
									"util/GetCurrentFrontDate");
							frontDateRequest = clientAgent.asyncRequest(message,
									SobaActivity.this, null);
						}
					}, 550);

		} else {
			// With a date already chosen, page 0 is requested after the same 550 ms delay.
			pagingRequest();
		}
	}

	/**
	 * Sends the request for page requestPageNo and advances the counter; once the total is known
	 * it schedules the next page, so pages go out one per delay until requestPageNo reaches
	 * totalPageCount.
	 */
	private void requestGetDailyBarDataList() {
		// Also ends any page chain once an error has happened in this load.
		if (!FXCommonUtil.checkDateString(dateForSearch) || isError) {
			return;
		}

		ClientAgent clientAgent = ClientAgentContainer.getInstance()
				.getDefaultClientAgent();
		ClientAgentMessage message = new MappedMessage();
		message.getHeader().setMessageTypeId("market/GetDailyBarDataList");
		message.setFieldValue("pageSize", "1000");
		message.setFieldValue("pageNo", requestPageNo);
		// An empty product code leaves productId out; the screen labels that case as all products.
		if (!StringUtil.isEmptyIgnoreNull(shohinCdForSearch)) {
			message.setFieldValue("productId", FXCommonUtil
					.getRequestProductId(shohinCdForSearch));
		}
		// The same date is both ends of the range, so exactly one day is requested.
		message.setFieldValue("fromYmdDate", dateForSearch);
		message.setFieldValue("toYmdDate", dateForSearch);
		// The page number travels as trace info and comes back to onReply to key the reply.
		AsyncRequestOperation request = clientAgent.asyncRequest(message, this,
				requestPageNo);
		requestArray.put(requestPageNo, request);
		requestPageNo++;
		// For page 0 totalPageCount is still 0, so the chain starts from onReply instead. Example
		// with 3 pages: the page-1 request raises requestPageNo to 2 and schedules page 2, which
		// raises it to 3 and stops.
		if (requestPageNo < totalPageCount) {
			pagingRequest();
		}
	}

	/**
	 * 分页请求
	 */
	private void pagingRequest() {
		requestHandler.postDelayed(new Runnable() {
			public void run() {
				requestGetDailyBarDataList();
			}
		}, 550);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads, so returning from SobaSearchActivity loads with the criteria set
		// in onActivityResult, which Android calls before onResume.
		reRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (hasEnoughMem)
		{
			cancelRequest();
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 213 is the result code SobaSearchActivity sets from its search button; leaving that
		// screen by back keeps the old criteria.
		if (resultCode == 213) {
			shohinCdForSearch = data.getStringExtra("soba_search_shohin");
			dateForSearch = data.getStringExtra("soba_search_date");
			if (dateForSearch != null) {
				date.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil
						.stringToMiliSec(dateForSearch)));
			}
			if (StringUtil.isEmptyIgnoreNull(shohinCdForSearch)) {
				shohin.setText(getString(R.string.all));
			} else {
				shohin.setText(ProductsInfo.getInstance().getProductName(
						shohinCdForSearch));
			}
		}
	}

	@Override
	public void reRequest() {
		if (hasEnoughMem)
		{
			loadData();
		}
	}

	/**
	 * Removes posted runnables, cancels each tracked page request and the front-date request, and
	 * nulls them so replies that still arrive are ignored by onReply.
	 */
	private void cancelRequest() {
		requestHandler.removeCallbacksAndMessages(null);
		for (int i = 0; i < requestArray.size(); i++) {
			AsyncRequestOperation requestItem = requestArray.valueAt(i);
			if (null != requestItem) {
				requestItem.cancel();
				requestArray.setValueAt(i, null);
			}
		}
		requestArray.clear();
		if (frontDateRequest != null) {
			frontDateRequest.cancel();
			frontDateRequest = null;
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.button_update) {
			// Ignored while a load is running, that is between loadData and releaseControl.
			if (canAction) {
				loadData();
			}
		} else if (v.getId() == R.id.btn_search) {
			search();
		}
	}

	/**
	 * 显示搜索界面
	 */
	private void search() {
		// Requests stop before leaving; onResume reloads with the returned criteria.
		cancelRequest();
		Intent i = new Intent(SobaActivity.this, SobaSearchActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("soba_search_shohin", shohinCdForSearch);
		i.putExtra("soba_search_date", dateForSearch);
		startActivityForResult(i, 213);
	}

	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request,
			Object traceInfo) {
		String messageTypeId = reply.getHeader().getMessageTypeId();

		if (StringUtil.equals(messageTypeId, "market/GetDailyBarDataList")) {
			int pageNo = (Integer) traceInfo;
			AsyncRequestOperation requestItem = requestArray.get(pageNo); // 取消请求返回时，不应该操作下列操作。
			// No entry means the request was cancelled or belongs to an earlier load, so the reply
			// is dropped.
			if (null == requestItem) {
				return;
			}
			requestArray.remove(pageNo);
			// An error reply or a missing list ends the whole load through reset, discarding pages
			// already received.
			if (FXCommonUtil.isReplyOk(this, reply, null) == FXConstCommon.ReplyResultEnum.HAS_ERR) {
				reset();
				return;
			}

			Object dailyBarDataList = reply.getFieldValue("dailyBarDataList");
			if (dailyBarDataList == null) {
				reset();
				return;
			}
			// Only page 0 sets the totals. Example: totalCount "2500" / 1000 rounds up to 3, so
			// both counts become 3 and page 1 is scheduled.
			if (pageNo == 0) {
				String totalCount = (String) reply
						.getFieldValue("totalCount");
				BigDecimal iTotalCount = FXCommonUtil
						.getBigDecimalFromString(totalCount);
				// If totalCount does not parse, pageCount stays 0 and the decrement below merges
				// after page 0 alone.
				if (iTotalCount != null) {
					BigDecimal nums = iTotalCount.divide(new BigDecimal("1000"),
							0, RoundingMode.UP);
					totalPageCount = nums.intValue();
					pageCount = nums.intValue();
					if (pageCount > 1) {
						pagingRequest();
					}
				}
			}

			List<SobaInfo> list = getDailyBarData((List<RecordData>) dailyBarDataList);
			dataArray.put(pageNo, list);

			// Continuing the example, replies for pages 0, 1 and 2 bring pageCount to 2, 1 and 0,
			// and the third merges everything and ends the load.
			if (--pageCount <= 0) {
				for (int i = 0; i < dataArray.size(); i++) {
					List<SobaInfo> valueAt = dataArray.valueAt(i);
					dataList.addAll(valueAt);
				}
				sobaAdapter.notifyDataSetChanged();
				releaseControl();
			}
		} else if (StringUtil.equals(messageTypeId, "util/GetCurrentFrontDate")) {
			if (frontDateRequest == null) {
				return;
			}
			frontDateRequest = null;
			if (FXCommonUtil.isReplyOk(this, reply, null) == FXConstCommon.ReplyResultEnum.HAS_ERR) {
				reset();
				return;
			}

			String currentFrontDate = (String) reply
					.getFieldValue("currentFrontDate");
			// Stored even when empty; reset then stops, and the next loadData fetches the front
			// date again.
			dateForSearch = currentFrontDate;
			if (StringUtil.isEmptyIgnoreNull(currentFrontDate)) {
				reset();
				return;
			}

			searchButton.setEnabled(true);
			date.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil
					.stringToMiliSec(currentFrontDate)));
			requestGetDailyBarDataList();

		}
	}

	/**
	 * Skips records with no currency pair or an excluded pair, and rounds prices to each pair's
	 * scale.
	 */
	private List<SobaInfo> getDailyBarData(List<RecordData> listObj) {
		List<SobaInfo> list = new ArrayList<SobaInfo>();

		for (RecordData item : listObj) {
			String string = (String) item.getFieldValue("currencyPair");
			if (StringUtil.isEmptyIgnoreNull(string)) {
				continue;
			}

			if (exclusion.contains(string)) // 剔除除外商品
			{
				continue;
			}

			// Example: trade price "1.234567" with scale 3 becomes "1.235" under HALF_UP.
			int scale = FXCommonUtil.getScale(this, string);

			SobaInfo info = new SobaInfo();
			info.setShohinCd(ProductsInfo.getInstance().getProductName(string));

			String latestTradePrice = (String) item
					.getFieldValue("latestTradePrice");
			BigDecimal iLatestTradePrice = FXCommonUtil
					.getBigDecimalFromString(latestTradePrice);
			String strLatestTradePrice;
			if (iLatestTradePrice != null) {
				strLatestTradePrice = iLatestTradePrice.setScale(scale,
						RoundingMode.HALF_UP).toPlainString();
			} else {
				// A price that does not parse is shown as getHyphenWhenInvalid's result for the
				// raw string.
				strLatestTradePrice = FXCommonUtil
						.getHyphenWhenInvalid(latestTradePrice);
			}
			info.setYakujyoKakaku(FXCommonUtil
					.getDoubleDisplayString(strLatestTradePrice));

			String settlementPrice = (String) item
					.getFieldValue("settlementPrice");
			BigDecimal iSettlementPrice = FXCommonUtil
					.getBigDecimalFromString(settlementPrice);
			String strSettlementPrice;
			if (iSettlementPrice != null) {
				strSettlementPrice = iSettlementPrice.setScale(scale,
						RoundingMode.HALF_UP).toPlainString();
			} else {
				strSettlementPrice = FXCommonUtil
						.getHyphenWhenInvalid(settlementPrice);
			}
			info.setSeisanKakaku(FXCommonUtil
					.getDoubleDisplayString(strSettlementPrice));

			String swapIntact = (String) item.getFieldValue("swapPoint");
			String swap = FXCommonUtil.getHyphenWhenInvalid(swapIntact);
			info.setSwap((FXCommonUtil.getDoubleDisplayString(swap)));
			// Only a swap value that parses and is below zero turns red; anything else uses the
			// common white text color.
			BigDecimal iSwap = FXCommonUtil.getBigDecimalFromString(swap);
			if (iSwap != null && iSwap.compareTo(BigDecimal.ZERO) < 0) {
				info.setSwapColor(Color.RED);
			} else {
				info.setSwapColor(ContextCompat.getColor(this,R.color.common_white_text_color));
			}

			String tradeVolume = (String) item.getFieldValue("tradeVolume");
			tradeVolume = FXCommonUtil.getHyphenWhenInvalid(tradeVolume);
			info.setTradeUnit(FXCommonUtil.getIntegerDisplayString(tradeVolume));

			list.add(info);
		}
		return list;
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {
		// The adapter wraps dataList itself, so list changes show after notifyDataSetChanged.
		sobaAdapter = new SobaAdapter(getApplicationContext(), dataList);

		progressBar = (LinearLayout) this.findViewById(R.id.progress_bar);
		progressBar.setOnClickListener(this);
		ListView listView = (ListView) this.findViewById(R.id.soba_list);
		listView.setAdapter(sobaAdapter);

		Button back = (Button) this.findViewById(R.id.btn_back);
		back.setText(getString(R.string.reference));
		back.setOnClickListener(this);

		searchButton = (Button) this.findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);

		updateButton = (ImageButton) this.findViewById(R.id.button_update);
		updateButton.setOnClickListener(this);

		// An empty date makes the first load fetch the front date.
		dateForSearch = "";
		shohin = (TextView) this.findViewById(R.id.shohin);
		shohin.setText(getString(R.string.all));
		date = (TextView) this.findViewById(R.id.date);

		exclusion = FXCommonUtil.getExcludedCurrencyList(this);
	}

	/**
	 * Ends a load on failure or cancel: hides progress, re-enables update, cancels every request
	 * and empties the shown list.
	 */
	private void reset() {
		releaseControl();
		cancelRequest();
		dataList.clear();
		sobaAdapter.notifyDataSetChanged();
	}

	private void releaseControl() {
		progressBar.setVisibility(View.GONE);
		updateButton.setEnabled(true);
		canAction = true;
	}

	@Override
	public void onError(SystemException error, Object traceinfo) {
		// Shown only once per load even if several page requests fail.
		reset();
		if (!isError) {
			FXCommonUtil.onErrorShowError(this, error);
			isError = true;
		}
	}

	@Override
	public void onTimeout(ClientAgentMessage request, Object traceinfo) {
		reset();
		if (!isError) {
			FXCommonUtil.onTimeoutShow(this,false,null);
			isError = true;
		}
	}

	@Override
	public void onCanceled(ClientAgentMessage request, Object traceinfo) {
		reset();
	}
}
