package sinfo.clientagent.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.impl.SimpleObjectCache;

/**
 * Builds plain maps and lists from json: objects become maps in field order, arrays become lists,
 * strings and numbers become Strings, booleans Booleans and nulls null.
 */
public class DefaultJsonHandler implements SimpleJsonHandler {

	private SimpleObjectCache cache;

	private Map<String, Object> result;

	/**
	 * Open objects and arrays, innermost last.
	 */
	private List<Object> stack = new ArrayList<Object>();

	/**
	 * The pending field name of each open object, in step with stack.
	 */
	private List<String> names = new ArrayList<String>();

	public DefaultJsonHandler(SimpleObjectCache cache) {
		this.cache = cache;
	}

	/**
	 * @return the outermost object
	 */
	public Map<String, Object> getResult() {
		return result;
	}

	@SuppressWarnings("unchecked")
	private void addValue(Object value) {
		Object top = stack.get(stack.size() - 1);
		if (top instanceof List) {
			((List<Object>) top).add(value);
		}
		else {
			((Map<String, Object>) top).put(names.get(names.size() - 1), value);
		}
	}

	private void open(Object container) {
		if (stack.isEmpty()) {
			@SuppressWarnings("unchecked")
			Map<String, Object> root = (Map<String, Object>) container;
			result = root;
		}
		else {
			addValue(container);
		}
		stack.add(container);
		names.add(null);
	}

	private void close() {
		stack.remove(stack.size() - 1);
		names.remove(names.size() - 1);
	}

	@Override
	public void onBeginObject(Object context) {
		open(new LinkedHashMap<String, Object>());
	}

	@Override
	public void onEndObject(Object context) {
		close();
	}

	@Override
	public void onBeginArray(Object context) {
		open(new ArrayList<Object>());
	}

	@Override
	public void onEndArray(Object context) {
		close();
	}

	@Override
	public void onFieldName(Object context, int hash, byte[] buf, int offset, int size) {
		names.set(names.size() - 1, (String) cache.cachedObject(hash, buf, offset, size));
	}

	@Override
	public void onStringValue(Object context, int hash, byte[] buf, int offset, int size) {
		addValue(cache.cachedObject(hash, buf, offset, size));
	}

	@Override
	public void onNumberValue(Object context, byte[] buf, int offset, int size) {
		addValue(new String(buf, offset, size));
	}

	@Override
	public void onBooleanValue(Object context, boolean value) {
		addValue(Boolean.valueOf(value));
	}

	@Override
	public void onNullValue(Object context) {
		addValue(null);
	}
}
