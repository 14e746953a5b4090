/*
 * Runs the login screen. It restores saved credentials, brings up the client agent, checks the
 * typed id and password, sends the server login, and then fetches account and product data.
 * Control moves through callbacks: login() locks the form and reloads the application info,
 * loginAfterRemoteFileLoaded validates the input and sends login/Login, and onReply routes each
 * reply by its message type. A successful login may stop first at a document-agreement dialog;
 * otherwise account/GetAccountInfo and util/GetAllProductList go out together, and the next screen
 * starts only after both have replied successfully. The operation fields mark pending requests and
 * are nulled on reply or cancel, so late replies are ignored.
 */
package elnenia.com.stock365.mobile.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jp.lorsabex.fraud.sdk.FraudAlertSDK;
import jp.lorsabex.fraud.sdk.FraudAlertSDKError;
import jp.lorsabex.fraud.sdk.SDKListener;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.base.docConfirm.ImportantDocConfirmActivity;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ProductData;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;
import elnenia.com.stock365.mobile.util.PwInputFilter;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentConfig;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.commongw.CommonGwClientAgentImpl;
import sinfo.clientagent.commongw.CommonGwMessageConverter;
import sinfo.clientagent.impl.ClientAgentErrorManagerImpl;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.clientagent.impl.SimplePropertySet;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

public class FxLoginActivity extends Activity implements OnKeyboardVisibilityListener, View.OnClickListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener, DialogInterface.OnClickListener, AsyncReplyHandler {

    private AlertDialog dialog;
    private EditText idEditTv;
    private EditText pwEditTv;
    private CheckBox idCheckBox;
    private CheckBox pwdCheckBox;
    /**
     * Each operation field is non-null from the moment its request is sent until its reply arrives
     * or it is cancelled. onReply ignores a reply whose field is already null, and onTimeout and
     * onError use these fields to decide whether anything is still pending.
     */
    private AsyncRequestOperation loginRequestOperation;
    private AsyncRequestOperation productsInfoRequestOperation;
    private AsyncRequestOperation customerInfoRequestOperation;

    /**
     * onClick reads this gate. It is false while a login or a follow-up request is in flight, so
     * taps on every registered view, the progress overlay included, are dropped.
     */
    private boolean clickable = true;

