/*
 * Holds one formatted row: product name, trade and settlement prices, swap, swap text color and
 * trade volume. SobaActivity fills it and SobaItemView displays it.
 */
package elnenia.com.stock365.mobile.accountInfo.marketRate;

public class SobaInfo {
	private String shohinCd;
	private String yakujyoKakaku;
	private String seisanKakaku;
	private String swap;
	/**
	 * A resolved color value, not a resource id, since SobaItemView passes it straight to
	 * setTextColor.
	 */
	private int swapColor;
	private String tradeUnit;

	public String getShohinCd() {
		return shohinCd;
	}

	public void setShohinCd(String shohinCd) {
		this.shohinCd = shohinCd;
	}

	public String getYakujyoKakaku() {
		return yakujyoKakaku;
	}

	public void setYakujyoKakaku(String yakujyoKakaku) {
		this.yakujyoKakaku = yakujyoKakaku;
	}

	public String getSeisanKakaku() {
		return seisanKakaku;
	}

	public void setSeisanKakaku(String seisanKakaku) {
		this.seisanKakaku = seisanKakaku;
	}

	public String getSwap() {
		return swap;
	}

	public void setSwap(String swap) {
		this.swap = swap;
	}

	public int getSwapColor() {
		return swapColor;
	}

	public void setSwapColor(int swapColor) {
		this.swapColor = swapColor;
	}

	public String getTradeUnit() {
		return tradeUnit;
	}

	public void setTradeUnit(String tradeUnit) {
		this.tradeUnit = tradeUnit;
	}
}
