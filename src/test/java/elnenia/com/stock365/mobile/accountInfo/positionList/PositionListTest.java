/*
 * Runs the position list end to end under Robolectric. Positions are opened either by streaming
 * orders through the Trade tab UI or by market orders placed straight into BrokerState through
 * Trading. Each screen is opened and then settled through loaded, which waits for the progress bar
 * to be GONE, and its rows are read back as PositionInfo items from the adapter. pl recomputes
 * each row's valuation from its own fields as a cross-check. Every read or change of an account's
 * book holds the BrokerServer.state() monitor.
 */
package elnenia.com.stock365.mobile.accountInfo.positionList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import broker.BrokerServer;
import broker.BrokerState;
import broker.Trading;
import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.executionList.YakujoHistoryActivity;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ItemsForCalcHyokaSoneki;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

/**
 * The position list (PositionListActivity) with its search, netting (TategyokuSeiriActivity) and close-all,
 * against the broker stand-in: POS13 opens its positions on the Trade tab, SRC13, NET13 and ALL13 get theirs
 * from market orders placed in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionListTest {



    /** A streaming order on the Trade tab (its first product): quantity, then Ask (buy) or Bid (sell); waits for the accepted screen. */
    private static void stream(TabScreenActivity tabs, View trade, String lots, boolean buy) throws Exception {
        // Gives the tab time to settle before the order kind is changed, so the selection applies
        // to a laid-out form.
        AppDriver.idle(300);
        ((Spinner) trade.findViewById(R.id.orderkind_spin)).setSelection(4);
        // A lot count typed or a button tapped while the form is still loading would not reach the
        // order, so the helper waits for the progress layout to hide and the buy button to enable.
        AppDriver.waitUntil("the order input", () -> !trade.findViewById(R.id.progress_layout).isShown()
                && trade.findViewById(R.id.blue_button).isEnabled());
        AppDriver.pad(tabs, trade.findViewById(R.id.stream_num), lots);
        // The blue button buys and the red button sells, so the one flag picks the side.
        trade.findViewById(buy ? R.id.blue_button : R.id.red_button).performClick();
        // The accepted screen carries btn_to_trade and btn_to_position_list, which the caller taps
        // next.
        AppDriver.waitUntil("the accepted screen", () -> trade.findViewById(R.id.order_completed_buttons).isShown());
    }

    /** Market orders placed in the stand-in for the account: {pair, side, lots} each. */
    private static void market(String account, String[]... orders) throws Exception {
        BrokerState s = AppDriver.broker();
        // Orders are placed in argument order, and the list shows positions newest first, so this
        // order fixes which row index each position gets.
        for (String[] x : orders) {
            Trading.Order o = new Trading.Order();
            o.pair = x[0];
            o.side = x[1];
            o.orderType = Trading.MARKET;
            // Lots are scaled by the product's trade unit. For example, "2" lots at a unit of "10"
            // gives an amount of 20. A non-numeric lot count or unit throws NumberFormatException.
            o.amount = Long.parseLong(x[2]) * Long.parseLong(s.products.get(x[0]).tradeUnit);
            Trading.of(s).place(s.accounts.get(account), Trading.KIND_SINGLE, o);
        }
    }

    private static Trading.Book book(String account) {
        BrokerState s = BrokerServer.state();
        // Callers hold the BrokerServer.state() monitor around any use of the returned book.
        return Trading.of(s).book(s.accounts.get(account));
    }

    /** Opens the position list from the Reference tab and waits for its rows. */
    private static PositionListActivity open(String account) throws Exception {
        TabScreenActivity tabs = AppDriver.login(account, "pass1234");
        tabs.findViewById(R.id.reference).performClick();
        AppDriver.idle(100);
        // The Reference tab has to be showing before its position_list entry can be tapped, which
        // is why the idle comes first.
        tabs.findViewById(R.id.position_list).performClick();
        return loaded(AppDriver.next(PositionListActivity.class));
    }

    private static PositionListActivity loaded(PositionListActivity a) throws InterruptedException {
        // Without this pause, a reload started just before could pass the wait while its progress
        // bar is not yet shown. loaded is reused after update, search and close-all on the same
        // activity for that reason.
        AppDriver.idle(600);
        AppDriver.waitUntil("the positions", () -> a.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return a;
    }

    private static List<PositionInfo> rows(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        List<PositionInfo> out = new ArrayList<>();
        // Reads the adapter's data items rather than child views, so every row counts, laid out or
        // not. The netting screen's list also holds PositionInfo, so the same helper serves it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((PositionInfo) list.getAdapter().getItem(i));
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** (rate - price) x lots x unit, negated for a sell, rounded to yen. */
    private static long pl(PositionInfo p) {
        // Thousand separators are stripped before parsing. For example, a rate of "38,120" against
        // a price of "38,000" gives a difference of 120.
        BigDecimal diff = new BigDecimal(p.getKessaiRate().replace(",", "")).subtract(new BigDecimal(p.getYakujoKakakuKin().replace(",", "")));
        // Continuing the example, 120 × 2 lots × a unit of 10 = 2400, rounded half-up to whole
        // yen.
        long v = diff.multiply(new BigDecimal(p.getPositionNum())).multiply(ProductsInfo.getInstance().getTradeUnit(p.getShohinCd()))
                .setScale(0, RoundingMode.HALF_UP).longValueExact();
        // A sell gains when the rate falls, so the same figure is negated, giving -2400.
        return p.getBaibaiKbn() == FXConstCommon.BaibaiKbnEnum.SELL ? -v : v;
    }

    @Test
    public void positionsOpenedOnTheTradeTabShowLivePlSwapAndTotals() throws Exception {
        TabScreenActivity tabs = AppDriver.login("POS13", "pass1234");
        tabs.findViewById(R.id.trade).performClick();
        AppDriver.waitUntil("the Trade tab", () -> tabs.getTradeTabFragment() != null && tabs.getTradeTabFragment().getView() != null);
        View trade = tabs.getTradeTabFragment().getView();
        // A 2-lot buy and then a 1-lot sell of the first product, with a return to the order form
        // in between.
        stream(tabs, trade, "2", true);
        trade.findViewById(R.id.btn_to_trade).performClick();
        stream(tabs, trade, "1", false);
        trade.findViewById(R.id.btn_to_position_list).performClick();
        PositionListActivity list = loaded(AppDriver.next(PositionListActivity.class));

        List<PositionInfo> rows = rows(list, R.id.position_list);
        assertEquals(2, rows.size());
        // Newest first, so the later sell is row 0 and the buy is row 1.
        PositionInfo sell = rows.get(0), buy = rows.get(1);
        synchronized (BrokerServer.state()) {
            List<Trading.Position> held = book("POS13").positions;
            assertEquals(List.of("NKY/JPY", "2", "NKY/JPY", "1"), List.of(buy.getShohinCd(), buy.getPositionNum(), sell.getShohinCd(), sell.getPositionNum()));
            // The book keeps opening order, so held.get(0) is the buy. Its long price appears on
            // the row grouped with commas.
            assertEquals(String.format("%,d", held.get(0).price), buy.getYakujoKakakuKin());
            assertEquals(String.format("%,d", held.get(1).price), sell.getYakujoKakakuKin());
        }
        // the P/L follows the pushed prices, with the totals
        String first = buy.getKessaiRate();
        // Waiting for the pushed rate to change makes the checks below test a recomputed P/L, not
        // the values from the first load.
        AppDriver.waitUntil("a price move", () -> !buy.getKessaiRate().equals(first));
        // Each row's P/L is a plain integer string, while the total below is comma-grouped.
        assertEquals(pl(buy), Long.parseLong(buy.getHyokaSonekiKin()));
        assertEquals(pl(sell), Long.parseLong(sell.getHyokaSonekiKin()));
        assertEquals(String.format("%,d", pl(buy) + pl(sell)), text(list, R.id.sum_soneki));
        // 2 + 1 lots.
        assertEquals("3", text(list, R.id.sum_position));
        // With one buy position, the buy average is simply its price.
        assertEquals(buy.getYakujoKakakuKin(), text(list, R.id.buy_avgprice));

        // swap accrued overnight in the back office shows after an update, with its total
        synchronized (BrokerServer.state()) {
            // Book index 0 is the buy and index 1 is the sell, so the swap total is 250 - 100 =
            // 150.
            book("POS13").positions.get(0).swap = new BigDecimal("250");
            book("POS13").positions.get(1).swap = new BigDecimal("-100");
        }
        list.findViewById(R.id.button_update).performClick();
        loaded(list);
        assertEquals("150", text(list, R.id.sum_swap));
        // Row 0 is the sell, which carries the -100.
        assertEquals("-100", rows(list, R.id.position_list).get(0).getSpKin());

        // select all, then one row off
        list.findViewById(R.id.btn_select).performClick();
        assertTrue(rows(list, R.id.position_list).stream().allMatch(PositionInfo::isSelected));
        ListView lv = list.findViewById(R.id.position_list);
        // A view built by the adapter for row 0 is bound to that row's item, so tapping its select
        // box changes the item itself.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.select).performClick();
        assertFalse(rows(list, R.id.position_list).get(0).isSelected());
        // With one row off, the select-all button no longer shows as selected.
        assertFalse(list.findViewById(R.id.btn_select).isSelected());
    }

    @Test
    public void crossPairIsValuedThroughItsYenPair() {
        PositionInfo p = new PositionInfo();
        p.setShohinCd("EUR/USD");
        p.setBaibaiKbn(FXConstCommon.BaibaiKbnEnum.SELL);
        p.setPositionNum("50");
        p.setYakujoKakakuKin("1.1000");
        ItemsForCalcHyokaSoneki eur = new ItemsForCalcHyokaSoneki(), usd = new ItemsForCalcHyokaSoneki();
        eur.setSellSairyoKehai("1.0990");
        usd.setBuySairyoKehai("150.00");
        usd.setSellSairyoKehai("150.02");
        assertTrue(FXCommonUtil.calcHyokaSoneki(p, Map.of("EUR/USD", eur, "USD/JPY", usd), false));
        // (1.0990 - 1.1000) x 50 = -0.05 USD, at the USD/JPY mid 150.01: -7.5005 yen, a gain for the sell
        assertEquals("8", p.getHyokaSonekiKin());
        // a yen pair with a trade price only is valued at that price
        usd = new ItemsForCalcHyokaSoneki();
        // Valued at 150.00: -0.05 × 150 = -7.5 yen, negated for the sell, which also shows as "8".
        usd.setTradePrice("150.00");
        assertTrue(FXCommonUtil.calcHyokaSoneki(p, Map.of("EUR/USD", eur, "USD/JPY", usd), false));
        assertEquals("8", p.getHyokaSonekiKin());
        // Without a USD/JPY entry there is no yen rate to convert through, and the call reports
        // false.
        assertFalse(FXCommonUtil.calcHyokaSoneki(p, Map.of("EUR/USD", eur), false));
    }

    @Test
    public void searchByProductAndSide() throws Exception {
        market("SRC13", new String[] {"NKY/JPY", Trading.BUY, "2"}, new String[] {"NKY/JPY", Trading.SELL, "1"},
                new String[] {"DAX/JPY", Trading.BUY, "1"});
        PositionListActivity list = open("SRC13");
        assertEquals(3, rows(list, R.id.position_list).size());
        // Here the buy rows span NKY/JPY and DAX/JPY, and the buy average shows "-".
        assertEquals("-", text(list, R.id.buy_avgprice));

        list.findViewById(R.id.tategyoku_search).performClick();
        PositionSearchActivity search = AppDriver.next(PositionSearchActivity.class);
        ((Spinner) search.findViewById(R.id.currey_spin)).setSelection(1);
        ((Spinner) search.findViewById(R.id.baibai_spinner)).setSelection(2);
        // Lets the spinners' selection listeners run before the search is tapped.
        AppDriver.idle(100);
        search.findViewById(R.id.btn_search).performClick();
        // Robolectric does not hand the search screen's result back on its own, so the list is
        // paused, given the result and resumed, as when it returns to the front.
        AppDriver.controller(PositionListActivity.class).pause();
        shadowOf(list).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppDriver.controller(PositionListActivity.class).resume();
        loaded(list);
        List<PositionInfo> rows = rows(list, R.id.position_list);
        assertEquals(1, rows.size());
        assertEquals(List.of("NKY/JPY", FXConstCommon.BaibaiKbnEnum.SELL), List.of(rows.get(0).getShohinCd(), rows.get(0).getBaibaiKbn()));
        assertEquals(rows.get(0).getYakujoKakakuKin(), text(list, R.id.sell_avgprice));
    }

    @Test
    public void nettingBuyAgainstSells() throws Exception {
        market("NET13", new String[] {"NKY/JPY", Trading.BUY, "3"}, new String[] {"NKY/JPY", Trading.SELL, "1"},
                new String[] {"NKY/JPY", Trading.SELL, "1"}, new String[] {"DAX/JPY", Trading.SELL, "1"});
        PositionListActivity list = open("NET13");
        ListView lv = list.findViewById(R.id.position_list);
        // rows newest first: DAX sell, NKY sell, NKY sell, NKY buy
        // a buy of one product with a sell of another, then buys only: refused on the list
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.select).performClick();
        lv.getAdapter().getView(3, null, lv).findViewById(R.id.select).performClick();
        list.findViewById(R.id.tategyoku_seiri).performClick();
        assertEquals("異なる銘柄の建玉は同時に選択できません。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Unticking row 0 leaves only the buy, which gives the second refusal.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.select).performClick();
        list.findViewById(R.id.tategyoku_seiri).performClick();
        assertEquals("売建玉と買建玉を両方選択してください。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Rows 1 and 2 are the two NKY/JPY sells, and together with the buy they make a valid
        // netting.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.select).performClick();
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.select).performClick();
        list.findViewById(R.id.tategyoku_seiri).performClick();
        TategyokuSeiriActivity seiri = AppDriver.next(TategyokuSeiriActivity.class);
        // The header shows the product name, the buy side and the buy's 3 lots.
        assertEquals(List.of("日経225", "買", "3"), List.of(text(seiri, R.id.shohincd), text(seiri, R.id.shinki_baibai),
                text(seiri, R.id.shinki_can_shinsei_num)));
        assertEquals(2, rows(seiri, R.id.positon_list).size());
        long buyPrice, sellPrices;
        synchronized (BrokerServer.state()) {
            List<Trading.Position> held = book("NET13").positions;
            buyPrice = held.get(0).price;
            // In book order, index 0 is the 3-lot buy and indexes 1 and 2 are the two sells.
            sellPrices = held.get(1).price + held.get(2).price;
        }
        seiri.findViewById(R.id.btn_touroku).performClick();
        AppDriver.waitUntil("the netting", () -> seiri.findViewById(R.id.layout_uketuke).isShown());

        List<Trading.Execution> made;
        synchronized (BrokerServer.state()) {
            Trading.Book b = book("NET13");
            assertEquals(2, b.positions.size());
            // Two positions remain: what is left of the buy, and the DAX/JPY sell. An amount of 10
            // is the one lot left of the three.
            assertEquals(List.of(Trading.BUY, 10L), List.of(b.positions.get(0).side, b.positions.get(0).amount));
            // Executions 0 to 3 are the four market opens, so the netting adds everything from
            // index 4. The copy lets the checks run outside the lock.
            made = List.copyOf(b.executions.subList(4, b.executions.size()));
        }
        assertEquals(4, made.size());
        assertTrue(made.stream().allMatch(e -> e.specialType.equals("5") && e.isClose.equals(Trading.CLOSE)));
        // Each sell is matched against the buy price, one lot of the unit each. For example, a buy
        // at 38,000 with sells at 38,050 and 37,990 gives (76,040 - 76,000) × 10 = 400.
        assertEquals((sellPrices - 2 * buyPrice) * 10,
                made.stream().map(e -> e.settlePl).reduce(BigDecimal.ZERO, BigDecimal::add).longValueExact());

        // to the execution history: the netting rows show as such
        seiri.findViewById(R.id.btn_to_yakujyo_history).performClick();
        YakujoHistoryActivity history = AppDriver.next(YakujoHistoryActivity.class);
        // 8 rows: the four opens plus the four netting executions.
        AppDriver.waitUntil("the executions", () -> ((ListView) history.findViewById(R.id.yakujo_list)).getAdapter().getCount() == 8);
    }

    @Test
    public void closeAllAfterTheConfirmPanel() throws Exception {
        market("ALL13", new String[] {"NKY/JPY", Trading.BUY, "2"}, new String[] {"DAX/JPY", Trading.SELL, "1"});
        PositionListActivity list = open("ALL13");
        assertEquals(2, rows(list, R.id.position_list).size());
        list.findViewById(R.id.all_kessai).performClick();
        // Close-all first swaps the list for a confirm panel with its own button.
        assertTrue(list.findViewById(R.id.btn_all_kessai).isShown());
        assertFalse(list.findViewById(R.id.position_list).isShown());
        ((TextView) list.findViewById(R.id.edit_trade_pw)).setText("trade99");
        list.findViewById(R.id.btn_all_kessai).performClick();
        AppDriver.waitUntil("the accepted message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "一括決済注文を受け付けました。".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // the list reloads with its controls held
        assertEquals(View.VISIBLE, list.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(list.findViewById(R.id.button_update).isEnabled());
        loaded(list);
        assertEquals(0, rows(list, R.id.position_list).size());
        assertEquals("0", text(list, R.id.sum_position));
        synchronized (BrokerServer.state()) {
            Trading.Book b = book("ALL13");
            assertEquals(0, b.positions.size());
            // Executions 0 and 1 are the opens. Closing the NKY/JPY buy takes a sell and closing
            // the DAX/JPY sell takes a buy, in that order.
            assertEquals(List.of(Trading.SELL, Trading.BUY), b.executions.subList(2, 4).stream().map(e -> e.side).toList());
            assertTrue(b.executions.subList(2, 4).stream().allMatch(e -> e.isClose.equals(Trading.CLOSE)));
        }
    }
}
