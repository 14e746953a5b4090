package sinfo.clientagent.api;

import java.util.Map;

/**
 * String properties by key.
 */
public interface PropertySet {

	void addProperties(Map<String, String> properties);

	String getProperty(String key);

	boolean hasProperty(String key);

	/**
	 * Adds only the keys not already present.
	 */
	void mergeProperties(Map<String, String> properties);

	void removeProperty(String key);

	void setProperty(String key, String value);

	Map<String, String> allProperties();
}
