/*
 * Price kinds a chart can use: trade, bid and ask.
 */
package sinfo.clientagent.api.chart;

public enum PriceKindEnum {
	TRADE_PRICE, BID_PRICE, ASK_PRICE
}
