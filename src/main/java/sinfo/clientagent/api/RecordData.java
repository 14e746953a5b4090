package sinfo.clientagent.api;

import java.util.List;

/**
 * A set of named field values. Field names keep the order in which they were first set.
 */
public interface RecordData {

	Object getFieldValue(String name);

	void setFieldValue(String name, Object value);

	boolean hasField(String name);

	List<String> getFieldNames();

	int getFieldCount();
}
