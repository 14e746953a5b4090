/*
 * Static helpers for the chart screens. They hold string lookups that tie internal sub-indicator
 * keys, on-screen labels and data-series keys together, and converters between the chart period
 * enum, its label and a two-character period code. They also format packed numeric times and
 * dates, and handle request codes, cache file names, the bid/trade choice kept in per-chart
 * preferences and whether the screen may rotate. The lookups are plain switch tables with no
 * shared state, so a mapping that must round-trip, such as label to key and back, has to be edited
 * in every table that lists it. Most lookups return an empty string for an unknown key, while the
 * chart period parsers fall back to MINUTE_1.
 */
package elnenia.com.stock365.mobile.chart.dataManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import elnenia.com.stock365.mobile.chart.tfxReset.TfxResetMaster;
import elnenia.com.stock365.mobile.util.GlobalInfo;

import sinfo.clientagent.api.chart.PriceKindEnum;
import sinfo.clientagent.chart.OvalChartMessageUtil;
import sinfo.common.util.StringUtil;

public class Utility {

	/**
	 * Holds only static methods; the private constructor keeps the class from being instantiated.
	 */
	private Utility()
	{
		
	}
	
	/**
	 * Maps an internal sub-indicator key to the short label drawn on the chart.
	 * getSubTechNameByDispName holds the inverse table, so a label added or changed here must
	 * change there too, or the round trip returns an empty string. Unknown keys give an empty
	 * string, and a null key throws NullPointerException because a String switch hashes its
	 * argument.
	 */
	public static String getDispNameBySubTechName(final String subTechName) {
		String dispName = "";

		switch (subTechName) {
		case "sub_tech_name_minus_di":
			dispName = "-DI";
			break;
		case "sub_tech_name_ichimoku_reference":
			dispName = "基準線";
			break;
		// The unsuffixed up key is the first band and the unsuffixed down key (next case) is the
		// second band; getDataNameBySubTechName keeps the same pairing.
		case "sub_tech_name_up_bollingerband":
			dispName = "+σ1";
			break;
		case "sub_tech_name_macd_signal":
			dispName = "MACDｼｸﾞﾅﾙ";
			break;
		case "sub_tech_name_down_bollingerband":
			dispName = "-σ2";
			break;
		case "sub_tech_name_down_bollingerband_1":
			dispName = "-σ1";
			break;
		case "sub_tech_name_ichimoku_convert":
			dispName = "転換線";
			break;
		case "sub_tech_name_macd":
			dispName = "MACD";
			break;
		case "sub_tech_name_maer":
			dispName = "MAER";
			break;

		case "sub_tech_name_ichimoku_chikou_span":
			dispName = "遅行";
			break;
		case "sub_tech_name_momentum":
			dispName = "ﾓﾒﾝﾀﾑ";
			break;
		case "sub_tech_name_bollingerband_sma":
			dispName = "MA";
			break;
		case "sub_tech_name_stochastics_d":
			dispName = "STC%D";
			break;
		case "sub_tech_name_stochastics_k":
			dispName = "STC%K";
			break;
		case "sub_tech_name_up_bollingerband_2":
			dispName = "+σ2";
			break;
		case "sub_tech_name_up_envelope":
			dispName = "MA+";
			break;
		case "sub_tech_name_down_envelope":
			dispName = "MA-";
			break;
		case "sub_tech_name_adx":
			dispName = "ADX";
			break;
		case "sub_tech_name_atr":
			dispName = "ATR";
			break;
		case "sub_tech_name_cci":
			dispName = "CCI";
			break;
		case "sub_tech_name_rci":
			dispName = "RCI";
			break;
		case "sub_tech_name_roc":
			dispName = "ROC";
			break;
		case "sub_tech_name_rsi":
			dispName = "RSI";
			break;
		case "sub_tech_name_volume_by_price":
			dispName = "帯別出来高";
			break;
		case "sub_tech_name_psychological":
			dispName = "ｻｲｺﾛｼﾞｶﾙ";
			break;
		case "sub_tech_name_ichimoku_senkou_span_1":
			dispName = "先行１";
			break;
		case "sub_tech_name_ichimoku_senkou_span_2":
			dispName = "先行２";
			break;
		case "sub_tech_name_oscillator":
			dispName = "ｵｼﾚｰﾀｰ";
			break;
		case "sub_tech_name_parabolic":
			dispName = "ﾊﾟﾗﾎﾞﾘｯｸ";
			break;

		// Short-, middle- and long-term variants of each moving average share one base name and
		// differ only in the suffix _1, _2 or _3, which getParamDispNameBySubTechName turns into
		// its term captions.
		case "sub_tech_name_ema_1":
			dispName = "EMA短期";
			break;
		case "sub_tech_name_ema_2":
			dispName = "EMA中期";
			break;
		case "sub_tech_name_ema_3":
			dispName = "EMA長期";
			break;
		case "sub_tech_name_sma_1":
			dispName = "SMA短期";
			break;
		case "sub_tech_name_sma_2":
			dispName = "SMA中期";
			break;
		case "sub_tech_name_sma_3":
			dispName = "SMA長期";
			break;
		case "sub_tech_name_wma_1":
			dispName = "WMA短期";
			break;
		case "sub_tech_name_wma_2":
			dispName = "WMA中期";
			break;
		case "sub_tech_name_wma_3":
			dispName = "WMA長期";
			break;

		case "sub_tech_name_a_ratio":
			dispName = "Aﾚｼｵ";
			break;
		case "sub_tech_name_volatility_vsh":
			dispName = "VSH";
			break;
		case "sub_tech_name_volatility_vsl":
			dispName = "VSL";
			break;

		case "sub_tech_name_volume_ratio1":
			dispName = "VR1";
			break;
		case "sub_tech_name_volume_ratio2":
			dispName = "VR2";
			break;

		// The trailing space is the only thing that keeps the envelope label apart from the
		// Bollinger band centre line label given to sub_tech_name_bollingerband_sma. The reverse
		// tables match on it exactly, so trimming it would send this label to the wrong key.
		case "sub_tech_name_envelope":
			dispName = "MA ";
			break;

		case "sub_tech_name_plus_di":
			dispName = "+DI";
			break;

		case "sub_tech_name_b_ratio":
			dispName = "Bﾚｼｵ";
			break;

		case "sub_tech_name_stochastics_sd":
			dispName = "SLOW%D";
			break;
		default:
			break;
		}

		return dispName;
	}