    private Button btnLogin;
    private LinearLayout splashLayout;
    private FrameLayout mainView;
    private LinearLayout progressLayout;
    private ImageView bannerImage;
    private CheckBox viewPwCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application object is cast to GlobalInfo before super.onCreate so that it can still
        // be flagged for low memory if the base call throws.
        GlobalInfo globalInfo = (GlobalInfo) getApplication();
        // If super.onCreate throws, memory is marked as insufficient, the activity finishes and
        // the process kills itself rather than running on with a half-built activity.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            globalInfo.setHasEnoughMem(false);
            finish();
            Process.killProcess(Process.myPid());
            return;
        }
        // When the check fails, onCreate returns before the layout is set, so none of the view
        // fields get assigned.
        if (!BaseUtil.onCreateCheck(this, savedInstanceState)) {
            return;
        }
        setContentView(R.layout.layout_login);
        // Keeps the soft keyboard closed when the screen opens, even though the id field could
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Registers this instance with the application object before the views are wired, so
        // GlobalInfo can reach it during the initialisation below.
        globalInfo.setLoginActivity(this);

        initComponent();
    }

    @Override
    protected void onResume() {
        // Each time the screen returns to the foreground, it registers itself as the application's
        // current activity.
        super.onResume();
        ((GlobalInfo) getApplication()).setCurrentActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every saved state carries lowMemory=true, and onCreate hands the restored bundle to
        // BaseUtil.onCreateCheck.
        outState.putBoolean("lowMemory", true);
    }

    /**
     * login() sets this to true, and a login reply with hasAgreed "0" sets it to false. It decides
     * whether a later agreement-dialog button or a document-screen result may continue into
     * baseInfoRequest.
     */
    private boolean canLogin;
    /**
     * Kept so that onClick(DialogInterface, int) can tell the agreement dialog from
     * initFailedDialog by identity.
     */
    private AlertDialog hasAgreeDialog;
    /**
     * Set only once the whole client-agent setup has succeeded, so a failed attempt is run again
     * from the start on retry.
     */
    private boolean clientAgentInitialized = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED is returned when the next screen closes without a result, so session
        // data is cleared and the form is re-enabled for a new login.
        if (resultCode == Activity.RESULT_CANCELED) {
            ((GlobalInfo) getApplication()).clear();
            enableComponent(true);
            return;
        } else if (resultCode == 3) {
            if (canLogin || data.getBooleanExtra("has_agreed", false)) {
                enableComponent(false);
                baseInfoRequest();
            }
            return;
        }
    }

    /**
     * Sets the clickable gate and all the inputs together. False shows the progress overlay and
     * locks the id and password fields, both save boxes, the visibility box and the login button;
     * true hides the overlay and unlocks them again.
     */
    public void enableComponent(boolean clickable) {
        this.clickable = clickable;
        if (clickable) {
            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
        }
        idEditTv.setEnabled(clickable);
        pwEditTv.setEnabled(clickable);
        idCheckBox.setEnabled(clickable);
        pwdCheckBox.setEnabled(clickable);
        btnLogin.setEnabled(clickable);
        viewPwCheckBox.setEnabled(clickable);
    }

    /**
     * ボタンクリックイベント処理。
     */
    public void onClick(View v) {
        // progressLayout is registered with this listener, so while the form is busy, taps on the
        // overlay end here and do nothing.
        if (!clickable) {
            return;
        }
        // Every accepted click hides the keyboard, whichever view was tapped.
        closeSoftKeyboard();
        int nId = v.getId();
        if (nId == R.id.button_login) {
            // The fraud-detection SDK gets data on every login press, before any validation. Its
            // outcome is only logged, and login() runs whether the SDK succeeds or not.
            FraudAlertSDK.sendData(true, new SDKListener() {
                @Override
                public void onSuccess() {
                    Log.d("FraudAlertSDK", "FraudAlertSDK send data successes");
                }

                @Override
                public void onError(FraudAlertSDKError error) {
                    Log.d("FraudAlertSDK", "FraudAlertSDK send data failed:" + error.getMessage());
                }
            });
            // イベントの発火順序が意味不明なのでここで再入力許可する。
            idEditTv.clearFocus();
            pwEditTv.clearFocus();
            // Clearing focus runs onFocusChange for both fields, so the value of each field whose
            // save box is checked is written to storage before the login starts.
            login();

        } else if (nId == R.id.banner) {
            // If the banner URL from FxApplicationInfo is empty or null, a tap does nothing.
            // Otherwise a confirmation dialog appears, and only its confirming listener opens the
            // URL.
            final String url = FxApplicationInfo.getInstance().getBannerTransferUrl();
            if (!StringUtil.isEmptyIgnoreNull(url)) {
                FXCommonUtil.showDialog(null, "Webサイトを開きますか?", null, "Cancel", this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FXCommonUtil.moveToWeb(FxLoginActivity.this, url);
                    }
                }, null);
            }

        } else if (nId == R.id.id_check) {
            // Mode 0 is Context.MODE_PRIVATE. Every saved-credential path in this class uses the
            // same preference file.
            SharedPreferences shareFile = getSharedPreferences("global_save_parameter_key", 0);
            SharedPreferences.Editor editor = shareFile.edit();

            // For a CompoundButton the checked-change listener runs before the click listener, so
            // isChecked already shows the new state. Unchecked clears the stored id; checked
            // stores the current text.
            if (idCheckBox.isChecked() == false) {
                editor.putBoolean("is_save_login_id", false);
                editor.putString("login_id", "");
                editor.apply();
            } else {
                editor.putBoolean("is_save_login_id", true);
                editor.putString("login_id", idEditTv.getText().toString());
                editor.apply();
            }

        } else if (nId == R.id.pwd_check) {
            SharedPreferences shareFile = getSharedPreferences("global_save_parameter_key", 0);
            SharedPreferences.Editor editor = shareFile.edit();

            // The password goes through FXCommonUtil.saveString, while only its flag goes into the
            // preference editor. If onCheckedChanged has just turned the box back off because the
            // id box is unchecked, this branch sees it unchecked and clears the saved password.
            if (pwdCheckBox.isChecked() == false) {
                FXCommonUtil.saveString(this, "login_pw", "");
                editor.putBoolean("is_save_login_pw", false);
                editor.apply();
            } else {

                FXCommonUtil.saveString(this, "login_pw", pwEditTv.getText().toString());
                editor.putBoolean("is_save_login_pw", true);
                editor.apply();
            }

        } else if (nId == R.id.pwd_disp) {
            // The visibility box is handled through the click listener only; changePwView reads
            // its current checked state.
            changePwView();
        }
    }

    /**
     * EditText内部のキー操作を捕捉する。
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            onClick(new View(this));
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the click handling above.
        return false;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        int nId = v.getId();
        // Leaving a field while its save box is checked writes the current text, so saved values
        // follow edits without pressing the checkbox again. Gaining focus writes nothing.
        if (nId == R.id.edit_id) {
            if (!hasFocus) {
                if (idCheckBox.isChecked()) {
                    SharedPreferences shareFile = getSharedPreferences("global_save_parameter_key", 0);
                    SharedPreferences.Editor editor = shareFile.edit();
                    editor.putString("login_id", idEditTv.getText().toString());
                    editor.apply();
                }
            }

        } else if (nId == R.id.edit_pw) {
            if (!hasFocus) {
                if (pwdCheckBox.isChecked()) {
                    FXCommonUtil.saveString(this, "login_pw", pwEditTv.getText().toString());
                }
            }
        }
    }

    /**
     * Builds the shared ClientAgentContainer setup in a fixed order: invocation handler, error
     * manager, default client agent, config, thread pool, message definitions, listener, then
     * initialize. Once one call has succeeded, later calls return true at once.
     */
    private boolean initClientAgent() {
        if (clientAgentInitialized) return true;

        // ClientAgentContainer単体の初期化
        ClientAgentContainer container = ClientAgentContainer.getInstance();
        container.setInvocationHandler(new AndroidInvocationHandler(Looper
                .getMainLooper()));
        // ClientAgentErrorManagerの設定
        ClientAgentErrorManagerImpl manager = new ClientAgentErrorManagerImpl();
        manager.setErrorShower(new FXErrorShower(this));
        Resources resources = this.getResources();
        String packageName = this.getPackageName();
        // Resources are looked up by name with getIdentifier. An unknown name gives id 0, and the
        // next getInteger or getString then throws Resources.NotFoundException instead of making
        // this method return false.
        int verboseId = resources.getIdentifier("error_manager_verbose", "integer", packageName);
        manager.setVerbose(this.getResources().getInteger(verboseId));
        container.setErrorManager(manager);

        // ClientAgentの利用
        CommonGwClientAgentImpl clientAgent = new CommonGwClientAgentImpl();
        container.setDefaultClientAgent(clientAgent);
        // commongw api初期化用パラメータ設定
        ClientAgentConfig config = new ClientAgentConfig();
        String attrName = "clientAgent_verbose";
        String attr = resources.getString(resources
                .getIdentifier(attrName, "string", packageName));
        config.setProperty(attrName, attr);
        attrName = "request_timeout";
        attr = resources.getString(resources.getIdentifier(attrName,
                "string", packageName));
        config.setProperty(attrName, attr);
        attrName = "service_base_url";
        // The two server addresses come from FxApplicationInfo as it stands at this point.
        // loginAfterRemoteFileLoaded writes them again later if the reloaded info differs.
        config.setProperty(attrName, FxApplicationInfo.getInstance().getServerBaseUrl());
        attrName = "default_refresh_interval";
        attr = resources.getString(resources.getIdentifier(attrName,
                "string", packageName));
        config.setProperty(attrName, attr);

        attrName = "webrich_service_url";
        config.setProperty(attrName, FxApplicationInfo.getInstance().getWebRichUrl());
        attrName = "real_service_timeout";
        attr = resources.getString(resources.getIdentifier(attrName,
                "string", packageName));
        config.setProperty(attrName, attr);
        attrName = "real_service_max_retry_count";
        attr = resources.getString(resources.getIdentifier(attrName,
                "string", packageName));
        config.setProperty(attrName, attr);
        attrName = "real_service_verbose";
        attr = resources.getString(resources.getIdentifier(attrName,
                "string", packageName));
        config.setProperty(attrName, attr);

        // 証明書検証エラーを無視するかどうかの設定
        attrName = "ignore_cert_verification_error";
        attr = resources.getString(resources.getIdentifier(attrName,
                "string", packageName));
        config.setProperty(attrName, attr);

        // Asyncリクエストを投げるためのスレッドプール用スレッド数を設定します。
        int threadNum = getResources().getInteger(resources.getIdentifier(
                "thread_pool_num", "integer", packageName));
        // The size of the thread pool that runs asynchronous requests comes from the
        // thread_pool_num integer resource.
        container.setThreadService(ClientAgentContainer
                .createThreadService(threadNum));
        // サービス定義ファイルからのMessageManagerへの登録
        String messageDefFile = resources.getString(resources
                .getIdentifier("message_def_file", "string", packageName));
        AssetManager assetManager = getAssets();
        InputStream in;
        // The message definitions must be loaded into the converter before initialize. If the
        // asset cannot be opened or parsed, the method returns false and the initialised flag
        // stays false, so a retry repeats the whole setup.
        try {
            in = assetManager.open(messageDefFile);
            CommonGwMessageConverter converter = (CommonGwMessageConverter) clientAgent
                    .getMsgConverter();
            converter.loadMessageDef(messageDefFile, in);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (SystemException e) {
            e.printStackTrace();
            return false;
        }
        // ClientAgentイベントリスナーの登録
        clientAgent.addClientAgentListener(new ClientAgentListenerImpl(this));
        // ClientAgentの初期化
        try {
            // If initialize fails, the method also returns false without setting the flag. The
            // container has already been given this agent, which the next attempt replaces.
            clientAgent.initialize(config);
        } catch (SystemException se) {
            se.printStackTrace();
            return false;
        }
        clientAgentInitialized = true;
        return true;
    }

    /**
     * ログイン。
     */
    private void login() {
        // Each attempt locks the form and resets canLogin to true. Nothing is sent here; the
        // application info is only reloaded, with the flag true.
        enableComponent(false);
        canLogin = true;
        FxApplicationInfo.getInstance().loadApplicationInfo(this, true);
    }

    /**
     * Brings the agent's addresses into line with the reloaded application info, validates the
     * input, resets the join flags and sends the login request. On every validation failure it
     * unlocks the form again, because login() had locked it.
     */
    public void loginAfterRemoteFileLoaded() {
        FxApplicationInfo info = FxApplicationInfo.getInstance();
        ClientAgentContainer container = ClientAgentContainer.getInstance();
        ClientAgent clientAgent = container.getDefaultClientAgent();
        // The agent still holds the addresses from before the reload.
        String serverBaseUrl = clientAgent.getConfig().getProperty("service_base_url");
        String webRichUrl = clientAgent.getConfig().getProperty("webrich_service_url");
        // Both properties are rewritten and the change is announced through fireConfigChanged only
        // when one of the addresses differs. When both match, the agent is left untouched.
        if(!StringUtil.equals(serverBaseUrl, info.getServerBaseUrl()) || !StringUtil.equals(webRichUrl, info.getWebRichUrl())) {
            // 接続先を更新した場合
            ClientAgentConfig clientAgentConfig = clientAgent.getConfig();
            clientAgentConfig.setProperty("service_base_url", info.getServerBaseUrl());
            clientAgentConfig.setProperty("webrich_service_url", info.getWebRichUrl());
            clientAgent.fireConfigChanged();
        }

        idEditTv.selectAll();
        pwEditTv.selectAll();
        String id = idEditTv.getText().toString();
        String pw = pwEditTv.getText().toString();
        int idLength = id.length();
        int pwLength = pw.length();
        // The checks run in order: empty id, empty password, then lengths (id up to 8, password 6
        // to 47). For example, a 4-character id with a 5-character password passes the empty
        // checks but fails the length check with invalid_login_id_pwd.
        if (idLength == 0) {
            FXCommonUtil
                    .showDialog(null, FXCommonUtil.getShowMessage(this,
                            "invalid_login_id"), null, null, this, null, null);
            enableComponent(true);
            return;
        }
        if (pwLength == 0) {
            FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this,
                    "invalid_login_pwd"), null, null, this, null, null);
            enableComponent(true);
            return;
        }
        int idMaxLen = 8;
        int pwMinLen = 6;
        int pwMaxLen = 47;
        if (idLength > idMaxLen || pwLength < pwMinLen || pwLength > pwMaxLen) {
            FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this,
                    "invalid_login_id_pwd"), null, null, this, null, null);
            enableComponent(true);
            return;
        }
        // The join flags are reset before anything is sent, so the join in onReply waits for
        // replies that belong to this attempt only.
        customerInfoReplied = customerInfoReplyOk = false;
        productsInfoReplied = productsInfoReplyOk = false;

        ClientAgentContainer acontainer = ClientAgentContainer.getInstance();
        // Clears the NETWORK_FAILURE errors recorded for all components, so an earlier network
        // failure does not carry over into this attempt.
        acontainer.getErrorManager().clearErrorForAllComponents(
                ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        // The agent is started before the request is queued. The same agent instance later carries
        // the account and product requests.
        clientAgent.asyncStart();
        ClientAgentMessage loginRequestMsg = new MappedMessage();
        loginRequestMsg.getHeader()
                .setMessageTypeId("login/Login");
        loginRequestMsg.setFieldValue("loginId", id);
        loginRequestMsg.setFieldValue("password", pw);
        loginRequestMsg.setFieldValue("loginUserType", "0");
        loginRequestMsg.setFieldValue("passwordType", "0");

        // ログイン端末 9：Android
        loginRequestMsg.setFieldValue("loginChannel", "9");
        // This activity is the reply handler. The returned operation marks the login as pending
        // until onReply, cancelRequest or a timeout clears it.
        loginRequestOperation = clientAgent.asyncRequest(loginRequestMsg, this, null);
    }

    /**
     * Sends both requests without waiting, so the replies can come back in either order, and
     * onReply acts only once both have arrived. The form is not locked here: callers coming from a
     * dialog or an activity result lock it first, and the direct call from onReply finds it still
     * locked.
     */
    private void baseInfoRequest() {
        ClientAgent clientAgent = ClientAgentContainer.getInstance()
                .getDefaultClientAgent();

        ClientAgentMessage customerInfoRequestMsg = new MappedMessage();
        customerInfoRequestMsg.getHeader().setMessageTypeId(
                "account/GetAccountInfo");
        customerInfoRequestOperation = clientAgent.asyncRequest(customerInfoRequestMsg,
                this, null);
        ClientAgentMessage productsInfoRequestMsg = new MappedMessage();
        productsInfoRequestMsg.getHeader().setMessageTypeId(
                "util/GetAllProductList");
        productsInfoRequestOperation = clientAgent.asyncRequest(productsInfoRequestMsg,
                this, null);
    }

    /**
     * チェック状態が変わった時。
     */
    public void onCheckedChanged(CompoundButton checkBoxView, boolean isChecked) {
        // Saving the password is only allowed together with saving the id. Turning the id box off
        // also turns the password box off and wipes the stored password; turning the password box
        // on while the id box is off is reverted.
        int nId = checkBoxView.getId();
        if (nId == R.id.id_check) {
            if (isChecked == false) {
                pwdCheckBox.setChecked(false);
                SharedPreferences shareFile = getSharedPreferences("global_save_parameter_key", 0);
                SharedPreferences.Editor editor = shareFile.edit();
                FXCommonUtil.saveString(this, "login_pw", "");
                editor.putBoolean("is_save_login_pw", false);
                editor.apply();
            }

        } else if (nId == R.id.pwd_check) {
            if ((isChecked == true) && (!idCheckBox.isChecked())) {
                // This setChecked(false) runs the method again with isChecked false, which matches
                // neither branch and stops.
                pwdCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the whole process through back(). Search and menu are consumed so they do
        // nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // トラックボール操作を無効にする。
        return true;
    }

    /**
     * バックキー処理。
     */
    public void back() {
        // Finishing and then killing the process ends all work in the application, not only this
        // screen.
        finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * キーボード格納。
     */
    private void closeSoftKeyboard() {
        // Both fields' window tokens are used so the keyboard closes whichever field opened it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(idEditTv.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(pwEditTv.getWindowToken(), 0);
        }
    }

    /**
     * 初期化。
     */
    private void initComponent() {
        // Lets every operation run on the calling thread without StrictMode flagging disk or
        // network access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // ログイン
        btnLogin = (Button) findViewById(R.id.button_login);
        btnLogin.setOnClickListener(this);

        idEditTv = (EditText) findViewById(R.id.edit_id);
        idEditTv.setOnFocusChangeListener(this);

        pwEditTv = (EditText) findViewById(R.id.edit_pw);
        pwEditTv.setOnFocusChangeListener(this);

        pwEditTv.setOnEditorActionListener(this);
        pwEditTv.setFilters(new InputFilter[]{new PwInputFilter()});

        idCheckBox = (CheckBox) findViewById(R.id.id_check);
        // Each save box has both listeners: the change listener enforces the id-and-password
        // pairing, and the click listener writes the resulting state to storage.
        idCheckBox.setOnCheckedChangeListener(this);
        idCheckBox.setOnClickListener(this);

        pwdCheckBox = (CheckBox) findViewById(R.id.pwd_check);
        pwdCheckBox.setOnCheckedChangeListener(this);
        pwdCheckBox.setOnClickListener(this);

        splashLayout = (LinearLayout) findViewById(R.id.layout_splash);
        mainView = (FrameLayout) findViewById(R.id.layout_login_info);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        // Giving the overlay a click listener makes it clickable, so while it is shown it takes
        // touches meant for the views behind it.
        progressLayout.setOnClickListener(this);
        bannerImage = (ImageView) findViewById(R.id.banner);
        bannerImage.setOnClickListener(this);
        viewPwCheckBox = (CheckBox) findViewById(R.id.pwd_disp);
        viewPwCheckBox.setOnClickListener(this);

        setKeyboardVisibilityListener(this);

        SharedPreferences shareFile = getSharedPreferences("global_save_parameter_key", 0);

        boolean isSaveLoginId = shareFile.getBoolean("is_save_login_id", false);
        // A non-empty raw login_pw entry in the preference file is removed, saved again through
        // FXCommonUtil.saveString, and password saving is switched on.
        if(!shareFile.getString("login_pw", "").isEmpty()){
            // 暗号化前のパスワードで保存されていたので暗号化
            SharedPreferences.Editor editor = shareFile.edit();
            String plainPw = shareFile.getString("login_pw", "");
            editor.remove("login_pw");
            FXCommonUtil.saveString(this, "login_pw", plainPw);
            editor.putBoolean("is_save_login_pw", true);
            editor.apply();
        }

        // The listeners are already attached, so these setChecked calls run onCheckedChanged
        // whenever the state actually changes. An id box that turns off here also clears the saved
        // password.
        idCheckBox.setChecked(isSaveLoginId);
        if (isSaveLoginId == true) {
            idEditTv.setText(shareFile.getString("login_id", ""));
        }

        boolean isSaveLoginPw = shareFile.getBoolean("is_save_login_pw", false);
        pwdCheckBox.setChecked(isSaveLoginPw);
        if (isSaveLoginPw == true) {

            // The password is read back through FXCommonUtil.getString, the counterpart of the
            // saveString calls above.
            pwEditTv.setText(FXCommonUtil.getString(this, "login_pw", ""));
        }

        PackageInfo pinfo;
        StringBuilder builder = new StringBuilder();
        builder.append("Ver.");
        try {
            // API 33 and later use the PackageInfoFlags overload, and older versions use the int
            // flag. If the package is not found, the label stays as just "Ver.".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PackageManager.PackageInfoFlags flags = PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA);
                pinfo = getPackageManager().getPackageInfo(getPackageName(), flags);
            }
            else {
                pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            }
            builder.append(pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.text_version)).setText(builder.toString());

        // リモートからファイルを取得
        FxApplicationInfo.getInstance().loadApplicationInfo(this, false);

        // --- Fraud Alert SDK 周り
        FraudAlertSDK.requestPermissions(this);

        // The SDK is initialised from the named settings file after permissions are requested.
        // Success and failure are only logged and do not affect the login screen.
        FraudAlertSDK.initializeWith(this, "FraudAlertSDK_Setting.json", new SDKListener() {
            @Override
            public void onSuccess() {
                Log.d("FraudAlertSDK", "FraudAlertSDK init onSuccess");
            }

            @Override
            public void onError(FraudAlertSDKError error) {
                Log.d("FraudAlertSDK", "FraudAlertSDK Not yet implemented:" + error.getMessage());
            }
        });
    }

    /**
     * The caret position is saved before FXCommonUtil switches the password field's visibility and
     * put back afterwards, so toggling the box does not move the caret.
     */
    public void changePwView() {
        int cursorPos = pwEditTv.getSelectionStart();
        List<EditText> editTextList = new ArrayList<>();
        editTextList.add(pwEditTv);
        FXCommonUtil.changePwView(viewPwCheckBox.isChecked(), editTextList);
        pwEditTv.setSelection(cursorPos);
    }

    /**
     * The banner is replaced only when a drawable is given, so the retry path passes null and
     * keeps the current one. On success the splash is swapped for the form; on failure a retry
     * dialog opens whose clicks come back to onClick(DialogInterface, int).
     */
    public void processAfterInitSucceeded(Drawable bannerDrawable) {
        if (bannerDrawable != null) {
            bannerImage.setImageDrawable(bannerDrawable);
            bannerImage.invalidate();
        }
        if (initClientAgent()) {
            // 少し待ってからsplashLayoutとmainViewを入れ替える
            Handler handler = new Handler(Looper.getMainLooper());
            // The 500 ms delay is posted on the main looper, so the visibility change runs on the
            // UI thread after the agent setup has returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashLayout.setVisibility(View.GONE);
                    mainView.setVisibility(View.VISIBLE);
                }
            }, 500);
        } else {
            initFailedDialog = BaseUtil.showInitFailedRetryDialog(this, this, this);
        }
    }

    private AlertDialog initFailedDialog;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // On the init-failure dialog, positive quits the application. Negative tries the setup
        // again, and because the initialised flag is still false, the whole client-agent setup
        // runs again.
        if (dialog == initFailedDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                back();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                processAfterInitSucceeded(null);
            }
        } else if (dialog == hasAgreeDialog) {
            // Negative opens ImportantDocConfirmActivity with request code 3 and the current
            // canLogin, and its result returns through onActivityResult. Positive continues only
            // while canLogin is true, and locks the form first because showing the dialog had
            // unlocked it.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                Intent intent = new Intent(this, ImportantDocConfirmActivity.class);
                intent.putExtra("can_login", canLogin);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 3);
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                if (canLogin) {
                    enableComponent(false);
                    baseInfoRequest();
                }
            }
        }
    }

    /**
     * Each successful login reply overwrites this value. At the join, only "1" leads to the rate
     * screen; any other string leads to the password-setup screen.
     */
    private String hasTradingPasswordFlg = "0";

    /**
     * Routes each reply by its message type, drops replies whose operation has already been
     * cleared, and then runs the join check. The join check runs after every reply, but only acts
     * once both follow-up replies are in.
     */
    public void onReply(ClientAgentMessage resultMsg,
                        ClientAgentMessage requestMsg, Object attachedObj) {
        String msgTypeId = resultMsg.getHeader().getMessageTypeId();
        GlobalInfo globalInfo = (GlobalInfo) getApplication();
        if (StringUtil.equals(msgTypeId, "login/Login")) {
            if (loginRequestOperation == null) {
                return;
            }
            // The field is cleared before the reply is processed, so a second reply of the same
            // type is ignored.
            loginRequestOperation = null;
            if (FXCommonUtil.isReplyOk(this, resultMsg, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
                // The first 8 characters of responseDateTime become the login date and the first
                // 14 the login date-time, so a value shorter than 14 characters makes substring
                // throw.
                String responseDateTime = (String) resultMsg.getHeader()
                        .getFieldValue("responseDateTime");
                globalInfo.setLoginDate(responseDateTime
                        .substring(0, 8));
                globalInfo.setLoginDateTime(responseDateTime
                        .substring(0, 14));
                globalInfo.setLoginId((String) resultMsg
                        .getFieldValue("loginId"));
                hasTradingPasswordFlg = (String) resultMsg
                        .getFieldValue("hasTradingPassword");
                globalInfo.setCustomerCode((String) resultMsg
                        .getFieldValue("customerCode"));
                String hasAgreed = (String) resultMsg
                        .getFieldValue("hasAgreed");
                // Fraud Alert SDK: every accepted login is reported, also when a document dialog follows.
                FraudAlertSDK.loginSucceed(requestMsg.getFieldValue("loginId").toString(), true, new SDKListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("FraudAlert loginSucceed", "onSuccess");
                    }

                    @Override
                    public void onError(FraudAlertSDKError sdkError) {
                        Log.d("FraudAlert loginSucceed", "onError:" +sdkError.toString());
                    }
                });
                // With "0", canLogin turns false, so only the document screen can let the login
                // continue. With "1" and a non-empty unreadDocumentList, canLogin stays true and
                // either dialog path may continue. Any other case goes straight to baseInfoRequest
                // with the form still locked.
                if (hasAgreed.equals("0")) {
                    canLogin = false;

                    hasAgreeDialog = FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "need_agree_confirm_msg"), null, "キャンセル", this, this, null);
                    enableComponent(true);
                } else if (hasAgreed.equals("1")
                        && resultMsg.getFieldValue("unreadDocumentList") != null
                        && ((List) resultMsg.getFieldValue("unreadDocumentList"))
                        .size() > 0) {
                    hasAgreeDialog = FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "need_agree_confirm_msg"), null, "後で確認", this, this, this);
                    enableComponent(true);
                } else {
                    baseInfoRequest();
                }
            } else {
                // エラー処理
                BaseUtil.ReplyHeaderInfo replyHeaderInfo = BaseUtil.isReplyOkNotShowErr(this, resultMsg);
                // The form is unlocked for another attempt. Then error code NH-04002 is reported
                // to the fraud-detection SDK with the reason "accountlock"; any other code uses
                // the overload without a reason.
                enableComponent(true);
                String errCode = replyHeaderInfo.getErrCode();
                if (! StringUtil.isEmptyIgnoreNull(errCode) && StringUtil.equals(errCode, "NH-04002")) {
                    // Fraud Alert SDK
                    FraudAlertSDK.loginFailed(requestMsg.getFieldValue("loginId").toString(), true, true, "accountlock", new SDKListener() {
                        @Override
                        public void onSuccess() {
                            Log.d("FraudAlert loginFailed", "onSuccess");
                        }

                        @Override
                        public void onError(FraudAlertSDKError sdkError) {
                            Log.d("FraudAlert loginFailed", "onError:" +sdkError.toString());
                        }
                    });
                }
                else {
                    // Fraud Alert SDK
                    FraudAlertSDK.loginFailed(requestMsg.getFieldValue("loginId").toString(), true, true, new SDKListener() {
                        @Override
                        public void onSuccess() {
                            Log.d("FraudAlert loginFailed", "onSuccess");
                        }

                        @Override
                        public void onError(FraudAlertSDKError sdkError) {
                            Log.d("FraudAlert loginFailed", "onError:" +sdkError.toString());
                        }
                    });
                }
            }

        } else if (StringUtil.equals(msgTypeId, "account/GetAccountInfo")) {
            if (customerInfoRequestOperation == null) {
                return;
            }
            customerInfoRequestOperation = null;
            // The reply is marked as received before its result is checked, so a failed reply
            // still counts toward the join, which then unlocks the form.
            customerInfoReplied = true;
            if (FXCommonUtil.isReplyOk(this, resultMsg, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
                customerInfoReplyOk = true;
                String isFifoStr = (String) resultMsg.getFieldValue("isFifo");
                // Only the string "1" turns the cached flag on; any other value turns it off.
                globalInfo.setAutonetUserFCached(isFifoStr.equals("1"));
            }
        } else if (StringUtil.equals(msgTypeId, "util/GetAllProductList")) {
            if (productsInfoRequestOperation == null) {
                return;
            }
            productsInfoRequestOperation = null;
            productsInfoReplied = true;
            if (FXCommonUtil.isReplyOk(this, resultMsg, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
                // A product list that fails to parse counts as a failed reply, just like an error
                // reply.
                productsInfoReplyOk = editProductsInfo(resultMsg);
            }
        }
        // For example, if account info succeeds but the product list comes back empty,
        // editProductsInfo returns false and the form is unlocked without moving on. When both
        // succeed, the chart service is set up before the next screen starts.
        if (customerInfoReplied && productsInfoReplied) {
            if (customerInfoReplyOk && productsInfoReplyOk) {
                initChartService();
                if (! hasTradingPasswordFlg.equals("1")) {
                    moveToSetPassword();
                }
                else {
                    moveToRate();
                }
            } else {
                enableComponent(true);
            }
        }
    }

    /**
     * Keeping "replied" and "ok" as separate flags lets the join tell a request still in flight
     * from one that failed.
     */
    private boolean customerInfoReplyOk = false;
    private boolean customerInfoReplied = false;
    private boolean productsInfoReplyOk = false;
    private boolean productsInfoReplied = false;

    /**
     * Rebuilds the shared ProductsInfo from allProductList. It returns false when the list is
     * missing or empty, or when any record lacks a trade unit or an integer priceUnit. The store
     * is cleared before the loop, so a mid-list failure leaves the records already added and skips
     * processChartData.
     */
    private boolean editProductsInfo(ClientAgentMessage msg) {
        if (msg.getFieldValue("allProductList") != null) {
            List recordDatas = (List) msg.getFieldValue("allProductList");
            if (recordDatas.isEmpty()) {
                return false;
            }
            ProductsInfo productsInfo = ProductsInfo.getInstance();
            productsInfo.clear();
            MappedRecordData recordData;
            ProductData productData;
            String tradeStatus;
            int index = 0;
            for (Object recordData1 : recordDatas) {
                recordData = (MappedRecordData) recordData1;
                productData = new ProductData();
                productData.setCurrencyPair((String) recordData.getFieldValue("currencyPair"));
                productData.setProductName(((String) recordData.getFieldValue("productName")).trim());
                String tradeRuleTradeUnit = (String) recordData.getFieldValue("tradeRuleTradeUnit");
                if (StringUtil.isEmptyIgnoreNull(tradeRuleTradeUnit)) {
                    return false;
                }
                productData.setTradeUnit(new BigDecimal(tradeRuleTradeUnit));

                String priceUnit = (String) recordData.getFieldValue("priceUnit");
                if (StringUtil.isEmptyIgnoreNull(priceUnit)) {
                    return false;
                }
                try {
                    // priceUnit must be a plain integer string: "3" gives 3, while "3.0" is caught
                    // and makes the method return false.
                    productData.setPriceUnit(Integer.parseInt(priceUnit));
                } catch (NumberFormatException e) {
                    return false;
                }
                productData.setProductCurrencyType((String) recordData.getFieldValue("productCurrencyType"));
                productData.setSortOrder((String) recordData.getFieldValue("sortOrder"));

                tradeStatus = (String) recordData.getFieldValue("tradeRuleCanProductTradeType");
                productsInfo.addData(productData, tradeStatus);
                // Records the index of the first record whose trade status is "1", and only while
                // the stored value is still -1. For statuses "0", "1", "1" the result is 1, since
                // the index counts every record, tradable or not.
                if(ProductsInfo.getInstance().getFirstCanTradeIndex() == -1 && tradeStatus.equals("1")) {
                    ProductsInfo.getInstance().setFirstCanTradeIndex(index);
                }
                index++;
            }
            productsInfo.processChartData();
        }else {
            return false;
        }
        return true;
    }

    /**
     * Builds the chart settings from FxApplicationInfo and resources, initialises the service and
     * registers it as the default. A SystemException is shown through the error manager and not
     * passed on, so onReply still moves to the next screen.
     */
    private void initChartService(){
        try {
            ChartService chartService =
                    ClientAgentContainer.createChartService("sinfo.clientagent.chart.OvalChartService");
            SimplePropertySet properties = new SimplePropertySet();
            Resources resources = this.getResources();
            String packageName = this.getPackageName();

            FxApplicationInfo info = FxApplicationInfo.getInstance();
            properties.setProperty("chart_request_base_url", info.getOvalChartBaseUrl());
            String chartRequestTimeout = resources.getString(resources.getIdentifier("chart_request_timeout", "string", packageName));
            properties.setProperty("chart_request_timeout", chartRequestTimeout);
            properties.setProperty("chart_real_server", info.getOvalChartRealHost());
            properties.setProperty("chart_real_port", info.getOvalChartRealPort());
            String attr = resources.getString(resources.getIdentifier("chart_real_timeout", "string", packageName));
            // A configured real-time timeout of "0" is replaced by "10"; any other value is passed
            // on as it is.
            if("0".equals(attr)) {
                properties.setProperty("chart_real_timeout", "10");
            }
            else {
                properties.setProperty("chart_real_timeout", attr);
            }
            String chartRetryInterval = resources.getString(resources.getIdentifier("chart_retry_interval", "string", packageName));
            properties.setProperty("chart_retry_interval", chartRetryInterval);
            String chartRealHeartbeatInterval = resources.getString(resources.getIdentifier("chart_real_heartbeat_interval", "string", packageName));
            properties.setProperty("chart_real_heartbeat_interval", chartRealHeartbeatInterval);
            String chartServiceVerbose = resources.getString(resources.getIdentifier("chart_service_verbose", "string", packageName));
            properties.setProperty("chart_service_verbose",chartServiceVerbose);

            // The chart user id is the login id with "CFDA" appended, so it depends on the login
            // reply having set the login id first.
            properties.setProperty("chart_user_id", ((GlobalInfo)getApplication()).getLoginId() + "CFDA");

            chartService.initialize(properties);
            ClientAgentContainer.getInstance().setDefaultChartService(chartService);

        } catch (SystemException se) {
            ClientAgentContainer.getInstance().getErrorManager().showError(se, false);
        }
    }

    /**
     * Both next screens are started with request code 0. When one closes with RESULT_CANCELED,
     * onActivityResult clears the session and unlocks this form.
     */
    private void moveToRate() {
        Intent nextIntent = new Intent(this, TabScreenActivity.class);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(nextIntent, 0);

    }

    private void moveToSetPassword() {
        Intent nextIntent = new Intent(this, SetPasswordActivity.class);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(nextIntent, 0);
    }

    /**
     * The form is always unlocked. The message is shown and the requests cancelled only if some
     * operation is still pending, so a timeout for a request that has already finished shows
     * nothing.
     */
    public void onTimeout(ClientAgentMessage message, Object attachedObj) {
        enableComponent(true);
        if (loginRequestOperation != null || customerInfoRequestOperation != null || productsInfoRequestOperation != null) {
            cancelRequest();
            FXCommonUtil.onTimeoutShow(this, false, null);
        }
    }

    /**
     * A cancel for any one message cancels every outstanding request, so the join can never
     * complete for this attempt.
     */
    public void onCanceled(ClientAgentMessage message, Object attachedObj) {
        cancelRequest();
        enableComponent(true);
    }

    /**
     * As with a timeout, the error is shown only while a request is still pending; otherwise only
     * the form is unlocked.
     */
    public void onError(SystemException se, Object attachedObj) {
        enableComponent(true);
        if (loginRequestOperation != null || customerInfoRequestOperation != null || productsInfoRequestOperation != null) {
            cancelRequest();
            FXCommonUtil.onErrorShowError(this, se);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending requests and any download tasks still held by FxApplicationInfo, so
        // their results do not arrive at a destroyed activity.
        super.onDestroy();
        cancelRequest();

        FxApplicationInfo instance = FxApplicationInfo.getInstance();

        VersionControlFileDownloadTask task = instance.getTask();
        if (task != null) {
            task.cancel(true);
        }

        ChartTfxResetFileDownloadTask chartTask = instance.getTfxResetFileDownloadTask();
        if (chartTask != null) {
            chartTask.cancel(true);
        }

        LoginBannerDownloadTask bannerTask = instance.getBannerDownloadTask();
        if (bannerTask != null) {
            bannerTask.cancel(true);
        }
    }

    /**
     * Clearing each field after cancelling means that any reply arriving later is ignored by
     * onReply.
     */
    private void cancelRequest() {
        if (loginRequestOperation != null) {
            loginRequestOperation.cancel();
            loginRequestOperation = null;
        }
        if (customerInfoRequestOperation != null) {
            customerInfoRequestOperation.cancel();
            customerInfoRequestOperation = null;
        }
        if (productsInfoRequestOperation != null) {
            productsInfoRequestOperation.cancel();
            productsInfoRequestOperation = null;
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Watches layout changes of the content view and reports the keyboard as shown once the
     * window's visible frame is smaller than the root view by at least the estimated keyboard
     * height.
     */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = findViewById(android.R.id.content);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // 100 dp plus 48 dp gives a threshold of 148 dp, which is turned into pixels on each
            // layout pass.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + 48;
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // For example, at density 2.0 the threshold is 296 px; with a root height of 1920
                // px and a visible frame 1000 px tall, the difference is 920 px, so the keyboard
                // counts as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Only changes are reported, so repeated layout passes in the same state do not
                // call the listener again.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    /*
     * キーボードの表示状態が変化した時
     */
    public void onVisibilityChanged(boolean visible) {
        // Clearing focus when the keyboard hides runs onFocusChange, which saves the values of
        // fields whose save boxes are checked.
        if(!visible) {
            // キーボードが非表示になった時
            idEditTv.clearFocus();
            pwEditTv.clearFocus();
        }
    }
}
