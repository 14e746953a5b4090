package sinfo.clientagent.util;

/**
 * Receives the events of JsonUtil's parser. Names and strings come as a byte range with its hash
 * for SimpleObjectCache.
 */
public interface SimpleJsonHandler {

	void onBeginObject(Object context);

	void onEndObject(Object context);

	void onBeginArray(Object context);

	void onEndArray(Object context);

	void onFieldName(Object context, int hash, byte[] buf, int offset, int size);

	void onStringValue(Object context, int hash, byte[] buf, int offset, int size);

	void onNumberValue(Object context, byte[] buf, int offset, int size);

	void onBooleanValue(Object context, boolean value);

	void onNullValue(Object context);
}