	/**
	 * Inverse of getDispNameBySubTechName. Matching is exact, so the half-width katakana and the
	 * trailing space in some labels must be kept as they are. An unmatched label gives an empty
	 * string, and a null label throws NullPointerException.
	 */
	public static String getSubTechNameByDispName(final String dispName) {
		String subTechName = "";

		switch (dispName) {
		case "-DI":
			subTechName = "sub_tech_name_minus_di";
			break;
		case "基準線":
			subTechName = "sub_tech_name_ichimoku_reference";
			break;
		case "+σ1":
			subTechName = "sub_tech_name_up_bollingerband";
			break;
		case "MACDｼｸﾞﾅﾙ":
			subTechName = "sub_tech_name_macd_signal";
			break;
		case "-σ2":
			subTechName = "sub_tech_name_down_bollingerband";
			break;
		case "-σ1":
			subTechName = "sub_tech_name_down_bollingerband_1";
			break;
		case "転換線":
			subTechName = "sub_tech_name_ichimoku_convert";
			break;
		case "MACD":
			subTechName = "sub_tech_name_macd";
			break;
		case "MAER":
			subTechName = "sub_tech_name_maer";
			break;

		case "遅行":
			subTechName = "sub_tech_name_ichimoku_chikou_span";
			break;
		case "ﾓﾒﾝﾀﾑ":
			subTechName = "sub_tech_name_momentum";
			break;
		// The plain two-letter label resolves to the Bollinger band centre line; the envelope uses
		// the same letters followed by a space.
		case "MA":
			subTechName = "sub_tech_name_bollingerband_sma";
			break;
		case "STC%D":
			subTechName = "sub_tech_name_stochastics_d";
			break;
		case "STC%K":
			subTechName = "sub_tech_name_stochastics_k";
			break;
		case "+σ2":
			subTechName = "sub_tech_name_up_bollingerband_2";
			break;
		case "MA+":
			subTechName = "sub_tech_name_up_envelope";
			break;
		case "MA-":
			subTechName = "sub_tech_name_down_envelope";
			break;
		case "ADX":
			subTechName = "sub_tech_name_adx";
			break;
		case "ATR":
			subTechName = "sub_tech_name_atr";
			break;
		case "CCI":
			subTechName = "sub_tech_name_cci";
			break;
		case "RCI":
			subTechName = "sub_tech_name_rci";
			break;
		case "ROC":
			subTechName = "sub_tech_name_roc";
			break;
		case "RSI":
			subTechName = "sub_tech_name_rsi";
			break;
		case "帯別出来高":
			subTechName = "sub_tech_name_volume_by_price";
			break;
		case "ｻｲｺﾛｼﾞｶﾙ":
			subTechName = "sub_tech_name_psychological";
			break;
		case "先行１":
			subTechName = "sub_tech_name_ichimoku_senkou_span_1";
			break;
		case "先行２":
			subTechName = "sub_tech_name_ichimoku_senkou_span_2";
			break;
		case "ｵｼﾚｰﾀｰ":
			subTechName = "sub_tech_name_oscillator";
			break;
		case "ﾊﾟﾗﾎﾞﾘｯｸ":
			subTechName = "sub_tech_name_parabolic";
			break;

		case "EMA短期":
			subTechName = "sub_tech_name_ema_1";
			break;
		case "EMA中期":
			subTechName = "sub_tech_name_ema_2";
			break;
		case "EMA長期":
			subTechName = "sub_tech_name_ema_3";
			break;
		case "SMA短期":
			subTechName = "sub_tech_name_sma_1";
			break;
		case "SMA中期":
			subTechName = "sub_tech_name_sma_2";
			break;
		case "SMA長期":
			subTechName = "sub_tech_name_sma_3";
			break;
		case "WMA短期":
			subTechName = "sub_tech_name_wma_1";
			break;
		case "WMA中期":
			subTechName = "sub_tech_name_wma_2";
			break;
		case "WMA長期":
			subTechName = "sub_tech_name_wma_3";
			break;

		case "Aﾚｼｵ":
			subTechName = "sub_tech_name_a_ratio";
			break;
		case "VSH":
			subTechName = "sub_tech_name_volatility_vsh";
			break;
		case "VSL":
			subTechName = "sub_tech_name_volatility_vsl";
			break;

		case "VR1":
			subTechName = "sub_tech_name_volume_ratio1";
			break;
		case "VR2":
			subTechName = "sub_tech_name_volume_ratio2";
			break;

		case "MA ":
			subTechName = "sub_tech_name_envelope";
			break;
		case "+DI":
			subTechName = "sub_tech_name_plus_di";
			break;

		case "Bﾚｼｵ":
			subTechName = "sub_tech_name_b_ratio";
			break;

		case "SLOW%D":
			subTechName = "sub_tech_name_stochastics_sd";
			break;
		default:
			break;
		}

		return subTechName;
	}

