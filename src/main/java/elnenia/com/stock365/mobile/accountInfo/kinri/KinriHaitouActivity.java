/*
 * Shows a month of per-day interest and dividend rows for the selected product, fetched from the
 * server through the client agent. A spinner selection, the update button, a month picked in the
 * dialog or a resume with a known month calls reRequest. When no target year is set yet, reRequest
 * asks for the current front date first, and that reply sets the month and sends the calendar
 * request; otherwise the calendar request is sent at once. onReply routes each reply by message
 * type, rebuilds dataList through editInfo, and re-enables the controls only once both reply flags
 * are true. A reply whose request handle is already null is ignored.
 */
package elnenia.com.stock365.mobile.accountInfo.kinri;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.DialogOnKeyListernerImpl;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.SymbolSpinnerAdapter;
import elnenia.com.stock365.mobile.util.SymbolSpinnerUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

public class KinriHaitouActivity extends ModalBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AsyncReplyHandler {
	/**
	 * Backing list shared with kinriHaitouListAdapter; editInfo clears and refills it in place,
	 * and onReply calls notifyDataSetChanged once both replies are in.
	 */
	private final List<KinriHaitouData> dataList = new ArrayList<KinriHaitouData>();

	private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;
	private KinriHaitouAdapter kinriHaitouListAdapter;

	private ImageView countryImage;
	private ImageButton btnUpdate;
	private Spinner currencySpinner;
	private Button btnTargetMonth;

	/**
	 * Product code sent in the calendar request, replaced on each spinner selection.
	 */
	private String currentShouhinCd;
	/**
	 * Front date from the currentFrontDate field, read as year in the first four characters and
	 * month in the next two; editInfo compares each row's basisYmdDate against it to mark the
	 * highlighted row.
	 */
	private String frontDate;
	/**
	 * Kept at two digits whenever set (3 becomes 03), so that targetYear + targetMonth matches the
	 * first six characters of basisYmdDate.
	 */
	private String targetMonth;
	/**
	 * Empty until the front-date reply sets it; while empty, reRequest fetches the front date
	 * first and the month button does nothing.
	 */
	private String targetYear;

	/**
	 * Completion flags for the two requests; onReply re-enables the controls only when both are
	 * true.
	 */
	private boolean frontDateReplied = false;
	private boolean operatingCalendarReplied = false;

	/**
	 * False while a request is in flight, so onClick ignores the update button until the reply
	 * arrives.
	 */
	private boolean canAction = true;
	private LinearLayout progressBar;

	/**
	 * Handles of pending requests; cancelRequest cancels and nulls them, and onReply drops any
	 * reply whose handle is already null.
	 */
	private AsyncRequestOperation frontDateRequestOperation;
	private AsyncRequestOperation operatingCalendarRequestOperation;

	/**
	 * WEEK and WEEK_JA are parallel arrays: getDayOfWeek finds the Calendar day constant in WEEK
	 * and returns the label at the same index.
	 */
	private static final int[] WEEK = { Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY };
	private static final String[] WEEK_JA = { "(\u65E5)", "(\u6708)", "(\u706B)", "(\u6C34)", "(\u6728)", "(\u91D1)", "(\u571F)" };

	/*
	 * (non-Javadoc)
	 * 利息・配当一覧画面
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (hasEnoughMem) {
			setContentView(R.layout.layout_kinri_haitou);
			initComponent();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 対象年月が決まっている場合のみ再照会（初回は通貨選択時に照会）
		if (!StringUtil.isEmptyIgnoreNull(targetYear)) {
			this.reRequest(); // 営業日カレンダー情報・スワップ金額情報リスト照会
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (hasEnoughMem) {
			this.cancelRequest(); //request取消
		}
	}

	/**
	 * 再照会
	 */
	@Override
	public void reRequest() {
		if (hasEnoughMem) {
			//request取消
			this.cancelRequest();

			// Controls stay disabled until onReply sees both flags set, or until onTimeout,
			// onCanceled or onError re-enables them.
			this.enableComponent(false);

			// Both flags are reset before sending so a true left from an earlier round cannot
			// re-enable the controls early.
			frontDateReplied = false;
			operatingCalendarReplied = false;

			ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

			ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();

			// With no month yet, only the front-date request goes out; otherwise the front-date
			// step is marked done and the calendar request is sent directly.
			if (StringUtil.isEmptyIgnoreNull(targetYear)) {
				ClientAgentMessage getFrontDate = new MappedMessage();
				getFrontDate.getHeader().setMessageTypeId("util/GetCurrentFrontDate");
				frontDateRequestOperation = clientAgent.asyncRequest(getFrontDate, this, null);
			} else {
				frontDateReplied = true;
				this.requestOperatingCalendarInfo();
			}
		}
	}

