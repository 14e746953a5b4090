/*
 * Logs in to a test account, opens each screen of the Reference tab and checks the rows it
 * renders, with each row read as a string of cells joined by " | ". Orders are placed through
 * Trading on the shared BrokerState before login, so the screens load them as they open. The open,
 * loaded and pickDate helpers carry every test: open switches tab and taps, loaded blocks until
 * the list is filled, and pickDate drives a date dialog. Search screens hand their result back
 * through receiveResult while the calling screen is paused, and resuming it triggers the reload
 * the test then waits for.
 */
package elnenia.com.stock365.mobile.accountInfo;

import static elnenia.com.stock365.mobile.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import broker.BrokerState;
import broker.Trading;
import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.accountMargin.SyoukokinJokyoActivity;
import elnenia.com.stock365.mobile.accountInfo.kinri.KinriHaitouActivity;
import elnenia.com.stock365.mobile.accountInfo.marginList.ShohinActivity;
import elnenia.com.stock365.mobile.accountInfo.marketRate.SobaActivity;
import elnenia.com.stock365.mobile.accountInfo.marketRate.SobaSearchActivity;
import elnenia.com.stock365.mobile.accountInfo.nyusyukin.NyusyukinHistoryActivity;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.util.GlobalInfo;

/** The Reference tab's account-money and market screens, each opened from the tab against the broker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /** Taps a button of the Reference tab and brings up the screen it starts. */
    public static <T extends Activity> T open(TabScreenActivity tabs, int button, Class<T> type) throws Exception {
        // The tab is switched and the looper idled first, so the second tap reaches a button on
        // the page now showing.
        tabs.findViewById(R.id.reference).performClick();
        AppDriver.idle(100);
        tabs.findViewById(button).performClick();
        return AppDriver.next(type);
    }


    /** Waits until the list has rows and its progress overlay is gone. */
    public static List<String> loaded(Activity a, int listId) throws InterruptedException {
        ListView list = a.findViewById(listId);
        // Both conditions must hold, so the wait can never end on an empty list, even once the
        // overlay has gone.
        AppDriver.waitUntil("the rows of " + a.getClass().getSimpleName(), () -> list.getAdapter().getCount() > 0
                && a.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return rows(list);
    }

    /** Taps a date button and picks the date in the date picker it opens. */
    static void pickDate(Activity a, int button, LocalDate date) throws InterruptedException {
        a.findViewById(button).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so March goes in as 2 while the day is passed
        // unchanged.
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }

    private static String ymd(LocalDate d) {
        // Zero-pads month and day: month 3, day 5 gives "…/03/05", the form the screens print
        // dates in.
        return String.format("%d/%02d/%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    private static long yen(String text) {
        // Strips grouping commas and the yen sign: "1,234,567円" gives 1234567, and a leading minus
        // survives for parseLong.
        return Long.parseLong(text.replace(",", "").replace("円", ""));
    }

    @Test
    public void marginStatusFollowsPositionsAndWorkingOrders() throws Exception {
        BrokerState s = AppDriver.broker();
        BrokerState.Account a = s.accounts.get("MRG14");
        Trading t = Trading.of(s);
        // Both orders go in before login, so the margin screen loads them at its first fetch.
        t.place(a, Trading.KIND_SINGLE, order(Trading.MARKET, 20, 0));   // 2 lots held
        t.place(a, Trading.KIND_SINGLE, order(Trading.LIMIT, 10, 5));    // 1 lot working far below the price
        TabScreenActivity tabs = AppDriver.login("MRG14", "pass1234");
        SyoukokinJokyoActivity screen = open(tabs, R.id.syokokin_jokyo, SyoukokinJokyoActivity.class);
        Map<String, String> f = new LinkedHashMap<>();
        // The first cell of each row is the label and the second its value; a repeated label keeps
        // its last value.
        for (String row : loaded(screen, R.id.kouza_list)) f.put(row.split(" \\| ")[0], row.split(" \\| ")[1]);

        // group 2 of MRG14: 10 % of a lot's notional 38,500 x 10 at the last settlement
        assertEquals("77,000", f.get("建玉必要証拠金"));
        // The working one-lot limit order needs one lot's margin, half of the two held lots'
        // 77,000.
        assertEquals("38,500", f.get("発注必要証拠金"));
        assertEquals("1,000,000", f.get("受入証拠金"));
        assertEquals("1,000,000", f.get("預り金"));
        long effective = yen(f.get("有効証拠金"));
        assertEquals(1000000 + yen(f.get("未受渡損益")), effective);
        // 115,500 is 77,000 for the positions plus 38,500 for the working order, both taken from
        // the effective margin.
        assertEquals(effective - 115500, yen(f.get("発注可能額")));
        assertEquals(effective - 115500, yen(f.get("出金可能額")));
        // The ratio is effective × 100 / 77,000, cut to two decimals. For example, 1,000,000 gives
        // 1298.7012…, shown as "1,298.70%".
        assertEquals(String.format("%,.2f%%", new BigDecimal(effective * 100).divide(BigDecimal.valueOf(77000), 2, RoundingMode.DOWN)),
                f.get("純資産比率"));

        // back: the tab screen is current again
        screen.findViewById(R.id.btn_back).performClick();
        // GlobalInfo tracks the current activity, and after back it must point at the very same
        // tab screen instance.
        assertSame(tabs, ((GlobalInfo) screen.getApplication()).getCurrentActivity());
    }

    /**
     * A no-limit NKY/JPY buy; price is ignored for market orders, and an amount of 10 is one lot.
     */
    private static Trading.Order order(String type, long amount, long price) {
        Trading.Order o = new Trading.Order();
        o.pair = "NKY/JPY";
        o.side = Trading.BUY;
        o.orderType = type;
        o.amount = amount;
        o.price = price;
        o.expirationType = Trading.NO_LIMIT;
        return o;
    }

    @Test
    public void productListShowsTheAccountsMarginGroup() throws Exception {
        ShohinActivity screen = open(AppDriver.login("MRG14", "pass1234"), R.id.shohin, ShohinActivity.class);
        List<String> rows = loaded(screen, R.id.shohin_list);
        // The first row is the index product, whose margin matches the per-lot 38,500 used by the
        // margin test.
        assertEquals("日経225 | 取引単位 | 10 | 呼値 | 5ポイント | 必要証拠金 | 38,500", rows.get(0));
        // The whole list goes into the failure message, since the USD/JPY row may sit at any
        // position.
        assertTrue(rows.toString(), rows.contains("米ドル/円 | 取引単位 | 10,000 | 呼値 | 0.001ポイント | 必要証拠金 | 150,200"));
    }

    @Test
    public void marketTableForADateAndProduct() throws Exception {
        SobaActivity soba = open(AppDriver.login("MRG14", "pass1234"), R.id.soba, SobaActivity.class);
        List<String> today = loaded(soba, R.id.soba_list);
        // the front date is not settled yet: a latest price, no settlement price or swap
        assertTrue(today.get(0), today.get(0).matches("日経225 \\| 約定価格 \\| [0-9,]+ \\| 清算価格 \\| - \\| 金利相当額 \\| - .*"));

        // A week before the front date, far enough back that its prices are settled.
        LocalDate day = AppDriver.broker().frontDate.minusDays(7);
        soba.findViewById(R.id.btn_search).performClick();
        SobaSearchActivity search = AppDriver.next(SobaSearchActivity.class);
        ((Spinner) search.findViewById(R.id.currency_spin)).setSelection(1);
        // Idling lets the spinner's selection listener run before the date is picked.
        AppDriver.idle(100);
        pickDate(search, R.id.search_date, day);
        search.findViewById(R.id.search_button).performClick();
        // The parent is paused, given the search screen's result code and intent, then resumed, so
        // it reloads with the chosen product and date.
        AppDriver.controller(SobaActivity.class).pause();
        shadowOf(soba).receiveResult(search.getIntent(),
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppDriver.controller(SobaActivity.class).resume();
        // The date label changing to the searched day shows the search result has been applied.
        AppDriver.waitUntil("the search", () -> ((TextView) soba.findViewById(R.id.date)).getText().toString().equals(ymd(day)));
        List<String> rows = loaded(soba, R.id.soba_list);
        // Product index 1 on one settled day yields exactly one row, now with a settlement price
        // and a negative interest amount.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("日経225 \\| 約定価格 \\| [0-9,]+ \\| 清算価格 \\| [0-9,]+ \\| 金利相当額 \\| -[0-9,]+ \\| 取引数量 \\| [0-9,]+"));
    }

    @Test
    public void interestAndDividendsByMonth() throws Exception {
        KinriHaitouActivity screen = open(AppDriver.login("MRG14", "pass1234"), R.id.kinri_haitou_gaku, KinriHaitouActivity.class);
        LocalDate front = AppDriver.broker().frontDate;
        // the front date's month: from the front date on nothing is settled yet
        String today = String.format("%02d/%02d", front.getMonthValue(), front.getDayOfMonth());
        assertTrue(loaded(screen, R.id.kinri_list).stream().anyMatch(r -> r.matches("取引日 \\| " + today + ".* 金利相当額 \\| - \\| 配当相当額 \\| -")));

        // The whole previous month, all settled, starting from its first day.
        LocalDate month = front.minusMonths(1).withDayOfMonth(1);
        screen.findViewById(R.id.btn_target_month).performClick();
        // The month picker is an AlertDialog whose content view is a DatePicker; only year and
        // month matter here.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(d).getView()).updateDate(month.getYear(), month.getMonthValue() - 1, 1);
        // Tapping the negative button is what updates the target-month label, as the wait below
        // confirms.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.waitUntil("the month", () -> ((TextView) screen.findViewById(R.id.btn_target_month)).getText().toString()
                .equals(month.getYear() + "年" + month.getMonthValue() + "月"));
        // The update button is re-enabled once the month's rows have arrived.
        AppDriver.waitUntil("the month's rows", () -> screen.findViewById(R.id.button_update).isEnabled());
        List<String> rows = rows(screen.findViewById(R.id.kinri_list));
        int businessDays = 0;
        // Counts Monday to Friday (DayOfWeek values 1 to 5); one row is expected for each such
        // weekday of the month.
        for (LocalDate x = month; x.getMonth() == month.getMonth(); x = x.plusDays(1)) {
            if (x.getDayOfWeek().getValue() <= 5) businessDays++;
        }
        assertEquals(businessDays, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            // 取引日 | MM/dd(曜) | 受渡日 | MM/dd | 日数 | n | 金利相当額 | x | 配当相当額 | y
            String[] c = rows.get(i).split(" \\| ");
            // c[1] is the trade day with its weekday, c[5] the day count, c[7] interest, and c[9]
            // the dividend.
            assertEquals(rows.get(i), c[1].endsWith("(木)") ? "3" : "1", c[5]);   // spot T+1: Thursday's runs over the weekend
            assertTrue(rows.get(i), c[7].startsWith("-"));                        // a buyer of the index pays interest
            assertEquals(rows.get(i), i == rows.size() - 1, !c[9].equals("0"));  // and gets the dividend at the month's end
        }
    }

    @Test
    public void depositHistoryBySubjectAndPeriod() throws Exception {
        NyusyukinHistoryActivity screen = open(AppDriver.login("WDR14", "pass1234"), R.id.nyusyukin_history, NyusyukinHistoryActivity.class);
        LocalDate front = AppDriver.broker().frontDate;
        // the last 5 days by default
        assertTrue(loaded(screen, R.id.nyusyukin_list).contains(ymd(front.minusDays(2)) + " | 入金 | 200,000円"));
        // The default from-date is four days before the front date, so the range covers five days
        // including the front date.
        assertEquals(ymd(front.minusDays(4)), ((TextView) screen.findViewById(R.id.btn_from_date)).getText().toString());

        ((Spinner) screen.findViewById(R.id.subject_spinner)).setSelection(1);
        // With subject index 1 and a from-date 40 days back, the deposit 30 days back now falls
        // inside the range.
        pickDate(screen, R.id.btn_from_date, front.minusDays(40));
        screen.findViewById(R.id.btn_search).performClick();
        AppDriver.idle(100);
        // Exactly those two deposits are returned, newest first, and nothing else matches the
        // subject.
        assertEquals(List.of(ymd(front.minusDays(2)) + " | 入金 | 200,000円", ymd(front.minusDays(30)) + " | 入金 | 800,000円"),
                loaded(screen, R.id.nyusyukin_list));
    }
}
