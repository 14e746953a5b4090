/*
 * Follows chart service events for a tab fragment. Errors and cancelled requests hide the
 * fragment's progress layout, and historical data is ignored here. setChartManager must be called
 * before any event, since the fragment is used without a null check.
 */
package elnenia.com.stock365.mobile.chart;

import java.util.List;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.chart.AsyncChartRequestOperation;
import sinfo.clientagent.api.chart.ChartListener;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.common.exceptions.SystemException;

public class ChartManagerListenerImpl implements ChartListener {

    private ChartTabFragment chartTabFragment;
    private boolean isConnected = false;

    public void setChartManager(ChartTabFragment chartTabFragment) {
        this.chartTabFragment = chartTabFragment;
    }

    @Override
    public void onChartError(ChartService chartService, SystemException e) {
        chartTabFragment.showProgressLayout(false);
    }

    @Override
    public void onChartServiceStarted(ChartService chartService, ClientAgentMessage clientAgentMessage) {
        // A start while the flag is already true calls doRequest again. The first start, and the
        // first start after onChartServiceStopped clears the flag, only set the flag.
        if (isConnected) {
            chartTabFragment.doRequest();
        }
        if (!isConnected) {
            isConnected = true;
        }
    }

    @Override
    public void onChartServiceStopped(ChartService chartService, SystemException e) {
        isConnected = false;
    }

    @Override
    public void onHistoricalDataReceived(ChartService chartService, List<HistoricalDataRec> list, Object o, String s, String... strings) {

    }

    @Override
    public void onHistoricalDataRequestCanceled(ChartService chartService, AsyncChartRequestOperation asyncChartRequestOperation, Object o, String s, String... strings) {
        chartTabFragment.showProgressLayout(false);
    }
}
