/*
 * Keeps a real-time notice channel open over a socket.io-style WebSocket. start() sets running and
 * hands startWebSocket to a worker pool, which logs in over HTTP for cookies, asks the handshake
 * URL for a socket id and timeouts, then opens a wss connection carrying those cookies. Incoming
 * text frames flow through handleWebSocketMessage and handleRealDataChunk into
 * convertToInternalNotice, and accepted notices go to the agent. Subscribe frames and a 20-second
 * heartbeat are numbered from one shared sequenceNum. Most shared state is guarded by syncObject.
 * Startup failures, socket errors and abnormal closes all end in internalStopOnError, which closes
 * the socket and reports to the agent.
 */
package sinfo.clientagent.commongw;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import sinfo.clientagent.api.ClientAgentErrorManager;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.api.JsonMessageParser;
import sinfo.clientagent.api.MessageKindEnum;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.SimpleObjectCache;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.clientagent.util.JsonUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StreamUtil;
import sinfo.common.util.SystemUtil;

/**
 * Set baseUrl, credentials, agent and item lists before start(), since startWebSocket reads them
 * on a pool thread without locking.
 */
public class WebRichChannel {
	//TODO add verbosity to all System.out/err.println
	
	//TODO move these statics to public api to reduce code duplication
	public static final int CHANNEL_STAGE_INITIAL = 0;
	/**
	 * Stage numbers are passed as the first SystemException argument and to the error manager's
	 * clearErrorOfType; startup and socket errors here use the socket-id stage.
	 */
	public static final int CHANNEL_STAGE_LOGIN = 1;
	public static final int CHANNEL_STAGE_ACQUIRING_SOCKET_ID = 2;
	public static final int CHANNEL_STAGE_OPENING_ASYNC_CHANNEL = 3;
	public static final int CHANNEL_STAGE_READY = 4;
	
	/**
	 * A text frame that begins with this character carries several frames, each preceded by it;
	 * handleWebSocketMessage splits on it.
	 */
	public static final char MULTI_NOTICE_DELIMITER      = 65533;
	
