package sinfo.messagedef;

/**
 * A scalar type: string or number.
 */
public interface SimpleTypeDef extends DataTypeDef {
}
