/*
 * Shows a form for changing the login password: old password, new password and a confirmation,
 * with a checkbox that reveals or masks all three. On submit, config() checks the input in stages
 * and shows every error it found in one dialog; if there are none, it sends an
 * "account/ChangePassword" request through the default ClientAgent. The outstanding request is
 * held in loginPassChangeRequestOperation and the form is disabled until one of the
 * AsyncReplyHandler callbacks runs. Each callback re-enables the form and acts only while that
 * handle is non-null, so a reply that arrives after a timeout, error or cancel is ignored.
 */
package elnenia.com.stock365.mobile.others.changePassword;

import android.content.Context;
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
import elnenia.com.stock365.mobile.base.BaseUtil;
import elnenia.com.stock365.mobile.base.FxApplicationInfo;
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

public class ChangeLoginPasswordActivity extends ModalBaseActivity implements View.OnClickListener, AsyncReplyHandler {
	/** ログインパスワード変更リクエスト操作 */
	private AsyncRequestOperation loginPassChangeRequestOperation;
	/** 旧ログインパスワード欄 */
	private EditText oldPwEditTv;
	/** 新ログインパスワード欄 */
	private EditText newPwEditTv;
	/** 新ログインパスワード(確認)欄 */
	private EditText confNewPwEditTv;
	/** パスワードを見るボタン */
	private CheckBox viewPwCheckBox;
	/** 決定ボタン */
	private Button btnChange;
	/** 戻るボタン */	
	private Button backButton;
	/** プログレスバーレイアウト */
	private LinearLayout progressLayout;
	/**
	 * Mirrors the form's enabled state; onClick drops every click while it is false, which is
	 * while a request is outstanding.
	 */
	private boolean clickable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fetched before super.onCreate so the catch block can still record the low-memory flag if
		// the base class throws.
		final GlobalInfo global = ((GlobalInfo) getApplication());
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			global.setHasEnoughMem(false);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		// When BaseUtil.onCreateCheck returns false, setup stops here with no layout set and no
		// views bound.
		if (!BaseUtil.onCreateCheck(ChangeLoginPasswordActivity.this, savedInstanceState)) {
			return;
		}
		setContentView(R.layout.layout_change_login_password);

