/*
 * A message definition is a record definition with a message id and kind; name and fields come
 * from RecordTypeDefImpl.
 */
package sinfo.messagedef.impl;

import sinfo.messagedef.MessageDef;

public class MessageDefImpl extends RecordTypeDefImpl implements MessageDef {

	private String messageId;
	/**
	 * Kind is held as a raw string here, not as MessageKindEnum.
	 */
	private String messageKind;

	public MessageDefImpl(String name, String id, String description) {
		super(name, id, description);
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMessageKind(String messageKind) {
		this.messageKind = messageKind;
	}
}
