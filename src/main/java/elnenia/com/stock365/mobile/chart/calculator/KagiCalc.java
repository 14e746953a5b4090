/*
 * Builds a kagi chart from closing prices as a list of alternating up and down legs. Each leg is
 * stored as a low price, a high price, the times of both and an up/down flag, across five parallel
 * series. calculate checks that closes and start times exist, match in length and hold at least
 * two bars, reads the reversal percentage, and creates the five output series anew, so each call
 * rebuilds the whole chart. internalCalc walks the closes once. It opens the first leg on the
 * first change between two valid closes, then either stretches the current leg to a new extreme or
 * starts an opposite leg once price moves back by the reversal percentage.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

/**
 * カギ足の計算処理をクラスです<br>
 */
public class KagiCalc {
    /**
     * コンストラクタ
     */
    private KagiCalc() {

    }

    /**
     * カギ足の計算処理をメソッドです<br>
     *
     * @param mTechInfo
     * @param aChartData
     * @return
     */
    public static boolean calculate(TechInfo mTechInfo, ChartData aChartData) {
        boolean bRet = false;

        // 終値
        DataValue dvClose = aChartData.getData("close");
        if (dvClose == null) {
            return false;
        }

        // 開始時刻
        DataValue dvStartTime = aChartData
                .getData("start_date");
        if (dvStartTime == null) {
            return false;
        }

        // Times are read at the same indices as closes, so a length mismatch ends the calculation.
        if (dvClose.size() != dvStartTime.size()) {
            // 要素数が異なる場合処理終了
            return false;
        }

        if (dvClose.size() < 2) {
            // 要素数が2未満の場合処理終了
            return false;
        }

        // カギ足データ初期生成
        double fBoader = 0;
        // カギ足計算期間パラメータ
        TechParam mTechParam = mTechInfo
                .getSubTechParam("sub_tech_name_kagi");

        // The parameter is truncated to an int before it is stored in a double, so a setting of
        // 3.7 acts as a reversal of 3 percent.
        fBoader = (int) mTechParam.getParamByIndex(0);

        DataValue dvLowValue = aChartData
                .newData("data_name_kagi_low");
        DataValue dvHighValue = aChartData
                .newData("data_name_kagi_high");
        DataValue dvLowTime = aChartData.newData("data_name_kagi_low_date");
        DataValue dvHighTime = aChartData
                .newData("data_name_kagi_high_date");
        DataValue dvFlg = aChartData
                .newData("data_name_kagi_up_down_flag");

        if ((dvLowValue == null) || (dvHighValue == null) || (dvLowTime == null)
                || (dvHighTime == null) || (dvFlg == null)) {
            return false;
        }

        if (internalCalc(fBoader, dvClose, dvStartTime, dvLowValue,
                dvHighValue, dvLowTime, dvHighTime, dvFlg)) {
            // 成功処理
            bRet = true;
        } else {
            bRet = false;
        }

        return bRet;
    }

