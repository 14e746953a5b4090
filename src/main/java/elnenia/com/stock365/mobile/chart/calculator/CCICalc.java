/*
 * Computes a CCI series from high, low and close into "data_name_cci", using the same
 * reset-or-update handling as the other calculators. internalCalc builds a moving average of
 * typical price and then a mean deviation around that average through CalculatorUtil. It combines
 * the two into one value per new bar.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

public class CCICalc {
	
	private CCICalc() {

	}

	/**
	 * Scaling factor applied to the mean deviation in the CCI denominator.
	 */
	private static final double CONST_CCI_PARAM = 0.015;

	public static boolean calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {

		if (chartData == null) {
			return false;
		}

		// 原始 データ  
		DataValue dataClose = chartData.getData("close");
		DataValue dataHigh = chartData.getData("high");
		DataValue dataLow = chartData.getData("low");

		if (dataClose == null || dataHigh == null || dataLow == null) {
			return false;
		}

		// 結果データ  
		DataValue dataCCI = null;
		if (opType == Common.OpTypeEnum.OP_RESET) // 初期化  
		{
			dataCCI = chartData.newData("data_name_cci");

		} else if (opType == Common.OpTypeEnum.OP_UPDATE) // 更新  
		{
			dataCCI = chartData.getData("data_name_cci");
		}

		// Only reset and update yield an output series; any other opType ends here with false.
		if (dataCCI == null) {
			return false;
		}

		// 更新  
		if (opType == Common.OpTypeEnum.OP_UPDATE) {

			// The latest point is removed so it is recalculated with the newest bar data.
			dataCCI.removeAtIndex(dataCCI.size() - 1);

		}

		TechParam param = techInfo.getSubTechParam("sub_tech_name_cci");
		int paramValue = (int) param.getParamByIndex(0);

		// データ計算  
		return internalCalc(paramValue, dataClose, dataHigh, dataLow, dataCCI);

	}

	private static boolean internalCalc(int param, DataValue closeData,
			DataValue highData, DataValue lowData, DataValue cciData) {

		int count = closeData.size();
		int old = cciData.size();

		if (count <= old) {
			return false;
		}

		// Steps back param-1 bars so the average and deviation windows are complete, e.g. old=25
		// and param=20 give 6.
		int startIndex = Math.max(old - param + 1, 0);

		// 計算 MA, MD
		DataValue maData = CalculatorUtil.calcMaData(param, highData, lowData, closeData, startIndex);
		if (maData == null) {
			return false;
		}

		// The mean deviation needs the averages just computed, so this call has to follow
		// calcMaData.
		DataValue mdData = CalculatorUtil.calcMdData(param, highData, lowData, closeData, maData, startIndex);
		if (mdData == null) {
			return false;
		}

		// 計算CCI
		for (int i = old; i < count; ++i) {
			// Value is ((H+L+C)/3 minus average) divided by (deviation times 0.015); e.g. typical
			// 103, average 100, deviation 2 give 3/0.03 = 100. A NaN input or a zero deviation
			// stores 0.0.
			if (!Double.isNaN(highData.numberAtIndex(i)) && !Double.isNaN(lowData.numberAtIndex(i)) && !Double.isNaN(closeData.numberAtIndex(i)) && !Double.isNaN(maData.numberAtIndex(i)) && !Double.isNaN(mdData.numberAtIndex(i)) && mdData.numberAtIndex(i) != 0) {
				cciData.add(((highData.numberAtIndex(i) + lowData.numberAtIndex(i) + closeData.numberAtIndex(i)) / 3 - maData.numberAtIndex(i)) / (mdData.numberAtIndex(i) * CONST_CCI_PARAM));
			} else {
				cciData.add(0.0);
			}
		}

		return true;
	}

}
