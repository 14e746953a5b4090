/*
 * Lets the user set a new trading password. The two fields are checked locally, then sent as an
 * account/ChangeTradingPassword request through the default client agent, and a successful reply
 * returns to the tab screen. The tradePassChangeRequestOperation field links the request to its
 * callbacks: config() sets it, and the first reply, timeout, error or cancel clears it, so the
 * reply, timeout and error callbacks return early once it is null. enableComponent(false) locks
 * the form and shows the progress overlay while a request is pending, and each callback unlocks it
 * again.
 */
package elnenia.com.stock365.mobile.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;
import elnenia.com.stock365.mobile.util.PwLimitInputFilter;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentConfig;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * 設置交易密碼模塊
 *
 */
public class SetPasswordActivity extends ModalBaseActivity implements View.OnClickListener, DialogInterface.OnClickListener, AsyncReplyHandler {

    private EditText pwEditTv;            // 密碼輸入框
    private EditText confPwEditTv;        // 確認密碼輸入框

    private Button btnConfirm;
    private Button btnCancel;
    private CheckBox viewPwCheckBox;

    private AlertDialog appFinishDialog;                          // APP終了消息
    private LinearLayout progressLayout;

    /**
     * Handle of the pending password change. It is non-null only between asyncRequest in config()
     * and the first reply, timeout, error or cancel, and those callbacks use it to drop late
     * results.
     */
    private AsyncRequestOperation tradePassChangeRequestOperation;

    /**
     * Follows the enabled state set by enableComponent. While it is false, onClick returns at
     * once, so taps on the buttons or the overlay do nothing during a request.
     */
    private boolean clickable = true;                           // 是否可点击

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate, so the low-memory flag can still be recorded if the base
        // class throws.
        GlobalInfo globalInfo = (GlobalInfo) getApplication();
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            // If the base onCreate throws, the app records low memory and kills its own process
            // instead of running with a half-built activity.
            globalInfo.setHasEnoughMem(false);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        // When BaseUtil.onCreateCheck refuses this instance, no layout is set and every view field
        // stays null.
        if (!BaseUtil.onCreateCheck(this, savedInstanceState)) return;

