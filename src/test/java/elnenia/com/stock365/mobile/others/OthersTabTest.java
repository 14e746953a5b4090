/*
 * Runs the Others tab's rows end to end through AppDriver: log in, open the tab, tap a row, and
 * drive the real activities and dialogs against the BrokerServer broker. Covers news, settings,
 * both password changes, notifications, and the feedback and web rows. Each test waits with
 * AppDriver.waitUntil or idle, because screens load their data asynchronously and dialog handlers
 * run on the main looper. Helpers here find the tab fragment, tap list items and press dialog
 * buttons, and every test follows the order login, tapRow, then AppDriver.next for the screen
 * expected to open.
 */
package elnenia.com.stock365.mobile.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import broker.BrokerServer;
import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.base.FxLoginActivity;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.others.changePassword.ChangeLoginPasswordActivity;
import elnenia.com.stock365.mobile.others.changePassword.ChangePasswordActivity;
import elnenia.com.stock365.mobile.others.changePassword.ChangeTradePasswordActivity;
import elnenia.com.stock365.mobile.others.news.NewsActivity;
import elnenia.com.stock365.mobile.others.news.NewsReadActivity;
import elnenia.com.stock365.mobile.others.notice.NotificationActivity;
import elnenia.com.stock365.mobile.others.setting.SettingActivity;

