package sinfo.clientagent.commongw;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.List;

import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.common.exceptions.SystemException;

/**
 * Creates the HTTP connections of the CommonGW agent and its WebRich channel: form POSTs that do not
 * follow redirects, so a 3xx reaches the caller as a status code.
 */
public final class CommonGwClientAgentUtil {

	private CommonGwClientAgentUtil() {
	}

	/**
	 * The POST of the WebRich login form.
	 */
	public static URLConnection createWebRichLoginConnection(String url, int timeoutMs, String userAgent) throws SystemException {
		return createPostConnection(2, url, timeoutMs, userAgent, null);
	}

	/**
	 * The POST of the socket.io handshake, carrying the login cookies.
	 */
	public static URLConnection createWebRichChannelConnection(String url, String userAgent, List<String> cookies) throws SystemException {
		return createPostConnection(2, url, 0, userAgent, cookies);
	}

	/**
	 * A form POST to url with the given connect and read timeout (0 = none) and cookies (name=value,
	 * may be null). An I/O failure gives code 1000 of the given component.
	 */
	static HttpURLConnection createPostConnection(int componentCode, String url, int timeoutMs, String userAgent,
			Collection<String> cookies) throws SystemException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (cookies != null && !cookies.isEmpty()) {
				conn.setRequestProperty("Cookie", String.join("; ", cookies));
			}
			return conn;
		} catch (IOException e) {
			throw networkError(componentCode, e);
		}
	}

	/**
	 * Code 1000 with the network-failure hint.
	 */
	static SystemException networkError(int componentCode, Exception e) {
		SystemException error = new SystemException(componentCode, "jp.co.sinfo.ClientAgent.ErrorDomain", 1000,
				e.getLocalizedMessage(), e);
		error.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
		return error;
	}
}
