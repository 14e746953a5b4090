/*
 * Drives the streaming-order panel. It finds the new/close toggle buttons and the quantity field
 * inside the owner OrderInputManager's streaming layout. It keeps the price and side passed in
 * through setKakaku and writes them into a ChumonTorokuData bean and the outgoing
 * ClientAgentMessage. init sets the starting button and background state, onClick sends quantity
 * taps to the owner's input screen or flips the toggle, and enableComponent gates clicks and
 * enabled state. setKakaku must run before createRequestData or getBaibaiKbn, because baibaiKbn
 * and kakaku start null. When isAutonetUserFCached() is true, the toggle is not used and every
 * order goes out as a new streaming order.
 */
package elnenia.com.stock365.mobile.order.create;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.AutoShrinkTextView;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.order.common.ChumonTorokuData;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgentMessage;

public class StreamingOrderManager implements View.OnClickListener {

	private final OrderInputManager orderInputManager;
	private final Activity activity;
	private final AutoShrinkTextView orderNum;
	/**
	 * Side of the order, set only by setKakaku, so it is null until that method has run.
	 */
	private FXConstCommon.BaibaiKbnEnum baibaiKbn;
	private final Button btnNew;
	private final Button btnPay;
	private String kakaku;
	/**
	 * While false, onClick ignores every tap; only enableComponent changes it.
	 */
	private boolean clickEnable = true;

	/**
	 * コントラスタ
	 * 
	 * @param owner
	 */
	public StreamingOrderManager(OrderInputManager owner){
		this.orderInputManager = owner;
		this.activity = orderInputManager.getActivity();
		// All three views must exist inside the owner's streaming layout, and this object becomes
		// the click listener of each one.
		LinearLayout mainLayout = owner.getStreamingLayout();

		btnNew = (Button) mainLayout.findViewById(R.id.btn_stream_new);
		btnNew.setOnClickListener(this);
		btnPay = (Button) mainLayout.findViewById(R.id.btn_stream_pay);
		btnPay.setOnClickListener(this);
		orderNum = (AutoShrinkTextView) mainLayout.findViewById(R.id.stream_num);
		orderNum.setOnClickListener(this);

	}

	/**
	 * 画面初期表示
	 */
	public void init() {
		orderNum.setText(orderInputManager.getNum());
		GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
		// Opening from a position (FROM_TATEGYOKU) fixes the panel on close: both buttons and the
		// quantity are disabled, and the background is chosen from getKessaiBaibaiKbn, where BUY
		// gives order_sell_bg and anything else gives order_buy_bg.
		if (orderInputManager.getFromKbn() == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
			// For isAutonetUserFCached() users this returns after only the quantity text is set,
			// so buttons and background stay as the layout defines them.
			if(globalInfo.isAutonetUserFCached()) {
				return;
			}
			btnNew.setSelected(false);
			btnPay.setSelected(true);
			btnNew.setEnabled(false);
			btnPay.setEnabled(false);
			orderNum.setEnabled(false);
			//背景設定
			if(orderInputManager.getKessaiBaibaiKbn() == FXConstCommon.BaibaiKbnEnum.BUY) {
				//売
				orderInputManager.getStreamingLayout().setBackgroundResource(R.drawable.order_sell_bg);
			}else {
				//買
				orderInputManager.getStreamingLayout().setBackgroundResource(R.drawable.order_buy_bg);
			}
		}else {
			// The hyphen view is looked up in the whole activity, not in the streaming layout, and
			// it replaces the two buttons for isAutonetUserFCached() users.
			TextView shinRepayHyphen = (TextView) activity.findViewById(R.id.streaming_shinkessai_hyphen);
			if(globalInfo.isAutonetUserFCached()) {
				shinRepayHyphen.setVisibility(LinearLayout.VISIBLE);
				btnNew.setVisibility(LinearLayout.GONE);
				btnPay.setVisibility(LinearLayout.GONE);
			}else {
				shinRepayHyphen.setVisibility(LinearLayout.GONE);
				btnNew.setVisibility(LinearLayout.VISIBLE);
				btnPay.setVisibility(LinearLayout.VISIBLE);
				btnNew.setSelected(true);
				btnPay.setSelected(false);
			}
			// Outside the position path the quantity stays editable.
			orderNum.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {

		// enableComponent(false) turns every tap on this panel into a no-op.
		if(!clickEnable) {
			return;
		}

		int nID = v.getId();

		// The current quantity text is handed to the owner's input screen, and the edited value
		// comes back through setInputResult.
		if (nID == R.id.stream_num) {
			// 数量
			orderInputManager.startInputScreen(FXConstCommon.InputScreenKbnEnum.NUM, orderNum.getText().toString(), null, false);
		} else if (nID == R.id.btn_stream_new) {
			btnNew.setSelected(true);
			btnPay.setSelected(false);
		} else if (nID == R.id.btn_stream_pay) {
			btnNew.setSelected(false);
			btnPay.setSelected(true);
		} 
	}

	/**
	 * 入力画面から値をセットする
	 * @param str
	 */
	public void setInputResult(String str) {
		orderNum.setText(str);
	}

	/**
	 * 入力チェック
	 * @return
	 */
	public boolean check() {

		// Only an empty quantity is rejected here, so this must pass before createRequestData
		// parses the text as a number.
		if(orderNum.getText().toString().equals("")) {
			FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, "not_input_num"), null, null, activity, null, null);
			return false;
		}

		return true;
	}

