/*
 * Computes chart indicator series from price and volume series held in DataValue objects: simple,
 * exponential and weighted moving averages, standard deviation, n-bar differences and ratios,
 * directional movement and DX, true-range averages, rolling highs and lows, and rolling sums of
 * energy, popularity and volume terms. Most methods follow one path: NaN up to fromIndex, NaN
 * while input values are missing, NaN until enough valid bars are seen, then one value per bar.
 * calcEMA, calcSMA, calcWMA, calcMinusClose and calcDiviseClose append only the indexes the
 * destination lacks, so calling them again after the source grows extends the result. The rest
 * build a new array, DataValue or list, or append to the one passed in, while getMaxDouble and
 * sumRange serve the true-range and sliding-sum code.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;

/**
 * Holds only static methods and one constant, so no state is shared between calls and each result
 * depends only on the arguments passed.
 */
public class CalculatorUtil {

	/**
	 * Scale for the percentages in calcDiviseClose and calcDX, and also the value calcDiviseClose
	 * writes when the earlier close is NaN or zero.
	 */
	private static final double CONST_DOUBLE_HUNDRED = 100;

	/**
	 * Private so the class cannot be instantiated.
	 */
	private CalculatorUtil() {

	}

	/** 共通ロジック */

	/**
	 * MAを計算する汎用式
	 * 
	 * @param n
	 *            MAを求めるためのn値
	 * @param aDataValue
	 *            MA値を求める元のデータバリュー
	 * @param fromIndex
	 *            MA値を計算する始まりの位置
	 * @return
	 */
	public static double[] evalSMAData(int n, DataValue aDataValue, int fromIndex) {
		// Returns null for a null or empty series or a negative fromIndex; fromIndex must also be
		// no larger than the series size, as the first loop writes every index below it into the
		// result array.
		if (aDataValue == null || aDataValue.size() == 0 || fromIndex < 0) {
			return null;
		}

		double[] avgResults = new double[aDataValue.size()];

		int i = 0;
		for (i = 0; i < fromIndex; i++) {
			avgResults[i] = Double.NaN;
		}
		// Past fromIndex, leading NaN values also map to NaN; the loop stops at the first real
		// value, whose index becomes the start of the averaging window.
		for (; i < aDataValue.size(); i++) {
			if (!Double.isNaN(aDataValue.numberAtIndex(i))) {
				break;
			}
			avgResults[i] = Double.NaN;
		}

		int _index = i;
		double sum = 0D;
		// Sliding sum: each bar adds its value, bars before the n-th valid one give NaN, and from
		// then on the bar outputs sum / n and drops the oldest value so sum holds the n - 1 values
		// that stay in the window. For n = 3 and values 1, 2, 3, 4: the third bar gives 6 / 3 = 2,
		// sum drops to 5, and the fourth adds 4 and gives 9 / 3 = 3.
		for (i = _index; i < aDataValue.size(); i++) {
			sum += aDataValue.numberAtIndex(i);
			if (i < _index + n - 1) {
				avgResults[i] = Double.NaN;
			} else {
				avgResults[i] = sum / n;
				sum -= aDataValue.numberAtIndex(i - n + 1);
				// Once a NaN value enters sum, subtracting cannot clear it, so sum is rebuilt from
				// the n - 1 bars still in the window; it stays NaN until the NaN bar has left the
				// window.
				if (Double.isNaN(sum)) {
					sum = sumRange(aDataValue, i - n + 2, i);
				}
			}
		}

		return avgResults;
	}

	/**
	 * EMAを計算する
	 * 
	 * @param n
	 * @param sourceVal
	 * @param destEma
	 * @return
	 */
	public static boolean calcEMA(int n, DataValue sourceVal, DataValue destEma) {
		// destEma is extended in place: its existing entries are kept and only indexes from its
		// size up to the source size are appended, so both series share index positions. Nothing
		// is added, and false is returned, when destEma is already as long as sourceVal or n is
		// not positive.
		int srcSize = sourceVal.size();
		int destSize = destEma.size();

		// これは書き換え合わないことにしておこう
		if (srcSize <= destSize || n <= 0) {
			return false;
		}

		boolean isContinuousPrepare = false;
		// Continuing mode applies only when the last stored value is a number, so the recursion
		// can pick up from it; an empty destEma, or one ending in NaN while still in its warm-up,
		// is summed again from the source.
		if (destSize != 0 && !Double.isNaN(destEma.numberAtIndex(destSize - 1))) {
			isContinuousPrepare = true;
		}

		// Smoothing weight; n = 9 gives 2 / 10 = 0.2.
		double alpha = 2D / (n + 1D);

		// 続きからのときはこちら
		if (isContinuousPrepare) {

			// Each new value moves the previous EMA by alpha times its gap to the source: 10 with
			// a source of 15 and alpha 0.2 gives 11. A NaN source turns this and every later value
			// NaN.
			double prevEma = destEma.numberAtIndex(destSize - 1);
			double currEma = prevEma;
			for (int i = destSize; i < srcSize; i++) {
				double sourceVal1 = sourceVal.numberAtIndex(i);
				currEma = prevEma + alpha * (sourceVal1 - prevEma);
				prevEma = currEma;
				destEma.add(currEma);

			}
		}
		// 最初から積む場合はこちら
		else {

			// Starts n - 1 bars before the end of destEma so the warm-up window can be summed
			// again from the source; warm-up bars below the old size are summed but not appended,
			// and the seed lands at fromIdx + n - 1, never before the old size.
			int fromIdx = Math.max(destSize - n + 1, 0);

			double tmpEmaSum = 0D;
			double prevEma = Double.NaN;

			// Missing leading source values give NaN, appended only for indexes destEma does not
			// hold yet.
			while (fromIdx < srcSize && Double.isNaN(sourceVal.numberAtIndex(fromIdx))) {
				if (fromIdx >= destSize) {
					destEma.add(Double.NaN);
				}
				fromIdx++;
			}

			for (int i = fromIdx; i < srcSize; i++) {
				double sourceVal1 = sourceVal.numberAtIndex(i);
				// The first n - 1 valid bars only accumulate, the n-th seeds the EMA with their
				// simple mean, and later bars use the recursion. For n = 3, alpha 0.5 and sources
				// 2, 4, 6, 8, the output is NaN, NaN, 4, then 4 + 0.5 × (8 − 4) = 6.
				if (i < fromIdx + n - 1) {
					// 1回目
					tmpEmaSum = tmpEmaSum + sourceVal1;
					if (i >= destSize) {
						destEma.add(Double.NaN);
					}
				} else {
					if(Double.isNaN(prevEma)) {
						tmpEmaSum = tmpEmaSum + sourceVal1;
						// 2回目
						prevEma = tmpEmaSum / n;
						destEma.add(prevEma);
					}
					else {
						// 3回目以降
						double currEma = prevEma + alpha * (sourceVal1 - prevEma);
						
						destEma.add(currEma);
						
						prevEma = currEma;
					}
				}
			}
		}
		return true;
	}

