/*
 * Static helpers that show and close the app's dialogs, read the error list in a ClientAgent reply
 * header, and log out or end the process. Shared state lives on the application object, cast to
 * GlobalInfo: the low-memory, finish-app, back-to-login and network-error dialogs, the current
 * activity, the modal list, and the tab and login screens. Dialogs are built by showDialog and
 * then stored in GlobalInfo, and the order matters. DialogOnClickHandler picks its action by
 * comparing the clicked dialog with those stored references, and canShowDialog checks the same
 * references to hold back new dialogs while a blocking one is up.
 */
package elnenia.com.stock365.mobile.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon.ReplyResultEnum;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ModalBaseListActivity;
import elnenia.com.stock365.mobile.util.DialogOnKeyListernerImpl;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.util.StringUtil;

public class BaseUtil {


    /**
     * 初期化エラー時にダイアログを出す
     *
     * @param activity 画面
     * @param runRec   再実行時処理
     * @param cancel   キャンセル時処理
     */
    public static AlertDialog showInitFailedRetryDialog(Activity activity, DialogInterface.OnClickListener runRec, DialogInterface.OnClickListener cancel) {
        String strMessage = FXCommonUtil.getShowMessage(activity, "initialize_failed");
        String retryLabel = "再実行";
        String cancelLabel = "キャンセル";
        // Goes through FXCommonUtil.showDialog rather than showDialog below. It does not consult
        // canShowDialog, and the result is not stored in GlobalInfo, so it can appear over a
        // blocking dialog and DialogOnClickHandler would not recognise it.
        return FXCommonUtil.showDialog(null, strMessage, retryLabel, cancelLabel, activity, runRec, cancel);
    }

    /**
     * ログアウト処理
     */
    public static void showNeedBackToLoginDialog(Activity activity, String loginFailedMsg) {
        // Nothing is shown for an empty or null message, or while canShowDialog refuses. With both
        // labels null, showDialog falls back to a single positive "OK" button.
        if (canShowDialog(activity) && !StringUtil.isEmptyIgnoreNull(loginFailedMsg)) {
            String btn1 = null;
            String btn2 = null;
            DialogOnClickHandler handler = new DialogOnClickHandler(activity);
            // 共通ダイアログ 表示
            AlertDialog dialog = BaseUtil.showDialog(null, loginFailedMsg, btn1, btn2, activity, handler, null);
            // ダイアログを保存するためのグローバル情報
            ((GlobalInfo) activity.getApplication()).setNeedBackToLoginDialog(dialog);
        }
    }

    /**
     * アプリ終了ダイアログを表示
     */
    public static AlertDialog showNeedFinishAppDialog(Activity activity, String errorMessage) {
        // Same flow as showNeedBackToLoginDialog. The stored finish-app dialog makes
        // DialogOnClickHandler call finishApp on its button, and null is returned when nothing was
        // shown.
        if (canShowDialog(activity) && !StringUtil.isEmptyIgnoreNull(errorMessage)) {
            String btn1 = null;
            String btn2 = null;
            DialogOnClickHandler handler = new DialogOnClickHandler(activity);
            // 共通ダイアログ 表示
            AlertDialog dialog = BaseUtil.showDialog(null, errorMessage, btn1, btn2, activity, handler, null);
            // ダイアログを保存するためのグローバル情報
            ((GlobalInfo) activity.getApplication()).setNeedFinishAppDialog(dialog);
            return dialog;
        }
        return null;
    }

    /**
     * ダイアログを表示できるか
     */
    public static boolean canShowDialog(Activity activity) {
        // A finishing or null activity cannot own a dialog. The three checks below make the
        // low-memory, finish-app and back-to-login dialogs exclusive: while any of them is
        // showing, callers show nothing new. The network-error dialog is not checked here;
        // showNetworkErrDialog tests it separately.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
        AlertDialog lowMemDialog = globalInfo.getLowMemoryDialog();
        if (lowMemDialog != null && lowMemDialog.isShowing()) {
            return false;
        }
        AlertDialog needFinishDialog = globalInfo.getNeedFinishAppDialog();
        if (needFinishDialog != null && needFinishDialog.isShowing()) {
            return false;
        }
        AlertDialog needBackToDialog = globalInfo.getNeedBackToLoginDialog();
        if (needBackToDialog != null && needBackToDialog.isShowing()) {
            return false;
        }
        return true;
    }

