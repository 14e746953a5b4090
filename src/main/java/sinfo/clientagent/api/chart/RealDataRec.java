/*
 * A live chart bar that adds the symbol, trade date, notice type and period.
 */
package sinfo.clientagent.api.chart;

/**
 * One live chart notice.
 */
public interface RealDataRec extends HistoricalDataRec {

	String getTradeDate();

	String getSymbolCode();

	String getMessageType();

	String getPeriodType();
}
