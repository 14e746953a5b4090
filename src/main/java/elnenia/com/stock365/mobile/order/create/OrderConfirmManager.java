/*
 * Drives the order confirmation screen and its accepted state. The constructor binds widgets and
 * listeners once. init(Intent) then rebuilds the content for each order read from the intent,
 * picking a per-type confirm layout and filling the settlement list. The execute button sends the
 * order message built by OrderInputManager asynchronously, with this object as reply handler.
 * onReply, onError, onTimeout and onCanceled clear the pending operation and hide the progress
 * bar. A good reply switches the same view to the accepted state. The clickEnable flag blocks
 * repeated taps while a request is pending and after a navigation button.
 */
package elnenia.com.stock365.mobile.order.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.positionList.PositionInfo;
import elnenia.com.stock365.mobile.base.BaseUtil;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.PositionInfoList;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * <pre>
 * 注文確認画面のUIを管理
 * UI初期化・注文実行処理・受付完了画面などを管理する。
 * </pre>
 */
public class OrderConfirmManager implements View.OnClickListener,
		AsyncReplyHandler, View.OnTouchListener {

	/** 注文内容を格納したデータ */
	private ChumonTorokuData requestData;

	/**
	 * Taken from orderInputManager in the constructor, so the manager must already hold its
	 * activity.
	 */
	private Activity activity;
	/** trueはタブバーの注文画面；falseはポジション画面から注文画面へ */
	private boolean isTabScreen;

	/** 画面Viewのルート */
	private View view;
	/** 注文入力マネージャ */
	private OrderInputManager orderInputManager;
	/** 注文リクエストが出した非同期リクエストのオペレーション。 */
	private AsyncRequestOperation orderRequestOperation;
	/** 画面のスクロールView */
	private ScrollView confirmScrollView;
	/** 注文確認の内容Layoutのコンテナ */
	private LinearLayout confirmContentLayout;
	/** 注文確認の内容画面ボタンbtn */
	private LinearLayout confirmButtonsLayout;
	/** 注文受付完了画面ボタンbtn */
	private LinearLayout completedButtonsLayout;
	/** 画面のタイトル */
	private TextView titleTv;
	/** 注文受付完了画面のタイトル */
	private String strCompletedTitle;
	/**
	 * Guidance text above the content; init and onReply switch it between the confirm message and
	 * the accepted message.
	 */
	private TextView attentionTv;
	/** 商品名の表示 */
	private TextView shohinCdTv;
	/** 決済注文情報表示のLayout */
	private LinearLayout kessaiLayout;

	/** 決済情報表示のアダプター */
	private KessaiInfoAdapterForComfirm kessaiAdapter;
	/** ポジション情報を格納するリスト */
	private final List<PositionInfo> positionList = new ArrayList<PositionInfo>();

	/** ストリーミング注文かどうかのフラグ */
	private boolean isStreaming = false;
	/** 画面の連打することのフラグ */
	private boolean clickEnable = true;

	/** 画面のキーコード：画面遷移 */
	public final static String ORDER_CONTENT = "order_content";
	/**
	 * Intent key for a PositionInfoList of settlement positions; when the extra is absent, init
	 * hides the settlement section.
	 */
	public final static String KESSAI_INFO = "kessai_info";

	/**
	 * initComponent runs here, so the given view must contain every widget id it looks up, or
	 * setOnClickListener fails with a NullPointerException.
	 */
	public OrderConfirmManager(OrderInputManager orderInputManager, View view,
			boolean isTabScreen) {
		this.orderInputManager = orderInputManager;
		this.activity = orderInputManager.getActivity();
		this.view = view;
		this.isTabScreen = isTabScreen;

		initComponent();
	}

	/**
	 * <pre>
	 * 注文確認画面のUIを初期化する。
	 *
	 * 以下のような処理が含まれる
	 * ・画面のタイトル設定
	 * ・商品名を表示。
	 * ・売買、注文数量，執行条件，有効期限などを表示
	 *  ※単一/OCO/IFD/IFO注文の画面を
	 *    別の画面はつくるではなく、それらの画面を注文確認画面に動的に記入
	 * ・決済注文設定に連動的注文を表示
	 * </pre>
	 *
	 * @param intent
	 *            注文情報を格納
	 */
	public void init(Intent intent) {
		// Stays empty if the order type matches none of the four branches below, leaving only the
		// fixed confirm or accepted text in the titles.
		String strTitle = "";
		String confirmTitle;

		// 取引や注文タブ画面の判定のフラグ = falseはポジション詳細画面；trueはタブバーの注文
		if (this.isTabScreen) {
			// 画面連打禁止
			GlobalInfo globalInfo = ((GlobalInfo) activity.getApplication());
			// Tab clicks are locked here and released again in onClick, only on the tab-screen
			// paths of the to-trade and list buttons.
			TabScreenActivity tabScreenActivity = (TabScreenActivity) globalInfo
					.getTabScreenActivity();

			// 注文グループのタブ画面連打を禁止
			tabScreenActivity.controlClick(false);
		}

		// プログレスバーを非表示に
		this.orderInputManager.displayProgressBar(false);

		// Re-enabled on every init because the navigation buttons and an error reply leave the
		// flag false.
		this.clickEnable = true;
		this.requestData = (ChumonTorokuData) intent
				.getSerializableExtra(ORDER_CONTENT);
		// init runs again for each new order, so the previous order's layout must be removed or
		// the layouts would stack up.
		confirmContentLayout.removeAllViews();
		// Resets the button rows to the confirm state, since a previous order may have left the
		// accepted rows showing.
		confirmButtonsLayout.setVisibility(View.VISIBLE);
		completedButtonsLayout.setVisibility(View.GONE);
		attentionTv.setText(activity.getString(R.string.order_confirm_content));
		shohinCdTv.setText(ProductsInfo.getInstance().getProductName(
				requestData.getShohinCd()));

		confirmTitle = activity.getString(R.string.order_confirm);
		// Reloaded on every init because the non-streaming path prepends the order type to it;
		// otherwise the prefixes would pile up across orders.
		strCompletedTitle = activity.getString(R.string.order_uketuke);

		// 執行条件：IOC＝ストリーミングに当たる場合の注文
		if (requestData.getShikkoCnd1() == FXConstCommon.ShikkoCndEnum.IOC) {
			// An IOC order is treated as streaming and shown straight in the accepted state: no
			// execute button, scroll view hidden, title = streaming name + accepted text.
			SingleConfirmManager singleConfirmManager = new SingleConfirmManager(
					activity, requestData, true);
			confirmContentLayout.addView(singleConfirmManager.getLayout());

			isStreaming = true;

			strTitle = FXConstCommon.ChumonShuhoKbnEnum.STREAMING.getName()
					+ strCompletedTitle;
			confirmButtonsLayout.setVisibility(View.GONE);
			completedButtonsLayout.setVisibility(View.VISIBLE);
			attentionTv.setText(activity
					.getString(R.string.order_uketuke_content));
			confirmScrollView.setVisibility(View.GONE);

		} else {
			isStreaming = false;
			confirmScrollView.setVisibility(View.VISIBLE);
			// 単一/OCO/IFD/IFOに注文内容初期化表示
			// 注文種別フラグ
			FXConstCommon.ChumonShuhoKbnEnum chumonShuhoKbnEnum = this.requestData
					.getChumonSyuhoKbn();

			// 単一注文の場合
			if (chumonShuhoKbnEnum == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
				// 単一注文の確認画面のレイアウトを生成する
				SingleConfirmManager singleConfirmManager = new SingleConfirmManager(
						activity, requestData, false);

				// 注文種別名をタイトルに
				strTitle = FXConstCommon.ChumonShuhoKbnEnum.SINGLE.getName();

				confirmContentLayout.addView(singleConfirmManager.getLayout());
			}
			// OCO注文の場合
			else if (chumonShuhoKbnEnum == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
				OcoConfirmManager ocoConfirmManager;
				ocoConfirmManager = new OcoConfirmManager(activity, requestData);
				// 注文種別名をタイトルに
				strTitle = FXConstCommon.ChumonShuhoKbnEnum.OCO.getName();
				confirmContentLayout.addView(ocoConfirmManager.getLayout());
			}
			// IFD注文の場合
			else if (chumonShuhoKbnEnum == FXConstCommon.ChumonShuhoKbnEnum.IFD) {

				IfdConfirmManager ifdConfirmManager = new IfdConfirmManager(
						activity, requestData);

				// 注文種別名をタイトルに
				strTitle = FXConstCommon.ChumonShuhoKbnEnum.IFD.getName();
				confirmContentLayout.addView(ifdConfirmManager.getLayout());
			}
			// IFO注文の場合
			else if (chumonShuhoKbnEnum == FXConstCommon.ChumonShuhoKbnEnum.IFO) {

				IfoConfirmManager ifoConfirmManager = new IfoConfirmManager(
						activity, requestData);

				// 注文種別名をタイトルに
				strTitle = FXConstCommon.ChumonShuhoKbnEnum.IFO.getName();

				confirmContentLayout.addView(ifoConfirmManager.getLayout());
			}

			// Example for an OCO order: the accepted title becomes the OCO name plus the accepted
			// string, and the confirm title becomes the OCO name plus the confirm string.
			strCompletedTitle = strTitle
					+ strCompletedTitle;
			strTitle = strTitle
					+ confirmTitle;
		}

		// 画面のタイトルを設定
		titleTv.setText(strTitle);

		// 連動注文を表示するかのチェック
		if (intent.getSerializableExtra(KESSAI_INFO) != null) {
			// An empty list hides the settlement section in the same way as a missing extra.
			PositionInfoList positionInfoList = (PositionInfoList) intent
					.getSerializableExtra(KESSAI_INFO);

			if (positionInfoList == null
					|| positionInfoList.getPositionList().isEmpty()) {
				kessaiLayout.setVisibility(View.GONE);

			} else {
				// Refills the same list object in place and notifies the adapter, instead of
				// creating a new adapter.
				positionList.clear();

				for (PositionInfo positionInfo : positionInfoList
						.getPositionList()) {
					// Keeps only positions with a non-empty settlement count. Example: of three
					// positions, one with an empty count, two rows are shown. If all are dropped,
					// the section is still visible but empty.
					if (!StringUtil.isEmptyIgnoreNull(positionInfo
							.getKessaiShikkoNum())) {
						positionList.add(positionInfo);
					}
				}

				kessaiLayout.setVisibility(View.VISIBLE);
				kessaiAdapter.notifyDataSetChanged();
			}

		} else {
			kessaiLayout.setVisibility(View.GONE);
		}

		// Posted so the scroll happens after the newly added views are laid out, returning the
		// screen to its top.
		confirmScrollView.post(new Runnable() {
			@Override
			public void run() {
				confirmScrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Every button goes through here, and any tap is ignored while clickEnable is false.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle;
		if (!clickEnable) {
			return;
		}
		int viewId = v.getId();

		if (viewId == R.id.btn_back) {
			orderInputManager.backFromConfirmScreen(false);
		} else if (viewId == R.id.btn_execute) {// 注文実行処理
			// Stays false until a reply callback re-enables it, so a second tap cannot send the
			// same order twice.
			clickEnable = false;
			orderInputManager.displayProgressBar(true);
			ClientAgentContainer container = ClientAgentContainer.getInstance();
			// Clears recorded network-failure errors for all components before the new request
			// goes out.
			container.getErrorManager().clearErrorForAllComponents(
					ClientAgentErrorTypeEnum.NETWORK_FAILURE);

			// Stored so that onReply can tell a reply belongs to a pending request; the handback
			// is null.
			orderRequestOperation = container
					.getDefaultClientAgent()
					.asyncRequest(orderInputManager.getOrderRequestMsg(), this,
							null);
		} else if (viewId == R.id.btn_to_trade) {
			// 画面連打禁止
			clickEnable = false;

			GlobalInfo globalInfo = ((GlobalInfo) activity.getApplication());
			TabScreenActivity tabScreenActivity = globalInfo
					.getTabScreenActivity();

			//　タブバーの注文画面の場合
			if (this.isTabScreen) {
				// 注文入力画面の入力をリセット
				orderInputManager.init();
				// 注文画面の取引パスワードをリセット
				this.orderInputManager.initTradePass();

				// Releases the tab click lock set in init before returning to the reset input
				// screen.
				tabScreenActivity.controlClick(true);
				orderInputManager.backFromConfirmScreen(true);
			} else {
				// Order entered from another screen: the bundle tells the target tab that it comes
				// from order completion, with the product code and the order type.
				bundle = new Bundle();
				String shohinCde = requestData.getShohinCd();
				bundle.putSerializable("from_kbn",
						FXConstCommon.TorihikiFromKbnEnum.FROM_ORDER_COMPLETED);
				bundle.putString("shohin_code", shohinCde);

				// 注文種別フラグを設定する
				if (isStreaming) {
					// A streaming order is reported as STREAMING rather than the type held in the
					// request data.
					bundle.putSerializable("chumon_syuhou",
							FXConstCommon.ChumonShuhoKbnEnum.STREAMING);
				} else {

					bundle.putSerializable("chumon_syuhou",
							this.requestData.getChumonSyuhoKbn());
				}

				BaseUtil.closeModalAndDialog(tabScreenActivity);
				tabScreenActivity.setCurrentTab(2,
						bundle, true);
			}
		} else if (viewId == R.id.btn_to_order_list
				|| viewId == R.id.btn_to_position_list) {
			clickEnable = false;
			// タブ画面を切り替える
			bundle = null;

			GlobalInfo globalInfo = ((GlobalInfo) activity.getApplication());
			TabScreenActivity tabScreenActivity = globalInfo
					.getTabScreenActivity();

			BaseUtil.closeModalAndDialog(tabScreenActivity);
			// No bundle is passed. The tab switch comes before the list activity is started from
			// the tab activity below.
			tabScreenActivity.setCurrentTab(3,
					bundle, true);

			// Only on the tab screen are the input and trade password reset and the input screen
			// restored.
			if (this.isTabScreen) {
				// 注文入力画面の入力をリセット
				orderInputManager.init();
				// 注文画面の取引パスワードをリセット
				this.orderInputManager.initTradePass();
				// 注文入力画面に戻して、タブ画面の連打禁止を解除
				this.orderInputManager.backFromConfirmScreen(false);
				tabScreenActivity.controlClick(true);
			}

			// 注文一覧画面を表示
			if (viewId == R.id.btn_to_order_list) {
				FXCommonUtil.startChumonListActivity(tabScreenActivity);
			}
			// 建玉一覧画面を表示
			else {
				FXCommonUtil.startPositionListActivity(tabScreenActivity);
			}
		}
	}

	/**
	 * Restores the screen without any message; there is no reply to process.
	 */
	@Override
	public void onCanceled(ClientAgentMessage request, Object handback) {
		orderInputManager.displayProgressBar(false);

		orderRequestOperation = null;
		clickEnable = true;
	}

	/**
	 * Shows the error through FXCommonUtil after re-enabling the buttons.
	 */
	@Override
	public void onError(SystemException systemException, Object handback) {
		orderInputManager.displayProgressBar(false);

		orderRequestOperation = null;
		clickEnable = true;

		FXCommonUtil.onErrorShowError(activity, systemException);
	}

	/**
	 * Handles a reply only while a request is pending, that is, not after a cancel, error, timeout
	 * or an earlier reply.
	 */
	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request,
			Object handback) {
		if (orderRequestOperation == null) {
			return;
		}

		String requestTypeID = reply.getHeader().getMessageTypeId(); // リクエストID
		// Only these new-order and close-order reply types are handled. Any other type is ignored
		// and leaves the operation pending.
		if (requestTypeID.equals("order/neworder/NewOrderSingle")
				|| requestTypeID.equals("order/close/CloseOrderSingle")
				|| requestTypeID.equals("order/neworder/NewOrderOco")
				|| requestTypeID.equals("order/close/CloseOrderOco")
				|| requestTypeID.equals("order/neworder/NewOrderIfd")
				|| requestTypeID.equals("order/neworder/NewOrderIfdOco")) {
			orderRequestOperation = null;
			FXConstCommon.ReplyResultEnum resultEnum = FXCommonUtil.isReplyOk(activity,
					reply, null);

			// Any result other than HAS_ERR counts as accepted and switches the same view to the
			// accepted state.
			if (resultEnum != FXConstCommon.ReplyResultEnum.HAS_ERR) {
				clickEnable = true;
				orderInputManager.displayProgressBar(false);

				confirmButtonsLayout.setVisibility(View.GONE);
				completedButtonsLayout.setVisibility(View.VISIBLE);
				titleTv.setText(strCompletedTitle);
				attentionTv.setText(activity
						.getString(R.string.order_uketuke_content));
				confirmScrollView.setVisibility(View.GONE);

			} else {
				// On error the input screen is restored and clickEnable stays false until the next
				// init.
				orderInputManager.backFromConfirmScreen(true);
			}

			// Runs in both branches, so the progress bar is hidden whatever the result.
			orderInputManager.displayProgressBar(false);
		}
	}

	/**
	 * Shows the timeout message through FXCommonUtil after re-enabling the buttons.
	 */
	@Override
	public void onTimeout(ClientAgentMessage request, Object handback) {
		orderInputManager.displayProgressBar(false);

		orderRequestOperation = null;
		clickEnable = true;

		FXCommonUtil.onTimeoutShow(activity, true, null);
	}

	/**
	 * The settlement list sits inside the scroll view. On touch down the scroll view is told not
	 * to intercept, so the list scrolls itself; on up or cancel this is released. Returning false
	 * lets the list still handle the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 決済結果一覧表
		if (v.getId() == R.id.confirm_kessai_list) {
			int action = event.getAction();

			switch (action) {
				case MotionEvent.ACTION_DOWN :
					confirmScrollView.requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP :
				case MotionEvent.ACTION_CANCEL :
					confirmScrollView.requestDisallowInterceptTouchEvent(false);
					break;
			}
		}

		return false;
	}

	/**
	 * 画面の画面部品を初期化する
	 */
	private void initComponent() {
		confirmScrollView = (ScrollView) view
				.findViewById(R.id.confirm_scroll_view);
		titleTv = (TextView) view.findViewById(R.id.order_title);
		attentionTv = (TextView) view.findViewById(R.id.order_attention);
		Button btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		Button btnExecute = (Button) view.findViewById(R.id.btn_execute);
		btnExecute.setOnClickListener(this);

		Button btnToTrade = (Button) view.findViewById(R.id.btn_to_trade);
		btnToTrade.setOnClickListener(this);

		Button btnToOrderList = (Button) view
				.findViewById(R.id.btn_to_order_list);
		btnToOrderList.setOnClickListener(this);

		Button btnToPositionList = (Button) view
				.findViewById(R.id.btn_to_position_list);
		btnToPositionList.setOnClickListener(this);

		confirmContentLayout = (LinearLayout) view
				.findViewById(R.id.confirm_content_layout);
		confirmButtonsLayout = (LinearLayout) view
				.findViewById(R.id.order_confirm_buttons);

		completedButtonsLayout = (LinearLayout) view
				.findViewById(R.id.order_completed_buttons);

		shohinCdTv = (TextView) view.findViewById(R.id.shohin_cd);

		kessaiLayout = (LinearLayout) view.findViewById(R.id.kessai_layout);
		ListView kessaiList = (ListView) view
				.findViewById(R.id.confirm_kessai_list);
		// init refills this same positionList and calls notifyDataSetChanged on this adapter.
		kessaiAdapter = new KessaiInfoAdapterForComfirm(
				activity.getApplicationContext(), positionList);
		kessaiList.setAdapter(kessaiAdapter);
		kessaiList.setOnTouchListener(this);
	}

	/**
	 * 注文リクエストのオペレーションを取得する
	 *
	 * @return AsyncRequestOperation 注文リクエストのオペレーション
	 */
	public AsyncRequestOperation getOrderRequestOperation() {
		// Non-null only from sending an order until a handled reply, error, timeout or cancel.
		return orderRequestOperation;
	}
}
