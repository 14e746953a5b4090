/*
 * Computes momentum, the change of each close against an earlier close, by delegating to
 * CalculatorUtil.calcMinusClose. The output series is created on OP_RESET and reused on OP_UPDATE
 * with its last value dropped, so the latest bar is recomputed; any other flag returns false.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

/**
 * モメンタムの計算処理をクラスです<br>
 */
public class MomentumCalc {
    // コンストラクタ
    private MomentumCalc() {
    }

    /**
     * モメンタムの計算処理をメソッドです<br>
     *
     * @description <br>
     * <li>下記の式でモメンタムの値を求めます<br>
     * <p>モメンタム=本日の終値―n日前の終値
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

        // 終値　存在確認
        DataValue dataClose = aChartData.getData("close");
        if (dataClose == null) {
            return bRet;
        }

        // モメンタム　存在確認
        DataValue dataMomentum = null;

        if (aOpflg == Common.OpTypeEnum.OP_RESET) {
            dataMomentum = aChartData.newData("data_name_momentum");
        } else if (aOpflg == Common.OpTypeEnum.OP_UPDATE) {
            dataMomentum = aChartData.getData("data_name_momentum");
        }

        if (dataMomentum == null) {
            return bRet;
        }

        // データロールバック
        if (aOpflg == Common.OpTypeEnum.OP_UPDATE) {
            // モメンタム：削除
            dataMomentum.removeAtIndex(dataMomentum.size() - 1);
        }

        // モメンタム：計算式
        TechParam mTechParamMomentum = mTechInfo
                .getSubTechParam("sub_tech_name_momentum");

        // モメンタム：計算期間
        int iMAParam = (int) mTechParamMomentum.getParamByIndex(0);

        // 終値を-計算
        bRet = CalculatorUtil.calcMinusClose(iMAParam, dataClose,
                dataMomentum);

        // Returns whatever calcMinusClose reports. The period is parameter index 0 of the momentum
        // setting, truncated to an int, and the rollback above has already happened even if this
        // step fails.
        return bRet;
    }

}