    /**
     * カギ足の計算処理をメソッドです<br>
     *
     * @param aBoader     ボーダー（%）
     * @param dataClose   終値
     * @param dataTime    時間
     * @param dataKagiLow  結果 安値
     * @param dataKagiHigh  結果 高値
     * @param dataKagiLowTime 結果 安値の時間
     * @param dataKagiHighTime 結果 高値の時間
     * @param dataKagiFg  結果 ＋-フラグ
     * @return
     */
    private static boolean internalCalc(double aBoader, DataValue dataClose,
                                        DataValue dataTime, DataValue dataKagiLow,
                                        DataValue dataKagiHigh, DataValue dataKagiLowTime,
                                        DataValue dataKagiHighTime, DataValue dataKagiFg) {

        boolean bRet = false;
        // カギ足のグラフ終点のインデックス
        int idxLst = -1;
        // The five output series always grow together, and idxLst is the index of the current leg
        // in each of them; -1 means no leg exists yet.
        int szData = dataClose.size();
        int iIndex = 1;

        for (; iIndex < szData; iIndex++) {
            int iIndexPre = iIndex - 1;

            // A bar is skipped when the close before it is NaN. Once a leg exists, the previous
            // close is not otherwise used.
            if (Double.isNaN(dataClose.numberAtIndex(iIndexPre))) {
                // 前日のデータが無い場合この日は処理しない。
                continue;
            }

            // The first leg needs a valid close that differs from the one before it. A rise gives
            // an up leg from the earlier close to this one; a fall gives a down leg the other way
            // round.
            if (idxLst == -1) {
                // カギ足のグラフ終点のインデックスが未設定

                if (Double.isNaN(dataClose.numberAtIndex(iIndex))
                        || dataClose.numberAtIndex(iIndex) == dataClose.numberAtIndex(iIndexPre)) {
                    // 終値が当日と前日と同じ場合処理しない。
                    continue;
                }

                // カギ足のデータとフラグを追加
                if (dataClose.numberAtIndex(iIndex) > dataClose
                        .numberAtIndex(iIndexPre)) {
                    // 当日終値と前日終値の大小関係
                    dataKagiLow.add(dataClose.numberAtIndex(iIndexPre));
                    dataKagiHigh.add(dataClose.numberAtIndex(iIndex));
                    dataKagiLowTime.add(dataTime.numberAtIndex(iIndexPre));
                    dataKagiHighTime.add(dataTime.numberAtIndex(iIndex));
                    // The flag is stored as the enum's ordinal, and later bars compare against the
                    // same ordinal to tell up legs from down legs.
                    dataKagiFg
                            .add(Common.PriceUpDownKbnEnum.PRICE_UP
                                    .ordinal());
                } else {
                    dataKagiLow.add(dataClose.numberAtIndex(iIndex));
                    dataKagiHigh.add(dataClose.numberAtIndex(iIndexPre));
                    dataKagiLowTime.add(dataTime.numberAtIndex(iIndex));
                    dataKagiHighTime.add(dataTime.numberAtIndex(iIndexPre));
                    dataKagiFg.add(Common.PriceUpDownKbnEnum.PRICE_DOWN
                            .ordinal());
                }
                idxLst++;

            } else {
                // カギ足のグラフ終点のインデックスが設定済み

                if (dataKagiFg.numberAtIndex(idxLst) == Common.PriceUpDownKbnEnum.PRICE_UP
                        .ordinal()) {
                    // 前回の終点が陽転のとき

                    if (dataClose.numberAtIndex(iIndex) > dataKagiHigh
                            .numberAtIndex(idxLst)) {
                        // 終値が前回の高値を上回る場合

                        // 今日の終値で高値を更新
                        dataKagiHigh.updateAtIndex(dataClose.numberAtIndex(iIndex),
                                idxLst);
                        // A higher close during an up leg moves that leg's high and high time to
                        // this bar instead of adding a leg. Closes between the high and the
                        // reversal level change nothing.
                        dataKagiHighTime
                                .updateAtIndex(dataTime.numberAtIndex(iIndex), idxLst);
                    } else if (dataClose.numberAtIndex(iIndex) <= (CONST_DOUBLE_HUNDRED - aBoader)
                            * dataKagiHigh.numberAtIndex(idxLst)
                            / CONST_DOUBLE_HUNDRED) {
                        // 終値が高値からボーダー%以上下落した場合

                        // 新しい陰転終点を追加する。
                        dataKagiLow.add(dataClose.numberAtIndex(iIndex));
                        // The new down leg starts at the previous high, copied with its time, and
                        // ends at this close. With border 4 and a high of 100 the level is 96: a
                        // close of 96 opens a leg from 100 to 96, while 97 changes nothing.
                        dataKagiHigh.add(dataKagiHigh.numberAtIndex(idxLst));
                        dataKagiLowTime.add(dataTime.numberAtIndex(iIndex));
                        dataKagiHighTime.add(dataKagiHighTime.numberAtIndex(idxLst));
                        dataKagiFg.add(Common.PriceUpDownKbnEnum.PRICE_DOWN
                                .ordinal());
                        idxLst++;
                    }

                } else {
                    // 前回の終点が陰転のとき

                    if (dataClose.numberAtIndex(iIndex) < dataKagiLow
                            .numberAtIndex(idxLst)) {
                        // 今日の終値で安値を更新
                        dataKagiLow.updateAtIndex(dataClose.numberAtIndex(iIndex),
                                idxLst);
                        // Likewise, a lower close during a down leg moves that leg's low and low
                        // time to this bar.
                        dataKagiLowTime
                                .updateAtIndex(dataTime.numberAtIndex(iIndex), idxLst);
                    } else if (dataClose.numberAtIndex(iIndex) >= (aBoader + CONST_DOUBLE_HUNDRED)
                            * dataKagiLow.numberAtIndex(idxLst)
                            / CONST_DOUBLE_HUNDRED) {
                        // 終値が安値からボーダー%以上上昇した場合
                        dataKagiLow.add(dataKagiLow.numberAtIndex(idxLst));
                        // The new up leg keeps the previous low with its time and ends at this
                        // close. With border 4 and a low of 50 the level is 52, so a close of 52
                        // or more reverses the direction.
                        dataKagiHigh.add(dataClose.numberAtIndex(iIndex));
                        dataKagiLowTime.add(dataKagiLowTime.numberAtIndex(idxLst));
                        dataKagiHighTime.add(dataTime.numberAtIndex(iIndex));
                        dataKagiFg
                                .add(Common.PriceUpDownKbnEnum.PRICE_UP
                                        .ordinal());
                        idxLst++;
                    }

                }
            }
        }

        // Always returns true. After the first leg exists, a NaN close fails every comparison and
        // leaves the legs unchanged, and closes that never differ produce no legs at all.
        bRet = true;

        return bRet;

    }

    private static final double CONST_DOUBLE_HUNDRED = 100.0;
}
