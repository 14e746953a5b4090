package elnenia.com.stock365.mobile.order.common;

import java.io.Serializable;

import elnenia.com.stock365.mobile.common.FXConstCommon.BaibaiKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonShuhoKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.ShinkiKessaiKbnEnum;
import elnenia.com.stock365.mobile.common.FXConstCommon.TrailChumonUmuFlgEnum;

/**
 * 注文登録データ
 * 
 */
public class ChumonTorokuData implements Serializable
{
    /**
     * Fixed so that serialized instances stay readable. Changing it makes instances written
     * earlier fail to deserialize. Every field is a String or an FXConstCommon type.
     */
    private static final long serialVersionUID = -4806737359602855919L;

    /** 商品コード */
    private String            shohinCd;

    /** 注文手法区分 */
    private ChumonShuhoKbnEnum chumonSyuhoKbn;

    /** 執行条件1 */
    private ShikkoCndEnum     shikkoCnd1;

    /** 売買区分1 */
    private BaibaiKbnEnum     baibaiKbn1;

    /** 注文価格金額1 */
    private String            chumonKakakuKin1;

    /** 注文数1 */
    private String            chumonNum1;

    /** 注文有効期限区分1 */
    private ChumonYukoKigenKbnEnum chumonYukoKigenKbn1;

    /** 執行条件2 */
    private ShikkoCndEnum     shikkoCnd2             = null;

    /** 売買区分2 */
    private BaibaiKbnEnum     baibaiKbn2             = null;

    /** 注文価格金額2 */
    private String            chumonKakakuKin2;

    /** 注文数2 */
    private String            chumonNum2;

    /** 注文有効期限区分2 */
    private ChumonYukoKigenKbnEnum chumonYukoKigenKbn2    = null;

    /** トレール注文フラグ */
    private TrailChumonUmuFlgEnum trailChumonUmuFlg       = null;

    /** トレール値幅金額 */
    private String            trailNehabaKin;

    /** 新規決済区分2 */
    private ShinkiKessaiKbnEnum shinkiKessaiKbn2          = null;


    /** 親注文受付番号 */
    private String            oyachumonUketsukeNo;

    /** 基準値 */
    private String            triggerKakakuKin1;

    /** 有効期限：日付 */
    private String            yukoKigenDate1;

    /** 有効期限：時間 */
    private String            yukoKigenTime1;

    /** 基準値2 */
    private String            triggerKakakuKin2;

    /** 有効期限：日付2 */
    private String            yukoKigenDate2;

    /** 有効期限：時間2 */
    private String            yukoKigenTime2;

    /** 新規決済区分1 */
    private ShinkiKessaiKbnEnum shinkiKessaiKbn1          = null;

    /**
     * Returns the shohinCd.
     * 
     * @return 商品コード
     */
    public String getShohinCd()
    {
        // No setter in this class checks its value. Null, empty or unparsed text is stored as
        // given, so any check has to happen before the set.
        return shohinCd;
    }

    /**
     * Sets the shohinCd.
     * 
     * @param shohinCd
     *            商品コード
     */
    public void setShohinCd(String shohinCd)
    {
        this.shohinCd = shohinCd;
    }

    /**
     * Returns the chumonSyuhoKbn.
     * 
     * @return 注文手法区分
     */
    public ChumonShuhoKbnEnum getChumonSyuhoKbn()
    {
        return chumonSyuhoKbn;
    }

    /**
     * Sets the chumonSyuhoKbn.
     * 
     * @param chumonSyuhoKbn
     *            注文手法区分
     */
    public void setChumonSyuhoKbn(ChumonShuhoKbnEnum chumonSyuhoKbn)
    {
        this.chumonSyuhoKbn = chumonSyuhoKbn;
    }

    /**
     * Returns the shikkoCnd1.
     * 
     * @return 執行条件1
     */
    public ShikkoCndEnum getShikkoCnd1()
    {
        return shikkoCnd1;
    }

    /**
     * Sets the shikkoCnd1.
     * 
     * @param shikkoCnd1
     *            執行条件1
     */
    public void setShikkoCnd1(ShikkoCndEnum shikkoCnd1)
    {
        this.shikkoCnd1 = shikkoCnd1;
    }

    /**
     * Returns the baibaiKbn1.
     * 
     * @return 売買区分1
     */
    public BaibaiKbnEnum getBaibaiKbn1()
    {
        return baibaiKbn1;
    }

    /**
     * Sets the baibaiKbn1.
     * 
     * @param baibaiKbn1
     *            売買区分1
     */
    public void setBaibaiKbn1(BaibaiKbnEnum baibaiKbn1)
    {
        this.baibaiKbn1 = baibaiKbn1;
    }

    /**
     * Returns the chumonKakakuKin1.
     * 
     * @return 注文価格金額1
     */
    public String getChumonKakakuKin1()
    {
        return chumonKakakuKin1;
    }

