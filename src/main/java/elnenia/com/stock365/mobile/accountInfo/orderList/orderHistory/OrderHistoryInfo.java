/*
 * Mutable row model for one order state change that holds only ready-to-display strings;
 * OrderHistoryActivity fills it from a reply record and OrderHistoryListItemView copies each field
 * unchanged into a text view.
 */
package elnenia.com.stock365.mobile.accountInfo.orderList.orderHistory;

public class OrderHistoryInfo {
	/**
	 * Every field starts as an empty string, so a row whose setter was never called renders blank;
	 * the setters store any value given, including null, without checks.
	 */
	private String updateDatetime = "";
	private String event = "";
	private String orderStatus = "";
	private String price = "";
	private String executionPrice = "";
	/**
	 * The three count fields hold amounts already divided by the trade unit and formatted as
	 * integers, or a hyphen when that could not be done.
	 */
	private String canceledNumber = "";
	private String orderNumber = "";
	private String executionNumber = "";
	private String expiration = "";
	private String memo = "";
	
	/*
	 *  ゲッタセッタ群
	 */
	public String getUpdateDatetime() {
		return updateDatetime;
	}
	public void setUpdateDatetime(String updateDatetime) {
		this.updateDatetime = updateDatetime;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getExecutionPrice() {
		return executionPrice;
	}
	public void setExecutionPrice(String executionPrice) {
		this.executionPrice = executionPrice;
	}
	public String getCanceledNumber() {
		return canceledNumber;
	}
	public void setCanceledNumber(String canceledNumber) {
		this.canceledNumber = canceledNumber;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getExecutionNumber() {
		return executionNumber;
	}
	public void setExecutionNumber(String executionNumber) {
		this.executionNumber = executionNumber;
	}
	public String getExpiration() {
		return expiration;
	}
	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