	/**
	 * Maps a sub-indicator key to the key of the data series that holds its values. Most names
	 * just swap the prefix, but some don't: the unsuffixed up and down Bollinger keys get explicit
	 * band numbers, the Bollinger centre line drops its _sma part, volume by price gains a total_
	 * prefix and adx maps to data_name_minus_adx. Unknown keys give an empty string.
	 */
	public static String getDataNameBySubTechName(final String subTechName) {
		String dataName = "";

		switch (subTechName) {
		case "sub_tech_name_minus_di":
			dataName = "data_name_minus_di";
			break;
		case "sub_tech_name_ichimoku_reference":
			dataName = "data_name_ichimoku_reference";
			break;
		case "sub_tech_name_up_bollingerband":
			dataName = "data_name_up_bollingerband_1";
			break;
		case "sub_tech_name_macd_signal":
			dataName = "data_name_macd_signal";
			break;

		case "sub_tech_name_down_bollingerband":
			dataName = "data_name_down_bollingerband_2";
			break;
		case "sub_tech_name_down_bollingerband_1":
			dataName = "data_name_down_bollingerband_1";
			break;
		case "sub_tech_name_ichimoku_convert":
			dataName = "data_name_ichimoku_convert";
			break;
		case "sub_tech_name_macd":
			dataName = "data_name_macd";
			break;
		case "sub_tech_name_maer":
			dataName = "data_name_maer";
			break;

		case "sub_tech_name_ichimoku_chikou_span":
			dataName = "data_name_ichimoku_chikou_span";
			break;
		case "sub_tech_name_momentum":
			dataName = "data_name_momentum";
			break;
		case "sub_tech_name_bollingerband_sma":
			dataName = "data_name_bollingerband";
			break;
		case "sub_tech_name_stochastics_d":
			dataName = "data_name_stochastics_d";
			break;
		case "sub_tech_name_stochastics_k":
			dataName = "data_name_stochastics_k";
			break;
		case "sub_tech_name_up_bollingerband_2":
			dataName = "data_name_up_bollingerband_2";
			break;
		case "sub_tech_name_up_envelope":
			dataName = "data_name_up_envelope";
			break;
		case "sub_tech_name_down_envelope":
			dataName = "data_name_down_envelope";
			break;
		case "sub_tech_name_adx":
			dataName = "data_name_minus_adx";
			break;
		case "sub_tech_name_atr":
			dataName = "data_name_atr";
			break;
		case "sub_tech_name_cci":
			dataName = "data_name_cci";
			break;
		case "sub_tech_name_rci":
			dataName = "data_name_rci";
			break;
		case "sub_tech_name_roc":
			dataName = "data_name_roc";
			break;
		case "sub_tech_name_rsi":
			dataName = "data_name_rsi";
			break;
		case "sub_tech_name_volume_by_price":
			dataName = "data_name_total_volume_by_price";
			break;
		case "sub_tech_name_psychological":
			dataName = "data_name_psychological";
			break;
		case "sub_tech_name_ichimoku_senkou_span_1":
			dataName = "data_name_ichimoku_senkou_span_1";
			break;
		case "sub_tech_name_ichimoku_senkou_span_2":
			dataName = "data_name_ichimoku_senkou_span_2";
			break;
		case "sub_tech_name_oscillator":
			dataName = "data_name_oscillator";
			break;
		case "sub_tech_name_parabolic":
			dataName = "data_name_parabolic";
			break;

		case "sub_tech_name_ema_1":
			dataName = "data_name_ema_1";
			break;
		case "sub_tech_name_ema_2":
			dataName = "data_name_ema_2";
			break;
		case "sub_tech_name_ema_3":
			dataName = "data_name_ema_3";
			break;
		case "sub_tech_name_sma_1":
			dataName = "data_name_sma_1";
			break;
		case "sub_tech_name_sma_2":
			dataName = "data_name_sma_2";
			break;
		case "sub_tech_name_sma_3":
			dataName = "data_name_sma_3";
			break;
		case "sub_tech_name_wma_1":
			dataName = "data_name_wma_1";
			break;
		case "sub_tech_name_wma_2":
			dataName = "data_name_wma_2";
			break;
		case "sub_tech_name_wma_3":
			dataName = "data_name_wma_3";
			break;

		case "sub_tech_name_a_ratio":
			dataName = "data_name_a_ratio";
			break;
		case "sub_tech_name_volatility_vsh":
			dataName = "data_name_volatility_vsh";
			break;
		case "sub_tech_name_volatility_vsl":
			dataName = "data_name_volatility_vsl";
			break;

		case "sub_tech_name_volume_ratio1":
			dataName = "data_name_volume_ratio1";
			break;
		case "sub_tech_name_volume_ratio2":
			dataName = "data_name_volume_ratio2";
			break;

		case "sub_tech_name_envelope":
			dataName = "data_name_envelope";
			break;
		case "sub_tech_name_plus_di":
			dataName = "data_name_plus_di";
			break;

		case "sub_tech_name_b_ratio":
			dataName = "data_name_b_ratio";
			break;

		case "sub_tech_name_stochastics_sd":
			dataName = "data_name_stochastics_sd";
			break;
		default:
			break;
		}

		return dataName;
	}

