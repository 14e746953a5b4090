package sinfo.clientagent.api;

/**
 * A pending asynchronous request.
 */
public interface AsyncRequestOperation {

	/**
	 * Cancels the request; calling it again has no effect.
	 */
	void cancel();
}
