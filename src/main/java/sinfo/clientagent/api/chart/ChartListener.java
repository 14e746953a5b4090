/*
 * Callbacks of a chart service; OvalChartService queues each one on the container's invocation
 * handler.
 */
package sinfo.clientagent.api.chart;

import java.util.List;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.common.exceptions.SystemException;

/**
 * Receives the service events and the historical data of a ChartService.
 */
public interface ChartListener {

	void onChartError(ChartService service, SystemException e);

	/**
	 * OvalChartService passes null here after each connect.
	 */
	void onChartServiceStarted(ChartService service, ClientAgentMessage message);

	/**
	 * OvalChartService passes null for e when stop() causes this.
	 */
	void onChartServiceStopped(ChartService service, SystemException e);

	/**
	 * info echoes the request's period and file index.
	 */
	void onHistoricalDataReceived(ChartService service, List<HistoricalDataRec> records, Object userObject, String requestCode, String... info);

	void onHistoricalDataRequestCanceled(ChartService service, AsyncChartRequestOperation operation, Object userObject, String requestCode, String... info);
}
