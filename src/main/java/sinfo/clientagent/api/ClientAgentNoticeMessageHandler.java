package sinfo.clientagent.api;

/**
 * Receives the notices of the types it is registered for.
 */
public interface ClientAgentNoticeMessageHandler {

	void onNoticeMessage(ClientAgentMessage notice);
}
