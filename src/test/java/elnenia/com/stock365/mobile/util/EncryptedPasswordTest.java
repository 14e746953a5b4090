/*
 * Saves a password through FXCommonUtil and reads it back, then reads the raw shared_prefs XML
 * file to check that neither the value nor the key name appears in plain text. Finally it removes
 * the entry and expects the default back. Running under a plain Application keeps the app's own
 * Application class out of the test.
 */
package elnenia.com.stock365.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The saved login password (FXCommonUtil over EncryptedSharedPreferences, keys in the keystore stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptedPasswordTest {

    @Test
    public void loginPasswordIsSavedEncryptedReadBackAndRemoved() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        FXCommonUtil.saveString(ctx, "login_pw", "pass1234");

        assertEquals("pass1234", FXCommonUtil.getString(ctx, "login_pw", ""));
        // The raw file is read to see what is actually written to disk, rather than what the API
        // returns.
        File prefs = new File(ctx.getApplicationInfo().dataDir, "shared_prefs/global_save_parameter_key.xml");
        String stored = new String(Files.readAllBytes(prefs.toPath()), "UTF-8");
        assertFalse(stored.contains("pass1234"));
        // The key name is checked too, because EncryptedSharedPreferences encrypts keys as well as
        // values.
        assertFalse(stored.contains("login_pw"));

        FXCommonUtil.removeString(ctx, "login_pw");
        // After removal the given default comes back.
        assertEquals("", FXCommonUtil.getString(ctx, "login_pw", ""));
    }
}
