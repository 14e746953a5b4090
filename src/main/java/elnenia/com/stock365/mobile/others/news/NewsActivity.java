/*
 * Shows a list of news headlines fetched from the server in pages. Tapping a row fetches that
 * article's body and opens it in NewsReadActivity. onResume starts a timer whose ticks call
 * doRequest, which resets paging state and sends page 0. The page 0 reply gives the total count,
 * further pages are then sent 550 ms apart, and the list is rebuilt once every page has replied.
 * requestArray lets replies to cancelled pages be dropped, switchingCount lets pending page sends
 * be skipped after a restart, and isError stops paging after a failure. onPause stops the timer
 * and cancels every request in flight.
 */
package elnenia.com.stock365.mobile.others.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.AccountUtil;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseListActivity;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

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
import sinfo.common.util.SystemUtil;

/**
 * お知らせ（newsApi取得）Activity
 *
 */
public class NewsActivity extends ModalBaseListActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AsyncReplyHandler {

	//------------------------------------------------------------
	// メンバ変数定義
	//------------------------------------------------------------
	private LinearLayout progressLayout;
	/**
	 * Its enabled state doubles as the busy flag: it is disabled while an article is being
	 * fetched, and back() refuses to leave the screen then.
	 */
	private Button backButton;
	/**
	 * Created in onItemClick and filled with the article's date, headline and body when the detail
	 * reply arrives.
	 */
	private Intent intent;

	//自動更新周期(秒)
	private static final int NEWS_REQUEST_INTERVAL = 3 * 60;
	// 自動更新Task
	private TimerTask timerTask;

	//API
	private final SparseArray<AsyncRequestOperation> requestArray = new SparseArray<AsyncRequestOperation>();
	private NewsAdapter gi24Adapter;
	/**
	 * Counts down the page replies still awaited: it is set from the total count in the page 0
	 * reply and decremented per page, so the list is rebuilt when it reaches zero or below.
	 */
	private int pageCount = 0;
	/**
	 * Number of pages to send, ceil(totalCount / 1000); it stays 0 until the page 0 reply arrives,
	 * so requestGI24 sends only page 0 before then.
	 */
	private int totalPageCount = 0;
	/**
	 * Next page number to send; it is also the key in requestArray and dataArray and the context
	 * handed back to onReply.
	 */
	private int requestPageNo = 0;
	/**
	 * Parsed items per page number; SparseArray iterates keys in ascending order, so pages merge
	 * in page order whatever order their replies come in.
	 */
	private final SparseArray<List<ItemBeanNews>> dataArray = new SparseArray<List<ItemBeanNews>>();
	/**
	 * Set after a timeout or error so only one dialog appears and requestGI24 sends no further
	 * pages; cleared by doRequest and requestGI24Detail.
	 */
	private boolean isError = false;
	/**
	 * Sent as fromDate in each list request; onCreate sets it from the login date when one exists.
	 */
	private String prevLoginDate = "";
	//共同のリクエストを実行中か判定するフラグ
	private boolean isRequesting = false;

	//データ
	private final List<ItemBeanNews> gi24DataList = new ArrayList<ItemBeanNews>();

	//詳細取得リクエスト制御用
	private AsyncRequestOperation gi24NewsDetailRequest;
	/**
	 * Bumped on destroy. A delayed detail send from before then sees a different value and
	 * does nothing.
	 */
	private int destroyCount = 0;
	/**
	 * Incremented by each doRequest; a delayed page send captured under an older value is skipped.
	 */
	private int switchingCount = 0;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//メモリ不足チェック
		if(!hasEnoughMem) {
			//メモリ不足の場合は処理終了
			return;
		}

		// Everything below runs only with enough memory, so the views stay null otherwise;
		// onPause, reRequest and back check hasEnoughMem for that reason.
		setContentView(R.layout.layout_news);

