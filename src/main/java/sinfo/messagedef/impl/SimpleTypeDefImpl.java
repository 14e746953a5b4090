/*
 * Scalar types exist only as the two shared constants, since the constructor is private, so
 * identity comparison works.
 */
package sinfo.messagedef.impl;

import sinfo.messagedef.SimpleTypeDef;

public class SimpleTypeDefImpl implements SimpleTypeDef {

	/**
	 * The names "string" and "decimal" are what getName reports for these types.
	 */
	public static final SimpleTypeDef STRING_TYPE = new SimpleTypeDefImpl("string");

	public static final SimpleTypeDef DECIMAL_TYPE = new SimpleTypeDefImpl("decimal");

	private String name;

	private SimpleTypeDefImpl(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