	/**
	 * SMAを求めるためにSourceVal（指値）をつぎ込み、結果valを得る。
	 * 
	 * @param n
	 * @param sourceVal
	 * @param destSma
	 * @return
	 */
	public static boolean calcSMA(int n, DataValue sourceVal, DataValue destSma) {
		// Same append-in-place contract as calcEMA: entries already in destSma are kept, and false
		// is returned when there is nothing to add or n is not positive.
		int srcSize = sourceVal.size();
		int destSize = destSma.size();

		// これは書き換え合わないことにしておこう
		if (srcSize <= destSize || n <= 0) {
			return false;
		}

		// Steps back n - 1 bars so the window sum for the first missing bar can be rebuilt from
		// the source alone. With 10 stored values and n = 5, bars 6 to 9 are summed without being
		// appended and bar 10 is the first written.
		int fromIdx = Math.max(destSize - n + 1, 0);

		int i = fromIdx;
		for (i = fromIdx; i < srcSize; i++) {
			if (Double.isNaN(sourceVal.numberAtIndex(i))) {
				// 結果にまだ該当インデックスの値がない場合
				if (destSma.size() <= i) {
					// 開始
					destSma.add(Double.NaN);
				} else {
					continue;
				}
			} else {
				// 指値取得できるようになったため、ループ終了
				break;
			}
		}
		// 指値取得できたインデックスから処理開始
		fromIdx = i;

		double sum = 0D;
		// Taken after the NaN loop, which may have appended; bars below this index still feed sum
		// but are not written again. They all fall inside the first window, because fromIdx + n -
		// 1 is at least the old size, so skipping their subtraction keeps sum exact.
		int destMarkIdx = destSma.size();
		for (i = fromIdx; i < srcSize; i++) {
			sum += sourceVal.numberAtIndex(i);

			if (i >= destMarkIdx) {

				if (i < fromIdx + n - 1) {
					destSma.add(Double.NaN);
				} else {
					double v = sum / n;
					destSma.add(v);
					sum -= sourceVal.numberAtIndex(i - n + 1);
					// Same recovery as in evalSMAData: a NaN in the window cannot be subtracted
					// out, so the remaining n - 1 values are summed again.
					if (Double.isNaN(sum)) {
						sum = sumRange(sourceVal, i - n + 2, i);
					}
				}
			}
		}

		return true;
	}

	/**
	 * WMAを算出するための式
	 * 
	 * @param n
	 * @param srcVal
	 * @param destWma
	 * @return
	 */
	public static boolean calcWMA(int n, DataValue srcVal, DataValue destWma) {
		// Same append-in-place contract as calcEMA and calcSMA.
		int srcSize = srcVal.size();
		int destSize = destWma.size();

		// これは書き換え合わないことにしておこう
		if (srcSize <= destSize || n <= 0) {
			return false;
		}

		// Steps back n - 1 bars as calcSMA does; each weighted sum is recomputed from scratch, so
		// nothing carries over from earlier bars.
		int fromIdx = Math.max(destSize - n + 1, 0);

		int i = fromIdx;
		for (i = fromIdx; i < srcSize; i++) {
			if (Double.isNaN(srcVal.numberAtIndex(i))) {
				if (i >= destSize) {
					destWma.add(Double.NaN);
				}
			} else {
				break;
			}
		}
		fromIdx = i;

		// Total of the weights 1 to n; n = 3 gives 6.
		int sumN = (n * (n + 1)) / 2;

		double wma = 0d;
		int destMarkIdx = destSize;
		for (i = fromIdx; i < srcSize; i++) {

			wma = 0d;

			// Indexes below the size destWma had on entry are already stored and are skipped.
			if (i < destMarkIdx) {
				continue;
			}

			if (i < fromIdx + n - 1) {
				destWma.add(Double.NaN);
			} else {
				wma = 0D;
				// The newest bar weighs n, the one before it n - 1, down to 1 for the oldest. For
				// n = 3 and values 1, 2, 3 (oldest first): 3×3 + 2×2 + 1×1 = 14, and 14 / 6 ≈
				// 2.33. The j > i check keeps idx from going below 0, and a NaN in the window
				// makes the result NaN.
				for (int j = 0; j < n; j++) {
					if (j > i) {
						break;
					}
					int idx = i - j;
					wma = wma + (n - j) * srcVal.numberAtIndex(idx);
				}
				wma = wma / sumN;
				destWma.add(wma);
			}

		}
		return true;
	}

	/**
	 * 標準偏差を求める汎用式
	 * 
	 * @param n
	 *            標準偏差を求めるためのn値
	 * @param sourceVal
	 *            標準偏差化統計の対象となる値
	 * @param sourceAVG
	 *            sourceValに対するAVG値
	 * @param fromIndex
	 *            標準偏差を求めるはじめのindex値
	 * @return
	 */
	public static DataValue calcSD(int n, DataValue sourceVal, DataValue sourceAVG, int fromIndex) {
		// Builds and returns a new DataValue; returns null when the two series differ in length, n
		// is not positive or fromIndex is negative.
		int size1 = sourceVal.size();
		int size2 = sourceAVG.size();
		if (size1 != size2 || n <= 0 || fromIndex < 0) {
			return null;
		}

		DataValue sd = new DataValue();

		int i = 0;
		for (i = 0; i < fromIndex; i++) {
			sd.add(Double.NaN);
		}
		// Bars where either the value or its average is missing give NaN; the first bar with both
		// starts the output.
		for (; i < size1; i++) {
			if (Double.isNaN(sourceVal.numberAtIndex(i)) || Double.isNaN(sourceAVG.numberAtIndex(i))) {
				sd.add(Double.NaN);
			} else {
				break;
			}
		}

		double sum = 0D;
		// Population standard deviation around the current bar's average: squared gaps of the last
		// n values from sourceAVG at i, divided by n. Missing values are skipped but the divisor
		// stays n, and near index 0 fewer than n values are read. For n = 3, values 1, 2, 3 and
		// average 2: (1 + 0 + 1) / 3 ≈ 0.667, whose root is about 0.816.
		for (; i < size1; i++) {
			sum = 0D;
			for (int j = 0; j < n; j++) {
				if (j > i) {
					break;
				}
				int idx = i - j;
				if (!Double.isNaN(sourceVal.numberAtIndex(idx))) {
					sum += Math.pow(sourceVal.numberAtIndex(idx) - sourceAVG.numberAtIndex(i), 2D);
				}
			}
			sd.add(Math.sqrt(sum / n));
		}

		return sd;
	}

