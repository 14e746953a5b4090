/*
 * Drives the order-entry panel of a trading screen. It holds the views and routes input to one of
 * five order-mode managers (single, IFD, OCO, IFO, streaming), chosen through chumonShuho. It
 * validates and builds the order message, then either swaps to the confirmation layout or, for
 * streaming, sends the order at once. Rates come from a one-off latest-price request plus a live
 * price subscription, and open positions for the pair are fetched page by page so a closing
 * quantity can be split across them. The host calls init(Bundle) to configure for the source
 * screen, resume and pause to reload and drop the subscription, and onActivityResult to deliver
 * numeric-pad input.
 */
package elnenia.com.stock365.mobile.order.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.positionList.PositionInfo;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ItemsForCalcHyokaSoneki;
import elnenia.com.stock365.mobile.common.PositionInfoList;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;
import elnenia.com.stock365.mobile.util.NumberInputActivity;
import elnenia.com.stock365.mobile.util.SymbolSpinnerAdapter;
import elnenia.com.stock365.mobile.util.SymbolSpinnerEntity;
import elnenia.com.stock365.mobile.util.SymbolSpinnerUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * 注文入力画面.<br>
 */
public class OrderInputManager implements AdapterView.OnItemSelectedListener, View.OnClickListener,
		AsyncReplyHandler, ClientAgentNoticeMessageHandler, View.OnTouchListener,
		Animation.AnimationListener, View.OnKeyListener, View.OnFocusChangeListener {

	/**
	 * Context tag sent with the order request. onTimeout and onError compare against it so order
	 * failures are always reported, while rate and position failures are reported once per load.
	 */
	private static final String EXECUTE_ORDER = "execute_order";

	private final boolean isTabScreen;
	private final Activity activity;
	private final View view;

	private LinearLayout orderInputLayout;
	private LinearLayout orderConfirmLayout;

	// 注文入力
	private LinearLayout singleLayout;
	private LinearLayout ifdLayout;
	private LinearLayout ocoLayout;
	private LinearLayout ifoLayout;
	private LinearLayout streamingLayout;
	private LinearLayout streamingCommentLayout;

	// 建玉選択
	private LinearLayout positionLayout;

	private Spinner currencySpinner;// 通貨ペア選択スピナー
	private Spinner orderKindSpinner;// 注文種類選択スピナー

	private CheckBox tradePwCheckBox;// 取引パスワードチェックボックス
	private EditText tradePwEditTv;// 取引パスワード入力欄
	private Button btnOrder;// 注文ボタン
	private Button btnBack;// 戻るボタン

	private ImageView countryImage;
	private ImageView brandImageV;// ロゴ
	private TextView bidTv;// BIDレート
	private TextView askTv;// ASKレート
	private TextView spTv;// スプレッド

	private ImageView bidArrow;// BIDレートの上昇下落の矢印
	private ImageView askArrow;// ASKレートの上昇下落の矢印
	private Button btnBid;// Bidボタン
	private Button btnAsk;// Askボタン
	/**
	 * Last displayed rates, compared in setAskBid to pick the up or down arrow. loadInfo resets
	 * them to empty, so the first rate after a reload shows no arrow.
	 */
	private String oldBid;// 前Bidレート
	private String oldAsk;// 前Askレート
	private Animation bidAnime;// BIDレートの上昇下落の矢印動画
	private Animation askAnime;// ASKレートの上昇下落の矢印動画

	private LinearLayout progressLayout;// プログレスレイアウト
	private ScrollView inputScrollView;

	private TextView titleTv;// 注文入力ステータス文字列

	/**
	 * Total closable lots summed in editPositionInfo. Each stays null until a position reply
	 * brings a usable row, and check() treats null as nothing to close. canBuyPositionNum sums
	 * rows closed by a buy order, canSellPositionNum rows closed by a sell order.
	 */
	private BigDecimal canBuyPositionNum;// 買い持ち可能保有建玉数量
	private BigDecimal canSellPositionNum;// 売り持ち可能保有建玉数量

	private String[] orderKindArray;// 注文種類配列

	private String currentShouhinCd;// 現在選択の通貨ペア名
	private InputMethodManager inputMethodManager;// インプットマネージャ
	private ChumonTorokuData requestData;// 注文登録情報
	private ClientAgentMessage orderRequestMsg;// 注文登録電文
	private KessaiInfoAdapter kessaiAdapter;
	private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;

	// 注文方式：注文入力、IFD、OCO、IFO、繰り返し
	private FXConstCommon.ChumonShuhoKbnEnum chumonShuho;

	private SingleOrderManager singleManager;
	private OcoOrderManager ocoManager;
	private IfdOrderManager ifdManager;
	private IfoOrderManager ifoManager;
	private StreamingOrderManager streamingManager;

	private OrderConfirmManager orderConfirmManager;

	private AsyncRequestOperation orderRequestOperation;// 注文登録リクエスト
	private AsyncRequestOperation rateRequestOperation;
	/**
	 * Position paging counters. requestPageNo is the next page to ask for, requestPageCount is the
	 * total pages known once page 0 replies, and replyPageCount is the pages still awaited.
	 */
	private int replyPageCount;
	private int requestPageCount;
	private int requestPageNo;
	/**
	 * Outstanding position requests keyed by page number. onPositionReplied and canContinue read
	 * an empty array as position loading finished or cancelled.
	 */
	private final SparseArray<AsyncRequestOperation> positionRequestOperationArray = new SparseArray<AsyncRequestOperation>();

	/**
	 * On the tab screen, lets FROM_ORDER_COMPLETED force a reload on the first display only.
	 */
	private boolean firstDisplay = true;

	private List<String> currencyList = new ArrayList<String>();

	/**
	 * When true, resume reloads rates and positions and pause drops the live subscription.
	 * startInputScreen clears it, so opening the numeric pad keeps the subscription and the
	 * current input.
	 */
	private boolean needUnscribe = false;

	/**
	 * Whether this instance is registered for live notices. Guards controlReal against a double
	 * subscribe or unsubscribe, and makes onNoticeMessage ignore late notices.
	 */
	private boolean isSubScribed = false;

	private FXConstCommon.TorihikiFromKbnEnum fromKbn;// from画面区分

	/**
	 * Set while the numeric pad is open for a position row's closing quantity, so onActivityResult
	 * sends the result to setNum instead of the mode manager.
	 */
	private boolean isKessaiInput = false;

	/**
	 * Positions whose closing quantities go into the order. For FROM_TATEGYOKU it is the list from
	 * the bundle, edited row by row by the user; otherwise check() rebuilds it from
	 * buyPositionList or sellPositionList.
	 */
	private final List<PositionInfo> positionList = new ArrayList<PositionInfo>();

	/**
	 * Latest bid, ask, trade and settlement prices per product code, filled by rate replies and
	 * notices and exposed through getSonekiCalcItemsMap.
	 */
	private final Map<String, ItemsForCalcHyokaSoneki> forCalcMap = new HashMap<String, ItemsForCalcHyokaSoneki>();

	/**
	 * Cleared by enableComponent(false) so clicks and numeric-pad launches are ignored while a
	 * request is in flight.
	 */
	private boolean clickEnable = true;

	/**
	 * Both flags must be true before onReply re-enables the screen after a reload.
	 */
	private boolean rateReplied = false;
	private boolean positionReplied = false;

	/**
	 * Position replies held by page number until every page is in, then read in page order by
	 * editPositionInfo.
	 */
	private final SparseArray<ClientAgentMessage> positionMsgArray = new SparseArray<ClientAgentMessage>();

	private final List<PositionInfo> buyPositionList = new ArrayList<PositionInfo>();
	private final List<PositionInfo> sellPositionList = new ArrayList<PositionInfo>();

	/**
	 * Limits rate and position timeout or error dialogs to one per load; loadInfo resets it.
	 */
	private boolean errorShowed;

	/**
	 * Only looks up the views and builds the managers; init(Bundle) then sets the source screen,
	 * the selections and the header.
	 */
	public OrderInputManager(Activity argFragment, View argView,
			boolean isTabScreen) {
		activity = argFragment;
		view = argView;
		this.isTabScreen = isTabScreen;
		initComponent();
	}

	/**
	 * Re-initializes only the manager of the current order mode; while no mode has been selected,
	 * nothing happens.
	 */
	public void init() {
		// 注文方式：注文入力
		if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
			singleManager.init();
		}
		// 注文方式: IFD
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFD) {
			ifdManager.init();
		}
		// 注文方式: OCO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
			ocoManager.init();
		}
		// 注文方式：IFO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFO) {
			ifoManager.init();
		}
		// 注文方式：繰り返し
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
			streamingManager.init();
		}
	}

	public void init(final Bundle bundle) {
		// On the tab screen, once listeners are attached, they are detached while the selections
		// below are set. They are attached again near the end, where initByCurrencyChanged is
		// called directly.
		boolean needSetListener = isTabScreen
				&& orderKindSpinner.getOnItemSelectedListener() != null;
		if (needSetListener) {
			removeEventListener();
		}

		int defaultShohinSelect = 0;

		// A missing bundle or from_kbn keeps the previous fromKbn. With none ever set, the trade
		// tab is assumed.
		if (bundle != null) {
			fromKbn = (FXConstCommon.TorihikiFromKbnEnum) bundle
					.getSerializable("from_kbn");
		}

		if (fromKbn == null) {
			fromKbn = FXConstCommon.TorihikiFromKbnEnum.FROM_TRADE_TAB;
		}

		brandImageV.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.GONE);
		final String title = activity.getString(R.string.trade);
		titleTv.setText(title);

		positionList.clear();

		// The order-kind adapter is built once, from the fromKbn known at that first call. Later
		// calls from another source keep that first list.
		if (orderKindSpinner.getAdapter() == null) {
			initOrderKindSpinner();
		}

		final List<SymbolSpinnerEntity> symbolList = SymbolSpinnerUtil
				.getDefaultListForSetting(activity, true);

		final SharedPreferences shareRef = activity.getSharedPreferences(
				"global_save_parameter_key", Context.MODE_PRIVATE);

		// Default currency index from the settings. Only the default branch below uses it
		// unchanged; the other branches replace it.
		defaultShohinSelect = FXCommonUtil.getDefaultShohinSelectInTrade(
				symbolList, shareRef);

		boolean needSelReset = false;
		boolean needUseDefault = true;

		// Each source screen picks the currency and order kind its own way. currencyList.indexOf
		// gives -1 when the passed shohin_code is not in the list.
		switch (fromKbn) {
		case FROM_RATE:
			if (bundle != null && bundle.getString("shohin_code") != null) {
				defaultShohinSelect = currencyList.indexOf(bundle
						.getString("shohin_code"));
				currencySpinner.setSelection(defaultShohinSelect, true);
			}
			// Entry from the rate screen animates the new selection and always reloads on resume.
			needUnscribe = true;
			needUseDefault = false;
			break;

		case FROM_CHART:

			if (bundle != null && bundle.getString("shohin_code") != null) {
				defaultShohinSelect = currencyList.indexOf(bundle
						.getString("shohin_code"));
				currencySpinner.setSelection(defaultShohinSelect, false);
			}
			needUnscribe = true;
			needUseDefault = false;
			break;

		// Position-close entry: the header and back button change, the currency is fixed to the
		// positions' pair with the spinner disabled, and positionList is filled from the bundle
		// for the row adapter.
		case FROM_TATEGYOKU:

			// ヘッダー制御設定
			brandImageV.setVisibility(View.GONE);

			titleTv.setText(activity.getString(R.string.position_kessai));
			positionLayout.setVisibility(View.VISIBLE);

			btnBack.setText(activity.getString(R.string.open_contract_list));
			btnBack.setVisibility(View.VISIBLE);

			if (bundle != null) {
				defaultShohinSelect = currencyList.indexOf(bundle
						.getString("shohin_code"));
				currencySpinner.setSelection(defaultShohinSelect, false);
				currencySpinner.setEnabled(false);
				final PositionInfoList dList = (PositionInfoList) bundle
						.getSerializable("position_list");
				positionList.addAll(dList.getPositionList());
			}

			// The adapter shares positionList, so quantities set in setNum appear after
			// refreshListView.
			kessaiAdapter = new KessaiInfoAdapter(
					activity.getApplicationContext(), positionList, OrderInputManager.this);

			final ListView positonListview = (ListView) view
					.findViewById(R.id.input_positon_list);
			positonListview.setAdapter(kessaiAdapter);
			positonListview
					.setOnTouchListener(OrderInputManager.this);

			needUseDefault = false;
			break;

		case FROM_ORDER_COMPLETED:

			// After an order completes on the tab screen, only the first display forces a reload
			// on resume.
			if (isTabScreen && firstDisplay) {
				needUnscribe = true;
				firstDisplay = false;
			}

			// Restores the order mode just used. Indexes 0 to 4 follow single, IFD, OCO, IFO,
			// streaming. The manager is re-initialized here only when the spinner already shows
			// that mode; otherwise the setSelection below moves the spinner to it.
			if (bundle != null && bundle.getSerializable("chumon_syuhou") != null) {
				final FXConstCommon.ChumonShuhoKbnEnum chumonShuhoType = (FXConstCommon.ChumonShuhoKbnEnum) bundle
						.getSerializable("chumon_syuhou");
				final int selectedIndex = orderKindSpinner
						.getSelectedItemPosition();
				int orderIndex = 0;

				// 注文種類単一注文
				if (chumonShuhoType == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
					if (selectedIndex == 0)
						singleManager.init();
					orderIndex = 0;
				}
				// 注文種類IFD注文
				else if (chumonShuhoType == FXConstCommon.ChumonShuhoKbnEnum.IFD) {
					if (selectedIndex == 1)
						ifdManager.init();
					orderIndex = 1;
				}
				// 注文種類OCO注文
				else if (chumonShuhoType == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
					if (selectedIndex == 2)
						ocoManager.init();
					orderIndex = 2;
				}
				// 注文種類IFO注文
				else if (chumonShuhoType == FXConstCommon.ChumonShuhoKbnEnum.IFO) {
					if (selectedIndex == 3)
						ifoManager.init();
					orderIndex = 3;
				}
				// 注文種類繰り返し購入注文
				else if (chumonShuhoType == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
					if (selectedIndex == 4)
						streamingManager.init();
					orderIndex = 4;
				}

				final String shohinCode = bundle
						.getString("shohin_code");
				defaultShohinSelect = currencyList.indexOf(shohinCode);
				currencySpinner.setSelection(defaultShohinSelect, false);
				orderKindSpinner.setSelection(orderIndex);
			}
			needUseDefault = false;
			break;

		// Changes the currency only when the setting's index is above zero and differs from the
		// current selection, and then flags both a reset and a reload.
		default:
			if (FXCommonUtil.getDefaultShohinSelectForSetting(symbolList,
					shareRef) > 0) {
				if (currencySpinner.getSelectedItemPosition() != defaultShohinSelect) {
					currencySpinner.setSelection(defaultShohinSelect, false);
					needSelReset = true;
					needUnscribe = true;
				}
			}
			break;
		}

		// セット事前注文方式
		if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_RATE
				|| fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_CHART) {
			// Rate and chart entries preselect the order kind saved for that source. The default
			// is streaming from the rate screen and single from the chart, and an unknown saved
			// code leaves the spinner as it is.
			String key = "chumon_hosiki_rate";
			String defaultValue = FXConstCommon.ChumonShuhoKbnEnum.STREAMING
					.getCode();

			if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_CHART) {
				key = "chumon_hosiki_chart";
				defaultValue = FXConstCommon.ChumonShuhoKbnEnum.SINGLE
						.getCode();
			}

			final String chumonHosiki = shareRef
					.getString(key, defaultValue);

			if (StringUtil.equals(chumonHosiki,
					FXConstCommon.ChumonShuhoKbnEnum.SINGLE.getCode())) {
				orderKindSpinner.setSelection(0);
			} else if (StringUtil.equals(chumonHosiki,
					FXConstCommon.ChumonShuhoKbnEnum.IFD.getCode())) {
				orderKindSpinner.setSelection(1);
			} else if (StringUtil.equals(chumonHosiki,
					FXConstCommon.ChumonShuhoKbnEnum.OCO.getCode())) {
				orderKindSpinner.setSelection(2);
			} else if (StringUtil.equals(chumonHosiki,
					FXConstCommon.ChumonShuhoKbnEnum.IFO.getCode())) {
				orderKindSpinner.setSelection(3);
			} else if (StringUtil.equals(chumonHosiki,
					FXConstCommon.ChumonShuhoKbnEnum.STREAMING.getCode())) {
				orderKindSpinner.setSelection(4);
			}
		}

		// get after the selection reset
		currentShouhinCd = ProductsInfo.getInstance().getCurrencyPair(
				((SymbolSpinnerEntity) currencySpinner.getSelectedItem())
						.getStrSymbol());

		// Listeners come back before initByCurrencyChanged so later user changes are heard. The
		// default path resets only if the selection moved; every other source resets to
		// defaultShohinSelect.
		if (needSetListener) {
			addEventListener();

			if (needUseDefault) {
				if (needSelReset) {
					initByCurrencyChanged(currencySpinner.getSelectedItemPosition());
				}
			} else {
				initByCurrencyChanged(defaultShohinSelect);
			}
		}

		// Refills the stored trade password on every init.
		initTradePass();
		inputScrollView.scrollTo(0, 0);

	}

	/**
	 * Moves to the currency at position and clears the inputs for it. The reload itself happens at
	 * the next resume, because needUnscribe is set here.
	 */
	public void resetCurrencyBySettings(int position) {
		currencySpinner.setSelection(position, true);
		needUnscribe = true;
		currentShouhinCd = ((SymbolSpinnerEntity) currencySpinner
				.getSelectedItem()).getStrSymbol();
		addEventListener();
		initByCurrencyChanged(position);
		inputScrollView.scrollTo(0, 0);
	}

	/**
	 * viewId is a one-based currency position, with 0 meaning none. For example, viewId 3 asks
	 * whether index 2 differs from the current selection.
	 */
	public boolean needResetCurrCheck(int viewId) {
		if (viewId == 0) {
			return false;
		}

		return currencySpinner.getSelectedItemPosition() != viewId - 1;
	}

	/**
	 * The first resume after startInputScreen skips the reload, so returning from the numeric pad
	 * keeps the rates and entered values. It also re-arms the flag for later resumes.
	 */
	public void resume(Bundle data) {
		if (needUnscribe) {
			loadInfo();
		} else {
			needUnscribe = true;
		}
	}

	/**
	 * Unsubscribes only when resume would resubscribe, so the subscription stays alive while the
	 * numeric pad is open.
	 */
	public void pause() {
		if (needUnscribe) {
			controlReal(false);
		}

		displayProgressBar(false);
	}

	/**
	 * Cancels the rate, position-page and order requests and drops their handles. Late replies are
	 * then ignored by the null and size checks in onReply and onPositionReplied.
	 */
	public void cancelRequest() {
		if (rateRequestOperation != null) {
			rateRequestOperation.cancel();
			rateRequestOperation = null;
		}
		
		for (int i = 0; i < positionRequestOperationArray.size(); i++) {
			final AsyncRequestOperation operation = positionRequestOperationArray
					.get(i);

			if (operation != null) {
				operation.cancel();
			}
		}

		positionRequestOperationArray.clear();

		if (orderRequestOperation != null) {
			orderRequestOperation.cancel();
			orderRequestOperation = null;
		}
	}

	/**
	 * The request code is not checked; any RESULT_FIRST_USER result with data is taken as
	 * numeric-pad input.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pad returns no data. The closing-quantity flag is cleared so the next result
		// goes to the mode manager.
		if (null == data) {
			isKessaiInput = false;
			return;
		}

		switch (resultCode) {

		case Activity.RESULT_FIRST_USER:
			final String inputResult = data
					.getStringExtra("input_result");
			// A closing quantity goes to the selected position row; any other value goes to the
			// manager of the current order mode.
			if (isKessaiInput) {
				this.setNum(inputResult);
				isKessaiInput = false;
			} else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
				singleManager.setInputResult(inputResult);
			} else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFD) {
				ifdManager.setInputResult(inputResult);
			} else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
				ocoManager.setInputResult(inputResult);
			} else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFO) {
				ifoManager.setInputResult(inputResult);
			} else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
				streamingManager.setInputResult(inputResult);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Applies a typed closing quantity to the row that kessaiAdapter marks as selected, refusing
	 * values above that row's closable lots. An empty result clears the row. The new total from
	 * getNum then goes to the single, OCO or streaming manager; IFD and IFO receive nothing.
	 */
	private void setNum(final String inputResult) {

		final int index = kessaiAdapter.getPosition();
		final PositionInfo changedInfo = positionList.get(index);
		if (!StringUtil.isEmptyIgnoreNull(inputResult)) {
			// Integer.parseInt throws on non-integer text. Values are in lots: for example, 4
			// against a row with 3 closable lots shows the over-quantity dialog and changes
			// nothing.
			final int changedNum = Integer.parseInt(inputResult);
			if (changedNum > changedInfo.getKessaiKanoNum()) {
				FXCommonUtil.showDialog(
						null,
						FXCommonUtil.getShowMessage(activity,
								"over_can_kessai_num"), null, null, activity,
						null, null);
				return;
			}
		}

		changedInfo.setKessaiShikkoNum(inputResult);
		kessaiAdapter.setListNum(inputResult);
		refreshListView();

		if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
			singleManager.setNum(getNum());
		} else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
			ocoManager.setNum(getNum());
		} else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
			streamingManager.setInputResult(getNum());
		}
	}

	// 初期化　注文種類選択ボックス
	private void initOrderKindSpinner() {
		// Position-close and order-list sources get their own order-kind arrays.
		// onOrderKindChanged matches the selected string against the standard array, so an entry
		// equal to none of those labels switches no mode.
		final Resources argRes = activity.getResources();

		// This local hides the field of the same name; the field is read only in the else branch.
		String[] orderKindArray = null;
		if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) { // 建玉解消
			orderKindArray = argRes
					.getStringArray(R.array.array_order_kind_for_kessai);
		} else if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_ORDER_LIST) { // 繰返予約注文
			orderKindArray = argRes
					.getStringArray(R.array.array_order_kind_for_renzoku);
		} else { // 通常
			orderKindArray = this.orderKindArray;
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				activity, R.layout.layout_spinner_center_gravity, orderKindArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		orderKindSpinner.setAdapter(adapter);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.edit_trade_pw:
			if (hasFocus) {
				FXCommonUtil.changeText(getActivity(), tradePwEditTv,
						tradePwCheckBox);
			}
			break;
		}
	}

	@Override
	public void onClick(final View argView) {
		// Clicks are dropped while the screen is disabled. The progress overlay also has this
		// listener, and with no case for it below its taps do nothing.
		if (!clickEnable) {
			return;
		}

		switch (argView.getId()) {

		// 売のスプレッド
		case R.id.red_button:
			onBidAskClicked(true);
			break;
		// 買のスプレッド
		case R.id.blue_button:
			onBidAskClicked(false);
			break;

		// 注文ボタン
		case R.id.order_button:
			confirmOrder();
			break;

		// On the tab screen the back button does nothing here; only the standalone activity is
		// finished.
		case R.id.tradeBack: // 戻る
			if (!isTabScreen) {
				activity.finish();
			}
			break;

		case R.id.edit_trade_pw:
			FXCommonUtil.changeText(getActivity(), tradePwEditTv,
					tradePwCheckBox);
			break;
		
		// Checking the box stores the current password text under trade_pw and unchecking removes
		// it; initTradePass reads it back.
		case R.id.pwd_check:
			if (!tradePwCheckBox.isChecked()) {
				FXCommonUtil.removeString(getActivity(),
						"trade_pw");
			} else {
				FXCommonUtil.saveString(getActivity(),
						"trade_pw",
						tradePwEditTv.getText().toString());
			}
			break;
		}
	}

	/**
	 * A passing check() leaves the screen disabled, so it stays locked while the confirmation
	 * layout is shown. On failure it is re-enabled here.
	 */
	private void confirmOrder() {
		enableComponent(false);

		if (this.check()) {
			createRequestData();
			showConfirmScreen();
		} else {
			enableComponent(true);
		}
	}

	/**
	 * Packs the order data and any positions into an Intent that is handed to orderConfirmManager
	 * rather than started. Once the input layout is hidden, enableComponent only toggles the
	 * progress overlay.
	 */
	private void showConfirmScreen() {
		final Intent confirmActivity = new Intent();
		confirmActivity.putExtra("order_content", requestData);

		if (!positionList.isEmpty()) {
			final PositionInfoList positionInfoList = new PositionInfoList(
					positionList);
			confirmActivity.putExtra("kessai_info",
					positionInfoList);
		}

		orderConfirmManager.init(confirmActivity);
		orderInputLayout.setVisibility(View.GONE);
		orderConfirmLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Used by enableComponent to leave input widgets alone while the confirmation layout is up.
	 */
	public boolean isInput() {
		return orderInputLayout.getVisibility() == View.VISIBLE;
	}

	/*
	 * 注文入力画面の確認
	 */
	private boolean check() {
		// Validation runs in three stages: the current mode's manager, the trade password, then
		// closing quantities. Position-close entry needs at least one row with a quantity. Any
		// other single, OCO or streaming close order has its quantity split over the loaded open
		// positions into positionList.
		enableComponent(false);
		boolean isValidate = false;

		// 注文方式：注文入力
		if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
			isValidate = singleManager.check();
		}
		// 注文方式：IFD
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFD) {
			isValidate = ifdManager.check();
		}
		// 注文方式：OCO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
			isValidate = ocoManager.check();
		}
		// 注文方式：IFO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFO) {
			isValidate = ifoManager.check();
		}
		// 注文方式：繰り返し
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
			isValidate = streamingManager.check();
		}

		if (isValidate) {
			// パスワードの確認
			final String msg = FXCommonUtil.checkPassword(getActivity(),
					tradePwEditTv);
			// checkPassword returns an empty message when the password passes; the dialog calls it
			// again to get the text.
			if (!msg.isEmpty()) {
				FXCommonUtil.showDialog(null,
						FXCommonUtil.checkPassword(getActivity(), tradePwEditTv),
						null, null, getActivity(), null, null);
				isValidate = false;
			} else {
				// Only after the password passes is it saved or deleted, according to the
				// checkbox.
				FXCommonUtil.saveAndDeleteTradePassword(getActivity(),
						tradePwEditTv, tradePwCheckBox);

				if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
					boolean hasKessaiInfo = false;

					for (final PositionInfo item : positionList) {
						final String temp = item.getKessaiShikkoNum();
						if (StringUtil.isEmptyIgnoreNull(temp)) {
							continue;
						} else {
							hasKessaiInfo = true;
							break;
						}
					}

					if (!hasKessaiInfo) {
						// step1 通知: 決済数量が未入力です。
						FXCommonUtil.showDialog(
								null,
								FXCommonUtil.getShowMessage(activity,
										"not_input_num"), null, null, activity,
								null, null);
						isValidate = false;
					}
				} else {
					// Outside position-close entry, positionList is rebuilt on every check, so
					// allocations from an earlier attempt are not sent.
					positionList.clear();

					// 注文方式：注文入力、OCO、繰り返し
					if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE
							|| chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO
							|| chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {

						// 新規/決済区分 -> 決済
						if (getShinkiKessaiKbn() == FXConstCommon.ShinkiKessaiKbnEnum.KESSAI) {
							// 売買区分 -> 決済売買
							final FXConstCommon.BaibaiKbnEnum baibaiKbnEnum = getKessaiBaibai();

							// 注文数量:決済注文数量
							final BigDecimal kessaiNum = new BigDecimal(
									getKessaiNum());
							// A buy close draws from buyPositionList and a sell close from
							// sellPositionList. A null total means no positions were loaded, which
							// counts as over the limit.
							boolean hasOveredNum = false;

							final List<PositionInfo> calcList = new ArrayList<PositionInfo>();

							// 買決済
							if (baibaiKbnEnum == FXConstCommon.BaibaiKbnEnum.BUY) {

								// 決済可能残数が足りない場合
								if (canBuyPositionNum == null
										|| kessaiNum
												.compareTo(canBuyPositionNum) > 0) {
									// 決済可能残数より数量オーバーの場合
									// step1 通知: 「建玉決済可能数量を
									// 超えた決済注文が入力されました。」
									hasOveredNum = true;
								} else {
									calcList.addAll(buyPositionList);
								}
							} else { // 売決済
								// 決済可能残数が足りない場合
								if (canSellPositionNum == null
										|| kessaiNum
												.compareTo(canSellPositionNum) > 0) {
									// 決済可能残数より数量オーバーの場合
									// step1 通知: 「建玉決済可能数量を
									// 超えた決済注文が入力されました。」
									hasOveredNum = true;
								} else {
									calcList.addAll(sellPositionList);
								}
							}

							if (hasOveredNum) {
								FXCommonUtil.showDialog(
										null,
										FXCommonUtil.getShowMessage(activity,
												"over_can_kessai_num"), null,
										null, activity, null, null);
								isValidate = false;
							} else {
								// Takes positions in list order, summing closable lots until the
								// entered quantity is covered. For an entry of 5 and positions
								// with 2, 2 and 3 lots, the first two are added whole (totals 2
								// and 4). The third brings the total to 7, so remainder is 2 and a
								// clone with 3 - 2 = 1 lot is added, making 5.
								BigDecimal total = BigDecimal.ZERO;

								for (final PositionInfo position : calcList) {
									final int positionKessaiKanoNum = position
											.getKessaiKanoNum();
									if (positionKessaiKanoNum == 0) {
										continue;
									}
									final BigDecimal canKessaiNum = BigDecimal
											.valueOf(positionKessaiKanoNum);
									total = total.add(canKessaiNum);
									final int compareResult = total
											.compareTo(kessaiNum);

									// 可能建玉数の累計 > 入力した決済建玉数量
									if (compareResult > 0) {
										// 決済数 = 可能建玉数 -（可能建玉数の累計 - 入力した決済建玉数量）
										final BigDecimal remainder = total
												.subtract(kessaiNum);
										final BigDecimal kessai = canKessaiNum
												.subtract(remainder);
										PositionInfo newPosition = position
												.clone();
										newPosition.setKessaiShikkoNum(kessai
												.toPlainString());
										positionList.add(newPosition);
										break;
									} else {
										// Whole positions are added as the loaded objects
										// themselves, with the closing quantity set on them; only
										// the partly used last position is cloned.
										PositionInfo newPosition = position;
										newPosition.setKessaiShikkoNum(String
												.valueOf(positionKessaiKanoNum));
										positionList.add(newPosition);

										// An exact match ends the loop without a partial position.
										if (compareResult == 0) {
											break;
										}
									}
								}

							}

						}
					}
				}
			}
		}

		return isValidate;
	}

	/**
	 * Close mode, quantity and side are read only for single, OCO and streaming modes; IFD and IFO
	 * give null from these three getters.
	 */
	private FXConstCommon.ShinkiKessaiKbnEnum getShinkiKessaiKbn() {

		FXConstCommon.ShinkiKessaiKbnEnum shinkiKessaiKbn = null;

		// 注文方式：繰り返し
		if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
			shinkiKessaiKbn = streamingManager.getShinkiKessaiKbn();
		}
		// 注文方式：注文入力
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
			shinkiKessaiKbn = singleManager.getShinkiKessaiKbn();
		}
		// 注文方式：OCO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
			shinkiKessaiKbn = ocoManager.getShinkiKessaiKbn();
		}

		return shinkiKessaiKbn;
	}

	/**
	 * Quantity text from the current manager. check() passes it to new BigDecimal, which throws on
	 * non-numeric text.
	 */
	private String getKessaiNum() {

		String kessaiNum = null;

		// 注文方式：繰り返し
		if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
			kessaiNum = streamingManager.getNum();
		}
		// 注文方式：注文入力
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
			kessaiNum = singleManager.getNum();
		}
		// 注文方式：OCO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
			kessaiNum = ocoManager.getNum();
		}

		return kessaiNum;
	}

	/**
	 * Side of the close order, used by check() to choose which position list and total to draw
	 * from.
	 */
	private FXConstCommon.BaibaiKbnEnum getKessaiBaibai() {

		FXConstCommon.BaibaiKbnEnum baibai = null;

		// 注文方式：繰り返し
		if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
			baibai = streamingManager.getBaibaiKbn();
		}
		// 注文方式：注文入力
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
			baibai = singleManager.getBaibaiKbn();
		}
		// 注文方式：OCO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
			baibai = ocoManager.getBaibaiKbn();
		}

		return baibai;
	}

	/**
	 * Bid/ASKスプレッドを持つボタンの押下.<br>
	 *
	 * @param isBid
	 *            売りボタンかどうか
	 */
	private void onBidAskClicked(final boolean isBid) {
		// Nothing happens until a rate is displayed. In streaming mode a click is itself the
		// order: the displayed price is set, the input checked, and the order sent without the
		// confirmation layout. The other modes only fill their price field.
		final String strKakaku;

		if (isBid) {
			strKakaku = bidTv.getText().toString();
		} else {
			strKakaku = askTv.getText().toString();
		}

		if (StringUtil.isEmptyIgnoreNull(strKakaku)) {
			return;
		}

		// 注文方式：注文入力
		if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
			singleManager.setKakaku(strKakaku, isBid);
		}
		// 注文方式：IFD
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFD) {
			ifdManager.setKakaku(strKakaku, isBid);
		}
		// 注文方式：OCO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
			ocoManager.setKakaku(strKakaku, isBid);
		}
		// 注文方式：IFO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFO) {
			ifoManager.setKakaku(strKakaku, isBid);
		}
		// 注文方式：繰り返し
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
			streamingManager.setKakaku(strKakaku, isBid);

			// 注文入力画面の確認
			if (this.check()) {
				// A passing check leaves the screen disabled until onReply handles the streaming
				// order reply.
				createRequestData(); // リクエストデータ作成
				executeOrder();
			} else {
				enableComponent(true);
			}
		}
	}

	/**
	 * 注文情報を登録する.<br>
	 */
	public void executeOrder() {
		// Earlier network-failure errors are cleared before sending. The handle is kept so onReply
		// can tell a live order reply from one that arrives after cancelRequest.
		final ClientAgentContainer container = ClientAgentContainer
				.getInstance();
		container.getErrorManager().clearErrorForAllComponents(
				ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		orderRequestOperation = container.getDefaultClientAgent()
				.asyncRequest(orderRequestMsg,
						OrderInputManager.this, EXECUTE_ORDER);
	}

	/**
	 * 注文登録情報を作成する.<br>
	 */
	private void createRequestData() {
		// A fresh request object and message are built on each call. The mode manager fills both,
		// and then the product code is set for every mode.
		requestData = new ChumonTorokuData();
		orderRequestMsg = new MappedMessage();

		// 注文方式：注文入力
		if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
			singleManager.createRequestData(requestData, orderRequestMsg);
		}
		// IFD
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFD) {
			ifdManager.createRequestData(requestData, orderRequestMsg);
		}
		// 注文方式：OCO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
			ocoManager.createRequestData(requestData, orderRequestMsg);
		}
		// 注文方式：IFO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFO) {
			ifoManager.createRequestData(requestData, orderRequestMsg);
		}
		// 注文方式：繰り返し
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
			streamingManager.createRequestData(requestData, orderRequestMsg);
		}

		// 通貨ペア,商品コード
		requestData.setShohinCd(currentShouhinCd);
		orderRequestMsg.setFieldValue("productId",
				FXCommonUtil.getRequestProductId(currentShouhinCd));

		// 新規/決済区分 -> 決済
		if (getShinkiKessaiKbn() == FXConstCommon.ShinkiKessaiKbnEnum.KESSAI) {

			// Close orders attach the positions and lots from positionList as contractList.
			setKessaiInfo();

		}

		// 親注文受付番号は空でセット
		requestData.setOyachumonUketsukeNo("");
	}

	/**
	 * Each position with a closing quantity becomes one contract record, and rows without one are
	 * skipped. Lots become an amount through the pair's trade unit: 3 lots at a unit of 10000
	 * gives 30000. orderAmount is left out when no unit is known, and no contractList is sent when
	 * no record was made.
	 */
	private void setKessaiInfo() {
		final List<RecordData> dataList = new ArrayList<RecordData>();

		final BigDecimal amountPerLot = ProductsInfo.getInstance()
				.getTradeUnit(currentShouhinCd);

		for (final PositionInfo position : positionList) {
			final String shikkoNum = position.getKessaiShikkoNum();

			if (StringUtil.isEmptyIgnoreNull(shikkoNum)) {
				continue;
			}

			final RecordData recordData = new MappedRecordData();

			if (amountPerLot != null) {
				final BigDecimal decimalNum = new BigDecimal(shikkoNum);
				final BigDecimal orderAmount = amountPerLot
						.multiply(decimalNum);
				recordData.setFieldValue("orderAmount",
						orderAmount.toPlainString());
			}

			recordData.setFieldValue("version", position.getVersion());
			recordData.setFieldValue("contractId",
					position.getYakujoSeritsuNo());
			recordData.setFieldValue("contractIdSubNo",
					position.getYakujoSeritsuNoSeq());
			dataList.add(recordData);
		}

		if (!dataList.isEmpty()) {
			orderRequestMsg.setFieldValue("contractList", dataList);
		}
	}

	/**
	 * 注文情報を再読み込み.<br>
	 */
	private void loadInfo() {
		// Reload sequence: cancel pending requests, show progress until both replies arrive, and
		// clear the previous rates so the first new rate shows no arrow. Then subscribe and ask
		// for the latest rate after the delay.
		cancelRequest();
		enableComponent(false);

		oldAsk = "";
		oldBid = "";

		askArrow.clearAnimation();
		bidArrow.clearAnimation();

		controlReal(true);
		errorShowed = false;
		// 購読開始後、少し待ってからレートを要求する
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				request();
			}
		}, 550);
	}

	/**
	 * Sends the latest-price request for the pair, plus its settlement currency for a cross pair
	 * when closing positions. It then resets position totals and paging and asks for page 0.
	 * Position-close entry already has its positions, so the position side counts as replied at
	 * once.
	 */
	private void request() {

		ClientAgentContainer.getInstance().getErrorManager()
				.clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		final String SEND_SINGLE_TYPE = "price/GetLatestPrice";
		final ClientAgent clientAgent = ClientAgentContainer.getInstance()
				.getDefaultClientAgent();

		rateReplied = false;
		final ClientAgentMessage priceRequestMsg = new MappedMessage();
		priceRequestMsg.getHeader().setMessageTypeId(SEND_SINGLE_TYPE);
		final List<RecordData> priceRequestData = new ArrayList<RecordData>();
		// ペアの取得
		final RecordData productId = new MappedRecordData();
		priceRequestData.add(productId);
		productId.setFieldValue("productId",
				FXCommonUtil.getRequestProductId(currentShouhinCd));

		// 建玉解消でクロス通貨の場合、決済通貨のレートも取得
		if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
			if (FXCommonUtil.isCrossCurrency(currentShouhinCd)) {
				final RecordData productIdSecond = new MappedRecordData();
				priceRequestData.add(productIdSecond);
				productIdSecond.setFieldValue("productId", FXCommonUtil
						.getRequestProductId(FXCommonUtil
								.getKessaiCurrency(currentShouhinCd)));
			}
		}
		priceRequestMsg.setFieldValue("productIdList", priceRequestData);

		// The message type doubles as the context, so canContinue can recognise rate failures.
		rateRequestOperation = clientAgent.asyncRequest(priceRequestMsg, this,
				SEND_SINGLE_TYPE);

		canBuyPositionNum = null;
		canSellPositionNum = null;

		buyPositionList.clear();
		sellPositionList.clear();

		positionMsgArray.clear();

		requestPageCount = 0;
		replyPageCount = 0;
		requestPageNo = 0;
		positionReplied = false;

		if (fromKbn != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
			requestPosition();
		} else {
			positionReplied = true;
		}
	}

	/**
	 * Spaces page requests 550 ms apart. Each run sends one page and schedules the next while
	 * pages remain.
	 */
	private void delayRequestPositionInfo() {
		// 次ページを550ms後に要求する
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				requestPosition();
			}
		}, 550);
	}

	/**
	 * Asks for one page of up to 1000 open contracts for the pair, sorted by execution date-time,
	 * with the page number boxed as context so onPositionReplied can file the reply. For page 0,
	 * requestPageCount is still 0, so no further page is scheduled until page 0 reports the total.
	 */
	private void requestPosition() {
		final String SEND_SINGLE_TYPE = "reference/GetOpenContractList";
		final ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();

		final ClientAgentMessage positonRequestMsg = new MappedMessage();
		positonRequestMsg.getHeader().setMessageTypeId(SEND_SINGLE_TYPE);
		positonRequestMsg.setFieldValue("pageSize", "1000");
		positonRequestMsg.setFieldValue("pageNo", String.valueOf(requestPageNo));
		positonRequestMsg.setFieldValue("productId",
				FXCommonUtil.getRequestProductId(currentShouhinCd));
		positonRequestMsg.setFieldValue("sortItemSortKey",
				"executionDateTime");
		positonRequestMsg.setFieldValue("sortItemAsk", "1");

		final AsyncRequestOperation requestOp = clientAgent.asyncRequest(
				positonRequestMsg, this, requestPageNo);
		positionRequestOperationArray.put(requestPageNo, requestOp);
		requestPageNo++;

		if (requestPageNo < requestPageCount) {
			delayRequestPositionInfo();
		}
	}

	/**
	 * リアルタイムレートの購読を開始/停止する.<br>
	 *
	 * @param add
	 *            リアルタイムレートを購読するかどうか
	 */
	private void controlReal(final boolean add) {
		// Subscribes or unsubscribes the live feeds for whatever currentShouhinCd holds now, so
		// onCurrencyChanged unsubscribes before switching pairs and subscribes after.
		// Position-close entry also follows tradeprice, and for a cross pair both feeds of the
		// settlement currency. If subscribing throws, both handlers are removed and isSubScribed
		// stays false.
		final ClientAgent clientAgent = ClientAgentContainer.getInstance()
				.getDefaultClientAgent();

		if (add && !isSubScribed) {
			clientAgent.addMessageHandler("price",
					OrderInputManager.this);

			try {

				clientAgent.subscribe("price",
						this.currentShouhinCd);

				if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {

					clientAgent.addMessageHandler(
							"tradeprice",
							OrderInputManager.this);

					clientAgent.subscribe("tradeprice",
							this.currentShouhinCd);
				}

				if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {

					if (FXCommonUtil.isCrossCurrency(currentShouhinCd)) {
						final String crossCurrency = FXCommonUtil
								.getKessaiCurrency(currentShouhinCd);

						clientAgent.subscribe("price",
								crossCurrency);

						clientAgent.subscribe("tradeprice",
								crossCurrency);
					}
				}

				isSubScribed = true;
			} catch (SystemException e) {
				clientAgent.removeMessageHandler("price", OrderInputManager.this);
				clientAgent.removeMessageHandler("tradeprice", OrderInputManager.this);
				FXCommonUtil.onErrorShowError(activity, e);
			}
		}

		else if (!add && isSubScribed) {
			clientAgent.removeMessageHandler("price",
					OrderInputManager.this);

			clientAgent.unsubscribe("price", this.currentShouhinCd);

			if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {

				clientAgent.removeMessageHandler(
						"tradeprice",
						OrderInputManager.this);

				clientAgent.unsubscribe("tradeprice",
						this.currentShouhinCd);
			}

			if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {

				if (FXCommonUtil.isCrossCurrency(currentShouhinCd)) {
					final String crossCurrency = FXCommonUtil
							.getKessaiCurrency(currentShouhinCd);

					clientAgent.unsubscribe("price",
							crossCurrency);

					clientAgent.unsubscribe("tradeprice",
							crossCurrency);
				}
			}

			isSubScribed = false;
		}

	}

	/**
	 * 通貨ペアSpinnerの選択する.<br>
	 *
	 * @param selectedIndex
	 *            選択された通貨ペアindex
	 */
	private void onCurrencyChanged(final int selectedIndex) {
		// Order matters: pause unsubscribes the old pair, initByCurrencyChanged switches
		// currentShouhinCd and clears the inputs, and loadInfo subscribes and requests for the new
		// pair.
		this.pause();
		initByCurrencyChanged(selectedIndex);
		loadInfo();
	}

	private void initByCurrencyChanged(final int selectedIndex) {
		// Any exception in these steps is swallowed, so the remaining steps are skipped and those
		// already done stay applied.
		try {
			currentShouhinCd = FXCommonUtil.getCurrencyPairByIndex(
					activity.getApplicationContext(), selectedIndex);
			countryImage.setImageDrawable(FXCommonUtil.getSymbolImage(activity.getApplicationContext(),
					currentShouhinCd, false));

			SymbolSpinnerUtil.resetCheckImage(activity.getApplicationContext(),
					stdSymbolSpinnerAdapter, selectedIndex);

			askTv.setText("");
			bidTv.setText("");
			spTv.setText("");

			// Position-close entry keeps the positions from the bundle; other sources drop any
			// allocation.
			if (fromKbn != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
				positionList.clear();
			}

			// 注文方式：注文入力
			if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
				singleManager.init();
			}
			// 注文方式：IFD
			else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFD) {
				ifdManager.init();
			}
			// 注文方式：OCO
			else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
				ocoManager.init();
			}
			// 注文方式：IFO
			else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFO) {
				ifoManager.init();
			}
			// 注文方式：繰り返し
			else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
				streamingManager.init();
			}
		} catch (Exception e) {
			// nothing here.
		}
	}

	/**
	 * 注文種別の選択する.<br>
	 */
	private void onOrderKindChanged() {
		// Hides every mode panel and restores the order and rate buttons. It then shows the panel
		// of the mode whose label matches the selected item and sets chumonShuho. Streaming hides
		// the order button, because there the bid and ask buttons send the order.
		singleLayout.setVisibility(View.GONE); // 単一注文
		ifdLayout.setVisibility(View.GONE); // IFD
		ocoLayout.setVisibility(View.GONE); // OCO
		ifoLayout.setVisibility(View.GONE); // IFO
		streamingLayout.setVisibility(View.GONE); // 繰り返し
		streamingCommentLayout.setVisibility(View.GONE); // 繰り返し注文表示コメント

		btnOrder.setVisibility(View.VISIBLE);
		btnAsk.setEnabled(true);
		btnBid.setEnabled(true);

		if (orderKindSpinner.getSelectedItem().equals(orderKindArray[0])) { // 単一注文
			singleManager.init();// 各画面の情報初期化
			singleManager.enableComponent(true);
			singleLayout.setVisibility(View.VISIBLE);
			chumonShuho = FXConstCommon.ChumonShuhoKbnEnum.SINGLE; // 単一注文
		} else if (orderKindSpinner.getSelectedItem().equals(orderKindArray[1])) { // IFD
			ifdManager.init();
			ifdManager.enableComponent(true);
			ifdLayout.setVisibility(View.VISIBLE);
			chumonShuho = FXConstCommon.ChumonShuhoKbnEnum.IFD; // IFD
		} else if (orderKindSpinner.getSelectedItem().equals(orderKindArray[2])) { // OCO
			ocoManager.init();
			ocoManager.enableComponent(true);
			ocoLayout.setVisibility(View.VISIBLE);
			chumonShuho = FXConstCommon.ChumonShuhoKbnEnum.OCO; // OCO
		} else if (orderKindSpinner.getSelectedItem().equals(orderKindArray[3])) { // IFO
			ifoManager.init();
			ifoManager.enableComponent(true);
			ifoLayout.setVisibility(View.VISIBLE);
			chumonShuho = FXConstCommon.ChumonShuhoKbnEnum.IFO; // IFO
		} else if (orderKindSpinner.getSelectedItem().equals(orderKindArray[4])) { // 繰り返し
			chumonShuho = FXConstCommon.ChumonShuhoKbnEnum.STREAMING; // 繰り返し
			streamingManager.init();
			streamingManager.enableComponent(true);
			streamingLayout.setVisibility(View.VISIBLE);
			streamingCommentLayout.setVisibility(View.VISIBLE);
			btnOrder.setVisibility(View.GONE);

			// When closing positions in streaming mode, only the closing side's button stays
			// enabled. A bought position disables ask; anything else, including an empty list,
			// disables bid.
			if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
				final FXConstCommon.BaibaiKbnEnum kessaiBaibaiKbn = getKessaiBaibaiKbn();

				// 決済売買区分が買の場合
				if (kessaiBaibaiKbn == FXConstCommon.BaibaiKbnEnum.BUY) {
					btnAsk.setEnabled(false);
				}
				// 決済売買区分が売の場合
				else {
					btnBid.setEnabled(false);
				}
			}
		}

		inputScrollView.scrollTo(0, 0);
	}

	/**
	 * Reads the side of the first position only; null when there are none.
	 */
	public FXConstCommon.BaibaiKbnEnum getKessaiBaibaiKbn() {

		if (!positionList.isEmpty()) {
			return positionList.get(0).getBaibaiKbn();
		}

		return null;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View selectedView,
			final int position, final long id) {
		// Both spinners share this listener and are told apart by view id.
		if (parent.getId() == R.id.currey_spin) {
			onCurrencyChanged(position);
		} else if (parent.getId() == R.id.orderkind_spin) {
			onOrderKindChanged();
		}

	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
		// nothing here.
	}

	/**
	 * 画面インタラクションを有効/無効にする.<br>
	 *
	 * @param value
	 *            有効 / 無効
	 */
	public void enableComponent(final boolean value) {

		// The progress overlay is toggled in every case; the inputs below are touched only while
		// the input layout is visible.
		if (value) { // 有効
			progressLayout.setVisibility(View.GONE);

		} else { // 無効
			progressLayout.setVisibility(View.VISIBLE);
		}

		if (!this.isInput()) {
			return;
		}

		clickEnable = value;

		btnBid.setEnabled(value);
		btnAsk.setEnabled(value);

		// 建玉解消の場合
		if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
			// Re-enabling in streaming close mode disables the bid or ask button again, as
			// onOrderKindChanged does. The currency spinner is never re-enabled when closing
			// positions, so the pair stays fixed.
			if (value
					&& chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
				final FXConstCommon.BaibaiKbnEnum kessaiBaibaiKbn = getKessaiBaibaiKbn();
				// 決済売買区分が買の場合
				if (kessaiBaibaiKbn == FXConstCommon.BaibaiKbnEnum.BUY) {
					btnAsk.setEnabled(false);
				}
				// 決済売買区分が売の場合
				else {
					btnBid.setEnabled(false);
				}
			}
		} else {
			if (orderInputLayout.getVisibility() == View.VISIBLE) {
				currencySpinner.setEnabled(value);
			}
		}

		if (orderInputLayout.getVisibility() == View.VISIBLE) {
			orderKindSpinner.setEnabled(value);
		}

		// 注文方式：注文入力
		if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.SINGLE) {
			singleManager.enableComponent(value);
		}
		// 注文方式：IFD
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFD) {
			ifdManager.enableComponent(value);
		}
		// 注文方式：OCO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.OCO) {
			ocoManager.enableComponent(value);
		}
		// 注文方式：IFO
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.IFO) {
			ifoManager.enableComponent(value);
		}
		// 注文方式：繰り返し
		else if (chumonShuho == FXConstCommon.ChumonShuhoKbnEnum.STREAMING) {
			streamingManager.enableComponent(value);
		}

		// 戻るボタン
		if (this.btnBack.getVisibility() == View.VISIBLE) {
			this.btnBack.setEnabled(value);
		}

		// 注文ボタン
		btnOrder.setEnabled(value);
	}

	/*
	 * 入力画面へ遷移する.
	 *
	 * @param inputKbn 入力画面区分
	 *
	 * @param inputNum 入力値
	 *
	 * @param isBid | null 値の買/売スプレット
	 *
	 * @param isFromKessai 決済数量の入力かどうか
	 */
	public void startInputScreen(
			final FXConstCommon.InputScreenKbnEnum inputKbn,
			final String inputNum, final Boolean isBid,
			final boolean isFromKessai) {
		// Launches the numeric pad; ignored while the screen is disabled. A pair whose price unit
		// is 0 gets the integer variants of the price and trail-width pads. A price pad with no
		// value starts from the displayed bid or ask, as isBid chooses.
		if (!clickEnable) {
			return;
		}

		this.isKessaiInput = isFromKessai;

		int unitPrice = getPriceUnit();
		FXConstCommon.InputScreenKbnEnum screenKbn = inputKbn;
		// 整数のみの場合
		if (unitPrice == 0) {
			if (screenKbn.equals(FXConstCommon.InputScreenKbnEnum.KAKAKU)) {
				screenKbn = FXConstCommon.InputScreenKbnEnum.KAKAKU_INTEGER;
			} else if (screenKbn.equals(FXConstCommon.InputScreenKbnEnum.TRAIL_NEHABA)) {
				screenKbn = FXConstCommon.InputScreenKbnEnum.TRAIL_NEHABA_INTEGER;
			}
		}

		final Intent intent = new Intent(activity, NumberInputActivity.class);
		intent.putExtra("input_kbn", screenKbn);

		if (screenKbn == FXConstCommon.InputScreenKbnEnum.NUM
				|| screenKbn == FXConstCommon.InputScreenKbnEnum.TRAIL_NEHABA
				|| screenKbn == FXConstCommon.InputScreenKbnEnum.TRAIL_NEHABA_INTEGER) {

			if (!StringUtil.isEmptyIgnoreNull(inputNum)) {
				intent.putExtra("display_value", inputNum);
			}

		} else if (screenKbn == FXConstCommon.InputScreenKbnEnum.KAKAKU
				|| screenKbn == FXConstCommon.InputScreenKbnEnum.KAKAKU_INTEGER) {
			// null 値の買/売スプレット
			if (StringUtil.isEmptyIgnoreNull(inputNum) && isBid != null) {
				final String temp = isBid ? bidTv.getText().toString()
						: askTv.getText().toString();
				intent.putExtra("display_value", temp);
			} else {
				intent.putExtra("display_value", inputNum);
			}
		}

		// Keeps the subscription and skips the reload on the next resume; see resume.
		needUnscribe = false;
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// On the tab screen the fragment starts the pad, so the fragment's onActivityResult
		// receives the result for request code 1.
		if (isTabScreen) {
			TabScreenActivity t = (TabScreenActivity) activity;
			t.getTradeTabFragment().startActivityForResult(intent, 1);
		} else {
			activity.startActivityForResult(intent, 1);
		}
	}

	/**
	 * 注文数量を取得する.<br>
	 *
	 * @return 注文数量を返す
	 */
	public String getNum() {

		// For position-close entry, returns the total closing quantity over rows: rows of 2, empty
		// and 3 give "5", and no quantities give "". Otherwise it returns the preset quantity from
		// the settings, or "".
		String num = "";

		BigDecimal totalNum = null;

		// 建玉解消の場合
		if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
			for (final PositionInfo info : positionList) {
				final String shikkoNum = info.getKessaiShikkoNum();
				if (StringUtil.isEmptyIgnoreNull(shikkoNum)) {
					continue;
				}

				if (totalNum == null) {
					totalNum = new BigDecimal(shikkoNum);
				} else {
					totalNum = totalNum.add(new BigDecimal(shikkoNum));
				}

			}
			if (totalNum != null) {
				num = totalNum.toPlainString();
			}
		} else {
			final SharedPreferences shareRef = activity
					.getSharedPreferences("global_save_parameter_key",
							Context.MODE_PRIVATE);
			if (shareRef != null) {
				num = shareRef.getString(
						"preset_chumon_num", "");
			}
		}

		return num;
	}

	/**
	 * Reads the preset expiry code from the settings and converts it with
	 * FXCommonUtil.convertPresetYukokigen.
	 */
	public String getPreYukokigen() {

		final SharedPreferences shareRef = activity.getSharedPreferences("global_save_parameter_key",
				Context.MODE_PRIVATE);
		final String code = shareRef.getString("preset_chumon_yukokigen", "");
		return FXCommonUtil.convertPresetYukokigen(shareRef, code);
	}

	/**
	 * Callback for messages sent to the ClientAgent.
	 *
	 * @param msg
	 *            [out] the notice message
	 */

	@Override
	public void onNoticeMessage(final ClientAgentMessage msg) {

		// Notices that arrive after unsubscribing are ignored.
		if (!isSubScribed) {
			return;
		}

		final String mdType = msg.getHeader().getMessageTypeId();

		if (StringUtil.equals(mdType, "price")) {

			final String shohinCd = (String) msg.getFieldValue("symbolCode");

			// For a cross pair, only the pair itself and its settlement currency pass. For other
			// pairs every symbol continues, but only the current one updates the display below.
			if (!StringUtil.equals(shohinCd, currentShouhinCd)) {
				// クロス通貨の場合、決済通貨以外は無視する
				if (FXCommonUtil.isCrossCurrency(currentShouhinCd)) {

					final String crossCurrency = FXCommonUtil
							.getKessaiCurrency(currentShouhinCd);

					if (!StringUtil.equals(shohinCd, crossCurrency)) {
						return;
					}
				}
			}

			// Commas are removed so the values parse as BigDecimal in setAskBid.
			final String askStr = ((String) msg.getFieldValue("askPrice"))
					.replaceAll(",", "");
			final String bidStr = ((String) msg.getFieldValue("bidPrice"))
					.replaceAll(",", "");

			if (shohinCd.equals(currentShouhinCd)) {
				setAskBid(bidStr, askStr);
			}

			// When closing positions, a changed bid or ask for a product already in forCalcMap is
			// stored and the rows redrawn. "-" marks a missing value and is skipped.
			if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
				boolean needUpdate = false;

				final ItemsForCalcHyokaSoneki itemsForCalc = forCalcMap
						.get(shohinCd);

				if (null != itemsForCalc) {
					final String tempStr = bidStr;
					if (!tempStr.equals("-")) {
						if (!StringUtil.equals(tempStr,
								itemsForCalc.getBuySairyoKehai())) {
							itemsForCalc.setBuySairyoKehai(tempStr);
							needUpdate = true;
						}
					}

					final String tempStrSell = askStr;

					if (!tempStrSell.equals("-")) {
						if (!StringUtil.equals(tempStrSell,
								itemsForCalc.getSellSairyoKehai())) {
							itemsForCalc.setSellSairyoKehai(tempStrSell);
							needUpdate = true;
						}
					}
					if (needUpdate) {
						refreshListView();
					}
				}
			}

		} else if (StringUtil.equals(mdType, "tradeprice")) {

			final String shohinCd = (String) msg.getFieldValue("symbolCode");

			// Trade and previous settlement prices update only products that a rate reply has
			// already added to forCalcMap.
			if (forCalcMap.containsKey(shohinCd)) {
				boolean needUpdate = false;
				final ItemsForCalcHyokaSoneki itemsForCalc = forCalcMap
						.get(shohinCd);

				final String tempTradePriceStr = ((String) msg
						.getFieldValue("lastPrice")).replaceAll(",", "");

				final String tempSettePriceStr = ((String) msg
						.getFieldValue("prevSettPrice")).replaceAll(",", "");

				if (!tempTradePriceStr.equals("-")) {
					if (!StringUtil.equals(tempTradePriceStr,
							itemsForCalc.getTradePrice())) {
						itemsForCalc.setTradePrice(tempTradePriceStr);
						needUpdate = true;
					}
				}

				if (!tempSettePriceStr.equals("-")) {
					if (!StringUtil.equals(tempSettePriceStr,
							itemsForCalc.getSettlementPrice())) {
						itemsForCalc.setSettlementPrice(tempSettePriceStr);
						needUpdate = true;
					}
				}

				if (needUpdate) {
					refreshListView();
				}

			}
		}
	}

	/**
	 * BID ASKの設定.<br>
	 *
	 * @param bid
	 *            BID
	 * @param ask
	 *            ASK
	 */
	private void setAskBid(String bid, String ask) {
		// Empty or "-" rates become blank. Each non-blank rate is cut to the pair's scale with
		// FLOOR and compared to the previous one. A rise shows the up arrow and a fall the down
		// arrow, each with the alpha fade; no change shows nothing.
		if (StringUtil.isEmptyIgnoreNull(bid) || StringUtil.equals(bid, "-")) {
			bid = "";
		}
		if (StringUtil.isEmptyIgnoreNull(ask) || StringUtil.equals(ask, "-")) {
			ask = "";
		}

		final int scale = FXCommonUtil.getScale(activity, currentShouhinCd);

		if (!ask.equals("")) {
			ask = FXCommonUtil.getDoubleDisplayString(ask, scale, RoundingMode.FLOOR).replaceAll(",", "");
		}
		// For example, oldAsk 110.002 and a new ask of 110.005 give compareTo -1, so the up arrow
		// shows.
		if (!StringUtil.isEmptyIgnoreNull(oldAsk) && !StringUtil.isEmptyIgnoreNull(ask)) {

			final int comparetoResultAsk = new BigDecimal(oldAsk)
					.compareTo(new BigDecimal(ask));
			if (comparetoResultAsk != 0) {
				if (comparetoResultAsk < 0) {
					askArrow.setImageResource(R.drawable.btn_rate_arrow_up);
				} else {
					askArrow.setImageResource(R.drawable.btn_rate_arrow_down);
				}

				askArrow.clearAnimation();
				askAnime = AnimationUtils.loadAnimation(
						activity.getApplicationContext(),
						R.anim.alpha);
				if (askAnime != null) {
					askAnime.setAnimationListener(OrderInputManager.this);
					askArrow.startAnimation(askAnime);
				}
			}
		}
		oldAsk = ask;

		if (!bid.equals("")) {
			bid = FXCommonUtil.getDoubleDisplayString(bid, scale, RoundingMode.FLOOR).replaceAll(",", "");
		}

		if (!StringUtil.isEmptyIgnoreNull(oldBid) && !StringUtil.isEmptyIgnoreNull(bid)) {

			final int comparetoResultBid = new BigDecimal(oldBid)
					.compareTo(new BigDecimal(bid));
			if (comparetoResultBid != 0) {
				if (comparetoResultBid < 0) {
					bidArrow.setImageResource(R.drawable.btn_rate_arrow_up);
				} else {
					bidArrow.setImageResource(R.drawable.btn_rate_arrow_down);
				}

				bidArrow.clearAnimation();
				bidAnime = AnimationUtils.loadAnimation(
						activity.getApplicationContext(),
						R.anim.alpha);
				if (bidAnime != null) {
					bidAnime.setAnimationListener(OrderInputManager.this);
					bidArrow.startAnimation(bidAnime);
				}
			}
		}
		oldBid = bid;

		bidTv.setText(bid);
		askTv.setText(ask);
		// The spread is ask minus bid: 110.005 - 110.002 shows 0.003. If either side is blank, "-"
		// is shown.
		if (ask.equals("") || bid.equals("")) {
			spTv.setText("-");
		} else {
			// スプレッド = ASK - BID
			final BigDecimal askBigDecimal = new BigDecimal(ask);
			final BigDecimal bidBigDecimal = new BigDecimal(bid);
			final String sp = String.valueOf(askBigDecimal
					.subtract(bidBigDecimal));
			spTv.setText(sp);
		}

		bidTv.invalidate();
		askTv.invalidate();
		spTv.invalidate();

	}

	/**
	 *
	 * Callback for reply messages from the ClientAgent.
	 *
	 * @param reply
	 *            | errorMsg [out] the reply message
	 *
	 * @param request
	 *            the request message for the reply message above
	 *
	 * @param context
	 *            the application-defined context for the reply message above
	 */
	@Override
	public void onReply(final ClientAgentMessage reply,
			final ClientAgentMessage request, final Object context) {

		// Dispatches replies by message type. Rate and order replies are dropped when their handle
		// is already null, which means the request was cancelled or already answered. A successful
		// streaming order moves to the confirmation layout; a failed one re-enables input.
		final String mesType = reply.getHeader().getMessageTypeId();

		switch (mesType) {

		case "price/GetLatestPrice":
			if (rateRequestOperation == null) {
				return;
			}
			rateRequestOperation = null;
			rateReplied = true;
			final FXConstCommon.ReplyResultEnum rateReplyResult = FXCommonUtil.isReplyOk(activity, reply, null);
			if (rateReplyResult != FXConstCommon.ReplyResultEnum.HAS_ERR) {
				onRateReplied(reply);
			}
			break;

		case "order/neworder/NewOrderStreaming":

		case "order/close/CloseOrderStreaming":
			if (orderRequestOperation == null) {
				return;
			}
			orderRequestOperation = null;
			final FXConstCommon.ReplyResultEnum replyResult = FXCommonUtil.isReplyOk(activity, reply, null);
			if (replyResult != FXConstCommon.ReplyResultEnum.HAS_ERR) {
				showConfirmScreen();
			} else {
				this.enableComponent(true);
			}
			break;

		case "reference/GetOpenContractList":
			onPositionReplied(reply, context);
			break;

		default:
			break;
		}
		// 注文入力画面状態を更新する
		if (mesType.equals("price/GetLatestPrice") || mesType.equals("reference/GetOpenContractList")) {
			// The screen is re-enabled once both the rate reply and the last position page are
			// handled; a rate reply with an error still counts as replied.
			if (rateReplied && positionReplied) {
				enableComponent(true);
			}
		}
	}

	/**
	 * Replies that arrive after cancellation are ignored. Page 0 carries totalCount, and the page
	 * count is rounded up from it: 2500 gives 3 pages, so pages 1 and 2 are requested 550 ms
	 * apart. Each good reply counts down replyPageCount, and at 0 (or -1 when the total is 0)
	 * editPositionInfo merges the pages. An error reply cancels every request.
	 */
	private void onPositionReplied(final ClientAgentMessage reply, final Object context) {
		if (positionRequestOperationArray.size() == 0) {
			return;
		}

		if (context == null) {
			return;
		}

		final int pageNo = ((Integer) context).intValue();

		final FXConstCommon.ReplyResultEnum replyResult = FXCommonUtil.isReplyOk(activity, reply, null);

		if (replyResult != FXConstCommon.ReplyResultEnum.HAS_ERR) {
			positionMsgArray.put(pageNo, reply);

			if (pageNo == 0) {
				// 総件数からページ数(1ページ最大1000件)を算出する

				final String totalcount = (String) reply
						.getFieldValue("totalCount");

				final int pageCount = new BigDecimal(totalcount).divide(
						new BigDecimal("1000"), 0, RoundingMode.UP)
						.intValue();

				replyPageCount = pageCount;
				requestPageCount = pageCount;

				if (replyPageCount > 1) {
					delayRequestPositionInfo();
				}
			}

			replyPageCount--;

			if (replyPageCount <= 0) {
				editPositionInfo();
				positionRequestOperationArray.clear();
				positionReplied = true;
			}
		} else {
			cancelRequest();
		}

	}

	/**
	 * Builds the closable-position lists from the stored pages. Rows whose possibleOrderAmount is
	 * empty or 0 are skipped. The amount is divided by the trade unit and rounded down to whole
	 * lots: 25000 at a unit of 10000 gives 2. A bought position is closed by selling, so it goes
	 * to the sell side; other rows go to the buy side.
	 */
	@SuppressWarnings("unchecked")
	private void editPositionInfo() {
		// Pages are read by page number from 0 upward; a missing page is skipped.
		for (int i = 0; i < positionMsgArray.size(); i++) {
			final ClientAgentMessage reply = positionMsgArray.get(i);

			if (reply == null || reply.getFieldValue("openContractList") == null) {
				continue;
			}

			final List<MappedRecordData> dataList = (List<MappedRecordData>) reply
					.getFieldValue("openContractList");

			String buySell;
			String canOrderNum;
			String dataStr;

			final BigDecimal amountPerLot = ProductsInfo.getInstance()
					.getTradeUnit(currentShouhinCd);

			for (final MappedRecordData record : dataList) {

				buySell = (String) record.getFieldValue("buySellType");
				canOrderNum = (String) record.getFieldValue("possibleOrderAmount");

				if (canOrderNum.equals("") || canOrderNum.equals("0")) {
					continue;
				}
				final PositionInfo position = new PositionInfo();

				dataStr = (String) record.getFieldValue("cContractId");
				position.setYakujoSeritsuNo(dataStr);

				dataStr = (String) record.getFieldValue("cSubNo");
				position.setYakujoSeritsuNoSeq(Integer.parseInt(dataStr));

				dataStr = (String) record.getFieldValue("version");
				position.setVersion(dataStr);

				dataStr = (String) record.getFieldValue("executionDateTime");
				position.setYakujoSeritsuDt(DateTimeUtil.formatDisplaySimpleDateTimeSeconds(DateTimeUtil.stringToMiliSec(dataStr)));

				dataStr = (String) record.getFieldValue("currencyPair");
				final int scale = FXCommonUtil.getScale(activity, dataStr);

				dataStr = FXCommonUtil.getDoubleDisplayString((String) record.getFieldValue("executionPrice"),
						scale, RoundingMode.FLOOR);

				position.setYakujoKakakuKin(dataStr);

				final BigDecimal remainder = new BigDecimal(canOrderNum);

				final BigDecimal canKessaiNum = remainder.divide(
						amountPerLot, 0, RoundingMode.DOWN);

				position.setKessaiKanoNum(canKessaiNum.intValue());

				if (buySell.equals(FXConstCommon.BaibaiKbnEnum.BUY.getCode())) {
					if (canSellPositionNum == null) {
						canSellPositionNum = BigDecimal.ZERO;
					}

					canSellPositionNum = canSellPositionNum.add(canKessaiNum);

					sellPositionList.add(position);
				} else {
					if (canBuyPositionNum == null) {
						canBuyPositionNum = BigDecimal.ZERO;
					}

					canBuyPositionNum = canBuyPositionNum.add(canKessaiNum);

					buyPositionList.add(position);
				}

			}

		}

	}

	/**
	 * Product ids arrive with a SPOT_ prefix, which is removed before matching the current pair.
	 * Outside position-close entry the loop stops at the current pair. When closing, every product
	 * in the reply, the settlement currency included, gets or creates a forCalcMap entry holding
	 * the non-empty, non-"-" prices, and the rows are then redrawn.
	 */
	@SuppressWarnings("unchecked")
	private void onRateReplied(final ClientAgentMessage reply) {
		if (reply.getFieldValue("priceList") == null) {
			return;
		}

		final List<MappedRecordData> list = (List<MappedRecordData>) reply.getFieldValue("priceList");

		String shohinCode;

		for (final RecordData record : list) {
			shohinCode = (String) record.getFieldValue("productId");
			shohinCode = shohinCode.replaceAll("SPOT_", "");
			if (shohinCode.equals(currentShouhinCd)) {
				final String askStr = (String) record
						.getFieldValue("askStreamingPrice");
				final String bidStr = (String) record
						.getFieldValue("bidStreamingPrice");

				setAskBid(bidStr, askStr);
				if (fromKbn != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
					break;
				}
			}

			if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {

				ItemsForCalcHyokaSoneki itemsForCalc = null;

				if (forCalcMap.containsKey(shohinCode)) {
					itemsForCalc = forCalcMap.get(shohinCode);
				} else {
					itemsForCalc = new ItemsForCalcHyokaSoneki();
					forCalcMap.put(shohinCode, itemsForCalc);
				}

				String tempStrSell = (String) record
						.getFieldValue("askStreamingPrice");

				if (!tempStrSell.equals("") && !tempStrSell.equals("-")) {
					itemsForCalc.setSellSairyoKehai(tempStrSell);
				}

				String tempStr = (String) record.getFieldValue("bidStreamingPrice");

				if (!tempStr.equals("") && !tempStr.equals("-")) {
					itemsForCalc.setBuySairyoKehai(tempStr);
				}

				// 約定値段
				tempStr = (String) record.getFieldValue("tradePrice");

				if (!tempStr.equals("") && !tempStr.equals("-")) {
					itemsForCalc.setTradePrice(tempStr);
				}

				// 清算値段
				tempStr = (String) record.getFieldValue("settlementPrice");

				if (!tempStr.equals("") && !tempStr.equals("-")) {
					itemsForCalc.setSettlementPrice(tempStr);
				}
			}

		}

		refreshListView();
	}

	/**
	 * An adapter exists only in position-close entry, and it is notified only when there are rows.
	 */
	private void refreshListView() {
		if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU
				&& !positionList.isEmpty()) {
			kessaiAdapter.notifyDataSetChanged();
		}
	}

	/**
	 *
	 * Callback for request messages from the ClientAgent that failed because
	 * they did not receive a reply before they timed out.
	 *
	 * @param message
	 *            the request message that timed out
	 *
	 * @param context
	 *            the application-defined context for the request message above
	 *
	 */
	@Override
	public void onTimeout(ClientAgentMessage message, Object context) {
		// Order timeouts are always shown. Rate and position timeouts are shown only while
		// canContinue holds and no dialog has been shown in this load. Every timeout then cancels
		// all requests and re-enables the screen.
		boolean isExecute = false;
		if (context instanceof String && context.equals(EXECUTE_ORDER)) {
			isExecute = true;
		}

		if (isExecute || (canContinue(context) && !errorShowed)) {
			FXCommonUtil.onTimeoutShow(activity, isExecute, null);

			if (!isExecute && !errorShowed) {
				errorShowed = true;
			}
		}

		abnormalProcess();

	}

	@Override
	public void onCanceled(ClientAgentMessage message, Object context) {
		abnormalProcess();
	}
	
	/**
	 * Callback for request messages from the ClientAgent that failed because of
	 * an error.
	 *
	 * @param error
	 *            [out] the error
	 *
	 * @param context
	 *            [out] the application-defined context for the request message
	 *            that generated the error
	 */
	@Override
	public void onError(final SystemException error, Object context) {

		// Works like onTimeout, except that cancelling and re-enabling happen only when the error
		// is shown, so a repeated rate or position error changes nothing.
		final boolean isExecute = EXECUTE_ORDER.equals(context);

		if (isExecute || (canContinue(context) && !errorShowed)) {

			abnormalProcess();
			FXCommonUtil.onErrorShowError(activity, error);
			if (!isExecute) {
				errorShowed = true;
			}
		}

	}

	/**
	 * A rate context counts only while its request is still outstanding. Any other non-null
	 * context, such as a page number, needs outstanding position requests, and a null context
	 * always counts.
	 */
	private boolean canContinue(Object context) {
		if (context != null) {
			if (context instanceof String && StringUtil.equals((String) context, "price/GetLatestPrice")) {
				return rateRequestOperation == null ? false : true;
			}
			if (positionRequestOperationArray.size() == 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Shared failure path: drops every request and hands control back to the user.
	 */
	private void abnormalProcess() {
		cancelRequest();
		enableComponent(true);
	}

	/*
	 * セットorゲットメソッド
	 */
	public Activity getActivity() {
		return activity;
	}

	public FXConstCommon.TorihikiFromKbnEnum getFromKbn() {
		return fromKbn;
	}

	public LinearLayout getSingleLayout() {
		return singleLayout;
	}

	public LinearLayout getIfdLayout() {
		return ifdLayout;
	}

	public LinearLayout getOcoLayout() {
		return ocoLayout;
	}

	public LinearLayout getIfoLayout() {
		return ifoLayout;
	}

	public LinearLayout getStreamingLayout() {
		return streamingLayout;
	}

	public Map<String, ItemsForCalcHyokaSoneki> getSonekiCalcItemsMap() {
		return forCalcMap;
	}

	private void addEventListener() {
		currencySpinner.setOnItemSelectedListener(this);
		orderKindSpinner.setOnItemSelectedListener(this);
	}

	private void removeEventListener() {
		currencySpinner.setOnItemSelectedListener(null);
		orderKindSpinner.setOnItemSelectedListener(null);
	}

	/**
	 * The input layout is made visible before enableComponent, which re-enables input widgets only
	 * while it is visible. On the tab screen, controlClick(true) is called on the tab activity,
	 * and reloadData triggers a fresh rate and position load.
	 */
	public void backFromConfirmScreen(boolean reloadData) {
		orderInputLayout.setVisibility(View.VISIBLE);
		enableComponent(true);
		orderConfirmLayout.setVisibility(View.GONE);
		inputScrollView.scrollTo(0, 0);

		if (isTabScreen) {
			GlobalInfo glob = (GlobalInfo) activity.getApplication();
			glob.getTabScreenActivity().controlClick(true);
		}

		if (reloadData) {
			loadInfo();
		}
	}

	/**
	 * Shows or hides only the overlay, leaving clickEnable and the widgets as they are.
	 */
	public void displayProgressBar(boolean display) {
		if (display) {
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 注文入力コンテイナーを初期化.<br>
	 */
	private void initComponent() {
		// Looks up all views and registers this instance as their listener. The position panel and
		// logo start hidden until init(Bundle) shows them for a source. The five mode managers and
		// the confirmation manager are created last and receive this instance.
		orderInputLayout = (LinearLayout) view.findViewById(R.id.order_input_layout);
		orderConfirmLayout = (LinearLayout) view.findViewById(R.id.order_confirm_layout);

		final Resources res = activity.getResources();

		// 単一注文
		singleLayout = (LinearLayout) view.findViewById(R.id.linear_tanichi);
		// IFD
		ifdLayout = (LinearLayout) view.findViewById(R.id.linear_ifd);
		// OCO
		ocoLayout = (LinearLayout) view.findViewById(R.id.linear_oco);
		// IFO
		ifoLayout = (LinearLayout) view.findViewById(R.id.linear_ifo);
		// 繰り返し
		streamingLayout = (LinearLayout) view.findViewById(R.id.linear_streaming);
		// 繰り返し注文表示コメント
		streamingCommentLayout = (LinearLayout) view.findViewById(R.id.streaming_comment_layout);

		// 建玉選択
		positionLayout = (LinearLayout) view.findViewById(R.id.order_tate_layout);
		positionLayout.setVisibility(View.GONE);

		// init(Bundle) uses indexOf on this list as the currency spinner position.
		currencyList = FXCommonUtil.getCurrencyList(activity, false);

		final List<SymbolSpinnerEntity> symbolList = SymbolSpinnerUtil.getDefaultList(activity, false);
		stdSymbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(activity, symbolList);

		currencySpinner = (Spinner) view.findViewById(R.id.currey_spin); // 通貨スピナーを取得
		currencySpinner.setAdapter(stdSymbolSpinnerAdapter);

		orderKindSpinner = (Spinner) view.findViewById(R.id.orderkind_spin); // 注文種類選択スピナーを取得

		countryImage = (ImageView) view.findViewById(R.id.trade_country_image);

		btnBack = (Button) view.findViewById(R.id.tradeBack); // 戻る
		btnBack.setOnClickListener(this);

		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		tradePwCheckBox = (CheckBox) view.findViewById(R.id.pwd_check);
		tradePwCheckBox.setOnClickListener(this);
		tradePwEditTv = (EditText) view.findViewById(R.id.edit_trade_pw);
		tradePwEditTv.setOnFocusChangeListener(this);
		tradePwEditTv.setOnClickListener(this);
		tradePwEditTv.setOnKeyListener(this);
		
		btnOrder = (Button) view.findViewById(R.id.order_button); // 注文ボタンを取得
		btnOrder.setOnClickListener(this);

		brandImageV = (ImageView) view.findViewById(R.id.tradeLogo);
		brandImageV.setVisibility(View.GONE);

		bidTv = (TextView) view.findViewById(R.id.order_rate_bid); // BID
		askTv = (TextView) view.findViewById(R.id.order_rate_ask); // ASK
		spTv = (TextView) view.findViewById(R.id.spread); // スプレッド

		bidArrow = (ImageView) view.findViewById(R.id.arrow_bid);
		askArrow = (ImageView) view.findViewById(R.id.arrow_ask);

		// 売のスプレッド
		btnBid = (Button) view.findViewById(R.id.red_button);
		btnBid.setOnClickListener(this);
		// 買のスプレッド
		btnAsk = (Button) view.findViewById(R.id.blue_button);
		btnAsk.setOnClickListener(this);

		// プログレスレイアウトを取得
		progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
		progressLayout.setOnClickListener(this);

		inputScrollView = (ScrollView) view.findViewById(R.id.input_scroll_view);

		titleTv = (TextView) view.findViewById(R.id.title);

		// Standard order-kind labels; onOrderKindChanged matches selections against entries 0 to 4
		// in the order single, IFD, OCO, IFO, streaming.
		orderKindArray = res.getStringArray(R.array.array_order_kind); // 注文種類配列を取得

		// 各画面の情報初期化
		singleManager = new SingleOrderManager(OrderInputManager.this); // 注文方式：注文入力
		ocoManager = new OcoOrderManager(OrderInputManager.this); // 注文方式：OCO
		ifdManager = new IfdOrderManager(OrderInputManager.this); // 注文方式：IFD
		ifoManager = new IfoOrderManager(OrderInputManager.this); // 注文方式：IFO
		streamingManager = new StreamingOrderManager(OrderInputManager.this);// 注文方式：繰り返し

		addEventListener();

		orderConfirmManager = new OrderConfirmManager(OrderInputManager.this,
				orderConfirmLayout, isTabScreen);
	}

	/**
	 * A stored password fills the field and checks the box; otherwise both are cleared.
	 */
	public void initTradePass() {
		String tradePw = FXCommonUtil.getString(getActivity(), "trade_pw", "");
		if (!tradePw.isEmpty()) {
			tradePwEditTv.setText(tradePw);
			tradePwCheckBox.setChecked(true);
		} else {
			tradePwEditTv.setText("");
			tradePwCheckBox.setChecked(false);
		}
	}

	/*
	 * for ListView scroll
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a finger is on the position list, the surrounding ScrollView is told not to take
		// the gesture, so the list can scroll. Returning false lets the list handle the event as
		// well.
		switch (v.getId()) {
		case R.id.input_positon_list:
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Disallow ScrollView to intercept touch events.
				inputScrollView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Allow ScrollView to intercept touch events.
				inputScrollView.requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;
		}

		return false;
	}

	/**
	 * Amount per lot for the current pair, the same value setKessaiInfo and editPositionInfo use
	 * to convert between lots and amounts.
	 */
	public BigDecimal getTradeUnit() {
		return ProductsInfo.getInstance().getTradeUnit(currentShouhinCd);
	}

	/*
	 * 小数点以下の有効桁数取得.
	 *
	 * @return 小数点以下の有効桁数
	 */
	public int getPriceUnit() {

		// A result of 0 makes startInputScreen use integer-only price pads.
		return ProductsInfo.getInstance().getPriceUnit(currentShouhinCd);
	}

	public ClientAgentMessage getOrderRequestMsg() {
		return orderRequestMsg;
	}

	/**
	 * True while either the streaming order sent here or the confirmation manager's order is
	 * awaiting a reply.
	 */
	public boolean isOrdering() {
		return orderRequestOperation != null || orderConfirmManager.getOrderRequestOperation() != null;
	}

	/**
	 * Arrows are visible only while their fade runs; onAnimationEnd hides them and detaches the
	 * listener.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == bidAnime) {
			bidArrow.setVisibility(View.VISIBLE);
		} else if (animation == askAnime) {
			askArrow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == bidAnime) {
			bidArrow.setAnimation(null);
			bidArrow.setVisibility(View.INVISIBLE);
		} else if (animation == askAnime) {
			askArrow.setAnimation(null);
			askArrow.setVisibility(View.INVISIBLE);
		}

		animation.setAnimationListener(null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on the password field hides the keyboard and is consumed; other keys pass through.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			inputMethodManager.hideSoftInputFromWindow(tradePwEditTv.getWindowToken(), 0);
			return true;
		}
		return false;
	}
}
