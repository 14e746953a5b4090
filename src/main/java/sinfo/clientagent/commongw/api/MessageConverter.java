package sinfo.clientagent.commongw.api;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.PropertySet;
import sinfo.common.exceptions.SystemException;

/**
 * Converts messages to and from their wire format.
 */
public interface MessageConverter {

	void initialize(PropertySet props) throws SystemException;

	/**
	 * Reads the reply to a request of type msgTypeId into out[0].
	 *
	 * @return the number of bytes read
	 */
	int parseRawMessage(String msgTypeId, byte[] buf, int offset, int len, ClientAgentMessage[] out) throws SystemException;

	/**
	 * Reads a notice into out[0].
	 *
	 * @return the number of bytes read
	 */
	int parseRawNoticeMessage(String serverKey, byte[] buf, int offset, int len, ClientAgentMessage[] out) throws SystemException;

	IoBlock objectToRawMessage(ClientAgentMessage message) throws SystemException;
}
