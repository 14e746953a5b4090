/*
 * Builds Point & Figure columns from closing prices. calculate reads the close and start date
 * series and derives the box size from the first PF sub-parameter, scaled by the symbol's decimal
 * digit count. It then creates eight fresh output series and hands them all to internalCalc.
 * internalCalc anchors on the first non-negative close and waits for a move of more than one box
 * before opening the first column. It then walks the remaining closes once, either extending the
 * current column or opening a reversed one after a move of at least three boxes, and each new
 * column adds one entry to every output series at the same index.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

/**
 * Point&Figure計算Class<br>
 */
public class PFCalc {

	/**
	 * 内部デフォルトターン値
	 */
	private static final int DEFAULT_PF_TURN_POINT = 3;
	
	/**
	 * 10の定義値
	 */
	public static final double CONST_DOUBLE_TEN = 10;

	private PFCalc() {
	}

	/**
	 * Point&Figure計算
	 * 
	 * @param paramTechInfo
	 * @param paramChartData
	 * @return Boolean 再計算実行NG、 実行OK
	 */
	public static boolean calculate(TechInfo paramTechInfo,
			ChartData paramChartData) {
		// エラーチェック
		DataValue closes = paramChartData
				.getData("close");
		DataValue dates = paramChartData
				.getData("start_date");
		// Fewer than two closes cannot form a column, so the calculation is refused before any
		// output series is created.
		if (closes != null && dates != null
				&& closes.size() >= 2) {
			// 本器サブパラメータ取得
			TechParam subTechParam = paramTechInfo
					.getSubTechParam("sub_tech_name_pf");

			DataValue pfLow = paramChartData
					.newData("data_name_pf_low");
			DataValue pfHigh = paramChartData
					.newData("data_name_pf_high");
			DataValue pfLowDate = paramChartData
					.newData("data_name_pf_low_date");
			DataValue pfHighDate = paramChartData
					.newData("data_name_pf_high_date");
			DataValue drawLow = paramChartData
					.newData("data_name_pf_draw_low");
			DataValue drawHigh = paramChartData
					.newData("data_name_pf_draw_high");
			DataValue unitCount = paramChartData
					.newData("data_name_pf_unit_count");
			DataValue upDownFlag = paramChartData
					.newData("data_name_pf_up_down_flag");

			// Entryチェック
			if (pfLow == null || pfHigh == null || pfLowDate == null
					|| pfHighDate == null || drawLow == null
					|| drawHigh == null || unitCount == null
					|| upDownFlag == null) {
				return false;
			}

			// 現在銘柄の小数桁数を取得
			int dispSymbolDigitCount = FXCommonUtil.getChartScale(
					paramChartData.getActivity(), paramChartData.getSymbolName());

			// 計算ボックストル値の生成
			double boxToruValue = subTechParam
					.getParamByIndex(0)
					/ Math.pow(CONST_DOUBLE_TEN, dispSymbolDigitCount);

			// boxToruValue is the parameter expressed in the symbol's smallest price unit: a
			// parameter of 5 with 3 decimal digits gives 5 / 10^3 = 0.005 per box.
			return internalCalc(boxToruValue, closes, dates, pfLow, pfHigh,
					pfLowDate, pfHighDate, drawLow, drawHigh, unitCount,
					upDownFlag);
		} else {
			return false;
		}
	}

