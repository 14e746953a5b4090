/*
 * Builds the lists of indicator settings for three chart areas: the chart area, the technical
 * area, and the area without a time axis. Each getter takes the SharedPreferences that
 * ParameterManager returns for the given context and graphKind. It then creates one ParamEntity
 * per indicator and fills it with Param objects whose values are stored floats or hard-coded
 * defaults. Entries are appended in a fixed order. Each getter rebuilds its own cached list field,
 * so the three getters share no list with each other, but repeated calls to one getter reuse the
 * same list object.
 */
package elnenia.com.stock365.mobile.chart.techSetting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.chart.dataManager.ParameterManager;

/**
 * Caches only the list objects, never the values: every getter call reads every stored parameter
 * again.
 */
public class ParamFactory {
    /**
     * Used only by getChartAreaParamList. It is created on the first call and cleared and refilled
     * after that, so a list returned earlier has its contents replaced by a later call on the same
     * factory.
     */
    private List<ParamEntity> chartAreaParamList;
    /**
     * Same reuse rule as the chart-area list, for getTechAreaParamList.
     */
    private List<ParamEntity> techAreaParamList;
    /**
     * Same reuse rule, for getNoTimeAreaParamList.
     */
    private List<ParamEntity> noTimeAreaParamList;

    /**
     * チャート領域
     **/
    public List<ParamEntity> getChartAreaParamList(Context context, int graphKind) {
        // Returns eleven entries in this order: none, SMA, EMA, WMA, Ichimoku, Bollinger band,
        // envelope, volume by price, parabolic, volatility system, Fibonacci. The list is cleared
        // rather than replaced, so the same instance is returned every time and a second call
        // cannot append a second set of eleven.
        if (chartAreaParamList == null) {
            chartAreaParamList = new ArrayList<ParamEntity>();
        } else {
            chartAreaParamList.clear();
        }

        // Every value below comes from these preferences. getFloat returns the given default when
        // the key was never stored. Android throws ClassCastException if the key holds a value
        // that is not a float.
        SharedPreferences pref = ParameterManager.getSettingParameter(context, graphKind);

        /** なし **/
        ParamEntity pe_none = new ParamEntity();
        // The "none" entry has no parameters and is the only entry in this list on which
        // setSelected(true) is called.
        pe_none.setTechName("tech_name_none");
        pe_none.setSelected(true);
        chartAreaParamList.add(pe_none);

        /** SMA　単純平均移動線 **/
        ParamEntity pe_SMA = new ParamEntity();
        pe_SMA.setTechName("tech_name_sma");
        // Each Param pairs a display label, a stored-or-default value and a sub-technique name;
        // SMA uses three periods.
        List<Param> list_sma = new ArrayList<Param>();

        Param param_sma = new Param();
        param_sma.setParamName("短期");
        // Example: with nothing saved under "param_sma_1" the short period is 15.0f, and after 20
        // is saved it reads 20.0f. The int literal default widens to float.
        param_sma.setParamValue(pref.getFloat("param_sma_1", 15));
        param_sma.setSubTechName("sub_tech_name_sma_1");
        list_sma.add(param_sma);

        // The variable is pointed at a new Param instead of editing the old one, because the
        // previous object is already in list_sma and editing it would change that entry too.
        param_sma = new Param();
        param_sma.setParamName("中期");
        param_sma.setParamValue(pref.getFloat("param_sma_2", 45));
        param_sma.setSubTechName("sub_tech_name_sma_2");
        list_sma.add(param_sma);

        param_sma = new Param();
        param_sma.setParamName("長期");
        // The three SMA defaults are 15, 45 and 75, each under its own key, so changing one leaves
        // the others untouched.
        param_sma.setParamValue(pref.getFloat("param_sma_3", 75));
        param_sma.setSubTechName("sub_tech_name_sma_3");
        list_sma.add(param_sma);

        pe_SMA.setParamList(list_sma);
        chartAreaParamList.add(pe_SMA);

        /** EMA　指数平均移動線 **/
        ParamEntity pe_EMA = new ParamEntity();
        pe_EMA.setTechName("tech_name_ema");
        // The capacity of 5 only presizes the backing array; the list still holds just the three
        // EMA params added below.
        List<Param> list_ema = new ArrayList<Param>(5);

        // The EMA keys and defaults (15, 45, 75) mirror the SMA block; only the key prefix and
        // sub-technique names differ.
        Param param_ema = new Param();
        param_ema.setParamName("短期");
        param_ema.setParamValue(pref.getFloat("param_ema_1", 15));
        param_ema.setSubTechName("sub_tech_name_ema_1");
        list_ema.add(param_ema);

        param_ema = new Param();
        param_ema.setParamName("中期");
        param_ema.setParamValue(pref.getFloat("param_ema_2", 45));
        param_ema.setSubTechName("sub_tech_name_ema_2");
        list_ema.add(param_ema);

        param_ema = new Param();
        param_ema.setParamName("長期");
        param_ema.setParamValue(pref.getFloat("param_ema_3", 75));
        param_ema.setSubTechName("sub_tech_name_ema_3");
        list_ema.add(param_ema);

        pe_EMA.setParamList(list_ema);
        chartAreaParamList.add(pe_EMA);

        /** WMA　加重移動平均線 **/
        ParamEntity pe_WMA = new ParamEntity();
        pe_WMA.setTechName("tech_name_wma");
        List<Param> list_wma = new ArrayList<Param>();

        // WMA follows the same three-period pattern with keys "param_wma_1" to "param_wma_3" and
        // defaults 15, 45 and 75.
        Param param_wma = new Param();
        param_wma.setParamName("短期");
        param_wma.setParamValue(pref.getFloat("param_wma_1", 15));
        param_wma.setSubTechName("sub_tech_name_wma_1");
        list_wma.add(param_wma);

        param_wma = new Param();
        param_wma.setParamName("中期");
        param_wma.setParamValue(pref.getFloat("param_wma_2",45));
        param_wma.setSubTechName("sub_tech_name_wma_2");
        list_wma.add(param_wma);

        param_wma = new Param();
        param_wma.setParamName("長期");
        param_wma.setParamValue(pref.getFloat("param_wma_3",75));
        param_wma.setSubTechName("sub_tech_name_wma_3");
        list_wma.add(param_wma);

        pe_WMA.setParamList(list_wma);
        chartAreaParamList.add(pe_WMA);

        /** 一目均衡表 **/
        ParamEntity pe_ichimoku = new ParamEntity();
        pe_ichimoku.setTechName("tech_name_ichimoku");
        List<Param> list_ichimoku = new ArrayList<Param>();

        // Ichimoku has four parameters. The conversion line defaults to 9, and the other three all
        // default to 26 but are stored under separate keys, so each can be changed on its own.
        Param param_ichimoku = new Param();
        param_ichimoku.setParamName("転換線");
        param_ichimoku.setParamValue(pref.getFloat("param_ichimoku_convert", 9));
        param_ichimoku.setSubTechName("sub_tech_name_ichimoku_convert");
        list_ichimoku.add(param_ichimoku);

        param_ichimoku = new Param();
        param_ichimoku.setParamName("基準線");
        param_ichimoku.setParamValue(pref.getFloat("param_ichimoku_reference", 26));
        param_ichimoku.setSubTechName("sub_tech_name_ichimoku_reference");
        list_ichimoku.add(param_ichimoku);

        param_ichimoku = new Param();
        param_ichimoku.setParamName("先行");
        param_ichimoku.setParamValue(pref.getFloat("param_ichimoku_senkou", 26));
        param_ichimoku.setSubTechName("sub_tech_name_ichimoku_senkou_span_1");
        list_ichimoku.add(param_ichimoku);

        param_ichimoku = new Param();
        param_ichimoku.setParamName("遅行");
        param_ichimoku.setParamValue(pref.getFloat("param_ichimoku_chikou", 26));
        param_ichimoku.setSubTechName("sub_tech_name_ichimoku_chikou_span");
        list_ichimoku.add(param_ichimoku);

        pe_ichimoku.setParamList(list_ichimoku);
        chartAreaParamList.add(pe_ichimoku);

        /** BollingerBand ボリンジャーバンド **/
        ParamEntity pe_bollinger = new ParamEntity();
        pe_bollinger.setTechName("tech_name_bollingerband");
        List<Param> list_bollinger = new ArrayList<Param>();

        // Bollinger band: the MA period defaults to 20. The σ1 and σ2 values default to 1 and 2,
        // read from the "_plus" and "_minus" keys respectively.
        Param param_bollinger = new Param();
        param_bollinger.setParamName("MA");
        param_bollinger.setParamValue(pref.getFloat("param_bollinger_band_ma", 20));
        param_bollinger.setSubTechName("sub_tech_name_bollingerband_sma");
        list_bollinger.add(param_bollinger);

        param_bollinger = new Param();
        param_bollinger.setParamName("σ1");
        param_bollinger.setParamValue(pref.getFloat("param_bollinger_band_plus", 1));
        param_bollinger.setSubTechName("sub_tech_name_up_bollingerband");
        list_bollinger.add(param_bollinger);

        param_bollinger = new Param();
        param_bollinger.setParamName("σ2");
        param_bollinger.setParamValue(pref.getFloat("param_bollinger_band_minus", 2));
        param_bollinger.setSubTechName("sub_tech_name_down_bollingerband");
        list_bollinger.add(param_bollinger);

        pe_bollinger.setParamList(list_bollinger);
        chartAreaParamList.add(pe_bollinger);

        /** エンベロープ **/
        ParamEntity pe_envelope = new ParamEntity();
        pe_envelope.setTechName("tech_name_envelope");
        List<Param> list_envelope = new ArrayList<Param>();

        // Envelope: the MA period defaults to 25, and the +MA and -MA values both default to 1
        // under separate keys.
        Param param_envelope = new Param();
        param_envelope.setParamName("MA");
        param_envelope.setParamValue(pref.getFloat("param_envelope_ma", 25));
        param_envelope.setSubTechName("sub_tech_name_envelope");
        list_envelope.add(param_envelope);

        param_envelope = new Param();
        param_envelope.setParamName("+MA");
        param_envelope.setParamValue(pref.getFloat("param_envelope_plus", 1));
        param_envelope.setSubTechName("sub_tech_name_up_envelope");
        list_envelope.add(param_envelope);

        param_envelope = new Param();
        param_envelope.setParamName("-MA");
        param_envelope.setParamValue(pref.getFloat("param_envelope_minus", 1));
        param_envelope.setSubTechName("sub_tech_name_down_envelope");
        list_envelope.add(param_envelope);

        pe_envelope.setParamList(list_envelope);
        chartAreaParamList.add(pe_envelope);

        /** 価格別出来高 **/
        ParamEntity pe_total_volume_by_price = new ParamEntity();
        pe_total_volume_by_price.setTechName("tech_name_total_volume_by _price");
        List<Param> list_total_volume_by_price = new ArrayList<Param>();

        // Volume by price stores a single point value, with a default of 20.
        Param param_total_volume_by_price = new Param();
        param_total_volume_by_price.setParamName("ﾎﾟｲﾝﾄ");
        param_total_volume_by_price.setParamValue(pref.getFloat("param_volume_by_price", 20));
        param_total_volume_by_price.setSubTechName("sub_tech_name_volume_by_price");
        list_total_volume_by_price.add(param_total_volume_by_price);

        pe_total_volume_by_price.setParamList(list_total_volume_by_price);
        chartAreaParamList.add(pe_total_volume_by_price);

        /** SAR パラボリック **/
        ParamEntity pe_parabolic = new ParamEntity();
        // Parabolic gets an empty param list, so it has no editable values here, but it still
        // holds its place in the returned order.
        pe_parabolic.setTechName("tech_name_parabolic");
        List<Param> list_parabolic = new ArrayList<Param>();

        pe_parabolic.setParamList(list_parabolic);
        chartAreaParamList.add(pe_parabolic);

        /** ボラティリティ・システム **/
        ParamEntity pe_volatility_system = new ParamEntity();
        pe_volatility_system.setTechName("tech_name_volatility");
        List<Param> list_volatility_system = new ArrayList<Param>();

        // Volatility system has two values, defaulting to 5 and 2, read from the "_vsh" and "_vsl"
        // keys.
        Param param_volatility_system = new Param();
        param_volatility_system.setParamName("引数");
        param_volatility_system.setParamValue(pref.getFloat("param_volatility_system_vsh", 5));
        param_volatility_system.setSubTechName("sub_tech_name_volatility_vsh");
        list_volatility_system.add(param_volatility_system);

        param_volatility_system = new Param();
        param_volatility_system.setParamName("係数");
        param_volatility_system.setParamValue(pref.getFloat("param_volatility_system_vsl", 2));
        param_volatility_system.setSubTechName("sub_tech_name_volatility_vsl");
        list_volatility_system.add(param_volatility_system);

        pe_volatility_system.setParamList(list_volatility_system);
        chartAreaParamList.add(pe_volatility_system);

        /** フィボナッチ **/
        ParamEntity pe_fibonacchi = new ParamEntity();
        // Like parabolic, Fibonacci is added with an empty param list.
        pe_fibonacchi.setTechName("tech_name_fibonacchi");
        List<Param> list_fibonacchi = new ArrayList<Param>();
        pe_fibonacchi.setParamList(list_fibonacchi);
        chartAreaParamList.add(pe_fibonacchi);

        // Returns the cached field itself, not a copy, so a caller that modifies it changes what
        // this factory holds until the next call clears it.
        return chartAreaParamList;
    }

