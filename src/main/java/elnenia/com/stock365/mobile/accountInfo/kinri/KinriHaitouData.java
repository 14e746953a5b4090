/*
 * Holds one display row as preformatted strings plus a front-date flag; editInfo fills it and
 * KinriHaitouAdapter reads it. Every text starts empty and the flag false, so unset fields show
 * nothing and the row is not highlighted.
 */
package elnenia.com.stock365.mobile.accountInfo.kinri;

/**
 *
 * 利息・配当一覧画面のアダプター用データ
 *
 */
public class KinriHaitouData {
	/**
	 * editInfo replaces an empty server value with a dash in every text field except the trade
	 * date.
	 */
	private String tradeDate = "";  // 約定日
	private String kessaiDate = ""; // 決済日
	private String dayCount = "";   // 日数
	private String interestAmount = ""; // 利息
	private String dividendAmount = ""; // 配当金

	/**
	 * Set by editInfo when the row's basisYmdDate equals the front date; the adapter uses it to
	 * choose the row background.
	 */
	private boolean isFrontDate = false; // frontDateの場合、ハイライト

	public String getTradeDate() {
		return tradeDate;
	}
	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}
	public String getKessaiDate() {
		return kessaiDate;
	}
	public void setKessaiDate(String kessaiDate) {
		this.kessaiDate = kessaiDate;
	}
	public String getDayCount() {
		return dayCount;
	}
	public void setDayCount(String dayCount) {
		this.dayCount = dayCount;
	}
	public String getInterestAmount() {
		return interestAmount;
	}
	public void setInterestAmount(String interestAmount) {
		this.interestAmount = interestAmount;
	}
	public String getDividendAmount() {
		return dividendAmount;
	}
	public void setDividendAmount(String dividendAmount) {
		this.dividendAmount = dividendAmount;
	}
	public boolean isFrontDate() {
		return isFrontDate;
	}
	public void setFrontDate(boolean isFrontDate) {
		this.isFrontDate = isFrontDate;
	}
}
