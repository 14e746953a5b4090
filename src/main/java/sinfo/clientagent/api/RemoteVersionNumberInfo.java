package sinfo.clientagent.api;

/**
 * Version information of the server, reported by ClientAgentListener.onRemoteVersionNumberInfoReceived.
 */
public interface RemoteVersionNumberInfo {
}
