/*
 * Each start() launches a background thread that loops over receive(): it connects, sends every
 * stored live request again, reads length-prefixed frames into dispatch, then waits
 * chart_retry_interval seconds and connects again. The running flag and the generation counter
 * decide when that loop ends, and the volatile socket field is shared by the reader thread,
 * send(), stop() and connected(). requestRealData stores each request so that a reconnect sends it
 * again. Historical data is loaded per request by an AsyncUrlLoader driven by an
 * OvalChartAsyncRequestOperaton, and invokeCallbackOnMainThread routes results, cancels and errors
 * to the ChartListeners. initialize must run before start or any request, because the addresses,
 * timeouts and user id come from it.
 */
package sinfo.clientagent.chart;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorManager;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.PropertySet;
import sinfo.clientagent.api.chart.AsyncChartRequestOperation;
import sinfo.clientagent.api.chart.ChartListener;
import sinfo.clientagent.api.chart.ChartNoticeMessageListener;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.clientagent.helper.AsyncUrlLoader;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StreamUtil;

/**
 * Chart service of the OVAL chart servers: historical files over HTTP(S) from chart_request_base_url,
 * live data over a TCP connection to chart_real_server:chart_real_port (REQ/DEL frames out, notices in).
 * Live notices go to the notice listeners registered for their type (or "*") and request code. Every
 * callback runs through the container's InvocationHandler (the main thread on Android).
 */
public class OvalChartService implements ChartService {

	/**
	 * Component code set on every error from the live connection (see realError).
	 */
	private static final int COMPONENT_REAL = 6;

	private String baseUrl;
	/**
	 * Seconds; multiplied by 1000 for the historical URL load timeout.
	 */
	private int requestTimeout;
	private String server;
	private int port;
	/**
	 * Seconds allowed for the TCP connect.
	 */
	private int realTimeout;
	/**
	 * Seconds to wait after a connection ends before the next try.
	 */
	private int retryInterval;
	/**
	 * Seconds of read silence before a heartbeat frame is sent; also the socket read timeout.
	 */
	private int heartbeatInterval;
	private int verbose;
	private String userId;

	private final List<ChartListener> listeners = new CopyOnWriteArrayList<ChartListener>();
	/** {listener, command, code} */
	private final List<Object[]> noticeListeners = new CopyOnWriteArrayList<Object[]>();
	/** code + period -> {code, period, reqDate, reqTime}: sent again on every connect */
	private final Map<String, String[]> realRequests = new ConcurrentHashMap<String, String[]>();
	private volatile boolean running;
	/** Counts the starts, so a connection thread left from before a stop and start ends. */
	private volatile int generation;
	/**
	 * Non-null only from a successful connect until that connection ends; send writes to it and
	 * stop closes it to wake the blocked read.
	 */
	private volatile Socket socket;

	/**
	 * Every numeric property must be present and a decimal integer, or Integer.parseInt throws
	 * NumberFormatException here.
	 */
	public void initialize(PropertySet props) throws SystemException {
		baseUrl = props.getProperty("chart_request_base_url");
		requestTimeout = Integer.parseInt(props.getProperty("chart_request_timeout"));
		server = props.getProperty("chart_real_server");
		port = Integer.parseInt(props.getProperty("chart_real_port"));
		realTimeout = Integer.parseInt(props.getProperty("chart_real_timeout"));
		retryInterval = Integer.parseInt(props.getProperty("chart_retry_interval"));
		heartbeatInterval = Integer.parseInt(props.getProperty("chart_real_heartbeat_interval"));
		verbose = Integer.parseInt(props.getProperty("chart_service_verbose"));
		userId = props.getProperty("chart_user_id");
	}

