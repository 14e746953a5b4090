/*
 * Computes the moving-average deviation rate, the percentage by which each close lies above or
 * below its simple moving average. calculate finds the closes and the output series, drops the
 * last value on an update, and passes the period to internalCalc. internalCalc pads leading NaN
 * closes and then appends one rate per remaining bar.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

/**
 * 移動平均乖離率の計算処理をクラスです<br>
 *
 */
public class MAERCalc {
    private MAERCalc() {
    }

    /**
     * 指定通りに乖離率を計算する。<br>
     *
     * @param mTechInfo
     * @param mChartData
     * @param aOpflg
     * @return
     */
    public static boolean calculate(TechInfo mTechInfo, ChartData mChartData, Common.OpTypeEnum aOpflg) {
        if (mChartData == null) {
            return false;
        }

        DataValue dataClose = mChartData.getData("close");
        if (dataClose == null) {
            return false;
        }

        // The setting is read straight from the map, and its first parameter must be held as a
        // Double for the cast in the call below.
        TechParam mtechParam = mTechInfo.getSubTechParams().get("sub_tech_name_maer");

        DataValue dataMaRate = null;
        // Every flag other than OP_RESET reuses the stored series, but only OP_UPDATE drops its
        // last value.
        if (aOpflg == Common.OpTypeEnum.OP_RESET) {
            dataMaRate = mChartData.newData("data_name_maer");
        } else {
            dataMaRate = mChartData.getData("data_name_maer");
        }

        if (dataMaRate == null) {
            return false;
        }

        // 対象外の今回の計算データを削除
        if (aOpflg == Common.OpTypeEnum.OP_UPDATE) {
            dataMaRate.removeAtIndex(dataMaRate.size() - 1);
        }

        // ここで計算処理
        return internalCalc((int) ((Double) mtechParam.getParamList()
                .get(0)).doubleValue(), dataClose, dataMaRate);
    }

    /**
     * 指定通りに乖離率を計算する。<br>
     *
     * @param aMA_Rate    移動平均乖離率の計算期間
     * @param dataClose 終値のデータリスト
     * @param dataMaRate
     * @return 移動平均乖離率の計算結果
     */
    private static boolean internalCalc(int aMA_Rate, DataValue dataClose,
                                        DataValue dataMaRate) {
        // ＭＡ乖離率 = （終値 – ＭＡ）÷ＭＡ × 100
        // 終値
        int szClose = dataClose.size();

        // 結果配列（MA乖離率配列）
        int szMaRate = dataMaRate.size();

        // 未計算の終値データ数
        int sharpCloseNum = szClose - szMaRate;

        // Fails when every close already has a rate.
        if (sharpCloseNum <= 0) {
            return false;
        }

        // 計算済みの最大インデックス
        int iMaMaxRec = dataMaRate.size() - aMA_Rate + 1;
        // This is the start index handed to the SMA. With period 25 and 99 stored rates, 99-25+1 =
        // 75, the first close in the window of bar 99.
        int iMaxRec = Math.max(iMaMaxRec, 0);

        int idx = szMaRate;
        // Starting from the first uncomputed close, leading NaN closes get NaN directly. The loop
        // stops at the first real close.
        for (; idx < dataClose.size(); idx++) {

            // 終値がNANの場合は、NANを設定しておく。
            if (Double.isNaN(dataClose.numberAtIndex(idx))) {

                // NANは無効値としてNANを追加する。
                dataMaRate.add(Double.NaN);
                continue;
            } else {
                break;
            }
        }

        // evalMa is indexed like the closes, so evalMa[idx] is the average for close idx; a close
        // of 105 against an average of 100 gives a rate of 5. A zero average makes the division
        // yield an infinite or NaN rate.
        double[] evalMa = CalculatorUtil.evalSMAData(aMA_Rate, dataClose, iMaxRec);
        if (evalMa == null) {
            return false;
        }

        for (idx = dataMaRate.size(); idx < evalMa.length; idx++) {
            double dClose = dataClose.numberAtIndex(idx);
            double dVal = evalMa[idx];

            double R = (dClose - dVal) / dVal * 100;

            // 乖離率
            dataMaRate.add(R);
        }

        return true;
    }
}
