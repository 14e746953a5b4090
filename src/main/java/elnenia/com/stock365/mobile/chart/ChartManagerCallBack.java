/*
 * Calls a chart uses to reach its host: the current activity, trade navigation, saving tech
 * settings, sub-chart selection and reply notice.
 */
package elnenia.com.stock365.mobile.chart;

import android.app.Activity;

public interface ChartManagerCallBack {

    Activity getCurrentActivity();

    void moveToTrade(int chartIndex);

    void needToSaveTechInfo();

    void doSubChartSelected(final int chartIndex);

    void onReplyReceived();

}