	/**
	 * Maps an on-screen label straight to a data-series key. For each label that
	 * getSubTechNameByDispName knows, it gives the same result as that method followed by
	 * getDataNameBySubTechName, so the three tables must change together. It also knows labels
	 * that have no sub-indicator key: price fields, time-line bounds, volume-by-price band edges,
	 * and the price and date series of the pf, sinne and kagi chart types.
	 */
	public static String getDataNameByDispName(final String dispName) {
		String dataName = "";

		switch (dispName) {
		case "-DI":
			dataName = "data_name_minus_di";
			break;
		case "基準線":
			dataName = "data_name_ichimoku_reference";
			break;
		case "+σ1":
			dataName = "data_name_up_bollingerband_1";
			break;
		case "MACDｼｸﾞﾅﾙ":
			dataName = "data_name_macd_signal";
			break;
		case "-σ2":
			dataName = "data_name_down_bollingerband_2";
			break;
		case "-σ1":
			dataName = "data_name_down_bollingerband_1";
			break;
		case "転換線":
			dataName = "data_name_ichimoku_convert";
			break;
		case "MACD":
			dataName = "data_name_macd";
			break;
		case "MAER":
			dataName = "data_name_maer";
			break;

		case "遅行":
			dataName = "data_name_ichimoku_chikou_span";
			break;
		case "ﾓﾒﾝﾀﾑ":
			dataName = "data_name_momentum";
			break;
		case "MA":
			dataName = "data_name_bollingerband";
			break;
		case "STC%D":
			dataName = "data_name_stochastics_d";
			break;
		case "STC%K":
			dataName = "data_name_stochastics_k";
			break;
		case "+σ2":
			dataName = "data_name_up_bollingerband_2";
			break;
		case "MA+":
			dataName = "data_name_up_envelope";
			break;
		case "MA-":
			dataName = "data_name_down_envelope";
			break;
		case "ADX":
			dataName = "data_name_minus_adx";
			break;
		case "ATR":
			dataName = "data_name_atr";
			break;
		case "CCI":
			dataName = "data_name_cci";
			break;
		case "RCI":
			dataName = "data_name_rci";
			break;
		case "ROC":
			dataName = "data_name_roc";
			break;
		case "RSI":
			dataName = "data_name_rsi";
			break;
		case "帯別出来高":
			dataName = "data_name_total_volume_by_price";
			break;
		case "ｻｲｺﾛｼﾞｶﾙ":
			dataName = "data_name_psychological";
			break;
		case "先行１":
			dataName = "data_name_ichimoku_senkou_span_1";
			break;
		case "先行２":
			dataName = "data_name_ichimoku_senkou_span_2";
			break;
		case "ｵｼﾚｰﾀｰ":
			dataName = "data_name_oscillator";
			break;
		case "ﾊﾟﾗﾎﾞﾘｯｸ":
			dataName = "data_name_parabolic";
			break;

		case "EMA短期":
			dataName = "data_name_ema_1";
			break;
		case "EMA中期":
			dataName = "data_name_ema_2";
			break;
		case "EMA長期":
			dataName = "data_name_ema_3";
			break;
		case "SMA短期":
			dataName = "data_name_sma_1";
			break;
		case "SMA中期":
			dataName = "data_name_sma_2";
			break;
		case "SMA長期":
			dataName = "data_name_sma_3";
			break;
		case "WMA短期":
			dataName = "data_name_wma_1";
			break;
		case "WMA中期":
			dataName = "data_name_wma_2";
			break;
		case "WMA長期":
			dataName = "data_name_wma_3";
			break;

		case "Aﾚｼｵ":
			dataName = "data_name_a_ratio";
			break;
		case "VSH":
			dataName = "data_name_volatility_vsh";
			break;
		case "VSL":
			dataName = "data_name_volatility_vsl";
			break;

		case "VR1":
			dataName = "data_name_volume_ratio1";
			break;
		case "VR2":
			dataName = "data_name_volume_ratio2";
			break;

		case "MA ":
			dataName = "data_name_envelope";
			break;
		case "+DI":
			dataName = "data_name_plus_di";
			break;

		case "Bﾚｼｵ":
			dataName = "data_name_b_ratio";
			break;

		case "SLOW%D":
			dataName = "data_name_stochastics_sd";
			break;

		// price Graph
		case "出来高":
			// Price and time-line labels map to bare field names without the data_name_ prefix
			// used for indicator series.
			dataName = "volume";
			break;
		case "始値":
			dataName = "open";
			break;
		case "高値":
			dataName = "high";
			break;
		case "安値":
			dataName = "low";
			break;
		case "終値":
			dataName = "close";
			break;

		// time Line
		case "開始時刻":
			dataName = "start_time";
			break;
		case "終了時刻":
			dataName = "end_time";
			break;
		case "開始日付":
			dataName = "start_date";
			break;
		case "終了日付":
			dataName = "end_date";
			break;

		// Upper and lower edges of a volume-by-price band; neither has an entry in the
		// sub-indicator tables.
		case "価格帯上":
			dataName = "data_name_volume_by_price_upper";
			break;
		case "価格帯下":
			dataName = "data_name_volume_by_price_lower";
			break;

		// candle stick type
		case "PF安値":
			dataName = "data_name_pf_low";
			break;
		case "PF安値日付":
			dataName = "data_name_pf_low_date";
			break;
			
		case "PF高値":
			dataName = "data_name_pf_high";
			break;
		case "PF高値日付":
			dataName = "data_name_pf_high_date";
			break;
			
		case "新値足安値":
			dataName = "data_name_sinne_low";
			break;
		case "新値足安値日付":
			dataName = "data_name_sinne_low_date";
			break;
			
		case "新値足高値":
			dataName = "data_name_sinne_high";
			break;
		case "新値足高値日付":
			dataName = "data_name_sinne_high_date";
			break;

		case "カギ足安値":
			dataName = "data_name_kagi_low";
			break;
		case "カギ足安値日付":
			dataName = "data_name_kagi_low_date";
			break;
			
		case "カギ足高値":
			dataName = "data_name_kagi_high";
			break;
		case "カギ足高値日付":
			dataName = "data_name_kagi_high_date";
			break;

		default:
			break;
		}

		return dataName;
	}

	/**
	 * Maps an indicator-level key (tech_name_ prefix, one level above the sub_tech_name_ keys) to
	 * its full-width title. Case labels must match the callers' keys character for character, and
	 * an unknown key gives an empty string.
	 */
	public static String getTechDispNameByTechName(final String techName) {
		String dispName = "";

		switch (techName) {
		case "tech_name_momentum":
			dispName = "モメンタム";
			break;
		case "tech_name_dmi":
			dispName = "DMI";
			break;
		case "tech_name_volume_ratio1":
			dispName = "ボリュームレシオ(1)";
			break;
		case "tech_name_volume_ratio2":
			dispName = "ボリュームレシオ(2)";
			break;
		case "tech_name_stochastics":
			dispName = "ストキャスティックス";
			break;
		case "tech_name_oscillator":
			dispName = "オシレーター";
			break;
		case "tech_name_kagi":
			dispName = "カギ足";
			break;
		case "tech_name_macd":
			dispName = "MACD";
			break;
		case "tech_name_maer":
			dispName = "MAER";
			break;
		case "tech_name_volume":
			dispName = "出来高";
			break;
		case "tech_name_pf":
			dispName = "P&F";
			break;
		case "tech_name_sinne":
			dispName = "新値足";
			break;
		case "tech_name_rw":
			dispName = "逆ウォッチ曲線";
			break;
		case "tech_name_ab_ratio":
			dispName = "強弱レシオ";
			break;
		case "tech_name_total_volume_by _price":
			dispName = "価格帯別出来高";
			break;
		case "tech_name_envelope":
			dispName = "エンベロープ";
			break;
		case "tech_name_volatility":
			dispName = "ボラティリティ";
			break;
		case "tech_name_fibonacchi":
			dispName = "フィボナッチ";
			break;
		case "tech_name_bollingerband":
			dispName = "ボリンジャーバンド";
			break;
		case "tech_name_stochastics_slow":
			dispName = "ストキャスティックススロー";
			break;
		case "tech_name_psychological":
			dispName = "サイコロジカル";
			break;
		case "tech_name_sma":
			dispName = "SMA";
			break;
		case "tech_name_ema":
			dispName = "EMA";
			break;
		case "tech_name_wma":
			dispName = "WMA";
			break;
		case "tech_name_parabolic":
			dispName = "パラボリック";
			break;
		case "tech_name_ichimoku":
			dispName = "一目均衡表";
			break;

		case "tech_name_atr":
			dispName = "ATR";
			break;
		case "tech_name_cci":
			dispName = "CCI";
			break;
		case "tech_name_rsi":
			dispName = "RSI";
			break;
		case "tech_name_roc":
			dispName = "ROC";
			break;
		case "tech_name_rci":
			dispName = "RCI";
			break;
			
		default:
			break;
		}

		return dispName;
	}

