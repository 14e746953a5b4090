package sinfo.clientagent.api.chart;

/**
 * One bar of chart data; values are the text of the wire record.
 */
public interface HistoricalDataRec {

	String getDataDate();

	String getDataTime();

	String getOpenPrice();

	String getHighPrice();

	String getLowPrice();

	String getClosePrice();

	String getVolume();

	String getCurrVolume();
}