	/**
	 * N Close maxを求める計算式
	 * n=26だったら、26本前のCloseとの差
	 * @param n
	 * @param srcVal
	 * @param tgtVal
	 * @return
	 */
	public static boolean calcMinusClose(int n, DataValue srcVal, DataValue tgtVal) {
		// Appends to tgtVal from its current size; returns false with nothing added when tgtVal is
		// already as long as srcVal or n is not positive.
		int srcSize = srcVal.size();
		int tgtsize = tgtVal.size();

		// これは書き換え合わないことにしておこう
		if (srcSize <= tgtsize || n <= 0) {
			return false;
		}
		int i = tgtsize;
		for (; i < srcSize; i++) {
			if (Double.isNaN(srcVal.numberAtIndex(i))) {
				tgtVal.add(Double.NaN);
			} else {
				break;
			}
		}
		// The warm-up counts from index 0, not from the first valid bar, since only the bar n back
		// must exist; for n = 26 the bar at 30 subtracts the bar at 4. A NaN current value yields
		// NaN through the subtraction.
		for (; i < srcSize; i++) {
			if (i < n) {
				// n本の集計をしていなければNAN
				tgtVal.add(Double.NaN);
			} else {
				int targetIndex = i - n;
				if (Double.isNaN(srcVal.numberAtIndex(targetIndex))) {
					// 26本前がNANだった場合
					tgtVal.add(Double.NaN);
				} else {
					// 26本前のclose値を減算
					tgtVal.add(srcVal.numberAtIndex(i) - srcVal.numberAtIndex(targetIndex));
				}

			}
		}

		return true;
	}

	/**
	 * NC_1÷NC_2*100 を計算する。
	 * n=38だったら、38本前のCloseとの比
	 * @param n
	 * @param srcVal
	 * @param tgtVal
	 * @return
	 */
	public static boolean calcDiviseClose(int n, DataValue srcVal, DataValue tgtVal) {
		// Same append contract as calcMinusClose.
		int srcSize = srcVal.size();
		int tgtsize = tgtVal.size();

		// これは書き換え合わないことにしておこう
		if (srcSize <= tgtsize || n <= 0) {
			return false;
		}
		int i = tgtsize;
		for (; i < srcSize; i++) {
			if (Double.isNaN(srcVal.numberAtIndex(i))) {
				tgtVal.add(Double.NaN);
			} else {
				break;
			}
		}
		for (; i < srcSize; i++) {
			if (i < n) {
				// n本の集計をしていなければNAN
				tgtVal.add(Double.NaN);
			} else {
				// For n = 38, a close of 110 now and 100 thirty-eight bars back gives 110 / 100 ×
				// 100 = 110. A NaN current value yields NaN through the division.
				int targetIndex = i - n;
				if (Double.isNaN(srcVal.numberAtIndex(targetIndex)) || srcVal.numberAtIndex(targetIndex) == 0) {
					// 38本前がNANまたは0だった場合は100とする
					tgtVal.add(CONST_DOUBLE_HUNDRED);
				} else {
					// 38本前のclose値で除算
					tgtVal.add((srcVal.numberAtIndex(i) / srcVal.numberAtIndex(targetIndex)) * CONST_DOUBLE_HUNDRED);
				}

			}
		}

		return true;
	}

	/**
	 * DM+, DM-の計算式
	 * Wilder-formulaが使用される。
	 * @param high
	 * @param low
	 * @param dmPlus
	 * @param dmMinus
	 * @param fromIndex
	 * @return
	 */
	public static boolean calcDM(DataValue high, DataValue low, DataValue dmPlus, DataValue dmMinus, int fromIndex) {

		// dmPlus and dmMinus are appended to, not cleared, so their indexes match high only when
		// both start empty; low must be at least as long as high.
		if (fromIndex < 0) {
			return false;
		}

		// Appends one entry per high bar, and the first fromIndex are NaN. With fromIndex of at least
		// 1, i - 1 is never negative.
		for (int i = 0; i < high.size(); i++) {
			if (i < fromIndex) {
				dmPlus.add(Double.NaN);
				dmMinus.add(Double.NaN);
			} else {

				// Any missing high or low on this bar or the one before gives NaN to both outputs.
				if (Double.isNaN(high.numberAtIndex(i - 1)) || Double.isNaN(low.numberAtIndex(i - 1))
						|| Double.isNaN(high.numberAtIndex(i)) || Double.isNaN(low.numberAtIndex(i))) {
					dmPlus.add(Double.NaN);
					dmMinus.add(Double.NaN);
				} else {

					// The up move is the rise of the high and the down move the fall of the low.
					// Only the larger one is kept, and only when positive; the other is 0, and
					// equal moves give 0 to both. A high of 12 after 10 and a low of 8 after 9
					// give DM+ 2 and DM- 0.
					double dmPlus_tmp = high.numberAtIndex(i) - high.numberAtIndex(i - 1);
					double dmMinus_tmp = low.numberAtIndex(i - 1) - low.numberAtIndex(i);

					double dmPlusValue = 0;
					double dmMinusValue = 0;

					if (dmPlus_tmp > dmMinus_tmp && dmPlus_tmp > 0) {
						dmPlusValue = dmPlus_tmp;
					}

					if (dmPlus_tmp < dmMinus_tmp && dmMinus_tmp > 0) {
						dmMinusValue = dmMinus_tmp;
					}

					dmPlus.add(dmPlusValue);
					dmMinus.add(dmMinusValue);

				}

			}
		}

		return true;
	}

	/**
	 * ATRを求めるための汎用式
	 * 
	 * @param n
	 *            MAを求めるためのn値
	 * @param closeDataValue
	 *            終値のデータバリュー
	 * @param highDataValue
	 * 		   高値のデータバリュー
	 * @param lowDataValue
	 *            安値のデータバリュー
	 * @param fromIndex
	 *            ATR値を計算する始まりの位置
	 * @return
	 */
	public static double[] calcATR(int n, DataValue closeDataValue, DataValue highDataValue, DataValue lowDataValue, int fromIndex) {

		// Result length follows the close series; high and low must be at least as long, and
		// fromIndex no larger than size.
		int size = closeDataValue.size();

		double[] atrResults = new double[size];
		int i = 0;
		for (i = 0; i < fromIndex; i++) {
			atrResults[i] = Double.NaN;
		}
		for (; i < size; i++) {
			if (Double.isNaN(closeDataValue.numberAtIndex(i)) || Double.isNaN(highDataValue.numberAtIndex(i)) || Double.isNaN(lowDataValue.numberAtIndex(i))) {
				atrResults[i] = Double.NaN;
			} else {
				break;
			}
		}

		int _index = i;
		double sum = 0D;
		for (i = _index; i < size; i++) {

			// NaN for the first n - 1 valid bars, and also for the n-th when the close before
			// _index is missing, because that bar's window starts at _index and its first true
			// range needs that close.
			if (i < _index + n - 1 || (i < _index + n && Double.isNaN(closeDataValue.numberAtIndex(_index - 1)))) {
				atrResults[i] = Double.NaN;
			} else {
				sum = 0D;
				// Simple average of the n true ranges in the window, recomputed for each bar. Each
				// true range is the largest of high - low, |high - previous close| and |previous
				// close - low|: high 12, low 10 and previous close 9 give max(2, 3, 1) = 3. Bars
				// missing any input add nothing, but the divisor stays n.
				for (int j = i - n + 1; j <= i; j++) {
					double preClose = closeDataValue.numberAtIndex(j - 1);
					double high = highDataValue.numberAtIndex(j);
					double low = lowDataValue.numberAtIndex(j);

					double dataValue1 = 0;
					double dataValue2 = 0;
					double dataValue3 = 0;

					if (!Double.isNaN(preClose) && !Double.isNaN(high) && !Double.isNaN(low)) {

						dataValue1 = Math.abs(high - low);
						dataValue2 = Math.abs(high - preClose);
						dataValue3 = Math.abs(preClose - low);

						sum += getMaxDouble(new double[] { dataValue1, dataValue2, dataValue3 });
					}
				}

				if (Double.isNaN(sum)) {
					atrResults[i] = Double.NaN;
				} else {
					atrResults[i] = sum / n;
				}
			}
		}

		return atrResults;
	}