	/**
	 * Returns the caption for one parameter of a sub-indicator in the settings UI. index matters
	 * only for the MACD line, where 0 and 1 select the short and long captions, and for the MACD
	 * signal, where only 0 has a caption; any other index for those two keys gives an empty
	 * string. Unlike the other lookups, an unknown key falls to the default caption rather than an
	 * empty string, so an indicator needing its own caption must get a case here.
	 */
	public static String getParamDispNameBySubTechName(final String subTechName, final int index) {
		String dispName = "";

		switch (subTechName) {
		case "sub_tech_name_minus_di":
		case "sub_tech_name_plus_di":
			dispName = "DI";
			break;// dmi

		case "sub_tech_name_envelope":
		case "sub_tech_name_bollingerband_sma":
			dispName = "MA";
			break;

		case "sub_tech_name_up_envelope":
			dispName = "+MA";
			break;

		case "sub_tech_name_down_envelope":
			dispName = "-MA";
			break;

		// Band captions give only the sigma width and drop the sign, so the +1 and -1 bands share
		// a caption, as do the two 2-sigma bands.
		case "sub_tech_name_up_bollingerband":
			dispName = "σ1";
			break;
			
		case "sub_tech_name_down_bollingerband":
			dispName = "σ2";
			break;
			
		case "sub_tech_name_down_bollingerband_1":
			dispName = "σ1";
			break;
			
		case "sub_tech_name_up_bollingerband_2":
			dispName = "σ2";
			break;
			
		case "sub_tech_name_volume_by_price":
			dispName = "ﾎﾟｲﾝﾄ";
			break;

		case "sub_tech_name_macd":
			if (index == 0) {
				dispName = "短期";
			} else if (index == 1) {
				dispName = "長期";
			}
			break;

		case "sub_tech_name_macd_signal":
			if (index == 0) {
				dispName = "ｼｸﾞﾅﾙ";
			}
			break;
			
		// The pf, kagi and sinne keys appear only in this table, not in the label or data-series
		// tables.
		case "sub_tech_name_pf":
			dispName = "ﾎﾟｲﾝﾄ";
			break;
			
		case "sub_tech_name_kagi":
			dispName = "比率";
			break;
			
		// The suffix, not the average type, picks the caption: EMA, WMA and SMA with the same
		// suffix share one caption.
		case "sub_tech_name_ema_1":
		case "sub_tech_name_wma_1":
		case "sub_tech_name_sma_1":
			
			dispName = "短期";
			break;
			
		case "sub_tech_name_ema_2":
		case "sub_tech_name_wma_2":
		case "sub_tech_name_sma_2":
			
			dispName = "中期";
			break;
			
		case "sub_tech_name_ema_3":
		case "sub_tech_name_wma_3":
		case "sub_tech_name_sma_3":
			
			dispName = "長期";
			break;
			
		//ADX
		case "sub_tech_name_adx":
			dispName = "ADX";
			break;
			
		// VOLATILITY
		case "sub_tech_name_volatility_vsl":
			dispName = "係数";
			break;
			
		case "sub_tech_name_volatility_vsh":
			dispName = "引数";
			break;
			
			
		// ichimoku
		case "sub_tech_name_ichimoku_senkou_span_1":
		case "sub_tech_name_ichimoku_senkou_span_2":
			dispName = "先行";
			break;
			
		case "sub_tech_name_ichimoku_convert":
			dispName = "転換線";
			break;

		case "sub_tech_name_ichimoku_reference":
			dispName = "基準線";
			break;
			
		case "sub_tech_name_ichimoku_chikou_span":
			dispName = "遅行";
			break;
			
		// siNNE
		case "sub_tech_name_sinne":
			dispName = "値幅";
			break;
			
		// all other indicators take a period parameter
		default:
			dispName = "期間";
			break;
		}

		return dispName;
	}

	/**
	 * Turns a chart period into its on-screen label, and getChartTypeByStr parses the same labels
	 * back. With no default, a constant without a case here yields an empty string, and a null
	 * type throws NullPointerException.
	 */
	public static String getStrFromChartTypeEnum(Common.ChartTypeEnum type) {
		String strType = "";

		switch (type) {
		case MINUTE_1:
			strType = "1分足";
			break;
		case MINUTE_5:
			strType = "5分足";
			break;
		case MINUTE_15:
			strType = "15分足";
			break;
		case MINUTE_30:
			strType = "30分足";
			break;
		case MINUTE_60:
			strType = "60分足";
			break;
		case MINUTE_120:
			strType = "120分足";
			break;
		case MINUTE_240:
			strType = "240分足";
			break;
		case DAILY:
			strType = "日足";
			break;
		case WEEKLY:
			strType = "週足";
			break;
		case MONTHLY:
			strType = "月足";
			break;

		}

		return strType;
	}

