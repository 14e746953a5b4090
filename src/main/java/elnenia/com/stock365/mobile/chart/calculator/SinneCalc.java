/*
 * Builds a sequence of bars from the close series, storing each bar as one entry across five new
 * series: low, high, low date, high date, and an up/down flag holding a PriceUpDownKbnEnum
 * ordinal. A bar is added only when the close pushes the current direction past the last bar's
 * high or low. A bar is also added on a reversal past the extreme of the last paramValue bars,
 * which getPreviousLowValue or getPreviousHighValue finds. Dates come from the "start_date" series
 * at the same index as the close, so both series must have equal length. Every call rebuilds all
 * five series.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

/**
 * SINNEの計算を行う
 *
 */
public class SinneCalc {
	private SinneCalc() {}

	/**
	 * Sinne計算を実行する<br>
	 * @param techInfo
	 * @param chartData
	 * @return true 成功<br>
	 * 		false 失敗
	 */
	public static boolean calculate(TechInfo techInfo, ChartData chartData) {
		// 終値を取得
		DataValue closeData = chartData.getData("close");
		// 日付を取得
		DataValue startDateData = chartData.getData("start_date");

		if (null == closeData || null == startDateData)
			return false;

		// データの大きさは同じになるように
		if (closeData.size() != startDateData.size())
			return false;

		// 前日との比較ができるだけのデータが必要
		if (closeData.size() < 2)
			return false;

		// Sinneテクニカルを取得
		TechParam techParam = techInfo.getSubTechParam("sub_tech_name_sinne");

		// 安値用データを追加
		DataValue dataLow = chartData.newData("data_name_sinne_low");
		// 高値用データを追加
		DataValue dataHigh = chartData.newData("data_name_sinne_high");
		// 安値用日付データを追加
		DataValue dataLowDate = chartData.newData("data_name_sinne_low_date");
		// 高値用日付データを追加
		DataValue dataHighDate = chartData.newData("data_name_sinne_high_date");
		// 上下区分を追加
		DataValue dataUpDFlag = chartData.newData("data_name_sinne_up_down_flag");

		if (null == dataLow ||null == dataHigh || null == dataLowDate || null == dataHighDate || null == dataUpDFlag)
			return false;

		return internalCalc((int)techParam.getParamByIndex(0), closeData, startDateData,
							dataLow, dataHigh, dataLowDate, dataHighDate, dataUpDFlag);
	}

