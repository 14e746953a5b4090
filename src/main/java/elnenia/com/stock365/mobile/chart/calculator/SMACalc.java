/*
 * Computes a simple moving average of the close series for each sub-technical in the tech info,
 * each into the series that Utility.getDataNameBySubTechName names for its key. calculate creates
 * the series for OP_RESET and otherwise fetches it, dropping the last value only for OP_UPDATE.
 * internalCalc writes NaN where no average exists yet and keeps a running sum for the rest.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import java.util.Map;
import java.util.Set;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;

/**
 * 移動平均線の算出を行う
 *
 */
public class SMACalc {
	private SMACalc() {}

	/**
	 * 移動平均線の計算を実行する<br>
	 * @param techInfo
	 * @param chartData
	 * @param opType
	 * @return true 成功<br>
	 * 		false 失敗
	 */
	public static boolean calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
		if (null == chartData)
			return false;

		boolean result = false;

		// 終値を取得
		DataValue closeData = chartData.getData("close");
		if (null == closeData)
			return result;

		// サブテクニカルを取得する
		Map<String, TechParam> mapSubTechInfo = techInfo.getSubTechParams();
		if (mapSubTechInfo.isEmpty()) {
			return result;
		}
		DataValue dataSMA = null;

		int resultCnt = 0;
		Set<String> keys = mapSubTechInfo.keySet();
		for (String key : keys) {
			// データを作成する
			if (opType == Common.OpTypeEnum.OP_RESET) {
				// 再計算の場合
				dataSMA = chartData.newData(Utility.getDataNameBySubTechName(key));
			} else {
				// 最新計算の場合
				// データを取得する
				dataSMA = chartData.getData(Utility.getDataNameBySubTechName(key));
			}

			// A missing series ends the whole call with false, even when earlier keys already
			// succeeded.
			if (null == dataSMA)
				return result;

			// 最新計算の場合、該当データをクリアする
			if (opType == Common.OpTypeEnum.OP_UPDATE) {
				dataSMA.removeAtIndex(dataSMA.size() - 1);
			}

			// 計算を行う
			if (internalCalc((int)((Double)mapSubTechInfo.get(key).getParamList().get(0)).doubleValue(), closeData, dataSMA))
				resultCnt++;
		}

		// The result is true if at least one period was computed.
		if (resultCnt > 0)
			result = true;

		return result;
	}

	/**
	 * 移動平均線の計算を行う<br>
	 * @param paramNum
	 * @param price
	 * @param sma
	 * @return true 成功<br>
	 * 		false 失敗
	 */
	private static boolean internalCalc(int paramNum, DataValue price,	DataValue sma) {
		// 差分を取得する(期間データ計算済分考慮)
		if ((price.size() - sma.size()) <= 0)
			return false;

		// 開始日付のIndex
		int loopStart;

		// Leading NaN closes are skipped, and each gets a NaN entry if the average series does not
		// yet reach that index, so indices stay aligned with the closes.
		for (loopStart = Math.max(sma.size() - paramNum + 1, 0); loopStart < price.size(); loopStart++ ) {
			if (!Double.isNaN(price.numberAtIndex(loopStart)))
				break;
			if (loopStart > sma.size() - 1)
				sma.add(Double.NaN);
		}

		// Example: with 100 stored averages, period 5 and 101 closes, the sum runs over closes
		// 96..100 and only index 100 is appended.
		int startDate = loopStart + paramNum - 1;
		double dSumTmp = 0;
		for (int i = loopStart; i < price.size(); i++) {
			// 総計値を蓄積
			dSumTmp = dSumTmp + price.numberAtIndex(i);

			if (i < startDate) {
				if (i > sma.size() - 1)
					sma.add(Double.NaN);
			} else {
				// データを追加する
				sma.add(dSumTmp / paramNum);
				// 基準日の値を差し引くので、その準備
				int dataIdx = i - paramNum + 1;
				dSumTmp = dSumTmp - price.numberAtIndex(dataIdx);
				// If the subtraction produced NaN, the sum is rebuilt with CalculatorUtil.sumRange
				// over indices dataIdx+1..i.
				if (Double.isNaN(dSumTmp))
					dSumTmp = CalculatorUtil.sumRange(price, dataIdx + 1, i);
			}
		}

		return true;
	}

}
