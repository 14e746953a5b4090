/*
 * A modal screen that lists unread important documents, lets the user open each as a PDF and sends
 * agreement for the readable ones. On create it requests the document list; the reply fills
 * dataList and agreeDocIdList. Opening a row fetches its PDF, writes it under the app's external
 * files folder, starts a viewer and removes that id from agreeDocIdList, enabling the agree button
 * once the list is empty. A successful agreement closes with HAS_AGREED true; close and back
 * return it false. Each request op field also marks a request in flight: replies are dropped once
 * it is null, and onDestroy cancels any still set.
 */
package elnenia.com.stock365.mobile.base.docConfirm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;

public class ImportantDocConfirmActivity extends ModalBaseActivity implements AsyncReplyHandler, View.OnClickListener {

	private AsyncRequestOperation getDocListRequestOp;
	private AsyncRequestOperation getPdfDocRequestOp;
	private AsyncRequestOperation setAgreeRequestOp;

	private boolean initialized = false;
	private LinearLayout progressBar;

	private Button btnAgree;
	/**
	 * The row button from the most recent doConfirm call; the PDF reply relabels this button, not
	 * one looked up by id.
	 */
	private Button btnConfirm;
	private ImportantDocAdapter adapter;
	private final List<ImportantDocData> dataList = new ArrayList<>();
	public static final String HAS_AGREED = "has_agreed";
	public static final String CAN_LOGIN = "can_login";
	/**
	 * Ids of readable documents not yet opened here; agreeing is allowed only after this empties.
	 */
	private final List<String> agreeDocIdList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_important_doc_confirm);

		init();
	}

	public void doConfirm(Button button, String id) {
		btnConfirm = button;
		progressBar.setVisibility(View.VISIBLE);
		// エラーマネージャのネットワークエラー管理情報をクリア
		ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
		ClientAgentMessage message;
		message = new MappedMessage();
		message.getHeader().setMessageTypeId("login/GetAgreementDocumentPdf");
		message.setFieldValue("agreementDocumentId", id);
		// The document id travels as user data, so onReply receives it as obj for the file name
		// and bookkeeping.
		getPdfDocRequestOp = clientAgent.asyncRequest(message, this, id);
	}

	public void doAgree() {
		progressBar.setVisibility(View.VISIBLE);
		// エラーマネージャのネットワークエラー管理情報をクリア
		ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
		ClientAgentMessage message;
		message = new MappedMessage();
		message.getHeader().setMessageTypeId("login/SetAgreementDocumentIsAgree");
		List<MappedRecordData> list = new ArrayList<>();
		// Only documents whose reading period has started are sent, each marked with hasAgreed
		// "1"; future-dated ones are left out.
		for (ImportantDocData data:dataList) {
			if (data.isCanStartRead()) {
				MappedRecordData rec = new MappedRecordData();
				rec.setFieldValue("agreementDocumentId", data.getAgreementDocId());
				rec.setFieldValue("hasAgreed", "1");
				list.add(rec);

			}
		}
		message.setFieldValue("agreementDocumentList", list);
		setAgreeRequestOp = clientAgent.asyncRequest(message, this, "login/SetAgreementDocumentIsAgree");
	}

	private void requestInfo() {
		progressBar.setVisibility(View.VISIBLE);

		// エラーマネージャのネットワークエラー管理情報をクリア
		ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
		ClientAgentMessage message;
		message = new MappedMessage();
		message.getHeader().setMessageTypeId("login/GetAgreementDocumentList");
		getDocListRequestOp = clientAgent.asyncRequest(message, this, "login/GetAgreementDocumentList");
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_close) {
			close(false);
		} else if (view.getId() == R.id.btn_agree) {
			doAgree();
		}
	}

	private void close(boolean agree) {
		Intent intent = new Intent();
		intent.putExtra(HAS_AGREED, agree);
		// Result code 3 is used for both outcomes; the caller tells them apart only by the
		// HAS_AGREED extra.
		setResult(3, intent);
		finish();
	}

	@Override
	public void reRequest() {

		// Re-sends the list request only while no list reply has yet succeeded.
		if (!initialized) {
			requestInfo();
		}
	}

	@Override
	public void onCanceled(ClientAgentMessage clientAgentMessage, Object obj) {
	}

	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object obj) {

		String msgType = reply.getHeader().getMessageTypeId();
		switch (msgType) {
		case "login/GetAgreementDocumentList":
			// A null op means the request already finished or the screen was destroyed, so the
			// reply is ignored. On an error reply, initialized stays false, so reRequest can
			// retry.
			if (getDocListRequestOp == null) {
				return;
			}

			if (FXCommonUtil.isReplyOk(this, reply, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
				onDocListReplied(reply);
				initialized = true;
			}

			getDocListRequestOp = null;
			progressBar.setVisibility(View.GONE);
			break;

		case "login/GetAgreementDocumentPdf":
			if (getPdfDocRequestOp == null) {
				return;
			}

			if (FXCommonUtil.isReplyOk(this, reply, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
				onGetDocPdfReplied(reply, (String) obj);
			}

			progressBar.setVisibility(View.GONE);
			getPdfDocRequestOp = null;
			break;
		case "login/SetAgreementDocumentIsAgree":
			if (setAgreeRequestOp == null) {
				return;
			}

			if (FXCommonUtil.isReplyOk(this, reply, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
				// The screen closes only on success; on failure it stays open and the op is
				// cleared so the user can press agree again.
				close(true);
			}

			progressBar.setVisibility(View.GONE);
			setAgreeRequestOp = null;
			break;
		default:
			break;
		}
	}

	private void onGetDocPdfReplied(ClientAgentMessage reply, String id) {
		// The folder is emptied before each write, so only the most recently opened PDF is kept
		// there.
		String dirPath = getExternalFilesDir(null) + "/elnenia_pdf/";
		File folder = new File(dirPath);
		if (folder.exists()) {
			deleteAllFiles(folder);
		} else {
			folder.mkdir();
		}
		// Checked again because mkdir can fail; in that case nothing is written and no viewer
		// opens.
		if (folder.exists()) {
			String filename = dirPath + id + ".pdf";
			File file = new File(filename);
			try {
				try (FileOutputStream stream = new FileOutputStream(file)) {
					stream.write(((ByteBuffer) reply.getFieldValue("pdfRawData")).array());
				}

				// The bookkeeping runs only after the viewer starts. If no PDF viewer exists,
				// ActivityNotFoundException skips it, so the id stays pending and agree stays
				// disabled.
				startActivity(getPdfFileIntent(file));
				agreeDocIdList.remove(id);
				btnConfirm.setText(R.string.confirmed);
				if (agreeDocIdList.isEmpty()) {
					btnAgree.setEnabled(true);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this,"not_can_open_pdf"), null, null, this, null, null);
			}

		}
	}

	private Intent getPdfFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority is the package name plus ".provider", which must match a FileProvider
		// declared with that authority. The read-grant flag lets the external viewer open the
		// file.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri,"application/pdf");
		return intent;
	}

	private void deleteAllFiles(File folder) {
		// listFiles returns null when the path is not a directory or cannot be read, so nothing is
		// deleted.
		File[] files = folder.listFiles();
		if (files!= null) {
			try {
				for (File file:files) {
					if (file.exists()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Replaces the previous contents of both lists, so a repeated reply does not duplicate rows or
	 * pending ids.
	 */
	private void onDocListReplied(ClientAgentMessage msg) {
		dataList.clear();
		agreeDocIdList.clear();
		if (msg.getFieldValue("unreadDocumentList") != null) {
			List<MappedRecordData> list = (List<MappedRecordData>) msg.getFieldValue("unreadDocumentList");
			String date = ((GlobalInfo)getApplication()).getLoginDate();
			for (MappedRecordData rec : list) {
				ImportantDocData data = new ImportantDocData();
				String id = (String) rec.getFieldValue("agreementDocumentId");
				data.setAgreementDocId(id);
				data.setAgreementCategoryName((String) rec.getFieldValue("agreementCategoryName"));
				String startDate = (String) rec.getFieldValue("readingStartYmdDate");
				data.setReadingStartDate(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(startDate)));
				// Compares the first eight characters of the start value with the login date as
				// strings. For equal-length digit strings this orders numerically; for example,
				// "12345679" against "12345678" is greater, so that row cannot be read yet.
				if (startDate.substring(0, 8).compareTo(date) > 0) {
					data.setCanStartRead(false);
				} else {
					agreeDocIdList.add(id);
				}
				data.setApplyDate(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec((String) rec.getFieldValue("applyYmdDate"))));
				dataList.add(data);
			}
		}
		// Called even when the reply has no list, so the view redraws the now-empty data.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTimeout(ClientAgentMessage pMessage, Object pUserData) {
		// The op fields are left set here, so a reply arriving after the timeout is still handled.
		progressBar.setVisibility(View.GONE);

		FXCommonUtil.onTimeoutShow(this, false, null);
	}

	@Override
	public void onError(SystemException pException, Object pUserData) {
		progressBar.setVisibility(View.GONE);

		FXCommonUtil.onErrorShowError(this, pException);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back acts as close without agreeing; menu and search are consumed so they do nothing on
		// this screen.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			close(false);
			return true;

		case KeyEvent.KEYCODE_MENU:
			return true;

		case KeyEvent.KEYCODE_SEARCH:
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void init() {
		progressBar = findViewById(R.id.progress_bar);

		adapter = new ImportantDocAdapter(this, R.layout.layout_important_doc_confirm_line, dataList);
		ListView listView = findViewById(R.id.doc_list);
		listView.setAdapter(adapter);

		Button btnClose = findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);
		TextView commentView = findViewById(R.id.confirm_comment);
		// The CAN_LOGIN extra only changes the close button's label and the comment text; closing
		// still returns HAS_AGREED false.
		if (getIntent().getBooleanExtra(CAN_LOGIN, false)) {
			btnClose.setText(getString(R.string.confirm_later));
			commentView.setText(R.string.confirm_later_comment);
		} else {
			commentView.setText(R.string.close_comment);
		}

		btnAgree = findViewById(R.id.btn_agree);
		btnAgree.setOnClickListener(this);

		requestInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling and clearing each pending op means any late reply hits the null checks in
		// onReply and is dropped.
		if (getDocListRequestOp != null) {
			getDocListRequestOp.cancel();
			getDocListRequestOp = null;
		}

		if (getPdfDocRequestOp != null) {
			getPdfDocRequestOp.cancel();
			getPdfDocRequestOp = null;
		}

		if (setAgreeRequestOp != null) {
			setAgreeRequestOp.cancel();
			setAgreeRequestOp = null;
		}
	}
}
