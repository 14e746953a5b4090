/*
 * Computes directional indicator lines (+DI and -DI) and their ADX average from high, low and
 * close. The results are stored as "data_name_plus_di", "data_name_minus_di" and
 * "data_name_minus_adx". After the usual reset-or-update selection, calculate runs internalDICalc,
 * and only if that succeeds internalADXCalc, because the ADX step reads the DI points just
 * appended. Periods come from the "sub_tech_name_plus_di" and "sub_tech_name_adx" parameters.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

public class DMICalc {

	private DMICalc() {

	}

	/**
	 * 方向指数
	 * 
	 * @param techInfo
	 * @param chartData
	 * @param opType
	 * 
	 * @return
	 */
	public static boolean calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {

		// rst stays false on every early exit and becomes true only after both stages succeed.
		boolean rst = false;
		if (chartData == null) {
			return rst;
		}

		DataValue closeData = chartData.getData("close");
		DataValue highData = chartData.getData("high");
		DataValue lowData = chartData.getData("low");

		if (closeData == null || highData == null || lowData == null) {
			return rst;
		}

		// PDI、NDI、ADX
		DataValue plusDiData = null;
		DataValue minusDiData = null;
		DataValue adxData = null;

		// 再計算モード
		if (opType == Common.OpTypeEnum.OP_RESET) { // 初期化
			plusDiData = chartData.newData("data_name_plus_di");
			minusDiData = chartData.newData("data_name_minus_di");
			adxData = chartData.newData("data_name_minus_adx");

		} else if (opType == Common.OpTypeEnum.OP_UPDATE) { // 追加
			plusDiData = chartData.getData("data_name_plus_di");
			minusDiData = chartData.getData("data_name_minus_di");
			adxData = chartData.getData("data_name_minus_adx");

		}

		// Any opType other than reset or update leaves the outputs null.
		if (plusDiData == null || minusDiData == null || adxData == null) {
			return rst;
		}

		// 増分計算、PDI, NDIを初期化
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			// All three series are trimmed together so their lengths stay in step for the
			// incremental pass.
			plusDiData.removeAtIndex(plusDiData.size() - 1);
			minusDiData.removeAtIndex(minusDiData.size() - 1);
			adxData.removeAtIndex(adxData.size() - 1);
		}

		// 設定パラメータ
		TechParam diParam = techInfo.getSubTechParam("sub_tech_name_plus_di");
		int diPeriod = (int) diParam.getParamByIndex(0);

		TechParam adxParam = techInfo.getSubTechParam("sub_tech_name_adx");
		int adxPeriod = (int) adxParam.getParamByIndex(0);

		// PDI、NDI計算
		if (!internalDICalc(diPeriod, closeData, highData, lowData, plusDiData, minusDiData)) {
			return rst;
		}

		// ADX計算
		if (!internalADXCalc(adxPeriod, plusDiData, minusDiData, adxData)) {
			return rst;
		}

		rst = true;

		return rst;

	}

	/**
	 * PDI、NDI計算
	 * 
	 * @param param
	 * @param closeData
	 * @param highData
	 * @param lowData
	 * @param plusDiData
	 * @param minusDiData
	 * @return
	 */
	private static boolean internalDICalc(int param, DataValue closeData, DataValue highData, DataValue lowData, DataValue plusDiData, DataValue minusDiData) {

		int count = closeData.size();
		int old = plusDiData.size();

		// Fails when no new bars exist or the period is not positive.
		if (count <= old || param <= 0) {
			return false;
		}

		int startIndex = Math.max(old - param + 1, 0);

		// 計算 +DM, -DM
		int startDmIndex = Math.max(old - param, 0);

		// Movement values start one bar before startIndex (old-param instead of old-param+1), e.g.
		// old=20 and param=14 give 6 and 7. These temporary series hold only this pass's +DM and
		// -DM.
		DataValue plusDataValue = new DataValue();
		DataValue minusDataValue = new DataValue();

		// +DM, -DMデータ計算
		if (!CalculatorUtil.calcDM(highData, lowData, plusDataValue, minusDataValue, startDmIndex)) {
			return false;
		}

		// SMA計算でADX計算
		double[] smaRes = null;
		// Each movement series is averaged over the DI period into an array read by bar index.
		smaRes = CalculatorUtil.evalSMAData(param, plusDataValue, startIndex);
		if (smaRes == null || smaRes.length == 0) {
			return false;
		}

		double[] smaRes2 = null;
		smaRes2 = CalculatorUtil.evalSMAData(param, minusDataValue, startIndex);
		if (smaRes2 == null || smaRes2.length == 0) {
			return false;
		}

		// ATR計算
		double[] atrRes = null;
		// ATR over the same period and start index is the denominator for both DI lines.
		atrRes = CalculatorUtil.calcATR(param, closeData, highData, lowData, startIndex);

		// PDI NDI計算
		for (int i = old; i < count; ++i) {

			// DI is average movement divided by ATR times 100, e.g. 1.5 and 3 give 50. A zero ATR
			// stores 0.0, and a NaN input stores NaN, so both series keep one entry per bar.
			if (!Double.isNaN(smaRes[i]) && !Double.isNaN(smaRes2[i]) && !Double.isNaN(atrRes[i])) {

				if (atrRes[i] == 0) {
					plusDiData.add(0.0);
					minusDiData.add(0.0);

				} else {

					plusDiData.add(smaRes[i] / atrRes[i] * 100);
					minusDiData.add(smaRes2[i] / atrRes[i] * 100);
				}

			} else {
				plusDiData.add(Double.NaN);
				minusDiData.add(Double.NaN);
			}
		}

		return true;
	}

	/**
	 * ADX計算
	 * 
	 * @param period
	 * @param plusDiData
	 * @param minusDiData
	 * @param adxData
	 * @return
	 */
	private static boolean internalADXCalc(int period, DataValue plusDiData, DataValue minusDiData, DataValue adxData) {
		// oldCount is the DI length after extension and nowCount the current ADX length, so ADX is
		// computed only for bars the DI step has just added.
		int oldCount = plusDiData.size();
		int nowCount = adxData.size();

		// ADX計算
		if ((oldCount <= nowCount) || (period <= 0)) {
			return false;
		}

		// 計算 DX データ
		int startIndex = Math.max(nowCount - period + 1, 0);

		// A temporary DX series is built from the DI lines starting at startIndex, and calcSMA
		// averages it over the ADX period into adxData.
		DataValue dxData = new DataValue();

		if (!CalculatorUtil.calcDX(plusDiData, minusDiData, dxData, startIndex)) {
			return false;
		}

		// SMA計算でADX計算
		return CalculatorUtil.calcSMA(period, dxData, adxData);

	}

}