	/**
	 * Sinne計算を行う<br>
	 * @param paramValue
	 * @param dataPrice
	 * @param dataDate
	 * @param dataLow
	 * @param dataHigh
	 * @param dataLowDate
	 * @param dataHighDate
	 * @param dataUpDFlag
	 * @return true 成功<br>
	 * 		false 失敗
	 */
	private static boolean internalCalc(int paramValue, DataValue dataPrice, DataValue dataDate,
			                            DataValue dataLow, DataValue dataHigh, DataValue dataLowDate,
			                            DataValue dataHighDate, DataValue dataUpDFlag) {
		// chartDate is the index of the last bar added, -1 while none exists; it moves only when a
		// bar is appended, because every skip uses continue.
		int chartDate = -1;

		// A NaN close fails every comparison below, so it adds no bar.
		for (int i = 1; i < dataPrice.size(); i++) {
			// 前日の値がNaNの場合、Sinne計算しない
			if (Double.isNaN(dataPrice.numberAtIndex(i - 1)))
				continue;

			// The first bar needs two consecutive non-NaN closes that differ; it spans from the
			// earlier close to the later one and is flagged by which of them is higher.
			if (chartDate == -1) {
				// 開始の上下決定
				if (Double.isNaN(dataPrice.numberAtIndex(i)) || dataPrice.numberAtIndex(i) == dataPrice.numberAtIndex(i - 1)) {
					continue;
				} else if (dataPrice.numberAtIndex(i) > dataPrice.numberAtIndex(i - 1)) {
					// 上昇
					dataLow.add(dataPrice.numberAtIndex(i - 1));
					dataHigh.add(dataPrice.numberAtIndex(i));
					dataLowDate.add(dataDate.numberAtIndex(i - 1));
					dataHighDate.add(dataDate.numberAtIndex(i));
					dataUpDFlag.add(Common.PriceUpDownKbnEnum.PRICE_UP.ordinal());
				} else {
					// 下降
					dataLow.add(dataPrice.numberAtIndex(i));
					dataHigh.add(dataPrice.numberAtIndex(i - 1));
					dataLowDate.add(dataDate.numberAtIndex(i));
					dataHighDate.add(dataDate.numberAtIndex(i - 1));
					dataUpDFlag.add(Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal());
				}
			} else if (dataUpDFlag.numberAtIndex(chartDate) == Common.PriceUpDownKbnEnum.PRICE_UP.ordinal()) {
				// 前日上昇の場合
				if (dataPrice.numberAtIndex(i) > dataHigh.numberAtIndex(chartDate)) {
					// 前日の高値を超えたので上昇の更新
					// 今日の足を追加する
					dataLow.add(dataHigh.numberAtIndex(chartDate));
					// In an up trend, a close above the last high adds an up bar from that high to
					// the close, with the old high's date as its low date.
					dataHigh.add(dataPrice.numberAtIndex(i));
					dataLowDate.add(dataHighDate.numberAtIndex(chartDate));
					dataHighDate.add(dataDate.numberAtIndex(i));
					dataUpDFlag.add(Common.PriceUpDownKbnEnum.PRICE_UP.ordinal());
				} else {
					// A reversal from up needs a close below the lowest low of the last paramValue
					// bars: with period 3 and lows 100, 95, 98, 102, the close must fall under 95.
					// The new down bar runs from the last bar's low down to the close.
					double dLow = getPreviousLowValue(paramValue, dataLow);
					if (Double.isNaN(dLow))
						continue;
					if (dataPrice.numberAtIndex(i) < dLow) {
						// 前日の安値を下回ったので下降の組み替え
						// 今日の足を追加する
						dataLow.add(dataPrice.numberAtIndex(i));
						dataHigh.add(dataLow.numberAtIndex(chartDate));
						dataLowDate.add(dataDate.numberAtIndex(i));
						dataHighDate.add(dataLowDate.numberAtIndex(chartDate));
						dataUpDFlag.add(Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal());
					} else {
						// 条件を満たさない場合、計算しない
						continue;
					}
				}
			} else {
				// 前日下降の場合
				if (dataPrice.numberAtIndex(i) < dataLow.numberAtIndex(chartDate)) {
					// 前日の安値を下回ったので下降の更新
					// 今日の足を追加する
					dataLow.add(dataPrice.numberAtIndex(i));
					// In a down trend, a close below the last low adds a down bar from that low
					// down to the close.
					dataHigh.add(dataLow.numberAtIndex(chartDate));
					dataLowDate.add(dataDate.numberAtIndex(i));
					dataHighDate.add(dataLowDate.numberAtIndex(chartDate));
					dataUpDFlag.add(Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal());
				} else {
					// A reversal from down needs a close above the highest high of the last
					// paramValue bars, and the new up bar starts at the last bar's high.
					double dHigh = getPreviousHighValue(paramValue, dataHigh);
					if (Double.isNaN(dHigh))
						continue;
					if (dataPrice.numberAtIndex(i) > dHigh) {
						// 前日の高値を超えたので上昇の組み替え
						// 今日の足を追加する
						dataLow.add(dataHigh.numberAtIndex(chartDate));
						dataHigh.add(dataPrice.numberAtIndex(i));
						dataLowDate.add(dataHighDate.numberAtIndex(chartDate));
						dataHighDate.add(dataDate.numberAtIndex(i));
						dataUpDFlag.add(Common.PriceUpDownKbnEnum.PRICE_UP.ordinal());
					} else {
						// 条件を満たさない場合、計算しない
						continue;
					}
				}
			}

			// 日付インクリメント
			chartDate++;
		}
		return true;
	}

	/**
	 * データの指定値の最小値を取得する<br>
	 * @param paramValue
	 * @param dataValue
	 * @return
	 */
	private static double getPreviousLowValue(int paramValue, DataValue dataValue) {
		if (dataValue.size() == 0)
			return Double.NaN;

		double dLow = dataValue.numberAtIndex(dataValue.size() - 1);
		int paramValueTmp = Math.min(paramValue, dataValue.size());
		// The loop scans the last min(paramValue, size) entries. A paramValue of 0 or less scans
		// nothing and returns the last entry, and an empty series returns NaN.
		for (int i = dataValue.size() - 1; i >= (dataValue.size() - paramValueTmp); i--) {
			dLow = Math.min(dataValue.numberAtIndex(i), dLow);
		}
		return dLow;
	}

	/**
	 * データの指定値の最大値を取得する<br>
	 * @param paramValue
	 * @param dataValue
	 * @return
	 */
	private static double getPreviousHighValue(int paramValue, DataValue dataValue) {
		if (dataValue.size() == 0)
			return Double.NaN;

		double dHigh = dataValue.numberAtIndex(dataValue.size() - 1);
		int paramValueTmp = Math.min(paramValue, dataValue.size());
		// Same scan as getPreviousLowValue, keeping the maximum instead.
		for (int i = dataValue.size() - 1; i >= (dataValue.size() - paramValueTmp); i--) {
			dHigh = Math.max(dataValue.numberAtIndex(i), dHigh);
		}
		return dHigh;
	}
}
