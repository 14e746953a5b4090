/*
 * One test of PropertyUtil.substitutePropertyValue, covering lookup order between two maps and a
 * variable nested inside another variable's name.
 */
package sinfo.common.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PropertyUtilTest {

	@Test
	public void substitutesVariablesFromTheMapsInOrderAndNested() {
		Map<String, String> primary = new HashMap<String, String>();
		primary.put("host", "broker");
		primary.put("env", "dev");
		primary.put("port.dev", "8443");
		Map<String, String> secondary = new HashMap<String, String>();
		secondary.put("host", "ignored");
		secondary.put("path", "/gw");

		// Traced: ${host} resolves to broker from primary even though secondary also has host;
		// ${env} inside ${port.${env}} becomes dev, giving port.dev and then 8443; ${path} exists
		// only in secondary and gives /gw.
		assertEquals("https://broker:8443/gw",
				PropertyUtil.substitutePropertyValue(primary, secondary, "https://${host}:${port.${env}}${path}"));
	}
}
