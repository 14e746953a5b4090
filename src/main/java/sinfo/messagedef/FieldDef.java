package sinfo.messagedef;

/**
 * A field of a record type.
 */
public interface FieldDef {

	String getName();

	/**
	 * @return the name prefixed with the owning record's name
	 */
	String getQualifiedName();

	DataTypeDef getType();

	/**
	 * @return the size given as "string[N]", or -1
	 */
	int getMaxSize();
}
