/*
 * Runs the change and cancel flows end to end under Robolectric. Each test logs in through
 * AppDriver, walks from the order list to the detail, change, cancel and history screens, and
 * compares what they show with the broker's own order records read through Trading. Screens chain
 * by clicks, AppDriver.next picks up each new activity, and returnTo hands a finished modal's
 * result back to the detail by hand. Broker reads hold the monitor of BrokerServer.state(). The
 * later two tests place their orders in the broker before logging in, so the list shows them on
 * its first load.
 */
package elnenia.com.stock365.mobile.order;

import static elnenia.com.stock365.mobile.accountInfo.orderList.OrderListTest.loaded;
import static elnenia.com.stock365.mobile.accountInfo.orderList.OrderListTest.open;
import static elnenia.com.stock365.mobile.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import broker.BrokerServer;
import broker.BrokerState;
import broker.Trading;
import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.orderList.ChumonListActivity;
import elnenia.com.stock365.mobile.accountInfo.orderList.OrderDetailActivity;
import elnenia.com.stock365.mobile.accountInfo.orderList.OrderListTest;
import elnenia.com.stock365.mobile.accountInfo.orderList.orderHistory.OrderHistoryActivity;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.order.cancel.OrderCancelActivity;
import elnenia.com.stock365.mobile.order.change.OrderUpdateActivity;

