package elnenia.com.stock365.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import broker.BrokerServer;
import broker.BrokerState;
import elnenia.com.stock365.mobile.base.FxApplicationInfo;
import elnenia.com.stock365.mobile.base.FxLoginActivity;
import elnenia.com.stock365.mobile.base.TabScreenActivity;
import elnenia.com.stock365.mobile.util.NumberInputActivity;
import host.AppStart;

/**
 * Drives the app in Robolectric tests as a user would, against the broker stand-in started in the same JVM:
 * the real launcher, the real screens, and the activities they start, built from their intents.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static BrokerState broker() throws Exception {
        return BrokerServer.start();
    }

    /** Runs the main looper (paused looper mode) until the condition holds; fails after 30 s. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(50);
        }
    }

    /** Runs the main looper for about that many milliseconds, letting replies from other threads arrive. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Starts the app from its launcher and waits for the login form with the remote config loaded. */
    public static FxLoginActivity start() throws Exception {
        broker();
        AppStart.installProviders();
        FxLoginActivity login = Robolectric.buildActivity(FxLoginActivity.class).setup().get();
        View form = login.findViewById(R.id.layout_login_info);
        waitUntil("the login form", () -> form.isShown() && FxApplicationInfo.getInstance().getServerBaseUrl() != null);
        return login;
    }

    /** Types the ID and password into the login form and taps the login button. */
    public static void tapLogin(FxLoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.edit_id)).setText(id);
        ((EditText) login.findViewById(R.id.edit_pw)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    /** Starts the app, logs in and returns the tab screen. */
    public static TabScreenActivity login(String id, String password) throws Exception {
        FxLoginActivity login = start();
        tapLogin(login, id, password);
        return next(TabScreenActivity.class);
    }

    /** Waits for the activity of that class that the app starts next, and brings it up. */
    public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil("the start of " + type.getSimpleName(), () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()))) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        CONTROLLERS.put(type, controller);
        idle(100);
        return controller.get();
    }

    private static final Map<Class<?>, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** The lifecycle of the last activity of that class that next() brought up, e.g. to stop and restart it around a modal screen. */
    public static ActivityController<?> controller(Class<? extends Activity> type) {
        return CONTROLLERS.get(type);
    }

    /** What the activity's window shows, one line a view. */
    public static String screen(Activity activity) {
        return AppStart.screen(activity);
    }

    /** What each row of a list shows: its texts joined by " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static final int[] DIGITS = {R.id.number_key_0, R.id.number_key_1, R.id.number_key_2, R.id.number_key_3,
            R.id.number_key_4, R.id.number_key_5, R.id.number_key_6, R.id.number_key_7, R.id.number_key_8,
            R.id.number_key_9};

    /** Taps a number field, types the text on the number pad (NumberInputActivity), OK, and hands the result back to the host. */
    public static void pad(Activity host, View field, String text) throws InterruptedException {
        field.performClick();
        NumberInputActivity pad = next(NumberInputActivity.class);
        pad.findViewById(R.id.number_key_clear).performClick();
        for (char ch : text.toCharArray()) {
            pad.findViewById(ch == '.' ? R.id.number_key_dot : DIGITS[ch - '0']).performClick();
        }
        pad.findViewById(R.id.number_input_ok).performClick();
        shadowOf(host).receiveResult(pad.getIntent(), shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        idle(50);
    }
}
