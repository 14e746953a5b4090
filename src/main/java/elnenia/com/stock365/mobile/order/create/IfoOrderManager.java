package elnenia.com.stock365.mobile.order.create;

import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.FXConstCommon.BaibaiKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;

import sinfo.clientagent.api.ClientAgentMessage;

/**
 * Drives the IFO order panel (linear_ifo): an IF order (side, condition, price, quantity,
 * validity) and, once it is filled, an OCO pair on the other side with the same quantity: a limit
 * price and a stop price sharing one validity. It builds order/neworder/NewOrderIfdOco: the IF
 * order, then buySellType2, the LIMIT order (orderType2, orderPrice2) and the TRIGGLE order
 * (orderType3, orderPrice3), with expirationType2.
 */
public class IfoOrderManager {

	private final OrderLegInput ifLeg;
	private final OrderLegInput ocoLeg;

	public IfoOrderManager(OrderInputManager owner) {
		ifLeg = new OrderLegInput(owner, owner.getIfoLayout(), "IF", false, true, true, false,
				ShikkoCndEnum.LIMIT, ShikkoCndEnum.TRIGGLE, ShikkoCndEnum.TRIGGLE_PRICE);
		ocoLeg = new OrderLegInput(owner, owner.getIfoLayout(), "OCO", false, false, false, false);
	}

	/**
	 * 画面初期表示
	 */
	public void init() {
		ifLeg.init();
		ocoLeg.init();
	}

	public void enableComponent(boolean b) {
		ifLeg.enableComponent(b);
		ocoLeg.enableComponent(b);
	}

	/**
	 * 入力画面から値をセットする (into the field of either part that opened the number pad)
	 */
	public void setInputResult(String str) {
		ifLeg.setInputResult(str);
		ocoLeg.setInputResult(str);
	}

	/**
	 * 入力チェック
	 */
	public boolean check() {
		return ifLeg.check() && ocoLeg.check();
	}

	/**
	 * A tapped rate sets the IF order's price and side: true is the bid (sell), false the ask (buy).
	 */
	public void setKakaku(String str, boolean isBid) {
		ifLeg.setKakaku(str, isBid);
	}

	public void createRequestData(ChumonTorokuData chumonBean, ClientAgentMessage sendMessage) {
		chumonBean.setChumonSyuhoKbn(FXConstCommon.ChumonShuhoKbnEnum.IFO);
		ifLeg.fillData(chumonBean, true);
		// ChumonKakakuKin2 is the limit price, TriggerKakakuKin2 the stop price
		ocoLeg.fillData(chumonBean, false);
		BaibaiKbnEnum ifSide = ifLeg.getBaibaiKbn();
		BaibaiKbnEnum ocoSide = ifSide == BaibaiKbnEnum.BUY ? BaibaiKbnEnum.SELL : BaibaiKbnEnum.BUY;
		chumonBean.setBaibaiKbn2(ocoSide);
		String num = ifLeg.getNum();
		chumonBean.setChumonNum1(num);
		chumonBean.setChumonNum2(num);
		// new then close; autonet users see neither (null)
		FXConstCommon.ShinkiKessaiKbnEnum shinki = ifLeg.getShinkiKessaiKbn();
		chumonBean.setShinkiKessaiKbn1(shinki);
		chumonBean.setShinkiKessaiKbn2(shinki == null ? null : FXConstCommon.ShinkiKessaiKbnEnum.KESSAI);

		sendMessage.getHeader().setMessageTypeId("order/neworder/NewOrderIfdOco");
		ifLeg.putOrder(sendMessage, "", ifSide);
		sendMessage.setFieldValue("orderAmount", ifLeg.getAmount(num));
		ifLeg.putExpiration(sendMessage, "");
		sendMessage.setFieldValue("buySellType2", ocoSide.getCode());
		ocoLeg.putOco(sendMessage, "2", "3");
		ocoLeg.putExpiration(sendMessage, "2");
	}
}
