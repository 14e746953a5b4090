/*
 * Header fields live in the inherited ordered map. Type id, request id and kind are plain fields,
 * so getFieldNames and getFieldCount leave them out.
 */
package sinfo.clientagent.impl;

import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.api.MessageKindEnum;

/**
 * Message header; type id, request id and kind are kept apart from the header fields.
 */
public class MappedMessageHeader extends MappedRecordData implements ClientAgentMessageHeader {

	/**
	 * These three start as null; nothing here assigns a default.
	 */
	private String messageTypeId;
	private String requestId;
	private MessageKindEnum messageKind;

	@Override
	public String getMessageTypeId() {
		return messageTypeId;
	}

	@Override
	public void setMessageTypeId(String messageTypeId) {
		this.messageTypeId = messageTypeId;
	}

	@Override
	public String getRequestId() {
		return requestId;
	}

	@Override
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public MessageKindEnum getMessageKind() {
		return messageKind;
	}

	@Override
	public void setMessageKind(MessageKindEnum messageKind) {
		this.messageKind = messageKind;
	}
}
