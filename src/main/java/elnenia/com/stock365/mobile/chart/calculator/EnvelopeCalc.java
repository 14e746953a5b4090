/*
 * Builds an envelope around a simple moving average of closing prices: a middle line plus an upper
 * and a lower band set a fixed percentage above and below it. calculate picks or creates the three
 * output series in the chart data and drops their last value. It then reads the period and the two
 * percentages from the technical settings and hands the closes to CalculatorUtil.calcSMA to extend
 * the middle line. internalUpAndDownCalc then adds band values only for middle-line values the
 * bands do not yet cover, so all three series stay index-aligned.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

/**
 * エンベロープ移動平均線の計算処理をクラスです<br>
 */
public class EnvelopeCalc {
    //コンストラクタ
    private EnvelopeCalc() {
    }

    /**
     * エンベロープ移動平均線の計算処理をメソッドです<br>
     *
     * @description <br>
     * <li>下記の式でエンベロープの値を求めます<br>
     * <p>単純移動平均線（n日）の±乖離率（a%）％<br>
     *
     * @param mTechInfo
     * @param aChartData
     * @param aOpflg
     * @return
     */
    public static boolean calculate(TechInfo mTechInfo, ChartData aChartData, Common.OpTypeEnum aOpflg) {
        boolean bRet = false;

        if (aChartData == null) {
            return bRet;
        }

        //終値　存在確認
        DataValue dataClose = aChartData.getData("close");
        if (dataClose == null) {
            return bRet;
        }

        DataValue dataEnvelope = null;
        DataValue dataUpEnvelope = null;
        DataValue dataDownEnvelope = null;

        // OP_RESET creates fresh series and OP_UPDATE reuses the stored ones; any other flag
        // leaves all three null, and the check below returns false.
        if(aOpflg  == Common.OpTypeEnum.OP_RESET){
            dataEnvelope = aChartData.newData("data_name_envelope");
            dataUpEnvelope = aChartData.newData("data_name_up_envelope");
            dataDownEnvelope = aChartData.newData("data_name_down_envelope");
        }else if (aOpflg == Common.OpTypeEnum.OP_UPDATE){
            dataEnvelope = aChartData.getData("data_name_envelope");
            dataUpEnvelope = aChartData.getData("data_name_up_envelope");
            dataDownEnvelope = aChartData.getData("data_name_down_envelope");
        }

        //エンベロープ　存在確認
        if ((dataEnvelope == null) || (dataUpEnvelope == null)
                || (dataDownEnvelope == null)) {
            return bRet;
        }

        //エンベロープ：ロールバック
        dataEnvelope.removeAtIndex(dataEnvelope.size() - 1);

        //エンベロープの＋乖離値：ロールバック
        dataUpEnvelope.removeAtIndex(dataUpEnvelope.size() - 1);

        //エンベロープの－乖離値：ロールバック
        dataDownEnvelope.removeAtIndex(dataDownEnvelope.size() - 1);

        //エンベロープ：単純移動平均線の計算期間
        TechParam mTechParam = mTechInfo.getSubTechParam("sub_tech_name_envelope");

        //エンベロープ：単純移動平均線の＋乖離値（%）
        TechParam mTechParamPlus = mTechInfo.getSubTechParam("sub_tech_name_up_envelope");

        //エンベロープ：単純移動平均線の－乖離値（%）
        TechParam mTechParamMinius = mTechInfo.getSubTechParam("sub_tech_name_down_envelope");

        // The period and both percentages come from parameter index 0 of their own sub-settings;
        // the period is truncated to an int.
        int avgrag = (int) mTechParam.getParamByIndex(0);
        // 1.移動平均線の計算処理
        if (CalculatorUtil.calcSMA(avgrag, dataClose, dataEnvelope)) {
            float fUpRate = (float) mTechParamPlus
                    .getParamByIndex(0);
            float fDownRate = (float) mTechParamMinius
                    .getParamByIndex(0);

            // 2.移動平均線を更に土計算処理
            if (internalUpAndDownCalc(fUpRate, fDownRate,
                    dataEnvelope, dataUpEnvelope,
                    dataDownEnvelope)) {
                bRet = true;
            }
        }

        return bRet;

    }

    /**
     * 移動平均乖離率により、移動平均を上下計算処理のメソッドです<br>
     * @description <br>
     * <li>下記の式で＋、－乖離値を求めます<br>
     * <p>単純移動平均線の±乖離率％<br>
     *
     * @param aParamUpRate
     * @param aParamDownRate
     * @param aDataMA  元のMA値
     * @param aDataMaUp
     * @param aDataMaDown
     * @return
     */
    private static boolean internalUpAndDownCalc(float aParamUpRate, float aParamDownRate,
                                                 DataValue aDataMA, DataValue aDataMaUp, DataValue aDataMaDown) {

        boolean bRet = false;

        int iPreRec = 0;
        int iMaxRec = 0;
        int iSValue = 0;

        int avgragSize = aDataMA.size();
        int maUPSize = aDataMaUp.size();
        // Fails when the middle line has no values beyond what the upper band already holds. Only
        // the upper band's length is checked, so the lower band is taken to have the same length.
        if (avgragSize <= maUPSize) {
            return false;
        }

        iPreRec = maUPSize;

        iMaxRec = avgragSize;
        iSValue = iMaxRec - iPreRec;

        // Extends both bands for middle-line indices from the upper band's length up to the middle
        // line's length. With rates 5 and 3 and a middle value of 200, the upper value is
        // 105/100*200 = 210 and the lower is 97/100*200 = 194.
        for (int idx = 0; idx < iSValue; idx++) {
            // A NaN average, as in the warm-up bars, puts NaN in both bands, so they keep the same
            // indices as the middle line.
            if (Double.isNaN(aDataMA.numberAtIndex(idx + iPreRec))) {
                // NANは無効値としてNANを追加する。
                aDataMaUp.add(Double.NaN);
                aDataMaDown.add(Double.NaN);
                continue;
            }

            aDataMaUp.add(
                    (((100 + aParamUpRate) / CONST_DOUBLE_HUNDRED) * aDataMA
                            .numberAtIndex(idx
                                    + iPreRec)));

            aDataMaDown.add(
                    (((100 - aParamDownRate) / CONST_DOUBLE_HUNDRED) * aDataMA
                            .numberAtIndex(idx
                                    + iPreRec)));

        }

        bRet = true;

        return bRet;
    }

    private static final double CONST_DOUBLE_HUNDRED = 100.0;
}