    /**
     * 返信ヘッダにエラー有無判断
     *
     * @param msg 返信
     * @return 返信ヘッダ情報
     */
    public static ReplyHeaderInfo isReplyOkNotShowErr(Activity activity, ClientAgentMessage msg) {
        // The result starts as OK with empty code and message, and it stays that way unless status
        // is "NG" and an error list is present. A header with "NG" and no errorInfoList therefore
        // still reads as OK.
        ReplyHeaderInfo info = new ReplyHeaderInfo();

        // ヘッダ取得
        ClientAgentMessageHeader header = msg.getHeader();
        // ステータス取得
        String status = (String) header.getFieldValue("status");
        if (StringUtil.equals("NG", status)) {
            Object obj = header.getFieldValue("errorInfoList");
            if (obj != null) {
                List<MappedRecordData> infoList = (List<MappedRecordData>) obj;
                boolean err3 = false;
                String err3Msg = null;
                boolean err2 = false;
                String err2Msg = null;
                // Entries are read in list order. errCode is overwritten on every pass, so the
                // returned code is that of the last entry read, or of the level "4" entry that
                // stopped the loop.
                for (MappedRecordData sub : infoList) {
                    String errCode = (String) sub.getFieldValue("errorCode");
                    String errLevel = (String) sub.getFieldValue("errorLevelType");
                    String errMsg = (String) sub.getFieldValue("errorMessage");
                    errMsg = errMsg.replaceAll("<br>", "\n");
                    info.setErrCode(errCode);
                    // All four spellings of the HTML line break become newlines, so the message
                    // can go straight into a dialog.
                    errMsg = errMsg.replaceAll("<br/>", "\n").replaceAll("<BR>", "\n").replaceAll("<BR/>", "\n");
                    // Level "4" wins outright: it returns at once with HAS_ERR, back-to-login set,
                    // and its own message, and any later entries are never read.
                    if (StringUtil.equals(errLevel, "4")) {
                        info.setResult(ReplyResultEnum.HAS_ERR);
                        info.setNeedBackToLogin(true);
                        info.setErrMsg(errMsg);
                        return info;
                    } else if (StringUtil.equals(errLevel, "3")) {
                        err3 = true;
                        // Only the first level "3" message is kept as the fallback text. Later
                        // level "3" entries still mark err3 and may still set back-to-login.
                        if (err3Msg == null) {
                            err3Msg = errMsg;
                        }
                        if (StringUtil.equals(errCode, "CG-02001")
                                || StringUtil.equals(errCode, "CG-02004")
                                || StringUtil.equals(errCode, "NH-02000")
                                || StringUtil.equals(errCode, "CG-02003")) {
                            info.setNeedBackToLogin(true);
                            // The empty check relies on errMsg defaulting to "", so the first
                            // back-to-login message found wins over later ones.
                            if (StringUtil.isEmptyIgnoreNull(info.getErrMsg())) {
                                // For CG-02003 the server text is replaced by the app's own string
                                // resource.
                                if (StringUtil.equals(errCode, "CG-02003")) {
                                    errMsg = activity.getString(R.string.cg_02003_msg);
                                }
                                info.setErrMsg(errMsg);
                            }
                        }
                    } else if (StringUtil.equals(errLevel, "2")) {
                        err2 = true;
                        if (err2Msg == null) {
                            err2Msg = errMsg;
                        }
                        // At level "2", only NH-02000 asks for a return to login. Other levels,
                        // such as "1", are ignored altogether.
                        if (StringUtil.equals(errCode, "NH-02000")) {
                            info.setNeedBackToLogin(true);
                            if (StringUtil.isEmptyIgnoreNull(info.getErrMsg())) {
                                info.setErrMsg(errMsg);
                            }
                        }
                    }
                }

                // Level "3" outranks level "2" for the final text, unless a back-to-login entry
                // has already set the message. Example: entries [level 3 "X" code other, level 2
                // "Y" code NH-02000]. Here "Y" is set while looping, err3 is true, but
                // back-to-login keeps "Y" rather than "X". The result is HAS_ERR.
                if (err3) {
                    if (!info.isNeedBackToLogin()) {
                        info.setErrMsg(err3Msg);
                    }
                    info.setResult(ReplyResultEnum.HAS_ERR);
                } else if (err2) {
                    if (!info.isNeedBackToLogin()) {
                        info.setErrMsg(err2Msg);
                    }
                    info.setResult(ReplyResultEnum.HAS_ERR);
                }
            }
        }
        return info;
    }