    /**
     * Sets the chumonKakakuKin1.
     * 
     * @param chumonKakakuKin1
     *            注文価格金額1
     */
    public void setChumonKakakuKin1(String chumonKakakuKin1)
    {
        // Prices are kept as text exactly as set. Nothing here parses them or fixes their scale.
        this.chumonKakakuKin1 = chumonKakakuKin1;
    }

    /**
     * Returns the chumonNum1.
     * 
     * @return 注文数1
     */
    public String getChumonNum1()
    {
        return chumonNum1;
    }

    /**
     * Sets the chumonNum1.
     * 
     * @param chumonNum1
     *            注文数1
     */
    public void setChumonNum1(String chumonNum1)
    {
        // Quantities are text too, so any arithmetic or comparison needs parsing by the reader.
        this.chumonNum1 = chumonNum1;
    }

    /**
     * Returns the chumonYukoKigenKbn1.
     * 
     * @return 注文有効期限区分1
     */
    public ChumonYukoKigenKbnEnum getChumonYukoKigenKbn1()
    {
        return chumonYukoKigenKbn1;
    }

    /**
     * Sets the chumonYukoKigenKbn1.
     * 
     * @param chumonYukoKigenKbn1
     *            注文有効期限区分1
     */
    public void setChumonYukoKigenKbn1(ChumonYukoKigenKbnEnum chumonYukoKigenKbn1)
    {
        this.chumonYukoKigenKbn1 = chumonYukoKigenKbn1;
    }

    /**
     * Returns the shikkoCnd2.
     * 
     * @return 執行条件2
     */
    public ShikkoCndEnum getShikkoCnd2()
    {
        // The 2-suffixed fields start null and are independent of the 1-suffixed set. Nothing here
        // fills or checks one set from the other, so a reader must allow null when only the first
        // set was filled.
        return shikkoCnd2;
    }

    /**
     * Sets the shikkoCnd2.
     * 
     * @param shikkoCnd2
     *            執行条件2
     */
    public void setShikkoCnd2(ShikkoCndEnum shikkoCnd2)
    {
        this.shikkoCnd2 = shikkoCnd2;
    }

    /**
     * Returns the baibaiKbn2.
     * 
     * @return 売買区分2
     */
    public BaibaiKbnEnum getBaibaiKbn2()
    {
        return baibaiKbn2;
    }

    /**
     * Sets the baibaiKbn2.
     * 
     * @param baibaiKbn2
     *            売買区分2
     */
    public void setBaibaiKbn2(BaibaiKbnEnum baibaiKbn2)
    {
        this.baibaiKbn2 = baibaiKbn2;
    }

    /**
     * Returns the chumonKakakuKin2.
     * 
     * @return 注文価格金額2
     */
    public String getChumonKakakuKin2()
    {
        return chumonKakakuKin2;
    }

    /**
     * Sets the chumonKakakuKin2.
     * 
     * @param chumonKakakuKin2
     *            注文価格金額2
     */
    public void setChumonKakakuKin2(String chumonKakakuKin2)
    {
        this.chumonKakakuKin2 = chumonKakakuKin2;
    }

    /**
     * Returns the chumonNum2.
     * 
     * @return 注文数2
     */
    public String getChumonNum2()
    {
        return chumonNum2;
    }

    /**
     * Sets the chumonNum2.
     * 
     * @param chumonNum2
     *            注文数2
     */
    public void setChumonNum2(String chumonNum2)
    {
        this.chumonNum2 = chumonNum2;
    }

    /**
     * Returns the chumonYukoKigenKbn2.
     * 
     * @return 注文有効期限区分2
     */
    public ChumonYukoKigenKbnEnum getChumonYukoKigenKbn2()
    {
        return chumonYukoKigenKbn2;
    }

    /**
     * Sets the chumonYukoKigenKbn2.
     * 
     * @param chumonYukoKigenKbn2
     *            注文有効期限区分2
     */
    public void setChumonYukoKigenKbn2(ChumonYukoKigenKbnEnum chumonYukoKigenKbn2)
    {
        this.chumonYukoKigenKbn2 = chumonYukoKigenKbn2;
    }

    /**
     * Returns the trailChumonUmuFlg.
     * 
     * @return トレール注文フラグ
     */
    public TrailChumonUmuFlgEnum getTrailChumonUmuFlg()
    {
        // Starts null rather than an explicit off value, so compare with null before using the
        // code.
        return trailChumonUmuFlg;
    }

    /**
     * Sets the trailChumonUmuFlg.
     * 
     * @param trailChumonUmuFlg
     *            トレール注文フラグ
     */
    public void setTrailChumonUmuFlg(TrailChumonUmuFlgEnum trailChumonUmuFlg)
    {
        this.trailChumonUmuFlg = trailChumonUmuFlg;
    }

    /**
     * Returns the trailNehabaKin.
     * 
     * @return トレール値幅金額
     */
    public String getTrailNehabaKin()
    {
        return trailNehabaKin;
    }

