/*
 * A record type is its name plus fields in add order. Each new field is checked against the
 * existing names before it is appended.
 */
package sinfo.messagedef.impl;

import java.util.ArrayList;
import java.util.List;

import sinfo.common.exceptions.SystemException;
import sinfo.messagedef.FieldDef;
import sinfo.messagedef.RecordTypeDef;

public class RecordTypeDefImpl implements RecordTypeDef {

	private String name;
	private String id;
	private String description;
	private List<FieldDef> fieldDefList = new ArrayList<FieldDef>();

	public RecordTypeDefImpl(String name, String id, String description) {
		this.name = name;
		this.id = id;
		this.description = description;
	}

	/**
	 * Appends a field.
	 *
	 * @throws SystemException if a field of the same name is already defined
	 */
	public void addFieldDef(FieldDef def) throws SystemException {
		// A linear scan with case-sensitive names, so each add costs time in proportion to the
		// fields already present.
		for (FieldDef f : fieldDefList) {
			if (f.getName().equals(def.getName())) {
				// The message uses the qualified name, e.g. "duplicated field Order.price", with
				// no cause attached.
				throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain", 16,
						"duplicated field " + def.getQualifiedName(), null);
			}
		}
		fieldDefList.add(def);
	}

	@Override
	public List<FieldDef> getFieldDefList() {
		// Returns the backing list itself, in the order fields were added.
		return fieldDefList;
	}

	@Override
	public String getName() {
		return name;
	}
}
