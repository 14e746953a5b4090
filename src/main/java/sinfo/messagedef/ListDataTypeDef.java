package sinfo.messagedef;

/**
 * A list type with one element type.
 */
public interface ListDataTypeDef extends DataTypeDef {

	/**
	 * @return the element type, or null while it is not defined yet
	 */
	DataTypeDef getElementTypeDef();

	/**
	 * @return the width of the element count in fixed-format data
	 */
	int getLengthOfCount();
}
