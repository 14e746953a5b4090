/*
 * Stands for one element of a list field. The index is mutable, so after setIndex the same
 * instance reports a different element's name.
 */
package sinfo.messagedef.impl;

import sinfo.messagedef.DataTypeDef;
import sinfo.messagedef.FieldDef;
import sinfo.messagedef.ListDataTypeDef;

/**
 * The field definition of the element at one index of a list field.
 */
public class ListElementFieldDefImpl implements FieldDef {

	private FieldDef listField;
	private ListDataTypeDef listDef;
	/**
	 * Index starts at 0 until setIndex is called.
	 */
	private int index;

	public ListElementFieldDefImpl(FieldDef listField, ListDataTypeDef listDef) {
		this.listField = listField;
		this.listDef = listDef;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String getName() {
		// For list field items at index 2 this gives "items[2]", and the qualified name is for
		// example "Order.items[2]".
		return listField.getName() + "[" + index + "]";
	}

	@Override
	public String getQualifiedName() {
		return listField.getQualifiedName() + "[" + index + "]";
	}

	@Override
	public DataTypeDef getType() {
		// Read from the list type each call, so it is null while that list's element type is not
		// yet defined.
		return listDef.getElementTypeDef();
	}

	@Override
	public int getMaxSize() {
		// Each element takes the max size of the list field itself.
		return listField.getMaxSize();
	}
}
