/*
 * One chart bar is held as strings (date, time, open, high, low and close prices, volume, current
 * volume) along with symbol, exchange and price kind. Wire fields with no property here go to a
 * side map through setField. Nothing is parsed or validated; values are stored exactly as the
 * caller gives them.
 */
package sinfo.clientagent.impl.chart;

import java.util.HashMap;
import java.util.Map;

import sinfo.clientagent.api.chart.ExchangeCodeEnum;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.PriceKindEnum;

/**
 * A historical record; wire fields without a property of their own go to setField.
 */
public class ChartHistoricalDataRecImpl implements HistoricalDataRec {

	/**
	 * The symbol is stored as given, with no format check.
	 */
	private String symbolCode;
	/**
	 * Exchange and price kind are typed enums, unlike the string fields, so a caller must map wire
	 * codes before setting them.
	 */
	private ExchangeCodeEnum exchangeCode;
	private PriceKindEnum priceKind;
	/**
	 * The period type is a free string; nothing here restricts its values.
	 */
	private String periodType;
	/**
	 * Date and time stay in whatever text form the caller supplies; no date parsing happens here.
	 */
	private String dataDate;
	private String dataTime;
	/**
	 * Prices and volumes stay strings, so the number format and precision are those given, and a
	 * blank or non-numeric value is stored without error.
	 */
	private String openPrice;
	private String highPrice;
	private String lowPrice;
	private String closePrice;
	private String volume;
	private String currVolume;
	/**
	 * A HashMap, so the order of extra fields is not kept, and a repeated name keeps only its last
	 * value.
	 */
	private Map<String, String> fields = new HashMap<String, String>();

	/**
	 * Accepts any name, including one that also has a property of its own; the two are stored
	 * apart.
	 */
	public void setField(String name, String value) {
		fields.put(name, value);
	}

	public String getSymbolCode() {
		return symbolCode;
	}

	public void setSymbolCode(String symbolCode) {
		this.symbolCode = symbolCode;
	}

	public void setExchangeCode(ExchangeCodeEnum exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public void setPriceKind(PriceKindEnum priceKind) {
		this.priceKind = priceKind;
	}

	public String getPeriodType() {
		return periodType;
	}

	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	@Override
	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	@Override
	public String getDataTime() {
		return dataTime;
	}

	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}

	@Override
	public String getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(String openPrice) {
		this.openPrice = openPrice;
	}

	@Override
	public String getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(String highPrice) {
		this.highPrice = highPrice;
	}

	@Override
	public String getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}

	@Override
	public String getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(String closePrice) {
		this.closePrice = closePrice;
	}

	@Override
	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	@Override
	public String getCurrVolume() {
		return currVolume;
	}

	public void setCurrVolume(String currVolume) {
		this.currVolume = currVolume;
	}
}