		// The soft keyboard stays hidden when the screen opens, even though the password fields
		// can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must follow setContentView, because every findViewById inside initComponent depends on
		// the layout being set.
		initComponent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalInfo global = (GlobalInfo) getApplication();
		global.setCurrentActivity(this);
	}

	private void initComponent() {
		// すべてを許可するスレッドポリシーを設定する。
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		// 決定ボタン
		btnChange = (Button) findViewById(R.id.button_change_login_pass);
		btnChange.setOnClickListener(this);
		// 旧ログインパスワード欄
		oldPwEditTv = (EditText) findViewById(R.id.edit_old_login_pw);
		// All three password fields get a fresh PwLimitInputFilter of their own, replacing any
		// filters the layout defined.
		oldPwEditTv.setFilters(new InputFilter[]{new PwLimitInputFilter()});
		// 新ログインパスワード欄
		newPwEditTv = (EditText) findViewById(R.id.edit_new_login_pw);
		newPwEditTv.setFilters(new InputFilter[]{new PwLimitInputFilter()});
		// 新ログインパスワード(確認)欄
		confNewPwEditTv = (EditText) findViewById(R.id.edit_conf_new_login_pw);
		confNewPwEditTv.setFilters(new InputFilter[]{new PwLimitInputFilter()});
		// パスワードを見るボタン
		viewPwCheckBox = (CheckBox) findViewById(R.id.pwd_check);
		viewPwCheckBox.setOnClickListener(this);
		// 戻るボタン
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		// プログレスバーレイアウト
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		// Setting a click listener makes the overlay clickable, so while it is visible it takes
		// taps meant for the controls below; onClick then discards them because clickable is false
		// at that time.
		progressLayout.setOnClickListener(this);
	}

	/**
	 * 活性・非活性用関数
	 * @param isEnabled true=活性 false=非活性
	 */
	public void enableComponent(boolean isEnabled) {
		// The overlay is shown exactly when the controls are disabled, so the form is either all
		// usable or fully covered.
		clickable = isEnabled;
		if (isEnabled) {
			progressLayout.setVisibility(View.GONE);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
		}

		btnChange.setEnabled(isEnabled);
		oldPwEditTv.setEnabled(isEnabled);
		newPwEditTv.setEnabled(isEnabled);
		confNewPwEditTv.setEnabled(isEnabled);
		viewPwCheckBox.setEnabled(isEnabled);
		backButton.setEnabled(isEnabled);
	}

	private void closeSoftKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			// Each field's window token is used to ask the input method to hide the keyboard; a
			// missing InputMethodManager is skipped quietly.
			manager.hideSoftInputFromWindow(confNewPwEditTv.getWindowToken(), 0);
			manager.hideSoftInputFromWindow(newPwEditTv.getWindowToken(), 0);
			manager.hideSoftInputFromWindow(oldPwEditTv.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// backキーとsearchキーの制御
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen even while a request is pending; the pending operation is not
			// cancelled here.
			finish();
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key is consumed and does nothing on this screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Ignores taps while a request is in flight, including taps that land on the progress
		// overlay.
		if (!clickable) {
			return;
		}
		// The keyboard is closed on any accepted click, before the target is checked.
		closeSoftKeyboard();

		int id = v.getId();
		if (id == R.id.button_change_login_pass) {
			// 決定ボタン
			config();
		} else if (id == R.id.pwd_check) {
			// パスワードを見るボタン
			changePwView();
		} else if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	/**
	 * 決定ボタンを押した時に実行される<br>
	 * 以下のエラーをチェックし、エラーがあった場合はダイアログ表示を行う<br>
	 * エラーが無い場合はログインパスワード変更リクエストを行う
	 *	<ul>
	 * <li>何も入力していない場合（旧パスワード・新パスワード・新パスワード(確認)）</li>
	 * <li>パスワードの桁が違う場合</li>
	 * <li>変更後のパスワードが一致しない場合</li>
	 * </ul>
	 */
	public void config() {
		oldPwEditTv.selectAll();
		newPwEditTv.selectAll();
		confNewPwEditTv.selectAll();

		String oldPw = oldPwEditTv.getText().toString();
		String newPw = newPwEditTv.getText().toString();
		String confPw = confNewPwEditTv.getText().toString();
		int lengthOldPw = oldPw.length();
		int lengthNewPw = newPw.length();
		int lengthConfPw = confPw.length();

		// showMsg is also the error state: the length checks run only if no field is empty, and
		// the match check runs only if there is still no error. For example, with an empty old
		// password and a 3-character new password, only the missing-old-password message is shown.
		String showMsg = "";
		/* 何も入力していない場合 */
		// 旧パスワード
		if (lengthOldPw == 0) {
			// Messages are joined with newlines, so one dialog can list several errors, for
			// instance all three missing-field messages at once.
			showMsg += FXCommonUtil.getShowMessage(ChangeLoginPasswordActivity.this, "not_input_old_pwd") + "\n";
			enableComponent(true);
		}
		// 新パスワード
		if (lengthNewPw == 0) {
			showMsg += FXCommonUtil.getShowMessage(ChangeLoginPasswordActivity.this, "not_input_new_pwd") + "\n";
			enableComponent(true);
		}
		// 新パスワード(確認)
		if (lengthConfPw == 0) {
			showMsg += FXCommonUtil.getShowMessage(ChangeLoginPasswordActivity.this, "not_input_new_conf_pwd") + "\n";
			enableComponent(true);
		}

		/* パスワードの桁が違う場合 */
		if (showMsg.isEmpty()) {
			// 新パスワード
			if ((lengthNewPw < 6) || (lengthNewPw > 47)) {
				// A new login password must be 6 to 47 characters long: 5 or 48 characters fails,
				// while 6 and 47 pass. The new and confirmation lengths are checked separately, so
				// both messages can appear.
				showMsg += FXCommonUtil.getShowMessage(ChangeLoginPasswordActivity.this, "invalid_new_login_pwd") + "\n";
			}
			// 新パスワード(確認)
			if ((lengthConfPw < 6) || (lengthConfPw > 47)) {
				showMsg += FXCommonUtil.getShowMessage(ChangeLoginPasswordActivity.this, "invalid_conf_new_login_pwd") + "\n";
			}
			enableComponent(true);
		}

		/* 変更後のパスワードが一致しない場合 */
		if (showMsg.isEmpty()) {
			// The two entries must match exactly and case-sensitively; this check is reached only
			// when both already have valid lengths.
			if (!newPw.equals(confPw)) {
				showMsg += FXCommonUtil.getShowMessage(ChangeLoginPasswordActivity.this, "not_match_change_pwd") + "\n";
			}
			enableComponent(true);
		}

		// エラーがあった場合、ダイアログ表示
		if (!showMsg.isEmpty()) {
			// On any error, the dialog shows the collected messages and no request is sent, so the
			// form stays filled in for correction.
			FXCommonUtil.showDialog(null, showMsg, null, null, ChangeLoginPasswordActivity.this, null, null);
		} else {
			// ログインパスワード変更リクエストを行う
			FxApplicationInfo fxApplicationInfo = FxApplicationInfo.getInstance();
			String strServiceBaseUrl = fxApplicationInfo.getServerBaseUrl();
			String webRichUrl = fxApplicationInfo.getWebRichUrl();

			// The app-wide default ClientAgent is used, so its configuration and started state are
			// shared with the rest of the app.
			ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
			if ((!StringUtil.equals(strServiceBaseUrl, fxApplicationInfo.getServerBaseUrl())) ||
				(!StringUtil.equals(webRichUrl, fxApplicationInfo.getWebRichUrl()))) {
				ClientAgentConfig clientAgentConfig = clientAgent.getConfig();
				clientAgentConfig.setProperty("service_base_url", fxApplicationInfo.getServerBaseUrl());
				clientAgentConfig.setProperty("webrich_service_url", fxApplicationInfo.getWebRichUrl());
				clientAgent.fireConfigChanged();
			}

			// ネットワークエラーが発生していたら、エラーステータスを初期化しておく
			ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);  			

			// ClientAgentを非同期に起動する
			clientAgent.asyncStart(); 

			// ログインパスワード変更リクエストを作成する
			ClientAgentMessage loginPassChangeRequestMessage = new MappedMessage();

			// ヘッダ項目をセットする
			loginPassChangeRequestMessage.getHeader().setMessageTypeId("account/ChangePassword");

			// フィールド項目をセットする
			loginPassChangeRequestMessage.setFieldValue("loginUserType","0");	// ログインユーザタイプ
			loginPassChangeRequestMessage.setFieldValue("passwordType","0");	// パスワードタイプ
			// The old password is sent as "password", and both new entries are sent as they are,
			// so the server receives the confirmation as well.
			loginPassChangeRequestMessage.setFieldValue("password",oldPw);		// パスワード
			loginPassChangeRequestMessage.setFieldValue("newPassword1",newPw);	// 新しいパスワード1
			loginPassChangeRequestMessage.setFieldValue("newPassword2",confPw);	// 新しいパスワード2

			// The form is disabled before the request is issued so that a second submission cannot
			// start; every callback below re-enables it.
			enableComponent(false);
			// The stored handle marks the request as outstanding; the callbacks compare it with
			// null to tell a live reply from a stale one.
			loginPassChangeRequestOperation  = clientAgent.asyncRequest(loginPassChangeRequestMessage, this, null);
		}
	}

	public void changePwView() {
		// The caret position of each field is saved before the visibility toggle and set back
		// afterwards, so each field keeps its caret where it was.
		int oldPwSelectPos = oldPwEditTv.getSelectionStart();
		int newPwSelectPos = newPwEditTv.getSelectionStart();
		int confPwSelectPos = confNewPwEditTv.getSelectionStart();

		List<EditText> textList = new ArrayList<EditText>();
		textList.add(oldPwEditTv);
		textList.add(newPwEditTv);
		textList.add(confNewPwEditTv);

		// The checkbox's new checked state decides whether all three fields are shown as plain
		// text or masked.
		FXCommonUtil.changePwView(viewPwCheckBox.isChecked(), textList);

		// カーソル位置セット
		oldPwEditTv.setSelection(oldPwSelectPos);
		newPwEditTv.setSelection(newPwSelectPos);
		confNewPwEditTv.setSelection(confPwSelectPos);
	}

	/**
	 * ログインパスワード変更リクエストに対する応答
	 */
	@Override
	public void onReply(ClientAgentMessage replyMessage, ClientAgentMessage requestMessage, Object userData) {
		// The form is re-enabled first, so it becomes usable again even for replies of other types
		// or stale replies.
		enableComponent(true);
		String messageTypeId = replyMessage.getHeader().getMessageTypeId();

		if (StringUtil.equals(messageTypeId, "account/ChangePassword")) {
			// A null handle means a timeout, error or cancel has already ended this request, so a
			// late reply is dropped.
			if (loginPassChangeRequestOperation == null) {
				return;
			}
			// The handle is cleared before the result is checked, so a duplicate reply for the
			// same request is ignored.
			loginPassChangeRequestOperation = null;

			FXConstCommon.ReplyResultEnum isGetReply = FXCommonUtil.isReplyOk(ChangeLoginPasswordActivity.this, replyMessage, null);

			// When the reply carries an error, the screen stays open with its input kept so the
			// user can try again.
			if (isGetReply == FXConstCommon.ReplyResultEnum.HAS_ERR) {
				return;
			}
			// The saved login password is overwritten only if one was already stored; with nothing
			// saved (empty default), nothing new is saved. The field text is the same as what was
			// sent, because the form stayed disabled until this callback.
			String loginPw = FXCommonUtil.getString(ChangeLoginPasswordActivity.this, "login_pw", "");
			if (!loginPw.isEmpty()) {
				FXCommonUtil.saveString(ChangeLoginPasswordActivity.this, "login_pw", newPwEditTv.getText().toString());
			}
			finish();
		}
	}

	@Override
	public void onTimeout(ClientAgentMessage requestMessage, Object userData) {
		enableComponent(true);
		// A timeout that comes after the request has already ended is ignored, so no second
		// message is shown.
		if (loginPassChangeRequestOperation == null) {
			return;
		}
		// The operation is cancelled and the handle cleared before the timeout notice is shown.
		cancelRequest();
		FXCommonUtil.onTimeoutShow(this, false, null);
	}

	@Override
	public void onCanceled(ClientAgentMessage requestMessage, Object userData) {
		enableComponent(true);
		// cancelRequest is safe to call when the handle is already null, so a cancel after
		// completion does nothing more.
		cancelRequest();
	}

	@Override
	public void onError(SystemException e, Object userData) {
		enableComponent(true);
		// Errors that come after the request has already ended are ignored, so no error is
		// reported twice.
		if (loginPassChangeRequestOperation == null) {
			return;
		}
		cancelRequest();
		FXCommonUtil.onErrorShowError(this, e);
	}

	/**
	 * リクエストキャンセル
	 */
	private void cancelRequest() {
		// Clearing the handle after cancelling is what makes later callbacks for this request
		// return early.
		if (loginPassChangeRequestOperation != null) {
			loginPassChangeRequestOperation.cancel();
			loginPassChangeRequestOperation = null;
		}
	}

	/**
	 * 再リクエスト処理（本画面では何もしない）
	 */
	@Override
	public void reRequest() {
		// nop
	}
}
