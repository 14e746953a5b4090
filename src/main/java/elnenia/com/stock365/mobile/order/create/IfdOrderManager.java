package elnenia.com.stock365.mobile.order.create;

import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.FXConstCommon.BaibaiKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;

import sinfo.clientagent.api.ClientAgentMessage;

/**
 * Drives the IFD order panel (linear_ifd): the IF order (side, condition, price, quantity,
 * validity) opens a position, and the DONE order (condition, price, validity), placed when the IF
 * order is filled, closes it on the other side with the same quantity. It builds
 * order/neworder/NewOrderIfd, the DONE order's fields ending in "2".
 */
public class IfdOrderManager {

	private final OrderLegInput ifLeg;
	private final OrderLegInput doneLeg;

	public IfdOrderManager(OrderInputManager owner) {
		ifLeg = new OrderLegInput(owner, owner.getIfdLayout(), "IF", false, true, true, false,
				ShikkoCndEnum.LIMIT, ShikkoCndEnum.TRIGGLE, ShikkoCndEnum.TRIGGLE_PRICE);
		doneLeg = new OrderLegInput(owner, owner.getIfdLayout(), "DONE", false, false, false, false,
				ShikkoCndEnum.LIMIT, ShikkoCndEnum.TRIGGLE, ShikkoCndEnum.TRIGGLE_PRICE);
	}

	/**
	 * 画面初期表示
	 */
	public void init() {
		ifLeg.init();
		doneLeg.init();
	}

	public void enableComponent(boolean b) {
		ifLeg.enableComponent(b);
		doneLeg.enableComponent(b);
	}

	/**
	 * 入力画面から値をセットする (into the field of either order that opened the number pad)
	 */
	public void setInputResult(String str) {
		ifLeg.setInputResult(str);
		doneLeg.setInputResult(str);
	}

	/**
	 * 入力チェック
	 */
	public boolean check() {
		return ifLeg.check() && doneLeg.check();
	}

	/**
	 * A tapped rate sets the IF order's price and side: true is the bid (sell), false the ask (buy).
	 */
	public void setKakaku(String str, boolean isBid) {
		ifLeg.setKakaku(str, isBid);
	}

	public void createRequestData(ChumonTorokuData chumonBean, ClientAgentMessage sendMessage) {
		chumonBean.setChumonSyuhoKbn(FXConstCommon.ChumonShuhoKbnEnum.IFD);
		ifLeg.fillData(chumonBean, true);
		doneLeg.fillData(chumonBean, false);
		BaibaiKbnEnum ifSide = ifLeg.getBaibaiKbn();
		BaibaiKbnEnum doneSide = ifSide == BaibaiKbnEnum.BUY ? BaibaiKbnEnum.SELL : BaibaiKbnEnum.BUY;
		chumonBean.setBaibaiKbn2(doneSide);
		String num = ifLeg.getNum();
		chumonBean.setChumonNum1(num);
		chumonBean.setChumonNum2(num);
		// new then close; autonet users see neither (null)
		FXConstCommon.ShinkiKessaiKbnEnum shinki = ifLeg.getShinkiKessaiKbn();
		chumonBean.setShinkiKessaiKbn1(shinki);
		chumonBean.setShinkiKessaiKbn2(shinki == null ? null : FXConstCommon.ShinkiKessaiKbnEnum.KESSAI);

		sendMessage.getHeader().setMessageTypeId("order/neworder/NewOrderIfd");
		String amount = ifLeg.getAmount(num);
		ifLeg.putOrder(sendMessage, "", ifSide);
		sendMessage.setFieldValue("orderAmount", amount);
		ifLeg.putExpiration(sendMessage, "");
		doneLeg.putOrder(sendMessage, "2", doneSide);
		sendMessage.setFieldValue("orderAmount2", amount);
		doneLeg.putExpiration(sendMessage, "2");
	}
}
