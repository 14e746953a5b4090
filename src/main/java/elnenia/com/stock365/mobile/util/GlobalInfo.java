/*
 * Application subclass holding process-wide session state, reached through plain getters and
 * setters. That state includes login data, the current and tab-screen activities, chart data and
 * index, the modal activity list and the app's alert dialogs. onCreate registers this object with
 * the process lifecycle. When the whole app goes to the background, the default ClientAgent is
 * stopped and the current activity's dialogs are closed; when the app returns, the agent is
 * started again asynchronously. clear resets most fields to empty or initial values, but leaves
 * loginActivity and isReLoginFlg unchanged.
 */
package elnenia.com.stock365.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.accountInfo.ReferenceTabFragment;
import elnenia.com.stock365.mobile.base.BaseUtil;
import elnenia.com.stock365.mobile.base.FxLoginActivity;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.chart.dataManager.ChartData;

import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;

public class GlobalInfo extends Application implements DefaultLifecycleObserver {
	// アプリケーション起動後初めてお気に入り強制キャシュ済かの判定フラグ
	private boolean isAutonetUserFCached;
	
	// ログイン日付
	private String loginDate;
	
	// ログイン日時
	private String loginDateTime;
	
	// ログインIDを記憶
	private String loginId;
	
	// TFX_RESETをダウンロード済かの判定フラグ
	private boolean tfxResetDownloaded;
	
	// お客様コード
	private String customerCode;
	
	// 現在表示中のアクティビティ
	private Activity currentActivity;
	
	// 各タブのActivity発顕時、TabScreenActivityを各Activityに渡すため計植
	private TabScreenActivity tabScreenActivity;
	
	// チャート画面に表示されたチャートデータを保持する
	private ChartData chartData;
	
	// 標準チャート画面及びスピードチャート画面で、最後で閲覧された・または閲覧中のチャートのindex値を保持する。
	private int chartStdIndex;
	
	// ログイン画面から再ログイン状態にすることを示す。trueは再ログイン状態表示
    private  String isReLoginFlg;
	
	// 参考タブ通貨情報画面計植用
	private ReferenceTabFragment referenceTabFragment;

	// メモリが足りているか
	private boolean hasEnoughMem = true;
	
	// ModalActivityリスト
	private List<Activity> modalActivityList = new ArrayList<Activity>();

	// Dialog（終了する、ログアウトするなど）
	private AlertDialog tabDialog;
	
	private AlertDialog lowMemoryDialog;
	
	/**
	 * Not touched by clear, so it keeps its reference across a reset.
	 */
	private FxLoginActivity loginActivity;
	
	// Dialog(ログインし直すしますか)
	private AlertDialog needBackToLoginDialog;
	
	// Dialog(ネットワーク異常)
	private AlertDialog networkErrDialog;
	
	// Dialog(アプリを終了させるか)
	private AlertDialog needFinishAppDialog;