    /**
     * テクニカル領域
     **/
    public List<ParamEntity> getTechAreaParamList(Context context, int graphKind) {
        // Returns eighteen entries in this order: none, DMI, maer, MACD, ATR, psychological line,
        // RSI, RCI, stochastics, slow stochastics, volume ratio 1, volume ratio 2, AB ratio,
        // momentum, ROC, oscillator, CCI, volume. It uses the same create-or-clear reuse as the
        // chart list.
        if (techAreaParamList == null) {
            techAreaParamList = new ArrayList<ParamEntity>();
        } else {
            techAreaParamList.clear();
        }

        // Preferences are fetched again on each call rather than kept in a field, so values saved
        // between calls are picked up.
        SharedPreferences pref = ParameterManager.getSettingParameter(context, graphKind);

        /** なし **/
        ParamEntity pe_none = new ParamEntity();
        // As in the chart area, "none" is the one entry explicitly marked as selected.
        pe_none.setTechName("tech_name_none");
        pe_none.setSelected(true);
        techAreaParamList.add(pe_none);

        /** DMI Directional Movement Index **/
        ParamEntity pe_DMI = new ParamEntity();
        pe_DMI.setTechName("tech_name_dmi");
        List<Param> list_dmi = new ArrayList<Param>();

        // DMI stores two values: the DI period defaults to 14 and the ADX period to 9.
        Param param_dmi = new Param();
        param_dmi.setParamName("DI");
        param_dmi.setParamValue(pref.getFloat("param_dmi_di", 14));
        param_dmi.setSubTechName("sub_tech_name_plus_di");
        list_dmi.add(param_dmi);

        param_dmi = new Param();
        param_dmi.setParamName("ADX");
        param_dmi.setParamValue(pref.getFloat("param_dmi_adx", 9));
        param_dmi.setSubTechName("sub_tech_name_adx");
        list_dmi.add(param_dmi);

        pe_DMI.setParamList(list_dmi);
        techAreaParamList.add(pe_DMI);

        /** 移動平均乖離率 **/
        ParamEntity pe_maer = new ParamEntity();
        pe_maer.setTechName("tech_name_maer");
        List<Param> list_maer = new ArrayList<Param>();

        Param param_maer = new Param();
        param_maer.setParamName("期間");
        // maer has a single period, with a default of 25.
        param_maer.setParamValue(pref.getFloat("param_maer", 25));
        param_maer.setSubTechName("sub_tech_name_maer");
        list_maer.add(param_maer);

        pe_maer.setParamList(list_maer);
        techAreaParamList.add(pe_maer);

        /** macd MACD **/
        ParamEntity pe_macd = new ParamEntity();
        pe_macd.setTechName("tech_name_macd");
        List<Param> list_macd = new ArrayList<Param>();

        // MACD stores three values with defaults of 12 (short), 26 (long) and 9 (signal).
        Param param_macd = new Param();
        param_macd.setParamName("短期");
        param_macd.setParamValue(pref.getFloat("param_macd_short", 12));
        param_macd.setSubTechName("sub_tech_name_macd");
        list_macd.add(param_macd);

        param_macd = new Param();
        param_macd.setParamName("長期");
        param_macd.setParamValue(pref.getFloat("param_macd_long", 26));
        param_macd.setSubTechName("sub_tech_name_macd");
        list_macd.add(param_macd);

        param_macd = new Param();
        param_macd.setParamName("ｼｸﾞﾅﾙ");
        param_macd.setParamValue(pref.getFloat("param_macd_signal", 9));
        param_macd.setSubTechName("sub_tech_name_macd_signal");
        list_macd.add(param_macd);

        pe_macd.setParamList(list_macd);
        techAreaParamList.add(pe_macd);

        /** ATR Average True Range **/
        ParamEntity pe_atr = new ParamEntity();
        // From here through CCI, each indicator gets a one-element list labelled 期間, with its own
        // key and default; ATR defaults to 20.
        pe_atr.setTechName("tech_name_atr");
        List<Param> list_atr = new ArrayList<Param>();

        Param param_atr = new Param();
        param_atr.setParamName("期間");
        param_atr.setParamValue(pref.getFloat("param_atr", 20));
        param_atr.setSubTechName("sub_tech_name_atr");
        list_atr.add(param_atr);

        pe_atr.setParamList(list_atr);
        techAreaParamList.add(pe_atr);

        /** 心理度(Psychological_Line) **/
        ParamEntity pe_pl = new ParamEntity();
        pe_pl.setTechName("tech_name_psychological");
        List<Param> list_pl = new ArrayList<Param>();

        Param param_pl = new Param();
        param_pl.setParamName("期間");
        // The psychological line period defaults to 12, RSI to 14 and RCI to 12.
        param_pl.setParamValue(pref.getFloat("param_psychological", 12));
        param_pl.setSubTechName("sub_tech_name_psychological");
        list_pl.add(param_pl);

        pe_pl.setParamList(list_pl);
        techAreaParamList.add(pe_pl);

        /** RSI RelativeStrengthIndex **/
        ParamEntity pe_rsi = new ParamEntity();
        pe_rsi.setTechName("tech_name_rsi");
        List<Param> list_rsi = new ArrayList<Param>();

        Param param_rsi = new Param();
        param_rsi.setParamName("期間");
        param_rsi.setParamValue(pref.getFloat("param_rsi", 14));
        param_rsi.setSubTechName("sub_tech_name_rsi");
        list_rsi.add(param_rsi);

        pe_rsi.setParamList(list_rsi);
        techAreaParamList.add(pe_rsi);

        /** RCI RankCorrelationIndex **/
        ParamEntity pe_rci = new ParamEntity();
        pe_rci.setTechName("tech_name_rci");
        List<Param> list_rci = new ArrayList<Param>();

        Param param_rci = new Param();
        param_rci.setParamName("期間");
        param_rci.setParamValue(pref.getFloat("param_rci", 12));
        param_rci.setSubTechName("sub_tech_name_rci");
        list_rci.add(param_rci);

        pe_rci.setParamList(list_rci);
        techAreaParamList.add(pe_rci);

        /** Stochastics **/
        ParamEntity pe_Stochastics = new ParamEntity();
        pe_Stochastics.setTechName("tech_name_stochastics");
        List<Param> list_sto = new ArrayList<Param>();

        // The fast and slow stochastics both default to 12 under separate keys, and map to the
        // "_k" and "_sd" sub-technique names.
        Param param_sto = new Param();
        param_sto.setParamName("期間");
        param_sto.setParamValue(pref.getFloat("param_stochastics", 12));
        param_sto.setSubTechName("sub_tech_name_stochastics_k");
        list_sto.add(param_sto);

        pe_Stochastics.setParamList(list_sto);
        techAreaParamList.add(pe_Stochastics);

        /** StochasticsSlow **/
        ParamEntity pe_Stochastics_slow = new ParamEntity();
        pe_Stochastics_slow.setTechName("tech_name_stochastics_slow");
        List<Param> list_sto_slow = new ArrayList<Param>();

        Param param_sto_slow = new Param();
        param_sto_slow.setParamName("期間");
        param_sto_slow.setParamValue(pref.getFloat("param_stochastics_slow", 12));
        param_sto_slow.setSubTechName("sub_tech_name_stochastics_sd");
        list_sto_slow.add(param_sto_slow);

        pe_Stochastics_slow.setParamList(list_sto_slow);
        techAreaParamList.add(pe_Stochastics_slow);

        /** VolumeRatio1 **/
        ParamEntity pe_vol_ratio1 = new ParamEntity();
        pe_vol_ratio1.setTechName("tech_name_volume_ratio1");
        List<Param> list_vol_ratio1 = new ArrayList<Param>();

        // The two volume-ratio entries differ only in key and default: 25 for the first and 12 for
        // the second.
        Param param_vol_ratio1 = new Param();
        param_vol_ratio1.setParamName("期間");
        param_vol_ratio1.setParamValue(pref.getFloat("param_volume_ratio_1", 25));
        param_vol_ratio1.setSubTechName("sub_tech_name_volume_ratio1");
        list_vol_ratio1.add(param_vol_ratio1);

        pe_vol_ratio1.setParamList(list_vol_ratio1);
        techAreaParamList.add(pe_vol_ratio1);

        /** VolumeRatio2 **/
        ParamEntity pe_vol_ratio2 = new ParamEntity();
        pe_vol_ratio2.setTechName("tech_name_volume_ratio2");
        List<Param> list_vol_ratio2 = new ArrayList<Param>();

        Param param_vol_ratio2 = new Param();
        param_vol_ratio2.setParamName("期間");
        param_vol_ratio2.setParamValue(pref.getFloat("param_volume_ratio_2", 12));
        param_vol_ratio2.setSubTechName("sub_tech_name_volume_ratio2");
        list_vol_ratio2.add(param_vol_ratio2);

        pe_vol_ratio2.setParamList(list_vol_ratio2);
        techAreaParamList.add(pe_vol_ratio2);

        /** AB レシオ **/
        ParamEntity pe_ab_ratio = new ParamEntity();
        pe_ab_ratio.setTechName("tech_name_ab_ratio");
        List<Param> list_ab_ratio = new ArrayList<Param>();

        Param param_ab_ratio = new Param();
        param_ab_ratio.setParamName("期間");
        // The AB ratio period defaults to 26 and maps to "sub_tech_name_a_ratio".
        param_ab_ratio.setParamValue(pref.getFloat("param_ab_ratio", 26));
        param_ab_ratio.setSubTechName("sub_tech_name_a_ratio");
        list_ab_ratio.add(param_ab_ratio);

        pe_ab_ratio.setParamList(list_ab_ratio);
        techAreaParamList.add(pe_ab_ratio);

        /** Momentum  **/
        ParamEntity pe_momentum = new ParamEntity();
        pe_momentum.setTechName("tech_name_momentum");
        List<Param> list_momentum = new ArrayList<Param>();

        Param param_momentum = new Param();
        param_momentum.setParamName("期間");
        // Momentum, ROC and oscillator each default to 25 under their own keys.
        param_momentum.setParamValue(pref.getFloat("param_momentum", 25));
        param_momentum.setSubTechName("sub_tech_name_momentum");
        list_momentum.add(param_momentum);

        pe_momentum.setParamList(list_momentum);
        techAreaParamList.add(pe_momentum);

        /** ROC ROC  **/
        ParamEntity pe_roc = new ParamEntity();
        pe_roc.setTechName("tech_name_roc");
        List<Param> list_roc = new ArrayList<Param>();

        Param param_roc = new Param();
        param_roc.setParamName("期間");
        param_roc.setParamValue(pref.getFloat("param_roc", 25));
        param_roc.setSubTechName("sub_tech_name_roc");
        list_roc.add(param_roc);

        pe_roc.setParamList(list_roc);
        techAreaParamList.add(pe_roc);

        /** オシレーター  **/
        ParamEntity pe_oscillator = new ParamEntity();
        pe_oscillator.setTechName("tech_name_oscillator");
        List<Param> list_oscillator = new ArrayList<Param>();

        Param param_oscillator = new Param();
        param_oscillator.setParamName("期間");
        param_oscillator.setParamValue(pref.getFloat("param_oscillator", 25));
        param_oscillator.setSubTechName("sub_tech_name_oscillator");
        list_oscillator.add(param_oscillator);

        pe_oscillator.setParamList(list_oscillator);
        techAreaParamList.add(pe_oscillator);

        /** CCI  **/
        ParamEntity pe_cci = new ParamEntity();
        pe_cci.setTechName("tech_name_cci");
        List<Param> list_cci = new ArrayList<Param>();

        Param param_cci = new Param();
        param_cci.setParamName("期間");
        // The key is "param_CCI" in upper case. SharedPreferences keys are case-sensitive, so
        // "param_cci" would read a different setting and fall back to 20.
        param_cci.setParamValue(pref.getFloat("param_CCI", 20));
        param_cci.setSubTechName("sub_tech_name_cci");
        list_cci.add(param_cci);

        pe_cci.setParamList(list_cci);
        techAreaParamList.add(pe_cci);

        /** 出来高 **/
        ParamEntity pe_volume = new ParamEntity();
        // The volume entry gets neither setParamList nor setSelected here, so both keep whatever
        // values a new ParamEntity starts with.
        pe_volume.setTechName("tech_name_volume");
        techAreaParamList.add(pe_volume);

        // The same instance-reuse rule as the chart list applies to this returned list.
        return techAreaParamList;
    }