	/**
	 * Lock and monitor for running, channelInfo, sequenceNum and the heartbeat task;
	 * internalStopOnError calls notifyAll on it, and getSyncObject exposes it so callers can wait
	 * for a stop.
	 */
	private final Object syncObject;
	private String baseUrl;
	private String userAgent;
	private String userId;
	private String password;
	/**
	 * Seconds; converted to milliseconds for the login connection only.
	 */
	private int timeout;
	private int maxRetryCount;
	private JsonMessageParser parser;
	/**
	 * True from start() until internalStopOnError; startWebSocket, isRunning, the heartbeat task
	 * and the socket callbacks check it.
	 */
	private boolean running;
	private CommonGwClientAgentImpl agent;
	/**
	 * Log level: 1 and up prints errors and request dumps, 3 adds sent requests, 4 adds heartbeats
	 * and parsed notices, 5 adds ignored frames.
	 */
	private int verbose;
	/**
	 * Field names in body order for PRICE list bodies; tradePriceItemList plays the same role for
	 * TRADEPRICE.
	 */
	private List<String> rateItemList;
	private List<String> tradePriceItemList;
	/**
	 * Set by the first frame whose type prefix is 1, 5 or 6, so handleRealServiceConnected fires
	 * once per run; cleared on stop.
	 */
	private boolean tunnelRealReady;
	/**
	 * Runs startWebSocket and subscription sends off the caller's thread.
	 */
	private ExecutorService outgoingPool;
	/**
	 * Published only after the connect call returns and running is still true; while it is null,
	 * doSubscribe refuses to send.
	 */
	private ChannelInfo channelInfo;
	/**
	 * Shared counter for subscribe and heartbeat frame ids; incremented under syncObject before
	 * each frame is built.
	 */
	private int sequenceNum;
	
	
	public WebRichChannel() {
		// Decoded strings are cached through SimpleObjectCache; the converter turns raw bytes into
		// UTF-8 strings and yields null if the charset is missing.
		parser = new JsonMessageParser(new SimpleObjectCache(new SimpleObjectCache.RawDataToObjectConverter() {
			public Object rawDataToObject(byte[] buf, int offset, int length) {
				try {
					return new String(buf,offset,length,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					//TODO logging
					return null;
				}
			}
		},SimpleObjectCache.LARGER_OBJECT_CACHE_SIZE));
		syncObject = new Object();
		timeout = 10;
		maxRetryCount = 3;
		running = false;
		outgoingPool = Executors.newFixedThreadPool(5);
		sequenceNum = 0;
	}
	
	/**
	 * Ignored while running: the flag is set under the lock before the worker is queued, so a
	 * second call made before the first finishes does nothing. Because stop clears the flag, a
	 * stopped channel can be started again.
	 */
	public void start() {
		synchronized(syncObject) {
			if(running) {
				if(verbose > 0) {
					System.err.append("[")
						.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
						.append("][thr ")
						.append(Thread.currentThread().getName())
						.append("]")
						.println("ignored webrich start request: already running");
				}
				return;
			}
			
			running = true;
			outgoingPool.submit(new Runnable() {
				public void run() {
					startWebSocket();
				}
			});
		}
	}
	
	/**
	 * Takes the same path as an error stop, but with a null error, so the agent is told of a stop
	 * with no cause.
	 */
	public void stop() {
		internalStopOnError(null);
	}
	
 	public Object getSyncObject() {
		return syncObject;
	}
 	
 	
 	/**
 	 * Runs on a pool thread. The steps must run in order: login yields cookies, the handshake
 	 * request uses those cookies to get the socket id, and the socket id forms the wss path. Any
 	 * failure stops the channel and returns without retrying.
 	 */
 	private void startWebSocket() {
		if(verbose > 0) {
			System.out.append("[")
				.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
				.append("][thr ")
				.append(Thread.currentThread().getName())
				.append("]");
			System.out.append("creating webrich channel thread").println();
		}
		
		ClientAgentErrorManager errorManager = agent.getErrorManager();
		// Errors left at the socket-id stage by an earlier run are cleared so they don't outlive a
		// fresh start.
		errorManager.clearErrorOfType(ClientAgentErrorTypeEnum.NETWORK_FAILURE, CHANNEL_STAGE_ACQUIRING_SOCKET_ID);
		errorManager.clearErrorOfType(ClientAgentErrorTypeEnum.SYSTEM_ERROR, CHANNEL_STAGE_ACQUIRING_SOCKET_ID);
		
		if(verbose > 0) {
			System.out.append("[")
				.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
				.append("][thr ")
				.append(Thread.currentThread().getName())
				.append("]");
			System.out.append("starting webrich real service from login...").println();
		}
		
		List<String> loginCookies;
		try {
			loginCookies = webrichLogin();
		} catch (SystemException e) {
			internalStopOnError(e);
			return;
		}
		
		
		if(verbose > 0) {
			System.out.append("[")
				.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
				.append("][thr ")
				.append(Thread.currentThread().getName())
				.append("]");
			System.out.append("acquiring webrich socketId...").println();
		}

		ChannelInfo newChannelInfo;
		try {
			newChannelInfo = acquireWebrichChannelInfo(loginCookies);
		} catch (SystemException e) {
			//TODO error notice
			internalStopOnError(e);
			return;
		}

		
		if(verbose > 0) {
			System.out.append("[")
				.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
				.append("][thr ")
				.append(Thread.currentThread().getName())
				.append("]");
			System.out.append("acquired webrich socketId ")
				.append(newChannelInfo.socketId)
				.println();
		}
		
		String wssUrl = String.format("%ssocket.io/1/websocket/%s/?clientType=sp", //TODO configurable client type?
							this.baseUrl,newChannelInfo.socketId);
		wssUrl = wssUrl.replaceFirst("^https:", "wss:");
		Map<String,String> httpHeaders = new HashMap<String, String>();
				
		// The cookie pairs from the handshake are joined with "; ", so JSESSIONID=a and K=b become
		// JSESSIONID=a; K=b.
		StringBuilder cookieStr = new StringBuilder();
		for(String cookieSnippet : newChannelInfo.cookies) {
			if(cookieStr.length() != 0) {
				cookieStr.append("; ");
			}
			cookieStr.append(cookieSnippet);
		}
		httpHeaders.put("Cookie", cookieStr.toString());
		
		if(userAgent != null) {
			httpHeaders.put("User-Agent", userAgent);
		}
		
		try {
			WebRichClient wssClient = new WebRichClient(new URI(wssUrl),httpHeaders);
			if(verbose >= 1) {
				System.out.append("[")
					.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
					.append("][thr ")
					.append(Thread.currentThread().getName())
					.append("]");
				System.out.println("connecting " + wssUrl);
			}
			// connect() starts the connection, and socket events then arrive on the client's
			// callbacks, possibly before channelInfo is assigned below.
			wssClient.connect();
			newChannelInfo.wssClient = wssClient;
		} catch (URISyntaxException e) {
			SystemException error = new SystemException(CHANNEL_STAGE_ACQUIRING_SOCKET_ID,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					1000,
					e.getLocalizedMessage(), e);
			error.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
					ClientAgentErrorTypeEnum.SYSTEM_ERROR.getCode());
			internalStopOnError(error);
			return;
		}
	
		
		// A stop may have happened while connecting. In that case the new client is closed and not
		// published, so a stopped channel keeps no live socket.
		synchronized (syncObject) {
			if(!running) {
				newChannelInfo.wssClient.close();
				return;
			}
			channelInfo = newChannelInfo;
		}
	}
 	
 	static class BufferInfo {
 		public byte[] buf;
 		public int size;
 		public boolean eof;
 	}
 	
