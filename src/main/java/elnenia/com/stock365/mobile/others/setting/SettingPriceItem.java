package elnenia.com.stock365.mobile.others.setting;

/**
 * One row of the price alert mail list: the product (held by its product name) and its two sell
 * and two buy alert prices.
 */
public class SettingPriceItem {
	private String currencyPair;
	private String sellPrice1;
	private String sellPrice2;
	private String buyPrice1;
	private String buyPrice2;

	public String getCurrencyPair() {
		return currencyPair;
	}

	public void setCurrencyPair(String currencyPair) {
		this.currencyPair = currencyPair;
	}

	public String getSellPrice1() {
		return sellPrice1;
	}

	public void setSellPrice1(String sellPrice1) {
		this.sellPrice1 = sellPrice1;
	}

	public String getSellPrice2() {
		return sellPrice2;
	}

	public void setSellPrice2(String sellPrice2) {
		this.sellPrice2 = sellPrice2;
	}

	public String getBuyPrice1() {
		return buyPrice1;
	}

	public void setBuyPrice1(String buyPrice1) {
		this.buyPrice1 = buyPrice1;
	}

	public String getBuyPrice2() {
		return buyPrice2;
	}

	public void setBuyPrice2(String buyPrice2) {
		this.buyPrice2 = buyPrice2;
	}
}
