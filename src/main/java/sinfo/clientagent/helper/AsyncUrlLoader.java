package sinfo.clientagent.helper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import sinfo.clientagent.api.ClientAgentContainer;

/**
 * Loads a URL with a GET on a thread of the container's pool and hands the body to its listener
 * chunk by chunk.
 */
public class AsyncUrlLoader implements Runnable {

	private URL url;
	private int timeout;
	private Object userObject;
	private AsyncUrlStreamingListener listener;
	private volatile boolean canceled;

	/**
	 * @param timeout the connect and read timeout in milliseconds, 0 for none
	 */
	public AsyncUrlLoader(URL url, int timeout, Object userObject) {
		this.url = url;
		this.timeout = timeout;
		this.userObject = userObject;
	}

	/**
	 * Starts loading on the container's thread pool.
	 */
	public void start(AsyncUrlStreamingListener listener) {
		this.listener = listener;
		ClientAgentContainer.getInstance().getThreadService().execute(this);
	}

	@Override
	public void run() {
		URLConnection conn = null;
		InputStream in = null;
		try {
			conn = url.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			listener.onUrlConnectionCreated(this, conn);
			in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) >= 0) {
				if (canceled) {
					listener.onUrlLoadingCanceled(this, url);
					return;
				}
				listener.onReceivedUrlDataChunk(this, conn, buf, 0, n);
			}
			listener.onUrlLoadingFinished(this, conn);
		}
		catch (Exception e) {
			listener.onUrlLoadingFailed(this, url, conn, e);
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
			}
			catch (java.io.IOException e) {
			}
		}
	}

	public Object getUserObject() {
		return userObject;
	}

	public boolean canceled() {
		return canceled;
	}

	/**
	 * Cancels the loading; the listener then hears onUrlLoadingCanceled instead of more data.
	 */
	public void cancel() {
		canceled = true;
	}
}
