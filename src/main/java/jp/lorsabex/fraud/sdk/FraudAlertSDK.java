package jp.lorsabex.fraud.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.lorsabex.fraud.sdk.functions.Function;
import jp.lorsabex.fraud.sdk.functions.FunctionManager;
import jp.lorsabex.fraud.sdk.functions.FunctionManager.FinishType;

/**
 * The fraud-alert SDK. initializeWith reads the settings asset and registers the functions it
 * names; sendData runs the enabled functions and posts what they collected to
 * {@code <endpoint>data}; loginSucceed/loginFailed post a login event to {@code <endpoint>login}.
 * Each post is a JSON object {"flags": [the boolean arguments], "userEnv": {the collected data},
 * and for a login "loginId", "result" ("succeed"/"failed") and any "reason"}. Collections and posts
 * run one at a time on a background thread, in call order; each listener is called once.
 */
public class FraudAlertSDK {

    private static final String TAG = "FraudAlertSDK";

    /** The settings asset requestPermissions reads when initializeWith has not run yet. */
    private static final String SETTING_FILE = "FraudAlertSDK_Setting.json";

    private static final int PERMISSION_REQUEST_CODE = 1;

    private static final int HTTP_TIMEOUT_MS = 10000;

    /** Runs the collections and posts one at a time; a daemon, so it never keeps a JVM host alive. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    /** Asks the user for the permissions the enabled functions need and the app does not hold yet. */
    public static void requestPermissions(Activity activity) {
        try {
            if (SettingManager.sharedInstance().getFunctions() == null) {
                setup(activity, SETTING_FILE);
            }
        } catch (IOException | JSONException e) {
            LogUtil.e(TAG, "requestPermissions() " + e);
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : FunctionManager.requestPermissions(SettingManager.sharedInstance().getFunctions())) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    public static void initializeWith(Context context, String fileName, SDKListener listener) {
        try {
            setup(context, fileName);
        } catch (IOException | JSONException e) {
            listener.onError(new FraudAlertSDKError("cannot read " + fileName + ": " + e));
            return;
        }
        listener.onSuccess();
    }

    private static void setup(Context context, String fileName) throws IOException, JSONException {
        SettingManager.sharedInstance().load(context, fileName);
        FunctionManager.setupFunctions(context.getApplicationContext(), SettingManager.sharedInstance().getFunctions());
    }

    public static void sendData(boolean flag, SDKListener listener) {
        JSONObject control = SettingManager.sharedInstance().getFunctions();
        if (control == null) {
            listener.onError(new FraudAlertSDKError("not initialized"));
            return;
        }
        worker.execute(() -> collectAndSend(control, flag, listener));
    }

    public static void loginSucceed(String loginId, boolean flag, SDKListener listener) {
        worker.execute(() -> post("login", loginId, "succeed", null, listener, flag));
    }

    public static void loginFailed(String loginId, boolean flag1, boolean flag2, String reason, SDKListener listener) {
        worker.execute(() -> post("login", loginId, "failed", reason, listener, flag1, flag2));
    }

    public static void loginFailed(String loginId, boolean flag1, boolean flag2, SDKListener listener) {
        loginFailed(loginId, flag1, flag2, null, listener);
    }

    private static void collectAndSend(JSONObject control, boolean flag, SDKListener listener) {
        CountDownLatch collected = new CountDownLatch(1);
        CountDownLatch watchdogReported = new CountDownLatch(1);
        Thread[] watchdog = new Thread[1];
        long timeoutAt = System.nanoTime() + (long) (SettingManager.sharedInstance().getDataCollectionTimeout() * 1e9);
        Function.resetAll();
        UserEnvEntityManager.getUserEnvEntityInstance().clear();
        try {
            FunctionManager.execFunctions(control, new FunctionManager.FunctionManagerListener() {
                @Override
                public synchronized void onFunctionFinished(FinishType finishType) {
                    // FunctionManager's watchdog reports once the timeout has passed, even after
                    // ALL_FINISHED. Its thread must be done before the next run starts, or its report
                    // would end that run.
                    if (watchdog[0] == null && System.nanoTime() - timeoutAt >= 0) {
                        watchdog[0] = Thread.currentThread();
                        watchdogReported.countDown();
                    }
                    if (finishType != FinishType.FINISHED) {
                        collected.countDown();
                    }
                }

                @Override
                public void onFunctionError(String functionId, String message) {
                    LogUtil.e(TAG, functionId + " : " + message);
                }
            });
            collected.await();
        } catch (RuntimeException | InterruptedException e) {
            listener.onError(new FraudAlertSDKError("data collection failed: " + e));
            return;
        }
        post("data", null, null, null, listener, flag);
        try {
            watchdogReported.await();
            watchdog[0].join();
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "sendData() " + e);
        }
    }

    private static void post(String event, String loginId, String result, String reason, SDKListener listener, boolean... flags) {
        String endpoint = SettingManager.sharedInstance().getEndpoint();
        if (endpoint == null) {
            listener.onError(new FraudAlertSDKError("not initialized"));
            return;
        }
        try {
            JSONArray flagList = new JSONArray();
            for (boolean flag : flags) {
                flagList.put(flag);
            }
            JSONObject body = new JSONObject().putOpt("loginId", loginId).putOpt("result", result).putOpt("reason", reason)
                    .put("flags", flagList).put("userEnv", UserEnvEntityManager.getUserEnvEntityInstance().toJSON());
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + event).openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status != HttpURLConnection.HTTP_OK) {
                listener.onError(new FraudAlertSDKError("HTTP status " + status + " from " + endpoint + event));
                return;
            }
        } catch (IOException | JSONException e) {
            listener.onError(new FraudAlertSDKError("cannot post to " + endpoint + event + ": " + e));
            return;
        }
        listener.onSuccess();
    }
}