	/**
	 * ATRを求めるための汎用式
	 *
	 * @param n
	 *            MAを求めるためのn値
	 * @param closeDataValue
	 *            終値のデータバリュー
	 * @param highDataValue
	 * 		   高値のデータバリュー
	 * @param lowDataValue
	 *            安値のデータバリュー
	 * @param fromIndex
	 *            ATR値を計算する始まりの位置
	 * @param atrDataValue
	 * 			atrのデータバリュー
	 * @return
	 */
	public static double[] calcATR2(int n, DataValue closeDataValue, DataValue highDataValue, DataValue lowDataValue, int fromIndex,
									DataValue atrDataValue) {

		// Returns a new array; atrDataValue is only read, to choose the mode and to seed the
		// continuation.
		int size = closeDataValue.size();
		int atrDataValueSize = atrDataValue.size();

		double[] atrResults = new double[size];
		double alpha = 2D / (n + 1D);

		boolean isContinuousPrepare = false;

		// Continuing mode applies when the last stored ATR is a number; otherwise the whole series
		// is computed again.
		if (atrDataValueSize != 0 && !Double.isNaN(atrDataValue.numberAtIndex(atrDataValueSize - 1))) {
			isContinuousPrepare = true;
		}

		if(isContinuousPrepare) {

			// In the continuing case the bars after the last stored ATR follow on from it.
			double prevAtr = atrDataValue.numberAtIndex(atrDataValueSize - 1);

			// Indexes already held by atrDataValue stay NaN here, so the result carries values
			// only for the bars after them.
			for (int i = 0; i < atrDataValueSize; i++) {
				atrResults[i] = Double.NaN;
			}

			// A bar with a missing high, low or previous close counts as a true range of 0.
			for (int j = atrDataValueSize; j < size; j++) {

				double preClose = closeDataValue.numberAtIndex(j - 1);
				double high = highDataValue.numberAtIndex(j);
				double low = lowDataValue.numberAtIndex(j);

				double trValue = 0;
				double dataValue1 = 0;
				double dataValue2 = 0;
				double dataValue3 = 0;

				if (!Double.isNaN(preClose) && !Double.isNaN(high) && !Double.isNaN(low)) {
					dataValue1 = Math.abs(high - low);
					dataValue2 = Math.abs(high - preClose);
					dataValue3 = Math.abs(preClose - low);

					trValue = getMaxDouble(new double[]{dataValue1, dataValue2, dataValue3});
				}

				// Exponential smoothing with alpha = 2 / (n + 1): with n = 3, a previous ATR of 2
				// and a true range of 4 give 2 + 0.5 × (4 − 2) = 3.
				double currAtr = prevAtr + alpha * (trValue - prevAtr);

				prevAtr = currAtr;

				atrResults[j] = currAtr;
			}


		} else {
			// Full rebuild: NaN up to fromIndex, then NaN while close, high or low is missing.
			int i = 0;
			for (i = 0; i < fromIndex; i++) {
				atrResults[i] = Double.NaN;
			}
			for (; i < size; i++) {
				if (Double.isNaN(closeDataValue.numberAtIndex(i)) || Double.isNaN(highDataValue.numberAtIndex(i)) || Double.isNaN(lowDataValue.numberAtIndex(i))) {
					atrResults[i] = Double.NaN;
				} else {
					break;
				}
			}

			int _index = i;
			double sum = 0D;
			double trValue;

			for (i = _index; i < size; i++) {


			// Waits one bar longer than calcATR: the first value comes at _index + n, whose window
			// starts at _index + 1, so every previous close in it is at or after _index.
			if (i < _index + n ) {
				atrResults[i] = Double.NaN;
			} else {
				sum = 0D;
				trValue = 0;
				// sum collects the window's true ranges; trValue ends as the true range of the
				// last bar in the window that has all three inputs, normally bar i itself.
				for (int j = i - n + 1; j <= i; j++) {
					double preClose = closeDataValue.numberAtIndex(j - 1);
					double high = highDataValue.numberAtIndex(j);
					double low = lowDataValue.numberAtIndex(j);

					double dataValue1 = 0;
					double dataValue2 = 0;
					double dataValue3 = 0;

					if (!Double.isNaN(preClose) && !Double.isNaN(high) && !Double.isNaN(low)) {

						dataValue1 = Math.abs(high - low);
						dataValue2 = Math.abs(high - preClose);
						dataValue3 = Math.abs(preClose - low);

						trValue = getMaxDouble(new double[]{dataValue1, dataValue2, dataValue3});
						sum += trValue;
					}
				}

				if (Double.isNaN(sum)) {
					atrResults[i] = Double.NaN;
				} else if (i == _index + n) {
					atrResults[i] = sum / n;
				} else {

					// ATRi = ATRi−1 + α × (TRi − ATRi−1)
					double prevAtr = atrResults[i - 1];
					double currAtr = prevAtr + alpha * (trValue - prevAtr);

					atrResults[i] = currAtr;
				}
				}
			}
		}
		return atrResults;
	}

