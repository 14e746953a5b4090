/*
 * Computes the Parabolic SAR from high, low and close series, either rebuilding it (OP_RESET) or
 * recomputing only the newest bars (OP_UPDATE). calculate picks fresh or existing output series,
 * and on update drops the last SAR value and trend flag so that bar is redone. internalCalc then
 * resumes from the saved acceleration factor and extreme point, which it keeps as single values at
 * index 0 of their series. Those two values are written after the second-to-last bar, so a later
 * update that drops the last bar restarts from the state that bar began with.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;

/**
 * パラボリック計算Class<br>
 */
public class ParabolicCalc {

	/**
	 * パラボリック計算スタート変数値
	 */
	private static final double CONST_AF_START = 0.02;

	/**
	 * パラボリック計算エンド変数値
	 */
	private static final double CONST_AF_END = 0.2;

	/**
	 * パラボリック計算インクリメント変数値
	 */
	private static final double CONST_AF_INC = 0.02;

	private ParabolicCalc() {
	}

	/**
	 * パラボリック計算
	 * 
	 * @param paramChartData
	 * @param paramOpType
	 * @return Boolean 再計算実行NG、 実行OK
	 */
	public static boolean calculate(ChartData paramChartData,
			Common.OpTypeEnum paramOpType) {
		if (paramChartData == null) {
			return false;
		}

		// データ取得
		DataValue closes = paramChartData
				.getData("close");
		DataValue highs = paramChartData
				.getData("high");
		DataValue lows = paramChartData.getData("low");

		// エラーチェック
		if (closes == null || highs == null || lows == null) {
			return false;
		}

		// データEntry初期化
		DataValue parabolics = null;
		DataValue parabolicFlags = null;
		DataValue parabolicAfs = null;
		DataValue parabolicEps = null;
		// An op type other than reset or update leaves the entries null, and the call fails below.
		if (paramOpType == Common.OpTypeEnum.OP_RESET) {
			parabolics = paramChartData
					.newData("data_name_parabolic");
			parabolicFlags = paramChartData
					.newData("data_name_parabolic_flag");
			parabolicAfs = paramChartData
					.newData("data_name_parabolic_af");
			parabolicEps = paramChartData
					.newData("data_name_parabolic_ep");
		} else if (paramOpType == Common.OpTypeEnum.OP_UPDATE) {
			parabolics = paramChartData
					.getData("data_name_parabolic");
			parabolicFlags = paramChartData
					.getData("data_name_parabolic_flag");
			parabolicAfs = paramChartData
					.getData("data_name_parabolic_af");
			parabolicEps = paramChartData
					.getData("data_name_parabolic_ep");
		}

		if (parabolics == null || parabolicFlags == null || parabolicAfs == null
				|| parabolicEps == null) {
			return false;
		}

		// データEntry削除
		if (paramOpType == Common.OpTypeEnum.OP_UPDATE) {
			// Only SAR values and flags are trimmed; AF and EP hold one value each and are
			// overwritten rather than appended.
			parabolics.removeAtIndex(parabolics.size() - 1);
			parabolicFlags.removeAtIndex(parabolicFlags.size() - 1);
		}

		// パラボリック計算
		return ParabolicCalc.internalCalc(closes, highs, lows, parabolics,
				parabolicAfs, parabolicEps, parabolicFlags);
	}

