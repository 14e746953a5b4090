package sinfo.clientagent.api.chart;

import sinfo.clientagent.api.PropertySet;
import sinfo.common.exceptions.SystemException;

/**
 * Chart data: historical records on request, and live records for the codes asked for.
 * Listener callbacks run on the main thread.
 */
public interface ChartService {

	void initialize(PropertySet props) throws SystemException;

	void start() throws SystemException;

	void stop();

	boolean running();

	boolean connected();

	void addChartListener(ChartListener listener);

	boolean hasChartListener(ChartListener listener);

	void removeChartListener(ChartListener listener);

	/**
	 * @param command the notice type, or "*" for any
	 * @param code the request code the notices are for
	 */
	void addChartNoticeListener(ChartNoticeMessageListener listener, String command, String code);

	boolean hasChartNoticeListenerForMessage(ChartNoticeMessageListener listener, String command, String code);

	void removeChartNoticeListener(ChartNoticeMessageListener listener, String command, String code);

	void removeAllChartNoticeListeners();

	void requestRealData(String code, String periodType, String reqDate, String reqTime) throws SystemException;

	void stopRealDataFor(String code, String periodType);

	/**
	 * @param info the period type, then for 1-minute data the file index
	 */
	AsyncChartRequestOperation asyncRequestHistoricalData(Object userObject, String requestCode, String... info);
}
