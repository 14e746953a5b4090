package sinfo.clientagent.api;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sinfo.clientagent.impl.SimpleObjectCache;

public class JsonMessageParserTest {

	@Test
	public void readsPricePushFrameIntoFields() throws Exception {
		// as WebRichChannel does: the json starts at the first '{' of a "5:" frame, option 30
		byte[] frame = ("5:::{\"name\":\"price\",\"args\":[{\"meta\":{\"notificationType\":\"PRICE\"},"
				+ "\"body\":[\"SPOT_NKY/JPY\",\"NKY/JPY\",27000,\"27005\",null,\"10\",\"12\"]}]}").getBytes("UTF-8");
		JsonMessageParser parser = new JsonMessageParser(new SimpleObjectCache(SimpleObjectCache.DEFAULT_RAW_DATA_CONVERTER));
		ClientAgentMessage msg = parser.parseJsonMessage(frame, 4, frame.length - 4, 30);

		assertEquals("price", msg.getFieldValue("name"));
		RecordData arg = (RecordData) ((List<?>) msg.getFieldValue("args")).get(0);
		assertEquals("PRICE", ((RecordData) arg.getFieldValue("meta")).getFieldValue("notificationType"));
		// numbers become text and nulls are dropped, shifting later elements down
		assertEquals(Arrays.asList("SPOT_NKY/JPY", "NKY/JPY", "27000", "27005", "10", "12"), arg.getFieldValue("body"));
	}
}
