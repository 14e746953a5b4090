/*
 * Drives the Rate tab through AppDriver: it logs in as U0001, then polls the rate list until the
 * rows carry prices. One test compares a row's labels with the BrokerState product after a push,
 * and another hides and reorders products in CurrencySettingActivity, then checks both the list
 * and the saved settings. The third taps a row and checks which tab opens under the
 * chumon_hosiki_rate preference. The helpers read rows by resource id, read adapter items as
 * ItemBeanRate or CurrencyList, and drive drags with synthetic touch events at multiples of the
 * row height.
 */
package elnenia.com.stock365.mobile.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import broker.BrokerState;
import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.base.TabScreenActivity;

/** The Rate tab against the broker stand-in: live prices, the currency settings, a tap on a row. */
@RunWith(RobolectricTestRunner.class)
public class RateTabTest {

    @Test
    public void pushedPriceReachesTheRow() throws Exception {
        BrokerState broker = AppDriver.broker();
        TabScreenActivity tabs = AppDriver.login("U0001", "pass1234");
        ListView list = tabs.findViewById(R.id.rate_main);
        View row = loaded(list); // NKY/JPY
        // The first bid text is kept so the wait below passes only once the text has changed, not
        // on the initial load.
        String first = text(row, R.id.label_bpricebk_l);
        BrokerState.Product nky = broker.products.get("NKY/JPY");
        AppDriver.waitUntil("a pushed price on the row", () -> {
            // The product's fields are read under the broker's lock, so for any writer that also
            // locks the broker they are compared as one set.
            synchronized (broker) {
                return !text(row, R.id.label_bpricebk_l).equals(first)
                        && text(row, R.id.label_bpricebk_l).equals(nky.fmt(nky.bid))
                        && text(row, R.id.label_apricebk_l).equals(nky.fmt(nky.ask()))
                        && text(row, R.id.label_bpricefr_l).equals(String.valueOf(nky.bidAmount))
                        && text(row, R.id.volume).equals(String.format("%,d", nky.volume))
                        && text(row, R.id.label_currencydata1_l).equals(Long.signum(nky.last() - nky.prevSettle) > 0 ? "▲"
                                : Long.signum(nky.last() - nky.prevSettle) < 0 ? "▼" : "");
            }
        });
        // the bid moved: its arrow shows the direction, blinks (a 1.5 s fade, run through by the looper) and hides
        ImageView arrow = row.findViewById(R.id.arrow_bid_l);
        // getCreatedFromResId tells which drawable resource the arrow shows; either direction is
        // accepted because the test does not fix the sign of the move.
        int res = shadowOf(arrow.getDrawable()).getCreatedFromResId();
        assertTrue(res == R.drawable.arrow_up || res == R.drawable.arrow_down);
        AppDriver.waitUntil("the blink's end", () -> arrow.getAnimation() == null && arrow.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void hiddenProductLeavesTheListAndReorderHolds() throws Exception {
        List<String> all = new ArrayList<>(); // the stand-in's products but TPX/JPY (rate_invisible): NKY, DAX, FTS, ...
        // The expected order is the order of productList, which the settings screen must match row
        // for row.
        for (BrokerState.Product p : AppDriver.broker().productList()) {
            if (!p.pair.equals("TPX/JPY")) all.add(p.pair);
        }
        List<String> shown = new ArrayList<>(all);
        shown.removeAll(Arrays.asList("C21/JPY", "G21/JPY")); // hidden at first
        TabScreenActivity tabs = AppDriver.login("U0001", "pass1234");
        ListView list = tabs.findViewById(R.id.rate_main);
        loaded(list);
        assertEquals(shown, pairs(list));

        // Opening the options starts CurrencySettingActivity; the tab activity's lifecycle is
        // moved by hand, as it would be when the new screen covers it.
        tabs.findViewById(R.id.rate_option).performClick();
        AppDriver.controller(TabScreenActivity.class).pause().stop();
        CurrencySettingActivity settings = AppDriver.next(CurrencySettingActivity.class);
        ListView rows = settings.getListView();
        // The settings list holds every product, checked or not, so hidden ones can be turned back
        // on.
        assertEquals(all, setting(rows, false));
        rows.performItemClick(rows.getChildAt(1), 1, 1); // hide DAX
        drag(rows, 2, 0); // FTS to the top by its handle
        settings.findViewById(R.id.rate_save).performClick();
        assertTrue(settings.isFinishing());
        // Restart and resume bring the tab back as on returning from settings; the assertion below
        // expects the list to reflect the saved choices by then.
        AppDriver.controller(TabScreenActivity.class).restart().resume();

        // Expected order: DAX removed and FTS moved to the front, the rest kept in place; NKY,
        // DAX, FTS, ... becomes FTS, NKY, ...
        shown.remove("DAX/JPY");
        shown.remove("FTS/JPY");
        shown.add(0, "FTS/JPY");
        loaded(list);
        assertEquals(shown, pairs(list));
        tabs.findViewById(R.id.rate_option).performClick();
        // On reopening settings, only the checked rows are compared, and they must equal the shown
        // list, so order and visibility were saved together.
        assertEquals(shown, setting(AppDriver.next(CurrencySettingActivity.class).getListView(), true));
    }

    @Test
    public void tapOnARowOpensTheChartOrTheTradeTab() throws Exception {
        TabScreenActivity tabs = AppDriver.login("U0001", "pass1234");
        ListView list = tabs.findViewById(R.id.rate_main);
        loaded(list);
        // Position 1 is the second shown row, DAX, because TPX and the hidden products are not in
        // the list.
        list.performItemClick(list.getChildAt(1), 1, 1); // DAX
        // With chumon_hosiki_rate unset, the tap must open tab 1 and the screen text must name
        // DAX.
        AppDriver.waitUntil("the chart tab on DAX", () -> tabs.getCurrentTab() == 1 // default "00"
                && !list.isShown() && AppDriver.screen(tabs).contains(": DAX\n"));

        // Returns to the rate tab so the list is on screen again before the second tap.
        tabs.findViewById(R.id.rate).performClick();
        // Setting chumon_hosiki_rate to 01 moves the tap's target to tab 2.
        tabs.getSharedPreferences("global_save_parameter_key", Context.MODE_PRIVATE).edit()
                .putString("chumon_hosiki_rate", "01").apply();
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppDriver.waitUntil("the trade tab on DAX", () -> tabs.getCurrentTab() == 2
                && !list.isShown() && AppDriver.screen(tabs).contains(": DAX\n"));
    }

    /** Waits until the first row shows a price, and returns it. */
    private static View loaded(ListView list) throws InterruptedException {
        // A row alone is not enough: its bid label must also be non-empty, showing that prices
        // arrived.
        AppDriver.waitUntil("the rates", () -> list.getChildCount() > 0
                && !text(list.getChildAt(0), R.id.label_bpricebk_l).isEmpty());
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Items are read from the adapter, not from the views, so off-screen rows count too.
     */
    private static List<String> pairs(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((ItemBeanRate) list.getItemAtPosition(i)).getCurrency());
        }
        return out;
    }

    /** The settings rows, in order; only the checked ones when checkedOnly. */
    private static List<String> setting(ListView rows, boolean checkedOnly) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            CurrencyList c = (CurrencyList) rows.getItemAtPosition(i);
            if (c.checked || !checkedOnly) {
                out.add(c.getCountryId());
            }
        }
        return out;
    }

    /**
     * Rows are taken to share one height h, so row k's centre is at h*k + h/2; a drag from 2 to 0
     * goes from 2.5h to 0.5h. Both the move and the up land on the target row, so the drop happens
     * there.
     */
    private static void drag(ListView rows, int from, int to) {
        View row = rows.getChildAt(from);
        float x = row.findViewById(R.id.dragNdrop).getLeft() + 1, h = row.getHeight();
        touch(rows, MotionEvent.ACTION_DOWN, x, h * from + h / 2);
        touch(rows, MotionEvent.ACTION_MOVE, x, h * to + h / 2);
        touch(rows, MotionEvent.ACTION_UP, x, h * to + h / 2);
    }

    private static void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
