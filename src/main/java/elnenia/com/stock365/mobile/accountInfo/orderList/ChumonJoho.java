package elnenia.com.stock365.mobile.accountInfo.orderList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.common.FXConstCommon;

/**
 * このクラスは注文情報を保持します。
 *
 */
public class ChumonJoho implements Serializable {
    /**
     * The fixed serialVersionUID keeps streams written before a field change readable; changing it
     * makes those older streams fail with InvalidClassException when read back.
     */
    private static final long serialVersionUID = -6482617016719025024L;
    /** 商品コード */
    private String shohinCD = "";
    /** 注文トリガー価格 */
    private String chumonTriggerKakaku = "";
    /** 発注者グループ区分 */
    private FXConstCommon.CompositeTypeEnum compositeType;
    /** 売買区分 */
    private FXConstCommon.BaibaiKbnEnum baibaiKbn;
    /** 新規決済区分 */
    private FXConstCommon.ShinkiKessaiKbnEnum shinkiKessaiKbn;
    /** 執行条件（注文区分） */
    private FXConstCommon.ShikkoCndEnum shikkoCnd;
    /** 注文価格 */
    private String chumonKakakuKin = "";
    /** 注文株数 */
    private String chumonNum = "";
    /** 注文状況 */
    private String chumonJokyo = "";
    /** 逆指値注文フラグ */
    private String chumonShuho = "";
    /** FIFOフラグ */
    private String fifoFlg = "";

    /** 約定株数 */
    private String yakujyoNum = "";
    /** 受付番号 */
    private String chumonUketsukeNo = "";
    /** トレール値幅/トレール値率 */
    private String trailNehabaKin = "";
    /** トレール開始指標値 */
    private String trailStartPrice = "";
    /** 有効期限 */
    private String chumonYukoKigenDate = "";

    /** 有効期限区分 */
    private FXConstCommon.ChumonYukoKigenKbnEnum chumonYukoKigenKbn;
    /** 注文受付日時 */
    private String chumonUketsukeDT = "";
    /** istrue:　訂正可能 */
    private boolean canUpdate;
    /** istrue:　キャンセル可能 */
    private boolean canCancel;
    /** 現時点のバージョン番号 */
    private String version = "";

    /** 逆指値の場合のリレーオーダ識別ID */
    private String relayOrderId = "";

    /**
     * リレーオーダ注文の場合、 子注文の注文IDをリストに保存する<br>
     */
    private List<String> childOrderIdList = new ArrayList<String>();

    /**
     * リレーオーダ注文の場合、 子注文の情報か{@code true}<br>
     */
    private boolean isChild = false;

    /**
     * 注文受付番号を取得します。
     *
     * @return 注文受付番号
     */
    public String getChumonUketsukeNo() {
        // All String fields start as "" rather than null, so an unset value reads as empty. A
        // setter called with null replaces that default with null.
        return chumonUketsukeNo;
    }

    /**
     * 注文受付番号を設定します。
     *
     * @param chumonUketsukeNo 注文受付番号
     */
    public void setChumonUketsukeNo(String chumonUketsukeNo) {
        this.chumonUketsukeNo = chumonUketsukeNo;
    }

    /**
     * 商品コードを取得します。
     *
     * @return 商品コード
     */
    public String getShohinCD() {
        return shohinCD;
    }

    /**
     * 商品コードを設定します。
     *
     * @param shohinCD 商品コード
     */
    public void setShohinCD(String shohinCD) {
        this.shohinCD = shohinCD;
    }

    /**
     * 売買区分を取得します。
     *
     * @return 売買区分
     */
    public FXConstCommon.BaibaiKbnEnum getBaibaiKbn() {
        // Enum fields have no default and return null until set, so callers must check for null
        // before switching on them.
        return baibaiKbn;
    }

    /**
     * 売買区分を設定します。
     *
     * @param baibaiKbn 売買区分
     */
    public void setBaibaiKbn(FXConstCommon.BaibaiKbnEnum baibaiKbn) {
        this.baibaiKbn = baibaiKbn;
    }

    /**
     * 新規決済区分を取得します。
     *
     * @return 新規決済区分
     */
    public FXConstCommon.ShinkiKessaiKbnEnum getShinkiKessaiKbn() {
        return shinkiKessaiKbn;
    }

    /**
     * 新規決済区分を設定します。
     *
     * @param shinkiKessaiKbn 新規決済区分
     */
    public void setShinkiKessaiKbn(FXConstCommon.ShinkiKessaiKbnEnum shinkiKessaiKbn) {
        this.shinkiKessaiKbn = shinkiKessaiKbn;
    }

