/*
 * Serializable holder that groups order records, position records and order id strings under one
 * object; the order and id lists are created once and handed out live through their getters, so
 * callers fill them in place, while the position list can be replaced as a whole.
 */
package elnenia.com.stock365.mobile.accountInfo.orderList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.accountInfo.positionList.PositionInfo;

public class RelatedChumonInfos implements Serializable {
	private static final long serialVersionUID = 4301796379713290644L;
	private final List<ChumonJoho> compositeChumonList = new ArrayList<ChumonJoho>();
	/**
	 * Not final, unlike the other two lists, because setPositionList swaps it; the setter keeps
	 * the caller's reference as given, so a later getPositionList returns that same list, or null
	 * if null was passed.
	 */
	private List<PositionInfo> positionList = new ArrayList<PositionInfo>();
	private final List<String> orderIdList = new ArrayList<String>();
	
	public List<ChumonJoho> getCompositeChumonList() {
		return compositeChumonList;
	}
	public List<PositionInfo> getPositionList() {
		return positionList;
	}
	public void setPositionList(List<PositionInfo> positionList) {
		this.positionList = positionList;
	}
	public List<String> getOrderIdList() {
		return orderIdList;
	}
}
