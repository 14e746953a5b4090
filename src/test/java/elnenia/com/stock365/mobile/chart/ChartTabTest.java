package elnenia.com.stock365.mobile.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.lifecycle.Lifecycle;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import broker.BrokerServer;
import broker.BrokerState;
import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.chart.techSetting.ChartParameterSettingActivity;
import elnenia.com.stock365.mobile.chart.techSetting.ChartTechSettingActivity;
import elnenia.com.stock365.mobile.chart.techSetting.MultiChartSettingActivity;
import elnenia.com.stock365.mobile.chart.techSetting.ParamEntity;
import elnenia.com.stock365.mobile.chart.techSetting.TrendLineSettingActivity;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.chart.OvalChartService;

/**
 * The chart tab and its settings screens against the broker stand-in: what the charts draw comes from the
 * stand-in's price history (its history files) and its live bars.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTabTest {

    /** As when the user leaves the app: the chart tab stops the chart service and its timer, so no live frame reaches later tests. */
    @After
    public void leaveTheApp() {
        ActivityController<?> tabs = AppDriver.controller(TabScreenActivity.class);
        if (tabs != null && ((TabScreenActivity) tabs.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            tabs.pause();
        }
    }

    @Test
    public void storedChartIsDrawnFromTheStandInsHistoryWithItsOverlayAndIndicator() throws Exception {
        TabScreenActivity tabs = openChartTab();
        View chart = tabs.findViewById(R.id.chartView1), disp = tabs.findViewById(R.id.dispDataView1);
        // the stored (default) chart: NKY/JPY, 30 minutes, Bid, SMA 15/45/75 over the candles, a MACD pane
        assertEquals(List.of("日経225  買気配", "30分足", "SMA", "SMA短期: 15", "SMA中期: 45", "SMA長期: 75", "MACD:12,26", "MACDｼｸﾞﾅﾙ:9"),
                draw(disp).texts);
        BrokerState.Product nky = AppDriver.broker().products.get("NKY/JPY");
        AppDriver.waitUntil("the last close at the stand-in's bid", () -> nky.fmt(nky.bid).equals(closeLabel(chart)));
        // the crosshair on a bar in the middle shows that bar of the stand-in's history file and its SMA 15
        List<String> cross = longPress(disp, disp.getWidth() / 2f, disp.getHeight() / 3f);
        List<String[]> file = history("3TFE41_30.dat");
        int i = indexOf(file, value(cross, "開始日付").replace("/", ""), value(cross, "開始時刻").replace(":", "") + "00");
        for (int k = 0; k < 4; k++) {
            assertEquals(String.valueOf(Long.parseLong(file.get(i)[2 + k])), value(cross, List.of("始値", "高値", "安値", "終値").get(k)));
        }
        double sum = 0;
        for (int k = i - 14; k <= i; k++) sum += Long.parseLong(file.get(k)[5]);
        assertEquals(String.format("%.0f", sum / 15), value(cross, "SMA短期"));
    }

    @Test
    public void productPeriodAndSideChangeTheChart() throws Exception {
        TabScreenActivity tabs = openChartTab();
        View chart = tabs.findViewById(R.id.chartView1), disp = tabs.findViewById(R.id.dispDataView1);
        BrokerState.Product usd = AppDriver.broker().products.get("USD/JPY");
        select(tabs.findViewById(R.id.currency_pair_spinner), FXCommonUtil.getChartCurrencyList(tabs).indexOf("USD/JPY"));
        AppDriver.waitUntil("the USD/JPY chart", () -> draw(disp).texts.contains("米ドル/円  買気配")
                && usd.fmt(usd.bid).equals(closeLabel(chart)));
        select(tabs.findViewById(R.id.candle_interval_spinner), 0);
        AppDriver.waitUntil("the 1-minute chart", () -> draw(disp).texts.contains("1分足") && usd.fmt(usd.bid).equals(closeLabel(chart)));
        select(tabs.findViewById(R.id.candle_interval_spinner), 9);
        AppDriver.waitUntil("the monthly chart", () -> draw(disp).texts.contains("月足") && usd.fmt(usd.bid).equals(closeLabel(chart)));
        tabs.findViewById(R.id.btn_trade).performClick();
        AppDriver.waitUntil("the trade price chart", () -> draw(disp).texts.contains("米ドル/円  約定値")
                && usd.fmt(usd.last()).equals(closeLabel(chart)));
        // a chart-only pair, and a tether: on the tether's unit (0), its contract's price rounded, in history too
        BrokerState.Product eur = AppDriver.broker().chartPairs.get("EUR/JPY"), gold = AppDriver.broker().products.get("G21/JPY");
        select(tabs.findViewById(R.id.currency_pair_spinner), FXCommonUtil.getChartCurrencyList(tabs).indexOf("EUR/JPY"));
        AppDriver.waitUntil("the EUR/JPY chart", () -> eur.fmt(eur.last()).equals(closeLabel(chart)));
        select(tabs.findViewById(R.id.currency_pair_spinner), FXCommonUtil.getChartCurrencyList(tabs).indexOf("G/TETHER"));
        AppDriver.waitUntil("the gold tether chart", () -> BigDecimal.valueOf(gold.last(), gold.priceUnit).setScale(0, RoundingMode.HALF_UP)
                .toPlainString().equals(closeLabel(chart)));
        double close = Double.parseDouble(value(longPress(disp, disp.getWidth() / 2f, disp.getHeight() / 3f), "終値"));
        assertEquals(gold.last() / 10.0, close, gold.last() / 100.0);
    }

    @Test
    public void settingsScreensSetEachOfFourChartsAndAreKept() throws Exception {
        TabScreenActivity tabs = openChartTab();
        MultiChartSettingActivity multi = openSettings(tabs);
        multi.findViewById(R.id.rdnDisp4).performClick();
        ListView rows = multi.findViewById(R.id.listDetail);
        assertEquals(4, rows.getAdapter().getCount());

        // chart 2: USD/JPY, trade price, 60 minutes, EMA with its short term raised from 15 to 20, RSI 9, trend lines on
        rows.performItemClick(null, 1, 1);
        ChartTechSettingActivity tech = AppDriver.next(ChartTechSettingActivity.class);
        select(tech.findViewById(R.id.spinnerSymbol), FXCommonUtil.getChartCurrencyList(tabs).indexOf("USD/JPY"));
        select(tech.findViewById(R.id.spinnerBidAsk), 1);
        select(tech.findViewById(R.id.spinnerChartType), 4);
        ListView techRows = tech.findViewById(R.id.chartTechSettingListView);
        techRows.performItemClick(null, 0, 0);
        ChartParameterSettingActivity area = AppDriver.next(ChartParameterSettingActivity.class);
        pick(area, "tech_name_ema").performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View first = picker.findViewById(R.id.paramSetPicker);
        for (int k = 0; k < 5; k++) first.findViewById(R.id.increment).performClick();
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(50);
        back(area, tech);
        techRows.performItemClick(null, 1, 1);
        ChartParameterSettingActivity indicator = AppDriver.next(ChartParameterSettingActivity.class);
        // RSI with its period typed (9) rather than stepped
        pick(indicator, "tech_name_rsi").performClick();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.paramSetPicker).findViewById(R.id.timepicker_input)).setText("9");
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(50);
        back(indicator, tech);
        techRows.performItemClick(null, 2, 2);
        TrendLineSettingActivity trend = AppDriver.next(TrendLineSettingActivity.class);
        trend.findViewById(R.id.rdnDraw).performClick();
        back(trend, tech);
        back(tech, multi);
        // chart 3: a no-time chart (P&F, the default)
        rows.performItemClick(null, 2, 2);
        tech = AppDriver.next(ChartTechSettingActivity.class);
        tech.findViewById(R.id.radiobuttonNoTime).performClick();
        back(tech, multi);
        multi.findViewById(R.id.btn_back).performClick();
        assertTrue(multi.isFinishing());

        // back on the chart tab, and again after the app's restart: four charts, each as set
        AppDriver.controller(TabScreenActivity.class).pause().resume().postResume();
        assertFourCharts(tabs);
        leaveTheApp();
        assertFourCharts(openChartTab());
    }

    private static void assertFourCharts(TabScreenActivity tabs) throws InterruptedException {
        AppDriver.waitUntil("four charts", () -> tabs.findViewById(R.id.chartView4) != null
                && draw(tabs.findViewById(R.id.chartView2)).rects > 0 && draw(tabs.findViewById(R.id.chartView3)).texts.size() > 0);
        assertEquals(List.of("日経225  買", "30分足", "SMA", "SMA短期: 15", "SMA中期: 45", "SMA長期: 75", "MACD:12,26", "MACDｼｸﾞﾅﾙ:9"),
                draw(tabs.findViewById(R.id.dispDataView1)).texts);
        assertEquals(List.of("米ドル/円  約", "60分足", "EMA", "EMA短期: 20", "EMA中期: 45", "EMA長期: 75", "", "RSI:9"),
                draw(tabs.findViewById(R.id.dispDataView2)).texts);
        assertEquals(List.of("FTSE100  買", "日足", "P&F"), draw(tabs.findViewById(R.id.dispDataView3)).texts);
        // trend line points on chart 2 only
        assertEquals(0, draw(tabs.findViewById(R.id.chartView1)).circles);
        assertTrue(draw(tabs.findViewById(R.id.chartView2)).circles > 0);
    }

    @Test
    public void scrollPinchZoomAndPaneSelection() throws Exception {
        TabScreenActivity tabs = openChartTab();
        View chart = tabs.findViewById(R.id.chartView1), disp = tabs.findViewById(R.id.dispDataView1);
        View scroll = tabs.findViewById(R.id.chartScrollView1);
        int scrollX = scroll.getScrollX();
        Draw before = draw(chart);
        touch(disp, MotionEvent.ACTION_DOWN, 40, 100);
        for (int x = 60; x <= 240; x += 20) touch(disp, MotionEvent.ACTION_MOVE, x, 100);
        touch(disp, MotionEvent.ACTION_UP, 240, 100);
        AppDriver.idle(200);
        Draw after = draw(chart);
        // dragged to the right: the older bars come into view
        assertTrue(scroll.getScrollX() < scrollX);
        assertNotEquals(before.texts, after.texts);
        // two fingers moving apart: fewer, wider candles, and the chart keeps the new count
        pinch(disp, 100, 300);
        AppDriver.idle(200);
        assertTrue(draw(chart).rects < after.rects);
        assertTrue(tabs.getSharedPreferences("chart_1_param_new", Activity.MODE_PRIVATE).getInt("disp_candle_count", 60) < 60);
        // in the two-chart layout, a tap selects a pane (a gray wash over it)
        MultiChartSettingActivity multi = openSettings(tabs);
        multi.findViewById(R.id.rdnDisp2).performClick();
        multi.findViewById(R.id.btn_back).performClick();
        AppDriver.controller(TabScreenActivity.class).pause().resume().postResume();
        AppDriver.waitUntil("two charts", () -> tabs.findViewById(R.id.chartView2) != null && closeLabel(tabs.findViewById(R.id.chartView2)) != null);
        View disp2 = tabs.findViewById(R.id.dispDataView2);
        touch(disp2, MotionEvent.ACTION_DOWN, 100, 100);
        touch(disp2, MotionEvent.ACTION_UP, 100, 100);
        AppDriver.idle(100);
        int wash = Color.argb(100, 200, 200, 200);
        assertTrue(draw(disp2).rectColors.contains(wash));
        assertTrue(!draw(tabs.findViewById(R.id.dispDataView1)).rectColors.contains(wash));
    }

    @Test
    public void doubleTapTradesTheChartsProduct() throws Exception {
        TabScreenActivity tabs = openChartTab();
        View disp = tabs.findViewById(R.id.dispDataView1);
        for (int k = 0; k < 2; k++) {
            touch(disp, MotionEvent.ACTION_DOWN, 100, 100);
            touch(disp, MotionEvent.ACTION_UP, 100, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AppDriver.waitUntil("the trade tab", () -> tabs.getCurrentTab() == 2);
        AppDriver.idle(500);
        assertTrue(AppDriver.screen(tabs), AppDriver.screen(tabs).contains("TextView title: 取引\nImageView trade_country_image: [image]\nTextView : 日経225\n"));
    }

    @Test
    public void rotationShowsTheLandscapeChartAndBack() throws Exception {
        TabScreenActivity tabs = openChartTab();
        int listeners = chartListeners();
        Settings.System.putInt(tabs.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        RuntimeEnvironment.setQualifiers("+land");
        AppDriver.controller(TabScreenActivity.class).configurationChange();
        AppDriver.controller(TabScreenActivity.class).pause();
        HorizontalChartActivity land = AppDriver.next(HorizontalChartActivity.class);
        BrokerState.Product nky = AppDriver.broker().products.get("NKY/JPY");
        View chart = land.findViewById(R.id.chartView1);
        AppDriver.waitUntil("the landscape chart", () -> nky.fmt(nky.bid).equals(closeLabel(chart)));
        assertTrue(draw(land.findViewById(R.id.dispDataView1)).texts.contains("日経225  買気配"));
        RuntimeEnvironment.setQualifiers("+port");
        AppDriver.controller(HorizontalChartActivity.class).configurationChange();
        assertTrue(land.isFinishing());
        AppDriver.controller(HorizontalChartActivity.class).pause();
        AppDriver.controller(TabScreenActivity.class).configurationChange();
        AppDriver.controller(TabScreenActivity.class).resume().postResume();
        AppDriver.waitUntil("the portrait chart again", () -> nky.fmt(nky.bid).equals(closeLabel(tabs.findViewById(R.id.chartView1))));
        // the closed landscape chart's listener (and through it the screen) left the chart service
        assertEquals(listeners, chartListeners());
    }

    private static int chartListeners() throws Exception {
        Field f = OvalChartService.class.getDeclaredField("listeners");
        f.setAccessible(true);
        return ((List<?>) f.get(ClientAgentContainer.getInstance().getDefaultChartService())).size();
    }

    @Test
    public void liveFramesMoveTheLastBarInPushAndTimerMode() throws Exception {
        TabScreenActivity tabs = openChartTab();
        View chart = tabs.findViewById(R.id.chartView1), disp = tabs.findViewById(R.id.dispDataView1);
        BrokerState.Product nky = AppDriver.broker().products.get("NKY/JPY");
        // pushed live bars: the close of the last bar follows the stand-in's price
        followsTheBid(chart, nky);
        // and that bar (under a finger at the right end) is the current one, after the last bar of the history file
        float density = tabs.getResources().getDisplayMetrics().density;
        List<String> last = longPress(disp, disp.getWidth() - 50 * density - 2, disp.getHeight() / 3f);
        String[] lastRecord = history("3TFE41_30.dat").get(99);
        assertTrue((value(last, "開始日付") + value(last, "開始時刻")).replaceAll("\\D", "").compareTo(lastRecord[0] + lastRecord[1].substring(0, 4)) > 0);
        // the same with the chart update setting at 1 second (timer mode)
        tabs.getSharedPreferences("global_save_parameter_key", Activity.MODE_PRIVATE).edit().putInt("chart_real_update_interval", 1).commit();
        AppDriver.controller(TabScreenActivity.class).pause().resume().postResume();
        followsTheBid(tabs.findViewById(R.id.chartView1), nky);
    }

    private static void followsTheBid(View chart, BrokerState.Product p) throws InterruptedException {
        AppDriver.waitUntil("the last close at the stand-in's bid", () -> p.fmt(p.bid).equals(closeLabel(chart)));
        String first = closeLabel(chart);
        AppDriver.waitUntil("the last close at a new bid", () -> p.fmt(p.bid).equals(closeLabel(chart)) && !first.equals(closeLabel(chart)));
    }

    @Test
    public void chartServerFailuresAreShown() throws Exception {
        BrokerState broker = AppDriver.broker();
        try {
            // tfxreset.csv could not be loaded at login
            broker.chartServerDown = true;
            TabScreenActivity tabs = AppDriver.login("U0001", "pass1234");
            tabs.findViewById(R.id.chart).performClick();
            AppDriver.waitUntil("the chart error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(tabs.getString(R.string.chart_error_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // the history file of a new period could not be loaded
            broker.chartServerDown = false;
            leaveTheApp();
            tabs = openChartTab();
            broker.chartServerDown = true;
            select(tabs.findViewById(R.id.candle_interval_spinner), 7);
            TabScreenActivity t = tabs;
            AppDriver.waitUntil("the chart error", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && t.getString(R.string.chart_error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        } finally {
            broker.chartServerDown = false;
        }
    }

    /** Logs in and opens the chart tab; waits until its (first) chart is drawn with data. */
    static TabScreenActivity openChartTab() throws Exception {
        TabScreenActivity tabs = AppDriver.login("U0001", "pass1234");
        tabs.findViewById(R.id.chart).performClick();
        AppDriver.waitUntil("the chart", () -> tabs.findViewById(R.id.chartView1) != null && !draw(tabs.findViewById(R.id.chartView1)).texts.isEmpty());
        return tabs;
    }

    /** What a view draws: its texts (with their colours), circles and rectangles. */
    static final class Draw {
        final List<String> texts = new ArrayList<>();
        final List<Integer> textColors = new ArrayList<>();
        final List<Integer> rectColors = new ArrayList<>();
        int circles, rects;
    }

    /** Draws the window the view is in (its panes in their order, as a frame on the device), then records what the view draws. */
    static Draw draw(View v) {
        View root = v.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        Draw d = new Draw();
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                d.texts.add(text);
                d.textColors.add(paint.getColor());
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                d.circles++;
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                d.rects++;
                d.rectColors.add(paint.getColor());
            }
        });
        return d;
    }

    /** The close label of the last bar (blue text in a yellow box), or null. */
    static String closeLabel(View chart) {
        Draw d = draw(chart);
        int i = d.textColors.indexOf(Color.BLUE);
        return i < 0 ? null : d.texts.get(i);
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Two fingers on the view, moving from that distance apart to the other. */
    static void pinch(View v, float from, float to) {
        long now = SystemClock.uptimeMillis();
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 3f;
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0;
        pp[1].id = 1;
        touch(v, MotionEvent.ACTION_DOWN, cx - from / 2, cy);
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_2_DOWN, 2, pp, coords(cx, cy, from), 0, 0, 1, 1, 0, 0, 0, 0));
        for (float d = from; from < to ? d <= to : d >= to; d += (to - from) / 4) {
            v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, pp, coords(cx, cy, d), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_2_UP, 2, pp, coords(cx, cy, to), 0, 0, 1, 1, 0, 0, 0, 0));
        touch(v, MotionEvent.ACTION_UP, cx - to / 2, cy);
    }

    private static MotionEvent.PointerCoords[] coords(float cx, float cy, float distance) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = cx - distance / 2;
        b.x = cx + distance / 2;
        a.y = b.y = cy;
        return new MotionEvent.PointerCoords[] {a, b};
    }

    /** Holds a finger on the view for half a second; returns what it draws meanwhile. */
    static List<String> longPress(View v, float x, float y) throws InterruptedException {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        Thread.sleep(450);
        AppDriver.idle(100);
        List<String> shown = draw(v).texts;
        touch(v, MotionEvent.ACTION_UP, x, y);
        return shown;
    }

    /** The value after "name:" among drawn texts. */
    static String value(List<String> texts, String name) {
        for (int i = texts.size() - 1; i >= 0; i--) {
            if (texts.get(i).startsWith(name + ":")) return texts.get(i).substring(name.length() + 1);
        }
        throw new AssertionError(name + " not in " + texts);
    }

    /** Chooses a spinner entry (as the spinner does for a tap in its list, once laid out). */
    static void select(Spinner spinner, int position) throws InterruptedException {
        spinner.setSelection(position, false);
        AppDriver.idle(100);
    }

    /** Taps the settings button of the chart tab; returns the chart settings screen. */
    static MultiChartSettingActivity openSettings(TabScreenActivity tabs) throws InterruptedException {
        tabs.findViewById(R.id.setting_button).performClick();
        return AppDriver.next(MultiChartSettingActivity.class);
    }

    /** Ticks the radio button of the row of that tech on a parameter screen; returns the row. */
    static View pick(ChartParameterSettingActivity screen, String techName) throws InterruptedException {
        ListView list = screen.findViewById(R.id.chartAreaList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ParamEntity) list.getAdapter().getItem(i)).getTechName().equals(techName)) {
                View row = list.getAdapter().getView(i, null, list);
                row.findViewById(R.id.chartAreaRadioButton).performClick();
                AppDriver.idle(50);
                return row;
            }
        }
        throw new AssertionError(techName);
    }

    /** Taps the back button of a settings screen and hands its result to the screen that opened it. */
    static void back(Activity screen, Activity opener) throws InterruptedException {
        screen.findViewById(R.id.btn_back).performClick();
        shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppDriver.idle(50);
    }

    /** The stand-in's history file of that name, one String[]{date, time, open, high, low, close} a record. */
    static List<String[]> history(String file) throws Exception {
        byte[] b;
        try (InputStream in = new URL(BrokerServer.BASE + "/chart/" + file).openStream()) {
            b = in.readAllBytes();
        }
        List<String[]> out = new ArrayList<>();
        for (int i = 0; i + 103 <= b.length; i += 103) {
            String r = new String(b, i, 103, StandardCharsets.US_ASCII);
            out.add(new String[] {r.substring(0, 8), r.substring(8, 14), r.substring(14, 22), r.substring(22, 30), r.substring(30, 38), r.substring(38, 46)});
        }
        return out;
    }

    static int indexOf(List<String[]> file, String date, String time) {
        for (int i = 0; i < file.size(); i++) {
            if (file.get(i)[0].equals(date) && file.get(i)[1].equals(time)) return i;
        }
        throw new AssertionError(date + " " + time + " not in the history file");
    }
}
