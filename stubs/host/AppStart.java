package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import broker.BrokerServer;
import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.base.FxApplicationInfo;
import elnenia.com.stock365.mobile.base.FxLoginActivity;
import elnenia.com.stock365.mobile.base.TabScreenActivity;

/**
 * Stand-in for the device: runs the app under Robolectric (its host on this machine) from the launcher
 * FxLoginActivity, through the real GlobalInfo, against the broker stand-in started in the same process;
 * waits until the login form shows with the remote config loaded, then prints what the screen shows; with
 * -Dapp.login=ID:PASSWORD it then logs in and prints the next screen.
 * Command (README): {@code mvn -B -q test-compile exec:exec@app [-Dapp.login=U0001:pass1234]}
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BrokerServer.start();
        installProviders();
        Activity activity = Robolectric.buildActivity(FxLoginActivity.class).setup().get();
        View form = activity.findViewById(R.id.layout_login_info);
        long end = System.currentTimeMillis() + 30000;
        while (!(form.isShown() && FxApplicationInfo.getInstance().getServerBaseUrl() != null)) {
            idle(end, "the login form did not show");
        }
        System.out.println(screen(activity));
        String[] login = System.getProperty("app.login", "").split(":", 2);
        if (login.length < 2) {
            return;
        }
        // -Dapp.login=ID:PASSWORD: logs in as a user would and prints the screen that follows (or the refusal)
        ((EditText) activity.findViewById(R.id.edit_id)).setText(login[0]);
        ((EditText) activity.findViewById(R.id.edit_pw)).setText(login[1]);
        activity.findViewById(R.id.button_login).performClick();
        end = System.currentTimeMillis() + 30000;
        Intent next = null;
        while (next == null && ShadowAlertDialog.getLatestAlertDialog() == null) {
            idle(end, "no answer to the login");
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // the permission request of the fraud-alert SDK
            }
        }
        if (next == null) {
            System.out.println("== dialog\n" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            return;
        }
        Activity tabs = Robolectric.buildActivity(TabScreenActivity.class, next).setup().get();
        end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println(screen(tabs));
    }

    private static void idle(long end, String failure) throws InterruptedException {
        if (System.currentTimeMillis() > end) {
            throw new AssertionError(failure);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(50);
    }

    /** Installs the manifest's androidx.startup provider, as the device does before the app starts: it starts ProcessLifecycleOwner. */
    public static void installProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class, "elnenia.com.stock365.mobile.androidx-startup");
    }

    /** The visible views of an activity's window, one line each: class, id and text. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        print(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || !id.isEmpty())) {
            out.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append("ImageView ").append(id).append(": [image]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
