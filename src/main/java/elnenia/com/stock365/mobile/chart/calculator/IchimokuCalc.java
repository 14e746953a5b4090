/*
 * Computes the five lines of an Ichimoku chart from the high, low and close series and stores each
 * in the chart data under its own name. calculate checks that the three inputs exist and have
 * equal length, creates or fetches the five outputs, and on an update removes their last value. It
 * then runs a fixed chain: conversion and base lines, the first leading span built from those two
 * lines, the second leading span from a doubled high/low window, and the lagging span from closes.
 * Each step runs only if the one before succeeded, and each resumes from its output's current
 * length.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import java.util.List;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

/**
 * 一目均衡表の計算処理をクラスです<br>
 *
 */
public class IchimokuCalc {
    //コンストラクタ
    private IchimokuCalc() {
    }

    /**
     * 一目均衡表の計算処理をメソッドです<br>
     *
     * @description <br>
     * <p>一目均衡表の計算式<br>
     * <p>転換線：直近n日間の高値と安値の平均値<br>
     * <p>基準線：直近n日間の高値と安値の平均値<br>
     * <p>先行スパン1：転換線と基準線の平均値<br>
     * <p>先行スパン2：直近（計算期間×2）日間の高値と安値の平均値<br>
     * <p>遅行線：当日の終値をn日前に表示<br>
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

        //高値　存在確認
        DataValue dataHigh = aChartData.getData("high");

        //安値　存在確認
        DataValue dataLow = aChartData.getData("low");

        // 存在確認
        if ((dataClose == null) || (dataHigh == null) || (dataLow == null)) {
            return bRet;
        }

        // 存在確認
        if ((dataClose.size() != dataHigh.size())
                || (dataClose.size() != dataLow.size())) {
            return bRet;
        }

        //転換線　存在確認
        DataValue dataIchimokuConvert = null;

        //基準線　存在確認
        DataValue dataIchimokuReference = null;

        //先行スパン1　存在確認
        DataValue dataIchimokuSenkouSpan1 = null;

        //先行スパン2　存在確認
        DataValue dataIchimokuSenkouSpan2 = null;

        //遅行スパン　存在確認
        DataValue dataIchimokuChikouSpan = null;

        // Only OP_RESET and OP_UPDATE yield output series; with any other flag all five stay null,
        // and the next check returns false.
        if(aOpflg  == Common.OpTypeEnum.OP_RESET){
            dataIchimokuConvert = aChartData
                    .newData("data_name_ichimoku_convert");

            dataIchimokuReference = aChartData
                    .newData("data_name_ichimoku_reference");

            dataIchimokuSenkouSpan1 = aChartData
                    .newData("data_name_ichimoku_senkou_span_1");

            dataIchimokuSenkouSpan2 = aChartData
                    .newData("data_name_ichimoku_senkou_span_2");

            dataIchimokuChikouSpan = aChartData
                    .newData("data_name_ichimoku_chikou_span");
        }else if(aOpflg  == Common.OpTypeEnum.OP_UPDATE ) {
            dataIchimokuConvert = aChartData
                    .getData("data_name_ichimoku_convert");

            dataIchimokuReference = aChartData
                    .getData("data_name_ichimoku_reference");

            dataIchimokuSenkouSpan1 = aChartData
                    .getData("data_name_ichimoku_senkou_span_1");

            dataIchimokuSenkouSpan2 = aChartData
                    .getData("data_name_ichimoku_senkou_span_2");

            dataIchimokuChikouSpan = aChartData
                    .getData("data_name_ichimoku_chikou_span");
        }

        // 存在確認
        if ((dataIchimokuConvert == null)
                || (dataIchimokuReference == null)
                || (dataIchimokuSenkouSpan1 == null)
                || (dataIchimokuSenkouSpan2 == null)
                || (dataIchimokuChikouSpan == null)) {
            return bRet;
        }

        // Every step below resumes from its series' current length, so removing the last value
        // here is what makes the latest bar, whose prices may have changed, be recomputed.
        if (aOpflg == Common.OpTypeEnum.OP_UPDATE) {

            //転換線：データ　ロールバック
            dataIchimokuConvert.removeAtIndex(dataIchimokuConvert
                    .size() - 1);

            //基準線：データ　ロールバック
            dataIchimokuReference.removeAtIndex(dataIchimokuReference
                    .size() - 1);

            //先行スパン1：データ　ロールバック
            dataIchimokuSenkouSpan1
                    .removeAtIndex(dataIchimokuSenkouSpan1.size() - 1);

            //先行スパン2：データ　ロールバック
            dataIchimokuSenkouSpan2
                    .removeAtIndex(dataIchimokuSenkouSpan2.size() - 1);

            //遅行スパン：データ　ロールバック
            dataIchimokuChikouSpan
                    .removeAtIndex(dataIchimokuChikouSpan.size() - 1);

        }

        //転換線：計算期間
        TechParam mTechParamConvert = mTechInfo
                .getSubTechParam("sub_tech_name_ichimoku_convert");

        //基準線：計算期間
        TechParam mTechParamReference = mTechInfo
                .getSubTechParam("sub_tech_name_ichimoku_reference");

        //先行スパン1：計算期間
        TechParam mTechParamSenkouSpan1 = mTechInfo
                .getSubTechParam("sub_tech_name_ichimoku_senkou_span_1");

        //先行スパン2：計算期間
        TechParam mTechParamSenkouSpan2 = mTechInfo
                .getSubTechParam("sub_tech_name_ichimoku_senkou_span_2");

        //遅行スパン：計算期間
        TechParam mTechParamChikouSpan = mTechInfo
                .getSubTechParam("sub_tech_name_ichimoku_chikou_span");

        //転換線：計算期間
        int iMASection0 = (int) mTechParamConvert.getParamByIndex(0);

        //基準線：計算期間
        int iMASection1 = (int) mTechParamReference.getParamByIndex(0);

        //先行スパン1：計算期間
        int iMASection2 = (int) mTechParamSenkouSpan1.getParamByIndex(0);

        //先行スパン2：計算期間
        int iMASection3 = (int) mTechParamSenkouSpan2.getParamByIndex(0);

        //遅行スパン：計算期間
        int iMASection4 = (int) mTechParamChikouSpan.getParamByIndex(0);

        /**
         * 1.転換線の計算処理<br>
         */
        if (calcConvertAndReference(iMASection0, dataLow, dataHigh,
                dataIchimokuConvert)) {

            /**
             * 2.基準線の計算処理<br>
             */
            if (calcConvertAndReference(iMASection1, dataLow, dataHigh,
                    dataIchimokuReference)) {

                /**
                 * 3.先行スパン1の計算処理<br>
                 */
                if (calcSenkouSpan1(iMASection2, dataIchimokuConvert,
                        dataIchimokuReference, dataIchimokuSenkouSpan1,
                        aOpflg)) {

                    /**
                     * 4.先行スパン2の計算処理<br>
                     */
                    if (calcSenkouSpan2(iMASection3, dataLow, dataHigh,
                            dataIchimokuSenkouSpan2, aOpflg)) {

                        /**
                         * 5.遅行スパンの計算処理<br>
                         */
                        if (calcChikouSpan(iMASection4, dataClose,
                                dataIchimokuChikouSpan, aOpflg)) {
                            // Reached only when all five steps succeed. A failure part way returns
                            // false and leaves the earlier series extended but not the later ones.
                            bRet = true;
                        }
                    }
                }
            }
        }

