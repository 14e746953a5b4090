/*
 * Fields are kept in a LinkedHashMap, so the order of names follows the first set of each name.
 */
package sinfo.clientagent.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.api.RecordData;

/**
 * RecordData kept in a map that remembers the order in which fields were first set.
 */
public class MappedRecordData implements RecordData {

	private Map<String, Object> fields = new LinkedHashMap<String, Object>();

	@Override
	public Object getFieldValue(String name) {
		// Gives null both for a missing name and for a stored null; hasField tells the two apart.
		return fields.get(name);
	}

	@Override
	public void setFieldValue(String name, Object value) {
		// Setting a name again replaces its value but keeps its first position.
		fields.put(name, value);
	}

	@Override
	public boolean hasField(String name) {
		return fields.containsKey(name);
	}

	@Override
	public List<String> getFieldNames() {
		// A new list each call, so edits to it leave the fields untouched.
		return new ArrayList<String>(fields.keySet());
	}

	@Override
	public int getFieldCount() {
		return fields.size();
	}
}