 	/**
 	 * Result of the socket-id handshake plus the cookies and client for one connection;
 	 * startWebSocket replaces it as a whole on each start.
 	 */
 	static class ChannelInfo {
		String socketId;
		int heartbeatTimeout;
		int connectionTimeout;
		String jsessionIdCookie;
		List<String> cookies;
		WebRichClient wssClient;
	}
 	
 	
	/**
	 * Handles the text of one frame. Frames with prefix 1:, 5: or 6: mark the tunnel ready, and
	 * only 5 frames that carry a JSON object are parsed, converted and forwarded to the agent.
	 * Returns the forwarded notice, or null when the frame was ignored or invalid; the caller uses
	 * the result only for logging.
	 */
	private ClientAgentMessage handleRealDataChunk(String chunk) {
		byte[] buf = chunk.getBytes(Charset.forName("UTF-8"));
		
		//TODO refactor code:
		// 1. extract callable upcall 
		if((buf.length >= 2) && (buf[0] == '1' || buf[0] == '5' || buf[0] == '6') && buf[1] == ':') {
			if(!tunnelRealReady) {
				tunnelRealReady = true;
				if(verbose >= 1) {
					System.out.append("[")
						.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
						.append("][thr ")
						.append(Thread.currentThread().getName())
						.append("]");
					System.out.println("calling onConnected");
				}
				agent.handleRealServiceConnected();
			}
		}
		
		// Only type 5 frames carry data. An empty chunk passes this check but holds no brace, so
		// it falls through to null.
		if(buf.length > 0 && buf[0] != '5') {
			return null;
		}
		
		// The JSON starts at the first brace, which skips the prefix; in 5:::{"name":...} it
		// starts at index 4.
		int jsonStart = 0;
		for(; jsonStart < buf.length; ++jsonStart) {
			if(buf[jsonStart] == '{') {
				break;
			}
		}
		
		if(jsonStart < buf.length) {
			ClientAgentMessage parseResult;
			try {
				//TODO review data structure usage, e.g. use zero-copy byte array structure
				parseResult = parser.parseJsonMessage(buf, jsonStart, buf.length - jsonStart, JsonUtil.PARSE_OPTION_EXTENED_JSON);
			} catch (SystemException ex) {
				//TODO was this applicable or should we escalate error handle
				if(verbose >= 1) {
					System.err.append("[")
						.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
						.append("][thr ")
						.append(Thread.currentThread().getName())
						.append("]real notice parsing error:");
					System.err.println(ClientAgentUtil.getStatckTraceString(ex));
				}
				return null;
			}
			
			// A null result means the parsed message lacks the expected name/args/meta shape; it
			// is logged and dropped.
			ClientAgentMessage notice = convertToInternalNotice(parseResult);
			
			if(notice != null) {
				if(verbose >= 4) {
					ClientAgentUtil.dumpMessage(notice, "notice", System.out);
				}
				agent.handleRealNotice(notice);
			} else {
				if(verbose >= 1) {
					System.err.append("[")
						.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
						.append("][thr ")
						.append(Thread.currentThread().getName())
						.append("]ignored invalid webrich notice!");
				}
			}
			return notice;
		}
		return null;
	}
	
	/**
	 * Posts form-encoded credentials to app/login_rich and returns the Set-Cookie pairs of a 200
	 * reply. Errors carry stage 2, and a non-200 reply raises a NETWORK_FAILURE hint with the
	 * status code and, for 3xx, the redirect location.
	 */
	private List<String> webrichLogin() throws SystemException {
		HttpURLConnection conn = (HttpURLConnection) CommonGwClientAgentUtil.createWebRichLoginConnection(
									baseUrl + "app/login_rich", timeout * 1000, userAgent);
		OutputStream os = null;
		InputStream is = null;
		
		try {
			// Both values are URL-encoded as UTF-8, so a@b becomes a%40b in the body.
			String loginData = String.format("accountId=%s&password=%s",
					URLEncoder.encode(userId,"UTF-8"),URLEncoder.encode(password,"UTF-8"));
			
			if(verbose >= 1) {
				// the request body carries the password, so it is not dumped
				ClientAgentUtil.dumpRequestInfo("app/login_rich", conn, null, 0, 0);
			}
			
			os = conn.getOutputStream();
			// The encoded form data is ASCII only, so the platform charset used by getBytes() does
			// not change it.
			os.write(loginData.getBytes());
		} catch (IOException e) {
			if(verbose >= 1) {
				System.err.append("[")
					.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
					.append("][thr ")
					.append(Thread.currentThread().getName())
					.append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}
			// Only the output stream exists at this point; the input stream has not been opened
			// yet.
			StreamUtil.safeCloseStream(os);
			throw new SystemException(2,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					1000, 
					e.getLocalizedMessage(), e);
		}
 
		try {
			is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// The body, or the error body for a 4xx/5xx status, is read in full before the status
			// check, so that it can be dumped even for an error status.
			ByteBuffer buf = is != null ? StreamUtil.readStreamDataUntillEOF(is, 512) : null;
			if(verbose >= 1 && buf != null) {
				ClientAgentUtil.dumpResponseInfo("app/login", conn, buf.array(), buf.arrayOffset(), buf.remaining());
			}
		
			int statusCode = conn.getResponseCode();
			// Any status other than 200, other 2xx codes included, fails the login.
			if(statusCode != 200) {
				//TODO error dump!
				//TODO extract as separate routine!
				String redirectUrl = null;
				// For redirects, the Location header is attached to the error under
				// redirect-location.
				if(statusCode >= 300 && statusCode < 400) {
					redirectUrl = conn.getHeaderField("location");
				}
				SystemException error = new SystemException(2, 
						"jp.co.sinfo.ClientAgent.ErrorDomain", 
						3, 
						String.format("failed to request %s, statusCode=%d",conn.getURL(), statusCode), null);
				error.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
						ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
				error.setUserInfo("statusCode", String.valueOf(statusCode));
				if(redirectUrl != null) {
					error.setUserInfo("redirect-location", redirectUrl);
				}
				throw error;
			}
			
			//TODO refactor: extract to call back callable
			List<String> cookieValues = new ArrayList<String>();
			Map<String, List<String>> headers = conn.getHeaderFields();
			for(Map.Entry<String, List<String>> entry : headers.entrySet()) {
				String headerName = entry.getKey();			
				if(headerName != null && headerName.equalsIgnoreCase("set-cookie")) {
					// Each value keeps only the name=value part before the first semicolon, so
					// JSESSIONID=ab; Path=/ becomes JSESSIONID=ab.
					for(String cookieValue : entry.getValue()) {
						//TODO parser cookie & handle exception if necessary
						cookieValues.add(cookieValue.split(";")[0]);
					}
				}
			}
			
			return cookieValues;
		} catch (IOException e) {
			//TODO logging
			if(verbose >= 1) {
				System.err.append("[")
					.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
					.append("][thr ")
					.append(Thread.currentThread().getName())
					.append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}
			throw new SystemException(2, "jp.co.sinfo.ClientAgent.ErrorDomain",
					1000, 
					e.getLocalizedMessage(), e);
		} finally {
			StreamUtil.safeCloseStream(os);
			StreamUtil.safeCloseStream(is);
		}
	}
	