        setContentView(R.layout.layout_set_password);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 初始化组件
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalInfo globalInfo = (GlobalInfo) getApplication();
        // Registers this activity in the application-wide GlobalInfo each time it comes to the
        // front.
        globalInfo.setCurrentActivity(this);
    }

    /**
     * 初始化布局
     */
    private void initComponent() {
        // 如果要在UI啟動的線程裡面進行通信的話，必須要解決禁停的問題
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The policy applies to the whole main thread, not only this screen, and stays in effect
        // after this activity finishes.
        StrictMode.setThreadPolicy(policy);

        btnCancel = (Button) findViewById(R.id.button_set_pass1);
        btnCancel.setOnClickListener(this);

        btnConfirm = (Button) findViewById(R.id.button_set_pass2);
        btnConfirm.setOnClickListener(this);

        pwEditTv = (EditText) findViewById(R.id.edit_pw);
        // setFilters replaces any filters from the layout. Each field gets its own
        // PwLimitInputFilter instance.
        pwEditTv.setFilters(new InputFilter[]{new PwLimitInputFilter()});

        confPwEditTv = (EditText) findViewById(R.id.edit_conf_pw);
        confPwEditTv.setFilters(new InputFilter[]{new PwLimitInputFilter()});

        viewPwCheckBox = (CheckBox) findViewById(R.id.pwd_check);
        viewPwCheckBox.setOnClickListener(this);

        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        // The overlay gets this listener so that taps on it are consumed. Its id matches no branch
        // in onClick, so a tap does nothing.
        progressLayout.setOnClickListener(this);
    }

    /**
     * false shows the overlay and disables both buttons, both fields and the check box; true hides
     * the overlay and enables them again. clickable is set first so onClick follows the same
     * state.
     */
    public void enableComponent(boolean enable) {
        clickable = enable;
        if (enable) {
            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
        }
        btnCancel.setEnabled(enable);
        btnConfirm.setEnabled(enable);
        pwEditTv.setEnabled(enable);
        confPwEditTv.setEnabled(enable);
        viewPwCheckBox.setEnabled(enable);
    }

    /**
     * 關閉軟件鍵盘
     */
    private void closeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard using the window token of each field, so it closes whichever
            // field had focus.
            imm.hideSoftInputFromWindow(confPwEditTv.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(pwEditTv.getWindowToken(), 0);
        }
    }

    /**
     * 監聽手機键盘
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and search are consumed and do nothing, so this screen is left only through its
        // buttons or through the app-finish dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 確認是否關閉APP
     */
    @Override
    public void back() {
        // This activity is passed as context and as the dialog's listeners. The returned dialog is
        // kept so the dialog onClick can tell it apart from other dialogs.
        appFinishDialog = FXCommonUtil.showDialog(null, this.getString(R.string.confirm_finish_app),
                this.getString(R.string.yes), this.getString(R.string.no), this, this, this);
        GlobalInfo globalInfo = (GlobalInfo) getApplication();
        globalInfo.setNeedFinishAppDialog(appFinishDialog);
    }

    /**
     * 選擇確認關閉APP時觸發此方法
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == appFinishDialog) {
            final GlobalInfo globalInfo = (GlobalInfo) getApplication();
            // The GlobalInfo reference is dropped for either answer. Only BUTTON_NEGATIVE goes on
            // to end the app; any other answer leaves this screen open.
            globalInfo.setNeedFinishAppDialog(null);
            // NO
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                // 退出（ログアウト）所有信息更新
                BaseUtil.finishApp(SetPasswordActivity.this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(!clickable) {
            return;
        }
        // The keyboard is closed before every action, including the show-password toggle.
        closeSoftKeyboard();
        int id = v.getId();
        if (id == R.id.button_set_pass1) {
            cancel();
        } else if (id == R.id.button_set_pass2) {
            config();
        } else if (id == R.id.pwd_check) {
            changePwView();
        }
    }

    /**
     * 取消按鈕處理
     */
    public void cancel() {
        // Goes to the tab screen without sending anything, so the password is left unchanged.
        moveToRate();
    }

    /**
     * 確認按鈕處理
     */
    public void config() {
        // Selecting all text in both fields means the next keystroke replaces the whole entry when
        // the user retypes after an error.
        pwEditTv.selectAll();
        confPwEditTv.selectAll();
        // Messages are added one per line. Each later stage runs only while errMsg is still empty,
        // so a single dialog shows the empty-field messages, or the length messages, or the
        // mismatch message, never a mix.
        String errMsg = "";

        String pwStr = pwEditTv.getText().toString();
        String confPwStr = confPwEditTv.getText().toString();

        // 輸入字數
        int pwLength = pwStr.length();
        int confPwLength = confPwStr.length();

        // 判斷密碼是否為空
        if (pwLength == 0) {
            errMsg += FXCommonUtil.getShowMessage(SetPasswordActivity.this, "not_input_set_pwd") + "\n";
            enableComponent(true);
        }

        // 判斷確認密碼是否為空
        if (confPwLength == 0) {
            errMsg += FXCommonUtil.getShowMessage(SetPasswordActivity.this, "not_input_conf_set_pwd") + "\n";
            enableComponent(true);
        }
        if (errMsg.isEmpty()) {
            // 密碼長度 - 最小 4個字符, 最大 47個字符
            if (pwLength < 4 || pwLength > 47) {
                // Example: a 3-character password with a 48-character confirmation fails both
                // checks and gives two lines; lengths of 4 and 47 both pass.
                errMsg += FXCommonUtil.getShowMessage(SetPasswordActivity.this, "invalid_set_pwd") + "\n";
            }

            // 確認密碼長度 - 最小 4個字符, 最大 47個字符
            if (confPwLength < 4 || confPwLength > 47) {
                errMsg += FXCommonUtil.getShowMessage(SetPasswordActivity.this, "invalid_conf_set_pwd") + "\n";
            }
            enableComponent(true);
        }

        if (errMsg.isEmpty()) {
            // Compared only after both lengths have passed. An exact, case-sensitive String match
            // is needed.
            if (!pwStr.equals(confPwStr)) {
                errMsg += FXCommonUtil.getShowMessage(SetPasswordActivity.this, "not_match_set_pwd") + "\n";
            }
            enableComponent(true);
        }

        // 存在錯誤時，顯示提示信息
        if (!errMsg.isEmpty()) {
            // The request is not sent, and the fields stay enabled for correction.
            FXCommonUtil.showDialog(null, errMsg, null, null, this, null, null);
            return;
        }

        FxApplicationInfo appInfo = FxApplicationInfo.getInstance();
        String lastRequestUrl = appInfo.getServerBaseUrl();
        String lastRequestWebRichUrl = appInfo.getWebRichUrl();
        ClientAgentContainer agentContainer = ClientAgentContainer.getInstance();
        ClientAgent agent = agentContainer.getDefaultClientAgent();

        // 確認URL是否更改，如果發生更改，更新通信設定
        if (!StringUtil.equals(lastRequestUrl, appInfo.getServerBaseUrl())
                || !StringUtil.equals(lastRequestWebRichUrl, appInfo.getWebRichUrl())) {
            // 获取初始化所需的URL
            ClientAgentConfig cfg = agent.getConfig();
            cfg.setProperty("service_base_url", appInfo.getServerBaseUrl());
            cfg.setProperty("webrich_service_url", appInfo.getWebRichUrl());
            agent.fireConfigChanged();
        }

        agentContainer.getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        agent.asyncStart();

        // 密碼設置
        final ClientAgentMessage tradePassChangeRequest = new MappedMessage();
        tradePassChangeRequest.getHeader().setMessageTypeId("account/ChangeTradingPassword");
        tradePassChangeRequest.setFieldValue("loginUserType", "0");                 // 登錄用戶種別
        tradePassChangeRequest.setFieldValue("passwordType", "0");                  // パスワード種別
        // Sent as an empty string; this screen has no field for a current password.
        tradePassChangeRequest.setFieldValue("tradingPassword", "");                // 使用パスワード(旧)
        tradePassChangeRequest.setFieldValue("newTradingPassword1", pwStr);         // 使用パスワード(新)
        // Both new values are sent, even though they were already checked to be equal above.
        tradePassChangeRequest.setFieldValue("newTradingPassword2", confPwStr);      // 確認パスワード(新)

        // The form is locked before asyncRequest, so no second submit can start while the reply is
        // pending. The returned operation is the handle that the callbacks check.
        enableComponent(false);
        tradePassChangeRequestOperation = agent.asyncRequest(tradePassChangeRequest, this, null);
    }
    /**
     * パスワードを表示する
     */
    public void changePwView() {
        // FXCommonUtil.changePwView switches both fields at once. The caret positions are saved
        // first and restored afterwards, so each caret stays where it was.
        int startIndexPw, startIndexConfPw;
        // 現在、カーソルの位置
        startIndexPw = pwEditTv.getSelectionStart();
        startIndexConfPw = confPwEditTv.getSelectionStart();

        List<EditText> editTexts = new ArrayList<>();
        editTexts.add(pwEditTv);
        editTexts.add(confPwEditTv);

        // The check box state after the click decides whether both fields become masked or plain.
        FXCommonUtil.changePwView(viewPwCheckBox.isChecked(), editTexts);

        // カーソルは移動しない
        pwEditTv.setSelection(startIndexPw);
        confPwEditTv.setSelection(startIndexConfPw);
    }

    /**
     * 遷移到 TabScreenActivity
     */
    private void moveToRate() {
        Intent intent = new Intent(SetPasswordActivity.this, TabScreenActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing TabScreenActivity in the task and closes
        // the activities above it. finish() also closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void reRequest() {
    }

    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object userData) {
        // The form is unlocked for every reply, even one of another message type.
        enableComponent(true);
        String typeId = reply.getHeader().getMessageTypeId();
        // 實施密碼設置指令時
        if (StringUtil.equals(typeId, "account/ChangeTradingPassword")) {

            // A null handle means the request has already been answered, cancelled, timed out or
            // failed, so this reply is ignored. Otherwise the handle is cleared so that a
            // duplicate reply is ignored too.
            if (tradePassChangeRequestOperation == null) return;
            tradePassChangeRequestOperation = null;

            // Only HAS_ERR stops here. Any other result counts as success.
            FXConstCommon.ReplyResultEnum replyResult = FXCommonUtil.isReplyOk(this, reply, null);

            // 回復情報異常時,有個別のエラー處理
            if (replyResult == FXConstCommon.ReplyResultEnum.HAS_ERR) {
                // The user stays on this screen with the form enabled.
                return;
            }

            // 正確的時候，密碼儲存
            FXCommonUtil.saveString(SetPasswordActivity.this, "trade_pw", pwEditTv.getText().toString());

            // 跳轉到首頁
            moveToRate();
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object userData) {
        enableComponent(true);
        // A timeout that arrives after the handle is cleared only unlocks the form and shows no
        // message.
        if (tradePassChangeRequestOperation == null) return;
        // The operation is cancelled and cleared before the timeout message is shown.
        cancelRequest();
        FXCommonUtil.onTimeoutShow(this, false, null);
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object userData) {
        enableComponent(true);
        // No message is shown for a cancel. Because cancelRequest checks for null, a repeat call
        // does nothing.
        cancelRequest();
    }

    @Override
    public void onError(SystemException error, Object userData) {
        enableComponent(true);
        // Only an error for the still-pending request is reported.
        if (tradePassChangeRequestOperation == null) return;
        cancelRequest();
        FXCommonUtil.onErrorShowError(this, error);
    }

    /**
     * 停止submit request 指令
     */
    private void cancelRequest() {
        // Cancels at most once. The field is then nulled, so later callbacks see no pending
        // request.
        if (tradePassChangeRequestOperation != null) {
            tradePassChangeRequestOperation.cancel();
            tradePassChangeRequestOperation = null;
        }
    }
}
