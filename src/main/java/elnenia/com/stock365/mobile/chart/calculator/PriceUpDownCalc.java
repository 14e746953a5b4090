/*
 * Classifies each bar as rising or falling by comparing its close with its open. When the two are
 * equal, it falls back to the previous close and then to the previous result. On OP_UPDATE the
 * last stored entry is dropped and recomputed along with any new bars, while OP_RESET rebuilds the
 * series from the first bar. Results are stored as PriceUpDownKbnEnum ordinals, or NaN where
 * prices are missing.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;

/**
 * 値上り値下り計算Class<br>
 */
public class PriceUpDownCalc {

	private PriceUpDownCalc() {
	}

	/**
	 * 値上り値下り計算
	 * 
	 * @param paramChartData
	 * @param paramOpType
	 * @return Boolean 再計算実行NG、 実行OK
	 */
	public static boolean calculate(ChartData paramChartData,
			Common.OpTypeEnum paramOpType) {
		if (null == paramChartData) {
			return false;
		}

		// データ取得
		DataValue closes = paramChartData
				.getData("close");
		DataValue opens = paramChartData
				.getData("open");

		// Opens and closes must have equal length, since each bar reads both at the same index.
		if (closes == null || opens == null
				|| closes.size() != opens.size()) {
			return false;
		}

		// データEntry初期化
		DataValue upDowns = null;
		if (paramOpType == Common.OpTypeEnum.OP_RESET) {
			upDowns = paramChartData
					.newData("data_name_up_down");
		} else if (paramOpType == Common.OpTypeEnum.OP_UPDATE) {
			upDowns = paramChartData
					.getData("data_name_up_down");
		}

		if (upDowns == null) {
			return false;
		}

		// データEntry削除
		if (paramOpType == Common.OpTypeEnum.OP_UPDATE) {
			upDowns.removeAtIndex(upDowns.size() - 1);
		}

		if (!PriceUpDownCalc.internalCalc(closes, opens, upDowns)) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * @param closes
	 *            終値
	 * @param opens
	 *            始値
	 * @param upDowns
	 *            値上り値下り
	 * @return Boolean 再計算実行NG、 実行OK
	 */
	private static boolean internalCalc(DataValue closes, DataValue opens,
			DataValue upDowns) {
		// 値上り値下り計算

		double value = Common.PriceUpDownKbnEnum.PRICE_UP.ordinal();
		double beforeValue = Common.PriceUpDownKbnEnum.PRICE_UP.ordinal();

		// Computing resumes right after the last stored entry, whose value seeds beforeValue for
		// the equal-price case.
		int startPos = Math.max(upDowns.size(), 0);

		if (upDowns.size() > 0) {
			beforeValue = upDowns.numberAtIndex(startPos - 1);
		}

		for (int i = startPos; i < closes.size(); i++) {

			double open = opens.numberAtIndex(i);
			double close = closes.numberAtIndex(i);

			// Missing prices give NaN and leave beforeValue unchanged.
			if (Double.isNaN(open) || Double.isNaN(close)) {
				upDowns.add(Double.NaN);
				continue;
			}

			if (close == open) {
				// 終値=始値の場合
				if (i > 0) {
					if (Double.isNaN(closes.numberAtIndex(i - 1))) {
						// 前回の終値がNaNの場合NaNを設定
						upDowns.add(Double.NaN);
						continue;
					} else {
						if (close < closes.numberAtIndex(i - 1)) {
							value = Common.PriceUpDownKbnEnum.PRICE_DOWN
									.ordinal();
						} else if (close == closes.numberAtIndex(i - 1)) {
							// An equal open and close at an unchanged close repeats the previous
							// classification; after a falling bar, for example, the bar stays
							// falling.
							value = beforeValue;
						} else {
							value = Common.PriceUpDownKbnEnum.PRICE_UP.ordinal();
						}
					}
				}
			} else {
				if (close < open) {
					value = Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal();
				} else {
					value = Common.PriceUpDownKbnEnum.PRICE_UP.ordinal();
				}
			}
			upDowns.add(value);
			beforeValue = value;
		}

		return true;
	}

}
