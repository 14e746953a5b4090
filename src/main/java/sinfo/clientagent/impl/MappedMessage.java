/*
 * A message is a header plus body fields stored by MappedRecordData, in the order each field was
 * first set.
 */
package sinfo.clientagent.impl;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;

/**
 * Message whose body fields keep their insertion order.
 */
public class MappedMessage extends MappedRecordData implements ClientAgentMessage {

	private ClientAgentMessageHeader header;

	/**
	 * Starts with an empty MappedMessageHeader, so getHeader gives a usable header.
	 */
	public MappedMessage() {
		this(new MappedMessageHeader());
	}

	/**
	 * The header is kept as passed, without a null check.
	 */
	public MappedMessage(ClientAgentMessageHeader header) {
		this.header = header;
	}

	@Override
	public ClientAgentMessageHeader getHeader() {
		return header;
	}
}
