/*
 * Computes stochastic %K and %D from close, high and low into "data_name_stochastics_k" and
 * "data_name_stochastics_d". calculate creates both series for OP_RESET, or fetches them for
 * OP_UPDATE and drops each one's last value. internalCalc builds numerator and denominator series
 * with CalculatorUtil.calcKC and calcHL. It divides them for %K and divides their 3-period
 * averages for %D.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;

/**
 * ストキャスティクスの計算を行う
 *
 */
public class StochasticsCalc {
	private StochasticsCalc(){}

	/**
	 * ストキャスティクス計算の計算を実行する<br>
	 * @param techInfo
	 * @param chartData
	 * @param opType
	 * @return true 成功<br>
	 * 		false 失敗
	 */
	public static boolean calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
		if (null == chartData) {
			return false;
		}
		// 終値を取得
		DataValue closeData = chartData.getData("close");
		// 高値を取得
		DataValue highData = chartData.getData("high");
		// 安値を取得
		DataValue lowData = chartData.getData("low");

		if (null == closeData || null == highData || null == lowData) {
			return false;
		}

		// データを作成する
		DataValue dataK = null;
		DataValue dataD = null;

		if (opType == Common.OpTypeEnum.OP_RESET) {
			// 再計算の場合
			dataK = chartData.newData("data_name_stochastics_k");
			dataD = chartData.newData("data_name_stochastics_d");
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) {
			// 最新計算の場合
			// データを取得する
			dataK = chartData.getData("data_name_stochastics_k");
			dataD = chartData.getData("data_name_stochastics_d");
		}

		if (null == dataK || null == dataD) {
			return false;
		}

		// 最新計算の場合、該当データをクリアする
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			dataK.removeAtIndex(dataK.size() - 1);
			dataD.removeAtIndex(dataD.size() - 1);
		}

		return internalCalc((int)techInfo.getSubTechParam("sub_tech_name_stochastics_k").getParamByIndex(0), closeData, highData, lowData, dataK, dataD);
	}

	/**
	 * ストキャスティクス計算を行う<br>
	 * @param kParamValue
	 * @param dataPrice
	 * @param dataHigh
	 * @param dataLow
	 * @param dataK
	 * @param dataD
	 * @return true 成功<br>
	 * 		false 失敗
	 */
	private static boolean internalCalc(int kParamValue, DataValue dataPrice, DataValue dataHigh,
										DataValue dataLow, DataValue dataK, DataValue dataD)
	{
		int countPrice = dataPrice.size();
		int countK = dataK.size();
		int countD = dataD.size();

		// Both stored series must be shorter than the closes, otherwise there is nothing new to
		// compute.
		if (countPrice <= countK || countPrice <= countD) {
			return false;
		}

		// =============Kの計算==================================
		// 第一パラメータ
		int paramNum = kParamValue;

		// 終値－最安値
		DataValue dataCl = new DataValue();
		// 開始index
		int startIdx = Math.max(countK - paramNum + 1, 0);
		if (!CalculatorUtil.calcKC(paramNum, startIdx, dataPrice, dataLow, dataCl))
			return false;

		// 最高値－最安値
		DataValue dataHl = new DataValue();
		if (!CalculatorUtil.calcHL(paramNum, startIdx, dataHigh, dataLow, dataHl))
			return false;

		// ストキャスティクス(%K)計算
		for (int i = countK; i < dataCl.size(); i++) {
			// %K at index i is dataCl divided by dataHl times 100, so both helper series are read
			// by the same index as the closes; for example, 3 over 12 gives 25. A zero range gives
			// 50, and a NaN input gives NaN.
			if (Double.isNaN(dataCl.numberAtIndex(i))
				|| Double.isNaN(dataHl.numberAtIndex(i))) {
				dataK.add(Double.NaN);
			} else {
				if (dataHl.numberAtIndex(i) == 0) {
					dataK.add((double)50);
				} else {
					dataK.add((dataCl.numberAtIndex(i) / dataHl.numberAtIndex(i)) * 100 );
				}
			}
		}

		// =============Dの計算==================================
		int sma3count = 3;

		// The %D start index also uses the %K period, while the smoothing length stays fixed at 3.
		startIdx = Math.max(countD - paramNum + 1, 0);

		// %D divides the averaged numerator by the averaged denominator rather than averaging %K:
		// averages of 4 and 10 give 40.
		double[] dataCl_SMA = CalculatorUtil.evalSMAData(sma3count, dataCl, startIdx);
		double[] dataHl_SMA = CalculatorUtil.evalSMAData(sma3count, dataHl, startIdx);

		// Null arrays, or arrays of unequal length, cannot be paired index by index, so the call
		// fails.
		if (dataCl_SMA == null || dataHl_SMA == null || dataCl_SMA.length != dataHl_SMA.length) {
			return false;
		}

		// ストキャスティクス(%D)計算
		for (int i = countD; i < dataCl_SMA.length; i++) {
			if (Double.isNaN(dataCl_SMA[i]) || Double.isNaN(dataHl_SMA[i])) {
				dataD.add(Double.NaN);
			} else {
				if (dataHl_SMA[i] == 0) {
					dataD.add((double)50);
				} else {
					dataD.add((dataCl_SMA[i] / dataHl_SMA[i]) * 100);
				}
			}
		}
		return true;
	}
}