	/**
	 * Asks the socket.io handshake URL for a socket id and sends the login cookies. The t
	 * parameter is the current time in milliseconds, which gives each request a distinct URL.
	 * Returns the parsed ChannelInfo together with the cookies to use for the WebSocket.
	 */
	private ChannelInfo acquireWebrichChannelInfo(List<String> loginCookieList) throws SystemException {
 		String urlPath = String.format("socket.io/1/?clientType=sp&t=%d",System.currentTimeMillis());
 		HttpURLConnection conn = (HttpURLConnection) CommonGwClientAgentUtil.createWebRichChannelConnection(
 									baseUrl + urlPath, userAgent, loginCookieList);
 		OutputStream os = null;
 		InputStream is = null;
 		
 		if(verbose >= 1) {
 			ClientAgentUtil.dumpRequestInfo("acquireSocketId", conn, null, 0, 0);
 		}
 		
 		try {
 			// Opening the output stream connects; no body is written.
 			os = conn.getOutputStream();
 		} catch (IOException e) {
 			if(verbose >= 1) {
 				System.err.append("[")
 					.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
 					.append("][thr ")
 					.append(Thread.currentThread().getName())
 					.append("]");
 				System.err.println(ClientAgentUtil.getStatckTraceString(e));
 			}
 			//TODO unify with CommonGwClientAgent
 			StreamUtil.safeCloseStream(os);
 			throw new SystemException(CHANNEL_STAGE_ACQUIRING_SOCKET_ID,
 					"jp.co.sinfo.ClientAgent.ErrorDomain",
 					1000, 
 					e.getLocalizedMessage(), e);
 		}
 		
 		try {
 			is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
 			// The whole body is read into a ByteBuffer before the status check; its backing array,
 			// offset and remaining length are then used for dumping and parsing.
 			ByteBuffer buf = is != null ? StreamUtil.readStreamDataUntillEOF(is, 512) : null;
 			if(verbose >= 1 && buf != null) {
 				ClientAgentUtil.dumpResponseInfo("acquireSocketId", conn, buf.array(), buf.arrayOffset(), buf.remaining());
 			}
 			
 			int statusCode = conn.getResponseCode();
 			if(statusCode != 200) {
 				//TODO error dump!
 				//TODO use SystemException as notice
 				//TODO extract as separate routine!
 				String redirectUrl = null;
 				if(statusCode >= 300 && statusCode < 400) {
 					redirectUrl = conn.getHeaderField("location");
 				}
 				SystemException error = new SystemException(CHANNEL_STAGE_ACQUIRING_SOCKET_ID, 
 						"jp.co.sinfo.ClientAgent.ErrorDomain", 
 						3, 
 						String.format("failed to request %s, statusCode=%d",conn.getURL(), statusCode), null);
 				error.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
 						ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
 				error.setUserInfo("statusCode", String.valueOf(statusCode));
 				if(redirectUrl != null) {
 					error.setUserInfo("redirect-location", redirectUrl);
 				}
 				throw error;
 			}
 			
 			// The WebSocket request resends only the login's JSESSIONID cookies, plus any cookie
 			// the handshake reply sets.
 			List<String> cookieValues = new ArrayList<String>();
 			for(String value : loginCookieList) {
 				if(value.startsWith("JSESSIONID")) {
 					cookieValues.add(value);
 				}
 			}
 			
 			Map<String, List<String>> headers = conn.getHeaderFields();
 			for(Map.Entry<String, List<String>> entry : headers.entrySet()) {
 				String headerName = entry.getKey();			
 				if(headerName != null && headerName.equalsIgnoreCase("set-cookie")) {
 					for(String cookieValue : entry.getValue()) {
 						//TODO parser cookie & handle exception if necessary
 						cookieValues.add(cookieValue.split(";")[0]);
 					}
 				}
 			}
 			
 			// Example: the body s1:60:60:websocket gives socket id s1 with heartbeat and
 			// connection timeouts of 60.
 			ChannelInfo channelInfo = parseWebrichChannelInfo(buf.array(), buf.arrayOffset(), buf.remaining());
 			channelInfo.cookies = cookieValues;
 			
 			return channelInfo;
 		} catch (IOException e) {
 			if(verbose >= 1) {
 				System.err.append("[")
 					.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
 					.append("][thr ")
 					.append(Thread.currentThread().getName())
 					.append("]");
 				System.err.println(ClientAgentUtil.getStatckTraceString(e));
 			}
 			throw new SystemException(CHANNEL_STAGE_ACQUIRING_SOCKET_ID, "jp.co.sinfo.ClientAgent.ErrorDomain",
 					1000, 
 					e.getLocalizedMessage(), e);
 		} finally {
 			StreamUtil.safeCloseStream(os);
 			StreamUtil.safeCloseStream(is);
 		}
	}
	
