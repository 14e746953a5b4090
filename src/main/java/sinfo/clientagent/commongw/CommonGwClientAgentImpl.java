package sinfo.clientagent.commongw;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorManager;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentListener;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;
import sinfo.clientagent.api.ClientAgentStatusEnum;
import sinfo.clientagent.api.ClientAgentConfig;
import sinfo.clientagent.commongw.api.MessageConverter;
import sinfo.clientagent.impl.AbstractClientAgent;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.messagedef.FieldDef;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StreamUtil;

/**
 * Client agent of the CommonGW server. Each request is an HTTPS POST of the converter's form text to
 * service_base_url + message type id, its reply parsed by CommonGwMessageConverter; notices come over the
 * WebRich push channel, which starts once login/Login has succeeded (the message definitions must be
 * loaded into the converter before initialize). Callbacks and listener events run
 * through the container's InvocationHandler (the main thread on Android).
 */
public class CommonGwClientAgentImpl extends AbstractClientAgent {

	/** Errors of the request transport carry this component code. */
	private static final int COMPONENT_CODE = 3;

	private final CommonGwMessageConverter msgConverter = new CommonGwMessageConverter();
	private final WebRichChannel channel = new WebRichChannel();
	/** Cookies set by the server, by name, as name=value. */
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();
	private String loginId;
	private int serialNo;
	private int verbose;

	public CommonGwClientAgentImpl() {
		status = ClientAgentStatusEnum.STOPPED;
		channel.setAgent(this);
	}

	public MessageConverter getMsgConverter() {
		return msgConverter;
	}

	public ClientAgentErrorManager getErrorManager() {
		return ClientAgentContainer.getInstance().getErrorManager();
	}

	@Override
	public void initialize(ClientAgentConfig config) throws SystemException {
		super.initialize(config);
		msgConverter.initialize(propSet);
		readConfig();
		// the PRICE and TRADEPRICE push arrays hold the fields of the "price" and "tradeprice" definitions, in order
		channel.setRateItemList(fieldNames("price"));
		channel.setTradePriceItemList(fieldNames("tradeprice"));
	}

	private List<String> fieldNames(String msgName) {
		List<String> names = new ArrayList<String>();
		for (FieldDef f : msgConverter.getMsgMan().getMessageDefByName(msgName).getFieldDefList()) {
			names.add(f.getName());
		}
		return names;
	}

	/**
	 * Takes the config's current values, then reads them again.
	 */
	public void fireConfigChanged() {
		addProperties(config.allProperties());
		readConfig();
	}

	private void readConfig() {
		timeout = Integer.parseInt(getProperty("request_timeout"));
		verbose = Integer.parseInt(getProperty("clientAgent_verbose"));
		channel.setBaseUrl(getProperty("webrich_service_url"));
		channel.setTimeout(Integer.parseInt(getProperty("real_service_timeout")));
		channel.setMaxRetryCount(Integer.parseInt(getProperty("real_service_max_retry_count")));
		channel.setVerbose(Integer.parseInt(getProperty("real_service_verbose")));
	}

	/**
	 * Starts (or restarts after stop) the push channel once a login has given it credentials.
	 */
	public void asyncStart() {
		status = ClientAgentStatusEnum.STARTED;
		if (loginId != null) {
			channel.start();
		}
	}

	public void stop() {
		status = ClientAgentStatusEnum.STOPPED;
		if (channel.isRunning()) {
			channel.stop();
		}
	}

	@Override
	protected void doLogout() {
		synchronized (cookies) {
			cookies.clear();
		}
		loginId = null;
		stop();
	}

	@Override
	protected void doSubscribe(String type, String additionalData) throws SystemException {
		channel.subscribe(createSubjectCode(type, additionalData));
	}

	@Override
	protected void doUnsubscribe(String type, String additionalData) {
		channel.unsubscribe(createSubjectCode(type, additionalData));
	}

	/**
	 * The request runs on the container's thread pool; exactly one of the handler's methods is called,
	 * later, on the invocation handler's thread.
	 */
	public AsyncRequestOperation asyncRequest(ClientAgentMessage message, int timeout,
			AsyncReplyHandler replyHandler, Object userData) {
		AsyncRequest op = new AsyncRequest(message, timeout, replyHandler, userData);
		ClientAgentContainer.getInstance().getThreadService().execute(op);
		return op;
	}