    /**
     * 時間要素なし
     **/
    public List<ParamEntity> getNoTimeAreaParamList(Context context, int graphKind) {
        // Returns four entries in this order: PF, sinne, kagi, rw. They are rebuilt into the same
        // cached list on each call.
        if (noTimeAreaParamList == null) {
            noTimeAreaParamList = new ArrayList<ParamEntity>();
        } else {
            noTimeAreaParamList.clear();
        }

        // As in the other getters, values saved since the last call are read here.
        SharedPreferences pref = ParameterManager.getSettingParameter(context, graphKind);

        /** PF ﾎﾟｲﾝﾄﾌｨｸﾞﾁｬｰ **/
        ParamEntity pe_pf = new ParamEntity();
        // This list has no "none" entry; PF, at index 0, is the entry marked as selected instead.
        pe_pf.setTechName("tech_name_pf");
        pe_pf.setSelected(true);
        List<Param> list_pf = new ArrayList<Param>();

        Param param_pf = new Param();
        param_pf.setParamName("ﾎﾟｲﾝﾄ");
        // The PF point value defaults to 20.
        param_pf.setParamValue(pref.getFloat("param_pf", 20));
        param_pf.setSubTechName("sub_tech_name_pf");
        list_pf.add(param_pf);

        pe_pf.setParamList(list_pf);
        noTimeAreaParamList.add(pe_pf);

        /** Sinne **/
        ParamEntity pe_sinne = new ParamEntity();
        pe_sinne.setTechName("tech_name_sinne");
        List<Param> list_sinne = new ArrayList<Param>();

        Param param_sinne = new Param();
        param_sinne.setParamName("値幅");
        // The sinne price range (値幅) defaults to 3.
        param_sinne.setParamValue(pref.getFloat("param_sinne", 3));
        param_sinne.setSubTechName("sub_tech_name_sinne");
        list_sinne.add(param_sinne);

        pe_sinne.setParamList(list_sinne);
        noTimeAreaParamList.add(pe_sinne);

        /** Kagi kagi chart **/
        ParamEntity pe_kagi = new ParamEntity();
        pe_kagi.setTechName("tech_name_kagi");
        List<Param> list_kagi = new ArrayList<Param>();

        Param param_kagi = new Param();
        param_kagi.setParamName("比率");
        // The kagi ratio (比率) defaults to 2.
        param_kagi.setParamValue(pref.getFloat("param_kagi", 2));
        param_kagi.setSubTechName("sub_tech_name_kagi");
        list_kagi.add(param_kagi);

        pe_kagi.setParamList(list_kagi);
        noTimeAreaParamList.add(pe_kagi);

        /** RW **/
        ParamEntity pe_rw = new ParamEntity();
        pe_rw.setTechName("tech_name_rw");
        List<Param> list_rw = new ArrayList<Param>();

        Param param_rw = new Param();
        param_rw.setParamName("期間");
        // The rw period defaults to 24.
        param_rw.setParamValue(pref.getFloat("param_rw", 24));
        param_rw.setSubTechName("sub_tech_name_rw");
        list_rw.add(param_rw);

        pe_rw.setParamList(list_rw);
        noTimeAreaParamList.add(pe_rw);

        return noTimeAreaParamList;
    }
}
