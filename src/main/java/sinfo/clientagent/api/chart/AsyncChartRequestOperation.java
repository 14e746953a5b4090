package sinfo.clientagent.api.chart;

/**
 * A pending historical data request.
 */
public interface AsyncChartRequestOperation {

	Object getUserObject();

	void cancel();
}
