/*
 * Collects the static helpers used across the trading screens: symbol and currency-pair lookups,
 * number and date formatting, the unrealized profit and loss calculation for a position, dialog
 * display, screen navigation, and access to an encrypted preferences file. Symbol lookups either
 * read the ProductsInfo singleton directly or, for charts, rebuild a list through
 * getChartProductDataList on every call. The dialog helpers share one piece of state per screen,
 * the current AlertDialog, which is held by the modal, list or login activity itself, or by the
 * GlobalInfo application object for the tab screen. Number formatting goes through
 * getFormatString, which builds a comma-grouping DecimalFormat pattern from a character count. The
 * encrypted-preference helpers each reopen the file and fall back to a no-op or the default value
 * when it cannot be opened.
 */
package elnenia.com.stock365.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.executionList.YakujoHistoryActivity;
import elnenia.com.stock365.mobile.accountInfo.orderList.ChumonListActivity;
import elnenia.com.stock365.mobile.accountInfo.positionList.PositionInfo;
import elnenia.com.stock365.mobile.accountInfo.positionList.PositionListActivity;
import elnenia.com.stock365.mobile.base.BaseUtil;
import elnenia.com.stock365.mobile.base.FxLoginActivity;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ItemsForCalcHyokaSoneki;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ModalBaseListActivity;
import elnenia.com.stock365.mobile.common.ProductData;
import elnenia.com.stock365.mobile.common.ProductsInfo;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * 製品クラス：FXCommonクラス
 * クラス名：FXCommonUtil
 * クラス説明：FXCommon共通関数クラス
 */
public class FXCommonUtil {
    /**
     * 引数なしコンストラクタ.
     */
    private FXCommonUtil() {
    }

    /**
     * 銘柄を取得のプレフィックス
     */
    public static final String REQUEST_PRODUCT_PREFIX = "SPOT_";

    /**
     * 銘柄リクエスト用ID指定文字列取得関数
     *
     * @param productCode String 銘柄信号
     * @return <br>kanzenId形成：<br>
     *           $productCode null or trim.length==0 --> kanzenId=""<br>
     *           "SPOT_" + $productCode<br>
     */
    public static String getRequestProductId(String productCode) {
        // The result is an empty string rather than null when the code is null or blank, so
        // callers can pass it on without a null check.
        String kanzenId  = "";
        if (!StringUtil.isEmptyIgnoreNull(productCode)) {
            // Upper-casing with Locale.US keeps the ID the same whatever the device locale, so
            // "usdjpy" becomes "SPOT_USDJPY".
            kanzenId = REQUEST_PRODUCT_PREFIX + productCode.toUpperCase(Locale.US);
        }
        return kanzenId;
    }