	/**
	 * Sends the message and waits for its reply. A status other than 200 gives code 3 with the status
	 * in userInfo "statusCode" (redirects are not followed); I/O failures and timeouts give code 1000.
	 */
	public ClientAgentMessage request(ClientAgentMessage message, int timeout) throws SystemException {
		String msgTypeId = message.getHeader().getMessageTypeId();
		fillRequestHead(message);
		byte[] body = msgConverter.objectToRawMessage(message).getData();
		String[] cookieValues;
		synchronized (cookies) {
			cookieValues = cookies.values().toArray(new String[0]);
		}
		HttpURLConnection conn = CommonGwClientAgentUtil.createPostConnection(COMPONENT_CODE,
				getProperty("service_base_url") + msgTypeId, timeout * 1000, null, Arrays.asList(cookieValues));
		try {
			if (verbose >= 1) {
				ClientAgentUtil.dumpMessage(message, "request", System.out);
			}
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			int statusCode = conn.getResponseCode();
			if (statusCode != 200) {
				SystemException error = new SystemException(COMPONENT_CODE, "jp.co.sinfo.ClientAgent.ErrorDomain", 3,
						String.format("failed to request %s, statusCode=%d", conn.getURL(), statusCode), null);
				error.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
				error.setUserInfo("statusCode", String.valueOf(statusCode));
				if (statusCode >= 300 && statusCode < 400) {
					error.setUserInfo("redirect-location", conn.getHeaderField("location"));
				}
				throw error;
			}
			ByteBuffer buf = StreamUtil.readStreamDataUntillEOF(conn.getInputStream(), 4096);
			keepCookies(conn);
			ClientAgentMessage reply;
			String contentType = conn.getContentType();
			if (contentType != null && !contentType.startsWith("text/")) {
				// a binary body (the agreement document PDF) becomes an exactly sized pdfRawData
				reply = new MappedMessage();
				reply.getHeader().setMessageTypeId(msgTypeId);
				reply.setFieldValue("pdfRawData", ByteBuffer.wrap(Arrays.copyOf(buf.array(), buf.remaining())));
			} else {
				ClientAgentMessage[] out = new ClientAgentMessage[1];
				msgConverter.parseRawMessage(msgTypeId, buf.array(), buf.arrayOffset(), buf.remaining(), out);
				reply = out[0];
			}
			if (verbose >= 1) {
				ClientAgentUtil.dumpMessage(reply, "reply", System.out);
			}
			if ("login/Login".equals(msgTypeId) && !"NG".equals(reply.getHeader().getFieldValue("status"))) {
				onLoggedIn((String) message.getFieldValue("loginId"), (String) message.getFieldValue("password"));
			}
			return reply;
		} catch (IOException e) {
			throw CommonGwClientAgentUtil.networkError(COMPONENT_CODE, e);
		} finally {
			conn.disconnect();
		}
	}

	private void fillRequestHead(ClientAgentMessage message) {
		ClientAgentMessageHeader head = message.getHeader();
		String id = loginId;
		if ("login/Login".equals(head.getMessageTypeId())) {
			id = (String) message.getFieldValue("loginId");
		}
		head.setFieldValue("loginId", id);
		synchronized (this) {
			head.setFieldValue("serialNo", String.valueOf(++serialNo));
		}
		head.setFieldValue("requestDateTime", DateTimeUtil.formatDateTime(System.currentTimeMillis()));
	}

	private void keepCookies(HttpURLConnection conn) {
		List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
		if (setCookies == null) {
			return;
		}
		synchronized (cookies) {
			for (String setCookie : setCookies) {
				String nameValue = setCookie.split(";")[0].trim();
				cookies.put(nameValue.split("=")[0], nameValue);
			}
		}
	}

	/**
	 * (Re)starts the push channel as the user who has just logged in.
	 */
	private void onLoggedIn(String userId, String userPassword) {
		loginId = userId;
		if (channel.isRunning()) {
			channel.stop();
		}
		channel.setUserId(userId);
		channel.setPassword(userPassword);
		channel.start();
	}

	/**
	 * The push channel is ready: the subscriptions made so far are sent again (the channel drops those
	 * asked for before it was ready), then the listeners hear onConnected.
	 */
	public void handleRealServiceConnected() {
		synchronized (getSyncObject()) {
			for (SubscriptionInfo info : subscriptions.values()) {
				if (info.count > 0) {
					channel.subscribe(createSubjectCode(info.type, info.getAdditionalData()));
				}
			}
		}
		invoke(new Runnable() {
			public void run() {
				for (ClientAgentListener l : getClientAgentListeners()) {
					l.onConnected(CommonGwClientAgentImpl.this);
				}
			}
		});
	}

	/**
	 * The push channel stopped: onStopped, and for an error (not null) also onError.
	 */
	public void handleRealServiceStopped(final SystemException e) {
		invoke(new Runnable() {
			public void run() {
				for (ClientAgentListener l : getClientAgentListeners()) {
					l.onStopped(CommonGwClientAgentImpl.this, e);
					if (e != null) {
						l.onError(CommonGwClientAgentImpl.this, e);
					}
				}
			}
		});
	}

	/**
	 * Hands a pushed notice to the handlers registered for its type.
	 */
	public void handleRealNotice(final ClientAgentMessage notice) {
		invoke(new Runnable() {
			public void run() {
				for (ClientAgentNoticeMessageHandler h : getMessageHandlers(notice.getHeader().getMessageTypeId())) {
					h.onNoticeMessage(notice);
				}
			}
		});
	}

	private static void invoke(Runnable r) {
		ClientAgentContainer.getInstance().getInvocationHandler().invoke(r);
	}

	/**
	 * One asynchronous request. The first of completion and cancel wins; the other does nothing.
	 */
	private class AsyncRequest implements AsyncRequestOperation, Runnable {
		private final ClientAgentMessage message;
		private final int timeout;
		private final AsyncReplyHandler handler;
		private final Object userData;
		private final AtomicBoolean finished = new AtomicBoolean();

		AsyncRequest(ClientAgentMessage message, int timeout, AsyncReplyHandler handler, Object userData) {
			this.message = message;
			this.timeout = timeout;
			this.handler = handler;
			this.userData = userData;
		}

		public void run() {
			Runnable callback;
			try {
				final ClientAgentMessage reply = request(message, timeout);
				callback = new Runnable() {
					public void run() {
						handler.onReply(reply, message, userData);
					}
				};
			} catch (final SystemException e) {
				callback = new Runnable() {
					public void run() {
						if (e.getCause() instanceof SocketTimeoutException) {
							handler.onTimeout(message, userData);
						} else {
							handler.onError(e, userData);
						}
					}
				};
			}
			if (finished.compareAndSet(false, true)) {
				invoke(callback);
			}
		}

		public void cancel() {
			if (finished.compareAndSet(false, true)) {
				invoke(new Runnable() {
					public void run() {
						handler.onCanceled(message, userData);
					}
				});
			}
		}
	}
}