	/**
	 * 営業日カレンダー情報・スワップ金額情報リスト照会
	 */
	private void requestOperatingCalendarInfo() {
		ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();

		ClientAgentMessage getMasterList = new MappedMessage();
		getMasterList.getHeader().setMessageTypeId("market/GetProdOpeCalendarListWithSwapAmount");

		// The request carries the product id derived from currentShouhinCd, the four-digit year
		// and the two-digit month such as 03.
		getMasterList.setFieldValue("productId", FXCommonUtil.getRequestProductId(currentShouhinCd));
		getMasterList.setFieldValue("targetYear", targetYear);
		getMasterList.setFieldValue("targetMonth", targetMonth);

		operatingCalendarRequestOperation = clientAgent.asyncRequest(getMasterList, this, null);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.currey_spin) {
			// 通貨スピナー選択
			try {
				// Maps the spinner position to a product code through FXCommonUtil and shows that
				// product's image.
				currentShouhinCd = FXCommonUtil.getCurrencyPairByIndexFromAll(getApplicationContext(), position);
				countryImage.setImageDrawable(FXCommonUtil.getSymbolImage(getApplicationContext(), currentShouhinCd, false));

				SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), stdSymbolSpinnerAdapter, position);

			} catch (Exception e) {

			}

			// Runs even when the lookups above threw, in which case the request uses the previous
			// product code.
			this.reRequest();
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Pending requests are cancelled before closing so no reply is handled for a finished
		// screen.
		if (id == R.id.btn_back) {
			this.cancelRequest();
			this.finish();
		} else if (id == R.id.button_update) {
			if (this.canAction) {
				this.reRequest();
			}
		} else if (id == R.id.btn_target_month) {
			// The picker is seeded from targetYear and targetMonth, so it opens only after the
			// front date has set them.
			if (!StringUtil.isEmptyIgnoreNull(targetYear)) {
				this.showDatePickerDialog();
			}
		}
	}

	/**
	 * カレンダーの表示
	 */
	private void showDatePickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final DatePicker datePicker = new DatePicker(this);
		// Picker months are zero-based, so a stored month 03 is set as 2; the day is fixed at 1.
		datePicker.updateDate(Integer.parseInt(targetYear), Integer.parseInt(targetMonth) - 1, 1);
		// Looks up the platform's day field by id and hides it so only year and month are shown.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		datePicker.findViewById(dayId).setVisibility(View.GONE);

		builder.setOnKeyListener(new DialogOnKeyListernerImpl());
		// Not cancelable, so the back key and outside taps do not close it; a button must be
		// pressed.
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.setView(datePicker).setPositiveButton(R.string.update_cancel, null).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button shows the unpadded month (3) before targetMonth is padded to 03 for
				// the request.
				targetYear = String.valueOf(datePicker.getYear());
				targetMonth = String.valueOf(datePicker.getMonth() + 1);

				String pickerYearMonth = targetYear + "年" + targetMonth + "月";
				btnTargetMonth.setText(pickerYearMonth);
				targetMonth = StringUtil.leftPadString(targetMonth, '0', 2);

				reRequest();

			}
		}).create();

		// Applies the shared button styling once the dialog is shown.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (dialog != null) {
					FXCommonUtil.setCustomDialogButton((AlertDialog) dialog);
				}
			}
		});

		alertDialog.show();
	}

	/**
	 * 各制御部品の制御
	 *
	 * @param isEnabled 利用可否
	 */
	private void enableComponent(boolean isEnabled) {
		// canAction mirrors the enabled state, so the update button is ignored while loading.
		canAction = isEnabled;
		// 待ち表示の切り替え
		if (isEnabled) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}

		btnUpdate.setEnabled(isEnabled);
		currencySpinner.setEnabled(isEnabled);
		btnTargetMonth.setEnabled(isEnabled);
	}

	/**
	 * リクエストキャンセル
	 */
	private void cancelRequest() {
		// Nulling each handle after cancel is what lets onReply recognise and drop a late reply
		// for it.
		if (null != frontDateRequestOperation) {
			frontDateRequestOperation.cancel();
			frontDateRequestOperation = null;
		}

		if (null != operatingCalendarRequestOperation) {
			operatingCalendarRequestOperation.cancel();
			operatingCalendarRequestOperation = null;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * sinfo.clientagent.api.AsyncReplyHandler#onReply(sinfo.clientagent.api.
	 * ClientAgentMessage, sinfo.clientagent.api.ClientAgentMessage,
	 * java.lang.Object)
	 */
	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object token) {
		String messageType = reply.getHeader().getMessageTypeId();

		// 営業日カレンダー情報・スワップ金額情報リスト照会のリプライ
		if (StringUtil.equals(messageType, "market/GetProdOpeCalendarListWithSwapAmount")) {
			if (operatingCalendarRequestOperation == null) {
				return;
			}

			// The flag is set even when the reply reports an error, so the controls still get
			// re-enabled.
			operatingCalendarRequestOperation = null;

			operatingCalendarReplied = true;

			// Any result other than HAS_ERR from isReplyOk rebuilds the list.
			FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(KinriHaitouActivity.this, reply, null);
			if (result != FXConstCommon.ReplyResultEnum.HAS_ERR) {
				this.editInfo(reply);
			}
		} else if (StringUtil.equals(messageType, "util/GetCurrentFrontDate")) {
			// 自社サーバ時間取得情報照会のリプライ
			if (frontDateRequestOperation == null) {
				return;
			}

			frontDateRequestOperation = null;
			frontDateReplied = true;

			FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(KinriHaitouActivity.this, reply, null);
			if (result != FXConstCommon.ReplyResultEnum.HAS_ERR) {
				// 正常時のみ、月更新
				frontDate = (String) reply.getFieldValue("currentFrontDate");

				// A front date shorter than eight characters sets no month and sends no calendar
				// request.
				if (frontDate.length() >= 8) {
					targetYear = frontDate.substring(0, 4);
					targetMonth = frontDate.substring(4, 6);

					// Integer.valueOf drops the leading zero for display, so 03 shows as 3 while
					// targetMonth keeps 03 for the request.
					String currentMonth = targetYear + "年" + Integer.valueOf(targetMonth).toString() + "月";
					btnTargetMonth.setText(currentMonth);
					this.requestOperatingCalendarInfo();
				}
			}
			// 営業日カレンダー照会を送らなかった場合は完了扱い
			if (operatingCalendarRequestOperation == null) {
				operatingCalendarReplied = true;
			}
		}

		// When the calendar request was not sent, this redraws the list with its previous
		// contents.
		if (frontDateReplied && operatingCalendarReplied) {
			this.enableComponent(true);
			kinriHaitouListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 利息、配当リストの作成
	 * @param request
	 */
	private void editInfo(ClientAgentMessage reply) {
		// Cleared before parsing, so a reply without prodOpeCalendarList leaves the list empty.
		dataList.clear();
		List<MappedRecordData> prodOpeCalendarList = (List<MappedRecordData>) reply.getFieldValue("prodOpeCalendarList");

		if (reply.getFieldValue("prodOpeCalendarList") != null) {
			for (MappedRecordData item : prodOpeCalendarList) {
				KinriHaitouData data = new KinriHaitouData();

				// 現在のfront日
				String basisYmdDate = (String) item.getFieldValue("basisYmdDate");
				// The front-date mark is set before the month filter, but only rows that pass the
				// filter are added.
				if (basisYmdDate.equals(frontDate)) {
					data.setFrontDate(true);
				}

				// 対象月以外の情報は除外
				if (!basisYmdDate.substring(0, 6).equals(targetYear + targetMonth)) {
					continue;
				}

				// 約定日
				data.setTradeDate(this.getMonthDay(basisYmdDate) + this.getDayOfWeek(basisYmdDate));

				// 決済日
				String spotYmdDate = (String) item.getFieldValue("spotYmdDate");
				// An empty spot date yields an empty string from getMonthDay, which is then
				// replaced by a dash.
				data.setKessaiDate(getMonthDay(spotYmdDate));
				if (spotYmdDate.equals("")) {
					data.setKessaiDate("-");
				}

				// 日数
				String swapDayCount = (String) item.getFieldValue("swapDayCount");
				data.setDayCount(swapDayCount);
				if (swapDayCount.equals("")) {
					data.setDayCount("-");
				}

				// 利息
				String interestAmount = (String) item.getFieldValue("interestAmount");
				// Empty amounts become a dash; the adapter tells this lone dash apart from a
				// negative number by its length.
				if (interestAmount.equals("")) {
					data.setInterestAmount("-");
				} else {
					data.setInterestAmount(FXCommonUtil.getIntegerDisplayString(interestAmount));
				}

				// 配当金
				String dividendAmount = (String) item.getFieldValue("dividendAmount");
				if (dividendAmount.equals("")) {
					data.setDividendAmount("-");
				} else {
					data.setDividendAmount(FXCommonUtil.getIntegerDisplayString(dividendAmount));
				}

				dataList.add(data);
			}
		}
	}

	/**
	 * 月日の取得
	 * @param ymdDate 年月日
	 * @return 月日
	 */
	private String getMonthDay(String ymdDate) {
		// Takes characters 4–5 as month and everything from 6 on as day, so yyyy0315 gives 03/15;
		// shorter input gives an empty string.
		if (ymdDate.length() >= 8) {
			return ymdDate.substring(4, 6) + "/" + ymdDate.substring(6);
		} else {
			return "";
		}
	}

	/**
	 * 曜日を取得します。
	 *
	 * @param ymdDate 年月日
	 * @return 曜日文字列
	 */
	private String getDayOfWeek(String ymdDate) {
		if (ymdDate.length() >= 8) {
			int year = Integer.parseInt(ymdDate.substring(0, 4));
			// Calendar months are zero-based, so 03 becomes 2.
			int month = Integer.parseInt(ymdDate.substring(4, 6)) - 1;
			int date = Integer.parseInt(ymdDate.substring(6));

			// Starts from the current time, then year, month and date are overwritten, which is
			// enough to fix the weekday.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DATE, date);

			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			for (int i = 0; i < WEEK.length; i++) { // 変換
				if (dayOfWeek == WEEK[i]) {
					return WEEK_JA[i];
				}
			}
		}
		// Input shorter than eight characters yields no label.
		return "";
	}

	@Override
	public void onTimeout(ClientAgentMessage request, Object token) {
		// A timeout on either request re-enables the controls directly, without waiting for the
		// reply flags.
		this.enableComponent(true);
		FXCommonUtil.onTimeoutShow(KinriHaitouActivity.this, false, null);
	}

	@Override
	public void onCanceled(ClientAgentMessage request, Object token) {
		// Re-enables the controls when a request is cancelled; no message is shown.
		this.enableComponent(true);
	}

	@Override
	public void onError(final SystemException error, Object token) {
		this.enableComponent(true);
		FXCommonUtil.onErrorShowError(KinriHaitouActivity.this, error);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	//部品の初期化
	private void initComponent() {

		// The adapter wraps dataList itself, so editInfo's changes appear after
		// notifyDataSetChanged.
		kinriHaitouListAdapter = new KinriHaitouAdapter(this, dataList);

		progressBar = (LinearLayout)this.findViewById(R.id.progress_bar);

		ListView kinriHaitouListView = (ListView)this.findViewById(R.id.kinri_list);
		kinriHaitouListView.setAdapter(kinriHaitouListAdapter);

		Button btnBack = (Button)this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnBack.setText(this.getString(R.string.reference));

		btnUpdate = (ImageButton)this.findViewById(R.id.button_update);
		btnUpdate.setOnClickListener(this);

		btnTargetMonth = (Button)this.findViewById(R.id.btn_target_month);
		btnTargetMonth.setOnClickListener(this);

		//　通貨のスピナー
		currentShouhinCd = (String) FXCommonUtil.getCurrencyList(this, false).get(0);

		stdSymbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(this, SymbolSpinnerUtil.getAllShohinList(this, false));

		currencySpinner = (Spinner)this.findViewById(R.id.currey_spin);
		currencySpinner.setAdapter(stdSymbolSpinnerAdapter);
		countryImage = (ImageView)this.findViewById(R.id.trade_country_image);

		// The listener is attached before setSelection so the initial selection reaches
		// onItemSelected, which sends the first request.
		currencySpinner.setOnItemSelectedListener(this);

		// Starts on the index ProductsInfo reports as the first tradable product.
		currencySpinner.setSelection(ProductsInfo.getInstance().getFirstCanTradeIndex(), true);
	}

}
