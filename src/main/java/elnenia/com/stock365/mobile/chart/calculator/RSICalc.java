/*
 * Computes RSI values from the close series into "data_name_rsi", creating the series for OP_RESET
 * or fetching it for OP_UPDATE and dropping its last value. internalCalc first splits each pair of
 * consecutive closes into separate up and down moves. It then sums those moves over paramNum
 * steps: in full on the first usable window, and afterwards by adding the newest move and removing
 * the oldest.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;

/**
 * RSIの計算を行う
 *
 */
public class RSICalc {
	// 定数：50
	private final static double CONST_DOUBLE_FIFTY = 50.0;
	// 定数：100
	private final static double CONST_DOUBLE_HUNDRED = 100.0;

	private RSICalc(){}

	/**
	 * RSIの計算を実行する<br>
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
		if (null == closeData) {
			return false;
		}

		// データを作成する
		DataValue dataRsi = null;
		if (opType == Common.OpTypeEnum.OP_RESET) {
			// 再計算の場合
			dataRsi = chartData.newData("data_name_rsi");
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) {
			// 最新計算の場合
			// データを取得する
			dataRsi = chartData.getData("data_name_rsi");
		}

		if (null == dataRsi) {
			return false;
		}

		// 最新計算の場合、該当データをクリアする
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			dataRsi.removeAtIndex(dataRsi.size() - 1);
		}

		return internalCalc((int)techInfo.getSubTechParam("sub_tech_name_rsi").getParamByIndex(0), closeData, dataRsi);
	}

	private static boolean internalCalc(int paramValue, DataValue dataPrice, DataValue dataRsi) {
		int countPrice = dataPrice.size();
		int countRsi = dataRsi.size();
		if (countPrice <= countRsi) {
			return false;
		}

		// 第一パラメータ
		int paramNum = paramValue;
		// 価格変化分
		double[] dataUp = new double[countPrice];
		double[] dataDn = new double[countPrice];

		// 最新の日付分だけ計算実行
		for (int amLoop = 0; amLoop < countPrice; amLoop++) {
			// A move is NaN when it lies before the first window needed for the new values, at
			// index 0, which has no previous close (this is tested before index -1 would be read),
			// or when either close is NaN.
			if (amLoop < (countRsi - paramNum + 1) || amLoop == 0
			 || Double.isNaN(dataPrice.numberAtIndex(amLoop))
			 || Double.isNaN(dataPrice.numberAtIndex(amLoop - 1))) {
				// 計算前日付の場合計算対象外
				dataUp[amLoop] = Double.NaN;
				dataDn[amLoop] = Double.NaN;
				continue;
			} else {
				if (dataPrice.numberAtIndex(amLoop) > dataPrice.numberAtIndex(amLoop - 1)) {
					// 差分（上昇分）
					dataUp[amLoop] = dataPrice.numberAtIndex(amLoop) - dataPrice.numberAtIndex(amLoop - 1);
					dataDn[amLoop] = 0;
				} else if (dataPrice.numberAtIndex(amLoop) < dataPrice.numberAtIndex(amLoop - 1)) {
					// 差分（下降分）
					dataUp[amLoop] = 0;
					dataDn[amLoop] = dataPrice.numberAtIndex(amLoop - 1) - dataPrice.numberAtIndex(amLoop);
				} else {
					dataUp[amLoop] = 0;
					dataDn[amLoop] = 0;
				}
			}
		}

		// 開始index
		int startIdx = Math.max(countRsi - paramNum + 1, 0);

		// RSIパラメータで線が描写されない分、NaNを設定しておく
		for (int i = startIdx; i < countPrice; i++) {
			// On a full run (countRsi 0), index 0 always gets a NaN here, and the loop stops at
			// the first index with a usable move.
			if (!Double.isNaN(dataUp[i]) && !Double.isNaN(dataDn[i])) {
				break;
			}
			dataRsi.add(Double.NaN);
		}

		// 最新のデータに対してRSIの計算を行う
		double sumUp = Double.NaN;
		double sumDn = Double.NaN;
		int startCount = dataRsi.size();

		// 最新データから計算
		for (int i = startCount; i < countPrice; i++) {
			// The window for index i covers moves idx+1..i; with paramNum 14 on a full run,
			// indices 1 to 13 get NaN and index 14 is the first RSI, summing moves 1 to 14.
			int idx = i - paramNum;

			// 期間の開始前はNaN
			if (idx + 1 < 0) {
				dataRsi.add(Double.NaN);
				// ループ継続
				continue;
			}
			if (Double.isNaN(dataUp[idx + 1]) || Double.isNaN(dataDn[idx + 1])) {
				// 計算不能の場合はNaN
				dataRsi.add(Double.NaN);
			} else {
				if (Double.isNaN(sumUp)) {
					// 初回は期間分を合計する
					sumUp = 0;
					sumDn = 0;
					// すべて計算
					for (int j = idx + 1; j <= i; j++) {
						if (!Double.isNaN(dataUp[j])) {
							// 自身のインデックスで自身の値を計上する
							sumUp = sumUp + dataUp[j];
						}
						if (!Double.isNaN(dataDn[j])) {
							// 自身のインデックスで自身の値を計上する
							sumDn = sumDn + dataDn[j];
						}

					}
				} else {
					// 最新分を加算し、期間外になった分を減算する
					sumUp = sumUp + dataUp[i];
					sumDn = sumDn + dataDn[i];

					// The move at idx has just left the window. A NaN newest move turns the sums
					// NaN, which yields a NaN value and makes the next bar re-sum its full window
					// while skipping NaN moves.
					if (!Double.isNaN(dataUp[idx])) {
						sumUp = sumUp - dataUp[idx];
					}
					if (!Double.isNaN(dataDn[idx])) {
						sumDn = sumDn - dataDn[idx];
					}
				}

				double dTmp = sumUp + sumDn;
				// A window with no up or down moves has a zero total, so 50 is used instead of
				// dividing by zero.
				if (dTmp != 0) {
					dTmp = (sumUp / dTmp) * CONST_DOUBLE_HUNDRED;				}
				else{
					dTmp = CONST_DOUBLE_FIFTY;
				}

				//「RSI=sumUp / (sumUp + sumDn)*100」の値を計算、DataValueに追加
				dataRsi.add(dTmp);
			}
		}
		return true;
	}
}