	/**
	 * DXを求めるための汎用式
	 * 
	 * @param diPlus
	 *            +DMのデータバリュー
	 * @param diMinus
	 *            -DMのデータバリュー
	 * @param dx
	 *            DXの計算結果を格納する。
	 * @param fromIndex
	 *            DX算出の期間
	 * @return
	 */
	public static boolean calcDX(DataValue diPlus, DataValue diMinus, DataValue dx, int fromIndex) {

		// Appends one entry per diPlus bar to dx, NaN before fromIndex, and always returns true.
		// DX is |DI+ − DI−| / (DI+ + DI−) × 100, so 30 and 10 give 20 / 40 × 100 = 50; a zero
		// total gives 0 instead of dividing.
		for (int i = 0; i < diPlus.size(); i++) {
			if (i < fromIndex) {
				dx.add(Double.NaN);
			} else {

				if (Double.isNaN(diPlus.numberAtIndex(i)) || Double.isNaN(diMinus.numberAtIndex(i))) {
					dx.add(Double.NaN);
				} else {
					double dv1 = Math.abs(diPlus.numberAtIndex(i) - diMinus.numberAtIndex(i));
					double dv2 = diPlus.numberAtIndex(i) + diMinus.numberAtIndex(i);

					if (dv2 == 0D) {
						dx.add(0D);
					} else {
						double v = dv1 / dv2 * CONST_DOUBLE_HUNDRED;
						dx.add(v);
					}
				}

			}
		}

		return true;
	}

	/**
	 * KC を算出するための処理
	 * 
	 * @param n
	 * @param fromIndex
	 * @param close
	 * @param low
	 * @param KC
	 * @return
	 */
	public static boolean calcKC(int n, int fromIndex, DataValue close, DataValue low, DataValue KC) {

		// Appends to KC; returns false only when close and low differ in length.
		if (close.size() != low.size()) {
			return false;
		}
		int i = 0;

		for (i = 0; i < fromIndex; i++) {
			KC.add(Double.NaN);
		}
		for (; i < close.size(); i++) {
			if (Double.isNaN(close.numberAtIndex(i))) {
				KC.add(Double.NaN);
			} else {
				break;
			}
		}

		double nValue = 0D;
		for (; i < close.size(); i++) {
			// The warm-up counts from index 0, so bars before n - 1 are NaN even after the first
			// valid close.
			if (i < n - 1) {
				KC.add(Double.NaN);
			} else {
				// Lowest low over this bar and the n - 1 before it: a low replaces the running
				// minimum when the minimum is NaN, or when both are numbers and it is smaller, so
				// missing lows are passed over. A close of 105 with lows 100, 98, 101 gives 105 −
				// 98 = 7.
				nValue = low.numberAtIndex(i);
				for (int j = i - n + 1; j < i; j++) {
					if ((Double.isNaN(nValue) && !Double.isNaN(low.numberAtIndex(j))) || (!Double.isNaN(low.numberAtIndex(j)) && !Double.isNaN(nValue)) && low.numberAtIndex(j) < nValue) {
						nValue = low.numberAtIndex(j);
					}
				}
				if (Double.isNaN(nValue)) {
					KC.add(Double.NaN);
				} else {
					KC.add(close.numberAtIndex(i) - nValue);
				}
			}
		}

		return true;
	}

	/**
	 * Hl を算出するための処理
	 * 
	 * @param n
	 * @param fromIndex
	 * @param high
	 * @param low
	 * @param HL
	 * @return
	 */
	public static boolean calcHL(int n, int fromIndex, DataValue high, DataValue low, DataValue HL) {

		// Appends to HL; returns false only when high and low differ in length.
		if (high.size() != low.size()) {
			return false;
		}

		int i = 0;
		for (i = 0; i < fromIndex; i++) {
			HL.add(Double.NaN);
		}
		for (; i < low.size(); i++) {
			if (Double.isNaN(low.numberAtIndex(i)) || Double.isNaN(high.numberAtIndex(i))) {
				HL.add(Double.NaN);
			} else {
				break;
			}
		}

		double lowValue = 0D;
		double highValue = 0D;
		for (; i < low.size(); i++) {
			if (i < n - 1) {
				HL.add(Double.NaN);
			} else {
				// Highest high minus lowest low over this bar and the n - 1 before it, passing
				// over missing values as calcKC does. Highs 10, 12, 11 and lows 8, 9, 7 give 12 −
				// 7 = 5; the result is NaN when either extreme has no value.
				lowValue = low.numberAtIndex(i);
				highValue = high.numberAtIndex(i);
				for (int j = i - n + 1; j < i; j++) {
					if ((Double.isNaN(lowValue) && !Double.isNaN(low.numberAtIndex(j)))
							|| (!Double.isNaN(low.numberAtIndex(j)) && !Double.isNaN(lowValue)) && low.numberAtIndex(j) < lowValue) {
						lowValue = low.numberAtIndex(j);
					}
					if ((Double.isNaN(highValue) && !Double.isNaN(high.numberAtIndex(j)))
							|| (!Double.isNaN(high.numberAtIndex(j)) && !Double.isNaN(highValue)) && high.numberAtIndex(j) > highValue) {
						highValue = high.numberAtIndex(j);
					}
				}
				if (Double.isNaN(lowValue) || Double.isNaN(highValue)) {
					HL.add(Double.NaN);
				} else {
					HL.add(highValue - lowValue);
				}
			}
		}

		return true;
	}

	/**
	 * 強い力の算出
	 * 
	 * @param n
	 * @param bull
	 * @param bear
	 * @param fromIndex
	 * @return
	 */
	public static double[] sumStrongEnergyData(int n, DataValue bull, DataValue bear, int fromIndex) {

		// Returns null on a length mismatch; otherwise an array with one entry per bar, with
		// fromIndex no larger than that length.
		if (bull.size() != bear.size()) {
			return null;
		}

		int size1 = bull.size();

		double[] srcSum = new double[size1];

		int i = 0;

		for (i = 0; i < fromIndex; i++) {
			srcSum[i] = Double.NaN;
		}

		for (; i < size1; i++) {
			if (Double.isNaN(bull.numberAtIndex(i)) || Double.isNaN(bear.numberAtIndex(i))) {
				srcSum[i] = Double.NaN;
			} else {
				break;
			}
		}

		int _index = i;
		double sum = 0D;
		// Rolling n-bar sum of bull − bear: each bar adds its difference and, once n are in,
		// outputs sum and drops the oldest difference. For n = 2, bull 5, 7 and bear 3, 4 give 2 +
		// 3 = 5. Once a NaN difference enters sum, every later output is NaN.
		for (i = _index; i < size1; i++) {
			sum += bull.numberAtIndex(i) - bear.numberAtIndex(i);
			if (i < _index + n - 1) {
				srcSum[i] = Double.NaN;
			} else {
				srcSum[i] = sum;
				sum -= bull.numberAtIndex(i - n + 1) - bear.numberAtIndex(i - n + 1);
			}
		}

		return srcSum;
	}

