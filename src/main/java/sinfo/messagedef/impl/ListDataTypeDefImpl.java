/*
 * A list type is built in steps: it is created by name, then given an element type name, an
 * element field name and the resolved element type. getElementTypeDef is null until
 * setElementTypeDef is called.
 */
package sinfo.messagedef.impl;

import sinfo.messagedef.DataTypeDef;
import sinfo.messagedef.ListDataTypeDef;

public class ListDataTypeDefImpl implements ListDataTypeDef {

	private String name;
	private String id;
	private String description;
	/**
	 * The element type is set apart from its name, so a list can name a type before that type is
	 * defined.
	 */
	private DataTypeDef elementTypeDef;
	private String elementTypeName;
	private String elementFieldName;
	/**
	 * The definition format has no way to set it.
	 */
	private int lengthOfCount;

	public ListDataTypeDefImpl(String name, String id, String description) {
		this.name = name;
		this.id = id;
		this.description = description;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public DataTypeDef getElementTypeDef() {
		return elementTypeDef;
	}

	public void setElementTypeDef(DataTypeDef elementTypeDef) {
		this.elementTypeDef = elementTypeDef;
	}

	public void setElementTypeName(String elementTypeName) {
		this.elementTypeName = elementTypeName;
	}

	public void setElementFieldName(String elementFieldName) {
		this.elementFieldName = elementFieldName;
	}

	/**
	 * Nothing in this class assigns lengthOfCount, so this gives 0.
	 */
	@Override
	public int getLengthOfCount() {
		return lengthOfCount;
	}
}
