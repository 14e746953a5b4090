/*
 * These are the callbacks an asynchronous request reports its end through. userData carries the
 * value given to ClientAgent.asyncRequest.
 */
package sinfo.clientagent.api;

import sinfo.common.exceptions.SystemException;

/**
 * Receives the outcome of an asynchronous request.
 */
public interface AsyncReplyHandler {

	void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object userData);

	void onTimeout(ClientAgentMessage request, Object userData);

	void onCanceled(ClientAgentMessage request, Object userData);

	void onError(SystemException e, Object userData);
}
