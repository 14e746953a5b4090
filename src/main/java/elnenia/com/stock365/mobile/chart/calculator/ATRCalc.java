/*
 * Computes an ATR series from close, high and low and stores it under "data_name_atr". calculate
 * creates the series on reset, or on update fetches it and drops its last point. internalAtrCalc
 * then appends values from the stored size up to the close count. The period is the first entry of
 * the "sub_tech_name_atr" parameter list.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import java.util.Map;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

public class ATRCalc {
	
	private ATRCalc() {

	}

	/**
	 * ATR計算  
	 *  
	 * @param techInfo
	 * @param chartData
	 * @param opType
	 * @return
	 */
	public static boolean calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {

		if (chartData == null)
			return false;

		// 価格ベース  
		DataValue dataClose = chartData.getData("close");
		DataValue dataHigh = chartData.getData("high");
		DataValue dataLow = chartData.getData("low");

		if (dataClose == null || dataHigh == null || dataLow == null)
			return false;

		Map<String, TechParam> params = techInfo.getSubTechParams();
		TechParam param = params.get("sub_tech_name_atr");
		DataValue dataAtr = null;

		if (opType == Common.OpTypeEnum.OP_RESET) // 初始化  
		{
			dataAtr = chartData.newData("data_name_atr");

		} else if (opType == Common.OpTypeEnum.OP_UPDATE) // 更新  
		{
			dataAtr = chartData.getData("data_name_atr");
		}

		if (dataAtr == null) {
			return false;
		}
		
		// 更新  
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			dataAtr.removeAtIndex(dataAtr.size() - 1);
		}

		// The list entry is cast to Double and then narrowed to int, so 14.0 becomes 14 and any
		// fraction is truncated.
		int paramValue = (int) (double) ((Double) param.getParamList().get(0));

		// ＡＴＲデータ計算  
		return internalAtrCalc(paramValue, dataClose, dataHigh, dataLow, dataAtr);
	}

	/**
	 * ＡＴＲデータ内部計算  
	 * 
	 * @param param
	 * @param closeData
	 * @param highData
	 * @param lowData
	 * @param atrData
	 * @return
	 */
	private static boolean internalAtrCalc(int param,  DataValue closeData, DataValue highData, DataValue lowData, DataValue atrData) {
		
		int count = closeData.size();
		int old = atrData.size();

		// With no bars beyond those already stored there is nothing to append, and the result is
		// false.
		if (count <= old) {
			return false;
		}

		// A non-positive period is refused before any window arithmetic is done.
		if (param <= 0) {
			return false;
		}

		// 計算 ATR
		int startIndex = Math.max(old - param + 1, 0);
		// The window start steps back param-1 bars from the first missing point, e.g. old=30 and
		// param=14 give 17. The current atrData is also handed to the helper.
		double[] atr = CalculatorUtil.calcATR2(param, closeData, highData, lowData, startIndex, atrData);

		// データ追加
		for (int i = old; i < count; ++i) {
			// Only indexes old through count-1 are appended, so earlier stored values stay
			// untouched.
			atrData.add(atr[i]);
		}

		return true;
	}

}
