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
        // Every call rebuilds all Kagi series from scratch with newData. There is no update mode
        // here.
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

        // Close and start time are read at the same indices, so both must have the same length.
        if (dvClose.size() != dvStartTime.size()) {
            // 要素数が異なる場合処理終了
            return false;
        }

        // At least two closes are needed to form the first segment.
        if (dvClose.size() < 2) {
            // 要素数が2未満の場合処理終了
            return false;
        }

        // カギ足データ初期生成
        double fBoader = 0;
        // カギ足計算期間パラメータ
        TechParam mTechParam = mTechInfo
                .getSubTechParam("sub_tech_name_kagi");

        // The border is truncated to int before use, so 2.5 becomes 2.0 percent.
        fBoader = (int) mTechParam.getParamByIndex(0);

        // Each segment stores its lower end in the first series and its upper end in the second,
        // whichever way it runs. The flag series records the direction.
        DataValue dvUpValue = aChartData
                .newData("data_name_kagi_low");
        DataValue dvDownValue = aChartData
                .newData("data_name_kagi_high");
        DataValue dvUpTime = aChartData.newData("data_name_kagi_low_date");
        DataValue dvDownTime = aChartData
                .newData("data_name_kagi_high_date");
        DataValue dvFlg = aChartData
                .newData("data_name_kagi_up_down_flag");

        if ((dvUpValue == null) || (dvDownValue == null) || (dvUpTime == null)
                || (dvDownTime == null) || (dvFlg == null)) {
            return false;
        }

        if (internalCalc(fBoader, dvClose, dvStartTime, dvUpValue,
                dvDownValue, dvUpTime, dvDownTime, dvFlg)) {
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
     * @param dataKagiUp  結果 安値
     * @param dataKagiDn  結果 高値
     * @param dataKagiUpt 結果 安値の時間
     * @param dataKagiDnt 結果 高値の時間
     * @param dataKagiFg  結果 ＋-フラグ
     * @return
     */
    private static boolean internalCalc(double aBoader, DataValue dataClose,
                                        DataValue dataTime, DataValue dataKagiUp, DataValue dataKagiDn,
                                        DataValue dataKagiUpt, DataValue dataKagiDnt, DataValue dataKagiFg) {

        boolean bRet = false;
        // カギ足のグラフ終点のインデックス
        int idxLst = -1;
        int szData = dataClose.size();
        int iIndex = 1;

        for (; iIndex < szData; iIndex++) {
            // Each bar is compared with the one before it, so iteration starts at index 1.
            int iIndexPre = iIndex - 1;

            // A NaN previous close skips this bar entirely.
            if (Double.isNaN(dataClose.numberAtIndex(iIndexPre))) {
                // 前日のデータが無い場合この日は処理しない。
                continue;
            }

            // The first segment opens at the first pair of differing closes, and its direction
            // follows which close is higher.
            if (idxLst == -1) {
                // カギ足のグラフ終点のインデックスが未設定

                if (Double.isNaN(dataClose.numberAtIndex(iIndex)) || dataClose.numberAtIndex(iIndex) == dataClose
                        .numberAtIndex(iIndexPre)) {
                    // 終値が当日と前日と同じ場合処理しない。
                    continue;
                }

                // カギ足のデータとフラグを追加
                if (dataClose.numberAtIndex(iIndex) > dataClose
                        .numberAtIndex(iIndexPre)) {
                    // 当日終値と前日終値の大小関係
                    dataKagiUp.add(dataClose.numberAtIndex(iIndexPre));
                    dataKagiDn.add(dataClose.numberAtIndex(iIndex));
                    dataKagiUpt.add(dataTime.numberAtIndex(iIndexPre));
                    dataKagiDnt.add(dataTime.numberAtIndex(iIndex));
                    dataKagiFg
                            .add(Common.PriceUpDownKbnEnum.PRICE_UP
                                    .ordinal());
                } else {
                    dataKagiUp.add(dataClose.numberAtIndex(iIndex));
                    dataKagiDn.add(dataClose.numberAtIndex(iIndexPre));
                    dataKagiUpt.add(dataTime.numberAtIndex(iIndex));
                    dataKagiDnt.add(dataTime.numberAtIndex(iIndexPre));
                    dataKagiFg.add(Common.PriceUpDownKbnEnum.PRICE_DOWN
                            .ordinal());
                }
                // idxLst always points at the last entry of the five result series, which always
                // grow together.
                idxLst++;

            } else {
                // カギ足のグラフ終点のインデックスが設定済み

                if (dataKagiFg.numberAtIndex(idxLst) == Common.PriceUpDownKbnEnum.PRICE_UP
                        .ordinal()) {
                    // 前回の終点が陽転のとき

                    if (dataClose.numberAtIndex(iIndex) > dataKagiDn
                            .numberAtIndex(idxLst)) {
                        // 終値が前回の高値を上回る場合

                        // 今日の終値で高値を更新
                        dataKagiDn.updateAtIndex(dataClose.numberAtIndex(iIndex),
                                idxLst);
                        // While rising, a higher close stretches the current segment's high end
                        // and its time.
                        dataKagiDnt
                                .updateAtIndex(dataTime.numberAtIndex(iIndex), idxLst);
                    } else if (dataClose.numberAtIndex(iIndex) <= (CONST_DOUBLE_HUNDRED - aBoader)
                            * dataKagiDn.numberAtIndex(idxLst)
                            / CONST_DOUBLE_HUNDRED) {
                        // 終値が高値からボーダー%以上下落した場合

                        // 新しい陰転終点を追加する。
                        dataKagiUp.add(dataClose.numberAtIndex(iIndex));
                        // The new falling segment starts at the previous high and its time, so
                        // consecutive segments join. With a border of 3 and a high of 200, a close
                        // at or below 194 starts this segment.
                        dataKagiDn.add(dataKagiDn.numberAtIndex(idxLst));
                        dataKagiUpt.add(dataTime.numberAtIndex(iIndex));
                        dataKagiDnt.add(dataKagiDnt.numberAtIndex(idxLst));
                        dataKagiFg.add(Common.PriceUpDownKbnEnum.PRICE_DOWN
                                .ordinal());
                        // Closes between the reversal threshold and the current extreme change
                        // nothing.
                        idxLst++;
                    }

                } else {
                    // 前回の終点が陰転のとき

                    if (dataClose.numberAtIndex(iIndex) < dataKagiUp
                            .numberAtIndex(idxLst)) {
                        // 今日の終値で安値を更新
                        dataKagiUp.updateAtIndex(dataClose.numberAtIndex(iIndex),
                                idxLst);
                        // While falling, a lower close stretches the current segment's low end and
                        // its time.
                        dataKagiUpt
                                .updateAtIndex(dataTime.numberAtIndex(iIndex), idxLst);
                    } else if (dataClose.numberAtIndex(iIndex) >= (aBoader + CONST_DOUBLE_HUNDRED)
                            * dataKagiUp.numberAtIndex(idxLst)
                            / CONST_DOUBLE_HUNDRED) {
                        // 終値が安値からボーダー%以上上昇した場合
                        dataKagiUp.add(dataKagiUp.numberAtIndex(idxLst));
                        // With a border of 3 and a low of 100, a close at or above 103 starts a
                        // rising segment from that low.
                        dataKagiDn.add(dataClose.numberAtIndex(iIndex));
                        dataKagiUpt.add(dataKagiUpt.numberAtIndex(idxLst));
                        dataKagiDnt.add(dataTime.numberAtIndex(iIndex));
                        dataKagiFg
                                .add(Common.PriceUpDownKbnEnum.PRICE_UP
                                        .ordinal());
                        idxLst++;
                    }

                }
            }
        }

        // After the guards pass, this is always true, even when no segment was formed.
        bRet = true;

        return bRet;

    }

    private static final double CONST_DOUBLE_HUNDRED = 100.0;
}
