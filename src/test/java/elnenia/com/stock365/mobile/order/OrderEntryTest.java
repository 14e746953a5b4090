/*
 * Tests order entry end to end under Robolectric for account ORD11. Each test logs in, fills the
 * order input through AppDriver's number pad and the spinners, confirms and executes, waits for
 * the accepted screen, and then reads the orders, executions and positions the broker recorded.
 * The fields tabs, host and trade hold the current screen between helpers: openTrade sets them, or
 * the test itself does for the position flow, and this must happen before ready, confirmAndExecute
 * or backToTrade run. Broker reads go through ordersAfter and orderCount, which take the state's
 * monitor and count from a snapshot, so orders already in the book do not matter.
 */
package elnenia.com.stock365.mobile.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import broker.BrokerServer;
import broker.BrokerState;
import broker.Trading;
import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.orderList.ChumonListActivity;
import elnenia.com.stock365.mobile.accountInfo.positionList.PositionInfo;
import elnenia.com.stock365.mobile.accountInfo.positionList.PositionListActivity;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.common.PositionInfoList;
import elnenia.com.stock365.mobile.order.create.OrderInputActivity;

/**
 * Order entry on the Trade tab (account ORD11): input with the number pad, confirm, execute, the accepted
 * screen; then what the broker stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderEntryTest {


    /**
     * Set at login; the tests read the Trade fragment and the current tab index from it.
     */
    private TabScreenActivity tabs;
    /** The screen with the order input (the tab screen or OrderInputActivity) and its view. */
    private Activity host;
    /**
     * Root under which the input widgets are found: the Trade fragment's view, or the whole window
     * once the flow moves to OrderInputActivity.
     */
    private View trade;

    /** Logs in as ORD11 and opens the Trade tab with its rates loaded. */
    private void openTrade() throws Exception {
        tabs = AppDriver.login("ORD11", "pass1234");
        tabs.findViewById(R.id.trade).performClick();
        AppDriver.waitUntil("the Trade tab", () -> tabs.getTradeTabFragment() != null && tabs.getTradeTabFragment().getView() != null);
        host = tabs;
        trade = tabs.getTradeTabFragment().getView();
        ready();
    }

    /** Waits until the input screen has its rates and is usable again. */
    private void ready() throws InterruptedException {
        AppDriver.idle(300);
        // Polls until the progress overlay is hidden and the order button is enabled; every helper
        // that returns to an input screen goes through here first.
        AppDriver.waitUntil("the order input", () -> !trade.findViewById(R.id.progress_layout).isShown()
                && trade.findViewById(R.id.order_button).isEnabled());
    }

    /** Taps a number field, clears the number pad, types the text, OK, and hands the result back to the host. */

    static void select(View parent, int spinnerId, int index) throws InterruptedException {
        ((Spinner) parent.findViewById(spinnerId)).setSelection(index);
        // Spinner listeners run from a posted callback rather than inside setSelection, so the
        // looper is run before the next field is touched.
        AppDriver.idle(100);
    }

    /** Confirm, then execute; waits for the accepted screen and returns its title. */
    private String confirmAndExecute() throws InterruptedException {
        trade.findViewById(R.id.order_button).performClick();
        AppDriver.idle(100);
        // If execute is not visible after the first press, the failure message carries AppDriver's
        // dump of the host screen.
        assertTrue(AppDriver.screen(host), trade.findViewById(R.id.btn_execute).isShown());
        trade.findViewById(R.id.btn_execute).performClick();
        AppDriver.waitUntil("the accepted screen", () -> trade.findViewById(R.id.order_completed_buttons).isShown());
        return ((TextView) trade.findViewById(R.id.order_title)).getText().toString();
    }

    /** From the accepted screen back to a fresh input screen. */
    private void backToTrade() throws InterruptedException {
        trade.findViewById(R.id.btn_to_trade).performClick();
        ready();
    }

    /** A position of lots x 10 on NKY/JPY, bought at the market in the stand-in itself. */
    private static void seedPosition(int lots) {
        // Places a market buy directly in the broker, outside the app, so close orders have a
        // position to work on; one lot is 10 units, so seedPosition(2) gives 20.
        BrokerState s = BrokerServer.state();
        Trading.Order o = new Trading.Order();
        o.pair = "NKY/JPY";
        o.side = Trading.BUY;
        o.orderType = Trading.MARKET;
        o.amount = lots * 10L;
        Trading.of(s).place(s.accounts.get("ORD11"), Trading.KIND_SINGLE, o);
    }

    private static Trading.Book book() {
        BrokerState s = BrokerServer.state();
        return Trading.of(s).book(s.accounts.get("ORD11"));
    }

    /** The orders placed after the first n, read under the stand-in's lock. */
    private static List<Trading.Order> ordersAfter(int n) {
        synchronized (BrokerServer.state()) {
            List<Trading.Order> all = book().orders;
            // List.copyOf takes the snapshot while the lock is held, so callers can read it after
            // release; an n above the current size makes subList throw.
            return List.copyOf(all.subList(n, all.size()));
        }
    }

    private static int orderCount() {
        synchronized (BrokerServer.state()) {
            return book().orders.size();
        }
    }

    @Test
    public void singleOrders() throws Exception {
        openTrade();
        View leg = trade.findViewById(R.id.linear_tanichi);

        // no quantity: refused on the input screen, nothing sent
        int before = orderCount();
        AppDriver.pad(host, leg.findViewById(R.id.leg_price), "30000");
        trade.findViewById(R.id.order_button).performClick();
        AppDriver.idle(100);
        // The dialog is dismissed so the entries below start with nothing on screen.
        assertEquals("数量を入力してください。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // each condition with a validity, away from the market: each waits as a working order
        String[][] entries = {
            // condition index, side, price, trigger, trail width, validity index
            {"0", "buy", "30000", "", "", "0"},
            {"2", "sell", "", "30000", "", "1"},
            {"3", "buy", "50010", "50000", "", "2"},
            {"2", "sell", "", "30000", "1000", "3"},
        };
        // In the rows, condition index 2 with only a trigger gives a stop, index 3 with a price
        // and a trigger gives a stop-limit, and ticking trail adds a trail width. Validity index i
        // is recorded as expirationType i + 1.
        for (String[] e : entries) {
            select(leg, R.id.leg_shikko_spin, Integer.parseInt(e[0]));
            leg.findViewById(e[1].equals("buy") ? R.id.leg_buy : R.id.leg_sell).performClick();
            // Empty cells leave the field untouched, so the stop rows carry no price.
            if (!e[2].isEmpty()) AppDriver.pad(host, leg.findViewById(R.id.leg_price), e[2]);
            if (!e[3].isEmpty()) AppDriver.pad(host, leg.findViewById(R.id.leg_trigger_price), e[3]);
            if (!e[4].isEmpty()) {
                leg.findViewById(R.id.leg_trail_check).performClick();
                AppDriver.pad(host, leg.findViewById(R.id.leg_trail_width), e[4]);
            }
            select(leg, R.id.leg_yukokigen_spin, Integer.parseInt(e[5]));
            // Validity index 3 needs a date and a time. The date dialog takes a zero-based month,
            // hence getMonthValue() - 1, and 15:30 a week ahead is the value expiration is
            // compared with below.
            if (e[5].equals("3")) {
                LocalDate day = LocalDate.now().plusDays(7);
                leg.findViewById(R.id.leg_btn_date).performClick();
                DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
                date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
                date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                leg.findViewById(R.id.leg_btn_time).performClick();
                TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
                time.updateTime(15, 30);
                time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // Quantity is entered in lots; the broker records 2 lots as amount 20.
            AppDriver.pad(host, leg.findViewById(R.id.leg_num), "2");
            assertEquals("通常注文受付", confirmAndExecute());
            backToTrade();
        }
        List<Trading.Order> placed = ordersAfter(before);
        assertEquals(4, placed.size());
        for (int i = 0; i < 4; i++) {
            Trading.Order o = placed.get(i);
            assertEquals(o.status + " " + o.orderType, Trading.WORKING, o.status);
            assertEquals(String.valueOf(i + 1), o.expirationType);
            assertEquals(20, o.amount);
        }
        // The four entries give, in turn, a limit, a stop, a stop-limit and a trailing stop.
        assertEquals(List.of(Trading.LIMIT, Trading.STOP, Trading.STOP_LIMIT, Trading.STOP),
                placed.stream().map(o -> o.orderType).toList());
        assertEquals(30000, placed.get(0).price);
        // The long literals match the fields' numeric type, since List equality compares the boxed
        // values.
        assertEquals(List.of(50010L, 50000L), List.of(placed.get(2).price, placed.get(2).trigger));
        assertTrue(placed.get(3).trail);
        assertEquals(1000, placed.get(3).trailWidth);
        assertEquals(LocalDate.now().plusDays(7).atTime(15, 30), placed.get(3).expiration);

        // market buy: fills at once into a position; then a market sell closing 1 lot of the oldest buy positions
        before = orderCount();
        // Condition index 1 is the market order; 3 lots become amount 30.
        select(leg, R.id.leg_shikko_spin, 1);
        AppDriver.pad(host, leg.findViewById(R.id.leg_num), "3");
        confirmAndExecute();
        backToTrade();
        select(leg, R.id.leg_shikko_spin, 1);
        // Pay switches the leg to closing; with sell and 1 lot it closes 10 units of buy
        // positions.
        leg.findViewById(R.id.leg_pay).performClick();
        leg.findViewById(R.id.leg_sell).performClick();
        AppDriver.pad(host, leg.findViewById(R.id.leg_num), "1");
        confirmAndExecute();
        placed = ordersAfter(before);
        // The market buy comes first and the closing sell second, in the order they were executed.
        Trading.Order buy = placed.get(0), close = placed.get(1);
        // Amounts go through String.valueOf so the list compares one type against the literals,
        // whatever the field's numeric type.
        assertEquals(List.of(Trading.EXECUTED, Trading.NEW, "30"), List.of(buy.status, buy.isClose, String.valueOf(buy.amount)));
        assertEquals(List.of(Trading.EXECUTED, Trading.CLOSE, "10"), List.of(close.status, close.isClose, String.valueOf(close.amount)));
        synchronized (BrokerServer.state()) {
            // The last execution in the book must be the close's own.
            Trading.Execution last = book().executions.get(book().executions.size() - 1);
            assertEquals(List.of(close.id, Trading.CLOSE, "10"), List.of(last.orderId, last.isClose, String.valueOf(last.amount)));
            // The new buy's position still exists whichever position the close took from, since it
            // held 3 lots and only 1 was closed.
            assertTrue(book().positions.stream().anyMatch(p -> p.orderId.equals(buy.id)));
        }
    }

    @Test
    public void ifdOcoAndIfoOrders() throws Exception {
        AppDriver.broker();
        // One 10-unit buy position exists before the app starts, for the closing legs below.
        seedPosition(1);
        openTrade();
        int before = orderCount();

        // IFD: the IF buy limit above the market fills at once, and its DONE sell limit then works on the new position
        select(trade, R.id.orderkind_spin, 1);
        ViewGroup ifd = trade.findViewById(R.id.linear_ifd);
        // The last two children of the leg container are the IF and DONE legs; counting from the
        // end does not depend on any views before them.
        View ifLeg = ifd.getChildAt(ifd.getChildCount() - 2), doneLeg = ifd.getChildAt(ifd.getChildCount() - 1);
        AppDriver.pad(host, ifLeg.findViewById(R.id.leg_price), "50000");
        AppDriver.pad(host, ifLeg.findViewById(R.id.leg_num), "1");
        // Only a price is typed for the DONE leg; no quantity is entered for it here.
        AppDriver.pad(host, doneLeg.findViewById(R.id.leg_price), "60000");
        assertEquals("IFD注文受付", confirmAndExecute());
        backToTrade();

        // OCO, new: a sell limit above and a sell stop below the market, both working
        select(trade, R.id.orderkind_spin, 2);
        View oco = trade.findViewById(R.id.linear_oco);
        oco.findViewById(R.id.leg_sell).performClick();
        AppDriver.pad(host, oco.findViewById(R.id.leg_price), "50000");
        AppDriver.pad(host, oco.findViewById(R.id.leg_trigger_price), "30000");
        AppDriver.pad(host, oco.findViewById(R.id.leg_num), "1");
        assertEquals("OCO注文受付", confirmAndExecute());
        backToTrade();

        // OCO, close: the same pair closing 1 lot of the buy positions
        select(trade, R.id.orderkind_spin, 2);
        // Pay with sell makes both OCO legs closing orders, which the broker records as CLOSE.
        oco.findViewById(R.id.leg_pay).performClick();
        oco.findViewById(R.id.leg_sell).performClick();
        AppDriver.pad(host, oco.findViewById(R.id.leg_price), "50000");
        AppDriver.pad(host, oco.findViewById(R.id.leg_trigger_price), "30000");
        AppDriver.pad(host, oco.findViewById(R.id.leg_num), "1");
        assertEquals("OCO注文受付", confirmAndExecute());
        backToTrade();

        // IFO: the IF buy limit below the market waits, its OCO pair waits for it
        select(trade, R.id.orderkind_spin, 3);
        ViewGroup ifo = trade.findViewById(R.id.linear_ifo);
        ifLeg = ifo.getChildAt(ifo.getChildCount() - 2);
        View ocoLeg = ifo.getChildAt(ifo.getChildCount() - 1);
        AppDriver.pad(host, ifLeg.findViewById(R.id.leg_price), "30000");
        AppDriver.pad(host, ifLeg.findViewById(R.id.leg_num), "1");
        AppDriver.pad(host, ocoLeg.findViewById(R.id.leg_price), "31000");
        AppDriver.pad(host, ocoLeg.findViewById(R.id.leg_trigger_price), "29000");
        assertEquals("IFO注文受付", confirmAndExecute());

        // Four entries give nine orders: 2 for the IFD, 2 for each OCO and 3 for the IFO, whose IF
        // order is recorded with the IFD type.
        List<Trading.Order> o = ordersAfter(before);
        assertEquals(List.of(Trading.IFD, Trading.THEN, Trading.OCO1, Trading.OCO2, Trading.OCO1, Trading.OCO2,
                Trading.IFD, Trading.THEN_OCO1, Trading.THEN_OCO2), o.stream().map(x -> x.compositeType).toList());
        assertEquals(List.of(Trading.EXECUTED, Trading.WORKING, Trading.WORKING, Trading.WORKING, Trading.WORKING,
                Trading.WORKING, Trading.WORKING, Trading.WAITING, Trading.WAITING), o.stream().map(x -> x.status).toList());
        // The THEN order names its IF order both as parent and as relay, and is itself a close.
        assertEquals(List.of(o.get(0).id, o.get(0).id), List.of(o.get(1).parentId, o.get(1).relayId));
        assertEquals(Trading.CLOSE, o.get(1).isClose);
        // Only the closing OCO pair's link is checked: its first leg names the second as its
        // partner.
        assertEquals(o.get(5).id, o.get(4).ocoId);
        assertEquals(List.of(Trading.CLOSE, Trading.CLOSE), List.of(o.get(4).isClose, o.get(5).isClose));
        // Both IFO legs name the IF order as parent, and the first of them names the second as its
        // OCO partner.
        assertEquals(List.of(o.get(6).id, o.get(6).id, o.get(8).id), List.of(o.get(7).parentId, o.get(8).parentId, o.get(7).ocoId));

        // the accepted screen leads to the order list on the Reference tab
        trade.findViewById(R.id.btn_to_order_list).performClick();
        AppDriver.next(ChumonListActivity.class);
        assertEquals(3, tabs.getCurrentTab());
    }

    @Test
    public void streamingOrders() throws Exception {
        openTrade();
        int before = orderCount();
        select(trade, R.id.orderkind_spin, 4);
        // Streaming takes its quantity in stream_num and sends on a price tap, with no confirm
        // step.
        AppDriver.pad(host, trade.findViewById(R.id.stream_num), "2");

        // tapping the ask buys 2 lots at once
        String ask = ((TextView) trade.findViewById(R.id.order_rate_ask)).getText().toString();
        trade.findViewById(R.id.blue_button).performClick();
        AppDriver.waitUntil("the accepted screen", () -> trade.findViewById(R.id.order_completed_buttons).isShown());
        assertEquals("ストリーミング注文受付", ((TextView) trade.findViewById(R.id.order_title)).getText().toString());
        backToTrade();

        // closing: tapping the bid sells 1 lot of the oldest buy positions that can still be closed
        String oldest;
        synchronized (BrokerServer.state()) {
            Trading t = Trading.of(BrokerServer.state());
            // The position is found under the lock before closing; get() throws if no buy position
            // can still be closed.
            oldest = book().positions.stream().filter(p -> p.side.equals(Trading.BUY) && t.possible(book(), p) > 0)
                    .findFirst().get().contractId;
        }
        select(trade, R.id.orderkind_spin, 4);
        // Pay switches streaming to closing, so the bid tap sells 1 lot against existing buys.
        trade.findViewById(R.id.btn_stream_pay).performClick();
        AppDriver.pad(host, trade.findViewById(R.id.stream_num), "1");
        trade.findViewById(R.id.red_button).performClick();
        AppDriver.waitUntil("the accepted screen", () -> trade.findViewById(R.id.order_completed_buttons).isShown());

        List<Trading.Order> o = ordersAfter(before);
        assertEquals(List.of(Trading.IOC, Trading.EXECUTED, Trading.NEW, "20"),
                List.of(o.get(0).orderType, o.get(0).status, o.get(0).isClose, String.valueOf(o.get(0).amount)));
        assertEquals(List.of(Trading.IOC, Trading.EXECUTED, Trading.CLOSE, "10"),
                List.of(o.get(1).orderType, o.get(1).status, o.get(1).isClose, String.valueOf(o.get(1).amount)));
        assertEquals(ask, String.valueOf(o.get(0).price));
        // The close's first entry targets exactly the position picked above.
        assertEquals(oldest, o.get(1).closes.get(0).contractId);
        synchronized (BrokerServer.state()) {
            // The streaming buy opened a position of its own.
            assertTrue(book().positions.stream().anyMatch(p -> p.orderId.equals(o.get(0).id)));
        }
        trade.findViewById(R.id.btn_to_position_list).performClick();
        AppDriver.next(PositionListActivity.class);
    }

    @Test
    public void closeChosenPosition() throws Exception {
        AppDriver.broker();
        // Two lots, or 20 units, leave the chosen position room for a 1-lot close.
        seedPosition(2);
        tabs = AppDriver.login("ORD11", "pass1234");
        tabs.findViewById(R.id.reference).performClick();
        AppDriver.waitUntil("the Reference tab", () -> tabs.findViewById(R.id.position_list) != null);
        tabs.findViewById(R.id.position_list).performClick();
        PositionListActivity positions = AppDriver.next(PositionListActivity.class);
        ListView list = positions.findViewById(R.id.position_list);
        AppDriver.waitUntil("the positions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // tapping a position opens the close order for it; 1 lot of it at the market
        list.getAdapter().getView(0, null, list).performClick();
        OrderInputActivity input = AppDriver.next(OrderInputActivity.class);
        host = input;
        // The helpers now work on OrderInputActivity: ready, confirmAndExecute and the pad all go
        // through host and trade.
        trade = input.getWindow().getDecorView();
        ready();
        // The position the screen was opened for is read back from its "position_list" extra.
        PositionInfo chosen = ((PositionInfoList) input.getIntent().getSerializableExtra("position_list")).getPositionList().get(0);
        long amount;
        synchronized (BrokerServer.state()) {
            // The amount before the close, read under the lock.
            amount = Trading.of(BrokerServer.state()).position(book(), chosen.getYakujoSeritsuNo(), 1).amount;
        }
        int before = orderCount();
        select(trade.findViewById(R.id.linear_tanichi), R.id.leg_shikko_spin, 1);
        ListView rows = trade.findViewById(R.id.input_positon_list);
        // The close quantity goes into the first row of the input's position list, not the leg's
        // quantity field.
        AppDriver.pad(host, rows.getAdapter().getView(0, null, rows).findViewById(R.id.kessai_num), "1");
        assertEquals("通常注文受付", confirmAndExecute());

        Trading.Order close = ordersAfter(before).get(0);
        assertEquals(List.of(Trading.EXECUTED, Trading.CLOSE, chosen.getYakujoSeritsuNo(), "10"), List.of(close.status,
                close.isClose, close.closes.get(0).contractId, String.valueOf(close.closes.get(0).amount)));
        synchronized (BrokerServer.state()) {
            Trading.Position p = Trading.of(BrokerServer.state()).position(book(), chosen.getYakujoSeritsuNo(), 1);
            // A fully closed position may no longer be found; null counts as 0, so amount - 10
            // holds either way.
            assertEquals(amount - 10, p == null ? 0 : p.amount);
        }

        // back to trading: the modal screens close and the Trade tab shows
        trade.findViewById(R.id.btn_to_trade).performClick();
        // Tab 2 is Trade; the input and the position list both finish on the way back.
        AppDriver.waitUntil("the Trade tab", () -> tabs.getCurrentTab() == 2 && tabs.getTradeTabFragment().getView() != null);
        assertTrue(input.isFinishing() && positions.isFinishing());
    }
}
