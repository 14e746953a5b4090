/*
 * Shows a confirmation screen for either a new withdrawal or the cancellation of an existing one,
 * and sends the matching request. The 'syukin_kbn' intent extra chooses the mode. initComponent
 * reads the amount, date and type from the intent (plus the id and dates when cancelling) and
 * fills the views. The execute button calls execute, which disables the buttons, shows the
 * progress overlay and sends an asynchronous message. onReply shows an acceptance dialog whose
 * 'to_syukin' link returns result code 2 and closes the screen, while timeout, cancel, error and
 * dialog clicks restore the buttons through enableComponent(true).
 */
package elnenia.com.stock365.mobile.others.syukin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;

public class SyukinConfirmActivity extends ModalBaseActivity implements View.OnClickListener,
		AsyncReplyHandler, DialogInterface.OnClickListener {

	private Button btnBack;
	private Button btnExecute;

	private String withdrawalDueplusDate;
	private String withdrawalAmount;
	private String withdrawalType;
	private boolean isSyukinCancel = false;
	private String withdrawalId;
	/**
	 * Gates the back and execute branches of onClick: it is false from execute until onTimeout,
	 * onCanceled, onError or onClick(DialogInterface) calls enableComponent(true), so repeated
	 * taps in that window send nothing.
	 */
	private boolean clickable = Boolean.TRUE;
	private LinearLayout progressBarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the base class reports too little memory, onCreate stops before the layout is set,
		// so no views or intent values are loaded.
		if (!hasEnoughMem) {
			return;
		}

		// 画面の初期化処理
		setContentView(R.layout.layout_syukin_confirm);
		initComponent();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			if (clickable) {
				back();
			}
		} else if (id == R.id.btn_execute) {
			if (clickable) {
				execute();
			}
		} else if (id == R.id.to_syukin) {
			// Result code 2 goes back to the caller only from the acceptance dialog's link, and
			// the overridden finish also suppresses the close animation.
			setResult(2);
			finish();
		}
	}

	/**
	 * 出金実行
	 */
	private void execute() {
		// 画面上の各部品を無効にする
		enableComponent(false);
		// エラー消す
		ClientAgentContainer.getInstance().getErrorManager()
				.clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		ClientAgent clientAgent = ClientAgentContainer.getInstance()
				.getDefaultClientAgent();
		ClientAgentMessage request = new MappedMessage();
		// Cancel mode sends the id and type read from the intent, while a new withdrawal sends the
		// amount and date exactly as received, in JPY, with the type fixed to "1" rather than the
		// intent's type.
		if (isSyukinCancel) {
			request.getHeader().setMessageTypeId("asset/CancelFxCWithdrawal");
			request.setFieldValue("withdrawalId", withdrawalId);
			request.setFieldValue("withdrawalType", withdrawalType);
		} else {
			request.getHeader().setMessageTypeId("asset/RequestFxCWithdrawal");
			request.setFieldValue("withdrawalAmount", withdrawalAmount);
			request.setFieldValue("currency", "JPY");
			request.setFieldValue("withdrawalExpectYmdDate", withdrawalDueplusDate);
			request.setFieldValue("withdrawalType", "1");
		}

		// The activity is the reply handler and no user data is attached, so the outcome arrives
		// in onReply, onTimeout, onCanceled or onError.
		clientAgent.asyncRequest(request, this, null);
	}

	private void enableComponent(boolean able) {
		clickable = able;
		if (able) {
			progressBarLayout.setVisibility(LinearLayout.GONE);
		} else {
			progressBarLayout.setVisibility(LinearLayout.VISIBLE);
		}

		// 「戻る」ボタン
		btnBack.setEnabled(able);

		// 「出金」ボタン
		btnExecute.setEnabled(able);
	}

	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object userData) {
		String strMessageTypeId = reply.getHeader().getMessageTypeId();
		// Replies of any other message type are ignored, so the overlay stays visible for them.
		if (strMessageTypeId.equals("asset/RequestFxCWithdrawal")
				|| strMessageTypeId.equals("asset/CancelFxCWithdrawal")) {
			// Any result other than HAS_ERR builds the acceptance dialog, with the wording chosen
			// by the same cancel flag used to build the request.
			if (FXCommonUtil.isReplyOk(this, reply, this) != FXConstCommon.ReplyResultEnum.HAS_ERR) {

				LayoutInflater layoutInflater = LayoutInflater.from(this);
				LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_syukin_accept, null);

				TextView tv = (TextView) linearLayout.findViewById(R.id.comment);
				if (isSyukinCancel) {
					tv.setText(R.string.syukin_cancel_accept_comment);
				} else {
					tv.setText(R.string.syukin_accept_comment);
				}

				TextView hereTv = (TextView) linearLayout.findViewById(R.id.to_syukin);
				// The dialog's link is handled by this activity's onClick, which sets result 2 and
				// finishes.
				hereTv.setOnClickListener(this);
				// 受付ダイアログ
				FXCommonUtil.showCustomDialog(this, linearLayout);
			}
			// The overlay is hidden here whatever the result, but the buttons and the clickable
			// flag are only restored by the other callbacks.
			progressBarLayout.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * タイムアウト
	 */
	@Override
	public void onTimeout(ClientAgentMessage request, Object userData) {
		// 画面上の各部品を復活する
		enableComponent(true);
		// The buttons are re-enabled before the timeout message is shown, so the user can retry or
		// go back.
		FXCommonUtil.onTimeoutShow(this, false, null);
	}

	@Override
	public void onCanceled(ClientAgentMessage request, Object userData) {
		// 画面上の各部品を復活する
		enableComponent(true);
	}

	@Override
	public void onError(SystemException e, Object userData) {
		// 画面上の各部品を復活する
		enableComponent(true);
		FXCommonUtil.onErrorShowError(this, e);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the hardware back key means the screen can only be left through btn_back or
		// the dialog link, and not while a request is pending.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 画面初期化
	 */
	private void initComponent() {
		Intent intent = getIntent();
		// The flag defaults to false, so an intent without it opens the new-withdrawal mode.
		isSyukinCancel = intent.getBooleanExtra("syukin_kbn", false);
		withdrawalType = intent.getStringExtra("syukin_type");
		withdrawalDueplusDate = intent.getStringExtra("syukin_dueplus_date");
		withdrawalAmount = intent.getStringExtra("syukin_gaku");
		TextView syukinDate = (TextView) findViewById(R.id.syukin_date);
		// The due date string is converted to milliseconds and then to display form; this same raw
		// string is sent as withdrawalExpectYmdDate.
		syukinDate.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(withdrawalDueplusDate)));

		String syukinGaku = FXCommonUtil.getIntegerDisplayString(withdrawalAmount);
		TextView syukinGakuTv = (TextView) findViewById(R.id.syukin_gaku);
		// The amount is formatted as an integer display string and then followed by the currency
		// unit character.
		syukinGakuTv.setText(syukinGaku + "\u5186");

		btnExecute = (Button) findViewById(R.id.btn_execute);

		TextView title = (TextView) findViewById(R.id.syukin_confirm_title);
		TextView comment = (TextView) findViewById(R.id.syukin_confirm_comment);

		if (isSyukinCancel) {
			btnExecute.setText(R.string.cancel_execute);
			title.setText(R.string.syukin_cancel_confirm);
			comment.setText(R.string.syukin_cancel_confirm_comment);
			LinearLayout transferDate = (LinearLayout) findViewById(R.id.layout_transfer_date);
			transferDate.setVisibility(LinearLayout.VISIBLE);
			LinearLayout syukinNo = (LinearLayout) findViewById(R.id.layout_syukin_no);
			syukinNo.setVisibility(LinearLayout.VISIBLE);
			LinearLayout acceptDate = (LinearLayout) findViewById(R.id.layout_accept_datetime);
			acceptDate.setVisibility(LinearLayout.VISIBLE);
			String syukinExpextDate = intent.getStringExtra("syukin_expect_date");
			// The expected transfer date is optional, so if it is absent the row is still shown
			// but keeps its layout text.
			if (syukinExpextDate != null) {
				TextView tv = (TextView) findViewById(R.id.transfer_date);
				String transferExpectDate = DateTimeUtil.formatDisplayDate(DateTimeUtil
						.stringToMiliSec(syukinExpextDate));
				tv.setText(transferExpectDate);
			}
			// withdrawalId is only set in cancel mode, which is the only mode whose request reads
			// it.
			withdrawalId = intent.getStringExtra("syukin_no");
			TextView no = (TextView) findViewById(R.id.syukin_no);
			no.setText(withdrawalId);
			String acceptDateTime = intent.getStringExtra("syukin_accept_datetime");
			TextView accept = (TextView) findViewById(R.id.syukin_accept_date);
			accept.setText(acceptDateTime);
		} else {
			btnExecute.setText(R.string.syukin_execute);
			title.setText(R.string.syukin_confirm);
			comment.setText(R.string.syukin_confirm_comment);
		}

		// 「戻る」ボタンの押下処理をセット
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnExecute.setOnClickListener(this);

		progressBarLayout = (LinearLayout) findViewById(R.id.progress_bar);
		// A click listener makes the overlay consume taps, which no onClick branch matches, so
		// views under it get no input while it is visible.
		progressBarLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Any dialog that reports clicks to this activity restores the buttons and hides the
		// overlay.
		enableComponent(true);
	}

	@Override
	public void reRequest() {

	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations makes every close, including setResult(2), happen without
		// a transition.
		overridePendingTransition(0, 0);
	}
}
