/*
 * Computes MACD as the gap between a short and a long exponential moving average of closes, plus a
 * signal line that is a simple moving average of that gap. calculate creates or fetches the two
 * output series and drops their last value on an update. It reads the short and long periods from
 * parameter indices 0 and 1 and the signal period from its own setting. It then extends MACD with
 * internalMACDCalc before extending the signal line from it.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

/**
 * MACDの計算処理をクラスです<br>
 */
public class MACDCalc {
    //コンストラクタ
    private MACDCalc() {
    }

    /**
     * MACDの計算処理をメソッドです<br>
     *
     * @description <br>
     * <li>下記の計算式でMACDの値を求めます<br>
     * <p>MACD = 短期EMA − 長期EMA<br>
     * <p>シグナル曲線＝ＭＡＣＤ(n日)の単純移動平均線<br>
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
        if (dataClose == null) {
            return bRet;
        }

        //MACD　存在確認
        DataValue dataMACD = null;

        //シグナル曲線　存在確認
        DataValue dataMACDSignal = null;

        // Only OP_RESET and OP_UPDATE yield output series; any other flag leaves both null, and
        // the method returns false.
        if(aOpflg  == Common.OpTypeEnum.OP_RESET){
            dataMACD = aChartData.newData("data_name_macd");
            dataMACDSignal = aChartData.newData("data_name_macd_signal");
        }else if (aOpflg  == Common.OpTypeEnum.OP_UPDATE ) {
            dataMACD = aChartData.getData("data_name_macd");
            dataMACDSignal = aChartData.getData("data_name_macd_signal");
        }

        // 存在確認
        if ((dataMACD == null)
                || (dataMACDSignal == null)) {
            return bRet;
        }

        // データロールバック
        if (aOpflg == Common.OpTypeEnum.OP_UPDATE) {

            //MAC：データロールバック
            dataMACD.removeAtIndex(dataMACD.size() - 1);

            //シグナル曲線：データロールバック
            dataMACDSignal.removeAtIndex(dataMACDSignal
                    .size() - 1);
        }

        //MACD：計算期間
        TechParam mTechParamMACD = mTechInfo
                .getSubTechParam("sub_tech_name_macd");

        //シグナル曲線：計算期間
        TechParam mTechParamMACDSignal = mTechInfo
                .getSubTechParam("sub_tech_name_macd_signal");

        int iShortPeriod = (int) mTechParamMACD.getParamByIndex(0);
        int iLongPeriod = (int) mTechParamMACD.getParamByIndex(1);
        int iMacdPeriod = (int) mTechParamMACDSignal.getParamByIndex(0);

        // MACD計算処理 = short ema − long ema
        if (internalMACDCalc(iShortPeriod, iLongPeriod, dataClose, dataMACD)) {

            // 1. シグナル曲線計算：単純移動平均値を計算する。
            if (CalculatorUtil.calcSMA(iMacdPeriod, dataMACD,
                    dataMACDSignal)) {
                // True only when both steps succeed. The signal line reads the MACD series, so
                // MACD must be extended first.
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * MACD計算
     *
     * @param short_period
     * @param long_period
     * @param aCLosePrice
     * @param macd
     * @return
     */
    private static boolean internalMACDCalc(int short_period,
                                            int long_period, DataValue aCLosePrice, DataValue macd) {
        int closeRec = aCLosePrice.size();
        int macdRec = macd.size();
        // Fails when no closes lie beyond the stored MACD values or when either period is not
        // positive.
        if (closeRec <= macdRec || short_period <= 0
                || long_period <= 0) {
            return false;
        }

        // Both EMAs are computed over all closes into temporary series on each call, and only the
        // part beyond the stored MACD length is used.
        DataValue ema_short = new DataValue();
        if (!CalculatorUtil
                .calcEMA(short_period, aCLosePrice, ema_short)) {
            // short ema error
            return false;
        }

        DataValue ema_long = new DataValue();
        if (!CalculatorUtil.calcEMA(long_period, aCLosePrice,
                ema_long)) {
            // long ema error
            return false;
        }

        int szShort = ema_short.size();
        int szLong = ema_long.size();
        if (szShort != szLong) {
            return false;
        }

        // Appends for indices from the MACD length up to the EMA length. With 99 stored values and
        // EMAs of 100 values, only index 99 is added; for example, a short EMA of 10.5 minus a
        // long EMA of 10.2 gives 0.3. A NaN in either EMA gives NaN.
        int iPreRec = macdRec;
        int iMaxRec = szShort;
        for (int idx = 0; idx < iMaxRec - iPreRec; idx++) {
            double nShort = ema_short.numberAtIndex(idx + iPreRec);
            double nLong = ema_long.numberAtIndex(idx + iPreRec);
            if ((Double.isNaN(nShort)) || (Double.isNaN(nLong))) {
                // NANは無効値としてNANを追加する。
                macd.add(Double.NaN);
                continue;
            }

            macd.add((nShort - nLong));
        }

        return true;

    }
}
