/*
 * Runs the start-up checks driven by a remote configuration file. loadApplicationInfo starts a
 * download task, and processAfterRemoteFileLoaded takes its result. That method checks the remote
 * and installed versions, may require an update or block login for maintenance, then starts either
 * the tfx reset file download on the login path or the banner download otherwise.
 * processAfterTfxTaskCompleted and processAfterBannerDownloaded then hand control back to the
 * login activity. One lazily created instance holds the activity, the stored configuration copy
 * and the open dialogs, and onClick tells buttons apart by comparing the clicked dialog with those
 * stored dialogs.
 */
package elnenia.com.stock365.mobile.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.common.util.StringUtil;

public class FxApplicationInfo implements DialogInterface.OnClickListener {

    /**
     * Created on the first getInstance call and reused afterwards, so state such as
     * remoteConfigUrl and timeout persists across loads.
     */
    private static FxApplicationInfo instance;

    /**
     * Cleared once the configuration result arrives.
     */
    private VersionControlFileDownloadTask task;

    private ChartTfxResetFileDownloadTask tfxResetFileDownloadTask;

    /**
     * Cleared when processAfterBannerDownloaded is called.
     */
    private LoginBannerDownloadTask bannerDownloadTask;

    /**
     * Read from resources only while empty, so later loads reuse the first URL and timeout.
     */
    private String remoteConfigUrl;

    private RemoteFileInfo remoteFileInfo;

    private FxLoginActivity activity;

    private AlertDialog versionUpDialog;

    private AlertDialog initRetryDialog;

    private AlertDialog needAppFinishDialog;

    /**
     * Set when the version-up dialog is shown and cleared on the first click, so the store page is
     * opened once.
     */
    private boolean needMoveToMarket = false;

    /**
     * Seconds, as LoginBannerDownloadTask multiplies it by 1000. 0 means no timeout is set and the
     * connection defaults apply.
     */
    private int timeout = 0;

    /**
     * True on the login path. It decides whether failures show a message or a retry dialog, and
     * which download follows a successful check.
     */
    private boolean processingForLogin;

    private FxApplicationInfo() {
    }

    public static FxApplicationInfo getInstance() {
        if (instance == null) {
            instance = new FxApplicationInfo();
        }

        return instance;
    }

    public void loadApplicationInfo(FxLoginActivity loginActivity, boolean processingForLogin) {
        this.activity = loginActivity;
        this.processingForLogin = processingForLogin;
        // A blank request_timeout resource leaves timeout at 0.
        if (StringUtil.isEmptyIgnoreNull(remoteConfigUrl)) {
            remoteConfigUrl = activity.getString(R.string.remote_config_file_url);
            String timeoutStr = activity.getString(R.string.request_timeout);
            if (!StringUtil.isEmptyIgnoreNull(timeoutStr)) {
                timeout = Integer.parseInt(timeoutStr);
            }
        }

        // Each call creates a new task and replaces the stored reference.
        task = new VersionControlFileDownloadTask(remoteConfigUrl,timeout);
        task.execute();
    }