    /**
     * アプリ終了
     *
     * @param activity 画面
     */
    public static void finishApp(Activity activity) {
        // 画面クローズ
        closeModalAndDialog(activity);

        // The modal screens and dialogs are closed first; then the tab and login screens are
        // finished before the process is killed.
        GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
        TabScreenActivity tabScreenActivity = globalInfo.getTabScreenActivity();
        if (tabScreenActivity != null) {
            tabScreenActivity.finish();
        }
        if (globalInfo.getLoginActivity() != null) {
            globalInfo.getLoginActivity().finish();
        }
        // The process ends here, so no code after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * @param activity        画面
     * @param needCloseScreen 画面をクローズか
     */
    public static void logout(Activity activity, boolean needCloseScreen) {
        // The default ClientAgent is stopped on every call. With needCloseScreen false, stopping
        // it is all that happens.
        ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        clientAgent.stop();
        if (needCloseScreen) {
            // 画面クローズ
            closeModalAndDialog(activity);
            // グローバル画面取得
            GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
            if (globalInfo.getTabScreenActivity() != null) {
                // タブ画面クローズ
                TabScreenActivity tabScreenActivity = globalInfo.getTabScreenActivity();
                // RESULT_CANCELED is what the tab screen's starter receives as its result.
                tabScreenActivity.setResult(Activity.RESULT_CANCELED);
                tabScreenActivity.finish();
            }

            // The login screen's components are re-enabled so the user can log in again. This step
            // needs a login activity to be registered in GlobalInfo.
            globalInfo.getLoginActivity().enableComponent(true);
        }
    }

    /**
     * ログアウト処理 (メニューから)
     *
     * @param activity 画面
     */
    public static void logoutFromMenu(Activity activity) {
        Context context = activity.getApplicationContext();
        String btn1 = context.getString(R.string.yes);
        String btn2 = context.getString(R.string.no);
        String msg = context.getString(R.string.confirm_finish_app);
        DialogOnClickHandler handler = new DialogOnClickHandler(activity) {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                super.onClick(dialog, which);
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
                    clientAgent.stop();
                    BaseUtil.finishApp(activity);
                }
            }
        };
        // The confirmation is stored as the finish-app dialog, so canShowDialog blocks other
        // dialogs while it is up.
        AlertDialog dialog = FXCommonUtil.showDialog(null, msg, btn1, btn2, activity, handler, null);
        ((GlobalInfo) activity.getApplication()).setNeedFinishAppDialog(dialog);
    }

    /**
     * 画面、ダイアログクローズ
     *
     * @param activity 画面
     */
    public static void closeModalAndDialog(Activity activity) {
        // Dialogs are closed before their screens are finished. closeAllDialog does nothing while
        // the low-memory dialog is showing.
        closeAllDialog(activity);
        GlobalInfo app = (GlobalInfo) activity.getApplication();
        List<Activity> listModalActivity = app.getModalActivityList();
        for (Activity a : listModalActivity) {
            if (a == null) {
                continue;
            }
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        // The list is emptied so that the finished screens are not kept or finished a second time.
        listModalActivity.clear();
    }

    /**
     * 全ダイアログクローズ
     *
     * @param activity 画面
     */
    public static void closeAllDialog(Activity activity) {
        GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
        AlertDialog alertDialog = globalInfo.getLowMemoryDialog();
        // While the low-memory dialog is showing, no dialog is closed, and that dialog itself is
        // never closed here.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        // アプリ終了ダイアログ
        dismissDialog(globalInfo.getNeedFinishAppDialog());
        // Each reference is cleared after dismissal so later identity checks in
        // DialogOnClickHandler and canShowDialog no longer match it.
        globalInfo.setNeedFinishAppDialog(null);

        // ログイン画面リターンダイアログ
        dismissDialog(globalInfo.getNeedBackToLoginDialog());
        globalInfo.setNeedBackToLoginDialog(null);

        // ネットワークエラーダイアログ
        dismissDialog(globalInfo.getNetworkErrDialog());
        globalInfo.setNetworkErrDialog(null);

        // 現在表示中の画面
        Activity currentActivity = globalInfo.getCurrentActivity();
        // Only the current screen's own dialog is closed, picked by its type. Screens of other
        // types keep theirs.
        if (currentActivity instanceof TabScreenActivity) {
            dismissDialog(globalInfo.getTabDialog());
            globalInfo.setTabDialog(null);
        } else if (currentActivity instanceof ModalBaseActivity) {
            ModalBaseActivity modalActivity = (ModalBaseActivity) currentActivity;
            dismissDialog(modalActivity.getDialog());
            modalActivity.setDialog(null);
        } else if (currentActivity instanceof ModalBaseListActivity) {
            ModalBaseListActivity modalListActivity = (ModalBaseListActivity) currentActivity;
            dismissDialog(modalListActivity.getDialog());
            modalListActivity.setDialog(null);
        }
    }

    /**
     * ダイアログ閉じる
     *
     * @param dialog ダイアログ
     */
    public static void dismissDialog(AlertDialog dialog) {
        // Only a showing dialog whose owner activity is set and not finishing is dismissed.
        // Dialogs built by showDialog get their owner set there.
        if (dialog != null && dialog.isShowing()) {
            Activity needFinishAppOwner = dialog.getOwnerActivity();
            if (needFinishAppOwner != null && !needFinishAppOwner.isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * プログレスバーを表示
     *
     * @param activity 画面
     * @param isShow   show/hide
     */
    public static void displayProgressBar(Activity activity, boolean isShow) {
        // 現在表示中の画面
        Activity currentActivity = ((GlobalInfo) activity.getApplication()).getCurrentActivity();
        // Each screen type keeps its own progress dialog. It is created on the first show and
        // reused afterwards, and hiding only dismisses it.
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }

        // タブメイン画面
        boolean isTabActivity = currentActivity instanceof TabScreenActivity;
        AlertDialog dialog = null;
        if (isTabActivity) {
            TabScreenActivity tabActivity = (TabScreenActivity) currentActivity;
            dialog = tabActivity.getProgressBarDialog();
        } else if (currentActivity instanceof ModalBaseActivity) {
            ModalBaseActivity modalActivity = (ModalBaseActivity) currentActivity;
            dialog = modalActivity.getProgressBarDialog();
        } else if (currentActivity instanceof ModalBaseListActivity) {
            ModalBaseListActivity modalListActivity = (ModalBaseListActivity) currentActivity;
            dialog = modalListActivity.getProgressBarDialog();
        }
        if (isShow) {
            if (dialog != null) {
                dialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setOnKeyListener(new DialogOnKeyListernerImpl());
                builder.setCancelable(false);
                // builder.show() makes the dialog first, and setContentView then replaces its
                // whole content with the progress layout. Being non-cancelable with the key
                // listener keeps it from being closed by the user.
                dialog = builder.show();
                dialog.setOwnerActivity(currentActivity);
                View layout = currentActivity.getLayoutInflater().inflate(R.layout.layout_progress_bar, null);
                // The empty click listener takes taps on the layout so they do nothing.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // なにも行わない
                    }
                });
                dialog.setContentView(layout);
                // The new dialog is kept on the screen so the next hide call can find and dismiss
                // it.
                if (isTabActivity) {
                    TabScreenActivity tabActivity = (TabScreenActivity) currentActivity;
                    tabActivity.setProgressBarDialog(dialog);
                } else if (currentActivity instanceof ModalBaseActivity) {
                    ModalBaseActivity modalActivity = (ModalBaseActivity) currentActivity;
                    modalActivity.setProgressBarDialog(dialog);
                } else if (currentActivity instanceof ModalBaseListActivity) {
                    ModalBaseListActivity modalListActivity = (ModalBaseListActivity) currentActivity;
                    modalListActivity.setProgressBarDialog(dialog);
                }
            }
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 「低メモリ」ダイアログ表示
     *
     * @param activity 画面
     */
    public static void showLowMemoryDialog(Activity activity) {
        GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
        // The dialog is owned by the current screen, not the activity passed in. canShowDialog is
        // not consulted, so this dialog can appear over the others.
        Activity current = globalInfo.getCurrentActivity();
        if (current == null || current.isFinishing()) {
            return;
        }
        String lowMemoryMessage = FXCommonUtil.getShowMessage(activity, "low_memory");
        String btn1 = null;
        String btn2 = null;
        DialogOnClickHandler handler = new DialogOnClickHandler(current);
        AlertDialog dialog1 = BaseUtil.showDialog(null, lowMemoryMessage, btn1, btn2, current, handler, null);
        // Once stored, it blocks other dialogs through canShowDialog, and its button leads to
        // finishApp through DialogOnClickHandler.
        globalInfo.setLowMemoryDialog(dialog1);
    }

    /**
     * ダイアログ ボタンを表示
     *
     * @param titleStr   ダイアログのタイトル
     * @param messageStr ダイアログのメッセージ
     * @param okStr      OKボタンのラベル
     * @param cancelStr  キャンセルボタンのラベル
     * @param activity   画面
     * @param okOCL      クリックメッセージ ボタン <strong>ok</strong>.
     * @param cancalOCL  クリックメッセージ ボタン <strong>cancel</strong>.
     */
    public static AlertDialog showDialog(String titleStr, String messageStr, String okStr, String cancelStr, Activity activity,
                                         DialogInterface.OnClickListener okOCL, DialogInterface.OnClickListener cancelOCL) {
        AlertDialog dialog = null;
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleStr).setMessage(messageStr);
        // An empty OK label becomes "OK". With no cancel label, one positive button runs okOCL.
        // With both labels, the cancel label goes on the positive button and the OK label on the
        // negative one. Example: okStr "Yes", cancelStr "No" gives a positive "No" calling
        // cancelOCL and a negative "Yes" calling okOCL.
        if (StringUtil.isEmptyIgnoreNull(okStr)) {
            okStr = "OK";
        }
        if (StringUtil.isEmptyIgnoreNull(cancelStr)) {
            builder.setPositiveButton(okStr, okOCL);
        } else {
            builder.setPositiveButton(cancelStr, cancelOCL);
            builder.setNegativeButton(okStr, okOCL);
        }
        builder.setOnKeyListener(new DialogOnKeyListernerImpl());
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setOwnerActivity(activity);
        // Buttons exist only once the dialog is shown, so the custom button styling is applied in
        // onShow.
        dialog.setOnShowListener(new AlertDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog != null) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    FXCommonUtil.setCustomDialogButton(alertDialog);
                }
            }
        });
        // Any exception from show() is swallowed and null is returned. Callers then store null in
        // GlobalInfo.
        try {
            dialog.show();
            return dialog;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * ネットワークエラーダイアログ表示
     *
     * @param activity 画面
     * @param errCode  エラーメッセージ
     */
    public static AlertDialog showNetworkErrDialog(Activity activity, String errCode) {
        if (!canShowDialog(activity)) {
            return null;
        }
        GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
        AlertDialog networkErrDialog = globalInfo.getNetworkErrDialog();
        // Only one network-error dialog is shown at a time.
        if (networkErrDialog != null && networkErrDialog.isShowing()) {
            return null;
        }
        // The progress bar is hidden so it does not sit over the error dialog.
        BaseUtil.displayProgressBar(activity, false);
        DialogOnClickHandler handler = new DialogOnClickHandler(activity);
        String message = null;
        // A non-empty errCode is shown as the message text itself. Otherwise the E999901 message
        // is used.
        if (StringUtil.isEmptyIgnoreNull(errCode)) {
            message = FXCommonUtil.getShowMessage(activity, "E999901");
        } else {
            message = errCode;
        }
        // By showDialog's mapping, "reconnect" becomes the positive button and "app finish" the
        // negative one. One handler serves both, matching the retry and finish branches in
        // DialogOnClickHandler.
        AlertDialog dialog = BaseUtil.showDialog(null, message, activity.getString(R.string.app_finish),
                activity.getString(R.string.reconnect), activity, handler, handler);
        globalInfo.setNetworkErrDialog(dialog);
        return dialog;
    }

    /**
     * OnCreate後の判定
     *
     * @param activity 画面
     * @param bundle   保存された状態
     * @return "true"の時、正常
     */
    public static boolean onCreateCheck(Activity activity, Bundle bundle) {
        // Only a saved state carrying lowMemory=true stops creation. Both branches, and a null
        // ActivityManager, return false, so the caller should not go on. If the system is still
        // low on memory, the low-memory dialog is shown; otherwise the screen finishes and the
        // process is killed.
        if (bundle != null && bundle.getBoolean("lowMemory", false)) {
            ((GlobalInfo) activity.getApplication()).setHasEnoughMem(false);
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // メモリー取得
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memInfo);
                // 低メモリを確認
                if (memInfo.lowMemory) {
                    // 低メモリダイアログ
                    BaseUtil.showLowMemoryDialog(activity);
                } else {
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 返信ヘッダ情報
     */
    public static class ReplyHeaderInfo {
        // 対応方式 (okの場合、正常)
        private ReplyResultEnum result = ReplyResultEnum.OK;
        // ログイン画面を戻すか
        private boolean needBackToLogin = false;
        // エラーコード
        private String errCode = "";
        // エラーメッセージ
        private String errMsg = "";

        public ReplyResultEnum getResult() {
            return result;
        }

        public void setResult(ReplyResultEnum result) {
            this.result = result;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public boolean isNeedBackToLogin() {
            return needBackToLogin;
        }

        public void setNeedBackToLogin(boolean needBackToLogin) {
            this.needBackToLogin = needBackToLogin;
        }

        public String getErrCode() {
            return errCode;
        }

        public void setErrCode(String errCode) {
            this.errCode = errCode;
        }
    }

}
