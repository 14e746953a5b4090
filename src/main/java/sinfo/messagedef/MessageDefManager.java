package sinfo.messagedef;

/**
 * Message definitions by name.
 */
public interface MessageDefManager {

	/**
	 * @return the definition, or null if there is none
	 */
	MessageDef getMessageDefByName(String name);
}