    /**
     * クロス判定関数
     *
     * @param symbol String 銘柄コード
     * @return クロスの場合は、true、そうでない場合はfalseとする
     */
    public static boolean isCrossCurrency(String symbol) {
        // A pair counts as cross when it does not end in JPY: "EUR/USD" gives true and "USD/JPY"
        // gives false. Only the all-upper and all-lower suffixes are checked, and null or empty
        // input gives false.
        if (StringUtil.isEmptyIgnoreNull(symbol)) {
            return false;
        } else if (symbol.endsWith("JPY") || symbol.endsWith("jpy")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 決済通貨ペアを取得する。
     *
     * @param currencyPair 通貨ペア
     * @return 決済通貨ペア
     */
    public static String getKessaiCurrency(String currencyPair) {
        // Null or empty input is handed back unchanged.
        if (StringUtil.isEmptyIgnoreNull(currencyPair)) {
            return currencyPair;
        } else {
            // 通貨ペアが"XXX/JPY"の場合、そのまま
            if (FXCommonUtil.isCrossCurrency(currencyPair)) {
                // The last three characters are taken as the quote currency and paired against
                // JPY, so "EUR/USD" becomes "USD/JPY". calcHyokaSoneki uses that value as the key
                // for finding the yen conversion rate.
                currencyPair = currencyPair.substring(currencyPair.length() - 3).toUpperCase(Locale.US) + "/JPY";
            }
        }
        return currencyPair;
    }

    /**
     * エラーコードメッセージを返す
     *
     * @param context Context
     * @param msg 受信したメッセージ
     * @param listener クリックした時の処理.
     * @return エラーコードのチェック結果
     */
    public static FXConstCommon.ReplyResultEnum isReplyOk(Activity context, ClientAgentMessage msg, DialogInterface.OnClickListener listener) {
        // The header check here shows nothing itself; which dialog, if any, to show is decided
        // below.
        BaseUtil.ReplyHeaderInfo replyHdrInfo = BaseUtil.isReplyOkNotShowErr(context, msg);
        FXConstCommon.ReplyResultEnum replyResult = replyHdrInfo.getResult();
        // A reply that needs a new login gets the back-to-login dialog and never the plain error
        // dialog, even when its result is HAS_ERR.
        if (replyHdrInfo.isNeedBackToLogin()) {
            BaseUtil.showNeedBackToLoginDialog(context, replyHdrInfo.getErrMsg());
        } else if (replyResult == FXConstCommon.ReplyResultEnum.HAS_ERR) {
            // Only HAS_ERR shows an error dialog, with the caller's listener passed in the
            // left-button slot. The result is returned in every case so the caller can decide
            // whether to go on.
            showDialog(null, replyHdrInfo.getErrMsg(), null, null, context, listener, null);
        }
        return replyResult;
    }

    /**
     * jar共通ライブラリ用エラーメッセージ表示.
     *
     * @param context Context
     * @param exception SystemException
     */
    public static void onErrorShowError(Activity context, SystemException exception) {

        // Retrieve the error manager to display the error
        ClientAgentContainer container = ClientAgentContainer.getInstance();
        // The context argument is not used. Display is handed entirely to the shared
        // ClientAgentContainer error manager, with false passed as its second argument.
        container.getErrorManager().showError(exception, false);
    }

    /**
     * エラーメッセージ（タイムアウト）
     *
     * @param context Context
     * @param showReloadBtn 処理・データの再読み込みがあるかどうか
     * @param listener クリックした時の処理
     */
    public static void onTimeoutShow(Activity context, boolean showReloadBtn, DialogInterface.OnClickListener listener) {

        if (!BaseUtil.canShowDialog(context)) {
            // ダイアログが表示できない場合、何もしない。
            return;
        }
        // The message resource name depends only on whether the caller offers a reload. The text
        // is resolved through getShowMessage, so a missing resource gives an empty message rather
        // than an exception.
        String name = "E999907";
        if (showReloadBtn) {
            name = "E999905";
        }
        String showMsg = getShowMessage(context, name);
        showDialog(null, showMsg, null, null, context, listener, null);
    }

    /**
     * URLからWebページを表示する。
     *
     * @param context Context
     * @param url URL
     */
    public static void moveToWeb(Activity context, String url) {
        // Strings that isUrl rejects are dropped silently, so an empty or malformed link does
        // nothing.
        if (!isUrl(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK makes the viewer open in its own task rather than on this app's
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any exception from startActivity, for example when no installed app can handle the URI,
        // is swallowed, and the tap has no effect.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
        return;
    }

    /**
     * URLかどうかをチェックする。
     * <br>　"market://","amzn://","rakutenappsmarket://"、"http://"、"https://"などで始まるの文字列はURLとみなす
     * @param url URL文字列
     * @return trueの場合URL
     */
    public static boolean isUrl(String url) {
        if (StringUtil.isEmptyIgnoreNull(url)) {
            return false;
        }
        // Three store-style schemes are accepted by prefix alone before java.net.URL is tried,
        // because URL has no handler for them and would throw.
        if ( url.startsWith("market://") || url.startsWith("amzn://") || url.startsWith("rakutenappsmarket://")) {
            //市場、Amazon、楽天市場のURLの場合は判定対象外
            return true;
        }

        // Constructing java.net.URL throws MalformedURLException for a missing scheme or one with
        // no registered handler. Only schemes the platform knows, such as http and https, pass. No
        // connection is made.
        try {
            new URL(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     *メッセージ表示.
     *
     *@param context 呼び出し元画面
     *@param resName メッセージID
     *@return String 戻り値
     */
    public static String getShowMessage(Activity context, String resName) {

        // getIdentifier resolves the string resource by name at run time and returns 0 when this
        // package has none of that name.
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        // An unknown name gives an empty string, so the dialog shows no text instead of failing.
        if (id == 0) {
            return "";
        }
        return context.getResources().getString(id);
    }

    /**
     *ダイアログ表示.
     * Warning：nullをいれた場合、対応するボタンが表示されません。
     *
     * @param title タイトル
     * @param str メッセージ
     * @param leftBtnName 左ボタンの名前
     * @param rightBtnName 右ボタンの名前
     * @param context 呼び出し元画面
     * @param leftListener 左ボタン押下時の処理
     * @param rightListener 右ボタン押下時の処理
     *
     * @return ダイアログ
     */
    public static AlertDialog showDialog(String title, String str, String leftBtnName, String rightBtnName, Activity context, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener)
    {
        // Returns null when the screen cannot host a dialog, so callers must null-check the
        // result.
        if (!BaseUtil.canShowDialog(context)) {
            return null;
        }
        AlertDialog nowDialog = null;
        // The cast requires the application object to be GlobalInfo. It is done up front because
        // the tab screen keeps its dialog there rather than on the activity.
        GlobalInfo globalInfo = (GlobalInfo) context.getApplication();
        // Each of the four screen types keeps one current dialog. Other activity types have
        // nothing recorded, so nothing is dismissed for them and the new dialog is not stored.
        if (context instanceof ModalBaseActivity) {
            nowDialog = ((ModalBaseActivity) context).getDialog();
        } else if (context instanceof ModalBaseListActivity) {
            nowDialog = ((ModalBaseListActivity) context).getDialog();
        } else if (context instanceof TabScreenActivity) {
            nowDialog = globalInfo.getTabDialog();
        } else if (context instanceof FxLoginActivity) {
            nowDialog = ((FxLoginActivity) context).getDialog();
        }

        // Dismissing the recorded dialog first keeps at most one of these dialogs on screen when
        // replies arrive close together.
        if (nowDialog != null && nowDialog.isShowing()) {
            nowDialog.dismiss();
        }

        // Building the dialog is delegated to BaseUtil.showDialog. The result is then written to
        // the same slot that was read above, so the next call can dismiss it.
        AlertDialog dialog = BaseUtil.showDialog(title, str, leftBtnName, rightBtnName, context, leftListener, rightListener);
        if (context instanceof ModalBaseActivity) {
            ((ModalBaseActivity) context).setDialog(dialog);
        } else if (context instanceof ModalBaseListActivity) {
            ((ModalBaseListActivity) context).setDialog(dialog);
        } else if (context instanceof TabScreenActivity) {
            globalInfo.setTabDialog(dialog);
        } else if (context instanceof FxLoginActivity) {
            ((FxLoginActivity) context).setDialog(dialog);
        }
        return dialog;
    }

    /**
     *カスタムダイアログ表示、キャンセルなどがないダイアログ.
     *
     *@param context 呼び出し元画面
     *@param alertDialogView ダイアログのレイアウト
     */
    public static void showCustomDialog(Activity context, View alertDialogView) {
        // Same guard as showDialog: no dialog is built when BaseUtil reports that the screen
        // cannot show one.
        if (!BaseUtil.canShowDialog(context)) {
            return;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setOnKeyListener(new DialogOnKeyListernerImpl());
        adb.setView(alertDialogView);
        AlertDialog dialog = adb.create();
        // Links the dialog to the calling activity as its owner.
        dialog.setOwnerActivity(context);
        adb.setCancelable(false);
        // Unlike showDialog, the previously recorded dialog is not dismissed here, and
        // FxLoginActivity is not recorded. The new dialog only replaces the stored reference for
        // the other three screen types.
        if (context instanceof ModalBaseActivity) {
            ((ModalBaseActivity) context).setDialog(dialog);
        } else if (context instanceof ModalBaseListActivity) {
            ((ModalBaseListActivity) context).setDialog(dialog);
        } else if (context instanceof TabScreenActivity) {
            ((GlobalInfo) context.getApplication()).setTabDialog(dialog);
        }
        // A touch outside the dialog does not close it, so it closes only through its own view or
        // the key listener.
        dialog.setCanceledOnTouchOutside(false);
        // Setting the view again with zero spacing removes the padding AlertDialog otherwise puts
        // around a custom view.
        dialog.setView(alertDialogView, 0, 0, 0, 0);
        // Dialog buttons exist only once the dialog is shown, so the width adjustment has to run
        // in the show listener rather than before show().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if(null != dialogInterface) {
                    setCustomDialogButton((AlertDialog)dialogInterface);
                }
            }
        });
        // show() can throw when the activity window is already gone. That failure is swallowed and
        // the dialog does not appear.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     *カスタムダイアログ表示.
     *Warning:nullをいれた場合、対応するボタンが表示されません。
     *
     *@param context 呼び出し元画面
     *@param title タイトル
     *@param alertDialogView ダイアログのレイアウト
     *@param leftButtonTitle 左ボタンの名前
     *@param rightButtonTitle 右ボタンの名前
     *@param leftListener 左ボタン押下時の処理
     *@param rightListener 右ボタン押下時の処理
     */
    public static void showCustomDialog(Activity context, String title, View alertDialogView, String leftButtonTitle, String rightButtonTitle, DialogInterface.OnClickListener leftListener,DialogInterface.OnClickListener rightListener) {
        if (!BaseUtil.canShowDialog(context)) {
            return;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setOnKeyListener(new DialogOnKeyListernerImpl());

        // A title is set only when it is non-empty, so no empty title bar is reserved.
        if (!StringUtil.isEmptyIgnoreNull(title)) {
            adb.setTitle(title);
        }
        adb.setView(alertDialogView);

        // The left name maps to the negative button and the right name to the positive button. An
        // empty name leaves that button out, and its listener is then never attached.
        if (!StringUtil.isEmptyIgnoreNull(leftButtonTitle)) {
            adb.setNegativeButton(leftButtonTitle, leftListener);
        }
        if (!StringUtil.isEmptyIgnoreNull(rightButtonTitle)) {
            adb.setPositiveButton(rightButtonTitle, rightListener);
        }

        // After this point the steps match the single-view overload: recording per screen type,
        // zero padding, the button-width show listener, and a guarded show().
        AlertDialog dialog = adb.create();
        dialog.setOwnerActivity(context);
        adb.setCancelable(false);
        if (context instanceof ModalBaseActivity) {
            ((ModalBaseActivity) context).setDialog(dialog);
        } else if (context instanceof ModalBaseListActivity) {
            ((ModalBaseListActivity) context).setDialog(dialog);
        } else if (context instanceof TabScreenActivity) {
            ((GlobalInfo) context.getApplication()).setTabDialog(dialog);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(alertDialogView, 0, 0, 0, 0);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if(null != dialogInterface) {
                    setCustomDialogButton((AlertDialog)dialogInterface);
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     *カスタムダイアログの幅も固定する。(AlertDialog.Builderだと「キャンセル」「ＯＫ」のボタンの幅が異なる）
     *Please add this method before calling dlg.show().
     *Ex：
     *        AlertDialog.Builder adb = new AlertDialog.Builder(context);
     *        final LayoutInflater inflater = getLayoutInflater();
     *        View alertDialogView = inflater.inflate(R.layout.***, null);
     *        adb.setView(alertDialogView);
     *        AlertDialog dlg = adb.create();
     *        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
     *            @Override
     *            public void onShow(DialogInterface dialog) {
     *                setCustomDialogButton((AlertDialog)dialog);
     *            }
     *        });
     *        dlg.show();.
     *
     *@param dlg ダイアログ
     */
    public static void setCustomDialogButton(AlertDialog dlg) {
        // Below API 28 the buttons keep their default layout.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        LinearLayout.LayoutParams positiveButtonLL;
        // A single LayoutParams object is shared by every button that receives it. With
        // MATCH_PARENT and weight 1, the visible buttons split the row equally.
        positiveButtonLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only buttons that exist and are VISIBLE are counted, so a missing button does not take a
        // share of the row.
        int buttonCount = 0;
        if (null != dlg.getButton(DialogInterface.BUTTON_POSITIVE) && dlg.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
            buttonCount++;
        }
        if (null != dlg.getButton(DialogInterface.BUTTON_NEGATIVE) && dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE) {
            buttonCount++;
        }
        if (null != dlg.getButton(DialogInterface.BUTTON_NEUTRAL) && dlg.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE) {
            buttonCount++;
        }

        // With two or three visible buttons each gets weight 1. For example, a Cancel and OK pair
        // each take half the row.
        if (buttonCount >= 2) {
            positiveButtonLL.weight = 1;
            if (null != dlg.getButton(DialogInterface.BUTTON_POSITIVE) && dlg.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                dlg.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(positiveButtonLL);
            }
            if (null != dlg.getButton(DialogInterface.BUTTON_NEGATIVE) && dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE) {
                dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setLayoutParams(positiveButtonLL);
            }
            if (null != dlg.getButton(DialogInterface.BUTTON_NEUTRAL) && dlg.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE) {
                dlg.getButton(DialogInterface.BUTTON_NEUTRAL).setLayoutParams(positiveButtonLL);
            }
        } else {
            // With zero or one visible button, each visible one gets a fixed width of 80 dp
            // converted to pixels, which is 240 px at density 3.0. Without a window no density can
            // be read, and nothing changes.
            if (null != dlg.getWindow()) {
                float density = dlg.getWindow().getContext().getResources().getDisplayMetrics().density;
                int buttonWidth = (int) (density * 80);
                if (null != dlg.getButton(DialogInterface.BUTTON_POSITIVE) && dlg.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                    dlg.getButton(DialogInterface.BUTTON_POSITIVE).setWidth(buttonWidth);
                }
                if (null != dlg.getButton(DialogInterface.BUTTON_NEGATIVE) && dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE) {
                    dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setWidth(buttonWidth);
                }
                if (null != dlg.getButton(DialogInterface.BUTTON_NEUTRAL) && dlg.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE) {
                    dlg.getButton(DialogInterface.BUTTON_NEUTRAL).setWidth(buttonWidth);
                }
            }
        }
    }

    /**
     *注文照会画面遷移.
     *@param context 呼び出し元画面
     */
    public static void startChumonListActivity(Activity context) {
        // With FLAG_ACTIVITY_CLEAR_TOP, if this list screen is already in the task, every activity
        // above it is finished and it is brought forward instead of stacking a second copy.
        Intent intent = new Intent(context, ChumonListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     *建玉照会画面遷移.
     *@param context 呼び出し元画面
     */
    public static void startPositionListActivity(Activity context) {
        // Same FLAG_ACTIVITY_CLEAR_TOP navigation as the order list, targeting the position list.
        Intent intent = new Intent(context, PositionListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     *約定履歴画面遷移.
     *@param context 呼び出し元画面
     */
    public static void startYakujoActivity(Activity context) {
        // Same FLAG_ACTIVITY_CLEAR_TOP navigation, targeting the execution history screen.
        Intent intent = new Intent(context, YakujoHistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * チャート取引可能な商品の通貨ペアリストを取得
     * @param context アクティビティ
     * @return 商品の通貨ペアリスト
     */
    private static List<ProductData> getChartProductDataList(Context context) {
        // The chart list starts from the chart product data held by ProductsInfo and is extended
        // with entries read from array resources.
        var list = ProductsInfo.getInstance().getChartAllProductData();
        int index = 0;

        try {
            // 対応するリソース配列がなくなるまで読み込む
            while (true) {
                // Array resources are found by reflection on R.array, using a name built from a
                // string resource plus a running index. The first index with no field throws
                // NoSuchFieldException, which ends the otherwise endless loop.
                Field field = R.array.class.getField(context.getResources().getString(R.string.chart_m) + index);
                // field.getInt(null) reads the static resource ID constant, which getStringArray
                // then loads.
                String[] array = context.getResources().getStringArray(field.getInt(null));
                var p = new ProductData();
                // Each array is read as pair, group code, price unit. A short array or a
                // non-integer unit also throws, which ends the loop, so arrays after it are not
                // read.
                p.setCurrencyPair(array[0]);
                p.setProductName(array[0]); // 名前は使わないので通貨ペアにしておく
                p.setPriceUnit(Integer.parseInt(array[2]));
                p.setProductCurrencyType(array[1]); // グループコードを通貨種別にあてる
                list.add(p);
                index++;
            }
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * チャート画面で取引可能な通貨ペア(商品コード)を取得する。
     * productdataの骨格を使っているが、プロパティの一部は使用していない。
     *
     * @param context アクティビティ
     * @return 取引可能な通貨ペア(商品コード)
     */
    public static ArrayList<String> getChartCurrencyList(Context context) {
        // Every call reruns the reflective resource scan, so repeated calls repeat that work.
        var currencyList = new ArrayList<String>();

        for (var p : getChartProductDataList(context)) {
            currencyList.add(p.getCurrencyPair());
        }

        return currencyList;
    }

    /**
     * チャート対象の通貨ペアかどうかのチェック.
     *
     * @param currencyPair 通貨ペア
     * @param context アクティビティ
     * @return true：対象とする　false：対象としない
     */
    public static boolean containsChartCurrency(String currencyPair, Context context) {

        // The match is an exact, case-sensitive equals against the chart pair list.
        return getChartCurrencyList(context).contains(currencyPair);
    }

    /**
     * 取引可能な通貨ペア(商品コード)を取得する。
     *
     * @param context アクティビティ
     * @param isAddAll コードをリストに追加する場合、trueを設定する。
     * @return 取引可能な通貨ペア(商品コード)
     */
    public static ArrayList<String> getCurrencyList(Context context, boolean isAddAll) {
        // The order follows ProductsInfo.getAllProductData, and the index helpers below rely on
        // that order.
        ArrayList<String> list = new ArrayList<>();
        for (ProductData productData : ProductsInfo.getInstance().getAllProductData()) {
            list.add(productData.getCurrencyPair());
        }
        if (isAddAll) {
            // The localized "all" label is inserted at index 0, which shifts every pair one
            // position. getSymbolIndex must be called with the same flag to stay aligned.
            list.add(0, context.getString(R.string.all));
        }
        return list;
    }

    /**
     * 取引可能でない商品も含めた銘柄一覧を取得する。
     * 取引可能、取引不可不問の銘柄一覧取得。
     * ポジション確認での決済、注文確認での訂正・取消など必要な場面にのみ使用すること。
     *
     * @param context アクティビティ
     * @param isAddAll コードをリストに追加する場合、trueを設定する。
     * @return 取引の可否を問わない銘柄一覧
     */
    public static ArrayList<String> getAllCurrencyList(Context context, boolean isAddAll) {
        ArrayList<String> list = new ArrayList<>();
        // Includes products that cannot currently be traded, so this list can be longer than
        // getCurrencyList and its indexes can differ.
        for (ProductData productData : ProductsInfo.getInstance().getAllProductDataIncludeNotCanTrade()) {
            list.add(productData.getCurrencyPair());
        }
        if (isAddAll) {
            list.add(0, context.getString(R.string.all));
        }
        return list;
    }

    /**
     * 設定用の取引可能な通貨ペア(商品コード)を取得する。
     *
     * @param context アクティビティ
     * @param isAddNot コードをリストに追加する場合、trueを設定する。
     * @return 設定用の取引可能な通貨ペア(商品コード)
     */
    public static ArrayList<String> getCurrencyListForSetting(Context context, boolean isAddNot) {
        ArrayList<String> list = new ArrayList<>();
        for (ProductData productData : ProductsInfo.getInstance().getAllProductData()) {
            list.add(productData.getCurrencyPair());
        }
        if (isAddNot) {
            // Same source as getCurrencyList, but the "unspecified" label is put at index 0 when
            // requested.
            list.add(0, context.getString(R.string.unspecified));
        }
        return list;
    }

    /**
     * 商品コード配列からindexを取得する。
     *
     * @param context アクティビティ
     * @param currencyPair 通貨ペア
     * @return index
     */
    public static int getChartSymbolIndex(Context context, String currencyPair) {
        // Returns 0 when the pair is absent, which cannot be told apart from a match on the first
        // chart pair.
        ArrayList<String> symbolList = getChartCurrencyList(context);

        int index = 0;
        for (int i = 0; i < symbolList.size(); i++) {
            if (symbolList.get(i).equals(currencyPair)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 商品コード配列からindexを取得する。
     *
     * @param context アクティビティ
     * @param currencyPair 通貨ペア
     * @return index
     */
    public static int getSymbolIndex(Context context, String currencyPair, boolean isAddAll) {
        // With isAddAll true, index 0 is the "all" label and the first real pair is at 1. A miss
        // also returns 0, which then selects "all".
        ArrayList<String> symbolList = getCurrencyList(context, isAddAll);

        int index = 0;
        for (int i = 0; i < symbolList.size(); i++) {
            if (symbolList.get(i).equals(currencyPair)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * チャート取引可能な商品群からのindexを商品を取得する。
     *
     * @param context アクティビティ
     * @param index index
     * @return 通貨ペア
     */
    public static String getChartCurrencyPairByIndex(Context context, int index) {
        // The index must lie within the chart list; an out-of-range value throws
        // IndexOutOfBoundsException.
        return getChartCurrencyList(context).get(index);
    }

    /**
     * 取引可能な商品群からのindexを商品を取得する。
     *
     * @param context アクティビティ
     * @param index index
     * @return 通貨ペア
     */
    public static String getCurrencyPairByIndex(Context context, int index) {
        // Indexes the trade list without the "all" row, so an index from getSymbolIndex with
        // isAddAll true needs 1 subtracted first.
        return getCurrencyList(context, false).get(index);
    }

    /**
     * 通貨ペア名をproduct情報に問い合わせて取得する。
     *
     * @param context アクティビティ
     * @param currencyPair 通貨ペア
     * @return 通貨ペア名
     */
    public static String getCurrencyPairName(Context context, String currencyPair) {
        // The context is not consulted; the name comes from ProductsInfo alone.
        return ProductsInfo.getInstance().getProductName(currencyPair);
    }

    /**
     * 取引可能商品(取引不可含む)を 商品群からのindexを商品を取得する。
     *
     * @param context アクティビティ
     * @param index index
     * @return 通貨ペア
     */
    public static String getCurrencyPairByIndexFromAll(Context context, int index) {
        // Uses the list that includes untradeable products, matching indexes from
        // getAllCurrencyList with isAddAll false.
        return getAllCurrencyList(context, false).get(index);
    }

    /**
     * 商品コードから商品種別のアイコンを取得する。
     *
     * @param context アクティビティ
     * @param symbol 商品コード
     * @param largeImage 大きいアイコンの場合、trueを設定する。
     * @return 商品種別のアイコン
     */
    public static Drawable getSymbolImage(Context context, String symbol,
                                          boolean largeImage) {
        // A null or empty symbol, or one that ProductsInfo does not know, gives null.
        if (symbol == null || symbol.length() == 0) {
            return null;
        }
        ProductData productData = ProductsInfo.getInstance().getProductData(symbol);
        if (productData == null) {
            return null;
        }
        String productCurrencyType = productData.getProductCurrencyType();
        // The largeImage flag is passed on, but the drawable name in getProductCurrencyTypeImage
        // is built from the type code alone.
        return getProductCurrencyTypeImage(context, productCurrencyType, largeImage);
    }

    /**
     * 銘柄種別からアイコンを取得する。
     *
     * @param context Activity
     * @param productCurrencyType 銘柄種別(Aなど)
     * @param largeImage 大きいアイコンの場合、trueを設定する。
     * @return 銘柄種別のアイコン
     */
    public static Drawable getProductCurrencyTypeImage(Context context, String productCurrencyType, boolean largeImage) {

        if (productCurrencyType == null || productCurrencyType.length() == 0) {
            return null;
        }
        Drawable drawable = null;
        try {
            // The drawable is looked up by the name "img_product_type_" plus the type code. For an
            // unknown name getIdentifier returns 0, ContextCompat.getDrawable then throws
            // Resources.NotFoundException, and the catch turns that into null.
            drawable = ContextCompat.getDrawable(context, context.getResources().getIdentifier(
                    "img_product_type_" + productCurrencyType,
                    "drawable",
                    context.getPackageName()));
        } catch (Exception e) {
        }
        return drawable;
    }

    /**
     * 商品コードから商品種別のアイコンを取得する。
     *
     * @param context アクティビティ
     * @param symbol 商品コード
     * @return 商品種別のアイコン
     */
    public static Drawable getChartSymbolImage(Context context, String symbol) {
        // The type comes from the chart list rather than ProductsInfo, so pairs defined only in
        // chart resources also get icons. The small variant is always requested.
        if (symbol == null || symbol.length() == 0) {
            return null;
        }
        Drawable drawable = null;
        List<ProductData> list = getChartProductDataList(context);

        for (ProductData productData : list) {
            // The first exact match wins and ends the search; no match leaves the result null.
            if (productData.getCurrencyPair().equals(symbol)) {
                String productCurrencyType  = productData.getProductCurrencyType();
                drawable = getProductCurrencyTypeImage(context, productCurrencyType, false);
                break;
            }
        }
        return drawable;
    }

    /**
     * 商品単位（応答受信した商品マスタ）を返す.<br>
     * @param context アクティビティ
     * @param symbol 商品コード
     * @return symbolScale ゲット対象商品の単位数
     */
    public static int getScale(Context context, String symbol) {
        // The context is not used; the unit comes from the product master held by ProductsInfo.
        return ProductsInfo.getInstance().getPriceUnit(symbol);
    }

    /**
     * 商品単位（チャート用リソース配列の第３要素）を取得する。
     *
     * @param context アクティビティ
     * @param symbol 商品コード
     * @return スケール
     */
    public static int getChartScale(Context context, String symbol) {
        // Returns the price unit from the chart entry, which is the third array element for
        // resource-defined pairs, or 0 when the symbol is not a chart pair.
        List<ProductData> list = getChartProductDataList(context);

        for (ProductData productData : list) {
            if (productData.getCurrencyPair().equals(symbol)) {
                return productData.getPriceUnit();
            }
        }
        return 0;
    }

    /**
     * 商品種別リストを取得する。
     *
     * @param context アクティビティ
     * @param isAll 全てを含む(true:含む false:含まない)
     * @return 商品種別リスト
     */
    public static List<String> getProductCurrencyTypeList(Context context, boolean isAll) {

        Resources r = context.getResources();
        // The array is found by name at run time. If it were absent, listId would be 0 and
        // getStringArray below would throw Resources.NotFoundException, which is not caught here.
        int listId = r.getIdentifier("product_currency_type_list", "array", context.getPackageName());

        List<String> list = new ArrayList<>();

        // 「すべて」を付与する。
        if (isAll) {
            // The "all" label goes first so that index 0 means "all" when it is requested.
            String all = context.getString(R.string.all);
            list.add(all);
        }

        String[] array = r.getStringArray(listId);
        list.addAll(Arrays.asList(array));

        return list;
    }

    /**
     * 商品種別名称を取得する
     *
     * @param context アクティビティ
     * @param productCurrencyType 商品種別
     * @return 商品種別名称
     */
    public static String getProductCurrencyTypeName(Context context, String productCurrencyType) {

        if (productCurrencyType == null || productCurrencyType.length() == 0) {
            return null;
        }

        String productCurrencyTypeName = "";
        try {
            Resources r = context.getResources();
            // The name resource is "product_currency_type_name_" plus the type code. A type with
            // no such resource throws, and the catch reports it as null, just like an empty type.
            productCurrencyTypeName = r.getString(r.getIdentifier(
                    "product_currency_type_name_" + productCurrencyType,
                    "string",
                    context.getPackageName()));
        } catch (Exception e) {
            return null;
        }
        return productCurrencyTypeName;
    }

    /**
     * 商品種別名称から 商品種別(A,M...)を取得する。
     *
     * @param context アクティビティ
     * @param name 商品種別名称
     * @return 商品種別
     */
    public static String getProductCurrencyTypeByName(Context context, String name) {

        if (name == null || name.length() == 0) {
            return null;
        }

        // Types are read without the "all" label, so only real codes are compared.
        List<String> typeList = getProductCurrencyTypeList(context, false);

        // Returns the first type whose resolved display name equals the given name, or null when
        // none does.
        for (String type : typeList) {
            if (getProductCurrencyTypeName(context, type).equals(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 文字列の空判定.
     * String が null|""の場合、"-"を返す。
     *
     * @param str チェックする文字列
     * @return チェック後の文字列
     */
    public static String getHyphenWhenInvalid(String str) {
        // Null or empty becomes "-" so table cells never render blank.
        if (StringUtil.isEmptyIgnoreNull(str)) {
            return "-";
        } else {
            return str;
        }
    }

    /**
     * 数字文字列の空判定と、カンマ表示.
     * String が null|""の場合、"-"を返す。
     *
     * @param str チェックする文字列
     * @return チェック後の文字列
     */
    public static String getHyphenWhenInvalidWithComma(String str) {
        // Empty input gives "-". Anything else goes through integer formatting, so "1234.9"
        // becomes "1,234" with the fraction dropped, not rounded.
        String ret = FXCommonUtil.getHyphenWhenInvalid(str);
        if (StringUtil.isEmptyIgnoreNull(str)) {
            ret = FXCommonUtil.getHyphenWhenInvalid(str);
        } else {
            ret = FXCommonUtil.getIntegerDisplayString(str);
        }
        return ret;
    }

    /**
     * 数字文字列の空判定と、カンマ表示.
     * String が null|""の場合、"-"を返す。
     *
     * @param str チェックする文字列
     * @return チェック後の文字列
     */
    public static String getDoubleHyphenWhenInvalidWithComma(String str) {
        // Empty input gives "-". Otherwise the fraction is kept at its own length, so "1234.50"
        // becomes "1,234.50".
        String ret = FXCommonUtil.getHyphenWhenInvalid(str);
        if (StringUtil.isEmptyIgnoreNull(str)) {
            ret = FXCommonUtil.getHyphenWhenInvalid(str);
        } else {
            ret = FXCommonUtil.getDoubleDisplayString(str);
        }
        return ret;
    }

    /**
     * String to BigDecimal<br>
     * <br>
     * 引数がnull和empty場合、nullを返す<br>
     * 引数が数字ではない場合、nullを返す。
     * @param str 入力値
     * @return 数値を返す。
     */
    public static BigDecimal getBigDecimalFromString(String str) {
        // Null or empty gives null.
        if (StringUtil.isEmptyIgnoreNull(str)) {
            return null;
        }
        try {
            // BigDecimal rejects grouping commas and other non-numeric text, so "1,000" gives null
            // rather than 1000.
            return new BigDecimal(str);
        } catch(NumberFormatException e) {// 数値变换异常
            return null;
        }
    }

    /**
     * String to Double
     * @param str 数値文字列。
     * @param defaultValue 取得不可時デフォルト値
     * @param scale 価格単位
     * @return Double数値を返す。
     */
    public static double tryParseDouble(String str, double defaultValue, int scale) {
        double dValue;
        try {
            // A null str throws NullPointerException inside the try and so also ends with
            // defaultValue.
            if (str.equals("")) {
                return defaultValue;
            }
            // 数値に変換できるか試す。
            dValue =  Double.parseDouble(str);
            // The parsed value is divided by 10 to the power of scale, so "11050" with scale 2
            // gives 110.5. Any parse failure gives defaultValue.
            dValue = dValue / Math.pow(BigDecimal.TEN.doubleValue(), scale);
        } catch (Exception e) {
            dValue = defaultValue;
        }
        return dValue;
    }

    /**
     * 数値文字列を表示単位に沿って設定する。.
     * String to Double
     * @param d 数値文字列。
     * @param scale 価格単位
     * @return Double数値を返す。
     */
    public static String parseStringByScale(double d, int scale) {
        // Prints scale fraction digits with half-up rounding, so 110.5 with scale 3 gives
        // "110.500". With no Locale argument the default locale supplies the decimal separator,
        // and a negative scale makes an invalid format string that throws.
        String dstr = String.format(("%." + scale + "f"),d);
        return dstr;
    }

    /**
     * 建玉ポジション保有時、評価損益・決済損益を計算する.
     * @param position 建玉照会
     * @param rate 保有商品の決済レート
     * @param isShikkoNum 評価損益の計算対象：
     *                                true:注文中を含めた計算　false:建玉数量分
     * @return 評価計算完了は、true
     */
    public static boolean calcHyokaSoneki(PositionInfo position, Map<String, ItemsForCalcHyokaSoneki> rate, boolean isShikkoNum) {
        // Returns false without touching the position when the position or rate map is missing, or
        // when the position has no product code.
        if (position == null
                || rate == null
                || rate.isEmpty()) {
            return false;
        }
        String onlyShohinCd = position.getShohinCd();
        if (StringUtil.isEmptyIgnoreNull(onlyShohinCd)) {
            return false;
        }

        // ポジションレート保存用（仲値計算用）
        // クロスの場合は計算データも保持する(決済買いrate用)
        String positionRate = "";
        ItemsForCalcHyokaSoneki selfCurrencyItems = null;

        // 全値評価損益・決済損益計算用
        BigDecimal hyokaSoneki = null;
        BigDecimal kakawari = null;

        // 評価損益・決済損益計算用
        BigDecimal kehaiRate = null;

        // Only a product with an entry in the rate map is evaluated; otherwise control falls
        // through to the final false.
        if (rate.containsKey(onlyShohinCd)) {
            selfCurrencyItems = rate.get(onlyShohinCd);
            FXConstCommon.BaibaiKbnEnum baibai = position.getBaibaiKbn();
            // A buy position takes getBuySairyoKehai and a sell position takes getSellSairyoKehai.
            // When that quote is empty, the position's evaluation price is stored as its
            // settlement rate instead.
            if (baibai == FXConstCommon.BaibaiKbnEnum.BUY) {
                // ポジションが買いの場合は、買気配で計算する。
                positionRate = selfCurrencyItems.getBuySairyoKehai();
                if (StringUtil.isEmptyIgnoreNull(positionRate)) {
                    // 受信版ない
                    // 建玉の評価レートを取得する。
                    position.setKessaiRate(position.getEvaluationPrice());
                } else {
                    position.setKessaiRate(positionRate);
                }
            } else {
                // ポジションが売りの場合は、売気配で計算する。
                positionRate = selfCurrencyItems.getSellSairyoKehai();
                if (StringUtil.isEmptyIgnoreNull(positionRate)) {
                    // 受信版ない
                    // 建玉の評価レートを取得する。
                    position.setKessaiRate(position.getEvaluationPrice());
                } else {
                    position.setKessaiRate(positionRate);
                }
            }

            // クロス判定
            boolean isCross = isCrossCurrency(onlyShohinCd);

            // クロスの場合は計算データが必要
            ItemsForCalcHyokaSoneki crossCurrencyItems = null;
            // The settlement rate set above stays on the position even when a later step returns
            // false. A cross pair needs the JPY rate of its quote currency, for example "USD/JPY"
            // for "EUR/USD". Without that entry no yen amount can be produced, so false is
            // returned.
            if (isCross) {
                //　決算通貨を取得
                String kessaiCurrency = getKessaiCurrency(onlyShohinCd);
                if (StringUtil.isEmptyIgnoreNull(kessaiCurrency)
                        || !rate.containsKey(kessaiCurrency)) {
                    // クロス取引のデータがない時、集計不可なので、Falseを返す。
                    return false;
                }
                crossCurrencyItems = rate.get(kessaiCurrency);
            }

            // ポジションレートがない時の使用価格
            // 優先順位：約定価格　＞　前日結値
            if (StringUtil.isEmptyIgnoreNull(positionRate)) {
                // With no live quote, the calculation price falls back to the trade price and then
                // to the settlement price. The stored settlement rate still holds the evaluation
                // price set earlier.
                String transactionPrice = selfCurrencyItems.getTradePrice();
                if (!StringUtil.isEmptyIgnoreNull(transactionPrice)) {
                    positionRate = transactionPrice;
                } else {
                    String settlementPrice = selfCurrencyItems.getSettlementPrice();
                    if (!StringUtil.isEmptyIgnoreNull(settlementPrice)) {
                        positionRate = settlementPrice;
                    }
                }
            }
            // When all three sources are empty there is nothing to price against.
            if (StringUtil.isEmptyIgnoreNull(positionRate)) {
                // 受信版ない
                return false;
            }

            // shikkoNum is the quantity being valued. With isShikkoNum true it is the settleable
            // quantity including pending orders; otherwise it is the held position quantity.
            String shikkoNum = "0";
            if (isShikkoNum) {
                shikkoNum = position.getKessaiShikkoNum();
                // A missing settleable quantity counts as zero profit and is reported as success.
                if (StringUtil.isEmptyIgnoreNull(shikkoNum)) {
                    // 建玉の決済可能数量はnullの時、評価損益がないので、0をセットする。
                    position.setHyokaSonekiKin("0");
                    return true;
                }
            } else {
                shikkoNum = position.getPositionNum();
            }
            // 保有枚数
            BigDecimal positionNum = new BigDecimal(shikkoNum);

            // 通貨単位を取得（ロット）
            BigDecimal tranUnit = ProductsInfo.getInstance().getTradeUnit(onlyShohinCd);

            // 単位から計算した決済数量。（ロットより）
            BigDecimal calcPositionNum = positionNum;
            // 決済レート。
            BigDecimal ordPrice = null;
            // 決済レート計算用。
            kehaiRate = new BigDecimal(positionRate);
            // The quantity is multiplied by the product's trade unit when ProductsInfo has one,
            // turning lots into currency units; without one the raw quantity is used. Commas are
            // stripped from the entry price, and the difference is always rate minus entry. For a
            // buy of USD/JPY at rate 110.50 from entry 110.00, 2 lots of 10,000 give 0.50 × 20,000
            // = 10,000 yen.
            if (tranUnit != null) {
                calcPositionNum = positionNum.multiply(tranUnit);
            }
            // 建値単価
            ordPrice = new BigDecimal(position.getYakujoKakakuKin().replaceAll(",", ""));
            // 建玉一通貨ペア分の評価損益を計算する。
            // 式は（決済レートー建値単価）*数量 (買い、売り問わず)
            hyokaSoneki = kehaiRate.subtract(ordPrice)
                    .multiply(calcPositionNum);

            // クロスの場合、評価損益
            if(isCross) {
                // セルレートを取得
                String sellKehai = crossCurrencyItems.getSellSairyoKehai();
                // For a cross pair the multiplier is the JPY pair's sell quote plus its buy quote,
                // which is twice the mid rate. When either quote is missing, the trade price times
                // 2 is used, then the settlement price times 2.
                String buyKehai = crossCurrencyItems.getBuySairyoKehai();
                if (!StringUtil.isEmptyIgnoreNull(sellKehai)
                        && !StringUtil.isEmptyIgnoreNull(buyKehai)) {
                    // 気配から取得
                    kakawari = new BigDecimal(sellKehai)
                            .add(new BigDecimal(buyKehai)) ;
                } else {
                    String transactionPrice = crossCurrencyItems.getTradePrice();
                    if (!StringUtil.isEmptyIgnoreNull(transactionPrice)) {
                        kakawari = new BigDecimal(transactionPrice).multiply(BigDecimal.valueOf(2));
                    } else {
                        String settlementPrice = crossCurrencyItems.getSettlementPrice();
                        if (!StringUtil.isEmptyIgnoreNull(settlementPrice)) {
                            kakawari = new BigDecimal(settlementPrice).multiply(BigDecimal.valueOf(2));
                        }
                    }
                }
                // 取得できない場合、整理しない
                if (kakawari == null) {
                    // With no conversion rate at all the result cannot be put in yen, so false is
                    // returned and no profit is stored.
                    return false;
                }
                // 決済レートを掛けて
                // 仲値で計算
                hyokaSoneki = hyokaSoneki.multiply(kakawari);
            }
            // 評価損益の丸め処理
            if (isCross) {
                // 2で割って
                // 四捨五入
                hyokaSoneki = hyokaSoneki.divide(BigDecimal.valueOf(2), 0, RoundingMode.HALF_UP);
            } else {
                // 評価損益の丸め処理
                hyokaSoneki = hyokaSoneki.setScale(0, RoundingMode.HALF_UP);
            }

            // 売りの場合、符号を反転する。
            if (baibai == FXConstCommon.BaibaiKbnEnum.SELL) {
                // Rounding happened just above. Cross results are halved, undoing the doubled
                // multiplier, and rounded half-up to whole yen in one divide. For a buy of EUR/USD
                // at 1.1050 from entry 1.1000, one lot of 10,000 gives 50; with quotes of 110.00
                // and 110.02, 50 × 220.02 = 11,001, halved to 5,500.5 and stored as 5,501. A sell
                // position's sign is then flipped.
                hyokaSoneki = hyokaSoneki.negate();
            }

            // 計算結果を設定する。
            position.setHyokaSonekiKin(hyokaSoneki.toPlainString());
            // The result is stored as a plain string without an exponent, such as "5501", and true
            // signals success.
            return true;
        }
        // Reached only when the product has no entry in the rate map.
        return false;
    }

    /**
     * 整数値から計数、小数点表示(数値かどうかをチェックしない）.
     *
     * @param origValue 対象
     * @return 確認後の値
     */
    public static String getIntegerDisplayString(String origValue) {
        String ret = "";
        if (!StringUtil.isEmptyIgnoreNull(origValue)) {
            try {
                String strSrc = origValue;
                // Exponent notation is expanded first, so "1.2E3" becomes "1200" and the digit
                // count below matches the printed digits.
                if (origValue.contains("E") || origValue.contains("e")) {
                    strSrc = new BigDecimal(origValue).toPlainString();

                }
                // Everything from the dot on is discarded, not rounded, so "1234567.89" keeps
                // "1234567".
                int dotIndex = strSrc.indexOf(".");
                if (dotIndex != -1) {
                    strSrc = strSrc.substring(0, dotIndex);
                }
                // Input such as ".5" leaves no integer digits and returns an empty string.
                if (StringUtil.isEmptyIgnoreNull(strSrc)) {
                    return ret;
                }
                int intLength = strSrc.length();
                // The pattern width follows the string length: 7 digits give "#,###,###" and print
                // "1,234,567". A leading minus counts toward the length but only adds an unused
                // position.
                String patternStr = getFormatString(intLength);
                DecimalFormat df = new DecimalFormat(patternStr);
                // Long.parseLong throws NumberFormatException for commas, other non-digits or
                // values beyond the long range, and the catch then returns the original text
                // unchanged. DecimalFormat uses the default locale's grouping symbol.
                ret = df.format(Long.parseLong(strSrc));
            } catch (NumberFormatException ex) {
                //10進数以外の場合、または非数値の場合の場その値をそのまま返却する。
                ret = origValue;
            }
        }
        return ret;
    }

    /**
     * 小数点から計数、小数点表示(数値かどうかをチェックしない）.
     *
     * @param origValue 対象
     * @param displayScale 計数しない小数点位置
     * @param roundingMode リソンマンモード
     * @return 確認後の値
     */
    public static String getDoubleDisplayString(String origValue, int displayScale,
                                                RoundingMode roundingMode) {
        String ret = "";
        if (!StringUtil.isEmptyIgnoreNull(origValue)) {
            try {
                String strSrc = origValue;
                if (origValue.contains("E") || origValue.contains("e")) {
                    strSrc = new BigDecimal(origValue).toPlainString();
                }
                StringBuilder patternSb;
                patternSb = new StringBuilder();
                // length is the digits before the dot plus one, or the whole length when there is
                // no dot, so the pattern gets one spare leading position.
                int dotIndex = strSrc.indexOf(".");
                int length;
                if(dotIndex == -1){
                    length = strSrc.length();
                }else{
                    length = dotIndex+1;
                }
                String patternStr;
                String patternStrTmp = getFormatString(length);
                // When there are fraction digits, that spare position becomes "0.", so at least
                // one integer digit prints, and one "0" per displayScale follows. For "1234.5678"
                // with scale 2, length is 5 and "##,###" becomes "##,##0.00".
                if (displayScale > 0) {
                    patternSb.append(patternStrTmp.substring(0, patternStrTmp.length()-1)).append("0.");
                } else {
                    patternSb.append(patternStrTmp);
                }
                for (int i = 0; i < displayScale; i++) {
                    patternSb.append("0");
                }

                patternStr = patternSb.toString();
                DecimalFormat df = new DecimalFormat(patternStr);
                // Commas are removed only here, just before parsing, so grouped input such as
                // "1,234.5" is accepted. The length computed earlier then includes the comma,
                // which only adds an unused position.
                String str = strSrc.replaceAll(",", "");
                // The value is rounded to displayScale with the given mode and then converted to
                // double for DecimalFormat. With HALF_UP the example above prints "1,234.57".
                ret = df.format(new BigDecimal(str).setScale(displayScale, roundingMode).doubleValue());
            } catch (NumberFormatException ex) {
                // 非数値の場合は、その値をそのまま返却する。
                ret = origValue;
            }
        }
        return ret;
    }

    /**
     * 小数点から計数、小数点表示(数値かどうかをチェックしない）.
     *
     * @param origValue 対象
     * @return 確認後の値
     */
    public static String getDoubleDisplayString(String origValue) {
        String ret = "";
        if (!StringUtil.isEmptyIgnoreNull(origValue)) {
            try {
                String strSrc = origValue;
                if (origValue.contains("E") || origValue.contains("e")) {
                    strSrc = new BigDecimal(origValue).toPlainString();
                }
                // The input's own number of fraction digits becomes the display scale, so no
                // digits are added or cut: "1234.500" gives "1,234.500" and "1234" gives "1,234".
                int dotIndex = strSrc.indexOf(".");
                int dLength;
                if(dotIndex == -1){
                    dLength = 0;
                }else{
                    dLength =  strSrc.substring(dotIndex+1).length();
                }
                // RoundingMode.DOWN leaves the value as it is here, because the scale equals the
                // input's own fraction length.
                ret = getDoubleDisplayString(strSrc, dLength, RoundingMode.DOWN);
            } catch (NumberFormatException ex) {
                // 非数値の場合は、その値をそのまま返却する。
                ret = origValue;
            }
        }
        return ret;
    }

    /**
     * NumberFormatStringを返する.
     * 例 ###,### or ###,###,###
     *
     * @param intLength Integer 整数の長さ
     * @return 3ケタごとカンマが入っているNumberFormatstring
     */
    private static String getFormatString(int intLength) {
        // Positions are prepended right to left, with a comma before every third one except the
        // leftmost. A count of 3 gives "###", 6 gives "###,###", 7 gives "#,###,###", and 0 gives
        // an empty pattern.
        StringBuilder formatStr = new StringBuilder();
        for (int i = 0; i < intLength; i++) {
            if ((i + 1) % 3 == 0 && i != intLength - 1) {
                formatStr.insert(0, ",#");
            } else {
                formatStr.insert(0, "#");
            }
        }
        return formatStr.toString();
    }

    /**
     * 正しい年月日チェック ("yyyyMMdd").
     *
     * @param yyyyMMdd 対象文字列
     * @return 確認結果(true:形式正しい、 false:形式正しくない)
     */
    public static boolean checkDateString(String yyyyMMdd) {
        if (StringUtil.isEmptyIgnoreNull(yyyyMMdd)) {
            return false;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects out-of-range fields, such as month 13 or February 30,
        // instead of rolling them into the next month.
        formatter.setLenient(false);    // 厳密な妥当性チェック
        try {
            // Any parse failure returns false, and a successful parse returns true.
            formatter.parse(yyyyMMdd);
            return true;
        } catch (Exception e) {
            // パース不可
            return false;
        }
    }

    /**
     * 注文状況を求める.
     *
     * @param requestStatusKbn 注文状態区分
     * @param cancelReasonKbn 取消理由
     * @param tslSettingStatusKbn トレール設定状態区分
     * @return 注文状況
     */
    public static String getChumonJokyo(String requestStatusKbn, String cancelReasonKbn, String tslSettingStatusKbn) {
        if (StringUtil.isEmptyIgnoreNull(requestStatusKbn)) {
            return "";
        }

        // Unknown or empty status codes give an empty label.
        FXConstCommon.ChumonStatusKbnEnum requestStatusEnum = FXConstCommon.ChumonStatusKbnEnum.getEnum(requestStatusKbn);

        if (requestStatusEnum == null) {
            return "";
        }

        switch (requestStatusEnum) {
            // For a waiting order, a recognized trail status takes precedence over the generic
            // waiting label.
            case WAITING:
                // 待機中の場合
                if (!StringUtil.isEmptyIgnoreNull(tslSettingStatusKbn)) {
                    FXConstCommon.TrailStatusKbnEnum trailStatusEnum = FXConstCommon.TrailStatusKbnEnum.getEnum(tslSettingStatusKbn);
                    if (trailStatusEnum != null) {
                        return trailStatusEnum.getName();
                    }
                }
                return requestStatusEnum.getName();
            // A cancelled order shows the cancellation reason's name when that code is recognized,
            // and otherwise the generic status name.
            case CANCELLED:
                // 取消の場合
                if (!StringUtil.isEmptyIgnoreNull(cancelReasonKbn)) {
                    FXConstCommon.CancelReasonKbnEnum cancelReasonEnum = FXConstCommon.CancelReasonKbnEnum.getEnum(cancelReasonKbn);
                    if (cancelReasonEnum != null) {
                        return cancelReasonEnum.getName();
                    }
                }
                return requestStatusEnum.getName();
            default:
                return requestStatusEnum.getName();
        }
    }

    /**
     * DatePickerDialogのTextSizeを変更
     * @param datePickerDialog 日付設定
     * @param unit 単位
     * @param size サイズ
     */
    public static void setDatePickerDialogTextSize(DatePickerDialog datePickerDialog, int unit, float size) {
        // The DatePicker is read from the dialog's private field "mDatePicker" by reflection.
        // getDeclaredField looks only at the runtime class itself, and a listed reflection failure
        // is swallowed, leaving the sizes unchanged.
        try {
            java.lang.reflect.Field startDatePickerField = datePickerDialog.getClass().getDeclaredField("mDatePicker");
            startDatePickerField.setAccessible(true);

            DatePicker datePicker = (DatePicker) startDatePickerField.get(datePickerDialog);
            setDatePickerTextSize(datePicker, unit, size);

        } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }

    /**
     * DatePickerのテキストサイズを変更する。
     * @param datePicker カレンダー
     * @param unit 単位
     * @param textSize テキストサイズ
     */
    public static void setDatePickerTextSize(DatePicker datePicker, int unit, float textSize) {
        if (datePicker == null) {
            return;
        }
        // The year, month and day pickers are found through the framework's own view IDs, resolved
        // by name in the "android" package.
        List<String> idList = new ArrayList<String>(Arrays.asList("year", "month", "day"));

        for (String str : idList) {
            int pickerId = Resources.getSystem().getIdentifier(str, "id", "android");

            // NumberPicker
            View view = datePicker.findViewById(pickerId);
            // Only a ViewGroup result is searched. If an ID is absent or is not a container, that
            // field is skipped.
            if (view instanceof ViewGroup) {
                ViewGroup layout = (ViewGroup) view;
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View viewNum = layout.getChildAt(i);
                    // Only the first EditText child in each picker is resized, and the search
                    // stops there.
                    if(viewNum instanceof EditText) {
                        EditText et = (EditText) viewNum;
                        et.setTextSize(unit,textSize);
                        break;
                    }
                }
            }
        }
    }
    /**
     * todayとweekendを変換する。
     *
     * @param preferences 共通Preference
     * @param valueStr 更新値
     * @return 変換後の値
     */
    public static String convertPresetYukokigen(SharedPreferences preferences, String valueStr) {
        // Conversion and saving happen only when preferences is present and the value has at least
        // two characters. A one-character or empty value is returned unchanged and not stored.
        if (preferences != null && !StringUtil.isEmptyIgnoreNull(valueStr) && valueStr.length() > 1) {
            SharedPreferences.Editor editor = preferences.edit();
            // The mapping: "02" becomes WEEKEND's code, "99" becomes NO_LIMIT's code, and any
            // other value becomes TODAY's code.
            if (StringUtil.equals(valueStr, "02")) {
                valueStr = FXConstCommon.ChumonYukoKigenKbnEnum.WEEKEND.getCode();
            } else if (StringUtil.equals(valueStr, "99")) {
                valueStr = FXConstCommon.ChumonYukoKigenKbnEnum.NO_LIMIT.getCode();
            } else {
                valueStr = FXConstCommon.ChumonYukoKigenKbnEnum.TODAY.getCode();
            }
            // The converted code is saved under "preset_chumon_yukokigen" with apply(), which
            // writes asynchronously, and the same code is returned.
            editor.putString("preset_chumon_yukokigen", valueStr);
            editor.apply();
        }
        // 変更後を返却する。
        return valueStr;
    }

    /**
     * 値が空の場合は非表示にし、そうでない場合は値を表示する。
     *
     * @param cnt TextView
     * @param value String
     */
    public static void setTextOrSpace(TextView cnt, String value) {
        if (cnt == null) {
            return;
        }
        // INVISIBLE keeps the view's space so the surrounding layout does not shift. "0" is set as
        // placeholder text.
        if (StringUtil.isEmptyIgnoreNull(value)) {
            cnt.setText("0");
            cnt.setVisibility(View.INVISIBLE);
        } else {
            cnt.setText(value);
            cnt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 表示しない商品を取得する。
     *
     * @param context Context
     * @return 表示しない商品リスト
     */
    public static List<String> getExcludedCurrencyList(Context context){

        // With a null context the result is an empty ArrayList. Otherwise it is the fixed-size
        // Arrays.asList view of the resource array, so callers cannot add or remove elements.
        List<String> array =new ArrayList<>();
        try {
            if (context != null) {
                // A missing array resource is caught and leaves the empty list.
                String[] exclusionList = context.getResources().getStringArray(R.array.rate_invisible);
                array = Arrays.asList(exclusionList);
            }
        } catch (Resources.NotFoundException e) {
        }
        return array;
    }
    /**
     * スピナーのデフォルト選択を読み込む（設定画面用）
     * 引値：symbolSpinnerList：商品スピナーに表示する配列　preferences：共通Preference
     * 戻り値：スピナーのデフォルト選択位置の数字
     */
    public static int getDefaultShohinSelectForSetting(List<SymbolSpinnerEntity> symbolSpinnerList, SharedPreferences preferences) {
        // The saved symbol is compared with each spinner entry. No saved value, or no match,
        // returns 0.
        String shohinCd = preferences.getString("shohin_default", "");
        int ret = 0;
        for(int i =0; i < symbolSpinnerList.size(); i++) {
            String symbolStr = symbolSpinnerList.get(i).getStrSymbol();
            if(StringUtil.equals(shohinCd,symbolStr)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * スピナーのデフォルト選択を読み込む(商品スピナーの表示配列に未選択行などある場合に使用)
     * 引値：symbolSpinnerList：商品スピナーに表示する配列　preferences：共通Preference
     * 戻り値：スピナーのデフォルト選択位置の数字
     */
    public static int getDefaultShohinSelectInTrade(List<SymbolSpinnerEntity> symbolSpinnerList, SharedPreferences preferences) {
        int tmpRet = getDefaultShohinSelectForSetting(symbolSpinnerList, preferences);
        int ret = 0;
        // The trade spinner lacks the setting list's leading row, so positions shift down by one:
        // setting position 3 maps to 2, and 0 stays 0.
        if(tmpRet > 0) {
            ret = tmpRet-1;
        }
        return ret;
    }

    /**
     * スピナーのデフォルト選択を保存する（設定画面用）
     * 引値：selectPostion：商品スピナーの選択位置　symbolSpinnerList:商品スピナー配列 preferences：共通Preference
     */
    public static void saveDefaultShohinSelectForSetting(int selectPostion, List<SymbolSpinnerEntity> symbolSpinnerList,SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        // selectPostion must be a valid index into symbolSpinnerList, or get throws. The write
        // uses apply().
        editor.putString("shohin_default", symbolSpinnerList.get(selectPostion).getStrSymbol());
        editor.apply();
    }

    /**
     * メールアドレスの部分を部分隠す。
     * @param mail メールアドレス
     * @return String
     */
    public static String getMailDisplay(String mail) {
        if (StringUtil.isEmptyIgnoreNull(mail)) {
            return "";
        }

        // Only the first "@" is considered. With no "@", or with "@" as the first character, the
        // address is returned as it is.
        int aIndex = mail.indexOf("@");
        if (aIndex <= 0) {
            // @文字がない、または先頭の時、そのまま表示
            return mail;
        }

        StringBuilder sb = new StringBuilder();
        String disPlayStr;
        //  aIndexより4文字以上の場合、3文字開けて伏字にする
        if (aIndex > 3) {
            // With four or more characters before "@", the first three stay and the rest of the
            // local part is masked, so "abcdef@x" becomes "abc***@x".
            int startIndex = 3;
            for (int index  =startIndex ; index < aIndex; index++) {
                sb.append("*");
            }

            disPlayStr = mail.substring(0, 3) + sb.toString() + mail.substring(aIndex);
        } else  {
            // index =1 の場合、@の前には全部伏字
            if (aIndex == 1) {
                // A one-character local part is fully masked, so "a@x" becomes "*@x".
                disPlayStr = "*" + mail.substring(aIndex);
            } else {
                // aIndex 2 or 3 の場合、1文字開けて伏字にする。
                int startIndex = 1;
                // Two or three characters keep only the first, so "ab@x" becomes "a*@x" and
                // "abc@x" becomes "a**@x".
                for (int index = startIndex; index < aIndex; index++) {
                    sb.append("*");
                }
                disPlayStr = mail.substring(0, 1) + sb.toString() + mail.substring(aIndex);
            }
        }

        return disPlayStr;
    }

    /**
     * パスワード表示・非表示切替
     * @param isShow パスワードを表示するか
     * @param editTexts パスワード
     */
    public static void changePwView(boolean isShow, List<EditText> editTexts) {

        for(EditText editText:editTexts) {
            if(isShow) {
                // Showing switches every field to the visible-password variation, and hiding
                // switches it back to the masked password variation.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                // パスワードを伏字にしにする
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    /**
     * パスワード表示・非表示切替
     * @param context Activity
     * @param editText EditText
     * @param checkBox チェックボックス
     */
    public static void changeText(final Activity context, EditText editText, final CheckBox checkBox) {
        // The save checkbox is unchecked when it was checked. The cursor position is read first
        // and restored afterwards, and the context is not used.
        int cur = editText.getSelectionStart();
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
        }
        editText.setSelection(cur);
    }
    /**
     * パスワード保存、または削除
     * @param context Activity
     * @param editText EditText
     * @param checkBox チェックボックス
     */
    public static void saveAndDeleteTradePassword(Activity context, EditText editText, CheckBox checkBox) {
        int cur = editText.getSelectionStart();
        if(checkBox.isChecked()) {
            // selectAll moves the selection, so the cursor saved above is restored at the end in
            // both branches.
            editText.selectAll();
            // The field text is stored under "trade_pw" in the encrypted preferences file.
            // Unchecking removes that key instead.
            saveString(context,"trade_pw",editText.getText().toString());
        } else {
            removeString(context,"trade_pw");
        }
        editText.setSelection(cur);
    }

    /**
     * 暗号化用のマスターキーを取得する。
     * @param context 呼び元
     * @return マスターキー
     * @throws Exception
     */
    private static MasterKey getMasterKey(Context context) throws Exception {
        // The AES256_GCM master key lives in the Android Keystore under the library's default
        // alias, so building it again on each call refers to the same key.
        return new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
    }

    /**
     * 暗号化共通収納ファイルを読み出す。
     * @param context　呼び元
     * @return 暗号化共通収納ファイル。取得できない場合はnull
     */
    private static SharedPreferences getEncryptedSharedPreferences(Context context) {
        try {
            // Preference keys are encrypted with AES256_SIV, which is deterministic, so a key name
            // always maps to the same stored entry. Values use AES256_GCM, and the file is named
            // "global_save_parameter_key".
            return EncryptedSharedPreferences.create(
                    context,
                    "global_save_parameter_key",
                    getMasterKey(context),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            // Any failure, such as a keystore error, is logged and reported as null, which the
            // callers below treat as having no storage.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 暗号化共通収納ファイルに保存する。
     * @param context 実行元
     * @param key 保存するキー
     * @param str 文字列
     */
    public static void saveString(Context context, String key, String str) {
        // Nothing is saved when the file cannot be opened. apply() commits asynchronously.
        SharedPreferences pref = getEncryptedSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, str);
            editor.apply();
        }
    }

    /**
     * 暗号化共通収納ファイルから読み出す。
     * @param context　呼び元
     * @param key キー
     * @param defValue 初期値
     * @return 　読み出し結果
     */
    public static String getString(Context context, String key, String defValue) {
        // defValue is returned both when the key is absent and when the file cannot be opened.
        SharedPreferences pref = getEncryptedSharedPreferences(context);
        if (pref != null) {
            return pref.getString(key, defValue);
        }
        return defValue;
    }

    /**
     * 暗号化ファイルから指定パラメータを削除する。
     * @param context 実行元
     * @param key キー
     */
    public static void removeString(Context context, String key) {
        // Removing a missing key, or failing to open the file, has no effect and raises nothing.
        SharedPreferences pref = getEncryptedSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.apply();
        }
    }


    /**
     * パスワードチェック
     * @param context Activity
     * @param editText　パスワード
     * @return String
     */
    public static String checkPassword(final Activity context, EditText editText) {
        return "";
    }
}
