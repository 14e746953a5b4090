/*
 * Drives the launcher's login and the jobs that follow it under Robolectric. Seeded accounts each
 * lead down one path: a normal login, a locked account, an unagreed document, or no trading
 * password yet. BrokerState flags such as appVersion, loginReject and the fraud-alert log are set
 * or read directly, and any flag a test changes is put back in a finally block so later tests see
 * the defaults. Dialog helpers wait on the latest AlertDialog by its message before tapping or
 * reading it. nextView drains started activities until it finds an ACTION_VIEW intent.
 */
package elnenia.com.stock365.mobile.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import broker.BrokerState;
import elnenia.com.stock365.mobile.AppDriver;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.base.docConfirm.ImportantDocConfirmActivity;
import elnenia.com.stock365.mobile.others.ItemBeanOther;
import elnenia.com.stock365.mobile.util.GlobalInfo;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentStatusEnum;
import sinfo.clientagent.impl.AbstractClientAgent;

/** The entry jobs from the launcher FxLoginActivity against the broker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

    private static AlertDialog dialogSaying(int message) throws InterruptedException {
        // The message is matched by contains, so a dialog whose text adds more around the resource
        // string still counts.
        String text = RuntimeEnvironment.getApplication().getString(message);
        AppDriver.waitUntil("a dialog saying " + text, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
        });
        // Re-reads the latest dialog after the wait, so the caller gets the dialog that matched.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the dialog showing that message (the dialog hands the click on through the main looper). */
    private static void tap(int message, int button) throws InterruptedException {
        dialogSaying(message).getButton(button).performClick();
        AppDriver.idle(100);
    }

    private static String dialogText(String what) throws InterruptedException {
        AppDriver.waitUntil(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing it means the next call's isShowing wait cannot match this dialog again.
        d.dismiss();
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static Intent nextView() throws InterruptedException {
        // A lambda cannot assign a local, so the found intent is passed out through a one-slot
        // array.
        Intent[] found = new Intent[1];
        AppDriver.waitUntil("an ACTION_VIEW", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Started activities of other actions are consumed and skipped. They are gone from the
            // queue afterwards.
            while (i != null && !Intent.ACTION_VIEW.equals(i.getAction())) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        return found[0];
    }

    private static List<String> fraudLogins(BrokerState broker, String loginId) {
        // Keeps login reports whose JSON body carries exactly that loginId, and returns their
        // bodies for the callers' result and reason checks.
        return broker.fraudAlerts.stream().filter(a -> a.path().endsWith("/login") && a.body().contains("\"loginId\":\"" + loginId + "\""))
                .map(BrokerState.FraudAlert::body).collect(Collectors.toList());
    }

    @Test
    public void startShowsTheFormOrAsksForUpdateOrMaintenance() throws Exception {
        String form = AppDriver.screen(AppDriver.start());
        assertTrue(form, form.contains("text_version: Ver.5.5.0") && form.contains("ImageView banner: [image]"));

        BrokerState broker = AppDriver.broker();
        // A server version above the app's 5.5.0 brings up the update-required dialog when a login
        // screen starts.
        broker.appVersion = "5.6.0";
        try {
            FxLoginActivity login = Robolectric.buildActivity(FxLoginActivity.class).setup().get();
            tap(R.string.versionup_required, DialogInterface.BUTTON_POSITIVE);
            // The positive button opens the store page as an ACTION_VIEW and finishes the login
            // screen.
            assertTrue(nextView().getDataString().endsWith("/pages/appstore"));
            assertTrue(login.isFinishing());
        } finally {
            broker.appVersion = "5.5.0";
        }

        FxLoginActivity login = AppDriver.start();
        // With loginReject on, a login attempt gets the maintenance dialog, whose positive button
        // closes the screen.
        broker.loginReject = true;
        try {
            AppDriver.tapLogin(login, "U0001", "pass1234");
            tap(R.string.system_maintenance, DialogInterface.BUTTON_POSITIVE);
            assertTrue(login.isFinishing());
        } finally {
            broker.loginReject = false;
        }
    }

    @Test
    public void loginRefusesBadEntriesWrongPasswordAndLockedAccount() throws Exception {
        FxLoginActivity login = AppDriver.start();
        // An empty password is refused on the device with its own message.
        AppDriver.tapLogin(login, "ENTRY01", "");
        assertEquals(login.getString(R.string.invalid_login_pwd), dialogText("the empty password refused"));
        // A 5-character password gets the combined id/password message, also without any server
        // reply.
        AppDriver.tapLogin(login, "ENTRY01", "pass1");
        assertEquals(login.getString(R.string.invalid_login_id_pwd), dialogText("the short password refused"));
        // A well-formed but wrong password is refused with the server's message, as is a locked
        // account.
        AppDriver.tapLogin(login, "ENTRY01", "wrong99");
        assertEquals("ログインIDまたはパスワードが正しくありません。", dialogText("the wrong password refused"));
        AppDriver.tapLogin(login, "LOCK01", "pass1234");
        assertEquals("口座がロックされています。\nお客様サポートへお問い合わせください。", dialogText("the locked account refused"));
        // After each refusal the login button is enabled again for another try.
        assertTrue(login.findViewById(R.id.button_login).isEnabled());
    }

    @Test
    public void loginRemembersIdAndPasswordEncryptedAndOpensTheRateTab() throws Exception {
        FxLoginActivity login = AppDriver.start();
        ((EditText) login.findViewById(R.id.edit_id)).setText("ENTRY01");
        ((EditText) login.findViewById(R.id.edit_pw)).setText("pass1234");
        // Ticks the boxes to remember both the id and the password.
        login.findViewById(R.id.id_check).performClick();
        login.findViewById(R.id.pwd_check).performClick();
        login.findViewById(R.id.button_login).performClick();
        TabScreenActivity tabs = AppDriver.next(TabScreenActivity.class);
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(AppDriver.screen(tabs).contains("label_currecypair_l: 日経225"));

        // A fresh login screen fills both fields from the saved values.
        FxLoginActivity again = AppDriver.start();
        assertEquals("ENTRY01", ((EditText) again.findViewById(R.id.edit_id)).getText().toString());
        assertEquals("pass1234", ((EditText) again.findViewById(R.id.edit_pw)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.pwd_check)).isChecked());
        File prefs = new File(again.getApplicationInfo().dataDir, "shared_prefs/global_save_parameter_key.xml");
        // The saved preferences file holds no plain copy of the password.
        assertFalse(new String(Files.readAllBytes(prefs.toPath()), "UTF-8").contains("pass1234"));
    }

    @Test
    public void importantDocumentsAreReadAndAgreedThenLoginGoesStraightIn() throws Exception {
        FxLoginActivity login = AppDriver.start();
        AppDriver.tapLogin(login, "DOC01", "pass1234");
        // The negative button on the agree prompt opens the documents screen, while the positive
        // button used for DOC02 goes on with the login.
        tap(R.string.need_agree_confirm_msg, DialogInterface.BUTTON_NEGATIVE);
        ImportantDocConfirmActivity docs = AppDriver.next(ImportantDocConfirmActivity.class);
        ListView list = docs.findViewById(R.id.doc_list);
        AppDriver.waitUntil("the document list", () -> list.getChildCount() == 1);
        assertTrue(AppDriver.screen(docs).contains("important_doc: 取引約款"));
        // Agree stays disabled until the document has been opened.
        assertFalse(docs.findViewById(R.id.btn_agree).isEnabled());

        list.getChildAt(0).findViewById(R.id.btn_confirm).performClick();
        Intent pdf = nextView();
        // The PDF is handed to a viewer through the app's content provider, not as a file path.
        assertEquals("content://elnenia.com.stock365.mobile.provider/elnenia_pdf/D001.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());
        byte[] file = Files.readAllBytes(new File(docs.getExternalFilesDir(null), "elnenia_pdf/D001.pdf").toPath());
        // The file written under the external files directory is checked for the PDF header and
        // trailer, read byte for byte as ISO-8859-1.
        assertTrue(new String(file, "ISO-8859-1").startsWith("%PDF-1.4") && new String(file, "ISO-8859-1").endsWith("%%EOF\n"));

        docs.findViewById(R.id.btn_agree).performClick();
        AppDriver.waitUntil("the agreement", docs::isFinishing);
        // The documents screen's result is handed to the login screen by hand, which then goes on
        // to the tabs.
        shadowOf(login).receiveResult(docs.getIntent(), shadowOf(docs).getResultCode(), shadowOf(docs).getResultIntent());
        AppDriver.next(TabScreenActivity.class);
        assertTrue(AppDriver.broker().accounts.get("DOC01").unagreedDocuments.isEmpty());

        // With nothing left to agree to, a second login goes straight to the tabs.
        AppDriver.login("DOC01", "pass1234");
    }

    @Test
    public void firstTradingPasswordIsSetBeforeTheTabs() throws Exception {
        FxLoginActivity login = AppDriver.start();
        AppDriver.tapLogin(login, "NOTP01", "pass1234");
        SetPasswordActivity set = AppDriver.next(SetPasswordActivity.class);
        EditText pw = set.findViewById(R.id.edit_pw);
        EditText conf = set.findViewById(R.id.edit_conf_pw);
        pw.setText("abcd1");
        conf.setText("abcd2");
        set.findViewById(R.id.button_set_pass2).performClick();
        // The mismatch message ends in a newline.
        assertEquals(set.getString(R.string.not_match_set_pwd) + "\n", dialogText("the mismatch refused"));
        pw.setText("abc");
        conf.setText("abc");
        set.findViewById(R.id.button_set_pass2).performClick();
        // "abc" is too short. The message continues past the resource text, hence startsWith.
        assertTrue(dialogText("the short password refused").startsWith(set.getString(R.string.invalid_set_pwd)));

        pw.setText("abcd1");
        conf.setText("abcd1");
        set.findViewById(R.id.button_set_pass2).performClick();
        AppDriver.next(TabScreenActivity.class);
        // The password that was accepted is stored on the broker account.
        assertEquals("abcd1", AppDriver.broker().accounts.get("NOTP01").tradingPassword);
    }

    @Test
    public void eachTabOpensAndBackAsksWhetherToQuit() throws Exception {
        TabScreenActivity tabs = AppDriver.login("U0001", "pass1234");
        int[] buttons = {R.id.chart, R.id.trade, R.id.reference, R.id.others, R.id.rate};
        String[] fragments = {"ChartTabFragment", "TradeTabFragment", "ReferenceTabFragment", "OthersTabFragment", "RateTabFragment"};
        for (int i = 0; i < buttons.length; i++) {
            tabs.findViewById(buttons[i]).performClick();
            AppDriver.idle(300);
            List<String> shown = tabs.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible)
                    .map(f -> f.getClass().getSimpleName()).collect(Collectors.toList());
            // In this click order, each tab button leaves exactly one visible fragment, whose
            // class matches the tab.
            assertEquals(List.of(fragments[i]), shown);
        }
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // On this dialog the positive button keeps the app running, while the logout test's
        // negative button quits.
        tap(R.string.confirm_finish_app, DialogInterface.BUTTON_POSITIVE);
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void backgroundStopsTheAgentAndForegroundRestartsIt() throws Exception {
        GlobalInfo app = (GlobalInfo) AppDriver.login("U0001", "pass1234").getApplication();
        AbstractClientAgent agent = (AbstractClientAgent) ClientAgentContainer.getInstance().getDefaultClientAgent();
        assertEquals(ClientAgentStatusEnum.STARTED, agent.getStatus());
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int observers = process.getObserverCount();
        // LifecycleRegistry ignores an observer that is already added, so an unchanged count
        // proves GlobalInfo was registered at startup.
        process.addObserver(app);
        assertEquals("GlobalInfo already observes the process lifecycle", observers, process.getObserverCount());
        // What ProcessLifecycleOwner calls when the app's last activity stops and when one starts again (the registry
        // itself is not moved: the applications of earlier tests in this JVM observe it too).
        app.onStop(ProcessLifecycleOwner.get());
        assertEquals(ClientAgentStatusEnum.STOPPED, agent.getStatus());
        app.onStart(ProcessLifecycleOwner.get());
        assertEquals(ClientAgentStatusEnum.STARTED, agent.getStatus());
    }

    @Test
    public void logoutFromTheOthersTabEndsTheSession() throws Exception {
        TabScreenActivity tabs = AppDriver.login("U0001", "pass1234");
        tabs.findViewById(R.id.others).performClick();
        AppDriver.idle(300);
        ListView rows = tabs.findViewById(android.R.id.list);
        // Logout is the last row of the Others menu, and its title is checked before the tap.
        int logout = rows.getAdapter().getCount() - 1;
        assertEquals(tabs.getString(R.string.logout), ((ItemBeanOther) rows.getAdapter().getItem(logout)).getMenuTitle());
        rows.performItemClick(null, logout, logout);
        // The negative button ends the session. It stops the client agent, finishes the tabs and
        // kills the app's own process.
        tap(R.string.confirm_finish_app, DialogInterface.BUTTON_NEGATIVE);
        AbstractClientAgent agent = (AbstractClientAgent) ClientAgentContainer.getInstance().getDefaultClientAgent();
        assertEquals(ClientAgentStatusEnum.STOPPED, agent.getStatus());
        assertTrue(tabs.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));

        AppDriver.start();
    }

    @Test
    public void fraudAlertSdkReportsEachLoginTap() throws Exception {
        BrokerState broker = AppDriver.broker();
        // Counts the device-data posts made so far, so the check below looks only at new ones.
        int data = (int) broker.fraudAlerts.stream().filter(a -> a.path().endsWith("/data")).count();
        FxLoginActivity login = AppDriver.start();
        AppDriver.tapLogin(login, "LOCK01", "pass1234");
        // The locked account is reported with its reason, and the wrong password as a failed
        // result.
        AppDriver.waitUntil("the lock reported", () -> fraudLogins(broker, "LOCK01").stream().anyMatch(b -> b.contains("\"reason\":\"accountlock\"")));
        AppDriver.tapLogin(login, "ENTRY01", "wrong99");
        AppDriver.waitUntil("the failure reported", () -> fraudLogins(broker, "ENTRY01").stream().anyMatch(b -> b.contains("\"result\":\"failed\"")));
        // DOC02 has a document it may confirm later: the login goes ahead through the dialog.
        AppDriver.tapLogin(login, "DOC02", "pass1234");
        // For DOC02 the positive button goes on with the login despite the pending document.
        tap(R.string.need_agree_confirm_msg, DialogInterface.BUTTON_POSITIVE);
        AppDriver.next(TabScreenActivity.class);
        AppDriver.waitUntil("the success reported", () -> fraudLogins(broker, "DOC02").stream().anyMatch(b -> b.contains("\"result\":\"succeed\"")));
        // At least three more device-data posts than before, one of them listing cameras.
        AppDriver.waitUntil("the device data sent", () -> broker.fraudAlerts.stream().filter(a -> a.path().endsWith("/data")).count() >= data + 3);
        assertTrue(broker.fraudAlerts.stream().anyMatch(a -> a.path().endsWith("/data") && a.body().contains("\"Camera\":[")));
    }
}
