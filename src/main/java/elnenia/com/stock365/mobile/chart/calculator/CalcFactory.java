/*
 * Routes a chart technique to its calculator by comparing the TechInfo technique name with fixed
 * string keys, passing along the factory's current operation type. The opType field starts as
 * OP_RESET and persists across calls until setOpType changes it. Callers therefore switch it to
 * OP_UPDATE for incremental refreshes once the full calculation has run. The calculators' return
 * values are ignored, so a failed calculation is not reported to the caller.
 */
package elnenia.com.stock365.mobile.chart.calculator;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;

public class CalcFactory {
	
    /**
     * Shared by every dispatch made through this instance; the reset default makes calculators
     * build their result series from scratch.
     */
    private Common.OpTypeEnum opType = Common.OpTypeEnum.OP_RESET;

    
    /**
     * Returns the mode the next dispatch will pass to calculators that take one.
     */
    public Common.OpTypeEnum getOpType() {
        return opType;
    }

    
    /**
     * Takes effect for every later calcAnalData call until changed again.
     */
    public void setOpType(Common.OpTypeEnum opType) {
        this.opType = opType;
    }

    
    /**
     * 計算方式のディスパッチ
     * 
     * @param chartData
     * @param techInfo
     */
    public void calcAnalData(ChartData chartData, TechInfo techInfo) {
    	
        // Names must match exactly; a name that matches no branch falls through with no
        // calculation and no error. Price and volume share one calculator, which receives only the
        // chart data and mode.
        if ("tech_name_price".equals(techInfo.getTechName()) || "tech_name_volume".equals(techInfo.getTechName())) {
            PriceUpDownCalc.calculate(chartData, opType);
        }
        else if ("tech_name_sma".equals(techInfo.getTechName())) {
            SMACalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_maer".equals(techInfo.getTechName())) {
            MAERCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_atr".equals(techInfo.getTechName())) {
            ATRCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_macd".equals(techInfo.getTechName())) {
            MACDCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_ema".equals(techInfo.getTechName())) {
            EMACalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_wma".equals(techInfo.getTechName())) {
            WMACalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_bollingerband".equals(techInfo.getTechName())) {
            BollingerBandsCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_momentum".equals(techInfo.getTechName())) {
            MomentumCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_roc".equals(techInfo.getTechName())) {
            ROCCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_envelope".equals(techInfo.getTechName())) {
            EnvelopeCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_dmi".equals(techInfo.getTechName())) {
            DMICalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_psychological".equals(techInfo.getTechName())) {
            PsychologicalCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_rci".equals(techInfo.getTechName())) {
            RCICalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_rsi".equals(techInfo.getTechName())) {
            RSICalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_stochastics".equals(techInfo.getTechName())) {
            StochasticsCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_stochastics_slow".equals(techInfo.getTechName())) {
            StochasticsSlowCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_ab_ratio".equals(techInfo.getTechName())) {
            ABRatioCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_volume_ratio1".equals(techInfo.getTechName()) || "tech_name_volume_ratio2".equals(techInfo.getTechName())) {
            VolumeRatioCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_parabolic".equals(techInfo.getTechName())) {
            // The parabolic calculator receives no TechInfo, so it uses no sub-technique
            // parameters from it.
            ParabolicCalc.calculate(chartData, opType);
        }
        else if ("tech_name_oscillator".equals(techInfo.getTechName())) {
            OscillatorCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_cci".equals(techInfo.getTechName())) {
            CCICalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_volatility".equals(techInfo.getTechName())) {
            VolatilitySystemCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_ichimoku".equals(techInfo.getTechName())) {
            IchimokuCalc.calculate(techInfo, chartData, opType);
        }
        else if ("tech_name_total_volume_by _price".equals(techInfo.getTechName())) {
            // This and the next four calculators take no opType, so setOpType does not affect how
            // they run.
            TotalVolumeByPriceCalc.calculate(techInfo, chartData);
        }
        else if ("tech_name_pf".equals(techInfo.getTechName())) {
            PFCalc.calculate(techInfo, chartData);
        }
        else if ("tech_name_sinne".equals(techInfo.getTechName())) {
            SinneCalc.calculate(techInfo, chartData);
        }
        else if ("tech_name_kagi".equals(techInfo.getTechName())) {
            KagiCalc.calculate(techInfo, chartData);
        }
        else if ("tech_name_rw".equals(techInfo.getTechName())) {
            RWCalc.calculate(techInfo, chartData);
        }
        else if ("tech_name_trend_line".equals(techInfo.getTechName())) {
            // The trend line calculator takes the opType again, unlike the five branches above it.
            TrendLineCalc.calculate(techInfo, chartData, opType);
        }

    }
}
