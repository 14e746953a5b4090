/*
 * Callbacks of an AsyncUrlLoader, made in order: connection created, then each body chunk, then an
 * ending call for finished, canceled or failed.
 */
package sinfo.clientagent.helper;

import java.net.URL;
import java.net.URLConnection;

/**
 * Receives the progress of an AsyncUrlLoader, on the loader's thread.
 */
public interface AsyncUrlStreamingListener {

	void onUrlConnectionCreated(AsyncUrlLoader loader, URLConnection conn);

	/**
	 * The loader reuses one 8192-byte buffer for every chunk, so copy data from dataIndex for
	 * length bytes before returning if it must be kept.
	 */
	void onReceivedUrlDataChunk(AsyncUrlLoader loader, URLConnection conn, byte[] data, int dataIndex, int length);

	void onUrlLoadingFinished(AsyncUrlLoader loader, URLConnection conn);

	void onUrlLoadingCanceled(AsyncUrlLoader loader, URL url);

	void onUrlLoadingFailed(AsyncUrlLoader loader, URL url, URLConnection conn, Exception e);
}
