/*
 * String constants that name server requests and pushed notices; the class has no state or
 * methods. REQUEST_ values are relative paths of the form area/Operation, grouped under price,
 * login, util, market, info, account, reference, asset, news and order. Order paths go one level
 * deeper, under neworder, cancel, close or change. The one exception is DoAllSettlementOrder,
 * which sits directly under order/. NOTICE_ values are short keys without a slash. Some constant
 * names differ from their paths: REQUEST_NEW_ORDER_IFO sends NewOrderIfdOco, and the
 * REQUEST_GET_GI24_NEWS_ pair uses news/GetMsfNews paths.
 */
package elnenia.com.stock365.mobile.common;

/**
 * 通信関連のID定數クラス。
 */
public class MessageTypeId {

	/** 最新気配取得 */
	public static final String REQUEST_GET_LATEST_PRICE								= "price/GetLatestPrice";
	/** 許可書面一覧取得 */
	public static final String REQUEST_GET_DOC_LIST				= "login/GetAgreementDocumentList";
	/** 許可書面一覧更新 */
	public static final String REQUEST_GET_DOC_AGREE				= "login/SetAgreementDocumentIsAgree";
	/** 銘柄リスト取得 */
	public static final String REQUEST_GET_ALL_PRODUCT_LIST							= "util/GetAllProductList";
	/** 為替リスト取得 */
	public static final String REQUEST_GET_FX_C_MARGIN_PRODUCT_MASTER_LIST			= "market/GetFxCMarginProductMasterList";
	/** 休日情報取得 */
	public static final String REQUEST_GET_PROD_OPE_CALENDER_LIST_WITH_SWAP_AMOUNT	= "market/GetProdOpeCalendarListWithSwapAmount";
	/** 担当店情報取得 */
	public static final String REQUEST_GET_COM_INFO_MESSAGE							= "info/GetComInfoMessage";
	/** 口座IDによる顧客情報取得 */
	public static final String REQUEST_GET_CUST_INFORMATION_FOR_ACCOUNT_ID			= "info/GetCustInformationForAccountId";
	/** レバレッジ情報取得 */
	public static final String REQUEST_GET_LEVERAGE_COURSE_LIST						= "account/GetLeverageCourseList";
	/** 日足足数据 */
	public static final String REQUEST_GET_DAILY_BAR_DATA_LIST						= "market/GetDailyBarDataList";
	/** 通貨ペアのレート */
	public static final String REQUEST_GET_BAR_DATA_LIST							= "market/GetBarDataList";
	/** 未決済一覽 */
	public static final String REQUEST_GET_OPEN_CONTRACT_LIST						= "reference/GetOpenContractList";
	/** 約定一覽 */
	public static final String REQUEST_GET_EXECUTION_LIST							= "reference/GetExecutionList";
	/** ポップアップ自動通知設定一覽 */
	public static final String REQUEST_GET_TRIGGER_MAIL_PRICE_INFO_LIST				= "account/GetTriggerMailPriceInfoList";
	/** ポップアップ自動通知設定登録、修正 */
	public static final String REQUEST_SAVE_OR_UPDATE_TRIGGER_MAIL_PRICE			= "account/SaveOrUpdateTriggerMailPrice";

	/** 最新気配 */
	public static final String NOTICE_LATEST_PRICE									= "price";
	/**
	 * システム通知
	 * <br>休日設定、レバレッジ設定の変更
	 * */
	public static final String NOTICE_SYSTEM_NOTIFICATION							= "system_notification";

	/**
	 * A notice key separate from NOTICE_LATEST_PRICE's "price". The whole value is lower case with
	 * no separator. Code that routes notices must compare the full string, because a check by
	 * suffix or substring would match "price" inside "tradeprice".
	 */
	public static final String NOTICE_TRADE_PRICE									= "tradeprice";
	
	/** アカウント情報を取得 */
	public static final String REQUEST_GET_ACCOUNT_INFO								= "account/GetAccountInfo";
	/** ログインパスワードを変更 */
	public static final String REQUEST_LOGIN_PASS_CHANGE							= "account/ChangePassword";
	/** トレードパスワードを変更 */
	public static final String REQUEST_TRADE_PASS_CHANGE							= "account/ChangeTradingPassword";

