package jp.lorsabex.fraud.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK settings, read from an asset:
 * {"endpoint": "https://host/path/", "dataCollectionTimeout": seconds, "functions": {"Camera": true, ...}}.
 * The function keys are the class names in jp.lorsabex.fraud.sdk.functions; false skips a function.
 */
public class SettingManager {

    private static final SettingManager instance = new SettingManager();

    private volatile double dataCollectionTimeout;

    private volatile JSONObject functions;

    private volatile String endpoint;

    public static SettingManager sharedInstance() {
        return instance;
    }

    synchronized void load(Context context, String fileName) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(fileName)) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        JSONObject settings = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        double timeout = settings.getDouble("dataCollectionTimeout");
        // FunctionManager's watchdog sleeps this long; a value <= 0 would never end a collection.
        if (!(timeout > 0)) {
            throw new JSONException("dataCollectionTimeout must be > 0: " + timeout);
        }
        endpoint = settings.getString("endpoint");
        functions = settings.getJSONObject("functions");
        dataCollectionTimeout = timeout;
    }

    /** Data collection timeout in seconds (fractions allowed). */
    public double getDataCollectionTimeout() {
        return dataCollectionTimeout;
    }

    /** Function id → enabled, or null before the settings are loaded. */
    JSONObject getFunctions() {
        return functions;
    }

    /** URL the events are posted under, ending with "/". */
    String getEndpoint() {
        return endpoint;
    }
}
