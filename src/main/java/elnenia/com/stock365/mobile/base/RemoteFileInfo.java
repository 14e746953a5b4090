/*
 * Holds values read from the remote configuration: the latest app version, a login-reject flag,
 * and service URLs plus chart host and port strings. Only loginReject has a default, false, and
 * all other fields stay null until set. copy() builds a new instance field by field, so
 * FxApplicationInfo keeps its own snapshot that later setter calls on the source do not reach. The
 * String values themselves are shared, which is harmless since they are immutable.
 */
package elnenia.com.stock365.mobile.base;

public class RemoteFileInfo {

    /**
     * FxApplicationInfo expects three dot-separated numeric parts, such as "2.5.1".
     */
    private String remoteAppVersion;

    /**
     * When true, the login path shows a maintenance dialog instead of proceeding.
     */
    private boolean loginReject = false;

    /**
     * Opened by FxApplicationInfo when the version-up dialog is clicked.
     */
    private String appStoreUrl;

    private String serverBaseUrl;

    private String webRichUrl;

    /**
     * FxApplicationInfo appends "/tfxreset.csv" to this to build the reset file URL.
     */
    private String ovalChartBaseUrl;

    private String ovalChartRealHost;

    /**
     * Kept as a String, so no number conversion happens here.
     */
    private String ovalChartRealPort;

    private String manualUrl;

    private String blogUrl;

    private String dividendCalendarUrl;

    private String calendarUrl;

    private String homePageUrl;

    /**
     * When empty or null, FxApplicationInfo skips the banner download and reports a null banner.
     */
    private String bannerUrl;

    private String bannerTransferUrl;

    private String withdrawalUrl;

    /**
     * Copies all sixteen fields through their setters. A field added to this class must also be
     * added here, or copies will leave it at its default.
     */
    public RemoteFileInfo copy() {
        RemoteFileInfo destInfo = new RemoteFileInfo();
        destInfo.setRemoteAppVersion(this.remoteAppVersion);
        destInfo.setLoginReject(this.loginReject);
        destInfo.setAppStoreUrl(this.appStoreUrl);
        destInfo.setServerBaseUrl(this.serverBaseUrl);
        destInfo.setWebRichUrl(this.webRichUrl);
        destInfo.setOvalChartBaseUrl(this.ovalChartBaseUrl);
        destInfo.setOvalChartRealHost(this.ovalChartRealHost);
        destInfo.setOvalChartRealPort(this.ovalChartRealPort);
        destInfo.setManualUrl(this.manualUrl);
        destInfo.setBlogUrl(this.blogUrl);
        destInfo.setDividendCalendarUrl(this.dividendCalendarUrl);
        destInfo.setCalendarUrl(this.calendarUrl);
        destInfo.setHomePageUrl(this.homePageUrl);
        destInfo.setBannerUrl(this.bannerUrl);
        destInfo.setBannerTransferUrl(this.bannerTransferUrl);
        destInfo.setWithdrawalUrl(this.withdrawalUrl);
        return destInfo;
    }

    public String getRemoteAppVersion() {
        return remoteAppVersion;
    }

    public void setRemoteAppVersion(String remoteAppVersion) {
        this.remoteAppVersion = remoteAppVersion;
    }

    public boolean isLoginReject() {
        return loginReject;
    }

    public void setLoginReject(boolean loginReject) {
        this.loginReject = loginReject;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public void setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;
    }

    public String getWebRichUrl() {
        return webRichUrl;
    }

    public void setWebRichUrl(String webRichUrl) {
        this.webRichUrl = webRichUrl;
    }

    public String getManualUrl() {
        return manualUrl;
    }

    public void setManualUrl(String manualUrl) {
        this.manualUrl = manualUrl;
    }

    public String getBlogUrl() {
        return blogUrl;
    }

    public void setBlogUrl(String blogUrl) {
        this.blogUrl = blogUrl;
    }

    public String getDividendCalendarUrl() {
        return dividendCalendarUrl;
    }

    public void setDividendCalendarUrl(String dividendCalendarUrl) {
        this.dividendCalendarUrl = dividendCalendarUrl;
    }

    public String getCalendarUrl() {
        return calendarUrl;
    }

    public void setCalendarUrl(String calendarUrl) {
        this.calendarUrl = calendarUrl;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public void setHomePageUrl(String homePageUrl) {
        this.homePageUrl = homePageUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getBannerTransferUrl() {
        return bannerTransferUrl;
    }

    public void setBannerTransferUrl(String bannerTransferUrl) {
        this.bannerTransferUrl = bannerTransferUrl;
    }

    public String getWithdrawalUrl() {
        return withdrawalUrl;
    }

    public void setWithdrawalUrl(String withdrawalUrl) {
        this.withdrawalUrl = withdrawalUrl;
    }

    public String getOvalChartBaseUrl() {
        return ovalChartBaseUrl;
    }

    public void setOvalChartBaseUrl(String ovalChartBaseUrl) {
        this.ovalChartBaseUrl = ovalChartBaseUrl;
    }

    public String getOvalChartRealHost() {
        return ovalChartRealHost;
    }

    public void setOvalChartRealHost(String ovalChartRealHost) {
        this.ovalChartRealHost = ovalChartRealHost;
    }

    public String getOvalChartRealPort() {
        return ovalChartRealPort;
    }

    public void setOvalChartRealPort(String ovalChartRealPort) {
        this.ovalChartRealPort = ovalChartRealPort;
    }
}
