/*
 * Mutable holder with no logic of its own: each field is read and written only through its own
 * getter and setter. No setter derives or checks anything, so callers must keep related fields in
 * step themselves.
 */
package elnenia.com.stock365.mobile.rate;

import android.graphics.drawable.Drawable;

import java.math.BigDecimal;

/**
 * Row model of the rate list: one currency pair with its latest prices, as display strings, and
 * the bid/ask as numbers for the spread and the up/down arrows.
 */
public class ItemBeanRate {
	private String currency;
	private int scale;
	/**
	 * Separate from currencyIcon, so setting one leaves the other as it was.
	 */
	private Drawable image;
	private String startBid;
	private String startAsk;
	/**
	 * The display string and decimalBid are independent fields. Setting one does not update the
	 * other, so a price change must set both.
	 */
	private String bid;
	private String ask;
	/**
	 * Holds the bid as a number, next to the bid display string. It stays null until set, so code
	 * reading it must allow for null before any price is stored.
	 */
	private BigDecimal decimalBid;
	/**
	 * Like decimalBid, this is not derived from ask and must be set on its own.
	 */
	private BigDecimal decimalAsk;
	private String openPrice;
	private String high;
	private String low;
	private String volume;
	private String rate;
	private String currencyIcon;
	private int color;

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}

	public String getStartBid() {
		return startBid;
	}

	public void setStartBid(String startBid) {
		this.startBid = startBid;
	}

	public String getStartAsk() {
		return startAsk;
	}

	public void setStartAsk(String startAsk) {
		this.startAsk = startAsk;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public BigDecimal getDecimalBid() {
		return decimalBid;
	}

	public void setDecimalBid(BigDecimal decimalBid) {
		this.decimalBid = decimalBid;
	}

	public BigDecimal getDecimalAsk() {
		return decimalAsk;
	}

	public void setDecimalAsk(BigDecimal decimalAsk) {
		this.decimalAsk = decimalAsk;
	}

	public String getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(String openPrice) {
		this.openPrice = openPrice;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getCurrencyIcon() {
		return currencyIcon;
	}

	public void setCurrencyIcon(String currencyIcon) {
		this.currencyIcon = currencyIcon;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
