/*
 * Builds fixed-width ASCII records, mostly from 8-character fields, and passes them to
 * OvalChartMessageUtil's wire readers, checking that each field lands in the right getter. The
 * history record is 103 bytes, and the live notice is 152 bytes and begins with its own length
 * '0152', then a three-character message type and a six-character code. Fields the readers do not
 * expose are filled with x, y and z, so a wrong offset would surface as letters in a checked
 * value.
 */
package sinfo.clientagent.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.common.exceptions.SystemException;

public class OvalChartMessageUtilTest {

	@Test
	public void readsHistoryRecordAndRejectsShortInput() throws Exception {
		byte[] rec = ("20240105" + "093000" + "00027000" + "00027100" + "00026900" + "00027050"
				+ "00027060" + "xxxxxxxx" + "00027040" + "yyyyyyyy" + "00000123" + "00000045" + "        \n").getBytes("US-ASCII");
		// Date 8 + time 6 + eleven 8-byte fields 88 + 9 trailing bytes = 103.
		assertEquals(103, rec.length);
		HistoricalDataRec r = OvalChartMessageUtil.wireDataToHistoricalDataRec("3TFE11_DY.dat", rec, 0, 103);
		assertEquals("20240105", r.getDataDate());
		assertEquals("093000", r.getDataTime());
		assertEquals("00027000", r.getOpenPrice());
		assertEquals("00027100", r.getHighPrice());
		assertEquals("00026900", r.getLowPrice());
		assertEquals("00027050", r.getClosePrice());
		assertEquals("00000123", r.getVolume());
		assertEquals("00000045", r.getCurrVolume());

		for (String name : new String[] { "3TFE11_DY.dat", "3TFE11_D" }) {
			try {
				// Both cases must fail: the long name with only 102 bytes, and the short name even
				// with the full 103, so the file name takes part in the check.
				OvalChartMessageUtil.wireDataToHistoricalDataRec(name, rec, 0, name.length() > 9 ? 102 : 103);
				fail(name);
			} catch (SystemException e) {
				assertEquals(4, e.getComponentCode());
				assertEquals(2, e.getErrorCode());
			}
		}
	}

	@Test
	public void readsLiveNotice() throws Exception {
		byte[] frame = ("0152" + "241" + "3TFE11" + "NNNNNN" + "DY" + "20240105" + "093000"
				+ "00027000" + "00027100" + "00026900" + "00027050" + "00027060" + "xxxxxxxx" + "00027040" + "yyyyyyyy"
				+ "00027010" + "00000007" + "00000123" + "00009999" + "20240108" + "zzzzzzzz" + "    \n").getBytes("US-ASCII");
		// 4+3+6+6+2+8+6 = 35, plus fourteen 8-byte fields 112 = 147, plus 5 trailing bytes = 152,
		// matching the leading '0152'.
		assertEquals(152, frame.length);
		RealDataRec r = OvalChartMessageUtil.wireDataToRealDataNotice(frame, 0, 152);
		assertEquals("241", r.getMessageType());
		// The frame carries the code 3TFE11, yet the symbol comes back as NKY/JPY, so the reader
		// maps codes to symbols.
		assertEquals("NKY/JPY", r.getSymbolCode());
		assertEquals("DY", r.getPeriodType());
		assertEquals("20240105", r.getDataDate());
		assertEquals("093000", r.getDataTime());
		assertEquals("00027000", r.getOpenPrice());
		assertEquals("00027100", r.getHighPrice());
		assertEquals("00026900", r.getLowPrice());
		assertEquals("00027050", r.getClosePrice());
		// The current volume and the volume are the tenth and eleventh 8-byte fields after the
		// time, past the x and y fillers.
		assertEquals("00000007", r.getCurrVolume());
		assertEquals("00000123", r.getVolume());
		assertEquals("20240108", r.getTradeDate());
	}
}
