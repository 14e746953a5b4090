/*
 * Registry of message definitions keyed by their exact, case-sensitive name.
 */
package sinfo.messagedef.impl;

import java.util.HashMap;
import java.util.Map;

import sinfo.common.exceptions.SystemException;
import sinfo.messagedef.MessageDef;
import sinfo.messagedef.MessageDefManager;

public class MessageDefManagerImpl implements MessageDefManager {

	private Map<String, MessageDef> messageDefs = new HashMap<String, MessageDef>();

	/**
	 * @throws SystemException if a message of the same name is already defined
	 */
	public void addMessageType(MessageDef def) throws SystemException {
		// A second definition under a taken name fails with error 16 of component 1, and the first
		// registration stays in place.
		if (messageDefs.containsKey(def.getName())) {
			throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain", 16,
					"duplicated message definition " + def.getName(), null);
		}
		messageDefs.put(def.getName(), def);
	}

	@Override
	public MessageDef getMessageDefByName(String name) {
		// Gives null for a name never added.
		return messageDefs.get(name);
	}
}