	/**
	 * Parses a label produced by getStrFromChartTypeEnum. The literal is the receiver of equals,
	 * so a null or unknown label does not throw but yields MINUTE_1, which can't be told apart
	 * from a real 1-minute label.
	 */
	public static Common.ChartTypeEnum getChartTypeByStr(String strType) {
		Common.ChartTypeEnum type = Common.ChartTypeEnum.MINUTE_1;

		if ("1分足".equals(strType)) {
			type = Common.ChartTypeEnum.MINUTE_1;
		} else if ("5分足".equals(strType)) {
			type = Common.ChartTypeEnum.MINUTE_5;
		} else if ("15分足".equals(strType)) {
			type = Common.ChartTypeEnum.MINUTE_15;
		} else if ("30分足".equals(strType)) {
			type = Common.ChartTypeEnum.MINUTE_30;
		} else if ("60分足".equals(strType)) {
			type = Common.ChartTypeEnum.MINUTE_60;
		} else if ("120分足".equals(strType)) {
			type = Common.ChartTypeEnum.MINUTE_120;
		} else if ("240分足".equals(strType)) {
			type = Common.ChartTypeEnum.MINUTE_240;
		} else if ("日足".equals(strType)) {
			type = Common.ChartTypeEnum.DAILY;
		} else if ("週足".equals(strType)) {
			type = Common.ChartTypeEnum.WEEKLY;
		} else if ("月足".equals(strType)) {
			type = Common.ChartTypeEnum.MONTHLY;
		}

		return type;
	}

	/**
	 * Converts the stored price kind to a label, using the short form when isShort is set. Only
	 * "Bid" and "Trade" are recognised, so "Ask" or anything else gives an empty string. A null
	 * argument throws NullPointerException since equals is called on it.
	 */
	public static String getStringBidAsk(String bidAsk, boolean isShort) {
		String stringBidAsk = "";

		if (bidAsk.equals("Bid")) {
			if (isShort) {
				stringBidAsk = "買";
			} else {
				stringBidAsk = "買気配";
			}
		} else if (bidAsk.equals("Trade")) {
			if (isShort) {
				stringBidAsk = "約";
			} else {
				stringBidAsk = "約定値";
			}
		}

		return stringBidAsk;
	}

	/**
	 * Reverses getStringBidAsk for the long labels only. Just the long trade label yields "Trade",
	 * and every other input, including the short trade label, yields "Bid". A null argument throws
	 * NullPointerException.
	 */
	public static String getBidAskFromKanji(String strType) {
		String strBidAsk = "Bid";

		if (strType.equals("約定値")) {
			strBidAsk = "Trade";
		}

		return strBidAsk;
	}

	/**
	 * Formats a time packed as HHMMSS in a double as hour and minute, dropping the seconds. For
	 * 93045, floor(93045/10000) = 9 hours, and floor(93045/100) = 930 with 930 % 100 = 30 minutes,
	 * giving 09:30. A value packed as HHMM is read wrongly: 930 becomes 00:09.
	 */
	public static String getStringTime(double dTime) {
		int hour = (int) Math.floor(dTime / 10000);
		int minute = ((int) Math.floor(dTime / 100)) % 100;

		String strTime = String.format(Locale.JAPAN, "%02d:%02d", hour, minute);

		return strTime;
	}

	/**
	 * Uses the same decoding as getStringTime plus seconds. floor(dTime % 10000) keeps MMSS and %
	 * 100 keeps SS, so 93045 gives 3045, then 45, for a result of 09:30:45.
	 */
	public static String getStringTime2(double dTime) {
		int hour = (int) Math.floor(dTime / 10000);
		int minute = ((int) Math.floor(dTime / 100)) % 100;
		int sec = ((int) Math.floor(dTime % 10000)) % 100;

		String strTime = String.format(Locale.JAPAN, "%02d:%02d:%02d", hour, minute, sec);

		return strTime;
	}

	/**
	 * Formats a date packed as YYYYMMDD in a double. Dividing by 10000 gives the year, dDate %
	 * 10000 leaves MMDD, and its quotient and remainder by 100 are month and day. The int casts
	 * truncate, so any fractional part is ignored.
	 */
	public static String getStringDate(double dDate) {
		int year = (int) Math.floor(dDate / 10000);
		int month = ((int) (dDate % 10000)) / 100;
		int day = ((int) (dDate % 10000)) % 100;

		String strDate = String.format(Locale.JAPAN, "%04d/%02d/%02d", year, month, day);

		return strDate;
	}

	/**
	 * Keeps only the MMDD part of a YYYYMMDD value, decoded as in getStringDate, and drops the
	 * year.
	 */
	public static String getStringShortDate(double dDate) {
		int month = ((int) (dDate % 10000)) / 100;
		int day = ((int) (dDate % 10000)) % 100;

		String strDate = String.format(Locale.JAPAN, "%02d/%02d", month, day);

		return strDate;
	}

	/**
	 * Returns the bar length in minutes for intraday periods. DAILY, WEEKLY and MONTHLY have no
	 * case and return 1, the same as MINUTE_1, so the number alone can't tell those charts from a
	 * 1-minute one.
	 */
	public static int getIntPeriodTypeByEnum(Common.ChartTypeEnum period) {
		int nResult = 1;
		switch (period) {
		case MINUTE_1:
			nResult = 1;

			break;
		case MINUTE_5:
			nResult = 5;

			break;
		case MINUTE_15:
			nResult = 15;

			break;
		case MINUTE_30:
			nResult = 30;

			break;
		case MINUTE_60:
			nResult = 60;

			break;
		case MINUTE_120:
			nResult = 120;

			break;
		case MINUTE_240:
			nResult = 240;

			break;
		default:
			break;
		}
		return nResult;
	}