    // アプリが未接続状態かを保持
    private boolean beingUnconnected = false;

    
	@Override
	public void onCreate() {
		super.onCreate();
		// The process lifecycle reports start and stop for the app as a whole rather than per
		// activity, with the stop sent after a short delay so that activity switches do not
		// trigger it.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}
	
	@Override
	public void onStart(LifecycleOwner owner) {
		// The interface defaults do nothing; the real work is in the foreground handler.
		DefaultLifecycleObserver.super.onStart(owner);
		onAppForegrounded();
	}
	
	@Override
	public void onStop(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onStop(owner);
		onAppBackgrounded();
	}
	
	private void onAppBackgrounded() {
		// When there is no default agent, nothing is stopped and dialogs stay open.
		ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
		if (clientAgent != null) {
			clientAgent.stop();
			BaseUtil.closeAllDialog(currentActivity);
		}
	}
	
	private void onAppForegrounded() {
		ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
		if (clientAgent != null) {
			// asyncStart returns without waiting for the agent to be running.
			clientAgent.asyncStart();
		}
	}
	
	public void clear(){
		// アプリケーション起動後初めてお気に入り強制キャシュ済かの判定フラグ
		isAutonetUserFCached = false;

		// After clear these getters return empty strings; before any setter or clear they return
		// null.
		loginDate = "";
		loginDateTime = "";
		loginId = "";
		
		customerCode = "";
		
		currentActivity = null;
		
		tabScreenActivity = null;
		
		chartData = null;
		
		chartStdIndex= 0;

		referenceTabFragment = null;
		
		hasEnoughMem = true;

		// The list is emptied in place, so any caller still holding this same list sees it become
		// empty.
		modalActivityList.clear();

		// Dialog（終了する、ログアウトするなど）
		tabDialog = null;
		
		lowMemoryDialog = null;
		
		// Dialog(ログインし直すしますか)
		needBackToLoginDialog = null;
		
		// Dialog(ネットワーク異常)
		networkErrDialog = null;
		
		// Dialog(アプリを終了させるか)
		needFinishAppDialog = null;

		beingUnconnected = false;
		
		tfxResetDownloaded = false;
	}

	
	public void setChartStdIndex(int chartStdIndex){
		this.chartStdIndex = chartStdIndex;
	}
	
	public int getChartStdIndex(){
		return this.chartStdIndex;
	}
	
	public boolean isAutonetUserFCached() {
		return isAutonetUserFCached;
	}

	public void setAutonetUserFCached(boolean isAutonetUserFCached) {
		this.isAutonetUserFCached = isAutonetUserFCached;
	}
	

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
	

	public TabScreenActivity getTabScreenActivity() {
		return tabScreenActivity;
	}

	public void setTabScreenActivity(TabScreenActivity tabScreenActivity) {
		
		// The first non-null activity stored wins. Later calls are ignored until clear sets the
		// field back to null.
		if (this.tabScreenActivity == null) {
			this.tabScreenActivity = tabScreenActivity;
		}
	}

	public ChartData getChartData() {
		return chartData;
	}

	public void setChartData(ChartData chartData) {
		this.chartData = chartData;
	}

	public ReferenceTabFragment getReferenceTabFragment() {
		return referenceTabFragment;
	}

	public void setReferenceTabFragment(ReferenceTabFragment referenceTabFragment) {
		this.referenceTabFragment = referenceTabFragment;
	}

	public boolean isHasEnoughMem() {
		return hasEnoughMem;
	}

	public void setHasEnoughMem(boolean hasEnoughMem) {
		this.hasEnoughMem = hasEnoughMem;
	}

	/**
	 * Returns the shared list itself, so callers' additions and removals change the application's
	 * state directly.
	 */
	public List<Activity> getModalActivityList() {
		return modalActivityList;
	}

	public void setModalActivityList(List<Activity> modalActivityList) {
		this.modalActivityList = modalActivityList;
	}

	public AlertDialog getTabDialog() {
		return tabDialog;
	}

	public void setTabDialog(AlertDialog tabDialog) {
		this.tabDialog = tabDialog;
	}

	public AlertDialog getLowMemoryDialog() {
		return lowMemoryDialog;
	}

	public void setLowMemoryDialog(AlertDialog lowMemoryDialog) {
		this.lowMemoryDialog = lowMemoryDialog;
	}

	public FxLoginActivity getLoginActivity() {
		return loginActivity;
	}

	public void setLoginActivity(FxLoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	public String getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(String loginDate) {
		this.loginDate = loginDate;
	}

	public String getLoginDateTime() {
		return loginDateTime;
	}

	public void setLoginDateTime(String loginDateTime) {
		this.loginDateTime = loginDateTime;
	}

	public AlertDialog getNeedBackToLoginDialog() {
		return needBackToLoginDialog;
	}

	public void setNeedBackToLoginDialog(AlertDialog needBackToLoginDialog) {
		this.needBackToLoginDialog = needBackToLoginDialog;
	}

	public AlertDialog getNetworkErrDialog() {
		return networkErrDialog;
	}

	public void setNetworkErrDialog(AlertDialog networkErrDialog) {
		this.networkErrDialog = networkErrDialog;
	}

	public AlertDialog getNeedFinishAppDialog() {
		return needFinishAppDialog;
	}

	public void setNeedFinishAppDialog(AlertDialog needFinishAppDialog) {
		this.needFinishAppDialog = needFinishAppDialog;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public boolean isBeingUnconnected() {
		return beingUnconnected;
	}

	public void setBeingUnconnected(boolean beingUnconnected) {
		this.beingUnconnected = beingUnconnected;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public boolean isTfxResetDownloaded() {
		return tfxResetDownloaded;
	}

	public void setTfxResetDownloaded(boolean tfxResetDownloaded) {
		this.tfxResetDownloaded = tfxResetDownloaded;
	}

	/**
	 * Kept as a String rather than a boolean, and not reset by clear.
	 */
	public String getIsReLoginFlg() {
		return isReLoginFlg;
	}

	public void setIsReLoginFlg(String isReLoginFlg) {
		this.isReLoginFlg = isReLoginFlg;
	}
}
