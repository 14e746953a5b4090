/*
 * Sends SDK debug and error messages to Android's Log under the caller's tag.
 */
package jp.lorsabex.fraud.sdk;

import android.util.Log;

/**
 * SDK log output.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
