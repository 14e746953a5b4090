package elnenia.com.stock365.mobile.order.create;

import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;

import sinfo.clientagent.api.ClientAgentMessage;

/**
 * Drives the single order panel (linear_tanichi): new/close, side, execution condition (limit,
 * market, stop with optional trail, trigger limit), prices, quantity and validity. It builds
 * order/neworder/NewOrderSingle, or order/close/CloseOrderSingle for a close order.
 */
public class SingleOrderManager {

	private final OrderLegInput leg;

	public SingleOrderManager(OrderInputManager owner) {
		leg = new OrderLegInput(owner, owner.getSingleLayout(), "", true, true, true, true,
				ShikkoCndEnum.LIMIT, ShikkoCndEnum.MARKET_PRICE, ShikkoCndEnum.TRIGGLE, ShikkoCndEnum.TRIGGLE_PRICE);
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
	 * A tapped rate: true is the bid (sell), false the ask (buy).
	 */
	public void setKakaku(String str, boolean isBid) {
		leg.setKakaku(str, isBid);
	}

	public void createRequestData(ChumonTorokuData chumonBean, ClientAgentMessage sendMessage) {
		chumonBean.setChumonSyuhoKbn(FXConstCommon.ChumonShuhoKbnEnum.SINGLE);
		leg.fillData(chumonBean, true);
		String num = leg.getNum();
		chumonBean.setChumonNum1(num);
		FXConstCommon.ShinkiKessaiKbnEnum shinkiKessai = leg.getShinkiKessaiKbn();
		chumonBean.setShinkiKessaiKbn1(shinkiKessai);
		chumonBean.setTrailChumonUmuFlg(leg.isTrail() ? FXConstCommon.TrailChumonUmuFlgEnum.YES
				: FXConstCommon.TrailChumonUmuFlgEnum.NO);

		// Close orders carry their amounts in contractList, which OrderInputManager adds.
		if (shinkiKessai == FXConstCommon.ShinkiKessaiKbnEnum.KESSAI) {
			sendMessage.getHeader().setMessageTypeId("order/close/CloseOrderSingle");
		} else {
			sendMessage.getHeader().setMessageTypeId("order/neworder/NewOrderSingle");
			sendMessage.setFieldValue("orderAmount", leg.getAmount(num));
		}
		leg.putOrder(sendMessage, "", leg.getBaibaiKbn());
		leg.putExpiration(sendMessage, "");
		if (leg.isTrail()) {
			chumonBean.setTrailNehabaKin(leg.getTrailWidth());
			sendMessage.setFieldValue("trailType", FXConstCommon.TrailChumonUmuFlgEnum.YES.getCode());
			sendMessage.setFieldValue("trailWidth", leg.getTrailWidth());
		}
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