    public void processAfterRemoteFileLoaded(boolean result, RemoteFileInfo remoteFileInfo) {
        this.task = null;

        if (!result) {
            // On the login path a failure shows a message and re-enables the login controls.
            // Otherwise a retry dialog is shown, handled in onClick.
            if (processingForLogin) {
                FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, "initialize_failed"), null, null, activity, null, null);
                activity.enableComponent(true);
            } else {
                initRetryDialog = BaseUtil.showInitFailedRetryDialog(activity, this, this);
            }
            return;
        }

        // Stored as a copy, so later setter calls on the passed object do not change what the
        // getters below return.
        this.remoteFileInfo = remoteFileInfo.copy();
        String remoteVer = this.remoteFileInfo.getRemoteAppVersion();
        // The version must have exactly three dot-separated parts, e.g. "2.5.1" gives
        // ["2","5","1"], while "2.5" fails this check.
        String[] remoteVerNum = remoteVer.split("\\.");
        if (remoteVerNum.length != 3) {
            if (processingForLogin) {
                FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, "initialize_failed"), null, null, activity, null, null);
                activity.enableComponent(true);
            } else {
                initRetryDialog = BaseUtil.showInitFailedRetryDialog(activity, this, this);
            }
            return;
        }

        String appVer;
        try {
            PackageInfo pInfo;
            // API 33 and above take the PackageInfoFlags overload, and older releases use the
            // int-flags form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA));
            } else {
                pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            }
            appVer = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (processingForLogin) {
                FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, "E999910"), null, null, activity, null, null);
                activity.enableComponent(true);
            } else {
                initRetryDialog = BaseUtil.showInitFailedRetryDialog(activity, this, this);
            }
            return;
        }

        String[] appVerNum = appVer.split("\\.");
        // The installed versionName must also have three parts.
        if (appVerNum.length != 3) {
            if (processingForLogin) {
                FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, "E999910"), null, null, activity, null, null);
                activity.enableComponent(true);
            } else {
                initRetryDialog = BaseUtil.showInitFailedRetryDialog(activity, this, this);
            }
            return;
        }

        // Only major and minor are compared, and the third part is ignored. Each part must be
        // numeric for parseInt.
        int remoteMajor = Integer.parseInt(remoteVerNum[0]);
        int remoteMinor = Integer.parseInt(remoteVerNum[1]);

        int appMajor = Integer.parseInt(appVerNum[0]);
        int appMinor = Integer.parseInt(appVerNum[1]);

        // Remote 3.0.0 against app 2.9.4 requires an update because the major is higher. Remote
        // 2.9.7 against app 2.9.4 does not, because major and minor are equal. Remote 2.8.9
        // against app 2.9.0 does not either.
        if (remoteMajor > appMajor || (remoteMajor == appMajor && remoteMinor > appMinor)) {
            needMoveToMarket = true;
            // this is passed to the dialog call so the click comes back to onClick and matches
            // versionUpDialog.
            versionUpDialog = FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, "versionup_required"), null, null, activity, this, null);
            return;
        }

        // The login-reject flag is checked only on the login path.
        if (processingForLogin && this.remoteFileInfo.isLoginReject()) {
            needAppFinishDialog = FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, "system_maintenance"), null, null, activity, this, null);
            activity.enableComponent(true);
            return;
        }

        if (processingForLogin) {
            GlobalInfo app = (GlobalInfo) activity.getApplication();
            // The flag is reset before the download starts, so a true value left from an earlier
            // load does not survive a failed one.
            app.setTfxResetDownloaded(false);
            tfxResetFileDownloadTask = new ChartTfxResetFileDownloadTask(this.remoteFileInfo.getOvalChartBaseUrl() + "/tfxreset.csv", timeout);
            tfxResetFileDownloadTask.execute();
        } else {
            // An empty or null banner URL skips the download, and the activity receives a null
            // banner.
            if (StringUtil.isEmptyIgnoreNull(this.remoteFileInfo.getBannerUrl())) {
                activity.processAfterInitSucceeded(null);
            } else {
                bannerDownloadTask = new LoginBannerDownloadTask(this.remoteFileInfo.getBannerUrl(), timeout);
                bannerDownloadTask.execute();
            }
        }
    }

    /**
     * Login continues whether or not the file was downloaded, and only success sets the flag.
     */
    public void processAfterTfxTaskCompleted(boolean downloaded) {
        if (downloaded) {
            GlobalInfo app = (GlobalInfo) activity.getApplication();
            app.setTfxResetDownloaded(true);
        }

        activity.loginAfterRemoteFileLoaded();
    }

    public void processAfterBannerDownloaded(Drawable banner) {
        this.bannerDownloadTask = null;
        activity.processAfterInitSucceeded(banner);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialogs are matched by identity against the stored references, so a dialog shown
        // elsewhere with this listener does nothing.
        if (dialog == versionUpDialog) {
            if (needMoveToMarket) {
                needMoveToMarket = false;
                FXCommonUtil.moveToWeb(activity, remoteFileInfo.getAppStoreUrl());
                if (processingForLogin) {
                    activity.enableComponent(true);
                } else {
                    activity.back();
                }
            }
        } else if (dialog == initRetryDialog) {
            // The positive button goes back, and the negative button retries the load on the
            // non-login path.
            if (which == AlertDialog.BUTTON_POSITIVE) {
                activity.back();
            } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                FxApplicationInfo.getInstance().loadApplicationInfo(activity, false);
            }
        } else if (dialog == needAppFinishDialog) {
            activity.back();
        }
    }

    /**
     * These getters read the stored configuration copy, which exists only after a successful
     * configuration load, and return null before then.
     */
    public String getManualUrl() {
        return remoteFileInfo.getManualUrl();
    }

    public String getBlogUrl() {
        return remoteFileInfo.getBlogUrl();
    }

    public String getDividendCalendarUrl() {
        return remoteFileInfo.getDividendCalendarUrl();
    }

    public String getCalendarUrl() {
        return remoteFileInfo.getCalendarUrl();
    }

    public String getServerBaseUrl() {
        return remoteFileInfo.getServerBaseUrl();
    }

    public String getWebRichUrl() {
        return remoteFileInfo.getWebRichUrl();
    }

    public String getHomePageUrl() {
        return remoteFileInfo.getHomePageUrl();
    }

    public String getBannerTransferUrl() {
        return remoteFileInfo.getBannerTransferUrl();
    }

    public VersionControlFileDownloadTask getTask() {
        return task;
    }

    public ChartTfxResetFileDownloadTask getTfxResetFileDownloadTask() {
        return tfxResetFileDownloadTask;
    }

    public LoginBannerDownloadTask getBannerDownloadTask() {
        return bannerDownloadTask;
    }

    public String getWithdrawalUrl() {
        return remoteFileInfo.getWithdrawalUrl();
    }

    public String getOvalChartBaseUrl() {
        return remoteFileInfo.getOvalChartBaseUrl();
    }

    public String getOvalChartRealHost() {
        return remoteFileInfo.getOvalChartRealHost();
    }

    public String getOvalChartRealPort() {
        return remoteFileInfo.getOvalChartRealPort();
    }
}
