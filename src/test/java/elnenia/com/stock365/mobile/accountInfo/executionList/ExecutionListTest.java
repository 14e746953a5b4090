/*
 * Builds account EXE13's executions once through Trading, then logs in and checks what the
 * execution history shows against those records. Rows are read as the adapter's YakujoInfo items
 * rather than as text, so each field can be compared with its execution. One test checks the
 * history's order, kinds, totals and the detail screen; the other drives the search screen, whose
 * result is handed back to the paused history before it reloads. Both tests index the same cached
 * execution list, so their expectations depend on the order executions() creates them in.
 */
package elnenia.com.stock365.mobile.accountInfo.executionList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import broker.BrokerState;
import broker.Trading;
import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.base.TabScreenActivity;

/**
 * The execution history (YakujoHistoryActivity), its search and one execution's detail, against the broker
 * stand-in. EXE13's executions come from orders and a netting made in the stand-in (the screens that make
 * them have their own tests): a new buy of 2 NKY, a new sell of 1 DAX, 1 NKY closed, a new sell of 1 NKY,
 * then the NKY buy netted against it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExecutionListTest {

    /**
     * Set on the first call to executions() and returned unchanged on later calls.
     */
    private static List<Trading.Execution> made;

    /**
     * The order of steps fixes the indexes: position 0 is the NKY buy, and after the DAX sell
     * takes index 1, the new NKY sell is index 2.
     */
    private static synchronized List<Trading.Execution> executions() throws Exception {
        if (made != null) return made;
        BrokerState s = AppDriver.broker();
        BrokerState.Account a = s.accounts.get("EXE13");
        Trading t = Trading.of(s);
        t.place(a, Trading.KIND_SINGLE, order("NKY/JPY", Trading.BUY, 20));
        t.place(a, Trading.KIND_SINGLE, order("DAX/JPY", Trading.SELL, 10));
        // The buy is captured before its partial close, so its contract and sub number can be used
        // for the close and the netting.
        Trading.Position buy = t.book(a).positions.get(0);
        Trading.Order close = order("NKY/JPY", Trading.SELL, 10);
        close.isClose = Trading.CLOSE;
        // Closes 10 of the buy's 20, leaving 10 open.
        close.closes.add(new Trading.Closing(buy.contractId, buy.subNo, 10));
        t.place(a, Trading.KIND_SINGLE, close);
        t.place(a, Trading.KIND_SINGLE, order("NKY/JPY", Trading.SELL, 10));
        Trading.Position sell = t.book(a).positions.get(2);
        // Nets the buy's remaining 10 against the new sell's 10, which yields the two netting
        // executions.
        t.net(a, buy.contractId, buy.subNo, List.of(new Trading.Closing(sell.contractId, sell.subNo, 10)));
        // The book is copied while holding the state's lock, so the list is not read while it is
        // being written.
        synchronized (s) {
            made = new ArrayList<>(t.book(a).executions);
        }
        return made;
    }

    private static Trading.Order order(String pair, String side, long amount) {
        Trading.Order o = new Trading.Order();
        o.pair = pair;
        o.side = side;
        // Market orders need neither a price nor an expiration, so neither is set.
        o.orderType = Trading.MARKET;
        o.amount = amount;
        return o;
    }

    private static YakujoHistoryActivity open() throws Exception {
        TabScreenActivity tabs = AppDriver.login("EXE13", "pass1234");
        tabs.findViewById(R.id.reference).performClick();
        AppDriver.idle(100);
        tabs.findViewById(R.id.yakujo_history).performClick();
        return loaded(AppDriver.next(YakujoHistoryActivity.class));
    }

    private static YakujoHistoryActivity loaded(YakujoHistoryActivity a) throws InterruptedException {
        AppDriver.idle(1200);
        // Only the overlay is awaited, not rows, because a search may rightly return an empty
        // list.
        AppDriver.waitUntil("the executions", () -> a.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return a;
    }

    private static List<YakujoInfo> rows(YakujoHistoryActivity a) {
        ListView list = a.findViewById(R.id.yakujo_list);
        List<YakujoInfo> out = new ArrayList<>();
        // The adapter's items are YakujoInfo objects, so their fields can be compared directly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((YakujoInfo) list.getAdapter().getItem(i));
        return out;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String yen(BigDecimal... v) {
        // Sums its arguments and formats them with grouping: 1500 and -300 give "1,200", and no
        // arguments give "0". longValueExact throws on a fraction or an overflow.
        return String.format("%,d", List.of(v).stream().reduce(BigDecimal.ZERO, BigDecimal::add).longValueExact());
    }

    @Test
    public void historyWithTotalsNettingRowsAndDetail() throws Exception {
        List<Trading.Execution> e = executions();
        YakujoHistoryActivity history = open();
        List<YakujoInfo> rows = rows(history);
        // newest first: the two netting rows, the new sell, the close, the new DAX sell, the new buy
        assertEquals(6, rows.size());
        assertEquals(List.of("建玉整理", "建玉整理", "成行", "成行", "成行", "成行"), rows.stream().map(YakujoInfo::getShikkoCnd).toList());
        assertEquals(List.of("決済買", "決済売", "新規売", "決済売", "新規売", "新規買"),
                rows.stream().map(r -> r.getShinkiKessaiKbn() + r.getBaibaiKbn()).toList());
        // Row 2 is the new NKY sell; an opening trade has no counterpart price or P&L, so both
        // show "-".
        assertEquals(List.of("日経225", "1", "-", "-"), List.of(rows.get(2).getShohinCD(), rows.get(2).getYakujyoNum(),
                rows.get(2).getKessaiAiteYakujoKakaku(), rows.get(2).getKawaseSoneki()));
        // The trade P&L total adds the close (execution 2) and the netting execution at index 5.
        assertEquals(yen(e.get(2).settlePl, e.get(5).settlePl), text(history, R.id.sum_baibai_soneki));
        assertEquals("0", text(history, R.id.sum_kinri_haitou));
        assertEquals("0", text(history, R.id.sum_tesu_ryo));

        // one execution's detail: the netting row that closed the sell
        ListView list = history.findViewById(R.id.yakujo_list);
        // Position 0 is the newest row, the netting execution at index 5 that closed the sell.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        YakujoDetailActivity detail = AppDriver.next(YakujoDetailActivity.class);
        Trading.Execution n = e.get(5);
        assertEquals(List.of(n.id, "日経225", "決済", "買", "1", "建玉整理", String.format("%,d", n.price),
                        String.format("%,d", n.contractPrice), yen(n.settlePl)),
                List.of(text(detail, R.id.yakujo_no), text(detail, R.id.shohin), text(detail, R.id.shinki_kessai),
                        text(detail, R.id.baibai), text(detail, R.id.yakujo_num), text(detail, R.id.shikko_cnd),
                        text(detail, R.id.yakujo_kakaku), text(detail, R.id.kessai_aite_yakujo_kakaku),
                        text(detail, R.id.kawase_soneki)));
    }

    /** Taps a date button and picks the date in the date picker it opens. */
    private static void pickDate(YakujoHistorySearchActivity a, int button, LocalDate date) throws InterruptedException {
        a.findViewById(button).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(50);
    }

    /** Opens the search screen, sets it up, searches and reloads the history with the result. */
    private static List<YakujoInfo> search(YakujoHistoryActivity history, int type, int kind, int side, LocalDate day)
            throws Exception {
        history.findViewById(R.id.btn_search).performClick();
        YakujoHistorySearchActivity search = AppDriver.next(YakujoHistorySearchActivity.class);
        ((Spinner) search.findViewById(R.id.currency_spin)).setSelection(type);
        ((Spinner) search.findViewById(R.id.new_kessai_spin)).setSelection(kind);
        ((Spinner) search.findViewById(R.id.baibai_spin)).setSelection(side);
        // Idling lets the three spinners' listeners run before the dates are set.
        AppDriver.idle(100);
        // From and to are the same day, so the search covers that single day.
        pickDate(search, R.id.btn_from_date, day);
        pickDate(search, R.id.btn_to_date, day);
        search.findViewById(R.id.search_button).performClick();
        // The history is paused and then given the search result directly, and resuming it reloads
        // the list.
        AppDriver.controller(YakujoHistoryActivity.class).pause();
        shadowOf(history).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppDriver.controller(YakujoHistoryActivity.class).resume();
        return rows(loaded(history));
    }

    @Test
    public void searchByKindSideTypeAndDates() throws Exception {
        List<Trading.Execution> e = executions();
        YakujoHistoryActivity history = open();
        // The executions were placed during this run, which is why the search uses the current
        // date.
        LocalDate today = LocalDate.now();
        // type 1 (日経225), 決済, 売, today: the close and the netting row that closed the buy
        List<YakujoInfo> rows = search(history, 1, 1, 1, today);
        // Newest first: the netting execution that closed the buy (4) comes before the close (2).
        assertEquals(List.of(e.get(4).id, e.get(2).id), rows.stream().map(YakujoInfo::getYakujoSeiritsuNo).toList());
        assertEquals(yen(e.get(2).settlePl, e.get(4).settlePl), text(history, R.id.sum_baibai_soneki));
        // all kinds, sides and types, a week ago: nothing
        assertEquals(0, search(history, 0, 0, 0, today.minusDays(7)).size());
    }
}
