package sinfo.clientagent.api;

/**
 * Header of a message: its type id, request id and kind, plus header fields such as status.
 */
public interface ClientAgentMessageHeader extends RecordData {

	String getMessageTypeId();

	void setMessageTypeId(String messageTypeId);

	String getRequestId();

	void setRequestId(String requestId);

	MessageKindEnum getMessageKind();

	void setMessageKind(MessageKindEnum messageKind);
}
