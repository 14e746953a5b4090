/*
 * Computes Bollinger Bands on the close series: a simple moving average line plus two upper/lower
 * band pairs, stored under five "data_name_*bollingerband*" names. calculate gets the outputs (new
 * on reset, existing on update) and removes each one's last value. It fills the average with
 * CalculatorUtil.calcSMA and only then calls internalUpDownBandCalc, which reads that average at
 * the same indexes to place the bands. Nothing is returned, and any failure just stops further
 * work.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

public class BollingerBandsCalc {
	
	private BollingerBandsCalc() {

	}

	static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {

		if (chartData == null) {
			return;
		}

		DataValue dataClose = chartData.getData("close");
		if (dataClose == null) {
			return;
		}

		// 見つける結果データ  
		DataValue dataBBSMA = null;   // ボリンジャー・バンド-SMA  
		DataValue dataUp1 = null;    // ボリンジャー・バンド-+1σ  
		DataValue dataDown1 = null;  // ボリンジャー・バンド-―1σ  
		DataValue dataUp2 = null;    // ボリンジャー・バンド-+2σ  
		DataValue dataDown2 = null;  // ボリンジャー・バンド-―2σ  
		if (opType == Common.OpTypeEnum.OP_RESET) // 初期化  
		{
			// 再初期化  
			dataBBSMA = chartData.newData("data_name_bollingerband");
			dataUp1 = chartData.newData("data_name_up_bollingerband_1");
			dataDown1 = chartData.newData("data_name_down_bollingerband_1");
			dataUp2 = chartData.newData("data_name_up_bollingerband_2");
			dataDown2 = chartData.newData("data_name_down_bollingerband_2");

		} else if (opType == Common.OpTypeEnum.OP_UPDATE) // 更新  
		{
			dataBBSMA = chartData.getData("data_name_bollingerband");
			dataUp1 = chartData.getData("data_name_up_bollingerband_1");
			dataDown1 = chartData.getData("data_name_down_bollingerband_1");
			dataUp2 = chartData.getData("data_name_up_bollingerband_2");
			dataDown2 = chartData.getData("data_name_down_bollingerband_2");
		}
		// Any opType other than reset or update leaves these null, and the method returns without
		// touching the chart data.
		if (dataBBSMA == null || dataUp1 == null || dataDown1 == null || dataUp2 == null || dataDown2 == null) {
			return;
		}

		// 更新  
		dataBBSMA.removeAtIndex(dataBBSMA.size() - 1);
		// The last point of every band is dropped, so it is recomputed along with any new bars.
		dataUp1.removeAtIndex(dataUp1.size() - 1);
		dataDown1.removeAtIndex(dataDown1.size() - 1);
		dataUp2.removeAtIndex(dataUp2.size() - 1);
		dataDown2.removeAtIndex(dataDown2.size() - 1);

		TechParam smaParam = techInfo.getSubTechParam("sub_tech_name_bollingerband_sma");
		TechParam upParam = techInfo.getSubTechParam("sub_tech_name_up_bollingerband");
		TechParam downParam = techInfo.getSubTechParam("sub_tech_name_down_bollingerband");

		// The average has to be extended first because the bands are built around it; if this step
		// fails the bands receive no new points.
		if (!CalculatorUtil.calcSMA((int) smaParam.getParamByIndex(0), dataClose, dataBBSMA)) {
			return;
		}

		internalUpDownBandCalc((int) smaParam.getParamByIndex(0),
							   (int) upParam.getParamByIndex(0),
							   (int) downParam.getParamByIndex(0), 
							   dataClose, 
							   dataBBSMA, 
							   dataUp1, 
							   dataDown1, 
							   dataUp2, 
							   dataDown2);

		return;

	}

	/**
	 * Appends band values for each index from the upper band's size up to the close count, so
	 * showMeData must already reach that far.
	 */
	private static void internalUpDownBandCalc(int smaParam,
			int upParam, int downParam,
			DataValue closeData, DataValue showMeData, DataValue upData1,
			DataValue downData1, DataValue upData2, DataValue downData2) {

		int count = closeData.size();
		int old = upData1.size();
		if (count <= old) {
			return;
		}

		// Window start for the deviation, e.g. old=40 and smaParam=20 give 21, so every new index
		// has a full window behind it.
		int startIndex = Math.max(old - smaParam + 1, 0);

		// calcSD receives the average series so the deviation is measured around those same
		// values.
		DataValue sdData = CalculatorUtil.calcSD(smaParam, closeData, showMeData, startIndex);

		if (sdData == null) {
			return;
		}

		// 計算 +1 , -1 , +2 , -2
		for (int i = old; i < count; ++i) {
			// Each band is average plus or minus multiplier times deviation; e.g. average 100,
			// deviation 2, multiplier 1 give 102 and 98. The first pair uses upParam as multiplier
			// and the second pair uses downParam.
			if (!Double.isNaN(showMeData.numberAtIndex(i)) && !Double.isNaN(sdData.numberAtIndex(i))) {
				upData1.add(showMeData.numberAtIndex(i) + upParam * sdData.numberAtIndex(i));
				downData1.add(showMeData.numberAtIndex(i) - upParam * sdData.numberAtIndex(i));
				upData2.add(showMeData.numberAtIndex(i) + downParam * sdData.numberAtIndex(i));
				downData2.add(showMeData.numberAtIndex(i) - downParam * sdData.numberAtIndex(i));
			} else {
				// NaN placeholders keep all four band series the same length as the close series.
				upData1.add(Double.NaN);
				downData1.add(Double.NaN);
				upData2.add(Double.NaN);
				downData2.add(Double.NaN);
			}
		}
	}

}
