/*
 * Computes an oscillator that places each close within the highest high and lowest low of a
 * look-back window, as a percentage down from the high. calculate checks the close, high and low
 * series, creates or fetches the output, and drops its last value on an update. It then passes the
 * window length to internalCalc, which appends values only for closes beyond the stored output.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

/**
 * オシレータの計算処理をクラスです<br>
 */
public class OscillatorCalc {
    //コンストラクタ
    private OscillatorCalc() {
    }

    /**
     * オシレータの計算処理<br>
     *
     * @description <br>
     * <p>オシレータ＝（n日間の最高値−終値）÷（n日間の最高値−n日間の最安値）×100<br>
     *
     * @param mTechInfo
     * @param aChartData
     * @param aOpflg
     * @return
     */
    public static boolean calculate(TechInfo mTechInfo,
                                    ChartData aChartData, Common.OpTypeEnum aOpflg) {
        boolean bRet = false;

        if (aChartData == null) {
            return bRet;
        }

        //終値　存在確認
        DataValue dataClose = aChartData.getData("close");

        //高値　存在確認
        DataValue dataHigh = aChartData.getData("high");

        //安値　存在確認
        DataValue dataLow = aChartData.getData("low");

        if ((dataClose == null) || (dataHigh == null) || (dataLow == null)) {
            return bRet;
        }

        //オシレータ：存在確認
        DataValue dataOscillator = null;

        // Only OP_RESET and OP_UPDATE yield an output series; any other flag leaves it null, and
        // the method returns false.
        if(aOpflg  == Common.OpTypeEnum.OP_RESET){
            dataOscillator = aChartData.newData("data_name_oscillator");
        }else if (aOpflg == Common.OpTypeEnum.OP_UPDATE){
            dataOscillator = aChartData.getData("data_name_oscillator");
        }

        if ((dataOscillator == null)) {
            return bRet;
        }

        if (aOpflg == Common.OpTypeEnum.OP_UPDATE) {
            //OS：ロールバック
            dataOscillator.removeAtIndex(dataOscillator.size() - 1);
        }

        //OS：計算期間
        TechParam mTechParamMomentum = mTechInfo
                .getSubTechParam("sub_tech_name_oscillator");

        //OS：計算期間
        int iMAParam = (int) mTechParamMomentum.getParamByIndex(0);

        if (internalCalc(iMAParam, dataClose, dataHigh, dataLow,
                dataOscillator)) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * オシレータ計算メソッドです<br>
     *
     * @param overLookDays 参照日数
     * @param dtClose
     * @param dtHigh
     * @param dtLow
     * @param dtOs
     * @return
     */
    private static boolean internalCalc(int overLookDays, DataValue dtClose,
                                        DataValue dtHigh, DataValue dtLow, DataValue dtOs) {

        boolean bRet = false;

        int closeRec = dtClose.size();
        int osRec = dtOs.size();

        // Fails when no new closes remain.
        if (closeRec <= osRec) {
            return bRet;
        }
        // Nrecの計算
        int preRec = osRec;
        int curRec = closeRec;

        // try to calculate $overLookDays days.
        int startRec = Math.max(preRec - overLookDays + 1, 0);

        // The scan starts the window length minus one before the first new bar, so that bar's
        // whole window is covered. With 10 days and 50 stored values, highs and lows are scanned
        // from index 41. The returned arrays are indexed like the closes.
        double[] opHight = CalculatorUtil.calcHighest(overLookDays, dtHigh,
                startRec);
        double[] opLow = CalculatorUtil.calcLowest(overLookDays, dtLow,
                startRec);

        if ((opHight == null) || (opLow == null)) {
            return bRet;
        }

        double tmpVal = 0;

        for (int idx = preRec; idx < curRec; idx++) {
            double dCl = dtClose.numberAtIndex(idx);
            double dH = opHight[idx];
            double dL = opLow[idx];
            // A NaN in the close or either extreme, or a flat window where high equals low, stores
            // 0 rather than NaN; the flat case also avoids dividing by zero.
            if (Double.isNaN(dCl) || Double.isNaN(dH) || Double.isNaN(dL)) {
                // 終値、高値、安値のいずれかがNANの場合
                tmpVal = 0;
            } else if (dH == dL) {
                // 高値と安値が同じ場合
                tmpVal = 0;
            } else {
                // With a high of 120, a low of 100 and a close of 105, this gives 15/20*100 = 75.
                // A close at the high gives 0 and one at the low gives 100.
                tmpVal = (dH - dCl) / (dH - dL) * CONST_DOUBLE_HUNDRED;
            }

            dtOs.add(tmpVal);
        }

        bRet = true;

        return bRet;
    }

    private static final double CONST_DOUBLE_HUNDRED = 100.0;
}
