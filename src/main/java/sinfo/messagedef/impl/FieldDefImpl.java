/*
 * A field definition is a name and type inside an optional owning record. maxSize is -1 until
 * setMaxSize is called.
 */
package sinfo.messagedef.impl;

import sinfo.messagedef.DataTypeDef;
import sinfo.messagedef.FieldDef;

public class FieldDefImpl implements FieldDef {

	private RecordTypeDefImpl owner;
	private String name;
	private DataTypeDef type;
	private int maxSize = -1;

	/**
	 * @param owner the record holding the field, or null
	 */
	public FieldDefImpl(RecordTypeDefImpl owner, String name, DataTypeDef type) {
		this.owner = owner;
		this.name = name;
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getQualifiedName() {
		// With owner named Order and field price this gives "Order.price"; with no owner just
		// "price". The owner's name is read at each call.
		return owner == null ? name : owner.getName() + "." + name;
	}

	@Override
	public DataTypeDef getType() {
		return type;
	}

	@Override
	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
}