	/**
	 * Point&Figure内部計算
	 * 
	 * @param boxToruValue
	 *            ボックストル値
	 * @param closes
	 *            終値
	 * @param dates
	 *            日付
	 * @param pfLow
	 *            数値情報PF下値
	 * @param pfHigh
	 *            数値情報PF上値
	 * @param pfLowDate
	 *            日付情報PF下値対応日時
	 * @param pfHighDate
	 *            日付情報PF上値対応日時
	 * @param drawLow
	 *            描画下値
	 * @param drawHigh
	 *            描画上値
	 * @param unitCount
	 *            ユニット回数
	 * @param upDownFlag
	 *            上り下りフラグ
	 * @return Boolean 再計算実行NG、 実行OK
	 */
	private static boolean internalCalc(double boxToruValue, DataValue closes,
			DataValue dates, DataValue pfLow, DataValue pfHigh,
			DataValue pfLowDate, DataValue pfHighDate, DataValue drawLow,
			DataValue drawHigh, DataValue unitCount, DataValue upDownFlag) {

		// The anchor price and date come from the first close that is not negative; NaN closes
		// also fail the >= test and are skipped.
		double drawLowDate = Double.NaN;
		double drawLowPrice = Double.NaN;

		// 一部は初期値を必要とするので→分けて（一本目で最初使用価格を設定の為）
		boolean firstBoxFlag = false;
		// index advances with i, so after the break it points just past the anchor bar, where the
		// column scan begins.
		int index = 0;
		for (int i = 0; i < closes.size(); i++) {
			if (closes.numberAtIndex(index) >= 0) {
				firstBoxFlag = true;
				drawLowPrice = closes.numberAtIndex(index);
				drawLowDate = dates.numberAtIndex(index);
				index++;
				break;
			}
			index++;
		}

		// Without a usable close there is no anchor; nothing has been added to the outputs at this
		// point.
		if (!firstBoxFlag || Double.isNaN(drawLowPrice)
				|| Double.isNaN(drawLowDate)) {
			return false;
		}
		// tmp_start is advanced exactly once per pass of the loop below, at each continue and at
		// the loop end, so it always equals position.
		int tmp_start = index;
		int endPosition = closes.size();
		// 新規作成
		double[] til_low_arr = new double[endPosition];
		double[] til_high_arr = new double[endPosition];
		// arrPosition is the index of the current, last column in every output series; -1 means no
		// column has been opened yet.
		int arrPosition = -1;

		for (int position = index; position < endPosition; position++) {
			if (arrPosition == -1) {
				// BOX数は初期値
				double box_count = Math.abs(closes.numberAtIndex(tmp_start) - drawLowPrice)
						/ boxToruValue;
				// box_count is not truncated here, so the first column needs more than one box of
				// movement, and smaller moves keep the same anchor. Example: anchor 100, box 0.5
				// and close 101.2 give 2.4 boxes, opening an up column with drawHigh 2.4 * 0.5 +
				// 100 = 101.2 and unit count 2.4.
				if (box_count <= 1) {
					tmp_start++;
					continue;
				} else if (closes.numberAtIndex(tmp_start) > drawLowPrice) {
					pfLow.add(drawLowPrice);
					pfHigh.add(closes.numberAtIndex(tmp_start));
					pfLowDate.add(drawLowDate);
					pfHighDate.add(dates.numberAtIndex(tmp_start));

					drawLow.add(drawLowPrice);
					drawHigh.add(box_count * boxToruValue + drawLowPrice);

					til_low_arr[0] = drawLowPrice;
					til_high_arr[0] = box_count * boxToruValue + drawLowPrice;

					unitCount.add(box_count);
					upDownFlag.add(Common.PriceUpDownKbnEnum.PRICE_UP
							.ordinal());

					arrPosition++;
				} else {
					// A falling first column mirrors the rising case: the close becomes the low
					// and the anchor the high.
					pfLow.add(closes.numberAtIndex(tmp_start));
					pfHigh.add(drawLowPrice);
					pfLowDate.add(dates.numberAtIndex(tmp_start));
					pfHighDate.add(drawLowDate);

					drawLow.add(drawLowPrice - box_count * boxToruValue);
					drawHigh.add(drawLowPrice);

					til_low_arr[0] = drawLowPrice - box_count * boxToruValue;
					til_high_arr[0] = drawLowPrice;

					unitCount.add(box_count);
					upDownFlag.add(Common.PriceUpDownKbnEnum.PRICE_DOWN
							.ordinal());

					arrPosition++;
				}
			} else if (upDownFlag.numberAtIndex(arrPosition) == Common.PriceUpDownKbnEnum.PRICE_UP
					.ordinal()) {
				if (closes.numberAtIndex(tmp_start) > pfHigh
						.numberAtIndex(arrPosition)) {
					// 登録してる上値より大きな値段の場合は、最新y軸の座標を更新、最新日時を更新
					int ensu_box = (int) ((closes.numberAtIndex(tmp_start) - til_high_arr[arrPosition]) / boxToruValue);
					pfHigh.updateAtIndex(closes.numberAtIndex(tmp_start),
							arrPosition);
					pfHighDate.updateAtIndex(dates.numberAtIndex(tmp_start),
							arrPosition);
					// 描画上値を更新
					drawHigh.updateAtIndex(drawHigh
							.numberAtIndex(arrPosition)
							+ ensu_box
							* boxToruValue, arrPosition);
					// ﾕﾆｯﾄ回数を更新=（boxの個数を追加）
					unitCount.updateAtIndex(unitCount.numberAtIndex(arrPosition)
							+ ensu_box, arrPosition);
					// 最後の座標軸を更新
					til_high_arr[arrPosition] += (ensu_box * boxToruValue);
				} else {
					// 登録してる上値より大きな値段ない場合は、
					// 登録した最新の下値より、格納してる値段の低い値段か
					double price_diff = pfHigh.numberAtIndex(arrPosition)
							- closes.numberAtIndex(tmp_start);
					int box_count = (int) (price_diff / boxToruValue);
					// A reversal needs at least three whole boxes below the recorded high. With
					// high 105 and box 0.5, a close of 103.4 gives 1.6 / 0.5 = 3 boxes and passes,
					// while 103.6 gives 2 and is ignored.
					if (price_diff <= 0 || box_count < DEFAULT_PF_TURN_POINT) {
						tmp_start++;
						continue;
					}
					// The new falling column keeps the previous column's high and high date and
					// takes this close as its low.
					pfLow.add(closes.numberAtIndex(tmp_start));
					pfHigh.add(pfHigh.numberAtIndex(arrPosition));
					pfLowDate.add(dates.numberAtIndex(tmp_start));
					pfHighDate.add(pfHighDate.numberAtIndex(arrPosition));

					// 新規アイテムの、描画下値を設定
					drawLow.add(drawHigh.numberAtIndex(arrPosition)
							- box_count * boxToruValue - boxToruValue);
					// 下への移行、移行したことを格納
					drawHigh.add(drawHigh.numberAtIndex(arrPosition)
							- boxToruValue);

					// The drawn span starts one box below the previous drawn top: drawHigh 104.5,
					// box 0.5 and 3 boxes give 104.0 down to 104.5 - 1.5 - 0.5 = 102.5. The
					// aligned bounds set next are measured from the raw high instead, giving 105
					// down to 103.5.
					arrPosition++;
					til_low_arr[arrPosition] = (pfHigh
							.numberAtIndex(arrPosition - 1))
							- (box_count * boxToruValue);
					til_high_arr[arrPosition] = pfHigh
							.numberAtIndex(arrPosition - 1);

					unitCount.add((double) box_count);
					upDownFlag.add(Common.PriceUpDownKbnEnum.PRICE_DOWN
							.ordinal());

				}
			} else {
				// A falling column is extended by a lower close, by whole boxes below its aligned
				// bottom, mirroring the rising case.
				if (closes.numberAtIndex(tmp_start) < pfLow
						.numberAtIndex(arrPosition)) {
					int ensu_box = (int) ((til_low_arr[arrPosition] - closes
							.numberAtIndex(tmp_start)) / boxToruValue);
					pfLow.updateAtIndex(closes.numberAtIndex(tmp_start),
							arrPosition);
					pfLowDate.updateAtIndex(dates.numberAtIndex(tmp_start),
							arrPosition);
					// 描画下値を更新
					drawLow.updateAtIndex(drawLow.numberAtIndex(arrPosition)
							- ensu_box * boxToruValue, arrPosition);
					til_low_arr[arrPosition] -= (ensu_box * boxToruValue);
					// ﾕﾆｯﾄ回数を更新=（boxの個数を追加）
					unitCount.updateAtIndex(unitCount.numberAtIndex(arrPosition)
							+ ensu_box, arrPosition);
				} else {
					// 登録してる上値より大きな値段より、
					// 登録した最新の下値より、格納してる値段の低い値段か
					double price_diff = closes.numberAtIndex(tmp_start)
							- pfLow.numberAtIndex(arrPosition);
					int box_count = (int) (price_diff / boxToruValue);
					// An upward reversal needs at least three whole boxes above the recorded raw
					// low.
					if (price_diff <= 0 || box_count < DEFAULT_PF_TURN_POINT) {
						tmp_start++;
						continue;
					}

					pfLow.add(pfLow.numberAtIndex(arrPosition));
					pfHigh.add(closes.numberAtIndex(tmp_start));
					pfLowDate.add(pfLowDate.numberAtIndex(arrPosition));
					pfHighDate.add(dates.numberAtIndex(tmp_start));

					// 上へ移行したことを格納
					drawLow.add(drawLow.numberAtIndex(arrPosition)
							+ boxToruValue);
					// 新規アイテムの、描画上値を設定
					drawHigh.add(drawLow.numberAtIndex(arrPosition)
							+ (box_count * boxToruValue) + (boxToruValue));

					// The drawn rising column starts one box above the previous drawn bottom and
					// spans box_count boxes, while the aligned bounds run from the previous raw
					// low up by box_count boxes.
					arrPosition++;
					til_low_arr[arrPosition] = pfLow.numberAtIndex(arrPosition
							- 1);
					til_high_arr[arrPosition] = (pfLow
							.numberAtIndex(arrPosition - 1))
							+ (box_count * boxToruValue);

					unitCount.add((double) box_count);
					upDownFlag.add(Common.PriceUpDownKbnEnum.PRICE_UP.ordinal());

				}
			}
			tmp_start++;
		}

		// The result is true even when no move ever exceeded one box and no column was created.
		return true;
	}

}
