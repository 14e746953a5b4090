/*
 * Computes one exponential moving average of close for each sub-technique listed in the TechInfo.
 * Each result is stored under the data name Utility derives from the sub-technique key. On reset
 * each series is created; for any other opType it is fetched, and on update its last point is
 * dropped before CalculatorUtil.calcEMA extends it with that sub-technique's period.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import java.util.Map;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;

public class EMACalc {

	private EMACalc() {

	}

	public static boolean calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {

		boolean rst = false;

		if (chartData == null) {
			return rst;
		}

		DataValue closeData = chartData.getData("close");
		if (closeData == null) {
			return rst;
		}

		// 計算
		Map<String, TechParam> paramList = techInfo.getSubTechParams();
		// With no sub-techniques there is nothing to calculate, and the result is false.
		if (paramList.isEmpty()) {
			return rst;
		}

		int iErrorCount = 0;
		for (String keyString : paramList.keySet()) {
			DataValue dataValue = null;
			if (opType == Common.OpTypeEnum.OP_RESET) { // 初期化
				dataValue = chartData.newData(Utility.getDataNameBySubTechName(keyString));
			} else {
				dataValue = chartData.getData(Utility.getDataNameBySubTechName(keyString));
			}

			// A missing series is skipped and does not count as an error.
			if (dataValue == null) {
				continue;
			}

			// 追加
			if (opType == Common.OpTypeEnum.OP_UPDATE) {
				dataValue.removeAtIndex(dataValue.size() - 1);
			}
			
			TechParam subParam = paramList.get(keyString);

			if (!CalculatorUtil.calcEMA((int) subParam.getParamByIndex(0), closeData, dataValue)) {
				++iErrorCount;
			}
		}

		// True only when every processed line succeeded; a failing line does not stop the others
		// from being calculated.
		if (iErrorCount == 0) {
			rst = true;
		}

		return rst;
	}

}
