/*
 * Background task that downloads a comma-separated file from a URL and refills the TfxResetMaster
 * singleton with one TfxResetData per valid line. doInBackground does the download, leaving result
 * true unless the HTTP status is not 200 or an exception occurs. onPostExecute then reports that
 * flag to FxApplicationInfo on the UI thread, unless the task was cancelled.
 */
package elnenia.com.stock365.mobile.base;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import elnenia.com.stock365.mobile.chart.tfxReset.TfxResetData;
import elnenia.com.stock365.mobile.chart.tfxReset.TfxResetMaster;

import sinfo.common.util.StringUtil;

public class ChartTfxResetFileDownloadTask extends AsyncTask<Object, Object, Object> {

    /**
     * TFX初期化用ファイルのURL
     */
    private final String downloadUrl;

    /**
     * DLタイムアウト時間[秒]
     */
    private final int timeout;

    /**
     * 成否フラグ
     */
    private boolean result = true;


    /**
     * TFX初期化用ファイル取得タスクを初期化します。
     *
     * @param downloadUrl TFX初期化用ファイルのURL
     * @param timeout     DLタイムアウト時間[秒]
     */
    public ChartTfxResetFileDownloadTask(String downloadUrl, int timeout) {
        this.downloadUrl = downloadUrl;
        // The timeout is in seconds and is multiplied by 1000 for the connection. A value of zero
        // or less leaves the connection's default timeouts in place.
        this.timeout = timeout;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        if (!isCancelled()) {
            download();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            // 完了通知
            FxApplicationInfo.getInstance().processAfterTfxTaskCompleted(this.result);
        }
    }

    /**
     * URLを接続し、ファイルをDLします。
     */
    private void download() {
        TfxResetMaster tfxResetMaster = TfxResetMaster.getInstance();
        // The master is cleared before connecting, so a failed or partial download leaves it empty
        // or partly filled.
        tfxResetMaster.clear();

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(downloadUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (timeout > 0) {
                urlConnection.setConnectTimeout(timeout * 1000);
                urlConnection.setReadTimeout(timeout * 1000);
            }

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    String[] array = line.trim().split(",");
                    // Only lines with exactly eight fields are used, and fields 2 and 5 are
                    // ignored. The start and end times join their two fields with no separator,
                    // e.g. "A" and "B" give "AB". A line with a blank required field is skipped
                    // silently and does not affect result.
                    if (array.length == 8) {
                        // 使用する項目: [0]登録キー, [1]銘柄コード, [3]+[4]開始日時, [6]+[7]終了日時
                        boolean isOk = !(StringUtil.isEmptyIgnoreNull(array[0])
                                || StringUtil.isEmptyIgnoreNull(array[1])
                                || StringUtil.isEmptyIgnoreNull(array[3])
                                || StringUtil.isEmptyIgnoreNull(array[4])
                                || StringUtil.isEmptyIgnoreNull(array[6])
                                || StringUtil.isEmptyIgnoreNull(array[7]));
                        if (isOk) {
                            TfxResetData data = new TfxResetData();
                            data.setSymbolCode(array[1]);
                            data.setStartDateTime(array[3] + array[4]);
                            data.setEndDateTime(array[6] + array[7]);

                            // Entries are added under field 0, the registration key.
                            tfxResetMaster.addData(array[0], data);
                        }
                    }
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
