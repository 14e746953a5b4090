package sinfo.clientagent.api;

/**
 * Describes a file download reported by ClientAgentListener.onFileDownloaded.
 */
public interface FileDownloadInfo {
}
