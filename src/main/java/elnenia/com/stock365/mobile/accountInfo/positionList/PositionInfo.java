package elnenia.com.stock365.mobile.accountInfo.positionList;

import java.io.Serializable;

import elnenia.com.stock365.mobile.common.FXConstCommon;

/**
 *
 * ポジションデータクラス
 *
 */
public class PositionInfo implements Serializable, Cloneable {

	/**
	 * Keep this value fixed, or instances serialized under the current value will fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 8825218889879551798L;

	private String yakujoSeritsuNo; // 約定成立番号
	private int yakujoSeritsuNoSeq; // 約定成立連番
	private String yakujoSeritsuDt; // 約定成立日時
	private String shohinCd; // 商品コード
	private FXConstCommon.BaibaiKbnEnum  baibaiKbn; // 売買区分
	private String positionNum; // ポジション数
	/**
	 * Closable quantity. The adapter hides the select button and refuses selection when this is 0
	 * or less.
	 */
	private int kessaiKanoNum; // 決済可能数量
	private String yakujoKakakuKin; // 約定価格
	private String kessaiRate; // 決済レート
	private String hyokaSonekiKin; // 評価損益
	private String spKin; // スプレッド
	/**
	 * List selection state is kept on the data object itself. Because of that it survives view
	 * recycling, and clone copies it.
	 */
	private boolean isSelected = false; // ポジションリストでの選択状態
	private String kessaiShikkoNum; //数量
	private String evaluationPrice;//評価価格
	private String version;
	/**
	 * @return the 約定成立番号
	 */
	public String getYakujoSeritsuNo() {
		return yakujoSeritsuNo;
	}

	/**
	 * @param yakujoSeritsuNo  the yakujoSeritsuNo to set
	 */
	public void setYakujoSeritsuNo(String yakujoSeritsuNo) {
		this.yakujoSeritsuNo = yakujoSeritsuNo;
	}

	/**
	 * @return the 約定成立連番
	 */
	public int getYakujoSeritsuNoSeq() {
		return yakujoSeritsuNoSeq;
	}

	/**
	 * @param yakujoSeritsuNoSeq  the yakujoSeritsuNoSeq to set
	 */
	public void setYakujoSeritsuNoSeq(int yakujoSeritsuNoSeq) {
		this.yakujoSeritsuNoSeq = yakujoSeritsuNoSeq;
	}

	/**
	 * @return the 約定成立日時
	 */
	public String getYakujoSeritsuDt() {
		return yakujoSeritsuDt;
	}

	/**
	 * @param yakujoSeritsuDt  the yakujoSeritsuDt to set
	 */
	public void setYakujoSeritsuDt(String yakujoSeritsuDt) {
		this.yakujoSeritsuDt = yakujoSeritsuDt;
	}

	/**
	 * @return the 商品コード
	 */
	public String getShohinCd() {
		return shohinCd;
	}

	/**
	 * @param shohinCd  the shohinCd to set
	 */
	public void setShohinCd(String shohinCd) {
		this.shohinCd = shohinCd;
	}

	/**
	 * @return 売買区分
	 */
	public FXConstCommon.BaibaiKbnEnum getBaibaiKbn() {
		return baibaiKbn;
	}

	/**
	 * @param baibaiKbn  the 売買区分
	 */
	public void setBaibaiKbn(FXConstCommon.BaibaiKbnEnum baibaiKbn) {
		this.baibaiKbn = baibaiKbn;
	}

	/**
	 * @return the ポジション数
	 */
	public String getPositionNum() {
		return positionNum;
	}

	/**
	 * @param positionNum  the positionNum to set
	 */
	public void setPositionNum(String positionNum) {
		this.positionNum = positionNum;
	}

	/**
	 * @return the 決済可能数量
	 */
	public int getKessaiKanoNum() {
		return kessaiKanoNum;
	}

	/**
	 * @param kessaiKanoNum  the kessaiKanoNum to set
	 */
	public void setKessaiKanoNum(int kessaiKanoNum) {
		this.kessaiKanoNum = kessaiKanoNum;
	}

	/**
	 * @return the 約定価格
	 */
	public String getYakujoKakakuKin() {
		return yakujoKakakuKin;
	}

	/**
	 * @param yakujoKakakuKin  the yakujoKakakuKin to set
	 */
	public void setYakujoKakakuKin(String yakujoKakakuKin) {
		this.yakujoKakakuKin = yakujoKakakuKin;
	}

	/**
	 * @return the 決済レート
	 */
	public String getKessaiRate() {
		return kessaiRate;
	}

	/**
	 * @param kessaiRate  the kessaiRate to set
	 */
	public void setKessaiRate(String kessaiRate) {
		this.kessaiRate = kessaiRate;
	}

	/**
	 * @return the 評価損益
	 */
	public String getHyokaSonekiKin() {
		return hyokaSonekiKin;
	}

	/**
	 * @param hyokaSonekiKin  the hyokaSonekiKin to set
	 */
	public void setHyokaSonekiKin(String hyokaSonekiKin) {
		this.hyokaSonekiKin = hyokaSonekiKin;
	}

	/**
	 * @return the スプレッド
	 */
	public String getSpKin() {
		return spKin;
	}

	/**
	 * @param spKin  the spKin to set
	 */
	public void setSpKin(String spKin) {
		this.spKin = spKin;
	}

	/**
	 * @return ポジションリストで選択されているか
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * @param isSelected  ポジションリストでの選択状態
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getKessaiShikkoNum() {
		return kessaiShikkoNum;
	}

	public void setKessaiShikkoNum(String kessaiShikkoNum) {
		this.kessaiShikkoNum = kessaiShikkoNum;
	}

	public String getEvaluationPrice() {
		return evaluationPrice;
	}

	public void setEvaluationPrice(String evaluationPrice) {
		this.evaluationPrice = evaluationPrice;
	}
	
	@Override
	public PositionInfo clone() {
		try {
			return (PositionInfo) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		// The class implements Cloneable, so super.clone does not throw here. This blank instance
		// (nulls, zeros, unselected) is only a fallback.
		return new PositionInfo();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