	/**
	 * Queues a subscribe frame on the pool. Failures are logged at level 1 and never raised to the
	 * caller.
	 */
	public void subscribe(final String code) {
		synchronized(syncObject) {
			outgoingPool.submit(new Runnable() {
				public void run() {
					try {
						doSubscribe(code, false);
					} catch (Throwable e) {
						//TODO escalate error
						if(verbose >= 1) {
							System.err.append("[")
								.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
								.append("][thr ")
								.append(Thread.currentThread().getName())
								.append("]");
							System.err.println(ClientAgentUtil.getStatckTraceString(e));
						}
					}
				}
			});
		}
		
	}
	
	public void unsubscribe(String code) {
		synchronized(syncObject) {
			outgoingPool.submit(new Runnable() {
				public void run() {
				}
			});
		}
	}
	
	/**
	 * Builds and sends one frame, and returns false when there is no connected channel or the send
	 * fails. The sequence number and client are read under the lock, and the send happens outside
	 * it.
	 */
	private boolean doSubscribe(final String body, final boolean unsubscribe) {
		int localSequenceNum;
		final WebRichClient wssclient;
		synchronized(syncObject) {
			if(channelInfo == null || channelInfo.wssClient == null) {
				return false;
			}
			// Pre-increment, so the first frame after construction is numbered 1.
			localSequenceNum = ++sequenceNum;
			wssclient = channelInfo.wssClient; 
		}
		
		if(wssclient == null) {
			return false;
		}
		
		// Example: sequence 3 and code X1 give
		// 5:3+::{"name":"subscribe","args":[{"meta":{},"body":"X1"}]}; the body is inserted as
		// given.
		final String msg = String
			.format("5:%d+::{\"name\":\"%s\",\"args\":[{\"meta\":{},\"body\":\"%s\"}]}",
					localSequenceNum, unsubscribe ? "unsubscribe" : "subscribe", body);
		
		try {
			wssclient.send(msg);
			if(verbose >= 3) {
				System.out
					.append("[")
					.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
					.append("][thr ")
					.append(Thread.currentThread().getName())
					.append("]");
				System.out
					.append("sent ")
					.append(unsubscribe ? "unsubscribe" : "subscribe")
					.append(" request<")
					.append(msg)
					.append(">")
					.println();
			}
		} catch (Throwable e) {
			//TODO tally error, relogin?
			if(verbose >= 1) {
				System.err.append("[")
					.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
					.append("][thr ")
					.append(Thread.currentThread().getName())
					.append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}
			// A failed subscribe is tried once more after one second on the shared timer, and only
			// if the channel is still running. The retry uses the same client and the same frame,
			// sequence number included, and its failure is only logged. Unsubscribe frames are not
			// retried.
			if(!unsubscribe) {
				Timer timerScheduler = SystemUtil.getTimerScheduler("heartbeatSending.Timer");
				timerScheduler.schedule(new TimerTask() {
					@Override
					public void run() {
						if(isRunning()) {
								if(verbose >= 3) {
									System.out
										.append("[")
										.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
										.append("][thr ")
										.append(Thread.currentThread().getName())
										.append("]");
									System.out
										.append("retrying sending ")
										.append(unsubscribe ? "unsubscribe" : "subscribe")
										.append(" request<")
										.append(msg)
										.append(">")
										.println();
								}
							try {
								wssclient.send(msg);
							} catch (Exception ex) {
								if(verbose >= 1) {
									System.err.println(ClientAgentUtil.getStatckTraceString(ex));
								}
							}
						}
					}
				}, 1000);
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Splits the handshake body on colons and needs at least four fields. The first field is the
	 * socket id, and the next two must be integers after trimming; otherwise an error with a
	 * NETWORK_FAILURE hint is raised. The fourth field is not read.
	 */
	private ChannelInfo parseWebrichChannelInfo(byte[] buf, int offset, int length) throws SystemException {
		String info = new String(buf, offset, length);
		String[] parts = info.split(":");
		if(parts.length < 4) {
			SystemException ret = new SystemException(CHANNEL_STAGE_ACQUIRING_SOCKET_ID,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					7,
					"invalid webrich socketid info", null);
			ret.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", 
					ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
			throw ret;
		}
		
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.socketId = parts[0];
		try {
			channelInfo.heartbeatTimeout = Integer.parseInt(parts[1].trim());
		} catch (NumberFormatException e) {
			SystemException ret = new SystemException(CHANNEL_STAGE_ACQUIRING_SOCKET_ID,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					7,
					"invalid webrich socketid info", null);
			ret.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", 
					ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
			throw ret;
		}
		
		try {
			channelInfo.connectionTimeout = Integer.parseInt(parts[2].trim());
		} catch (NumberFormatException e) {
			SystemException ret = new SystemException(CHANNEL_STAGE_ACQUIRING_SOCKET_ID,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					7,
					"invalid webrich socketid info", null);
			ret.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", 
					ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
			throw ret;
		}
		
		//TODO parse stream capabilities part[3]
		return channelInfo;
	}
	
	
	/**
	 * Shared end point for stop() and for all startup and socket errors. Under the lock it closes
	 * the current socket, clears running and tunnelRealReady, and wakes threads waiting on
	 * syncObject.
	 */
	private void internalStopOnError(SystemException error) {
		if(verbose >= 1) {
			System.err.append("[")
				.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
				.append("][thr ")
				.append(Thread.currentThread().getName())
				.append("]");
			if(error != null) {
				System.err.append("stopping webrich real service due to ");
				System.err.println(ClientAgentUtil.getStatckTraceString(error));
			} else {
				System.err.println("normal stopping webrich real service");
			}
		}
		
		//TODO sync on accessing tunnelRealReady
		synchronized(syncObject) {
			if(channelInfo != null && channelInfo.wssClient != null) {
				channelInfo.wssClient.close();
			} 
			running = false;
			tunnelRealReady = false;
			syncObject.notifyAll();
		}
		// Called after the lock is released, so the agent callback does not run while syncObject
		// is held; error is null on a normal stop.
		agent.handleRealServiceStopped(error);
	}
	
 	public int getVerbose() {
		return verbose;
	}
	public void setVerbose(int verbose) {
		this.verbose = verbose;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public boolean isRunning() {
		synchronized(syncObject) {
			return running;
		}
	}


	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}


	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getMaxRetryCount() {
		return maxRetryCount;
	}

	public void setMaxRetryCount(int maxRetryCount) {
		this.maxRetryCount = maxRetryCount;
	}

	public CommonGwClientAgentImpl getAgent() {
		return agent;
	}

	public void setAgent(CommonGwClientAgentImpl agent) {
		this.agent = agent;
	}

	public List<String> getRateItemList() {
		return rateItemList;
	}

	public void setRateItemList(List<String> rateItemList) {
		this.rateItemList = rateItemList;
	}

	public List<String> getTradePriceItemList() {
		return tradePriceItemList;
	}

	public void setTradePriceItemList(List<String> tradePriceItemList) {
		this.tradePriceItemList = tradePriceItemList;
	}
 	
	//TODO streaming parsing interface
	public ClientAgentMessage convertToInternalNotice(ClientAgentMessage data) {
		if(!data.hasField("name") || !(data.getFieldValue("name") instanceof String)) {
			return null;
		}
		
		if(!data.hasField("args")) {
			return null;
		}
		Object dataAttrValue = data.getFieldValue("args");
		if(!(dataAttrValue instanceof List)) {
			return null;
		}
		
		List<?> argList = (List<?>) dataAttrValue;
		if(argList.size() < 1) {
			return null;
		}
		
		dataAttrValue = argList.get(0);
		if(!(dataAttrValue instanceof RecordData)) {
			return null;
		}
		
		RecordData joinedData = (RecordData) dataAttrValue;
		
		if(!joinedData.hasField("meta") || !(joinedData.getFieldValue("meta") instanceof RecordData)) {
			return null;
		}
		RecordData meta = (RecordData) joinedData.getFieldValue("meta");
		if(!meta.hasField("notificationType") || !(meta.getFieldValue("notificationType") instanceof String)) {
			return null;
		}

		String notificationType = (String) meta.getFieldValue("notificationType");
		
		if(!joinedData.hasField("body")) {
			return null;
		}
		dataAttrValue = joinedData.getFieldValue("body");
		// The cast is safe because the String check at the start of the method passed.
		String topicName = (String) data.getFieldValue("name");
		
		//TODO check maximum nesting dept during parsing
		if(dataAttrValue instanceof List<?>) {
			//TODO refactor, use unified approach
			List<?> body = (List<?>) dataAttrValue;
			List<String> itemNameList = null;
			// Only PRICE and TRADEPRICE list bodies have item lists. Other types, or a body
			// shorter than the list, yield null, and body elements past the end of the list are
			// dropped.
			if("PRICE".equals(notificationType)) {
				itemNameList = rateItemList;
			} else if("TRADEPRICE".equals(notificationType)) {
				itemNameList = tradePriceItemList;
			}
			
			if(itemNameList == null || body.size() < itemNameList.size()) {
				return null;
			}
			
			ClientAgentMessage realData = new MappedMessage();
			ClientAgentMessageHeader header = realData.getHeader();
			header.setMessageKind(MessageKindEnum.NOTICE);
			header.setMessageTypeId(notificationType.toLowerCase());
			// The first body element is taken as the symbol. A SPOT_ prefix is removed, so
			// SPOT_ABC becomes ABC, and the result becomes the <realkey>.
			String symbolCode = (String) body.get(0);						
			if(symbolCode.startsWith("SPOT_")) {
				symbolCode = symbolCode.substring(5);//skip spot_//TODO optimize using int matcher
			}
			header.setFieldValue("<realkey>", symbolCode);
			
			// Every meta entry, notificationType included, is copied into the header.
			for(String attrName : meta.getFieldNames()) {
				header.setFieldValue(attrName, meta.getFieldValue(attrName));
			}
			
			// Example: item list [symbolCode, bid] and body [SPOT_ABC, 1.5] give fields
			// symbolCode=ABC and bid=1.5, with message type id price.
			for(int i = 0; i < itemNameList.size(); ++i) {
				String realItemName = itemNameList.get(i);
				Object realItemValue = body.get(i);
				//TODO check notice type
				if(realItemName.equals("symbolCode")) {
					symbolCode = (String) realItemValue;
					if(symbolCode.startsWith("SPOT_")) {
						symbolCode = symbolCode.substring(5);//skip spot_
						realItemValue = symbolCode;
					}
				}
				realData.setFieldValue(realItemName, realItemValue);
			}
			
			return realData;
		} if(dataAttrValue instanceof RecordData) {
			RecordData body = (RecordData) dataAttrValue;
			if(body.hasField("NdNotification") && body.getFieldValue("NdNotification") instanceof RecordData) {
				RecordData realData = (RecordData) body.getFieldValue("NdNotification");
				
				//build real notice
				ClientAgentMessage realNotice = new MappedMessage();
				
				ClientAgentMessageHeader header = realNotice.getHeader();
				header.setMessageKind(MessageKindEnum.NOTICE);
				header.setMessageTypeId(topicName);
				//TODO check message type id
				header.setFieldValue("<realkey>", agent.createSubjectCode(topicName,notificationType));
				
				for(String attrName : meta.getFieldNames()) {
					header.setFieldValue(attrName, meta.getFieldValue(attrName));
				}
				
				for(String attrName : realData.getFieldNames()) {
					realNotice.setFieldValue(attrName, realData.getFieldValue(attrName));
				}
				
				return realNotice;
			}
		}
		
		return null;
	}
 	
	
	/**
	 * Called on the socket's thread for each text frame. A frame that starts with the delimiter is
	 * split, and only its 5: pieces are handled, so D5:a D1:b (D the delimiter) gives an empty
	 * piece, 5:a and 1:b, of which only 5:a is handled. Any other frame goes to
	 * handleRealDataChunk whole, where a 1: or 6: prefix still marks the tunnel ready.
	 */
	private void handleWebSocketMessage(WebRichClient client, String msg) {
		if(msg.charAt(0) == MULTI_NOTICE_DELIMITER) {
			String[] multiMsgChunks = msg.split(String.valueOf(MULTI_NOTICE_DELIMITER));
			for(String chunk : multiMsgChunks) {
				if(chunk.startsWith("5:")) {
					if(handleRealDataChunk(chunk) == null) {
						if(verbose >= 5) {
							System.out
								.append("[")
								.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
								.append("][thr ")
								.append(Thread.currentThread().getName())
								.append("]")
								.append("ignored real data chunk1<")
								.append(chunk)
								.append(">")
								.println();
						}
					}
				} else {
					if(verbose >= 5) {
						System.out
							.append("[")
							.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
							.append("][thr ")
							.append(Thread.currentThread().getName())
							.append("]")
							.append("ignored real data chunk2<")
							.append(chunk)
							.append(">")
							.println();
					}
				}
			}
		} else {
			if(handleRealDataChunk(msg) == null) {
				if(verbose >= 5) {
					System.out
						.append("[")
						.append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis()))
						.append("][thr ")
						.append(Thread.currentThread().getName())
						.append("]")
						.append("ignored real data chunk0<")
						.append(msg)
						.append(">")
						.println();
				}
			}
		}
	}
	
	/**
	 * Covers a stop that happened while connecting: the socket is closed as soon as it opens.
	 */
	private void handleWebSocketOpen(WebRichClient client) {
		if(!isRunning()) {
			client.close();
		}
	}
	
	/**
	 * Always logs the close. Code 1000, the WebSocket normal-closure code, ends quietly. Other
	 * codes stop the channel with a NETWORK_FAILURE error, but only while it is still running, so
	 * a close that follows a stop is not reported a second time.
	 */
	private void handleWebSocketClose(WebRichClient client, int code, String reason, boolean remote) {
		System.out.append("[")
			.append(DateTimeUtil.formatDisplayDateTime(DateTimeUtil.currentTimeMiliSec()))
			.append("]")
			.println(String.format("[realService]websocket closed %s with code %d(%s)", remote ? "by remote server" : "locally", code, reason));
		
		if(code != 1000) {
			//TODO applly stage info
			//TODO handle network failure
			//TODO handle login
			if(isRunning()) {
				SystemException error = new SystemException(CHANNEL_STAGE_ACQUIRING_SOCKET_ID,
						"jp.co.sinfo.ClientAgent.ErrorDomain",
						1000,
						reason, null);
				error.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", 
						ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
				internalStopOnError(error);
			}
		}
	}
	
	/**
	 * Any socket error stops the channel with a NETWORK_FAILURE hint, without checking whether it
	 * is still running.
	 */
	private void handleWebSocketError(WebRichClient client, Exception e) {
		SystemException error = new SystemException(CHANNEL_STAGE_ACQUIRING_SOCKET_ID,
				"jp.co.sinfo.ClientAgent.ErrorDomain",
				1000,
				e.getLocalizedMessage(), e);
		error.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", 
				ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
		internalStopOnError(error);
	}

	/**
	 * Forwards socket callbacks to the outer channel and keeps a repeating heartbeat task alive
	 * from open until close or error.
	 */
	private class WebRichClient extends WebSocketClient {
		private TimerTask heartbeatSendingTimer;	
		
		public WebRichClient(URI serverUri, Map<String,String> httpHeaders) {
			super(serverUri, httpHeaders);
		}
		
		@Override
		public void onOpen(ServerHandshake handshakedata) {
			String msg = String.format("[%s]opened websocket connection with status %d(%s)",
					DateTimeUtil.formatDisplayDateTime(DateTimeUtil.currentTimeMiliSec()),
					handshakedata.getHttpStatus(),
					handshakedata.getHttpStatusMessage());
			System.out.println(msg);
			handleWebSocketOpen(this);
			// The heartbeat starts only once the socket is open.
			resetHeartbeatSendingTimer();
		}
		
		@Override
		public void onMessage(String message) {
			handleWebSocketMessage(this, message);
			//TODO handle binary message
		}
		
		@Override
		public void onClose(int code, String reason, boolean remote) {
			// The heartbeat is cancelled first, before the close handling runs.
			cancelHeartbeatSendingTimer();
			handleWebSocketClose(this,code,reason, remote);
		}
		
		@Override
		public void onError(Exception ex) {
			cancelHeartbeatSendingTimer();
			handleWebSocketError(this, ex);
		}
		
		private void cancelHeartbeatSendingTimer() {
			synchronized(syncObject) {
				if(heartbeatSendingTimer != null) {
					heartbeatSendingTimer.cancel();
					heartbeatSendingTimer = null;
				}
			}
		}
		
		/**
		 * Replaces any earlier task, because a cancelled TimerTask cannot be scheduled again. The
		 * new task runs on the shared named timer, first after 20 seconds and then every 20
		 * seconds.
		 */
		private void resetHeartbeatSendingTimer() {
			synchronized(syncObject) {
				if(heartbeatSendingTimer != null) {
					heartbeatSendingTimer.cancel();
				}
				heartbeatSendingTimer = new TimerTask() {
					public void run() {
						// Once the channel is stopped, the task cancels itself and clears the
						// field instead of sending.
						if(!running) {
							if(heartbeatSendingTimer != null) {
								heartbeatSendingTimer.cancel();
								heartbeatSendingTimer = null;
							}
							return;
						}
						
						sendHeartbeat(this);
					}
				};
			}
			Timer timerScheduler = SystemUtil.getTimerScheduler("heartbeatSending.Timer");
			//we send heartbeat package every 20 seconds
			timerScheduler.schedule(heartbeatSendingTimer, 20 * 1000, 20 * 1000);
		}
		
		/**
		 * Draws from the same sequence counter as subscribe frames, so heartbeat and subscribe ids
		 * never repeat within a run. With sequence 7 the frame is 5:7+::{"name":"keepAlive",...},
		 * carrying the user id as secureKey.
		 */
		private void sendHeartbeat(TimerTask timerTask) {
			int localSeqNum;
			synchronized(syncObject) {
				localSeqNum = ++sequenceNum;
			}
			String msg = String.format("5:%d+::{\"name\":\"keepAlive\",\"args\":[{\"meta\":{},\"body\":{\"secureKey\":\"%s\"}}]}", 
					localSeqNum, userId);
			// Failures are only logged, and the heartbeat keeps its schedule until a close or
			// error cancels it.
			try {
				synchronized(syncObject) {
					send(msg);
				}
				if(verbose >= 4) {
					StringBuilder logItem = new StringBuilder();
					logItem
						.append("[")
						.append(Thread.currentThread().getName())
						.append(" ")
						.append(DateTimeUtil.formatSimpleDisplayTime(System.currentTimeMillis()))
						.append("]sent heartbeat<");
					logItem
						.append(msg)
						.append(">");
					System.out.println(logItem.toString());
				}
			} catch (WebsocketNotConnectedException e) {
				//TODO trigger global error?
				if(verbose > 0) {
					e.printStackTrace();
				}
			} catch(Exception e) {
				//TODO handle other exceptions
				if(verbose > 0) {
					e.printStackTrace();
				}
			}
		}
	}
}
