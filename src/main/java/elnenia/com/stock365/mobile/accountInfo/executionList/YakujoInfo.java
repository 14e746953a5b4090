/*
 * Serializable value holder for one row of the execution list. Amounts, dates and class values are
 * kept as ready-to-show strings, and two int colors tint the profit/loss and SP amounts, both
 * starting as Color.WHITE.
 */
package elnenia.com.stock365.mobile.accountInfo.executionList;

import android.graphics.Color;

import java.io.Serializable;

/**
 * 約定一覧情報
 */
public class YakujoInfo implements Serializable {
    /**
     * A fixed serial UID keeps serialized instances readable across builds, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -7046198011694607745L;
    /** 約定成立番号 */
    private String yakujoSeiritsuNo;
    /** 約定成立日時(表示用) */
    private String yakujoSeritsuDtForList;
    /** 約定成立日時 */
    private String yakujoSeritsuDt;
    /** 注文受付日時 */
    private String chumonUketsukeDt;
    /** 商品CD */
    private String shohinCD;
    /** 売買区分 */
    private String baibaiKbn;
    /** 新規決済区分 */
    private String shinkiKessaiKbn;
    /** 約定価格金額 */
    private String yakujoKakakuKin;
    /** 約定数量 */
    private String yakujyoNum;
    /** 執行条件 */
    private String shikkoCnd;
    /** 決済相手約定価格 */
    private String kessaiAiteYakujoKakaku;
    /** 為替損益 */
    private String kawaseSoneki;
    /** 為替損益値転 */
    private int kawaseSonekiColor = Color.WHITE;
    /** SP金 */
    private String spKin;
    /** SP金の色 */
    private int spColor = Color.WHITE;
    /** 手数料 */
    private String tesuryo;

    public String getYakujoSeiritsuNo() {
        return yakujoSeiritsuNo;
    }

    public void setYakujoSeiritsuNo(String yakujoSeiritsuNo) {
        this.yakujoSeiritsuNo = yakujoSeiritsuNo;
    }

    /**
     * Raw execution timestamp, kept apart from the list-display form below. YakujoListItemView
     * shows only the display form.
     */
    public String getYakujoSeritsuDt() {
        return yakujoSeritsuDt;
    }

    public void setYakujoSeritsuDt(String yakujoSeritsuDt) {
        this.yakujoSeritsuDt = yakujoSeritsuDt;
    }

    /**
     * Display form of the execution time, which YakujoListItemView puts in its date cell.
     */
    public String getYakujoSeritsuDtForList() {
        return yakujoSeritsuDtForList;
    }

    public void setYakujoSeritsuDtForList(String yakujoSeritsuDtForList) {
        this.yakujoSeritsuDtForList = yakujoSeritsuDtForList;
    }

    public String getChumonUketsukeDt() {
        return chumonUketsukeDt;
    }

    public void setChumonUketsukeDt(String chumonUketsukeDt) {
        this.chumonUketsukeDt = chumonUketsukeDt;
    }

    public String getShohinCD() {
        return shohinCD;
    }

    public void setShohinCD(String shohinCD) {
        this.shohinCD = shohinCD;
    }

    /**
     * YakujoListItemView joins this value with the new/close class as "class/buysell" in a single
     * cell.
     */
    public String getBaibaiKbn() {
        return baibaiKbn;
    }

    public void setBaibaiKbn(String baibaiKbn) {
        this.baibaiKbn = baibaiKbn;
    }

    /**
     * This is the first half of the combined "class/buysell" text in the list row.
     */
    public String getShinkiKessaiKbn() {
        return shinkiKessaiKbn;
    }

    public void setShinkiKessaiKbn(String shinkiKessaiKbn) {
        this.shinkiKessaiKbn = shinkiKessaiKbn;
    }

    public String getYakujoKakakuKin() {
        return yakujoKakakuKin;
    }

    public void setYakujoKakakuKin(String yakujoKakakuKin) {
        this.yakujoKakakuKin = yakujoKakakuKin;
    }

    public String getYakujyoNum() {
        return yakujyoNum;
    }

    public void setYakujyoNum(String yakujyoNum) {
        this.yakujyoNum = yakujyoNum;
    }

    public String getShikkoCnd() {
        return shikkoCnd;
    }

    public void setShikkoCnd(String shikkoCnd) {
        this.shikkoCnd = shikkoCnd;
    }

    public String getKessaiAiteYakujoKakaku() {
        return kessaiAiteYakujoKakaku;
    }

    public void setKessaiAiteYakujoKakaku(String kessaiAiteYakujoKakaku) {
        this.kessaiAiteYakujoKakaku = kessaiAiteYakujoKakaku;
    }

    /**
     * The list row shows this text in the cell tinted with kawaseSonekiColor.
     */
    public String getKawaseSoneki() {
        return kawaseSoneki;
    }

    public void setKawaseSoneki(String kawaseSoneki) {
        this.kawaseSoneki = kawaseSoneki;
    }

    /**
     * 為替損益値転を取得.
     * @return 為替損益値転
     */
    public int getKawaseSonekiColor() {
        // If the setter is never called, this returns Color.WHITE. The value is passed straight to
        // TextView.setTextColor, so it must be a color int, not a resource id.
        return kawaseSonekiColor;
    }

    /**
     * 為替損益値転を設定.
     * @param kawaseSonekiColor 為替損益値転
     */
    public void setKawaseSonekiColor(int kawaseSonekiColor) {
        this.kawaseSonekiColor = kawaseSonekiColor;
    }

    /**
     * The list row shows this amount, tinted with spColor.
     */
    public String getSpKin() {
        return spKin;
    }

    public void setSpKin(String spKin) {
        this.spKin = spKin;
    }

    public String getTesuryo() {
        return tesuryo;
    }

    public void setTesuryo(String tesuryo) {
        this.tesuryo = tesuryo;
    }

    /**
     * SP金の色を取得.
     * @return SP金の色
     */
    public int getSpColor() {
        // If the setter is never called, this returns Color.WHITE. It must be a color int, as with
        // the profit/loss color.
        return spColor;
    }

    /**
     * SP金の色を設定.
     * @param spColor  SP金の色
     */
    public void setSpColor(int spColor) {
        this.spColor = spColor;
    }

}