	/**
	 * Connects in the background, and again chart_retry_interval seconds after a lost or failed
	 * connection, until stop().
	 */
	public synchronized void start() throws SystemException {
		// A second start while running does nothing and does not reconnect.
		if (running) {
			return;
		}
		running = true;
		// Raising the generation ends a thread from an earlier start that has not yet noticed
		// stop.
		final int gen = ++generation;
		ClientAgentContainer.getInstance().getThreadService().execute(new Runnable() {
			public void run() {
				while (current(gen)) {
					receive(gen);
					if (current(gen)) {
						try {
							// For example, chart_retry_interval 5 waits 5000 ms; an interrupt ends
							// the thread instead of retrying.
							Thread.sleep(retryInterval * 1000L);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		});
	}

	/**
	 * True only for the thread of the latest start, and only until stop.
	 */
	private boolean current(int gen) {
		return running && generation == gen;
	}

	/**
	 * One connection: sends the live requests, then reads frames until it breaks.
	 */
	private void receive(int gen) {
		Socket s = new Socket();
		try {
			// Connect timeout in milliseconds, e.g. chart_real_timeout 10 gives 10000.
			s.connect(new InetSocketAddress(server, port), realTimeout * 1000);
			// A read blocks at most heartbeatInterval seconds; the timeout is caught below and
			// turned into a heartbeat.
			s.setSoTimeout(heartbeatInterval * 1000);
			// Set only after the connect succeeds, so send() does nothing while connecting; the
			// replay below needs it set because send writes to this field.
			socket = s;
			for (String[] r : realRequests.values()) {
				send(OvalChartMessageUtil.getRealDataRequestWireData(userId, r[0], r[1], r[2], r[3]));
			}
			// Listeners hear onChartServiceStarted, with a null message, after every connect,
			// reconnects included.
			invoke(new Runnable() {
				public void run() {
					for (ChartListener l : listeners) {
						l.onChartServiceStarted(OvalChartService.this, null);
					}
				}
			});
			InputStream in = s.getInputStream();
			// The 4-byte length prefix may arrive in pieces; got counts the bytes read so far and
			// survives a heartbeat timeout, so a partly read prefix is resumed, not restarted.
			byte[] len = new byte[4];
			int got = 0;
			while (current(gen)) {
				try {
					int n = in.read(len, got, 4 - got);
					if (n < 0) {
						throw new EOFException("chart server closed the connection");
					}
					got += n;
					if (got < 4) {
						continue;
					}
					got = 0;
				} catch (SocketTimeoutException e) {
					ClientAgentMessage heartbeat = new MappedMessage();
					heartbeat.getHeader().setMessageTypeId("HBT");
					heartbeat.setFieldValue("userId", userId);
					send(OvalChartMessageUtil.getGenericMessageWireData(heartbeat));
					continue;
				}
				// The prefix is ASCII decimal and counts itself: "0042" gives a 42-byte frame, of
				// which 38 bytes are read next. Non-digits or a size under 4 throw and end the
				// connection as an error.
				int size = Integer.parseInt(new String(len, "US-ASCII"));
				byte[] frame = new byte[size];
				System.arraycopy(len, 0, frame, 0, 4);
				// A timeout while reading the frame body gets no heartbeat; it ends this
				// connection through the outer catch.
				if (StreamUtil.readExactly(in, frame, 4, size - 4) < size - 4) {
					throw new EOFException("chart server closed the connection");
				}
				dispatch(frame);
			}
		} catch (Exception e) {
			// Skipped after stop or a newer start, so the socket close in stop() reports no error.
			if (current(gen)) {
				// Kind 2 means onChartError; realError wraps other exceptions as a network
				// failure.
				invokeCallbackOnMainThread(2, e instanceof SystemException ? e : realError(e));
			}
		} finally {
			// Clears the field only if it still holds this socket, since a newer connection may
			// already have set its own.
			if (socket == s) {
				socket = null;
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void dispatch(byte[] frame) throws SystemException {
		// Bytes 4 to 6, just after the length prefix, hold the notice type.
		String type = new String(frame, 4, 3);
		if (OvalChartMessageUtil.isRealDataNotice(type)) {
			final RealDataRec rec = OvalChartMessageUtil.wireDataToRealDataNotice(frame, 0, frame.length);
			// Bytes 7 to 12 hold the request code, padded with spaces.
			String code = new String(frame, 7, 6).trim();
			for (final Object[] nl : noticeListeners) {
				// Live data needs both a matching type (or "*") and the exact request code a
				// listener registered.
				if (("*".equals(nl[1]) || type.equals(nl[1])) && code.equals(nl[2])) {
					invoke(new Runnable() {
						public void run() {
							((ChartNoticeMessageListener) nl[0]).onRealDataReceived(OvalChartService.this, rec);
						}
					});
				}
			}
		} else {
			final ClientAgentMessage notice = OvalChartMessageUtil.wireDataToGenericMessage(frame, 0, frame.length);
			for (final Object[] nl : noticeListeners) {
				// Other notices match on type or "*" only; the registered code is not checked.
				if ("*".equals(nl[1]) || type.equals(nl[1])) {
					invoke(new Runnable() {
						public void run() {
							((ChartNoticeMessageListener) nl[0]).onServerNotice(OvalChartService.this, notice);
						}
					});
				}
			}
		}
	}

	/**
	 * Does nothing while disconnected and raises no error, so a stored live request waits for the
	 * replay at the next connect.
	 */
	private void send(ByteBuffer frame) throws IOException {
		Socket s = socket;
		if (s != null) {
			OutputStream out = s.getOutputStream();
			// Locking the stream keeps a heartbeat from the reader thread and a request from a
			// caller thread from mixing their bytes.
			synchronized (out) {
				out.write(frame.array(), frame.arrayOffset(), frame.remaining());
				out.flush();
			}
		}
	}

	public void stop() {
		synchronized (this) {
			// Cleared under the lock so it cannot interleave with start's check and set.
			running = false;
		}
		Socket s = socket;
		if (s != null) {
			try {
				// Closing wakes the blocked read, and the reader thread exits because current() is
				// now false.
				s.close();
			} catch (IOException e) {
			}
		}
		// Listeners hear onChartServiceStopped on every call, even when the service was not
		// running.
		invoke(new Runnable() {
			public void run() {
				for (ChartListener l : listeners) {
					l.onChartServiceStopped(OvalChartService.this, null);
				}
			}
		});
	}

	public boolean running() {
		return running;
	}

	public boolean connected() {
		// False while connecting and between retries, even when running.
		return socket != null;
	}

	public void addChartListener(ChartListener listener) {
		// No duplicate check: a listener added twice hears each event twice.
		listeners.add(listener);
	}

	public boolean hasChartListener(ChartListener listener) {
		return listeners.contains(listener);
	}

	public void removeChartListener(ChartListener listener) {
		listeners.remove(listener);
	}

	public void addChartNoticeListener(ChartNoticeMessageListener listener, String command, String code) {
		// Duplicates are kept; each copy gets its own callback and needs its own remove.
		noticeListeners.add(new Object[] {listener, command, code});
	}

	public boolean hasChartNoticeListenerForMessage(ChartNoticeMessageListener listener, String command, String code) {
		return indexOf(listener, command, code) >= 0;
	}

	public void removeChartNoticeListener(ChartNoticeMessageListener listener, String command, String code) {
		int i = indexOf(listener, command, code);
		if (i >= 0) {
			noticeListeners.remove(i);
		}
	}

	private int indexOf(ChartNoticeMessageListener listener, String command, String code) {
		for (int i = 0; i < noticeListeners.size(); i++) {
			Object[] nl = noticeListeners.get(i);
			// The listener is compared by identity and the command and code by equals, so all
			// three must match what was added.
			if (nl[0] == listener && nl[1].equals(command) && nl[2].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	public void removeAllChartNoticeListeners() {
		noticeListeners.clear();
	}

	/**
	 * Asks for live data of the code and period from reqDate/reqTime on (sent now when connected, and
	 * again on every connect).
	 */
	public void requestRealData(String code, String periodType, String reqDate, String reqTime) throws SystemException {
		// Keyed by the two strings joined, e.g. code "7203" and period "1" give "72031"; asking
		// again for the same pair replaces the stored dates.
		realRequests.put(code + periodType, new String[] {code, periodType, reqDate, reqTime});
		try {
			// The request is stored before sending, so one that fails to send here still goes out
			// on the next connect.
			send(OvalChartMessageUtil.getRealDataRequestWireData(userId, code, periodType, reqDate, reqTime));
		} catch (IOException e) {
			// Thrown as a network failure with component code 6, while the request stays stored.
			throw realError(e);
		}
	}

	public void stopRealDataFor(String code, String periodType) {
		// Removed before sending so a reconnect does not ask for it again; the stop frame names
		// only the code.
		realRequests.remove(code + periodType);
		try {
			send(OvalChartMessageUtil.getRealDataStopWireData(userId, code));
		} catch (IOException e) {
			// the connection is gone, and with it the live data
		}
	}

	private static SystemException realError(Exception e) {
		// Error code 1000, with the network failure type hint "0".
		SystemException se = new SystemException(COMPONENT_REAL, "jp.co.sinfo.ClientAgent.ErrorDomain", 1000,
				e.getLocalizedMessage(), e);
		se.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
		return se;
	}

	/**
	 * Loads chart_request_base_url + "/" + the historical file name of the code and info (period, then
	 * the file index of 1-minute data).
	 */
	public AsyncChartRequestOperation asyncRequestHistoricalData(Object userObject, String requestCode, String... info) {
		String file = OvalChartMessageUtil.getHistoricalFileName(requestCode, info);
		AsyncUrlLoader loader;
		try {
			// requestTimeout seconds become milliseconds; userObject travels with the loader.
			loader = new AsyncUrlLoader(new URL(baseUrl + "/" + file), requestTimeout * 1000, userObject);
		} catch (MalformedURLException e) {
			// A bad URL goes to ChartListeners as onChartError with component code 4, and the
			// caller gets null instead of an operation.
			SystemException se = ClientAgentUtil.wrapException(e);
			se.setComponentCode(4);
			invokeCallbackOnMainThread(2, se);
			return null;
		}
		OvalChartAsyncRequestOperaton op = new OvalChartAsyncRequestOperaton(loader, this, file, requestCode, info);
		op.setVerbose(verbose);
		// The load is started with op, and the operation is returned to the caller for cancel.
		loader.start(op);
		return op;
	}

	public ClientAgentErrorManager getErrorManager() {
		return ClientAgentContainer.getInstance().getErrorManager();
	}

	/**
	 * Called when a historical request ends; nothing is kept per request.
	 */
	void internalRemoveAsyncRequest(OvalChartAsyncRequestOperaton op) {
	}

	/**
	 * kind 0: (records, userObject, requestCode, info) received; 1: (operation, userObject, requestCode,
	 * info) canceled; 2: (SystemException) error.
	 */
	@SuppressWarnings("unchecked")
	void invokeCallbackOnMainThread(final int kind, final Object... args) {
		// One queued task calls every listener in order, and each kind casts args to that
		// callback's parameters. Any kind other than 0 or 1 is an error, e.g. (2, se) calls
		// onChartError(this, se).
		invoke(new Runnable() {
			public void run() {
				for (ChartListener l : listeners) {
					if (kind == 0) {
						l.onHistoricalDataReceived(OvalChartService.this, (List<HistoricalDataRec>) args[0], args[1],
								(String) args[2], (String[]) args[3]);
					} else if (kind == 1) {
						l.onHistoricalDataRequestCanceled(OvalChartService.this, (AsyncChartRequestOperation) args[0],
								args[1], (String) args[2], (String[]) args[3]);
					} else {
						l.onChartError(OvalChartService.this, (SystemException) args[0]);
					}
				}
			}
		});
	}

	/**
	 * The container's InvocationHandler chooses the thread; the Runnable runs there, not on the
	 * calling thread.
	 */
	private static void invoke(Runnable r) {
		ClientAgentContainer.getInstance().getInvocationHandler().invoke(r);
	}
}
