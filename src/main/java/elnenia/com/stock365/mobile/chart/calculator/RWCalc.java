/*
 * Computes a rolling average over paramValue values for both closes and volumes, writing into the
 * newly created "data_name_rw_close" and "data_name_rw_volume" series. calculate rebuilds both
 * series on every call and fails if either pass fails. internalCalc keeps a running sum, adding
 * the newest value and subtracting the one that leaves the window.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

/**
 * 生ローソクの計算を行う
 *
 */
public class RWCalc {
	private RWCalc(){}

	/**
	 * RW（生ローソク）計算を実行する<br>
	 * @param techInfo
	 * @param chartData
	 * @return true 成功<br>
	 * 		false 失敗
	 */
	public static boolean calculate(TechInfo techInfo, ChartData chartData) {
		// 終値から計算する
		DataValue closeData = chartData.getData("close");
		// 出来高から計算する
		DataValue volumeData = chartData.getData("volume");
		if (null == closeData || null == volumeData) {
			return false;
		}
		// 生ローソクテクニカル取得
		TechParam techParam = techInfo.getSubTechParam("sub_tech_name_rw");

		// 終値の生ローソクを新規データ追加
		DataValue dataRwClose = chartData.newData("data_name_rw_close");
		// 出来高の生ローソクを新規データ追加
		DataValue dataRwVolume = chartData.newData("data_name_rw_volume");
		if (null == dataRwClose || null == dataRwVolume) {
			return false;
		}

		int paramValue = (int)techParam.getParamByIndex(0);

		// 終値計算
		if (!internalCalc(paramValue, closeData, dataRwClose)) {
			return false;
		}

		// 出来高計算
		return internalCalc(paramValue, volumeData, dataRwVolume);
	}

	/**
	 * 生ローソク計算を行う<br>
	 * @param paramValue
	 * @param dataSrc
	 * @param dataDst
	 * @return true 成功<br>
	 * 		false 失敗
	 */
	private static boolean internalCalc(int paramValue, DataValue dataSrc, DataValue dataDst) {
		int countSrc = dataSrc.size();

		if (countSrc < dataDst.size() || paramValue <= 0) {
			return false;
		}

		// 開始データのindex
		int countYmd;

		// Leading NaN or negative source values fail the >= 0.0 test and are skipped, so the
		// window starts at the first non-negative value.
		for (countYmd = Math.max(dataDst.size() - paramValue + 1, 0); countYmd < countSrc; countYmd++ ) {
			if (dataSrc.numberAtIndex(countYmd) >= 0.0) {
				break;
			}
		}

		int startDate = countYmd + paramValue - 1;

		double sumVal = 0;
		double clsVal = 0;

		// Values are appended only from startDate on, with no placeholders before it. NaN counts
		// as 0 in the sum and is likewise not subtracted. With period 3 and values 1,2,3,4 the
		// outputs are 2, then 3.
		for (int i = countYmd; i < countSrc; i++) {

			clsVal = dataSrc.numberAtIndex(i);
			if (Double.isNaN(clsVal)) {
				clsVal = 0;
			}

			sumVal = sumVal + clsVal;

			// データを追加する
			if (i >= startDate) {
				dataDst.add(sumVal/paramValue);
				int dataIdx = i - paramValue + 1;
				if (!Double.isNaN(dataSrc.numberAtIndex(dataIdx))) {
					sumVal = sumVal - dataSrc.numberAtIndex(dataIdx);
				}
			}
		}
		return true;
	}
}
