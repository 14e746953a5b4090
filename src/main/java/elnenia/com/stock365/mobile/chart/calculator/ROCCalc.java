/*
 * Computes ROC values from the close series into the "data_name_roc" series, using the first
 * parameter of the "sub_tech_name_roc" sub-technical as the period. For OP_RESET the series is
 * created anew; for OP_UPDATE the existing one is fetched and its last value dropped so the latest
 * bar is redone, and CalculatorUtil.calcDiviseClose does the arithmetic.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;

public class ROCCalc {
	private ROCCalc(){}

	/**
	 * ROC計算を実行する<br>
	 * @param techInfo
	 * @param chartData
	 * @param opType
	 * @return true 成功<br>
	 * 		false 失敗
	 */
	public static boolean calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType)	{
		if (null == chartData)
			return false;

		// 終値を取得
		DataValue closeData = chartData.getData("close");
		if (null == closeData)
			return false;

		// データを作成する
		DataValue dataRoc = null;
		// Other opType values leave dataRoc null, so the call returns false.
		if (opType == Common.OpTypeEnum.OP_RESET) {
			// 再計算の場合
			dataRoc = chartData.newData("data_name_roc");
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) {
			// 最新計算の場合
			// データを取得する
			dataRoc = chartData.getData("data_name_roc");
		}

		if (null == dataRoc)
			return false;

		// 最新計算の場合、該当データをクリアする
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			dataRoc.removeAtIndex(dataRoc.size() - 1);
		}

		return CalculatorUtil.calcDiviseClose((int)techInfo.getSubTechParam("sub_tech_name_roc").getParamByIndex(0), closeData, dataRoc);
	}
}