/**
 * Changing and cancelling orders (account ORD12): an order placed on the Trade tab is found in the order list,
 * opened, changed and cancelled, and the list and the order's history show each step; an IFD is cancelled
 * with its child order.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderChangeCancelTest {

    /** Waits until the modal screen finishes with that result, and hands it to the detail, which closes. */
    private static void returnTo(Activity detail, Activity modal, int code) throws InterruptedException {
        // Polls until the change or cancel screen has called finish, then reads its result code
        // from the shadow.
        AppDriver.waitUntil("the result of " + modal.getClass().getSimpleName(), modal::isFinishing);
        assertEquals(code, shadowOf(modal).getResultCode());
        // The result reaches the detail only through receiveResult, with the modal's own intent as
        // the request. The detail must close on it, so each later step opens a fresh detail from
        // the list.
        shadowOf(detail).receiveResult(modal.getIntent(), code, null);
        assertTrue(detail.isFinishing());
    }

    /**
     * A wrong id gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void placedOrderIsFoundChangedAndCancelled() throws Exception {
        TabScreenActivity tabs = AppDriver.login("ORD12", "pass1234");
        tabs.findViewById(R.id.trade).performClick();
        // The fragment and its view may not exist right after the tab click, so both are polled
        // before any lookup.
        AppDriver.waitUntil("the Trade tab", () -> tabs.getTradeTabFragment() != null && tabs.getTradeTabFragment().getView() != null);
        View trade = tabs.getTradeTabFragment().getView();
        AppDriver.waitUntil("the order input", () -> !trade.findViewById(R.id.progress_layout).isShown()
                && trade.findViewById(R.id.order_button).isEnabled());
        View leg = trade.findViewById(R.id.linear_tanichi);
        // Condition index 0 gives a limit order, which the list row shows with its price of
        // 30,000.
        OrderEntryTest.select(leg, R.id.leg_shikko_spin, 0);
        leg.findViewById(R.id.leg_buy).performClick();
        AppDriver.pad(tabs, leg.findViewById(R.id.leg_price), "30000");
        AppDriver.pad(tabs, leg.findViewById(R.id.leg_num), "2");
        // The first press opens the confirmation; after a short idle, the execute button sends the
        // order.
        trade.findViewById(R.id.order_button).performClick();
        AppDriver.idle(100);
        trade.findViewById(R.id.btn_execute).performClick();
        AppDriver.waitUntil("the accepted screen", () -> trade.findViewById(R.id.order_completed_buttons).isShown());

        // the order list, from the accepted screen: the new order comes first
        trade.findViewById(R.id.btn_to_order_list).performClick();
        ChumonListActivity list = AppDriver.next(ChumonListActivity.class);
        assertEquals("日経225 | 注文中 | 通常 | 新規 | 買 | 指値 | 価格 | 30,000 | 数量 | 2 / -", loaded(list, false).get(0));
        OrderDetailActivity detail = open(list, 0);
        // The order number is kept for the cancel screen check and the broker lookup further down.
        String id = text(detail, R.id.chumon_no);
        assertEquals(List.of("注文中", "当日"), List.of(text(detail, R.id.chumon_jokyo), text(detail, R.id.kigen)));

        // change quantity, price and validity: confirm, then change
        detail.findViewById(R.id.btn_update_order).performClick();
        OrderUpdateActivity update = AppDriver.next(OrderUpdateActivity.class);
        AppDriver.pad(update, update.findViewById(R.id.henkou_num), "3");
        AppDriver.pad(update, update.findViewById(R.id.henkou_kakaku), "31000");
        // Index 2 of the validity spinner is the choice the confirmation shows as unlimited.
        OrderEntryTest.select(update.findViewById(android.R.id.content), R.id.yukokigen_spinner, 2);
        update.findViewById(R.id.btn_update).performClick();
        AppDriver.idle(100);
        // After the first press the screen turns into its confirmation in place, with a new title
        // and the entered values; pressing the same button again sends the change.
        assertEquals(List.of("訂正確認", "3", "31,000", "無期限"), List.of(text(update, R.id.title), text(update, R.id.chumon_num),
                text(update, R.id.chumon_kakaku), text(update, R.id.yuko_kigen)));
        update.findViewById(R.id.btn_update).performClick();
        // The change screen must finish with result 204, and the cancel screen below with 206.
        returnTo(detail, update, 204);
        assertEquals("日経225 | 注文中 | 通常 | 新規 | 買 | 指値 | 価格 | 31,000 | 数量 | 3 / -", loaded(list, true).get(0));

        // a change screen still holding the order as it was before that change is refused: the version is stale
        OrderUpdateActivity stale = Robolectric.buildActivity(OrderUpdateActivity.class, update.getIntent()).setup().get();
        AppDriver.pad(stale, stale.findViewById(R.id.henkou_num), "5");
        stale.findViewById(R.id.btn_update).performClick();
        AppDriver.idle(100);
        stale.findViewById(R.id.btn_update).performClick();
        AppDriver.waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("注文が更新されています。\n再度ご確認ください。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        synchronized (BrokerServer.state()) {
            BrokerState s = BrokerServer.state();
            Trading.Order o = Trading.of(s).order(Trading.of(s).book(s.accounts.get("ORD12")), id);
            // The order keeps the accepted change, amount 30 for 3 lots and version 2, so the
            // refused request wrote nothing. 30L and 2 are typed this way because List equality
            // compares boxed values, and a Long never equals an Integer.
            assertEquals(List.of(30L, 2), List.of(o.amount, o.version));
        }

        // cancel
        detail = open(list, 0);
        detail.findViewById(R.id.btn_cancel_order).performClick();
        OrderCancelActivity cancel = AppDriver.next(OrderCancelActivity.class);
        assertEquals(id, text(cancel, R.id.chumon_no));
        cancel.findViewById(R.id.btn_delete).performClick();
        returnTo(detail, cancel, 206);
        // Only the status changes; price and quantity keep the values of the accepted change.
        assertEquals("日経225 | 取消 | 通常 | 新規 | 買 | 指値 | 価格 | 31,000 | 数量 | 3 / -", loaded(list, true).get(0));

        // its history: accepted, changed, cancelled
        detail = open(list, 0);
        detail.findViewById(R.id.btn_order_history).performClick();
        OrderHistoryActivity history = AppDriver.next(OrderHistoryActivity.class);
        ListView events = history.findViewById(R.id.order_history_list);
        // The history loads after the screen opens, so its adapter is polled until it has rows.
        AppDriver.waitUntil("the history", () -> events.getAdapter().getCount() > 0);
        assertEquals(List.of(
                "受付 | 状況 | 注文中 | 有効期限 | 当日 | 注文価格 | 30,000 | 約定価格 | 注文数量 | 2 | 約定数量 | 0 | 取消数量 | 0 | 備考",
                "訂正 | 状況 | 注文中 | 有効期限 | 無期限 | 注文価格 | 31,000 | 約定価格 | 注文数量 | 3 | 約定数量 | 0 | 取消数量 | 0 | 備考",
                "取消 | 状況 | 取消 | 有効期限 | 無期限 | 注文価格 | 31,000 | 約定価格 | 注文数量 | 3 | 約定数量 | 0 | 取消数量 | 3 | 備考"),
                rows(events).stream().map(r -> r.substring(r.indexOf(" | ") + 3)).toList());
    }

    @Test
    public void triggerPriceOrderOpensForChange() throws Exception {
        BrokerState s = AppDriver.broker();
        Trading.Order order = OrderListTest.nky(Trading.BUY, Trading.STOP_LIMIT, 10, 50100);
        // Sets the trigger before placing, which makes this a trigger-price order.
        order.trigger = 50000;
        // Placed directly in the broker as a single order, before the app logs in.
        Trading.of(s).place(s.accounts.get("ORD12"), Trading.KIND_SINGLE, order);

        ChumonListActivity list = OrderListTest.openList(AppDriver.login("ORD12", "pass1234"));
        loaded(list, false);
        open(list, 0).findViewById(R.id.btn_update_order).performClick();
        OrderUpdateActivity update = AppDriver.next(OrderUpdateActivity.class);
        // The idle gives the change screen time to fill its spinners before the count is read.
        AppDriver.idle(100);
        // a trigger-price order offers its own three expiry choices
        assertEquals(3, ((Spinner) update.findViewById(R.id.yukokigen_spinner)).getAdapter().getCount());
    }

    @Test
    public void ifdIsCancelledWithItsChild() throws Exception {
        BrokerState s = AppDriver.broker();
        Trading t = Trading.of(s);
        Trading.Order first = OrderListTest.nky(Trading.BUY, Trading.LIMIT, 10, 30000);
        Trading.Order then = OrderListTest.nky(Trading.SELL, Trading.LIMIT, 10, 50000);
        // The IFD's second order is recorded as the child of the first, and the detail's child
        // order id must show it.
        t.place(s.accounts.get("ORD12"), Trading.KIND_IFD, first, then);

        ChumonListActivity list = OrderListTest.openList(AppDriver.login("ORD12", "pass1234"));
        loaded(list, false);
        // the detail shows the IF order's child; the cancel screen lists it as cancelled with the IF order
        OrderDetailActivity detail = open(list, 0);
        // Child 0 of the detail layout is the IF order's section.
        View ifLeg = ((ViewGroup) detail.findViewById(R.id.layout_order_detail)).getChildAt(0);
        assertEquals(then.id, ((TextView) ifLeg.findViewById(R.id.child_order_id)).getText().toString());
        detail.findViewById(R.id.btn_cancel_order).performClick();
        OrderCancelActivity cancel = AppDriver.next(OrderCancelActivity.class);
        ListView children = cancel.findViewById(R.id.posterity_listview);
        AppDriver.waitUntil("the child orders", () -> children.getAdapter().getCount() > 0);
        assertEquals(List.of(then.id + " | 日経225 | THEN | 決済 | 売 | 指値 | 価格 | 50,000 | 数量 | 1"), rows(children));
        cancel.findViewById(R.id.btn_delete).performClick();
        returnTo(detail, cancel, 206);
        // One list row carries both orders, the IFD and its THEN child, and both now show as
        // cancelled.
        assertEquals("日経225 | 取消 | IFD | 新規 | 買 | 指値 | 価格 | 30,000 | 数量 | 1 / -"
                + " | 日経225 | 取消 | THEN | 決済 | 売 | 指値 | 価格 | 50,000 | 数量 | 1 / -", loaded(list, true).get(0));
    }
}
