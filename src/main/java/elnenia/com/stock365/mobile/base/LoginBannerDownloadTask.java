/*
 * Downloads a banner image on a background thread and passes it to FxApplicationInfo.
 * doInBackground stores the decoded Drawable in a field, and onPostExecute hands it on unless the
 * task was cancelled. An IOException or an empty URL leaves the banner null, and the callback
 * still runs with null.
 */
package elnenia.com.stock365.mobile.base;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import sinfo.common.util.StringUtil;

public class LoginBannerDownloadTask extends AsyncTask<Object, Object, Object> {

    private final String downloadUrl;

    private final int timeout;

    /**
     * Written on the background thread and read in onPostExecute.
     */
    private Drawable banner;

    public LoginBannerDownloadTask(String downloadUrl, int timeout) {
        this.downloadUrl = downloadUrl;
        this.timeout = timeout;
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (!isCancelled()) {
            download();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            FxApplicationInfo.getInstance().processAfterBannerDownloaded(banner);
        }
    }

    private void download() {
        // An empty or null URL skips the request, leaving banner null.
        if (!StringUtil.isEmptyIgnoreNull(downloadUrl)) {
            try {
                URL url = new URL(downloadUrl);
                URLConnection conn = url.openConnection();
                // A timeout of zero or less keeps the URLConnection defaults.
                if (timeout > 0) {
                    // timeout is given in seconds
                    conn.setConnectTimeout(timeout * 1000);
                    conn.setReadTimeout(timeout * 1000);
                }
                InputStream is = conn.getInputStream();
                // Drawable.createFromStream returns null when the stream cannot be decoded.
                banner = Drawable.createFromStream(is, "");
                is.close();
            } catch (IOException e) {
            }
        }
    }

}
