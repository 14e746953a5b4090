/*
 * String properties are held in a HashMap, so no order is kept; adding overwrites keys, merging
 * only fills gaps.
 */
package sinfo.clientagent.impl;

import java.util.HashMap;
import java.util.Map;

import sinfo.clientagent.api.PropertySet;

/**
 * PropertySet kept in a map.
 */
public class SimplePropertySet implements PropertySet {

	private Map<String, String> properties = new HashMap<String, String>();

	@Override
	public void addProperties(Map<String, String> properties) {
		// Existing keys are overwritten: with {a=1}, adding {a=2, b=3} gives {a=2, b=3}.
		this.properties.putAll(properties);
	}

	@Override
	public String getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	@Override
	public void mergeProperties(Map<String, String> properties) {
		for (Map.Entry<String, String> e : properties.entrySet()) {
			// Only missing keys are added: with {a=1}, merging {a=2, b=3} gives {a=1, b=3}.
			if (!this.properties.containsKey(e.getKey())) {
				this.properties.put(e.getKey(), e.getValue());
			}
		}
	}

	@Override
	public void removeProperty(String key) {
		properties.remove(key);
	}

	@Override
	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/**
	 * @return a copy of the properties
	 */
	@Override
	public Map<String, String> allProperties() {
		// Edits to the returned map do not change this set.
		return new HashMap<String, String>(properties);
	}
}
