package sinfo.clientagent.api;

/**
 * A message exchanged with the server: a header and the body fields.
 */
public interface ClientAgentMessage extends RecordData {

	/**
	 * @return the header, never null
	 */
	ClientAgentMessageHeader getHeader();
}