/** The Others tab's rows, each through its real screens against the broker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OthersTabTest {

    /**
     * Shared account for the tests that do not change the login password.
     */
    private static final String ID = "OTHER01";

    /** Opens the Others tab and taps its row (rows: news 0 ... password change 11). */
    private static void tapRow(TabScreenActivity tabs, int row) throws InterruptedException {
        // The tab button must be clicked each time because the tab may have been left for another
        // screen; the idle lets the fragment transaction attach the list.
        tabs.findViewById(R.id.others).performClick();
        AppDriver.idle(100);
        // Only the attached OthersTabFragment's list is tapped; other fragments in the manager are
        // skipped.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof OthersTabFragment) {
                tapItem(f.getView().findViewById(android.R.id.list), row);
            }
        }
    }

    private static void tapItem(ListView list, int row) throws InterruptedException {
        // getChildAt indexes visible rows, so this relies on the list being scrolled to the top
        // with the row laid out; the row number serves as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        AppDriver.idle(100);
    }

    private static AlertDialog waitDialog(String what) throws InterruptedException {
        // Waits for a dialog that is both created and showing, since the latest dialog can exist
        // before show runs.
        AppDriver.waitUntil(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the dialog (its handler runs on the main looper). */
    private static void press(AlertDialog dialog, int button) throws InterruptedException {
        // Dialog buttons only exist once the dialog is shown, which waitDialog has already
        // ensured.
        dialog.getButton(button).performClick();
        AppDriver.idle(100);
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into the text null instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }


    @Test
    public void newsSinceTheDayBeforeLoginAndAnArticle() throws Exception {
        TabScreenActivity tabs = AppDriver.login(ID, "pass1234");
        tapRow(tabs, 0);
        NewsActivity news = AppDriver.next(NewsActivity.class);
        ListView list = news.findViewById(android.R.id.list);
        // The list fills after the broker reply, so the count is read only once it is non-zero.
        AppDriver.waitUntil("the news list", () -> list.getAdapter().getCount() > 0);
        // the stand-in holds news of today, yesterday and five days ago: the last is before the day before login
        assertEquals(2, list.getAdapter().getCount());
        // Lets the rows render their text before the whole screen is dumped.
        AppDriver.idle(200);
        assertTrue(AppDriver.screen(news), AppDriver.screen(news).contains("NYダウ、最高値を更新"));

        // Row 0 is the newest article, whose headline and body the read screen must show.
        tapItem(list, 0);
        NewsReadActivity read = AppDriver.next(NewsReadActivity.class);
        assertEquals("日経平均、反発して始まる", ((TextView) read.findViewById(R.id.news_syosai_headline)).getText().toString());
        assertEquals("東証の寄り付きは買いが優勢。", ((TextView) read.findViewById(R.id.news_syosai_comment)).getText().toString());
    }

    private static SettingActivity openSettings(TabScreenActivity tabs) throws Exception {
        // Robolectric calls a spinner's listener at once on setSelection (a device calls it after layout,
        // when every field is set): use the real selection as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The finally clears the property even when the wait below times out, so later code keeps
        // Robolectric's default spinner behavior.
        try {
            // Row 5 opens the settings screen.
            tapRow(tabs, 5);
            SettingActivity setting = AppDriver.next(SettingActivity.class);
            ListView prices = setting.findViewById(R.id.trigger_mail_price_list);
            // Both conditions are needed: the list can have rows while the progress bar still
            // shows, and fields may still change until it is gone.
            AppDriver.waitUntil("the price-alert list", () -> prices.getAdapter().getCount() > 0
                    && setting.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
            return setting;
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void settingsAreSavedAndComeBackWithThePriceAlertMail() throws Exception {
        TabScreenActivity tabs = AppDriver.login(ID, "pass1234");
        SettingActivity setting = openSettings(tabs);
        CheckBox first = setting.findViewById(R.id.first_mail_check);
        CheckBox second = setting.findViewById(R.id.second_mail_check);
        assertEquals("oth****@mail.example", ((TextView) setting.findViewById(R.id.first_mail_address)).getText().toString());
        // The initial checkbox state comes from the account's saved settings on the broker.
        assertTrue(first.isChecked());
        assertFalse(second.isChecked());

        // AppDriver.pad enters the value through the number pad, as a user would.
        AppDriver.pad(setting, setting.findViewById(R.id.setting_kabu_set), "3");
        // spinners and chosen are parallel arrays, reused after reopening to check each position
        // was restored.
        int[] spinners = {R.id.yukokigen_spin, R.id.rate_chumon_spin, R.id.chart_chumon_spin, R.id.chart_update_spin, R.id.shohin_spin};
        int[] chosen = {2, 3, 1, 2, 4};
        for (int i = 0; i < spinners.length; i++) {
            ((Spinner) setting.findViewById(spinners[i])).setSelection(chosen[i]);
        }
        // Clicks toggle both boxes, so after saving the first mail is off and the second on.
        first.performClick();
        second.performClick();
        ListView prices = setting.findViewById(R.id.trigger_mail_price_list);
        // Lets the price-alert rows lay out before row 0 is read.
        AppDriver.idle(200);
        View nikkei = prices.getChildAt(0);
        assertEquals("日経225", ((TextView) nikkei.findViewById(R.id.setting_price_shohin)).getText().toString());
        int[] cells = {R.id.setting_sell_price1, R.id.setting_sell_price2, R.id.setting_buy_price1, R.id.setting_buy_price2};
        // Sell prices 39000 twice on purpose, to trigger the refusal; buy prices 37000 and 36500.
        String[] values = {"39000", "39000", "37000", "36500"};
        for (int i = 0; i < cells.length; i++) {
            AppDriver.pad(setting, prices.getChildAt(0).findViewById(cells[i]), values[i]);
        }

        // the same sell price twice is refused on the screen
        setting.findViewById(R.id.btn_save).performClick();
        assertEquals("売の通知価格に同じ価格が入力されています。", message(waitDialog("the refusal")));
        // Dismissing the refusal leaves the screen open with the entered values kept.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AppDriver.idle(100);
        // A distinct second sell price makes the save acceptable.
        AppDriver.pad(setting, prices.getChildAt(0).findViewById(R.id.setting_sell_price2), "39500");
        setting.findViewById(R.id.btn_save).performClick();
        AlertDialog done = waitDialog("the save");
        assertEquals("設定を保存しました。", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on the save dialog closes the settings screen.
        assertTrue(setting.isFinishing());

        // the next visit shows what was saved
        setting = openSettings(tabs);
        // Extra idle so the reloaded values reach the fields before they are read.
        AppDriver.idle(200);
        assertEquals("3", ((TextView) setting.findViewById(R.id.setting_kabu_set)).getText().toString());
        for (int i = 0; i < spinners.length; i++) {
            assertEquals(chosen[i], ((Spinner) setting.findViewById(spinners[i])).getSelectedItemPosition());
        }
        assertFalse(((CheckBox) setting.findViewById(R.id.first_mail_check)).isChecked());
        assertTrue(((CheckBox) setting.findViewById(R.id.second_mail_check)).isChecked());
        String screen = AppDriver.screen(setting);
        // The price values are checked as screen text, so any row layout showing them passes.
        assertTrue(screen, screen.contains("39000") && screen.contains("39500") && screen.contains("36500"));
    }

    @Test
    public void loginPasswordChangeIsNeededAtTheNextLogin() throws Exception {
        TabScreenActivity tabs = AppDriver.login("OTHERPW", "pass1234");
        // Row 11 opens the password menu; its item 0 is the login password and item 1 the trading
        // password.
        tapRow(tabs, 11);
        ChangePasswordActivity menu = AppDriver.next(ChangePasswordActivity.class);
        tapItem(menu.findViewById(android.R.id.list), 0);
        ChangeLoginPasswordActivity change = AppDriver.next(ChangeLoginPasswordActivity.class);
        ((EditText) change.findViewById(R.id.edit_old_login_pw)).setText("pass1234");
        ((EditText) change.findViewById(R.id.edit_new_login_pw)).setText("newpass77");
        ((EditText) change.findViewById(R.id.edit_conf_new_login_pw)).setText("newpass78");
        // New and confirmation passwords differ by one character, so the screen refuses before
        // sending.
        change.findViewById(R.id.button_change_login_pass).performClick();
        assertTrue(message(waitDialog("the mismatch")).contains("新しいパスワードと確認用パスワードが一致しません。"));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        ((EditText) change.findViewById(R.id.edit_conf_new_login_pw)).setText("newpass77");
        change.findViewById(R.id.button_change_login_pass).performClick();
        // Finishing of the change screen marks the broker's acceptance.
        AppDriver.waitUntil("the change", change::isFinishing);

        // A fresh login screen proves the change on the next login.
        FxLoginActivity login = AppDriver.start();
        // The old password must now be refused.
        AppDriver.tapLogin(login, "OTHERPW", "pass1234");
        assertTrue(message(waitDialog("the refused login")).contains("パスワードが正しくありません"));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The new password reaches the tab screen; AppDriver.next fails otherwise.
        AppDriver.tapLogin(login, "OTHERPW", "newpass77");
        AppDriver.next(TabScreenActivity.class);
    }

    @Test
    public void tradingPasswordChangeFromItsMenuRow() throws Exception {
        TabScreenActivity tabs = AppDriver.login(ID, "pass1234");
        tapRow(tabs, 11);
        ChangePasswordActivity menu = AppDriver.next(ChangePasswordActivity.class);
        tapItem(menu.findViewById(android.R.id.list), 1);
        ChangeTradePasswordActivity change = AppDriver.next(ChangeTradePasswordActivity.class);
        ((EditText) change.findViewById(R.id.edit_old_trade_pw)).setText("wrong99");
        ((EditText) change.findViewById(R.id.edit_new_trade_pw)).setText("trade77");
        ((EditText) change.findViewById(R.id.edit_conf_new_trade_pw)).setText("trade77");
        change.findViewById(R.id.button_change_trade_pass).performClick();
        assertTrue(message(waitDialog("the refusal")).contains("現在の取引パスワードが正しくありません。"));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        ((EditText) change.findViewById(R.id.edit_old_trade_pw)).setText("trade99");
        change.findViewById(R.id.button_change_trade_pass).performClick();
        AppDriver.waitUntil("the change", change::isFinishing);
        // Reads the broker's own account record to prove the new password was stored.
        assertEquals("trade77", AppDriver.broker().accounts.get(ID).tradingPassword);
    }

    @Test
    public void notificationsNewestFirstAndReadingOne() throws Exception {
        TabScreenActivity tabs = AppDriver.login(ID, "pass1234");
        // Row 4 opens the notifications screen.
        tapRow(tabs, 4);
        NotificationActivity notices = AppDriver.next(NotificationActivity.class);
        ListView list = notices.findViewById(R.id.notification_list);
        // Exactly two notices are expected for this account.
        AppDriver.waitUntil("the notices", () -> list.getAdapter().getCount() == 2);
        // Row 0 is the newest notice; tapping it shows its title and body in a dialog.
        tapItem(list, 0);
        AlertDialog dialog = waitDialog("the notice");
        assertEquals("ご登録内容確認のお願い", String.valueOf(shadowOf(dialog).getTitle()));
        // The body ends with a sentence that names the logged-in account ID.
        assertTrue(message(dialog), message(dialog).endsWith("OTHER01様、ご登録のメールアドレスをご確認ください。"));
    }

    @Test
    public void feedbackMailAndWebRowsOpenAfterTheConfirmDialog() throws Exception {
        TabScreenActivity tabs = AppDriver.login(ID, "pass1234");
        // Row 9 opens the feedback screen.
        tapRow(tabs, 9);
        Activity comment = AppDriver.next(CommentDemandActivity.class);
        TextView link = comment.findViewById(R.id.send_mail_txt);
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        // The span starts its activity through the application context, so the intent is read from
        // the application's shadow.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:feedback@mail.example?subject="));

        String base = BrokerServer.BASE + "/pages/";
        // rows and pages are parallel: each Others row opens the page at the same index.
        int[] rows = {1, 2, 3, 6, 8, 10};
        String[] pages = {"blog", "dividend_calendar", "calendar",
                "withdrawal?hidePayment=true&hideClose=true&type=CFD#/deposits-withdrawals/payment", "manual", "home"};
        for (int i = 0; i < rows.length; i++) {
            tapRow(tabs, rows[i]);
            // Each web row first asks for confirmation in a dialog.
            AlertDialog confirm = waitDialog("the confirm dialog");
            assertEquals("Webサイトを開きますか?", message(confirm));
            // The negative button is the one that opens the site, as the view intent checked below
            // shows.
            press(confirm, DialogInterface.BUTTON_NEGATIVE);
            Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            // The full URL must match, query and fragment included, for the withdrawal page.
            assertEquals(base + pages[i], web.getDataString());
        }
    }
}
