/*
 * Builds fixed-width history records and live tick frames as ASCII text, parses them with the
 * message utility, and feeds them through the converter that the factory picks for a chart type.
 * Each test first creates chart data from a history list and then passes a tick to updateChartData
 * on the same converter, so the live bar lands after the history bars. Expected prices are the
 * wire integers divided by ten to the symbol's scale.
 */
package elnenia.com.stock365.mobile.chart.converter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.chart.OvalChartMessageUtil;

/**
 * History files (103-byte records) of the first chart symbol's bid prices through the converters
 * into chart series. Prices are integers scaled by the symbol's decimals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConverterTest {

    /**
     * All eight fields are fixed-width text, so each argument must have the exact width shown in
     * the tests, or every later field shifts.
     */
    private static HistoricalDataRec rec(String file, String date, String time, String o, String h, String l, String c,
                                         String volume, String openInterest) throws Exception {
        // Eight date, six time, four eight-digit prices, thirty-two filler characters, eight
        // volume, eight open interest, eight spaces and a newline add up to the 103 bytes the
        // parser reads.
        byte[] b = (date + time + o + h + l + c + "00000000xxxxxxxx00000000yyyyyyyy" + volume + openInterest + "        \n")
                .getBytes("US-ASCII");
        return OvalChartMessageUtil.wireDataToHistoricalDataRec(file, b, 0, b.length);
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    /**
     * The symbol, its request code and its scale all come from the same first list entry, so file
     * names, frames and expected prices agree.
     */
    private final String symbol = FXCommonUtil.getChartCurrencyList(activity).get(0);
    private final String code = Utility.getRequestCode(symbol, "Bid");
    /**
     * Ten to the scale; with a scale of 3, a wire price of 150000 becomes 150.0.
     */
    private final double unit = Math.pow(10, FXCommonUtil.getChartScale(activity, symbol));

    @Test
    public void minuteHistoryBecomesBarsAndTheResumeRowGivesTheRealTimeStart() throws Exception {
        // The file name carries the request code and the bar period, from which the parser and
        // converter take the symbol and chart type.
        String f = code + "_30.dat";
        List<HistoricalDataRec> recs = new ArrayList<HistoricalDataRec>();
        recs.add(rec(f, "20240105", "090000", "00150000", "00150500", "00149800", "00150200", "00000123", "00000045"));
        recs.add(rec(f, "20240105", "093000", "00150200", "00150900", "00150100", "00150800", "00000077", "00000046"));
        // The row marked ZZZZZZZZ in its date field is not a bar; its open-price field and its
        // time are read back below as the real-time request date and time.
        recs.add(rec(f, "ZZZZZZZZ", "100000", "20240105", "00000000", "00000000", "00000000", "00000000", "00000000"));

        DataConverter converter = new ConverterFactory(activity).getDataConverter(Common.ChartTypeEnum.MINUTE_30);
        ChartData cd = converter.createChartData(recs, symbol);

        // Three records give two bars because the marked row is left out.
        assertEquals(2, cd.getLength());
        assertEquals(93000, cd.getData("start_time").numberAtIndex(1), 0);
        // a 30-minute bar ends 29 minutes after it starts
        assertEquals(92900, cd.getData("end_time").numberAtIndex(0), 0);
        assertEquals(20240105, cd.getData("end_date").numberAtIndex(1), 0);
        // Divided by the unit so the expected value is compared at the symbol's scale, within
        // 1e-9.
        assertEquals(150000 / unit, cd.getData("open").numberAtIndex(0), 1e-9);
        assertEquals(149800 / unit, cd.getData("low").numberAtIndex(0), 1e-9);
        assertEquals(150800 / unit, cd.getData("close").numberAtIndex(1), 1e-9);
        // the volume (出来高) field, not the open interest
        assertEquals(123, cd.getData("volume").numberAtIndex(0), 0);
        assertEquals("20240105", cd.getRealReqDate());
        assertEquals("100000", cd.getRealReqTime());

        // a tick (211) at 09:35 of the next day opens a bar before 10:00
        byte[] frame = ("0152" + "211" + code + "NNNNNN" + "30" + "20240108" + "093512"
                + "00151000" + "00151000" + "00151000" + "00151000" + "00000000xxxxxxxx00000000yyyyyyyy"
                + "00000000" + "00000005" + "00000130" + "00000000" + "20240108" + "zzzzzzzz" + "    \n").getBytes("US-ASCII");
        // The tick at 09:35:12 falls in the bar that starts at 09:30, so the new bar runs from
        // 93000 to 95900 and takes the tick's date.
        cd = converter.updateChartData(OvalChartMessageUtil.wireDataToRealDataNotice(frame, 0, frame.length));
        assertEquals(93000, cd.getData("start_time").numberAtIndex(2), 0);
        assertEquals(95900, cd.getData("end_time").numberAtIndex(2), 0);
        assertEquals(20240108, cd.getData("end_date").numberAtIndex(2), 0);
    }

    @Test
    public void dailyHistorySkipsMarkedRowsAndANewLiveBarKeepsEverySeriesAligned() throws Exception {
        String f = code + "_DY.dat";
        List<HistoricalDataRec> recs = new ArrayList<HistoricalDataRec>();
        recs.add(rec(f, "20240104", "000000", "00150000", "00150500", "00149800", "00150200", "00000123", "00000045"));
        // A record whose open is all nines is left out, as the bar count of two and the later
        // start date show.
        recs.add(rec(f, "20240105", "000000", "99999999", "00150500", "00149800", "00150200", "00000001", "00000045"));
        recs.add(rec(f, "20240108", "000000", "00150200", "00150900", "00150100", "00150800", "00000077", "00000046"));
        recs.add(rec(f, "ZZZZZZZZ", "000000", "20240108", "00000000", "00000000", "00000000", "00000000", "00000000"));
        DataConverter converter = new ConverterFactory(activity).getDataConverter(Common.ChartTypeEnum.DAILY);
        ChartData cd = converter.createChartData(recs, symbol);
        assertEquals(2, cd.getLength());
        assertEquals(20240108, cd.getData("start_date").numberAtIndex(1), 0);

        // a tick (211) on the next trading day opens a bar at its price
        byte[] frame = ("0152" + "211" + code + "NNNNNN" + "DY" + "20240109" + "090000"
                + "00151000" + "00151000" + "00151000" + "00151000" + "00000000xxxxxxxx00000000yyyyyyyy"
                + "00000000" + "00000005" + "00000130" + "00000000" + "20240109" + "zzzzzzzz" + "    \n").getBytes("US-ASCII");
        // The tick belongs to a later trading day than any history bar, so it opens a new bar
        // instead of updating the last one.
        cd = converter.updateChartData(OvalChartMessageUtil.wireDataToRealDataNotice(frame, 0, frame.length));

        // Each listed series must grow to three, or the indexes that the other series use would no
        // longer line up with the bars.
        for (String name : new String[]{"start_date", "end_date", "open", "high", "low", "close", "volume"}) {
            assertEquals(name, 3, cd.getData(name).size());
        }
        assertEquals(20240109, cd.getData("end_date").numberAtIndex(2), 0);
        assertEquals(151000 / unit, cd.getData("open").numberAtIndex(2), 1e-9);
        // The new bar's volume is the single tick's volume of 5, not a value carried over from the
        // history.
        assertEquals(5, cd.getData("volume").numberAtIndex(2), 0);
    }
}
