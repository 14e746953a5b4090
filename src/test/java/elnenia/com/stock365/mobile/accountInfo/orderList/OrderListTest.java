package elnenia.com.stock365.mobile.accountInfo.orderList;

import static elnenia.com.stock365.mobile.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import broker.BrokerState;
import broker.Trading;
import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.relayOrder.RelayOrderSearchActivity;
import elnenia.com.stock365.mobile.base.TabScreenActivity;

/**
 * The order list of account ORD12 (Reference tab): entries grouped as placed, the search screen's filters, the
 * relay-order search, and the detail of a close order. The orders are set up in the broker stand-in (placing
 * them through the Trade tab is order/OrderEntryTest's and order/OrderChangeCancelTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {


    /** Opens the order list from the Reference tab. */
    public static ChumonListActivity openList(TabScreenActivity tabs) throws Exception {
        tabs.findViewById(R.id.reference).performClick();
        AppDriver.idle(100);
        tabs.findViewById(R.id.chumon_list).performClick();
        return AppDriver.next(ChumonListActivity.class);
    }

    /** The rows of the list once it has loaded; resumes it first when it was left for another screen. */
    public static List<String> loaded(ChumonListActivity list, boolean resume) throws InterruptedException {
        if (resume) AppDriver.controller(ChumonListActivity.class).resume();
        AppDriver.waitUntil("the order list", () -> list.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return rows(list.findViewById(R.id.order_list_view));
    }

    /** Taps an entry of the list (which goes to the back) and returns its detail once that has loaded. */
    public static OrderDetailActivity open(ChumonListActivity list, int entry) throws InterruptedException {
        ListView lv = list.findViewById(R.id.order_list_view);
        lv.getAdapter().getView(entry, null, lv).performClick();
        AppDriver.controller(ChumonListActivity.class).pause();
        OrderDetailActivity detail = AppDriver.next(OrderDetailActivity.class);
        AppDriver.waitUntil("the detail", () -> detail.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        return detail;
    }

    /**
     * Taps a button of the list that opens a search screen (the list goes to the back) and brings that up. Robolectric
     * calls a spinner's listener at once on setSelection, before ChumonSearchActivity has set its date buttons (a
     * device calls it after layout): the screen is made with the real selection, as on a device.
     */
    private static <T extends Activity> T search(ChumonListActivity list, int button, Class<T> type) throws InterruptedException {
        list.findViewById(button).performClick();
        AppDriver.controller(ChumonListActivity.class).pause();
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            return AppDriver.next(type);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Hands what the search screen returned to the list and returns the list's rows once reloaded. */
    private static List<String> searched(ChumonListActivity list, Activity search) throws InterruptedException {
        shadowOf(list).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        return loaded(list, true);
    }

    private static void select(Activity a, int spinner, int index) throws InterruptedException {
        ((Spinner) a.findViewById(spinner)).setSelection(index);
        AppDriver.idle(100);
    }

    private static void pickDate(Activity a, int button, LocalDate date) throws InterruptedException {
        a.findViewById(button).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }

    static Trading.Order order(String pair, String side, String type, long amount, long price) {
        Trading.Order o = new Trading.Order();
        o.pair = pair;
        o.side = side;
        o.orderType = type;
        o.amount = amount;
        o.price = o.trigger = price;
        o.expirationType = Trading.NO_LIMIT;
        return o;
    }

    public static Trading.Order nky(String side, String type, long amount, long price) {
        return order("NKY/JPY", side, type, amount, price);
    }

    @Test
    public void entriesAreGroupedAndFiltered() throws Exception {
        BrokerState s = AppDriver.broker();
        BrokerState.Account a = s.accounts.get("ORD12");
        Trading t = Trading.of(s);
        Trading.Order old = nky(Trading.BUY, Trading.LIMIT, 10, 20000);
        t.place(a, Trading.KIND_SINGLE, old);
        synchronized (s) {
            old.orderedAt = Trading.stamp(s.frontDate.minusDays(8).atTime(10, 0));
        }
        t.place(a, Trading.KIND_SINGLE, order("USD/JPY", Trading.SELL, Trading.LIMIT, 10000, 160000));
        t.place(a, Trading.KIND_IFO, nky(Trading.BUY, Trading.LIMIT, 10, 30000), nky(Trading.SELL, Trading.LIMIT, 10, 50000),
                nky(Trading.SELL, Trading.STOP, 10, 25000));
        t.place(a, Trading.KIND_OCO, nky(Trading.SELL, Trading.LIMIT, 20, 50000), nky(Trading.SELL, Trading.STOP, 20, 30000));
        t.place(a, Trading.KIND_SINGLE, nky(Trading.BUY, Trading.MARKET, 30, 0));

        // newest entry first, the legs of one entry in one row; the 8-day-old order is outside the default 5 days
        ChumonListActivity list = openList(AppDriver.login("ORD12", "pass1234"));
        List<String> rows = loaded(list, false);
        assertEquals(List.of(
                "日経225 | 約定済 | 通常 | 新規 | 買 | 成行 | 価格 | - | 数量 | 3 / 3",
                "日経225 | 注文中 | OCO1 | 新規 | 売 | 指値 | 価格 | 50,000 | 数量 | 2 / -"
                        + " | 日経225 | 注文中 | OCO2 | 新規 | 売 | 逆指値 | 価格 | 30,000 | 数量 | 2 / -",
                "日経225 | 注文中 | IFD | 新規 | 買 | 指値 | 価格 | 30,000 | 数量 | 1 / -"
                        + " | 日経225 | 待機中 | THEN-OCO1 | 決済 | 売 | 指値 | 価格 | 50,000 | 数量 | 1 / -"
                        + " | 日経225 | 待機中 | THEN-OCO2 | 決済 | 売 | 逆指値 | 価格 | 25,000 | 数量 | 1 / -",
                "米ドル/円 | 注文中 | 通常 | 新規 | 売 | 指値 | 価格 | 160.000 | 数量 | 1 / -"), rows.subList(0, 4));
        assertEquals(false, rows.stream().anyMatch(r -> r.contains("20,000")));

        // dates: a from-date after the to-date is refused; 9 days back finds the old order
        ChumonSearchActivity search = search(list, R.id.btn_search, ChumonSearchActivity.class);
        pickDate(search, R.id.btn_from_date, s.frontDate.plusDays(1));
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("期間の指定が正しくありません。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        pickDate(search, R.id.btn_from_date, s.frontDate.minusDays(9));
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("日経225 | 注文中 | 通常 | 新規 | 買 | 指値 | 価格 | 20,000 | 数量 | 1 / -", searched(list, search).get(4));

        // working sell orders (no dates): the OCO pair and the IFO's waiting THEN legs, then the USD/JPY one
        search = search(list, R.id.btn_search, ChumonSearchActivity.class);
        select(search, R.id.order_status_spinner, 1);
        select(search, R.id.baibai_spinner, 2);
        search.findViewById(R.id.btn_search).performClick();
        rows = searched(list, search);
        assertEquals(List.of("OCO1", "THEN-OCO1", "通常"), rows.subList(0, 3).stream().map(r -> r.split(" \\| ")[2]).toList());
        assertEquals(false, rows.stream().anyMatch(r -> r.contains("買") || r.contains("約定済")));

        // one product type, close orders only
        search = search(list, R.id.btn_search, ChumonSearchActivity.class);
        select(search, R.id.order_status_spinner, 0);
        select(search, R.id.baibai_spinner, 0);
        select(search, R.id.shinki_kbn_spinner, 1);
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(List.of(rows.get(1)), searched(list, search).subList(0, 1));
        search = search(list, R.id.btn_search, ChumonSearchActivity.class);
        select(search, R.id.shinki_kbn_spinner, 0);
        select(search, R.id.currey_spinner, Arrays.asList(search.getResources().getStringArray(R.array.product_currency_type_list)).indexOf("20") + 1);
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(List.of("米ドル/円 | 注文中 | 通常 | 新規 | 売 | 指値 | 価格 | 160.000 | 数量 | 1 / -"), searched(list, search));
    }

    @Test
    public void relaySearchNarrowsTheListToOneIfd() throws Exception {
        BrokerState s = AppDriver.broker();
        BrokerState.Account a = s.accounts.get("ORD12");
        Trading t = Trading.of(s);
        Trading.Order first = nky(Trading.BUY, Trading.LIMIT, 10, 30000);
        t.place(a, Trading.KIND_IFD, first, nky(Trading.SELL, Trading.LIMIT, 10, 50000));
        t.place(a, Trading.KIND_IFD, nky(Trading.BUY, Trading.LIMIT, 20, 31000), nky(Trading.SELL, Trading.LIMIT, 20, 51000));

        ChumonListActivity list = openList(AppDriver.login("ORD12", "pass1234"));
        loaded(list, false);
        RelayOrderSearchActivity search = search(list, R.id.btn_relay_search, RelayOrderSearchActivity.class);
        Spinner ids = search.findViewById(R.id.relay_id_spin);
        int index = 0;
        while (!ids.getItemAtPosition(index).equals(first.id)) index++;
        select(search, R.id.relay_id_spin, index);
        search.findViewById(R.id.search_button).performClick();
        assertEquals(List.of("日経225 | 注文中 | IFD | 新規 | 買 | 指値 | 価格 | 30,000 | 数量 | 1 / -"
                + " | 日経225 | 待機中 | THEN | 決済 | 売 | 指値 | 価格 | 50,000 | 数量 | 1 / -"), searched(list, search));
    }

    @Test
    public void closeOrderDetailShowsThePositionsItSettles() throws Exception {
        BrokerState s = AppDriver.broker();
        BrokerState.Account a = s.accounts.get("ORD12");
        Trading t = Trading.of(s);
        Trading.Order buy = nky(Trading.BUY, Trading.MARKET, 30, 0);
        t.place(a, Trading.KIND_SINGLE, buy);
        Trading.Order close = nky(Trading.SELL, Trading.LIMIT, 20, 60000);
        Trading.Position p;
        synchronized (s) {
            p = t.book(a).positions.stream().filter(x -> x.orderId.equals(buy.id)).findFirst().get();
        }
        close.closes.add(new Trading.Closing(p.contractId, p.subNo, 20));
        close.isClose = Trading.CLOSE;
        t.place(a, Trading.KIND_SINGLE, close);

        ChumonListActivity list = openList(AppDriver.login("ORD12", "pass1234"));
        assertEquals("日経225 | 注文中 | 通常 | 決済 | 売 | 指値 | 価格 | 60,000 | 数量 | 2 / -", loaded(list, false).get(0));
        OrderDetailActivity detail = open(list, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_keissai).getVisibility());
        String opened = p.executedAt.replaceAll("(....)(..)(..)(..)(..)(..)", "$1/$2/$3 $4:$5:$6");
        assertEquals(List.of(String.format("%s | 買 | 数量 | 2 | 約定価格 | %,d", opened, p.price)),
                rows(detail.findViewById(R.id.kessai_list)));
    }
}