    /**
     * Sets the trailNehabaKin.
     * 
     * @param trailNehabaKin
     *            トレール値幅金額
     */
    public void setTrailNehabaKin(String trailNehabaKin)
    {
        // Independent of the trail flag. Setting one neither sets nor clears the other.
        this.trailNehabaKin = trailNehabaKin;
    }

    /**
     * Returns the shinkiKessaiKbn1.
     * 
     * @return shinkiKessaiKbn1
     */
    public ShinkiKessaiKbnEnum getShinkiKessaiKbn1()
    {
        // Starts null like the other enum fields declared with an initializer.
        return shinkiKessaiKbn1;
    }

    /**
     * Sets the shinkiKessaiKbn1.
     * 
     * @param shinkiKessaiKbn1
     *            shinkiKessaiKbn1
     */
    public void setShinkiKessaiKbn1(ShinkiKessaiKbnEnum shinkiKessaiKbn1)
    {
        this.shinkiKessaiKbn1 = shinkiKessaiKbn1;
    }

    /**
     * Returns the shinkiKessaiKbn2.
     * 
     * @return shinkiKessaiKbn2
     */
    public ShinkiKessaiKbnEnum getShinkiKessaiKbn2()
    {
        return shinkiKessaiKbn2;
    }

    /**
     * Sets the shinkiKessaiKbn2.
     * 
     * @param shinkiKessaiKbn2
     *            shinkiKessaiKbn2
     */
    public void setShinkiKessaiKbn2(ShinkiKessaiKbnEnum shinkiKessaiKbn2)
    {
        this.shinkiKessaiKbn2 = shinkiKessaiKbn2;
    }

    /**
     * Returns the oyachumonUketsukeNo.
     * 
     * @return 親注文受付番号
     */
    public String getOyachumonUketsukeNo()
    {
        return oyachumonUketsukeNo;
    }

    /**
     * Sets the oyachumonUketsukeNo.
     * 
     * @param oyachumonUketsukeNo
     *            親注文受付番号
     */
    public void setOyachumonUketsukeNo(String oyachumonUketsukeNo)
    {
        this.oyachumonUketsukeNo = oyachumonUketsukeNo;
    }

    /**
     * Returns the triggerKakakuKin1.
     * 
     * @return 基準値
     */
    public String getTriggerKakakuKin1()
    {
        // The base value is text, stored without parsing, like the prices.
        return triggerKakakuKin1;
    }

    /**
     * Sets the triggerKakakuKin1.
     * 
     * @param triggerKakakuKin1
     *            基準値
     */
    public void setTriggerKakakuKin1(String triggerKakakuKin1)
    {
        this.triggerKakakuKin1 = triggerKakakuKin1;
    }

    /**
     * Returns the yukoKigenDate1.
     * 
     * @return 有効期限：日付
     */
    public String getYukoKigenDate1()
    {
        // The date and time of the expiry are kept as two separate strings. Joining them is left
        // to the reader.
        return yukoKigenDate1;
    }

    /**
     * Sets the yukoKigenDate1.
     * 
     * @param yukoKigenDate1
     *            有効期限：日付
     */
    public void setYukoKigenDate1(String yukoKigenDate1)
    {
        this.yukoKigenDate1 = yukoKigenDate1;
    }

    /**
     * Returns the yukoKigenTime1.
     * 
     * @return 有効期限：時間
     */
    public String getYukoKigenTime1()
    {
        return yukoKigenTime1;
    }

    /**
     * Sets the yukoKigenTime1.
     * 
     * @param yukoKigenTime1
     *            有効期限：時間
     */
    public void setYukoKigenTime1(String yukoKigenTime1)
    {
        this.yukoKigenTime1 = yukoKigenTime1;
    }

    /**
     * Returns the triggerKakakuKin2.
     * 
     * @return 基準値2
     */
    public String getTriggerKakakuKin2()
    {
        return triggerKakakuKin2;
    }

    /**
     * Sets the triggerKakakuKin2.
     * 
     * @param triggerKakakuKin2
     *            基準値2
     */
    public void setTriggerKakakuKin2(String triggerKakakuKin2)
    {
        this.triggerKakakuKin2 = triggerKakakuKin2;
    }

    /**
     * Returns the yukoKigenDate2.
     * 
     * @return 有効期限：日付2
     */
    public String getYukoKigenDate2()
    {
        return yukoKigenDate2;
    }

    /**
     * Sets the yukoKigenDate2.
     * 
     * @param yukoKigenDate2
     *            有効期限：日付2
     */
    public void setYukoKigenDate2(String yukoKigenDate2)
    {
        this.yukoKigenDate2 = yukoKigenDate2;
    }

    /**
     * Returns the yukoKigenTime2.
     * 
     * @return 有効期限：時間2
     */
    public String getYukoKigenTime2()
    {
        return yukoKigenTime2;
    }

    /**
     * Sets the yukoKigenTime2.
     * 
     * @param yukoKigenTime2
     *            有効期限：時間2
     */
    public void setYukoKigenTime2(String yukoKigenTime2)
    {
        this.yukoKigenTime2 = yukoKigenTime2;
    }
}