    /**
     * 執行条件を取得します。
     *
     * @return 執行条件
     */
    public FXConstCommon.ShikkoCndEnum getShikkoCnd() {
        return shikkoCnd;
    }

    /**
     * 執行条件を設定します。
     *
     * @param shikkoCnd 執行条件
     */
    public void setShikkoCnd(FXConstCommon.ShikkoCndEnum shikkoCnd) {
        this.shikkoCnd = shikkoCnd;
    }

    /**
     * 注文価格を取得します。
     *
     * @return 注文価格
     */
    public String getChumonKakakuKin() {
        return chumonKakakuKin;
    }

    /**
     * 注文価格を設定します。
     *
     * @param chumonKakakuKin 注文価格
     */
    public void setChumonKakakuKin(String chumonKakakuKin) {
        // Prices and quantities are kept as unparsed strings with no format or range checks, so
        // any conversion happens outside this class.
        this.chumonKakakuKin = chumonKakakuKin;
    }

    /**
     * 注文数量を取得します。
     *
     * @return 注文数量
     */
    public String getChumonNum() {
        return chumonNum;
    }

    /**
     * 注文数量を設定します。
     *
     * @param chumonNum 注文数量
     */
    public void setChumonNum(String chumonNum) {
        this.chumonNum = chumonNum;
    }

    /**
     * ねらいを取得します。<br>
     * トレール系注文の場合はトレール値幅を取得します。<br>
     *
     * @return ねらい
     */
    public String getTrailNehabaKin() {
        // The same field carries either a trail width or a trail rate, and nothing here records
        // which one. The reader has to tell them apart from the order's other attributes.
        return trailNehabaKin;
    }

    /**
     * ねらいを設定します。<br>
     * トレール系注文の場合はトレール値幅を設定します。<br>
     *
     * @param trailNehabaKin ねらい
     */
    public void setTrailNehabaKin(String trailNehabaKin) {
        this.trailNehabaKin = trailNehabaKin;
    }

    /**
     * 注文有効期限を取得します。
     *
     * @return 注文有効期限
     */
    public String getChumonYukoKigenDate() {
        return chumonYukoKigenDate;
    }

    /**
     * 注文有効期限を設定します。
     *
     * @param chumonYukoKigenDate 注文有効期限
     */
    public void setChumonYukoKigenDate(String chumonYukoKigenDate) {
        this.chumonYukoKigenDate = chumonYukoKigenDate;
    }

    /**
     * 注文有効期限区分を取得します。
     *
     * @return 注文有効期限区分
     */
    public FXConstCommon.ChumonYukoKigenKbnEnum getChumonYukoKigenKbn() {
        return chumonYukoKigenKbn;
    }

    /**
     * 注文有効期限区分を設定します。
     *
     * @param chumonYukoKigenKbn 注文有効期限区分
     */
    public void setChumonYukoKigenKbn(FXConstCommon.ChumonYukoKigenKbnEnum chumonYukoKigenKbn) {
        this.chumonYukoKigenKbn = chumonYukoKigenKbn;
    }

    /**
     * 約定数量を取得します。
     *
     * @return 約定数量
     */
    public String getYakujyoNum() {
        return yakujyoNum;
    }

    /**
     * 約定数量を設定します。
     *
     * @param yakujyoNum 約定数量
     */
    public void setYakujyoNum(String yakujyoNum) {
        this.yakujyoNum = yakujyoNum;
    }

    /**
     * 注文受付日時を取得します。
     *
     * @return 注文受付日時
     */
    public String getChumonUketsukeDT() {
        return chumonUketsukeDT;
    }

    /**
     * 注文受付日時を設定します。
     *
     * @param chumonUketsukeDT 注文受付日時
     */
    public void setChumonUketsukeDT(String chumonUketsukeDT) {
        this.chumonUketsukeDT = chumonUketsukeDT;
    }

    /**
     * 変更可能判定。
     *
     * @return 変更可能判定
     */
    public boolean isCanUpdate() {
        // Defaults to false, so a new instance allows no update until this is set explicitly.
        return canUpdate;
    }

    /**
     * 変更可能判定。
     *
     * @param canUpdate 変更可能判定
     */
    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    /**
     * 取消可能判定。
     *
     * @return 取消可能判定
     */
    public boolean isCanCancel() {
        // Defaults to false, so a new instance allows no cancel until this is set explicitly.
        return canCancel;
    }

