/*
 * Computes RCI values from the close series into the "data_name_rci" series. calculate creates
 * that series for OP_RESET, or fetches it for OP_UPDATE and drops its last value, then
 * internalCalc appends one value per close not yet covered. Each value is built from the sum of
 * squared differences between date ranks and value ranks over the last paramNum closes, which
 * calcDatePriceRanking returns.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;

/**
 * RCIの計算を行う
 *
 */
public class RCICalc {
	private RCICalc(){}

	/**
	 * RCI計算を実行する<br>
	 * @param techInfo
	 * @param chartData
	 * @param opType
	 * @return true 成功<br>
	 * 		false 失敗
	 */
	public static boolean calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
		if (null == chartData)
			return false;

		// 終値を取得
		DataValue closeData = chartData.getData("close");
		if (null == closeData)
			return false;

		// データを作成する
		DataValue dataRci = null;
		// Any opType other than OP_RESET or OP_UPDATE leaves dataRci null, so the call returns
		// false.
		if (opType == Common.OpTypeEnum.OP_RESET) {
			// 再計算の場合
			dataRci = chartData.newData("data_name_rci");
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) {
			// 最新計算の場合
			// データを取得する
			dataRci = chartData.getData("data_name_rci");
		}

		if (null == dataRci)
			return false;

		// 最新計算の場合、該当データをクリアする
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			// Dropping the newest value makes internalCalc recompute the latest bar, whose close
			// may have changed since the last run.
			dataRci.removeAtIndex(dataRci.size() - 1);
		}

		return internalCalc((int)techInfo.getSubTechParam("sub_tech_name_rci").getParamByIndex(0), closeData, dataRci);
	}

	/**
	 * RCI計算を行う<br>
	 * @param paramValue
	 * @param dataPrice
	 * @param dataRci
	 * @return true 成功<br>
	 * 		false 失敗
	 */
	private static boolean internalCalc(int paramValue, DataValue dataPrice, DataValue dataRci) {
		int countPrice = dataPrice.size();
		int countRci = dataRci.size();

		// With no closes beyond the stored RCI values there is nothing to append, and this is
		// reported as failure.
		if (countPrice <= countRci){
			return false;
		}

		// 第一パラメータ
		int paramNum = paramValue;

		// 開始index
		int startIdx = Math.max(countRci - paramNum + 1, 0);
		// 開始日付
		int startYmd = startIdx + paramNum - 1;

		// RCIパラメータで線が描写されない分、NaNを設定しておく
		for (int i = countRci; i < startYmd && i < countPrice; i++) {
			// With paramNum 9 and an empty series, startIdx is 0 and startYmd is 8, so indices 0
			// to 7 get NaN and the first RCI uses closes 0 to 8; with 100 stored values, the
			// window for index 100 starts at close 92.
			dataRci.add(Double.NaN);
		}

		// 最新のデータに対してRCIの計算を行う
		for (int i = startYmd; startYmd < countPrice && i <= countPrice - 1; i++, startYmd++) {
			// 順位計算
			double sumVal = calcDatePriceRanking(paramNum, dataPrice, startIdx, i);
			// RCI
			double rciVal = paramNum != 1 ? (1 - (6 * sumVal) / (paramNum * (paramNum * paramNum - 1))) * 100 : 0;
			// The value is (1 - 6·sum / (n(n²-1))) × 100; a period of 1 would divide by zero, so
			// it yields 0 instead.
			dataRci.add(rciVal);
			startIdx++;
		}

		return true;
	}

	/**
	 * 日付順位と値順位の差の二乗和を計算する<br>
	 * @param paramNum
	 * @param dataPrice
	 * @param startIdx
	 * @param ymdIdx
	 * @return 順位差の二乗和
	 */
	private static double calcDatePriceRanking(int paramNum, DataValue dataPrice, int startIdx, int ymdIdx) {
		double rankingVal = 0;
		// 計算用2次元配列
		double[][] sortData = new double[3][paramNum];

		// 指定した期間の値をセットする
		for (int i = startIdx; i <= ymdIdx; i++) {
			int idx = i - startIdx;

			// NO（日付順位）
			sortData[0][idx] = (double)(idx + 1);

			// 値
			sortData[1][idx] = dataPrice.numberAtIndex(i);
			// 値順位
			sortData[2][idx] = (double)(idx + 1);
		}

		// 値の昇順に並べ替える
		for (int idx1 = 0; idx1 <= paramNum - 1; idx1++) {
			// =========================================================
			// ソート１　2重ループにより値順に並べ替える
			// =========================================================
			for (int idx2 = paramNum - 1; idx2 > idx1; idx2--) {
				// The bubble sort orders values ascending and carries each date rank in row 0
				// along with its value, while row 2 keeps the positions 1..n, which become the
				// value ranks.
				if (sortData[1][idx2] < sortData[1][idx2 - 1]) {
					double dTmp = sortData[1][idx2];

					// sort
					sortData[1][idx2] = sortData[1][idx2 - 1];
					// sort
					sortData[1][idx2 - 1] = dTmp;

					// NO　の再格納
					dTmp = sortData[0][idx2];

					sortData[0][idx2] = sortData[0][idx2 - 1];
					sortData[0][idx2 - 1] = dTmp;
				}
			}
		}

		// 同じ値の順位を平均順位にする
		int loseCnt = 1;
		double sumVal = 0;
		// Runs of equal values get their average position as rank: sorted values 5,7,7,9 start
		// with ranks 1,2,3,4; at index 1 the sum is 2 and the count is 2, at index 2 the sum
		// becomes 5 and both entries get 2.5.
		for (int i = 0; i < paramNum; i++) {
			// 同順位の個数を数えて順位をセットする
			if (loseCnt != 1 && (i == (paramNum - 1) || sortData[1][i] != sortData[1][i + 1])) {
				sumVal = sumVal + sortData[2][i];

				// =========================================================
				// ソート２　同じ値が続いた区間の終わりで平均順位をセットする
				// =========================================================
				// sumVal数値を個数でわり
				double dTmp = sumVal;
				dTmp = dTmp / loseCnt;

				// 個数分格納
				for (int idx1 = i; idx1 > (i - loseCnt); idx1 = idx1 - 1) {
					//順位を書き込み
					sortData[2][idx1] = dTmp;
				}

				// 個数カウントリセット
				loseCnt = 1;
				sumVal = 0;
			} else if (i != (paramNum - 1) && sortData[1][i] == sortData[1][i + 1]) {
				sumVal = sumVal + sortData[2][i];
				loseCnt = loseCnt + 1;
			}
		}

		// ランキング差の二乗計算
		for (int idx = 0; idx < paramNum; idx++) {
			// Closes that rise every day line up date and value ranks, giving a sum of 0 and an
			// RCI of 100.
			rankingVal = rankingVal + Math.pow(sortData[0][idx] - sortData[2][idx], 2);
		}

		return rankingVal;
	}
}
