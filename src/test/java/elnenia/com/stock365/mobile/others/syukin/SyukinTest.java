/*
 * Covers the withdrawal flow for account WDR14, which holds 1,000,000 yen and no positions. It
 * opens the withdrawal screen from Others row 7 and checks the limit. An amount one yen over the
 * limit is refused on the spot, while a request within it goes through the confirm screen, shows
 * in the pending list and lowers the limit. The test then checks the account's deposit and
 * withdrawal history, and cancelling the pending request restores the limit. The confirm helper
 * replays by hand what Android would do between the two activities: pause, result delivery and
 * resume.
 */
package elnenia.com.stock365.mobile.others.syukin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.AccountScreensTest;
import elnenia.com.stock365.mobile.accountInfo.nyusyukin.NyusyukinHistoryActivity;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.others.OthersTabFragment;

/** Withdrawals from the Others tab against the broker stand-in (account WDR14: 1,000,000 yen, no positions). */
@RunWith(RobolectricTestRunner.class)
public class SyukinTest {

    @Test
    public void withdrawalOverTheLimitIsRefusedOneWithinIsListedInTheHistoryAndCancelled() throws Exception {
        TabScreenActivity tabs = AppDriver.login("WDR14", "pass1234");
        tabs.findViewById(R.id.others).performClick();
        AppDriver.idle(100);
        // Same steps as tapRow in OthersTabTest: find the Others fragment and tap row 7, the
        // withdrawal row.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof OthersTabFragment) {
                ListView rows = f.getView().findViewById(android.R.id.list);
                rows.performItemClick(rows.getChildAt(7), 7, 7);
            }
        }
        SyukinActivity syukin = AppDriver.next(SyukinActivity.class);
        TextView limit = syukin.findViewById(R.id.withdrawal_limit);
        // The limit is read only after the screen has loaded, since it is filled from the broker.
        ready(syukin);
        assertEquals("1,000,000円", limit.getText().toString());
        // The due date shown on the screen is kept to check the pending row below.
        String due = ((TextView) syukin.findViewById(R.id.syukin_due_date)).getText().toString();

        ((EditText) syukin.findViewById(R.id.edit_syukin_gaku)).setText("1000001");
        syukin.findViewById(R.id.btn_confirm).performClick();
        // The refusal is shown synchronously on the click, so no wait is needed.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("出金可能額を超えています。", String.valueOf(shadowOf(refused).getMessage()));
        refused.dismiss();

        ((EditText) syukin.findViewById(R.id.edit_syukin_gaku)).setText("300000");
        syukin.findViewById(R.id.btn_confirm).performClick();
        confirm(syukin, "300,000円");
        List<String> rows = AppDriver.rows(syukin.findViewById(R.id.syukin_list));
        assertEquals(1, rows.size());
        // Each row ends with the due date, the amount and the cancel label.
        assertTrue(rows.get(0), rows.get(0).endsWith(" | " + due + " | 300,000円 | 取消"));
        // 1,000,000 − 300,000 = 700,000 left to withdraw.
        assertEquals("700,000円", limit.getText().toString());

        // The request also shows in the account's deposit and withdrawal history, dated on the
        // broker's front date.
        NyusyukinHistoryActivity history = AccountScreensTest.open(tabs, R.id.nyusyukin_history, NyusyukinHistoryActivity.class);
        LocalDate front = AppDriver.broker().frontDate;
        assertEquals(String.format("%d/%02d/%02d | 出金 | 300,000円", front.getYear(), front.getMonthValue(), front.getDayOfMonth()),
                AccountScreensTest.loaded(history, R.id.nyusyukin_list).get(0));

        ListView list = syukin.findViewById(R.id.syukin_list);
        // The view comes from the adapter rather than from getChildAt, so the click works even
        // when the row is not laid out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Cancelling goes through the same confirm screen with the same amount.
        confirm(syukin, "300,000円");
        assertEquals(0, list.getAdapter().getCount());
        // With the request gone, the limit returns to the full 1,000,000.
        assertEquals("1,000,000円", limit.getText().toString());
    }

    /** Waits until the withdrawal screen has loaded. */
    private static void ready(SyukinActivity syukin) throws InterruptedException {
        // The button is enabled and the progress bar gone only after the reload finishes.
        AppDriver.waitUntil("the withdrawal screen", () -> syukin.findViewById(R.id.btn_confirm).isEnabled()
                && syukin.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    /** On the confirm screen the withdrawal screen opened: checks the amount, executes, follows the link back and reloads. */
    private static void confirm(SyukinActivity syukin, String amount) throws Exception {
        SyukinConfirmActivity confirm = AppDriver.next(SyukinConfirmActivity.class);
        assertEquals(amount, ((TextView) confirm.findViewById(R.id.syukin_gaku)).getText().toString());
        // Pauses the covered withdrawal screen as a device would while the confirm screen is in
        // front.
        AppDriver.controller(SyukinActivity.class).pause();
        // Saves the current latest dialog, so the wait only accepts a dialog created by the
        // execute click.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.btn_execute).performClick();
        // The acceptance dialog is recognized by its link back to the withdrawal screen.
        AppDriver.waitUntil("the acceptance", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.to_syukin) != null);
        // The link closes the confirm screen with its result.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.to_syukin).performClick();
        assertTrue(confirm.isFinishing());
        // Robolectric does not deliver results by itself: this hands the confirm screen's result
        // code and intent to the withdrawal screen's onActivityResult.
        shadowOf(syukin).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // Resuming makes the withdrawal screen reload its list and limit, which the final wait
        // awaits.
        AppDriver.controller(SyukinActivity.class).resume();
        ready(syukin);
    }
}