	/**
	 * Encodes the period as a two-character code. getChartTypeEnumByPeriod decodes it, and
	 * getPeriodTypeFromFile reads exactly two characters from a file name, so each code must stay
	 * two characters long. A null period throws NullPointerException.
	 */
	public static String getPeriodTypeByEnum(Common.ChartTypeEnum period) {
		String sResult = "01";
		switch (period) {
		case MINUTE_1:
			sResult = "01";

			break;
		case MINUTE_5:
			sResult = "05";

			break;
		case MINUTE_15:
			sResult = "15";

			break;
		case MINUTE_30:
			sResult = "30";

			break;
		case MINUTE_60:
			sResult = "60";

			break;
		case MINUTE_120:
			sResult = "2H";

			break;
		case MINUTE_240:
			sResult = "4H";

			break;
		case DAILY:
			sResult = "DY";

			break;
		case WEEKLY:
			sResult = "WK";

			break;
		case MONTHLY:
			sResult = "MN";
			break;
		// Each current constant has a case; a constant without one keeps the 1-minute code set
		// above.
		default:
			break;
		}

		return sResult;
	}

	/**
	 * Decodes a code from getPeriodTypeByEnum. "01" has no branch because the starting value
	 * already covers it, and any unknown or null code also yields MINUTE_1.
	 */
	public static Common.ChartTypeEnum getChartTypeEnumByPeriod(final String sPeriodStr) {
		Common.ChartTypeEnum result = Common.ChartTypeEnum.MINUTE_1;

		if ("05".equals(sPeriodStr)) {
			result = Common.ChartTypeEnum.MINUTE_5;
		} else if ("15".equals(sPeriodStr)) {
			result = Common.ChartTypeEnum.MINUTE_15;
		} else if ("30".equals(sPeriodStr)) {
			result = Common.ChartTypeEnum.MINUTE_30;
		} else if ("60".equals(sPeriodStr)) {
			result = Common.ChartTypeEnum.MINUTE_60;
		} else if ("2H".equals(sPeriodStr)) {
			result = Common.ChartTypeEnum.MINUTE_120;
		} else if ("4H".equals(sPeriodStr)) {
			result = Common.ChartTypeEnum.MINUTE_240;
		} else if ("DY".equals(sPeriodStr)) {
			result = Common.ChartTypeEnum.DAILY;
		} else if ("WK".equals(sPeriodStr)) {
			result = Common.ChartTypeEnum.WEEKLY;
		} else if ("MN".equals(sPeriodStr)) {
			result = Common.ChartTypeEnum.MONTHLY;
		}

		return result;
	}
	
	/**
	 * Builds the request code for a symbol and price kind through OvalChartMessageUtil. priceKind
	 * must be exactly "Trade", "Bid" or "Ask"; other values return null, and a null priceKind
	 * throws NullPointerException from the String switch.
	 */
	public static String getRequestCode(String symbol, String priceKind)  {
		
		String requestCode = null;	// 送信用の文字列	
		
		switch(priceKind){
		case "Trade":	// 約定値
			requestCode = OvalChartMessageUtil.getRequestCode(
					symbol, PriceKindEnum.TRADE_PRICE);					
			break;
		case "Bid":	// 買気配
			requestCode = OvalChartMessageUtil.getRequestCode(
					symbol, PriceKindEnum.BID_PRICE);
			break;
		case "Ask":	// 売気配
			requestCode = OvalChartMessageUtil.getRequestCode(
					symbol, PriceKindEnum.ASK_PRICE);
			break;
		}
				
		return requestCode;
	}
	
	/**
	 * Resolves the code actually sent. The request code from getRequestCode is looked up in
	 * TfxResetMaster, and a symbol code found there wins; when the lookup comes back empty, the
	 * request code itself is used. If StringUtil.isEmptyIgnoreNull judges the request code empty,
	 * as with an unsupported price kind, the lookup is skipped and null is returned.
	 */
	public static String getRealRequestCode(Activity activity, String symbol, String priceKind)  {
		
		String requestCode = getRequestCode(symbol, priceKind);
		String realCode;
		
        if (!StringUtil.isEmptyIgnoreNull(requestCode)) {
            String symbolCode = TfxResetMaster.getInstance().getSymbolCode(activity,
                    requestCode);

            if (StringUtil.isEmptyIgnoreNull(symbolCode)) {
                realCode = requestCode;
            }
            else {
                realCode = symbolCode;
            }
        }
        else {
            realCode = null;
        }
     
		return realCode;
	}
	
	/**
	 * Extracts the symbol part of a request code through OvalChartMessageUtil.parseRequestCode.
	 * The one-slot array is passed as a holder for the price kind, but nothing reads it
	 * afterwards, so only the returned string is used.
	 */
	public static String getSymbolName(String requestCode) {
		
		String result;
		PriceKindEnum priceKindArray[] = new PriceKindEnum[] {null};	// 分解後の値を取得(nullで初期化)
		
		result = OvalChartMessageUtil.parseRequestCode(requestCode, priceKindArray);
		
		return result;
	}

	/**
	 * File names are split on underscores. The first segment is the request code, and the second
	 * begins with a two-character period code followed by a one-character index, so X_DY2 gives X
	 * here, DY from getPeriodTypeFromFile and 2 from getFileIndex. A name with no underscore
	 * returns null, and since split drops trailing empty segments, a name ending in a lone
	 * underscore does too.
	 */
	public static String getRequestCodeFromFile(String fileName) {
		String requestCode = null;
		String[] strList = fileName.split("_");
		
		if (strList.length < 2)
			return null;
		
		requestCode = strList[0];
		
		return requestCode;
	}

	public static String getPeriodTypeFromFile(String fileName) {
		String periodType = null;
		String[] strList = fileName.split("_");
		
		if (strList.length < 2)
			return null;
		// Guards substring(0, 2) against a second segment shorter than the period code.
		if (strList[1].length() < 2)
			return null;
		
		periodType = strList[1].substring(0, 2);
		
		return periodType;
	}
	
	public static String getFileIndex(String fileName) {
		String index = null;
		String[] strList = fileName.split("_");
		
		if (strList.length < 2)
			return null;
		// The index is the single character right after the period code, so the segment needs at
		// least three characters; anything after the third is ignored.
		if (strList[1].length() < 3)
			return null;
		
		index = strList[1].substring(2, 3);
		
		return index;
	}
	
