/*
 * Callbacks a client agent makes for startup, connection, errors, stops, downloads, login replies
 * and remote version info.
 */
package sinfo.clientagent.api;

import java.util.Map;

import sinfo.common.exceptions.SystemException;

/**
 * Receives the life-cycle events of a client agent.
 */
public interface ClientAgentListener {

	void onAllStartupProcessCompleted(ClientAgent agent, Map<String, Object> info);

	/**
	 * CommonGwClientAgentImpl sends this once its push channel is ready.
	 */
	void onConnected(ClientAgent agent);

	void onError(ClientAgent agent, SystemException e);

	void onFileDownloaded(ClientAgent agent, FileDownloadInfo downloadRequest, byte[] data, int downloadedBytes, int progressPercent);

	/**
	 * CommonGwClientAgentImpl follows each non-null e with onError on the same listener.
	 */
	void onStopped(ClientAgent agent, SystemException e);

	void onLoginReplyMessage(ClientAgent agent, ClientAgentMessage loginReply, boolean loginMessageRecordTypeCorrect, String upgradedSuffix, String attached);

	void onRemoteVersionNumberInfoReceived(ClientAgent agent, RemoteVersionNumberInfo info, SystemException e);
}