	/** シングル注文のリクエスト */
	public static final String REQUEST_NEW_ORDER_SINGLE								= "order/neworder/NewOrderSingle";
	/** OCO注文のリクエスト */
	public static final String REQUEST_NEW_ORDER_OCO								= "order/neworder/NewOrderOco";
	/** IFD注文のリクエスト */
	public static final String REQUEST_NEW_ORDER_IFD								= "order/neworder/NewOrderIfd";
	/** IFO注文のリクエスト */
	public static final String REQUEST_NEW_ORDER_IFO								= "order/neworder/NewOrderIfdOco";
	/** ストリーミング注文のリクエスト */
	public static final String REQUEST_NEW_ORDER_STREAMING							= "order/neworder/NewOrderStreaming";
	/** リレー注文一覧の取得 */
	public static final String REQUEST_GET_RELAY_ORDER_LIST							= "order/neworder/GetRelayOrderList";

	/** 注文を取り消す */
	public static final String REQUEST_CANCEL_ORDER_SINGLE							= "order/cancel/CancelOrder";
	/** ストリーミング注文をクローズするリクエスト */
	public static final String REQUEST_CLOSE_ORDER_STREAMING	                    = "order/close/CloseOrderStreaming";
	/** シングル注文をクローズするリクエスト */
	public static final String REQUEST_CLOSE_ORDER_SINGLE							= "order/close/CloseOrderSingle";
	/** 全建玉の成行注文を発注目するリクエスト */
	public static final String REQUEST_ALL_SETTLEMENT_ORDER							= "order/DoAllSettlementOrder";
	/** 建玉相殺決済のリクエスト */
	public static final String REQUEST_CONTRACT_NETTING_ORDER						= "order/close/ContractNettingOrder";
	/** OCO注文をクローズするリクエスト */
	public static final String REQUEST_CLOSE_ORDER_OCO								= "order/close/CloseOrderOco";
	/** 注文の内容を変更 */
	public static final String REQUEST_CHANGE_ORDER_SINGLE							= "order/change/ChangeOrder";
	/** 注文一覧の取得 */
	public static final String REQUEST_GET_ORDER_LIST								= "reference/GetOrderList";
	/** 出金状況の取得 */
	public static final String REQUEST_GET_WITHDRAWAL_LIST							= "asset/GetWithdrawalList";
	/** 注文の履歴を取得 */
	public static final String REQUEST_GET_ORDER_STATE_HISTORY						= "reference/GetOrderStateHistory";
	/** 入出金明細の取得 */
	public static final String REQUEST_GET_CASH_BALANCE_INFO						= "asset/GetCashBalanceInfoList";
	/** 預托保証率の取得 */
	public static final String REQUEST_GET_ACCOUNT_MARGIN							= "reference/GetAccountMargin";
	/** 出金可能額の取得 */
	public static final String REQUEST_GET_WITHDRAWAL_LIMIT							= "asset/GetWithdrawalLimit";
	/** 出金を申し込む */
	public static final String REQUEST_FXC_WITHDRAWAL								= "asset/RequestFxCWithdrawal";
	/** 出金を取り消す */
	public static final String REQUEST_CANCEL_FXC_WITHDRAWAL						= "asset/CancelFxCWithdrawal";
	/** for アプリへ利用可能な情報 */
	public static final String REQUEST_GET_GI24_NEWS_LIST						 	= "news/GetMsfNewsList";
	/** for アプリへ利用可能な情報_詳細 */
	public static final String REQUEST_GET_GI24_NEWS_BY_NEWS_ID 					= "news/GetMsfNewsByNewsId";
	/** 基準日の取得 */
	public static final String REQUEST_GET_CURRENT_FRONT_DATE						= "util/GetCurrentFrontDate";
	/** 前基準日又は次基準日の取得 */
	public static final String REQUEST_GET_PREVIOUS_OR_NEXT_FRONT_DATE				= "util/GetPreviousOrNextFrontDate";

}