	/**
	 * Formats a parameter for display. Values strictly between 0 and 1 keep their fraction, so
	 * 0.05f gives 0.05, while everything else is truncated toward zero by the int cast: 2.7f gives
	 * 2 and -0.5f gives 0. This matches the choices in getParamList, which are fractions below 1
	 * or whole numbers.
	 */
	public static String formatParamToStr(float nParam) {
		
		if (nParam < 1 && nParam > 0) {
			return String.valueOf(nParam);
		}
		
		return String.valueOf((int)nParam);

	}
	
	/**
	 * Returns the selectable parameter values as strings, building a new list on each call.
	 * Arrays.asList gives a fixed-size list, so add or remove on the result throws
	 * UnsupportedOperationException.
	 */
	public static List<String> getParamList() {
		
		List<String> paramList = Arrays.asList("0.01", "0.02", "0.03", 
				"0.04", "0.05", "0.06","0.07", "0.08", "0.09", 
				"0.1", "0.2", "0.3", "0.4", "0.5", "0.6", "0.7", 
				"0.8", "0.9", "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10");
		
		return paramList;
	}
	
	/**
	 * Scales both values by 10^digit and rounds each to the nearest long, so they match when they
	 * agree to digit decimal places after rounding. With digit 3, 1.2341 and 1.2344 both become
	 * 1234 and are equal, while 1.2344 and 1.2346 become 1234 and 1235 and are not. Two values
	 * closer than 10^-digit can still land on either side of a rounding boundary and compare
	 * unequal.
	 */
	public static boolean isEqual(double value1, double value2, int digit) {
		
		long compare1 = Math.round(value1 * Math.pow(10, digit));
		long compare2 = Math.round(value2 * Math.pow(10, digit));
		
		return compare1 == compare2;
	}

	/**
	 * Restores the bid/trade button state of chart nNo from its preference file. nNo selects one
	 * of four files, and any other number returns without touching the buttons. A missing
	 * bid_ask_type entry reads as Bid, and any stored value other than exactly Bid selects the
	 * trade button. File names and key must match those written by saveBidTrade.
	 */
	public static void setBidTrade(Activity activity, Button btnBid, Button btnTrade, int nNo) {
		
		SharedPreferences sharedPref = null;
		
		switch (nNo) {
		case 1:
			sharedPref = activity.getSharedPreferences("chart_1_param_new", Context.MODE_PRIVATE);
			break;
		case 2:
			sharedPref = activity.getSharedPreferences("chart_2_param_new", Context.MODE_PRIVATE);
			break;
		case 3:
			sharedPref = activity.getSharedPreferences("chart_3_param_new", Context.MODE_PRIVATE);
			break;
		case 4:
			sharedPref = activity.getSharedPreferences("chart_4_param_new", Context.MODE_PRIVATE);
			break;
		default:
			return;
		}
		String bidAsk = sharedPref.getString("bid_ask_type", "Bid");
		if (StringUtil.equals(bidAsk, "Bid")) {
			btnBid.setSelected(true);
			btnTrade.setSelected(false);
		}
		else {
			btnBid.setSelected(false);
			btnTrade.setSelected(true);
		}

	}
	
	/**
	 * Selects the chosen button and saves the choice for chart nNo under the key that setBidTrade
	 * reads. The buttons change before nNo is checked, so an out-of-range nNo still changes the
	 * selection but saves nothing. A null strBidAsk throws NullPointerException.
	 */
	public static void saveBidTrade(Activity activity, Button btnBid, Button btnTrade, String strBidAsk, int nNo) {
		
		if (strBidAsk.equals("Bid")) {
			btnBid.setSelected(true);
			btnTrade.setSelected(false);
		}
		else {
			btnBid.setSelected(false);
			btnTrade.setSelected(true);
		}
		
		SharedPreferences sharedPref = null;
		
		switch (nNo) {
		case 1:
			sharedPref = activity.getSharedPreferences("chart_1_param_new", Context.MODE_PRIVATE);
			break;
		case 2:
			sharedPref = activity.getSharedPreferences("chart_2_param_new", Context.MODE_PRIVATE);
			break;
		case 3:
			sharedPref = activity.getSharedPreferences("chart_3_param_new", Context.MODE_PRIVATE);
			break;
		case 4:
			sharedPref = activity.getSharedPreferences("chart_4_param_new", Context.MODE_PRIVATE);
			break;
		default:
			return;
		}
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("bid_ask_type", strBidAsk);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following setBidTrade already sees the new value.
		editor.apply();
	}
	
	/**
	 * Decides whether the chart may follow device rotation. It returns false while any of the four
	 * dialogs held by GlobalInfo is showing, or while the tab host's current tab is not index 1.
	 * Only after that check does it read the system auto-rotate switch, and only a value of
	 * exactly 1 allows rotation. The cast requires the Application to be a GlobalInfo, otherwise
	 * ClassCastException is thrown.
	 */
	public static boolean canRotation(Activity activity) {
		
		boolean result = false;
		
		GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
		
		if ((globalInfo.getLowMemoryDialog() != null && globalInfo.getLowMemoryDialog().isShowing())
				|| (globalInfo.getNeedBackToLoginDialog() != null && globalInfo.getNeedBackToLoginDialog().isShowing())
				|| (globalInfo.getNeedFinishAppDialog() != null && globalInfo.getNeedFinishAppDialog().isShowing())
				|| (globalInfo.getNetworkErrDialog() != null && globalInfo.getNetworkErrDialog().isShowing())
				|| globalInfo.getTabScreenActivity().getCurrentTab() != 1){
			return false;
		}
		
		int setting = 0;
		try {
			// ACCELEROMETER_ROTATION is the system-wide auto-rotate switch, where 1 means enabled.
			setting = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			// auto-rotate setting missing: treat as disabled
		}
		if (setting == 1) {
			result = true;
		}
		
		
		return result;
	}
	
}
