package sinfo.clientagent.api;

import sinfo.common.exceptions.SystemException;

/**
 * The application's connection to its server: requests with replies, and subscribed notices.
 */
public interface ClientAgent {

	void initialize(ClientAgentConfig config) throws SystemException;

	ClientAgentConfig getConfig();

	/**
	 * Re-reads the configuration after its properties changed.
	 */
	void fireConfigChanged();

	/**
	 * Starts the agent without waiting; the listeners hear how it went.
	 */
	void asyncStart();

	void stop();

	void addClientAgentListener(ClientAgentListener listener);

	AsyncRequestOperation asyncRequest(ClientAgentMessage message, AsyncReplyHandler replyHandler, Object userData);

	AsyncRequestOperation asyncRequest(ClientAgentMessage message, int timeout, AsyncReplyHandler replyHandler, Object userData);

	ClientAgentMessage request(ClientAgentMessage message, int timeout) throws SystemException;

	void addMessageHandler(String type, ClientAgentNoticeMessageHandler handler);

	boolean hasMessageHandler(String type, ClientAgentNoticeMessageHandler handler);

	void removeMessageHandler(String type, ClientAgentNoticeMessageHandler handler);

	void subscribe(String type, String additionalData) throws SystemException;

	void unsubscribe(String type, String additionalData);
}