	/**
	 * 弱い力の算出
	 * 
	 * @param n
	 * @param bull
	 * @param bear
	 * @param fromIndex
	 * @return
	 */
	public static double[] sumWeakEnergyData(int n, DataValue bull, DataValue bear, int fromIndex) {

		// Same computation as sumStrongEnergyData, with the same null return on a length mismatch.
		if (bull.size() != bear.size()) {
			return null;
		}

		int size1 = bull.size();

		double[] srcSum = new double[size1];

		int i = 0;

		for (i = 0; i < fromIndex; i++) {
			srcSum[i] = Double.NaN;
		}

		for (; i < size1; i++) {
			if (Double.isNaN(bull.numberAtIndex(i)) || Double.isNaN(bear.numberAtIndex(i))) {
				srcSum[i] = Double.NaN;
			} else {
				break;
			}
		}

		int _index = i;
		double sum = 0D;
		for (i = _index; i < size1; i++) {
			sum += bull.numberAtIndex(i) - bear.numberAtIndex(i);
			if (i < _index + n - 1) {
				srcSum[i] = Double.NaN;
			} else {
				srcSum[i] = sum;
				sum -= bull.numberAtIndex(i - n + 1) - bear.numberAtIndex(i - n + 1);
			}
		}

		return srcSum;
	}

	/**
	 * 強い人気を算出
	 * 
	 * @param n
	 * @param high
	 * @param close
	 * @param fromIndex
	 * @return
	 */
	public static double[] sumStrongPopularityData(int n, DataValue high, DataValue close, int fromIndex) {
		// Returns null when high and close differ in length.
		if (high.size() != close.size()) {
			return null;
		}

		int size1 = high.size();

		double[] srcSum = new double[size1];

		int i = 0;

		for (i = 0; i < fromIndex; i++) {
			srcSum[i] = Double.NaN;
		}

		for (; i < size1; i++) {
			if (Double.isNaN(high.numberAtIndex(i)) || Double.isNaN(close.numberAtIndex(i))) {
				srcSum[i] = Double.NaN;
			} else {
				break;
			}
		}

		int _index = i;

		// Each term reads the close one bar earlier, so the start moves one bar on when there is
		// no bar before it or that bar's close is missing.
		if (_index == 0 || _index > 0 && Double.isNaN(close.numberAtIndex(_index - 1))) {
			_index += 1;
		}

		double sum = 0D;

		for (i = _index; i < size1; i++) {
			// Each term is high minus previous close. A high of 105 after a close of 100 adds 5.
			sum += high.numberAtIndex(i) - close.numberAtIndex(i - 1);
			// For n = 2, highs 105 and 108 after closes 100 and 104 give 5 + 4 = 9.
			if (i < _index + n - 1) {
				srcSum[i] = Double.NaN;
			} else {
				srcSum[i] = sum;
				// Removes the term added n - 1 bars earlier, which used high[i - n + 1] and
				// close[i - n].
				sum -= high.numberAtIndex(i - n + 1) - close.numberAtIndex(i - n);
			}
		}

		return srcSum;
	}

	/**
	 * 弱い人気を算出
	 * 
	 * @param n
	 * @param close
	 * @param low
	 * @param fromIndex
	 * @return
	 */
	public static double[] sumWeakPopularityData(int n, DataValue close, DataValue low, int fromIndex) {
		// Returns null when close and low differ in length.
		if (close.size() != low.size()) {
			return null;
		}

		int size1 = close.size();

		double[] srcSum = new double[size1];

		int i = 0;

		for (i = 0; i < fromIndex; i++) {
			srcSum[i] = Double.NaN;
		}

		for (; i < size1; i++) {
			if (Double.isNaN(close.numberAtIndex(i)) || Double.isNaN(low.numberAtIndex(i))) {
				srcSum[i] = Double.NaN;
			} else {
				break;
			}
		}

		int _index = i;

		// The start moves one bar on when there is no earlier bar or the low before it is NaN, so
		// the first term reads its previous close from an existing index.
		if (_index == 0 || _index > 0 && Double.isNaN(low.numberAtIndex(_index - 1))) {
			_index += 1;
		}

		double sum = 0D;

		for (i = _index; i < size1; i++) {
			// Each term is previous close minus current low. The removal below drops the matching
			// older term.
			sum += close.numberAtIndex(i - 1) - low.numberAtIndex(i);
			// For n = 2, a close of 100 followed by a low of 97, then a close of 99 followed by a
			// low of 98, give 3 + 1 = 4.
			if (i < _index + n - 1) {
				srcSum[i] = Double.NaN;
			} else {
				srcSum[i] = sum;
				sum -= close.numberAtIndex(i - n) - low.numberAtIndex(i - n + 1);
			}
		}

		return srcSum;
	}

	/**
	 * 出来高の集計  solt：CHART フラグ条件
	 *
	 * @param n
	 * @param price
	 * @param volume
	 * @param fromIndex
	 * @param changeType {@link elnenia.com.stock365.mobile.chart.dataManager.Common.ChangeTypeEnum}
	 * @return
	 */
	public static double[] sumVolumeData(int n, DataValue price, DataValue volume, int fromIndex, Common.ChangeTypeEnum changeType) {

		// Returns null on a length mismatch or a non-positive n. Volume is summed only on bars
		// whose price moved the way changeType names compared with the bar before; a bar with no
		// previous price counts only for NO_CHANGE.
		if (price.size() != volume.size() || n <= 0) {
			return null;
		}

		int size1 = price.size();

		double[] srcSum = new double[size1];

		int i = 0;

		for (i = 0; i < fromIndex; i++) {
			srcSum[i] = Double.NaN;
		}

		for (; i < size1; i++) {
			if (Double.isNaN(price.numberAtIndex(i)) || Double.isNaN(volume.numberAtIndex(i))) {
				srcSum[i] = Double.NaN;
			} else {
				break;
			}
		}

		int _index = i;

		double sum = 0D;

		for (i = _index; i < size1; i++) {
			// i > 0 is tested first, so index -1 is never read.
			if (i > 0 && !Double.isNaN(price.numberAtIndex(i - 1))) {
				if (((changeType == Common.ChangeTypeEnum.UP && price.numberAtIndex(i) > price.numberAtIndex(i - 1))
						|| (changeType == Common.ChangeTypeEnum.DOWN && price.numberAtIndex(i) < price.numberAtIndex(i - 1))
						|| (changeType == Common.ChangeTypeEnum.NO_CHANGE && price.numberAtIndex(i) == price.numberAtIndex(i - 1)))
						&& !Double.isNaN(volume.numberAtIndex(i))) {
					sum += volume.numberAtIndex(i);
				}
			} else if (changeType == Common.ChangeTypeEnum.NO_CHANGE) {
				// 前の値がない場合は変化なしとして扱う
				sum += volume.numberAtIndex(i);
			}
			if (i < _index + n - 1) {
				srcSum[i] = Double.NaN;
			} else {
				srcSum[i] = sum;
				// When the leaving bar has no previous price, only the NO_CHANGE volume it added
				// is removed.
				if (i - n + 1 == 0 || Double.isNaN(price.numberAtIndex(i - n))) {
					if (changeType == Common.ChangeTypeEnum.NO_CHANGE) {
						sum -= volume.numberAtIndex(i - n + 1);
					}
					continue;
				}
				// The removal tests the leaving bar against its own predecessor, mirroring how it
				// was added. For UP, n = 2, prices 10, 11, 11 and volumes 100, 200, 300: bar 1
				// outputs 200 and removes nothing for bar 0; bar 2 adds nothing, outputs 200, then
				// removes bar 1's 200.
				if ((changeType == Common.ChangeTypeEnum.UP && price.numberAtIndex(i - n + 1) > price.numberAtIndex(i - n))
						|| (changeType == Common.ChangeTypeEnum.DOWN && price.numberAtIndex(i - n + 1) < price.numberAtIndex(i - n))
						|| (changeType == Common.ChangeTypeEnum.NO_CHANGE && price.numberAtIndex(i - n + 1) == price.numberAtIndex(i - n))) {
					if (!Double.isNaN(volume.numberAtIndex(i - n + 1))) {
						sum -= volume.numberAtIndex(i - n + 1);
					}
				}
			}
		}

		return srcSum;
	}