	/**
	 * @param closes
	 *            終値
	 * @param highs
	 *            高値
	 * @param lows
	 *            安値
	 * @param parabolics
	 *            パラボリック値
	 * @param parabolicAfs
	 *            パラボリックAF値
	 * @param parabolicEps
	 *            パラボリックEP値
	 * @param parabolicFlags
	 *            パラボリック値フラグ
	 */
	private static boolean internalCalc(DataValue closes, DataValue highs,
			DataValue lows, DataValue parabolics, DataValue parabolicAfs,
			DataValue parabolicEps, DataValue parabolicFlags) {

		// パラボリックデータ取得
		int closeCount = closes.size();
		int parabolicsCount = parabolics.size();
		// At least two bars are needed, at least one bar must be missing from each output, and
		// highs and lows must line up with closes.
		if (closeCount <= 1 || closeCount <= parabolicsCount
				|| closeCount <= parabolicFlags.size()
				|| closeCount != highs.size() || closeCount != lows.size()) {
			return false;
		}

		// 計算位置を設定
		int startPos = Math.max(parabolicsCount, 1); // 0はNaN固定

		// af,ep取得
		double prevAf = CONST_AF_START;
		double ep = 0;
		// AF and EP are restored only if the last kept SAR is a number; otherwise AF restarts at
		// 0.02 and EP is chosen below.
		if (parabolicsCount != 0
				&& !Double.isNaN(parabolics.numberAtIndex(parabolicsCount - 1))) {
			// 前回のaf,epを取得
			prevAf = parabolicAfs.numberAtIndex(0);
			ep = parabolicEps.numberAtIndex(0);
		}

		// NaNのデータ設定
		for (int i = startPos; i < closeCount; i++) {
			// Bars whose previous close is NaN get NaN entries and push the start forward, because
			// the seed uses the previous bar's high and low.
			if (!Double.isNaN(closes.numberAtIndex(i - 1))) {
				break;
			}
			parabolics.add(Double.NaN);
			parabolicFlags.add(Double.NaN);
			startPos++;
		}

		double priceHigh = highs.numberAtIndex(startPos - 1);
		double priceLow = lows.numberAtIndex(startPos - 1);
		boolean uptrend = closes.numberAtIndex(startPos) > closes
				.numberAtIndex(startPos - 1);
		// The trend normally comes from the last two closes, but a kept flag overrides it, and the
		// saved EP replaces the extreme on the trend's side.
		if (parabolicsCount > 1
				&& !Double.isNaN(parabolicFlags.numberAtIndex(parabolicsCount - 1))) {
			if (parabolicFlags.numberAtIndex(parabolicsCount - 1) == Common.ChangeTypeEnum.UP
					.ordinal()) {
				uptrend = true;
				priceHigh = ep;
			} else {
				uptrend = false;
				priceLow = ep;
			}
		}

		// 初期parabolic値
		double startParabolic = 0;
		if (parabolicsCount == 0
				|| Double.isNaN(parabolics.numberAtIndex(parabolicsCount - 1))) {
			// Without a prior SAR, an uptrend seeds the SAR at the previous bar's low with EP at
			// its high, and a downtrend does the reverse.
			if (uptrend) {
				ep = (ep == 0 ? priceHigh : ep);
				startParabolic = priceLow;
			} else {
				startParabolic = priceHigh;
				ep = (ep == 0 ? priceLow : ep);
			}
		}

		// パラボリック計算
		double parabolic = Double.NaN;

		for (int i = startPos; i < closeCount; i++) {
			// 最高値、最安値取得
			double priceCurHigh = highs.numberAtIndex(i);
			double priceCurLow = lows.numberAtIndex(i);

			// On the first pass of a fresh series, the extra NaN and opposite flag fill the slot
			// of seeding bar startPos - 1. This keeps the outputs at one entry per bar, and the
			// seed serves as this bar's SAR.
			if (Double.isNaN(parabolic)
					&& (parabolicsCount == 0 || Double
							.isNaN(parabolics.numberAtIndex(parabolicsCount - 1)))) {
				parabolics.add(Double.NaN);
				if (uptrend) {
					parabolicFlags.add(Common.ChangeTypeEnum.DOWN.ordinal());
				} else {
					parabolicFlags.add(Common.ChangeTypeEnum.UP.ordinal());
				}
				parabolic = startParabolic;
			} else {
				// SAR(i) = SAR(i-1) + (EP - SAR(i-1)) * AF; for example, 100 + (110 - 100) * 0.04
				// = 100.4.
				parabolic = parabolics.numberAtIndex(i - 1)
						+ (ep - parabolics.numberAtIndex(i - 1)) * prevAf;
			}

			if (uptrend) {
				// A SAR reaching the low flips the trend: the old EP is stored as this bar's SAR,
				// the current low becomes EP and AF resets to 0.02.
				if (parabolic >= priceCurLow) {
					// 上昇中の場合、下落に転換
					parabolics.add(Math.abs(ep));
					parabolicFlags.add(Common.ChangeTypeEnum.DOWN.ordinal());
					uptrend = false;
					ep = priceCurLow;
					priceHigh = priceCurHigh;
					priceLow = ep;
					prevAf = CONST_AF_START;
				} else {
					parabolics.add(Math.abs(parabolic));
					parabolicFlags.add(Common.ChangeTypeEnum.UP.ordinal());
					// 上昇の場合ep,prevAfの計算
					if (priceCurHigh > priceHigh) {
						ep = priceCurHigh;
						prevAf += CONST_AF_INC;
						if (prevAf > CONST_AF_END) {
							prevAf = CONST_AF_END;
						}
						priceHigh = priceCurHigh;
					}
				}
			} else {
				// This mirrors the uptrend: a SAR at or below the high flips to an uptrend with
				// the current high as EP.
				if (parabolic <= priceCurHigh) {
					// 下落中の場合、上昇の転換
					parabolics.add(Math.abs(ep));
					parabolicFlags.add(Common.ChangeTypeEnum.UP.ordinal());
					uptrend = true;
					ep = priceCurHigh;
					priceHigh = priceCurHigh;
					priceLow = priceCurLow;
					prevAf = CONST_AF_START;
				} else {
					parabolics.add(Math.abs(parabolic));
					parabolicFlags.add(Common.ChangeTypeEnum.DOWN.ordinal());
					// 下落の場合ep,prevAfの計算
					if (priceCurLow < priceLow) {
						ep = priceCurLow;
						prevAf += CONST_AF_INC;
						if (prevAf > CONST_AF_END) {
							prevAf = CONST_AF_END;
						}
						priceLow = priceCurLow;
					}
				}

			}

			// State is saved after the second-to-last bar, so the next update, which recomputes
			// the last bar, resumes from the state before it. When only the last bar is computed,
			// this index is never reached and the saved values stay as they were.
			if (i == closeCount - 2) {
				if (parabolicAfs.size() == 0) {
					parabolicAfs.add(prevAf);
				} else {
					parabolicAfs.updateAtIndex(prevAf, 0);
				}
				if (parabolicEps.size() == 0) {
					parabolicEps.add(ep);
				} else {
					parabolicEps.updateAtIndex(ep, 0);
				}
			}
		}

		return true;
	}

}
