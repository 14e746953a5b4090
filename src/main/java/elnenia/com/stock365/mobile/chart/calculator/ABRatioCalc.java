/*
 * Computes two ratio series from the open, high, low and close series of a ChartData and stores
 * them as "data_name_a_ratio" and "data_name_b_ratio". calculate chooses the output series by
 * operation type. A reset creates fresh series. An update reuses the stored ones and drops their
 * last value so the newest bar is computed again. internalCalc then appends one value per bar,
 * from the output's current size up to the close count, using a period taken from the first
 * parameter of "sub_tech_name_a_ratio".
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

public class ABRatioCalc {

	private ABRatioCalc() {

	}

	public static boolean calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {

		if (chartData == null) {
			return false;
		}

		DataValue close = chartData.getData("close");
		DataValue high = chartData.getData("high");
		DataValue low = chartData.getData("low");
		DataValue open = chartData.getData("open");

		if (close == null || high == null || low == null || open == null) {
			return false;
		}

		DataValue aRatioData = null;
		DataValue bRatioData = null;
		if (opType == Common.OpTypeEnum.OP_RESET) { // 初始化  
			aRatioData = chartData.newData("data_name_a_ratio");
			bRatioData = chartData.newData("data_name_b_ratio");

		} else if (opType == Common.OpTypeEnum.OP_UPDATE) { // 更新  
			aRatioData = chartData.getData("data_name_a_ratio");
			bRatioData = chartData.getData("data_name_b_ratio");
		}
		// Any opType other than OP_RESET or OP_UPDATE leaves both outputs null, so the call ends
		// here with false.
		if (aRatioData == null || bRatioData == null) {
			return false;
		}

		// 更新  
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			// Drops the last stored point of each ratio so internalCalc recomputes it together
			// with any newer bars.
			aRatioData.removeAtIndex(aRatioData.size() - 1);
			bRatioData.removeAtIndex(bRatioData.size() - 1);
		}

		TechParam param = techInfo.getSubTechParam("sub_tech_name_a_ratio");
		int period = (int) param.getParamByIndex(0);

		return internalCalc(period, open, close, high, low, aRatioData, bRatioData);
	}

	/**
	 * A-Bレシオ内部計算
	 * 
	 * @param period
	 * @param openData
	 * @param closeData
	 * @param highData
	 * @param lowData
	 * @param aRatioData
	 * @param bRatioData
	 * @return
	 */
	private static boolean internalCalc(int period, DataValue openData,
			DataValue closeData, DataValue highData, DataValue lowData,
			DataValue aRatioData, DataValue bRatioData) {

		int count = closeData.size();
		int old = aRatioData.size();

		if (count <= old) {
			return false;
		}

		// The sums reach back period-1 bars before the first missing index so each window is
		// complete; e.g. old=50, period=10 gives startIndex 41, while an empty output starts at 0.
		int startIndex = Math.max(old - period + 1, 0);

		double[] strongEnergy = CalculatorUtil.sumStrongEnergyData(period, highData, openData, startIndex);
		double[] weakEnergy = CalculatorUtil.sumWeakEnergyData(period, openData, lowData, startIndex);

		double[] strongPopularity = CalculatorUtil.sumStrongPopularityData(period, highData, closeData, startIndex);
		double[] weakPopularity = CalculatorUtil.sumWeakPopularityData(period, closeData, lowData, startIndex);

		if (strongEnergy == null || weakEnergy == null || strongPopularity == null || weakPopularity == null) {
			return false;
		}

		// The sum arrays are indexed by absolute bar position, so only entries from old onward are
		// read and appended.
		for (int i = old; i < count; i++) {

			// Each ratio is strong sum divided by weak sum times 100; e.g. 150 and 100 give 150. A
			// NaN sum or a zero denominator stores 0.0 rather than NaN, so every bar still gets a
			// value.
			if (!Double.isNaN(strongEnergy[i]) && !Double.isNaN(weakEnergy[i]) && weakEnergy[i] != 0) {
				aRatioData.add(strongEnergy[i] / weakEnergy[i] * 100);
			} else {
				aRatioData.add(0.0);
			}

			if (!Double.isNaN(strongPopularity[i]) && !Double.isNaN(weakPopularity[i]) && weakPopularity[i] != 0) {
				bRatioData.add(strongPopularity[i] / weakPopularity[i] * 100);
			} else {
				bRatioData.add(0.0);
			}
		}
		return true;
	}

}