	/**
	 * 最高値を算出※ index→indexがキーのため、DataValueではなく、double[]で結果を返す。
	 * 
	 * @param n
	 * @param baseVal
	 * @param fromIndex
	 * @return
	 */
	public static double[] calcHighest(int n, DataValue baseVal, int fromIndex) {
		// Returns null for a non-positive n or a null or empty series.
		if (n <= 0 || baseVal == null || baseVal.size() == 0) {
			return null;
		}
		
		int size = baseVal.size();

		double[] HighestResults = new double[size];
		
		int i = 0;
		for (i = 0; i < fromIndex; i++) {
			HighestResults[i] = Double.NaN;
		}
		
		for (; i < size; i++) {
			if (!Double.isNaN(baseVal.numberAtIndex(i))) {
				break;
			}
			HighestResults[i] = Double.NaN;
		}

		int _index = i;
		for (i = _index; i < size; i++) {

			// The warm-up counts from index 0. The window scan starts at j = i - n and
			// pre-increments, so it visits i - n + 1 to i - 1, with the current bar as the start
			// value; a NaN current bar gives NaN. Values 4, 9, 6 with n = 3 give 9.
			if (i < n - 1) {
				HighestResults[i] = Double.NaN;
			} else {
				double hight = baseVal.numberAtIndex(i);
				if (Double.isNaN(hight)) {
					HighestResults[i] = Double.NaN;
					continue;
				}
				for (int j = i - n; ++j < i;) {
					if (!Double.isNaN(baseVal.numberAtIndex(j)) && !Double.isNaN(hight) && baseVal.numberAtIndex(j) > hight) {
						hight = baseVal.numberAtIndex(j);
					}
				}
				HighestResults[i] = hight;
			}
		}

		return HighestResults;
	}

	/**
	 * 最安値を算出
	 * 
	 * @param n
	 * @param baseVal
	 * @param fromIndex
	 * @return
	 */
	public static double[] calcLowest(int n, DataValue baseVal, int fromIndex) {
		// Same null cases as calcHighest.
		if (n <= 0 || baseVal == null || baseVal.size() == 0) {
			return null;
		}
		int size = baseVal.size();

		double[] LowestResults = new double[size];
		
		int i = 0;
		for (i = 0; i < fromIndex; i++) {
			LowestResults[i] = Double.NaN;
		}
		
		for (; i < size; i++) {
			if (!Double.isNaN(baseVal.numberAtIndex(i))) {
				break;
			}
			LowestResults[i] = Double.NaN;
		}

		int _index = i;
		for (i = _index; i < size; i++) {

			if (i < n - 1) {
				LowestResults[i] = Double.NaN;
			} else {
				double low = baseVal.numberAtIndex(i);
				if (Double.isNaN(low)) {
					LowestResults[i] = Double.NaN;
					continue;
				}
				// Mirror of calcHighest keeping the smallest value: 4, 9, 6 with n = 3 give 4.
				for (int j = i - n; ++j < i;) {
					if (!Double.isNaN(baseVal.numberAtIndex(j)) && !Double.isNaN(low) && baseVal.numberAtIndex(j) < low) {
						low = baseVal.numberAtIndex(j);
					}
				}
				LowestResults[i] = low;
			}
		}
		return LowestResults;
	}

	/**
	 * MAのデータを算出する。
	 * 
	 * @param n
	 * @param highVal
	 * @param lowVal
	 * @param closeVal
	 * @param fromIndex
	 * @return
	 */
	public static DataValue calcMaData(int n, DataValue highVal, DataValue lowVal, DataValue closeVal, int fromIndex) {

		// Returns null unless the three series have equal length; the result is a new DataValue.
		if (highVal.size() != lowVal.size() || highVal.size() != closeVal.size()) {
			return null;
		}

		int size1 = highVal.size();
		DataValue MA = new DataValue();

		int i = 0;
		for (i = 0; i < fromIndex; i++) {
			MA.add(Double.NaN);
		}

		for (; i < size1; i++) {
			if (Double.isNaN(highVal.numberAtIndex(i)) || Double.isNaN(lowVal.numberAtIndex(i))
					|| Double.isNaN(closeVal.numberAtIndex(i))) {
				MA.add(Double.NaN);
			} else {
				break;
			}
		}

		int _index = i;
		double sum = 0D;
		for (i = _index; i < size1; i++) {
			if (i < n - 1) {
				MA.add(Double.NaN);
			} else {
				sum = 0D;
				// Average typical price over n bars, each (high + low + close) / 3, so 12, 9, 9
				// gives 10. Bars missing any input add nothing, but the divisor stays n, and the
				// warm-up counts from index 0.
				for (int j = i - n + 1; j <= i; j++) {
					if (!Double.isNaN(highVal.numberAtIndex(j)) && !Double.isNaN(lowVal.numberAtIndex(j))
							&& !Double.isNaN(closeVal.numberAtIndex(j))) {
						sum += (highVal.numberAtIndex(j) + lowVal.numberAtIndex(j) + closeVal.numberAtIndex(j)) / 3D;
					}
				}

				MA.add(sum / n);
			}
		}

		return MA;
	}

