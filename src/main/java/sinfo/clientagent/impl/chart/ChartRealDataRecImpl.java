package sinfo.clientagent.impl.chart;

import sinfo.clientagent.api.chart.RealDataRec;

/**
 * A live chart notice: a historical record plus its message type and trade date.
 */
public class ChartRealDataRecImpl extends ChartHistoricalDataRecImpl implements RealDataRec {

	private String messageType;
	private String tradeDate;

	@Override
	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	@Override
	public String getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}
}