    /**
     * 取消可能判定。
     *
     * @param canCancel 取消可能判定
     */
    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    /**
     * バージョン番号を取得します。
     *
     * @return バージョン番号
     */
    public String getVersion() {
        return version;
    }

    /**
     * バージョン番号を設定します。
     *
     * @param version バージョン番号
     */
    public void setVersion(String version) {
        // The version is stored as an opaque string and is not compared or incremented here.
        this.version = version;
    }

    /**
     * 注文トリガー価格を取得します
     *
     * @return 注文トリガー価格
     */
    public String getChumonTriggerKakaku() {
        return chumonTriggerKakaku;
    }

    /**
     * 注文トリガー価格を設定します
     *
     * @param chumonTriggerKakaku 注文トリガー価格
     */
    public void setChumonTriggerKakaku(String chumonTriggerKakaku) {
        this.chumonTriggerKakaku = chumonTriggerKakaku;
    }

    /**
     * 注文トリガーグループ区分を取得します
     *
     * @return 注文トリガーグループ区分
     */
    public FXConstCommon.CompositeTypeEnum getCompositeType() {
        return compositeType;
    }

    /**
     * 注文トリガーグループ区分を設定します
     *
     * @param compositeType 注文トリガーグループ区分
     */
    public void setCompositeType(FXConstCommon.CompositeTypeEnum compositeType) {
        this.compositeType = compositeType;
    }

    /**
     * トレール開始指標値を取得します。
     *
     * @return トレール開始指標値
     */
    public String getTrailStartPrice() {
        return trailStartPrice;
    }

    /**
     * トレール開始指標値を設定します。
     *
     * @param trailStartPrice トレール開始指標値
     */
    public void setTrailStartPrice(String trailStartPrice) {
        this.trailStartPrice = trailStartPrice;
    }

    /**
     * 注文種別を取得します。
     *
     * @return 注文種別
     */
    public String getChumonShuho() {
        return chumonShuho;
    }

    /**
     * 注文種別を設定します。
     *
     * @param chumonShuho 注文種別
     */
    public void setChumonShuho(String chumonShuho) {
        this.chumonShuho = chumonShuho;
    }

    /**
     * FIFOフラグを取得します。
     *
     * @return FIFOフラグ
     */
    public String getFifoFlg() {
        return fifoFlg;
    }

    /**
     * FIFOフラグを設定します。
     *
     * @param fifoFlg FIFOフラグ
     */
    public void setFifoFlg(String fifoFlg) {
        this.fifoFlg = fifoFlg;
    }

    /**
     * 注文状況を取得します。
     *
     *  @return 注文状況
     */
    public String getChumonJokyo() {
        return chumonJokyo;
    }

    /**
     * 注文状況を設定します。
     *
     * @param chumonJokyo 注文状況
     */
    public void setChumonJokyo(String chumonJokyo) {
        this.chumonJokyo = chumonJokyo;
    }

    /**
     * リレーオーダ識別IDを取得します。
     *
     * @return　リレーオーダ識別ID
     */
    public String getRelayOrderId() {
        return relayOrderId;
    }

    /**
     * リレーオーダ識別IDを設定します。
     *
     */
    public void setRelayOrderId(String relayOrderId) {
        this.relayOrderId = relayOrderId;
    }

    /**
     * 子注文の注文IDリストを取得します。
     *
     * @return　子注文の注文IDリスト
     */
    public List<String> getChildOrderIdList() {
        // The live list is returned, not a copy, so callers that add or remove IDs change this
        // order's child list directly.
        return childOrderIdList;
    }

    /**
     * 子注文の注文IDリストを設定します。
     *
     */
    public void setChildOrderIdList(List<String> childOrderIdList) {
        // The reference is stored as given. Passing null makes the getter return null instead of
        // the default empty list, and a list that is not Serializable makes serializing this order
        // fail.
        this.childOrderIdList = childOrderIdList;
    }

    /**
     * リレーオーダの子注文の情報判定。
     *
     * @return リレーオーダの子注文の情報判定
     */
    public boolean isChild() {
        // Defaults to false, so an order counts as a parent or standalone order unless marked
        // otherwise. The bean property name is "child".
        return isChild;
    }

    /**
     * リレーオーダの子注文の情報判定。
     *
     * @param isChild リレーオーダの子注文の情報判定
     */
    public void setChild(boolean isChild) {
        this.isChild = isChild;
    }

}