	/**
	 * MDのデータを算出する。
	 * 
	 * @param n
	 * @param highVal
	 * @param lowVal
	 * @param closeVal
	 * @param MAData
	 * @param fromIndex
	 * @return
	 */
	public static DataValue calcMdData(int n, DataValue highVal, DataValue lowVal, DataValue closeVal,
			DataValue MAData, int fromIndex) {

		// Returns null unless all four series have equal length.
		if (highVal.size() != lowVal.size() || highVal.size() != closeVal.size() || highVal.size() != MAData.size()) {
			return null;
		}

		int size1 = highVal.size();
		DataValue mdValue = new DataValue();

		int i = 0;
		for (i = 0; i < fromIndex; i++) {
			mdValue.add(Double.NaN);
		}

		for (; i < size1; i++) {
			if (Double.isNaN(highVal.numberAtIndex(i)) || Double.isNaN(lowVal.numberAtIndex(i))
					|| Double.isNaN(closeVal.numberAtIndex(i)) || Double.isNaN(MAData.numberAtIndex(i))) {
				mdValue.add(Double.NaN);
			} else {
				break;
			}
		}

		int _index = i;
		double sum = 0D;
		for (i = _index; i < size1; i++) {
			if (i < n - 1) {
				mdValue.add(Double.NaN);
			} else {
				sum = 0D;
				// Mean absolute deviation of the typical prices in the window from the average at
				// the current bar i, not at each bar j. With n = 2, typical prices 9 and 11 and an
				// average of 10: (1 + 1) / 2 = 1.
				for (int j = i - n + 1; j <= i; j++) {
					if (!Double.isNaN(highVal.numberAtIndex(j)) && !Double.isNaN(lowVal.numberAtIndex(j))
							&& !Double.isNaN(closeVal.numberAtIndex(j)) && !Double.isNaN(MAData.numberAtIndex(i))) {

						sum += Math.abs(
								(highVal.numberAtIndex(j) + lowVal.numberAtIndex(j) + closeVal.numberAtIndex(j)) / 3D
										- MAData.numberAtIndex(i));
					}
				}

				mdValue.add(sum / n);
			}

		}

		return mdValue;

	}

	/**
	 * 高値・安値を算出
	 * 
	 * @param n
	 * @param highVal
	 * @param lowVal
	 * @param fromIndex
	 * @return
	 */
	public static List<Double> calcAvgOfHighLow(int n, DataValue highVal, DataValue lowVal, int fromIndex) {

		// Returns null on a length mismatch or a non-positive n.
		if (highVal.size() != lowVal.size() || n <= 0) {
			return null;
		}

		int size1 = highVal.size();

		List<Double> HH = new ArrayList<Double>();

		// fromIndexより前の位置には値を積まない
		int i = fromIndex;

		// The list starts at fromIndex, so list position k holds bar fromIndex + k; NaN is added
		// while high or low is missing.
		for (; i < size1; i++) {
			if (Double.isNaN(highVal.numberAtIndex(i)) || Double.isNaN(lowVal.numberAtIndex(i))) {
				HH.add(Double.NaN);
			} else {
				break;
			}
		}

		int _index = i;

		for (i = _index; i < size1; i++) {
			if (i < n - 1) {
				HH.add(Double.NaN);
			} else {

				// Midpoint of the highest high and lowest low over this bar and the n - 1 before
				// it; bars missing either value are passed over. Highs 10, 14, 12 and lows 8, 9, 7
				// give (14 + 7) / 2 = 10.5. The current bar's own values seed max and min without
				// a check, so a NaN there gives NaN.
				double max = highVal.numberAtIndex(i);
				double min = lowVal.numberAtIndex(i);
				for (int j = i - n; ++j < i;) {
					if (!Double.isNaN(highVal.numberAtIndex(j))
							&& !Double.isNaN(lowVal.numberAtIndex(j))) {

						if (!Double.isNaN(highVal.numberAtIndex(j))
								&& highVal.numberAtIndex(j) > max) {
							max = highVal.numberAtIndex(j);
						}
						if (!Double.isNaN(lowVal.numberAtIndex(j))
								&& lowVal.numberAtIndex(j) < min) {
							min = lowVal.numberAtIndex(j);
						}
					}

				}

				HH.add((max + min) / 2D);
			}

		}

		return HH;
	}

	/**
	 * 一連のDataValueの中で、最も大きいDouble型の値を返す。
	 * 
	 * @param datas
	 * @return 一連のDataValueの中で、最も大きいDouble型の値を返す。
	 */
	private static double getMaxDouble(double[] datas) {

		// NaN for a null or empty array.
		if (datas == null || datas.length == 0) {
			return Double.NaN;
		}

		double value = datas[0];

		// Keeps the first value unless a later one is strictly greater; NaN elements after the
		// first are never chosen, because comparisons with NaN are false.
		for (int i = 1, size = datas.length; i < size; i++) {
			if (datas[i] > value) {
				value = datas[i];
			}
		}

		return value;
	}

	/**
	 * 仮想期間内における最大有効値を返す
	 * 
	 * @param n
	 * @param currentIndex
	 * @param closeData
	 * @return
	 */
	public static double calcFutureMaxData(int n, int currentIndex, DataValue closeData) {

		// Looks ahead instead of back. When a next bar exists and currentIndex + n does not pass
		// the series end, returns the largest close from currentIndex + 1 to currentIndex + n - 1;
		// otherwise it returns the close at currentIndex. With n = 3 and currentIndex 5 in 10
		// bars, bars 6 and 7 are compared.
		int size = closeData.size();
		int i = currentIndex + 1;

		if (i < size && size - currentIndex >= n) {

			// Starts from the next bar, so that bar is returned even when n is 1 or less and the
			// loop body never runs.
			double v = closeData.numberAtIndex(i);

			for (i = i; i < currentIndex + n && i < size; ++i) {
				int ii = i;
				if (closeData.numberAtIndex(ii) > v) {
					v = closeData.numberAtIndex(ii);
				}
			}
			return v;

		}

		return closeData.numberAtIndex(currentIndex);
	}

	/**
	 * 仮想期間内における最小有効値を返す
	 * 
	 * @param n
	 * @param currentIndex
	 * @param closeData
	 * @return
	 */
	public static double calcFutureMinData(int n, int currentIndex, DataValue closeData) {

		// Mirror of calcFutureMaxData, returning the smallest close in the same look-ahead span,
		// or the current close when the span does not fit.
		int size = closeData.size();
		int i = currentIndex + 1;

		if (i < size && size - currentIndex >= n) {

			double v = closeData.numberAtIndex(i);

			for (i = i; i < currentIndex + n && i < size; ++i) {
				int ii = i;
				if (closeData.numberAtIndex(ii) < v) {
					v = closeData.numberAtIndex(ii);
				}
			}
			return v;

		}

		return closeData.numberAtIndex(currentIndex);
	}

	/**
	 * 指定範囲(両端含む)の価格の合計を返す<br>
	 */
	static double sumRange(DataValue price, int from, int to) {
		// Inclusive at both ends; a from greater than to gives 0, and any NaN in the range makes
		// the sum NaN. The sliding averages use it to rebuild a window sum after a NaN has passed
		// through.
		double sum = 0;
		for (int j = from; j <= to; j++)
			sum += price.numberAtIndex(j);
		return sum;
	}

}
