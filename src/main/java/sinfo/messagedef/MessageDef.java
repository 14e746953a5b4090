package sinfo.messagedef;

/**
 * The definition of one message type.
 */
public interface MessageDef extends RecordTypeDef {
}