        return bRet;

    }

    /**
     * 転換線と基準線の計算処理です<br>
     *
     * @description <br>
     * <p>転換線と基準線の計算式<br>
     * <p>転換線、基準線：直近期間の高値と安値の平均値<br>
     *
     * @param aParam
     * @param dataLow
     * @param dataHigh
     * @param aConverOrReferenceData
     * @return
     */
    private static boolean calcConvertAndReference(int aParam,
                                                   DataValue dataLow, DataValue dataHigh,
                                                   DataValue aConverOrReferenceData) {

        // Asks CalculatorUtil.calcAvgOfHighLow for the high/low average starting at the target's
        // current length, so only bars not yet stored are added. A null list means failure, and
        // nothing is appended.
        boolean bRet = false;

        //データ計算
        List<Double> list = CalculatorUtil.calcAvgOfHighLow(aParam,
                dataHigh, dataLow, Math.max(aConverOrReferenceData.size(), 0));

        //データ加算
        if (list != null) {
            aConverOrReferenceData.addAll(list);
            bRet = true;
        }

        return bRet;
    }

    /**
     * 先行スパン1の計算処理<br>
     *
     * @description <br>
     * <p>結果=（転換線＋基準線）÷２ を先行させてプロット<br>
     *
     * @param aParam
     * @param dataIchimokuConvert
     * @param dataIchimokuReference
     * @param aConverOrReferenceData
     * @return
     */
    private static boolean calcSenkouSpan1(int aParam,
                                           DataValue dataIchimokuConvert, DataValue dataIchimokuReference,
                                           DataValue aConverOrReferenceData, Common.OpTypeEnum aOpflg) {
        // Builds the first leading span as the mean of the conversion and base lines at the same
        // index. Both lines must already be extended for the current bars, which is why the calls
        // run in this order in calculate.
        boolean bRet = false;

        int iMARate = aParam;

        // 計算済みの最大インデックス
        int iMaxRec = aConverOrReferenceData.size() - iMARate + 1;

        // The start index comes from the span's length before any padding. Span index i holds line
        // index i-(iMARate-1), so with period 26 and 124 values after rollback, 124-26+1 = 99, and
        // line indices from 99 onward are added. An empty span gives a negative value and starts
        // at 0.
        int iStartRec = Math.max(iMaxRec, 0);

        // 初回計算の場合
        if (aOpflg == Common.OpTypeEnum.OP_RESET) {
            // On a reset with an empty span and period 26, this adds 25 NaN values. The loop then
            // adds one value per line index from 0, giving 125 values for 100 bars and plotting
            // each value 25 positions ahead.
            for (int idx = 0; idx < iMARate - 1; idx++) {
                aConverOrReferenceData.add(Double.NaN);
            }
        }

        for (int idx = iStartRec; idx < dataIchimokuConvert.size(); idx++) {

            // A NaN in either line, as in their warm-up bars, gives NaN here, so the index shift
            // is kept.
            if (Double.isNaN(dataIchimokuConvert.numberAtIndex(idx))
                    || Double.isNaN(dataIchimokuReference.numberAtIndex(idx))) {
                // NANは無効値としてNANを追加する。
                aConverOrReferenceData.add(Double.NaN);
                continue;
            }

            //データ計算
            double dClac = (double) (dataIchimokuConvert.numberAtIndex(idx)
                    + dataIchimokuReference.numberAtIndex(idx)) / 2;

            //データ加算
            aConverOrReferenceData.add(dClac);

        }

        bRet = true;

        return bRet;

    }

    /**
     * 先行スパン2の計算処理<br>
     *
     * <p>結果=（計算期間×2）日間の高値と安値の平均値<br>
     *
     * @param aParam
     * @param dataLow
     * @param dataHigh
     * @param aConverOrReferenceData
     * @param aOpflg
     * @return
     */
    private static boolean calcSenkouSpan2(int aParam,
                                           DataValue dataLow, DataValue dataHigh,
                                           DataValue aConverOrReferenceData, Common.OpTypeEnum aOpflg) {
        // Uses the same forward shift and resume index as the first span, but the values are the
        // high/low average over twice the period, for example a 52-bar window for a period of 26.
        boolean bRet = false;

        int iMARate = aParam;

        // 計算済みの最大インデックス
        int iMaxRec = aConverOrReferenceData.size() - iMARate + 1;

        int iStartRec = Math.max(iMaxRec, 0);

        // 初回計算の場合
        if (aOpflg == Common.OpTypeEnum.OP_RESET) {
            for (int idx = 0; idx < iMARate - 1; idx++) {
                aConverOrReferenceData.add(Double.NaN);
            }
        }

        //データ計算
        List<Double> listCalc = CalculatorUtil.calcAvgOfHighLow(
                iMARate * 2, dataHigh, dataLow, iStartRec);

        //データ加算
        if (listCalc != null) {
            // Appends only when calcAvgOfHighLow returned a list. A null result returns false with
            // any reset padding already added.
            aConverOrReferenceData.addAll(listCalc);
            bRet = true;
        }

        return bRet;
    }

    /**
     * 遅行スパンの計算処理<br>
     *
     * <p>計算結果=当日の終値をn日前に表示<br>
     *
     * @param aMARate
     * @param dataClose
     * @param aResultData
     * @param aOpflg
     * @return
     */
    private static boolean calcChikouSpan(int aMARate,
                                          DataValue dataClose, DataValue aResultData,
                                          Common.OpTypeEnum aOpflg) {
        // Builds the lagging span by copying closes while skipping the first aMARate-1 of them.
        // Result index j holds close index j+aMARate-1, so the series ends aMARate-1 values
        // shorter than the closes.
        boolean bRet = false;

        //データ数
        int iSize = dataClose.size();

        //初回計算の場合
        if (aOpflg == Common.OpTypeEnum.OP_RESET) {
            // With period 26 and 100 closes, this copies indices 25 to 99, giving 75 values. When
            // the period exceeds the number of closes, nothing is added.
            int iStartRec = aMARate - 1;
            if (iStartRec < iSize) {
                for (int idx = iStartRec; idx < iSize; idx++) {
                    aResultData.add(dataClose.numberAtIndex(idx));
                }
            }
        } else {

            // After rollback, the span's length tells how many closes are already copied, so
            // copying resumes at that length plus aMARate-1, for example 74 + 25 = 99 for the
            // newest close.
            int iStartRec = aResultData.size();

            int iStart = Math.max(iStartRec, 0);

            //終値　開始インデックス
            int iMAERate = aMARate - 1 + iStart;

            for (int idx = iMAERate; idx < iSize; idx++) {
                aResultData.add(dataClose.numberAtIndex(idx));
            }
        }

        // Always returns true, even when nothing was added.
        bRet = true;

        return bRet;
    }

}
