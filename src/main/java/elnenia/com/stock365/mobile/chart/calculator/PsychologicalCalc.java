/*
 * Computes the psychological line, the percentage of up closes within a rolling window whose
 * length comes from the first psychological sub-parameter. calculate selects a fresh (OP_RESET) or
 * existing (OP_UPDATE) output series, dropping the last value on update. internalCalc then appends
 * values for every bar not yet stored.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;

/**
 * サイコロジカル計算Class<br>
 */
public class PsychologicalCalc {

	private PsychologicalCalc() {
	}

	/**
	 * サイコロジカル計算
	 * 
	 * @param paramTechInfo
	 * @param paramChartData
	 * @param paramOpType
	 * @return Boolean 再計算実行NG、 実行OK
	 */
	public static boolean calculate(TechInfo paramTechInfo,
			ChartData paramChartData, Common.OpTypeEnum paramOpType) {
		if (null == paramChartData) {
			return false;
		}

		// データ取得
		DataValue closes = paramChartData
				.getData("close");


		if (closes == null) {
			return false;
		}

		// データEntry初期化
		DataValue psychologicals = null;
		if (paramOpType == Common.OpTypeEnum.OP_RESET) {
			psychologicals = paramChartData.newData("data_name_psychological");
		} else if (paramOpType == Common.OpTypeEnum.OP_UPDATE) {
			psychologicals = paramChartData.getData("data_name_psychological");
		}

		if (psychologicals == null) {
			return false;
		}

		// データEntry削除
		if (paramOpType == Common.OpTypeEnum.OP_UPDATE) {
			psychologicals.removeAtIndex(psychologicals.size() - 1);
		}

		// サイコロジカル計算
		return PsychologicalCalc.internalCalc((int) paramTechInfo
				.getSubTechParam("sub_tech_name_psychological")
				.getParamByIndex(0), closes, psychologicals);
	}


	/**
	 * サイコロジカル内部計算
	 * 
	 * @param week
	 *            週設定値
	 * @param closes
	 *            終値
	 * @param psychologicals
	 *            サイコロジカル値
	 * @return Boolean 再計算実行NG、 実行OK
	 */
	private static boolean internalCalc(int week, DataValue closes,
			DataValue psychologicals) {
		boolean ret = true;

		int closesCount = closes.size();
		int psychologicalsCount = psychologicals.size();
		// The call fails when no bar is left to add or the period is not positive.
		if (closesCount <= psychologicalsCount || week <= 0) {
			return false;
		}

		// 対象flag設定
		int targetFlgSp = Math.max(psychologicalsCount - week + 1, 0);
		// Up flags are computed only from the first bar the new windows reach: with 50 stored
		// values and period 12, they start at bar 39, the start of the window ending at bar 50. A
		// bar counts as up only when it and the previous close are both numbers and it closed
		// higher.
		int[] targetFlg = new int[closesCount];
		for (int i = 0; i < closesCount; i++) {
			if (i < targetFlgSp) {
				// 計算対象ではない場合
				targetFlg[i] = 0;
				continue;
			}

			if (i == 0 || Double.isNaN(closes.numberAtIndex(i - 1)) || Double.isNaN(closes.numberAtIndex(i))) {
				// 前回term,current_termがNaNの場合０を設定
				targetFlg[i] = 0;
			} else if (closes.numberAtIndex(i) > closes.numberAtIndex(i - 1)) {
				// １に設定
				targetFlg[i] = 1;
			} else {
				// ０に設定
				targetFlg[i] = 0;
			}
		}

		// NaNの設定
		int startPos = psychologicalsCount;
		// Leading NaN closes get NaN outputs and move the start forward.
		for (int i = startPos; i < closesCount; i++) {
			if (!Double.isNaN(closes.numberAtIndex(i))) {
				break;
			}
			psychologicals.add(Double.NaN);
			startPos++;
		}

		// -1 marks that the first window sum has not been built yet; later windows slide by
		// dropping the flag that leaves the window and adding the new one.
		double rateValue = -1;
		for (int i = startPos; i < closesCount; i++) {
			int startIndex = i - week;
			// Bars before the first full window, at an index below period - 1, get NaN.
			if ((startIndex + 1) < 0) {
				psychologicals.add(Double.NaN);
			} else {
				if (rateValue == -1) {
					rateValue = 0;
					for (int j = startIndex+1; j <= i; j ++) {
						rateValue += (double)targetFlg[j];
					}
				} else {
					rateValue -= (double)targetFlg[startIndex];
					rateValue += (double)targetFlg[i];
				}
				// The result is the percentage of up bars: 9 up bars in a 12-bar window give 9 /
				// 12 * 100 = 75.
				psychologicals.add(rateValue / week * 100);
			}
		}

		return ret;
	}
}