		//リストにアダプタを設定
		final ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);
		// The adapter wraps gi24DataList itself, so onReply refreshes the screen by refilling that
		// list and calling notifyDataSetChanged.
		gi24Adapter = new NewsAdapter(getApplicationContext(), gi24DataList);
		lv.setAdapter(gi24Adapter);

		//進捗ダイアログ
		progressLayout = (LinearLayout) findViewById(R.id.news_progress);
		// Visible from the start; it is hidden when all pages have arrived, on reset and in
		// onPause.
		progressLayout.setVisibility(View.VISIBLE);
		// onClick does nothing for this id; the listener makes the overlay clickable, so taps land
		// on it rather than on the list behind.
		progressLayout.setOnClickListener(this);
		//戻るボタン
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setText(getString(R.string.other));
		backButton.setOnClickListener(this);

		//記事取得する（最終ログイン日時）
		final String loginDate = ((GlobalInfo) getApplication()).getLoginDate();
		if(!StringUtil.isEmptyIgnoreNull(loginDate)){
			// getPreNDate is given the login date and 2; its result becomes the fromDate filter
			// sent with every list request.
			prevLoginDate = AccountUtil.getPreNDate(loginDate, 2);
		}
	}

	/** 制御開始 */
	private void doRequest() {
		progressLayout.setVisibility(View.VISIBLE);
		isRequesting = true;
		// Invalidates any page send still waiting in pagingRequest from an earlier run.
		switchingCount++;

		//通信の初期化
		cancelGI24Request();
		// Set again because cancelGI24Request clears it; the timer skips doRequest while it is
		// true, until every page has replied or a failure resets it.
		isRequesting = true;
		requestArray.clear();
		dataArray.clear();
		isError = false;
		pageCount = 0;
		totalPageCount = 0;
		requestPageNo = 0;
		ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		//リクエスト
		pagingRequest();
	}

	/**
	 * リストがタッチされた場合
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 * android.view.View, int, long)
	 */
	@Override
	public void onItemClick(final AdapterView<?> adapter, final View view, final int pos, final long id) {

		// オペレーション中のGI24要求を全てキャンセルする
		cancelGI24Request();

		//ボタン制御
		enableComponent(false);

		//サーバーへ詳細情報をリクエスト
		final ItemBeanNews item = gi24DataList.get(pos);
		// The send happens 550 ms later on the main thread, so intent below is assigned before the
		// request goes out and before any reply can fill it.
		requestGI24Detail(item.getFileNM());

		//次画面へIntentの準備
		intent = new Intent(this, NewsReadActivity.class);
	}

	/**
	 * reRequest schedules the first list fetch at once, and the button is re-enabled in case a
	 * detail fetch left it disabled before the screen was left.
	 */
	@Override
    public void onResume() {
		super.onResume();

		//リクエスト
		reRequest();
		//ボタンの制御
		enableComponent(true);
	}

	/**
	 * Does nothing when memory was short at creation, since the views do not exist.
	 */
	@Override
	public void reRequest() {

		/** メモリ不足チェック */
		if(!hasEnoughMem) {
			//メモリ不足の場合は処理終了
			return;
		}

		//GI24通信の開始
		cancelGI24Request();
		// Each tick is posted to the main looper so doRequest and the fields it shares run on the
		// UI thread; the first tick is immediate, then one every 3 × 60 × 1000 = 180000 ms.
		final Handler handler = new Handler(Looper.getMainLooper());
		//TimerTaskメソッド＊＊＊＊＊＊
		timerTask = new TimerTask() {

			@Override
			public void run() {

				// UIスレッドの実行指示
				handler.post(new Runnable() {
					@Override
					public void run() {
						//共同のリクエストを実行中か判定
						if(!isRequesting) {
							// Skipped while a fetch is still running, so a slow run is not
							// restarted by the next tick.
							doRequest();
						}
					}
				});
			}
		};

		//Timerメソッド定義*******
		// イベントを3分ごとに繰り返し実行する
		SystemUtil.getTimerScheduler("defaultTimer").schedule(timerTask, 0L, NEWS_REQUEST_INTERVAL * 1000L);
	}

	@Override
    public void onPause() {
		super.onPause();

		// Guarded because with low memory onCreate returned before progressLayout was found.
		if(hasEnoughMem) {
			//自動更新停止
			if (timerTask != null){
				// Stops further ticks; reRequest creates a new task on the next resume.
				timerTask.cancel();
			}

			//リクエストを停止
			cancelGI24Request();

			//進捗ダイアログ表示を戻す
			progressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		destroyCount++;
		super.onDestroy();
	}

	/** オペレーション中のGI24要求を全てキャンセルする */
	private void cancelGI24Request() {
		// Cancels each outstanding page request; clearing requestArray afterwards makes onReply
		// drop any reply that still arrives for those pages.
		for (int i = 0; i < requestArray.size(); i++) {
			final AsyncRequestOperation operation = requestArray.valueAt(i);
			if (operation != null) {
				operation.cancel();
			}
		}
		requestArray.clear();
		// Nulling the detail handle likewise makes onReply ignore a late detail reply.
		if (gi24NewsDetailRequest != null) {
			gi24NewsDetailRequest.cancel();
			gi24NewsDetailRequest = null;
		}
		// Lets the next timer tick start a new fetch.
		isRequesting = false;
	}

	@Override
	public void onClick(final View view) {

		switch (view.getId()) {
		//戻るボタン
		case R.id.btn_back:
			back();
			break;
		}
	}

	//アクティビティ表示時、GI24よりデータを取得する
	private void requestGI24() {

		// After a timeout or error no more pages are sent until doRequest or requestGI24Detail
		// clears the flag.
		if (isError) {
			return;
		}

		final ClientAgent defaultClientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
		final ClientAgentMessage message = new MappedMessage();

		message.getHeader().setMessageTypeId("news/GetMsfNewsList");
		// Page size 1000 matches the divisor onReply uses to compute the page count from
		// totalCount.
		message.setFieldValue("pageSize", "1000");
		message.setFieldValue("pageNo", requestPageNo);
		message.setFieldValue("fromDate", prevLoginDate);
		// The page number is passed as context and returned to onReply, which uses it as the key
		// into requestArray and dataArray.
		final AsyncRequestOperation operation = defaultClientAgent.asyncRequest(message, this, Integer.valueOf(requestPageNo));
		requestArray.put(requestPageNo, operation);
		requestPageNo++;

		// Before the page 0 reply totalPageCount is 0, so only page 0 goes out. Afterwards sends
		// chain 550 ms apart: for totalCount 2500 there are 3 pages, so the page 0 reply triggers
		// page 1, page 1 chains page 2, and requestPageNo reaches 3 and stops.
		if (requestPageNo < totalPageCount) {
			pagingRequest();
		}
	}

	private void pagingRequest() {
		// Captures the run counter; if doRequest starts a new run within the 550 ms delay, this
		// send is skipped.
		final int count = switchingCount;
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (count == switchingCount) {
					requestGI24();
				}
			}
		}, 550);
	}

	//詳細のデータを要求
	private void requestGI24Detail(final String newsId) {

		// Cleared so a new detail fetch can report its own failure even after an earlier one was
		// shown.
		isError = false;
		final int destroyCountBefore = destroyCount;
		progressLayout.setVisibility(View.VISIBLE);
		ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (destroyCountBefore != destroyCount) {
					return;
				}
				final ClientAgent defaultClientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
				final ClientAgentMessage message = new MappedMessage();
				message.getHeader().setMessageTypeId("news/GetMsfNewsByNewsId");
				message.setFieldValue("newsId", newsId);
				// Stored so cancelGI24Request can cancel it and onReply can tell a live reply from
				// a cancelled one; context is null because only one detail request is tracked at a
				// time.
				gi24NewsDetailRequest = defaultClientAgent.asyncRequest(message, NewsActivity.this, null);
			}
		}, 550);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onReply(final ClientAgentMessage reply, final ClientAgentMessage request, final Object context) {
		// Replies are routed by message type; list replies carry their page number as context,
		// detail replies carry none.
		final String messageTypeId = reply.getHeader().getMessageTypeId();
		if (StringUtil.equals(messageTypeId, "news/GetMsfNewsList")) {
			final int requestPageNo = (Integer) context;

			//オペレーション管理から指定オペレーションを取得
			AsyncRequestOperation operation = requestArray.get(requestPageNo);
			// No entry means the request was cancelled or already answered, so the reply is
			// ignored.
			if (operation == null) {
				return;
			}

			//オペレーション管理から対象のレスポンスを削除
			requestArray.remove(requestPageNo);

			if (FXCommonUtil.isReplyOk(this, reply, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
				final List<RecordData> recordDatas = (List<RecordData>) reply.getFieldValue("msfNewsList");
				if (recordDatas != null) {
					if (requestPageNo == 0) {
						//レコード件数を取得する
						final String totalCountStr = (String) reply.getFieldValue("totalCount");
						final BigDecimal bdRecords = FXCommonUtil.getBigDecimalFromString(totalCountStr);

						if (bdRecords != null) {
							// Rounds up so a partial last page counts: 2500 records give 3 pages,
							// 1000 give 1, 0 give 0.
							final BigDecimal pagesCount = bdRecords.divide(new BigDecimal("1000"), 0, RoundingMode.UP);
							pageCount = pagesCount.intValue();
							totalPageCount = pageCount;
							// Page 0 is already answered, so extra sends are needed only when
							// there is more than one page.
							if(pageCount > 1) {
								pagingRequest();
							}
						}
					}

					final List<ItemBeanNews> gi24News = getGI24NewsList(recordDatas);
					dataArray.put(requestPageNo, gi24News);
					// With a count of 0 or an unreadable totalCount, pageCount is 0 here and drops
					// to -1, so page 0 alone completes the fetch.
					pageCount--;
					if (pageCount <= 0) {
						isRequesting = false;
						// Rebuilt from dataArray in ascending page order, so items keep the
						// server's page order even when replies arrive out of order.
						gi24DataList.clear();
						for (int i = 0; i < dataArray.size(); i++) {
							final List<ItemBeanNews> newsList = dataArray.valueAt(i);
							gi24DataList.addAll(newsList);
						}
						//データとのバインド
						gi24Adapter.notifyDataSetChanged();
						progressLayout.setVisibility(View.GONE);
					}
					return;
				}
			}
			// Reached on an error reply or a missing news list; remaining pages are cancelled and
			// the list keeps its earlier contents.
			reset();
		} else if (StringUtil.equals(messageTypeId, "news/GetMsfNewsByNewsId")) {
			// Null means the detail request was cancelled, by another tap or by onPause, so the
			// reply is dropped.
			if (gi24NewsDetailRequest == null) {
				return;
			}
			gi24NewsDetailRequest = null;
			if (FXCommonUtil.isReplyOk(this, reply, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
				final String date = (String) reply.getFieldValue("newsTimestamp");
				final String headline = (String) reply.getFieldValue("newsTitle");
				final String comment = (String) reply.getFieldValue("newsBody");

				//フォーマットの調整
				final String ldate = formatStringDate(date);

				intent.putExtra(NewsConstants.NEWS_ELEMENT_DATE, ldate);
				intent.putExtra(NewsConstants.NEWS_ATTRIBUTE_HEADLINE, headline);
				intent.putExtra(NewsConstants.NEWS_ELEMENT_COMMENT, comment);
				//次画面遷移
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				progressLayout.setVisibility(View.GONE);
			} else {
				reset();
			}
		}
	}

	//GI24レスポンス情報を設定
	private List<ItemBeanNews> getGI24NewsList(final List<RecordData> recordDatas) {

		final List<ItemBeanNews> gi24News = new ArrayList<ItemBeanNews>();
		for (final RecordData item : recordDatas) {
			final ItemBeanNews bean = new ItemBeanNews();
			// newsId is kept as the item's file name and later sent as the key of the detail
			// request.
			bean.setFileNM((String) item.getFieldValue("newsId"));

			final String date = (String) item.getFieldValue("newsTimestamp");
			// A missing or empty timestamp leaves the item's date unset.
			if(!StringUtil.isEmptyIgnoreNull(date)) {
				final String rebuildDate = formatStringDate(date);
				bean.setDate(rebuildDate);
			}

			bean.setHeadLine((String) item.getFieldValue("newsTitle"));
			gi24News.add(bean);
		}
		return gi24News;
	}

	/** 日時を表示用にフォーマットする */
	private String formatStringDate(final String dateStr) {
		String strDate = dateStr;
		if(!StringUtil.isEmptyIgnoreNull(dateStr)){
			final long milliSec = DateTimeUtil.stringToMiliSec(dateStr);
			// A result of -1 is treated as a parse failure and the input is returned unchanged, as
			// it is for empty or null input.
			if (milliSec != -1) {
				strDate = DateTimeUtil.formatDisplaySimpleDateTime(milliSec);
			}
		}
		return strDate;
	}

	//画面のリセット
	private void reset() {
		//GI24通信の初期化
		cancelGI24Request();
		//ボタンの制御
		enableComponent(true);
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	public void onTimeout(final ClientAgentMessage request, final Object context) {
		// reset cancels every request first; isError then ensures that when several page requests
		// fail together only one dialog appears.
		reset();
		if (!isError) {
			FXCommonUtil.onTimeoutShow(this, false, null);
			isError = true;
		}
	}

	@Override
	public void onCanceled(final ClientAgentMessage request, final Object context) {
		// Unlike reset, this leaves the progress overlay as it is.
		cancelGI24Request();
		enableComponent(true);
	}

	@Override
	public void onError(final SystemException e, final Object context) {
		// Same pattern as onTimeout, with the error dialog instead of the timeout one.
		reset();
		if (!isError) {
			FXCommonUtil.onErrorShowError(this, e);
			isError = true;
		}
	}

	/**
	 * 画面のコンポーネントの使用可否を設定する
	 * @param isEnabled 使用可否
	 */
	private void enableComponent(final boolean isEnabled) {
		// Only the back button is toggled; list taps stay active, and a new tap cancels the
		// pending detail fetch.
		backButton.setEnabled(isEnabled);
	}

	@Override
	protected void back() {
		// Leaves the screen only when the back button is enabled, meaning no detail fetch is
		// pending, or when low memory left the views uncreated.
		if(!hasEnoughMem || backButton.isEnabled()) {
			super.back();
		}
	}
}
