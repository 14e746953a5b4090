package elnenia.com.stock365.mobile.order.create;

import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;

import sinfo.clientagent.api.ClientAgentMessage;

/**
 * Drives the OCO order panel (linear_oco): new/close, side, a limit price and a stop price that
 * share the quantity and validity. It builds order/neworder/NewOrderOco, or
 * order/close/CloseOrderOco for a close order: a LIMIT order (orderType, orderPrice) and a TRIGGLE
 * order (orderType2, orderPrice2).
 */
public class OcoOrderManager {

	private final OrderLegInput leg;

	public OcoOrderManager(OrderInputManager owner) {
		leg = new OrderLegInput(owner, owner.getOcoLayout(), "", true, true, true, false);
	}

	/**
	 * 画面初期表示
	 */
	public void init() {
		leg.init();
	}

	public void enableComponent(boolean b) {
		leg.enableComponent(b);
	}

	/**
	 * 入力画面から値をセットする
	 */
	public void setInputResult(String str) {
		leg.setInputResult(str);
	}

	/**
	 * The total close quantity of the chosen positions.
	 */
	public void setNum(String str) {
		leg.setNum(str);
	}

	/**
	 * 入力チェック
	 */
	public boolean check() {
		return leg.check();
	}

	/**
	 * A tapped rate sets the limit price and the side: true is the bid (sell), false the ask (buy).
	 */
	public void setKakaku(String str, boolean isBid) {
		leg.setKakaku(str, isBid);
	}

	public void createRequestData(ChumonTorokuData chumonBean, ClientAgentMessage sendMessage) {
		chumonBean.setChumonSyuhoKbn(FXConstCommon.ChumonShuhoKbnEnum.OCO);
		// ChumonKakakuKin1 is the limit price, TriggerKakakuKin1 the stop price
		leg.fillData(chumonBean, true);
		String num = leg.getNum();
		chumonBean.setChumonNum1(num);
		FXConstCommon.ShinkiKessaiKbnEnum shinkiKessai = leg.getShinkiKessaiKbn();
		chumonBean.setShinkiKessaiKbn1(shinkiKessai);

		// Close orders carry their amounts in contractList, which OrderInputManager adds.
		if (shinkiKessai == FXConstCommon.ShinkiKessaiKbnEnum.KESSAI) {
			sendMessage.getHeader().setMessageTypeId("order/close/CloseOrderOco");
		} else {
			sendMessage.getHeader().setMessageTypeId("order/neworder/NewOrderOco");
			sendMessage.setFieldValue("orderAmount", leg.getAmount(num));
		}
		sendMessage.setFieldValue("buySellType", leg.getBaibaiKbn().getCode());
		leg.putOco(sendMessage, "", "2");
		leg.putExpiration(sendMessage, "");
	}

	public FXConstCommon.ShinkiKessaiKbnEnum getShinkiKessaiKbn() {
		return leg.getShinkiKessaiKbn();
	}

	public String getNum() {
		return leg.getNum();
	}

	public FXConstCommon.BaibaiKbnEnum getBaibaiKbn() {
		return leg.getBaibaiKbn();
	}
}
