package sinfo.messagedef;

/**
 * The type of a field in a message definition.
 */
public interface DataTypeDef {

	String getName();
}