	/**
	 * div true selects SELL and false selects BUY; for example setKakaku("150.25", true) stores a
	 * sell at that price.
	 */
	public void setKakaku(String str, boolean div) {
		kakaku = str;
		if(div) {
			baibaiKbn = FXConstCommon.BaibaiKbnEnum.SELL;
		}else {
			baibaiKbn = FXConstCommon.BaibaiKbnEnum.BUY;
		}
	}

	/**
	 * Fills the bean and the message together: a single IOC order valid for today, with the side
	 * and price from setKakaku and the quantity from the field.
	 */
	public void createRequestData(ChumonTorokuData chumonBean, ClientAgentMessage sendMessage) {
		chumonBean.setChumonSyuhoKbn(FXConstCommon.ChumonShuhoKbnEnum.SINGLE);
		chumonBean.setShikkoCnd1(FXConstCommon.ShikkoCndEnum.IOC);// IOC fixed
		chumonBean.setBaibaiKbn1(baibaiKbn);
		sendMessage.setFieldValue("buySellType", baibaiKbn.getCode());
		chumonBean.setChumonKakakuKin1(kakaku);
		sendMessage.setFieldValue("orderPrice", kakaku);
		chumonBean.setChumonYukoKigenKbn1(FXConstCommon.ChumonYukoKigenKbnEnum.TODAY); // 当日 fixed
		String num = orderNum.getText().toString();
		chumonBean.setChumonNum1(num);
		// The amount is the trade unit times the quantity, for example unit 100 and quantity "3"
		// give 300, sent through toPlainString so it never uses exponent notation; with a null
		// unit no orderAmount field is sent.
		BigDecimal unit = orderInputManager.getTradeUnit();
		BigDecimal amount = null;
		if (unit != null) {
			amount = unit.multiply(new BigDecimal(num));
		}
		GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
		if(globalInfo.isAutonetUserFCached()) {
			sendMessage.getHeader().setMessageTypeId("order/neworder/NewOrderStreaming");
			if (amount != null) {
				sendMessage.setFieldValue("orderAmount", amount.toPlainString());
			}
		}else {
			// The selected toggle picks the new or close message type, and only the new branch
			// sends orderAmount.
			if(btnNew.isSelected()) {
				chumonBean.setShinkiKessaiKbn1(FXConstCommon.ShinkiKessaiKbnEnum.SHINKI);// 新規
				sendMessage.getHeader().setMessageTypeId("order/neworder/NewOrderStreaming");
				if (amount != null) {
					sendMessage.setFieldValue("orderAmount", amount.toPlainString());
				}
			}else {
				chumonBean.setShinkiKessaiKbn1(FXConstCommon.ShinkiKessaiKbnEnum.KESSAI); // 決済
				sendMessage.getHeader().setMessageTypeId("order/close/CloseOrderStreaming");
			}
		}
	}

	public void enableComponent(boolean b) {
		clickEnable = b;
		// The buttons change only while visible, outside the position path and for users without
		// isAutonetUserFCached(), so the disabled state that init sets on the position path is not
		// undone.
		if((btnNew.getVisibility() == LinearLayout.VISIBLE) && (orderInputManager.getFromKbn() != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) && !((GlobalInfo)activity.getApplication()).isAutonetUserFCached()) {
			btnNew.setEnabled(b);
			btnPay.setEnabled(b);
		}
		// On the position path the quantity stays disabled whatever b is.
		if(orderInputManager.getFromKbn() != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
			orderNum.setEnabled(b);
		}
	}

	/**
	 * 注文区分を取得する
	 * @return
	 */
	public FXConstCommon.BaibaiKbnEnum getBaibaiKbn(){
		return baibaiKbn;
	}
	
	/**
	 * 注文数量を取得する
	 * @return
	 */
	public String getNum(){
		return orderNum.getText().toString();
	}
	
	/**
	 * Returns null for isAutonetUserFCached() users and otherwise reads the toggle: new gives
	 * SHINKI and close gives KESSAI.
	 */
	public FXConstCommon.ShinkiKessaiKbnEnum getShinkiKessaiKbn(){
		GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
		if(globalInfo.isAutonetUserFCached()) {
			return null;
		}
		if(btnNew.isSelected()) {
			return FXConstCommon.ShinkiKessaiKbnEnum.SHINKI;
		}else {
			return FXConstCommon.ShinkiKessaiKbnEnum.KESSAI;
		}
	}
}
