package sinfo.clientagent.api.chart;

import sinfo.clientagent.api.ClientAgentMessage;

/**
 * Receives the live notices of a ChartService.
 */
public interface ChartNoticeMessageListener {

	void onServerNotice(ChartService service, ClientAgentMessage notice);

	void onRealDataReceived(ChartService service, RealDataRec record);
}
