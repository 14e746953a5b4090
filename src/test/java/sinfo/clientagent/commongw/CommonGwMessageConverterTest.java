/*
 * Checks CommonGwMessageConverter with the message definitions loaded from the app's asset file.
 * One test encodes a request and shows head fields first, body fields in definition order, empty
 * values, record lists and rejection of an unknown type. The other parses an OK reply and an NG
 * reply into header, body and record lists.
 */
package sinfo.clientagent.commongw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;

public class CommonGwMessageConverterTest {

	/**
	 * The relative path resolves against the working directory, so the test must run from the
	 * module root.
	 */
	private static CommonGwMessageConverter converterWithAsset() throws Exception {
		CommonGwMessageConverter converter = new CommonGwMessageConverter();
		try (InputStream in = new FileInputStream("src/main/assets/message_def.json")) {
			converter.loadMessageDef("message_def.json", in);
		}
		return converter;
	}

	/**
	 * contractIdSubNo is given as an int yet appears as "1" and "2" in the encoded text.
	 */
	private static RecordData contract(String amount, String version, String id, int subNo) {
		RecordData r = new MappedRecordData();
		r.setFieldValue("orderAmount", amount);
		r.setFieldValue("version", version);
		r.setFieldValue("contractId", id);
		r.setFieldValue("contractIdSubNo", subNo);
		return r;
	}

	@Test
	public void writesHeadThenBodyInDefinitionOrderWithRecordList() throws Exception {
		CommonGwMessageConverter converter = converterWithAsset();
		ClientAgentMessage msg = new MappedMessage();
		msg.getHeader().setMessageTypeId("order/close/CloseOrderStreaming");
		msg.getHeader().setFieldValue("serialNo", "7");
		msg.getHeader().setFieldValue("loginId", "U0001");
		// memo has no entry in the definition and is missing from the expected output, so
		// undefined fields are dropped.
		msg.setFieldValue("memo", "not in the definition");
		List<RecordData> contracts = new ArrayList<RecordData>();
		contracts.add(contract("10", "3", "C1", 1));
		contracts.add(contract("20", "1", "C2", 2));
		msg.setFieldValue("contractList", contracts);
		msg.setFieldValue("buySellType", "1");
		msg.setFieldValue("productId", "NKY/JPY");

		String body = new String(converter.objectToRawMessage(msg).getData(), "UTF-8");
		// 17 is the length of "requestParameter="; what follows is URL-encoded text of
		// tab-separated names and values.
		assertEquals("requestParameter=", body.substring(0, 17));
		// Head fields with no value still appear with an empty value, productId comes before
		// buySellType though it was set later, and the list is written as iteratorBase, then
		// "contractList,4,2" (4 columns, 2 rows), the column names, then the values row by row.
		assertEquals("fxAccountId\t\taccountId\t\tloginId\tU0001\tserialNo\t7\trequestDateTime\t"
				+ "\tproductId\tNKY/JPY\tbuySellType\t1\torderPrice\t"
				+ "\titeratorBase\tcontractList,4,2\torderAmount\tversion\tcontractId\tcontractIdSubNo"
				+ "\t10\t3\tC1\t1\t20\t1\tC2\t2",
				URLDecoder.decode(body.substring(17), "UTF-8"));

		msg.getHeader().setMessageTypeId("order/Unknown");
		try {
			converter.objectToRawMessage(msg);
			fail();
		} catch (SystemException e) {
			// An unknown message type fails with error code 16 instead of producing output.
			assertEquals(16, e.getErrorCode());
		}
	}

	@Test
	public void readsHeadBodyListAndErrorInfoList() throws Exception {
		CommonGwMessageConverter converter = converterWithAsset();
		byte[] ok = ("status\tOK\tresponseDateTime\t20240105093000\tloginId\tH1\thasAgreed\t1\tloginId\tU0001"
				+ "\titeratorBase\tunreadDocumentList,2,2\tdocumentId\tdocumentName\tD1\tTerms\tD2\t").getBytes("UTF-8");
		ClientAgentMessage[] out = new ClientAgentMessage[1];
		// The return value is the count of bytes consumed; here it is the whole array.
		assertEquals(ok.length, converter.parseRawMessage("login/Login", ok, 0, ok.length, out));
		ClientAgentMessage reply = out[0];
		assertEquals("login/Login", reply.getHeader().getMessageTypeId());
		assertEquals("OK", reply.getHeader().getFieldValue("status"));
		assertEquals("20240105093000", reply.getHeader().getFieldValue("responseDateTime"));
		// loginId is a head field only before the first body field
		assertEquals("H1", reply.getHeader().getFieldValue("loginId"));
		assertEquals("U0001", reply.getFieldValue("loginId"));
		assertEquals("1", reply.getFieldValue("hasAgreed"));
		List<?> docs = (List<?>) reply.getFieldValue("unreadDocumentList");
		assertEquals(2, docs.size());
		assertEquals("Terms", ((RecordData) docs.get(0)).getFieldValue("documentName"));
		assertEquals("D2", ((RecordData) docs.get(1)).getFieldValue("documentId"));
		// The text ends with "D2" and a tab, so the last column of the second row reads as an
		// empty string.
		assertEquals("", ((RecordData) docs.get(1)).getFieldValue("documentName"));

		// On an NG reply errorInfoList goes into the header and the body stays empty; "<br>" in a
		// message is kept as written.
		byte[] ng = ("status\tNG\tresponseDateTime\t20240105093000\titeratorBase\terrorInfoList,3,2"
				+ "\terrorCode\terrorLevelType\terrorMessage\tNH-04002\t3\tAccount locked<br>Call us"
				+ "\tCG-02001\t4\tSession expired").getBytes("UTF-8");
		converter.parseRawMessage("login/Login", ng, 0, ng.length, out);
		assertEquals("NG", out[0].getHeader().getFieldValue("status"));
		assertEquals(0, out[0].getFieldCount());
		List<?> errors = (List<?>) out[0].getHeader().getFieldValue("errorInfoList");
		assertEquals(2, errors.size());
		assertEquals("NH-04002", ((MappedRecordData) errors.get(0)).getFieldValue("errorCode"));
		assertEquals("Account locked<br>Call us", ((MappedRecordData) errors.get(0)).getFieldValue("errorMessage"));
		assertEquals("4", ((MappedRecordData) errors.get(1)).getFieldValue("errorLevelType"));
	}
}
