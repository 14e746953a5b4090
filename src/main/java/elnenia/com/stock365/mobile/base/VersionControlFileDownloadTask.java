/*
 * Downloads a settings file over HTTP on a background thread and parses it into a RemoteFileInfo.
 * It then reports the outcome to FxApplicationInfo.processAfterRemoteFileLoaded on the UI thread.
 * The result flag starts true and is set false on a non-200 response, a malformed line, a missing
 * required value or any exception. remoteInfo setters are reached only after every check passes.
 * doInBackground and onPostExecute both skip their work when the task is cancelled, so a cancelled
 * task never calls back.
 */
package elnenia.com.stock365.mobile.base;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sinfo.common.util.StringUtil;

public class VersionControlFileDownloadTask extends AsyncTask<Object, Object, Object> {

	private final String downloadUrl;
	private final int timeout;
	/**
	 * Written on the background thread by download() and read in onPostExecute; true means the
	 * file was fetched and fully validated.
	 */
	private boolean result;
	private final RemoteFileInfo remoteInfo;

	public VersionControlFileDownloadTask(String downloadUrl, int timeout) {
		result = true;
		remoteInfo = new RemoteFileInfo();
		this.downloadUrl = downloadUrl;
		this.timeout = timeout;
	}

	@Override
	protected Object doInBackground(Object... params) {

		if (!isCancelled()) {
			download();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {

		super.onPostExecute(result);

		if (!isCancelled()) {
			// Passes the field this.result rather than the parameter, which is always null because
			// doInBackground returns null.
			FxApplicationInfo.getInstance().processAfterRemoteFileLoaded(this.result, remoteInfo);
		}
	}

	private void download() {

		HttpURLConnection conn = null;

		try {

			String appVersion = null;
			String appStoreUrl = null;
			String server_base_url = null;
			String webrich_service_url = null;
			String oval_chart_base_url = null;
			String oval_chart_real_host = null;
			String oval_chart_real_port = null;
			String manual_url = null;
			String blogUrl = null;
			String dividendCalendarUrl = null;
			String calendarUrl = null;
			String loginBannerUrl = null;
			String bannerTransferUrl = null;
			boolean loginReject = false;
            String withdrawalUrl = null;
			String homePageUrl = null;

			// リモートのファイルをDLして読み込む
			URL url = new URL(this.downloadUrl);
			conn = (HttpURLConnection) url.openConnection();

			// timeout is in seconds; for example, 10 becomes 10000 ms for both connect and read.
			// Zero or a negative value leaves the connection's defaults.
			if (this.timeout > 0) {
				conn.setConnectTimeout(this.timeout * 1000);
				conn.setReadTimeout(this.timeout * 1000);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// err
				result = false;
				return;
			}

			String str;
			String[] split;
			String key;
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

			// Each non-blank line not starting with '#' must be key TAB value. Unknown keys are
			// ignored, columns after the second are ignored, and a repeated key keeps the last
			// value.
			while ((str = br.readLine()) != null) {

				str = str.trim();
				// 空白行を読み飛ばす
				if (str.length() == 0) {
					continue;
				}
				if (str.charAt(0) == '#') {
					continue;
				}

				// タブで区切る
				split = str.split("\t");
				// One bad line aborts the whole file. String.split drops trailing empty strings,
				// so "key\t" with an empty value also gives length 1 and fails here.
				if (split.length < 2) {
					result = false;
					return;
				}

				key = split[0];
				switch (key) {
				case "appVersion":
					appVersion = split[1];
					break;
				case "appStoreUrl":
					appStoreUrl = split[1];
					break;
				case "service_base_url":
					server_base_url = split[1];
					break;
				case "webrich_service_url":
					webrich_service_url = split[1];
					break;
				case "oval_chart_base_url":
					oval_chart_base_url = split[1];
					break;
				case "oval_chart_real_host":
					oval_chart_real_host = split[1];
					break;
				case "oval_chart_real_port":
					oval_chart_real_port = split[1];
					break;
				case "manual_url":
					manual_url = split[1];
					break;
				case "blog_url":
					blogUrl = split[1];
					break;
				case "dividend_calendar_url":
					dividendCalendarUrl = split[1];
					break;
				case "calendar_url":
					calendarUrl = split[1];
					break;
				case "login_banner_url":
					loginBannerUrl = split[1];
					break;
				case "banner_transfer_url":
					bannerTransferUrl = split[1];
					break;
				case "withdrawal_url":
					withdrawalUrl = split[1];
					break;
				case "home_page_url":
					homePageUrl = split[1];
					break;
					case "loginReject":
						// Only the exact text "true" sets this; "TRUE" or any other value gives
						// false, and an absent key stays false.
						loginReject = split[1].equals("true");
						break;
					default:
						break;
				}
			}

			// The required keys. login_banner_url, banner_transfer_url and loginReject are
			// optional, so the two banner values may reach remoteInfo as null.
			if (StringUtil.isEmptyIgnoreNull(appVersion) ||
					StringUtil.isEmptyIgnoreNull(appStoreUrl) ||
					StringUtil.isEmptyIgnoreNull(server_base_url) ||
					StringUtil.isEmptyIgnoreNull(webrich_service_url) ||
					StringUtil.isEmptyIgnoreNull(oval_chart_base_url) ||
					StringUtil.isEmptyIgnoreNull(oval_chart_real_host) ||
					StringUtil.isEmptyIgnoreNull(oval_chart_real_port) ||
					StringUtil.isEmptyIgnoreNull(manual_url) ||
					StringUtil.isEmptyIgnoreNull(blogUrl) ||
					StringUtil.isEmptyIgnoreNull(dividendCalendarUrl) ||
					StringUtil.isEmptyIgnoreNull(calendarUrl) ||
					StringUtil.isEmptyIgnoreNull(homePageUrl) ||
		            StringUtil.isEmptyIgnoreNull(withdrawalUrl)) {
				result = false;
				return;
			}

			// リモートから取得したファイルの情報を保存する
			remoteInfo.setRemoteAppVersion(appVersion);
			remoteInfo.setAppStoreUrl(appStoreUrl);
			remoteInfo.setServerBaseUrl(server_base_url);
			remoteInfo.setWebRichUrl(webrich_service_url);
			remoteInfo.setOvalChartBaseUrl(oval_chart_base_url);
			remoteInfo.setOvalChartRealHost(oval_chart_real_host);
			remoteInfo.setOvalChartRealPort(oval_chart_real_port);
			remoteInfo.setManualUrl(manual_url);
			remoteInfo.setBlogUrl(blogUrl);
			remoteInfo.setDividendCalendarUrl(dividendCalendarUrl);
			remoteInfo.setCalendarUrl(calendarUrl);
			remoteInfo.setBannerUrl(loginBannerUrl);
			remoteInfo.setBannerTransferUrl(bannerTransferUrl);
			remoteInfo.setWithdrawalUrl(withdrawalUrl);
			remoteInfo.setHomePageUrl(homePageUrl);
			remoteInfo.setLoginReject(loginReject);

		} catch (Exception ex) {
			// Covers a malformed URL, connect or read timeouts, I/O failures and an unreachable
			// host alike.
			result = false;
		} finally {
			// Runs on every path, including the early returns above, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
