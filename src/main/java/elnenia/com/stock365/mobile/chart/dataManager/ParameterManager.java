/*
 * Persists the chart screen's settings in Android SharedPreferences and rebuilds them into
 * TechSettingInfoList and TechSettingInfo objects. A main file stores only the number of charts
 * shown. Four per-chart files store symbol, bid/ask side, chart type ordinal, candle count, three
 * indicator areas and trend-line options under the keys in UserKeys. loadAllTechSettingInfo seeds
 * all five files with defaults when the main file is empty and then reads the four charts in
 * order, while saveAllSettingParam writes the count and rewrites each shown chart's file from
 * scratch. A separate set of four files, named in ParamFactoryKeys, holds per-indicator parameter
 * values that getSettingParameter seeds from TechParameters the first time it opens an empty one.
 */
package elnenia.com.stock365.mobile.chart.dataManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.clientagent.chart.OvalChartMessageUtil;

import static android.content.Context.MODE_PRIVATE;

/**
 * Static-only holder; the private constructor blocks instances. Loading and saving must agree on
 * the order of TechInfo entries inside each TechSettingInfo: index 0 is the chart area, 1 the tech
 * area, 2 the no-time area and 3 the trend line. loadInfoByOneChart builds them in that order and
 * saveInfoByOneChart reads them back by those indexes.
 */
public class ParameterManager {


    private ParameterManager() {

    }


    /**
     * Writes a chart count of 1 to the given main file. apply updates the in-memory map at once
     * and writes to disk later, so a read right after this call already sees the value.
     */
    public static void initDefaultInfo(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UserKeys.MAIN_SUB_CHART_COUNT,1);
        editor.apply();
    }

    /**
     * Copies the stored chart count into the list; when the key is missing the count falls back to
     * 1, the same value initDefaultInfo writes.
     */
    public static void loadInfoFromPreFerences(SharedPreferences preferences,TechSettingInfoList techSettingInfoList) {
        techSettingInfoList.setChartCount(preferences.getInt(UserKeys.MAIN_SUB_CHART_COUNT,1));
    }


    // 初期化
    private static void initAllDefaultInfo(Context context) {
        // Writes defaults into the main file and all four chart files, replacing any stored keys
        // of the same names; index 0 to 3 picks which entry of the chart currency list becomes
        // each chart's symbol.
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserKeys.MAIN_CHART_PARAM, MODE_PRIVATE);
        initDefaultInfo(sharedPreferences);
        sharedPreferences = context.getSharedPreferences(UserKeys.CHART_1_PARAM, MODE_PRIVATE);
        initDefaultOneChartInfo(sharedPreferences,0, context);
        sharedPreferences = context.getSharedPreferences(UserKeys.CHART_2_PARAM, MODE_PRIVATE);
        initDefaultOneChartInfo(sharedPreferences,1, context);
        sharedPreferences = context.getSharedPreferences(UserKeys.CHART_3_PARAM, MODE_PRIVATE);
        initDefaultOneChartInfo(sharedPreferences,2, context);
        sharedPreferences = context.getSharedPreferences(UserKeys.CHART_4_PARAM, MODE_PRIVATE);
        initDefaultOneChartInfo(sharedPreferences, 3, context);
    }

    // 読み込み
    public static TechSettingInfoList loadAllTechSettingInfo(Context context) {
        // The method adds four TechSettingInfo entries, one per chart file, whatever the stored
        // chart count says.
        TechSettingInfoList techSettingInfoList = new TechSettingInfoList();

        SharedPreferences sharedPreferences = context.getSharedPreferences(UserKeys.MAIN_CHART_PARAM, MODE_PRIVATE);

        // Init the default values if there is no data yet
        if(sharedPreferences.getAll().isEmpty()) {
            // Only the main file is checked. If it holds any key, the chart files are read as they
            // are, and missing keys fall back to the defaults inside loadInfoByOneChart.
            initAllDefaultInfo(context);
        }


        // This instance was obtained before seeding, but getSharedPreferences hands back the same
        // cached object per name and apply has already updated it in memory, so the seeded count
        // is visible here.
        loadInfoFromPreFerences(sharedPreferences,techSettingInfoList);


        // Loop index i selects file CHART_(i+1)_PARAM and is also passed as the chart index, which
        // loadInfoByOneChart uses to pick a replacement product when the stored symbol is not a
        // chart currency.
        for (int i = 0; i < 4; ++i) {
            switch (i) {
                case 0 :
                    sharedPreferences = context.getSharedPreferences(UserKeys.CHART_1_PARAM, MODE_PRIVATE);
                    break;
                case 1 :
                    sharedPreferences = context.getSharedPreferences(UserKeys.CHART_2_PARAM, MODE_PRIVATE);
                    break;
                case 2 :
                    sharedPreferences = context.getSharedPreferences(UserKeys.CHART_3_PARAM, MODE_PRIVATE);
                    break;
                case 3 :
                    sharedPreferences = context.getSharedPreferences(UserKeys.CHART_4_PARAM, MODE_PRIVATE);
                    break;
            }

            TechSettingInfo techSettingInfo = new TechSettingInfo();
            loadInfoByOneChart(sharedPreferences, techSettingInfo, context,i);
            // Entries are appended in loop order, so list position i always pairs with file
            // CHART_(i+1)_PARAM, the same pairing saveAllSettingParam uses.
            techSettingInfoList.getList().add(techSettingInfo);
        }

        return techSettingInfoList;
    }


    /**
     * Writes one chart's default settings. These are 60 candles, Bid side, and the currency at
     * chartIndex in FXCommonUtil.getChartCurrencyList as the symbol, with a chart type chosen by
     * currency kind. The chart area gets SMA 15/45/75, the tech area MACD 12/26/9, the no-time
     * area PF 20, and trend-line drawing is off. The currency list must hold more than chartIndex
     * entries. Chart area slots 4 and 5 are not written, so in a file lacking them loading adds
     * nothing for those slots.
     */
    public static void initDefaultOneChartInfo(SharedPreferences preferences,int chartIndex,Context context) {
        List<String> currencies = FXCommonUtil.getChartCurrencyList(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UserKeys.DISP_CANDLE_COUNT,60);
        String symbolName = currencies.get(chartIndex);
        editor.putString(UserKeys.SYMBOL_NAME, symbolName);
        editor.putString(UserKeys.BID_ASK_TYPE, "Bid");
        // Chart type is stored as the enum ordinal. A currency for which isResetCurrency is true
        // starts on DAILY, any other on MINUTE_30. Reordering ChartTypeEnum would change what
        // already stored ordinals mean.
        if (OvalChartMessageUtil.isResetCurrency(symbolName)) {
            editor.putInt(UserKeys.CHART_TYPE, Common.ChartTypeEnum.DAILY.ordinal());
        } else {
            editor.putInt(UserKeys.CHART_TYPE, Common.ChartTypeEnum.MINUTE_30.ordinal());
        }
        // Time-based mode by default; loadInfoByOneChart uses this flag to choose the chart type
        // fallback and the replacement chart type.
        editor.putBoolean(UserKeys.IS_TIME_TECH,true);

        // Init Tech param
        editor.putString(UserKeys.CHART_AREA_TECH_NAME, "tech_name_sma");
        // Each sub slot pairs a name with one float; loadInfoByOneChart turns every slot whose
        // name is present into a TechParam holding that single value.
        editor.putString(UserKeys.CHART_AREA_SUB_NAME_1, "sub_tech_name_sma_1");
        editor.putFloat(UserKeys.CHART_AREA_SUB_PARAM_1,TechParameters.PARAM_SMA_1);
        editor.putString(UserKeys.CHART_AREA_SUB_NAME_2, "sub_tech_name_sma_2");
        editor.putFloat(UserKeys.CHART_AREA_SUB_PARAM_2,TechParameters.PARAM_SMA_2);
        editor.putString(UserKeys.CHART_AREA_SUB_NAME_3,"sub_tech_name_sma_3");
        editor.putFloat(UserKeys.CHART_AREA_SUB_PARAM_3,TechParameters.PARAM_SMA_3);
        editor.putString(UserKeys.TECH_AREA_TECH_NAME, "tech_name_macd");
        editor.putString(UserKeys.TECH_AREA_SUB_NAME_1, "sub_tech_name_macd");
        editor.putFloat(UserKeys.TECH_AREA_SUB_PARAM_1,TechParameters.PARAM_MACD_SHORT);

        // Slots 1 and 2 share the name sub_tech_name_macd. This matches saveInfoByOneChart, which
        // writes one slot per parameter value, so a sub-technique with two values fills two
        // consecutive slots under its own name.
        editor.putString(UserKeys.TECH_AREA_SUB_NAME_2, "sub_tech_name_macd");
        editor.putFloat(UserKeys.TECH_AREA_SUB_PARAM_2,TechParameters.PARAM_MACD_LONG);

        editor.putString(UserKeys.TECH_AREA_SUB_NAME_3, "sub_tech_name_macd_signal");
        editor.putFloat(UserKeys.TECH_AREA_SUB_PARAM_3,TechParameters.PARAM_MACD_SIGNAL);

        editor.putString(UserKeys.NO_TIME_TECH_NAME,"tech_name_pf");
        editor.putString(UserKeys.NO_TIME_SUB_NAME,"sub_tech_name_pf");
        editor.putFloat(UserKeys.NO_TIME_SUB_PARAM,TechParameters.PARAM_PF);


        // Trend-line defaults are: not drawn, draw-all and trade-flag on, auto setting off, 30
        // standard days. loadInfoByOneChart uses the same fallbacks for missing keys.
        editor.putBoolean(UserKeys.TREND_IS_DRAW,false);
        editor.putBoolean(UserKeys.TREND_IS_DRAW_ALL, true);
        editor.putBoolean(UserKeys.TREND_IS_DRAW_TRADE_FLAG, true);
        editor.putBoolean(UserKeys.TREND_IS_AUTO_SETTING, false);
        editor.putInt(UserKeys.TREND_STD_DAYS,30);

        editor.apply();
    }

    /**
     * Fills techSettingInfo from one chart file. It creates the TechInfo list if null and clears
     * it before refilling, so calling it twice on the same object does not duplicate entries. It
     * appends exactly four TechInfo objects in a fixed order that saveInfoByOneChart relies on by
     * index. chartIndex is used only when the stored symbol is not in the chart currency list.
     */
    public static void loadInfoByOneChart(SharedPreferences preferences, TechSettingInfo techSettingInfo,Context context,int chartIndex) {
        if (techSettingInfo.getTechInfos() == null) {
            techSettingInfo.setTechInfos(new ArrayList<TechInfo>());
        }

        // Missing keys fall back to the values initDefaultOneChartInfo writes, such as 60 candles
        // here and Bid for the side.
        techSettingInfo.setDispCandleCount(preferences.getInt(UserKeys.DISP_CANDLE_COUNT,60));

        boolean isTimeTech = preferences.getBoolean(UserKeys.IS_TIME_TECH, true);
        techSettingInfo.setTimeTech(isTimeTech);

        String symbolName = preferences.getString(UserKeys.SYMBOL_NAME, "NKY/JPY");
        // When the stored symbol is still one of the chart currencies, the stored chart type
        // ordinal is kept, subject to the reset-currency floor below.
        if (FXCommonUtil.containsChartCurrency(symbolName, context)) {
            Common.ChartTypeEnum[] enums = Common.ChartTypeEnum.values();
            // The fallback ordinal for a missing CHART_TYPE depends on the mode: 0 for a reset
            // currency or a non-time chart, 3 otherwise. The value indexes ChartTypeEnum.values(),
            // so it has to stay below the enum's length.
            int typeIndex = OvalChartMessageUtil.isResetCurrency(symbolName) || !isTimeTech ? preferences.getInt(UserKeys.CHART_TYPE, 0) : preferences.getInt(UserKeys.CHART_TYPE, 3);

            // Reset currencies use chart type index 7 or above
            if (typeIndex < 7 && OvalChartMessageUtil.isResetCurrency(symbolName)) {
                // Example: a reset currency stored with ordinal 3 is raised to 7 here, while one
                // stored with 9 keeps 9; other currencies keep whatever was stored.
                typeIndex = 7;
            }

            techSettingInfo.setChartType(enums[typeIndex]);

        } else {
            // The stored symbol is not in the chart currency list, so it is replaced by the
            // product at chartIndex in ProductsInfo's chart product list. The stored chart type is
            // then ignored: MINUTE_30 for a non-reset currency in time mode, DAILY in every other
            // case. The product list must have more than chartIndex entries.
            symbolName = ProductsInfo.getInstance().getChartAllProductData().get(chartIndex).getCurrencyPair();
            if (!(OvalChartMessageUtil.isResetCurrency(symbolName)) && isTimeTech) {
                techSettingInfo.setChartType(Common.ChartTypeEnum.MINUTE_30);
            } else {
                techSettingInfo.setChartType(Common.ChartTypeEnum.DAILY);
            }

        }

        // A replacement symbol is set on the object only; the file keeps the old one until
        // saveInfoByOneChart writes this object back.
        techSettingInfo.setSymbolName(symbolName);
        techSettingInfo.setSide(preferences.getString(UserKeys.BID_ASK_TYPE, "Bid"));

        techSettingInfo.getTechInfos().clear();

            // load the chart tech
            String techName = preferences.getString(UserKeys.CHART_AREA_TECH_NAME, "tech_name_none");
            // Entry 0, the chart area. A missing name yields tech_name_none; up to five name/value
            // slots are then read in slot order.
            TechInfo techInfo = new TechInfo(techName);
            techSettingInfo.getTechInfos().add(techInfo);

            String subTechName = preferences.getString(UserKeys.CHART_AREA_SUB_NAME_1, null);
            // A slot whose name exists but whose value is missing gets 0. A slot with no name is
            // skipped entirely, whatever value is stored. Floats are widened to double.
            double subTechParam = preferences.getFloat(UserKeys.CHART_AREA_SUB_PARAM_1, 0);
            // A fresh TechParam is created for every slot and holds just one value, so no two
            // slots share a parameter list.
            TechParam techParam = new TechParam();
            if (subTechName != null) {
                techParam.getParamList().add(subTechParam);
                techInfo.addSubTechParam(subTechName, techParam);
            }

            subTechName = preferences.getString(UserKeys.CHART_AREA_SUB_NAME_2, null);
            subTechParam = preferences.getFloat(UserKeys.CHART_AREA_SUB_PARAM_2, 0);
            techParam = new TechParam();
            if (subTechName != null) {
                techParam.getParamList().add(subTechParam);
                techInfo.addSubTechParam(subTechName, techParam);
            }

            subTechName = preferences.getString(UserKeys.CHART_AREA_SUB_NAME_3, null);
            subTechParam = preferences.getFloat(UserKeys.CHART_AREA_SUB_PARAM_3, 0);
            techParam = new TechParam();
            if (subTechName != null) {
                techParam.getParamList().add(subTechParam);
                techInfo.addSubTechParam(subTechName, techParam);
            }

            subTechName = preferences.getString(UserKeys.CHART_AREA_SUB_NAME_4, null);
            subTechParam = preferences.getFloat(UserKeys.CHART_AREA_SUB_PARAM_4, 0);
            techParam = new TechParam();
            if (subTechName != null) {
                techParam.getParamList().add(subTechParam);
                techInfo.addSubTechParam(subTechName, techParam);
            }

            subTechName = preferences.getString(UserKeys.CHART_AREA_SUB_NAME_5, null);
            subTechParam = preferences.getFloat(UserKeys.CHART_AREA_SUB_PARAM_5, 0);
            techParam = new TechParam();
            if (subTechName != null) {
                techParam.getParamList().add(subTechParam);
                techInfo.addSubTechParam(subTechName, techParam);
            }

            // tech area technique
            techName = preferences.getString(UserKeys.TECH_AREA_TECH_NAME, "tech_name_none");

            // Entry 1, the tech area, read from up to three slots; a missing name yields
            // tech_name_none.
            techInfo = new TechInfo(techName);
            techSettingInfo.getTechInfos().add(techInfo);

            // load the tech sub technique
            subTechName = preferences.getString(UserKeys.TECH_AREA_SUB_NAME_1, null);
            subTechParam = preferences.getFloat(UserKeys.TECH_AREA_SUB_PARAM_1, 0);
            techParam = new TechParam();
            if (subTechName != null) {
                techParam.getParamList().add(subTechParam);
                techInfo.addSubTechParam(subTechName, techParam);
            }

            subTechName = preferences.getString(UserKeys.TECH_AREA_SUB_NAME_2, null);
            subTechParam = preferences.getFloat(UserKeys.TECH_AREA_SUB_PARAM_2, 0);
            techParam = new TechParam();
            if (subTechName != null) {
                techParam.getParamList().add(subTechParam);
                techInfo.addSubTechParam(subTechName, techParam);
            }

            subTechName = preferences.getString(UserKeys.TECH_AREA_SUB_NAME_3, null);
            subTechParam = preferences.getFloat(UserKeys.TECH_AREA_SUB_PARAM_3, 0);
            techParam = new TechParam();
            if (subTechName != null) {
                techParam.getParamList().add(subTechParam);
                techInfo.addSubTechParam(subTechName, techParam);
            }

            // no time area technique
            techName = preferences.getString(UserKeys.NO_TIME_TECH_NAME, "tech_name_pf");
            // Entry 2, the no-time area, with a single slot; its fallback name is tech_name_pf
            // rather than none.
            techInfo = new TechInfo(techName);
            techSettingInfo.getTechInfos().add(techInfo);

            // load the no time sub technique
            subTechName = preferences.getString(UserKeys.NO_TIME_SUB_NAME, null);
            subTechParam = preferences.getFloat(UserKeys.NO_TIME_SUB_PARAM, 0);
            techParam = new TechParam();
            if (subTechName != null) {
                techParam.getParamList().add(subTechParam);
                techInfo.addSubTechParam(subTechName, techParam);
            }

        boolean isDrawTrend = preferences.getBoolean(UserKeys.TREND_IS_DRAW,false);
        // Entry 3 always carries the fixed name tech_name_trend_line, whatever is stored. Its four
        // flags come straight from booleans in the file.
        techInfo = new TechInfo("tech_name_trend_line");
        techInfo.setDrawTrendLine(isDrawTrend);
        techSettingInfo.getTechInfos().add(techInfo);

        boolean isTrendDrawAll = preferences.getBoolean(UserKeys.TREND_IS_DRAW_ALL, true);
        techInfo.setTrendLineDrawAll(isTrendDrawAll);

        boolean isTrendLineDrawCurrentFlag = preferences.getBoolean(UserKeys.TREND_IS_DRAW_TRADE_FLAG, true);
        techInfo.setTrendLineDrawTradeFlag(isTrendLineDrawCurrentFlag);

        boolean isTrendLineAutoSetting = preferences.getBoolean(UserKeys.TREND_IS_AUTO_SETTING, false);
        techInfo.setTrendLineAutoSetting(isTrendLineAutoSetting);

        int trendStdDay = preferences.getInt(UserKeys.TREND_STD_DAYS, 30);
        // The standard-day count goes in as a one-value TechParam under sub_tech_name_trend_line,
        // replacing the whole sub-parameter map. saveInfoByOneChart reads it back by that key at
        // index 0. Example: a stored 30 becomes 30.0 here and is cast back to 30 on save.
        Map<String, TechParam> techParamMap = new HashMap<>();
        TechParam param = new TechParam();
        param.getParamList().add((double) trendStdDay);
        techParamMap.put("sub_tech_name_trend_line", param);
        techInfo.setSubTechParams(techParamMap);

    }




    /**
     * Writes only the chart count to the main file; the per-chart files are written by
     * saveInfoByOneChart.
     */
    public static void saveInfoToPreferences(SharedPreferences preferences, TechSettingInfoList techSettingInfoList) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UserKeys.MAIN_SUB_CHART_COUNT, techSettingInfoList.getChartCount());
        editor.apply();
    }

    /**
     * Rewrites one chart file from techSettingInfo. Its TechInfo list must hold at least four
     * entries in the load order, and the trend-line entry must contain sub_tech_name_trend_line
     * with a value at index 0.
     */
    public static void saveInfoByOneChart(SharedPreferences preferences, TechSettingInfo techSettingInfo) {
        SharedPreferences.Editor editor = preferences.edit();
        // When the edit is applied, clear runs before any put, so slots the current settings do
        // not fill vanish from the file. For example, if the chart area now holds two parameter
        // values, slots 3 to 5 are gone, and a later load finds no names there.
        editor.clear();
        editor.putInt(UserKeys.DISP_CANDLE_COUNT, techSettingInfo.getDispCandleCount());
        editor.putString(UserKeys.SYMBOL_NAME, techSettingInfo.getSymbolName());
        editor.putString(UserKeys.BID_ASK_TYPE,techSettingInfo.getSide());
        // Stored as ordinal, the form loadInfoByOneChart indexes back into ChartTypeEnum.values().
        editor.putInt(UserKeys.CHART_TYPE, techSettingInfo.getChartType().ordinal());
        editor.putBoolean(UserKeys.IS_TIME_TECH, techSettingInfo.isTimeTech());

            TechInfo techInfo = techSettingInfo.getTechInfos().get(0);


            // save the chart area technique
            editor.putString(UserKeys.CHART_AREA_TECH_NAME, techInfo.getTechName());

            // count numbers slots from 1 and advances once per parameter value, not once per name,
            // following the iteration order of getSubTechParams(). A name with two values
            // therefore fills slots 1 and 2 with the same name. Values past slot 5 match no case
            // and are not written.
            int count = 1;
            for(String subTechName : techInfo.getSubTechParams().keySet()) {
                for (double paramValue : techInfo.getSubTechParam(subTechName).getParamList()) {
                    // SharedPreferences has no double type, so values are narrowed to float and
                    // anything float cannot hold exactly is rounded.
                    float param = (float)paramValue;
                    switch (count) {
                        case 1:
                            editor.putString(UserKeys.CHART_AREA_SUB_NAME_1,subTechName);
                            editor.putFloat(UserKeys.CHART_AREA_SUB_PARAM_1,param);
                            break;
                        case 2:
                            editor.putString(UserKeys.CHART_AREA_SUB_NAME_2,subTechName);
                            editor.putFloat(UserKeys.CHART_AREA_SUB_PARAM_2,param);
                            break;
                        case 3:
                            editor.putString(UserKeys.CHART_AREA_SUB_NAME_3,subTechName);
                            editor.putFloat(UserKeys.CHART_AREA_SUB_PARAM_3,param);
                            break;
                        case 4:
                            editor.putString(UserKeys.CHART_AREA_SUB_NAME_4,subTechName);
                            editor.putFloat(UserKeys.CHART_AREA_SUB_PARAM_4,param);
                            break;
                        case 5:
                            editor.putString(UserKeys.CHART_AREA_SUB_NAME_5,subTechName);
                            editor.putFloat(UserKeys.CHART_AREA_SUB_PARAM_5,param);
                            break;
                    }
                    count++;
                }
            }

            // save the tech area technique
            count = 1;
            // Tech area, entry 1: same numbering, but with only three slots, so a fourth and later
            // value is not written.
            techInfo = techSettingInfo.getTechInfos().get(1);
            editor.putString(UserKeys.TECH_AREA_TECH_NAME, techInfo.getTechName());
            for(String subTechName : techInfo.getSubTechParams().keySet()) {
                for (double paramValue : techInfo.getSubTechParam(subTechName).getParamList()) {
                    float param = (float)paramValue;
                    switch (count) {
                        case 1:
                            editor.putString(UserKeys.TECH_AREA_SUB_NAME_1,subTechName);
                            editor.putFloat(UserKeys.TECH_AREA_SUB_PARAM_1,param);
                            break;
                        case 2:
                            editor.putString(UserKeys.TECH_AREA_SUB_NAME_2,subTechName);
                            editor.putFloat(UserKeys.TECH_AREA_SUB_PARAM_2,param);
                            break;
                        case 3:
                            editor.putString(UserKeys.TECH_AREA_SUB_NAME_3,subTechName);
                            editor.putFloat(UserKeys.TECH_AREA_SUB_PARAM_3,param);
                            break;
                    }
                    count++;
                }
            }


            // no time technique
            count = 1;
            // No-time area, entry 2: only the first key in iteration order is saved, and only its
            // value at index 0. The break after the first pass ends the loop, so the switch only
            // ever sees count 1.
            techInfo = techSettingInfo.getTechInfos().get(2);
            editor.putString(UserKeys.NO_TIME_TECH_NAME, techInfo.getTechName());

            for(String subTechName : techInfo.getSubTechParams().keySet()) {
                // getParamByIndex(0) requires the first sub-technique of this entry to hold at
                // least one value.
                float param = (float) techInfo.getSubTechParam(subTechName).getParamByIndex(0);
                    switch (count) {
                        case 1:
                            editor.putString(UserKeys.NO_TIME_SUB_NAME,subTechName);
                            editor.putFloat(UserKeys.NO_TIME_SUB_PARAM,param);
                            break;
                    }
                    count++;
                break;
            }


            // save the is draw trend line
            techInfo = techSettingInfo.getTechInfos().get(3);
            // Trend-line settings come from entry 3. That entry's tech name is not stored, because
            // loading always rebuilds it as tech_name_trend_line.
            editor.putBoolean(UserKeys.TREND_IS_DRAW, techInfo.isDrawTrendLine());
            editor.putBoolean(UserKeys.TREND_IS_DRAW_ALL, techInfo.isTrendLineDrawAll());
            editor.putBoolean(UserKeys.TREND_IS_DRAW_TRADE_FLAG, techInfo.isTrendLineDrawTradeFlag());
            editor.putBoolean(UserKeys.TREND_IS_AUTO_SETTING, techInfo.isTrendLineAutoSetting());
        // The cast truncates toward zero, so 30.7 days would be stored as 30.
        int trendStd = (int) techInfo.getSubTechParam("sub_tech_name_trend_line").getParamByIndex(0);
        editor.putInt(UserKeys.TREND_STD_DAYS, trendStd);


        editor.apply();
    }

    /**
     * Opens the indicator parameter file for chart index i (0 to 3) and seeds it with
     * TechParameters defaults when it has no keys. Any other index returns null without touching
     * storage.
     */
    public static SharedPreferences getSettingParameter(Context context, int i) {
        SharedPreferences sharedPreferences = null;
        if (i == 0) {
            sharedPreferences = context.getSharedPreferences(ParamFactoryKeys.SETTING_PARAM_CHART_1, MODE_PRIVATE);
        } else if (i == 1) {
            sharedPreferences = context.getSharedPreferences(ParamFactoryKeys.SETTING_PARAM_CHART_2, MODE_PRIVATE);
        } else if (i == 2) {
            sharedPreferences = context.getSharedPreferences(ParamFactoryKeys.SETTING_PARAM_CHART_3, MODE_PRIVATE);
        } else if (i == 3) {
            sharedPreferences = context.getSharedPreferences(ParamFactoryKeys.SETTING_PARAM_CHART_4, MODE_PRIVATE);
        }
        // The null check covers indexes outside 0 to 3. A file with at least one key is returned
        // as it is, with no default filled in for keys it lacks.
        if (sharedPreferences != null && sharedPreferences.getAll().isEmpty()) {
            initParameter(sharedPreferences);
        }
        return sharedPreferences;
    }


    /**
     * Writes the TechParameters default under the matching ParamFactoryKeys key for each indicator
     * listed below, overwriting stored values for those keys. apply makes them visible in memory
     * before the caller reads them.
     */
    public static void initParameter(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(ParamFactoryKeys.PARAM_SMA_1, TechParameters.PARAM_SMA_1);
        editor.putFloat(ParamFactoryKeys.PARAM_SMA_2, TechParameters.PARAM_SMA_2);
        editor.putFloat(ParamFactoryKeys.PARAM_SMA_3, TechParameters.PARAM_SMA_3);

        editor.putFloat(ParamFactoryKeys.PARAM_EMA_1, TechParameters.PARAM_EMA_1);
        editor.putFloat(ParamFactoryKeys.PARAM_EMA_2, TechParameters.PARAM_EMA_2);
        editor.putFloat(ParamFactoryKeys.PARAM_EMA_3, TechParameters.PARAM_EMA_3);

        editor.putFloat(ParamFactoryKeys.PARAM_WMA_1, TechParameters.PARAM_WMA_1);
        editor.putFloat(ParamFactoryKeys.PARAM_WMA_2, TechParameters.PARAM_WMA_2);
        editor.putFloat(ParamFactoryKeys.PARAM_WMA_3, TechParameters.PARAM_WMA_3);

        editor.putFloat(ParamFactoryKeys.PARAM_ICHIMOKU_CONVERT, TechParameters.PARAM_ICHIMOKU_CONVERT);
        editor.putFloat(ParamFactoryKeys.PARAM_ICHIMOKU_REFERENCE, TechParameters.PARAM_ICHIMOKU_REFERENCE);
        editor.putFloat(ParamFactoryKeys.PARAM_ICHIMOKU_SENKOU, TechParameters.PARAM_ICHIMOKU_SENKOU);
        editor.putFloat(ParamFactoryKeys.PARAM_ICHIMOKU_CHIKOU, TechParameters.PARAM_ICHIMOKU_CHIKOU);

        editor.putFloat(ParamFactoryKeys.PARAM_BOLLINGER_BAND_MA, TechParameters.PARAM_BOLLINGER_BAND_MA);
        editor.putFloat(ParamFactoryKeys.PARAM_BOLLINGER_BAND_PLUS, TechParameters.PARAM_BOLLINGER_BAND_PLUS);
        editor.putFloat(ParamFactoryKeys.PARAM_BOLLINGER_BAND_MINUS, TechParameters.PARAM_BOLLINGER_BAND_MINUS);

        editor.putFloat(ParamFactoryKeys.PARAM_ENVELOPE_MA, TechParameters.PARAM_ENVELOPE_MA);
        editor.putFloat(ParamFactoryKeys.PARAM_ENVELOPE_PLUS, TechParameters.PARAM_ENVELOPE_PLUS);
        editor.putFloat(ParamFactoryKeys.PARAM_ENVELOPE_MINUS, TechParameters.PARAM_ENVELOPE_MINUS);

        editor.putFloat(ParamFactoryKeys.PARAM_VOLUME_BY_PRICE, TechParameters.PARAM_VOLUME_BY_PRICE);
        editor.putFloat(ParamFactoryKeys.PARAM_VOLATILITY_SYSTEM_VSH, TechParameters.PARAM_VOLATILITY_SYSTEM_VSH);
        editor.putFloat(ParamFactoryKeys.PARAM_VOLATILITY_SYSTEM_VSL, TechParameters.PARAM_VOLATILITY_SYSTEM_VSL);
        editor.putFloat(ParamFactoryKeys.PARAM_DMI_DI, TechParameters.PARAM_DMI_DI);
        editor.putFloat(ParamFactoryKeys.PARAM_DMI_ADX, TechParameters.PARAM_DMI_ADX);
        editor.putFloat(ParamFactoryKeys.PARAM_MAER, TechParameters.PARAM_MAER);
        editor.putFloat(ParamFactoryKeys.PARAM_MACD_SHORT, TechParameters.PARAM_MACD_SHORT);
        editor.putFloat(ParamFactoryKeys.PARAM_MACD_LONG, TechParameters.PARAM_MACD_LONG);
        editor.putFloat(ParamFactoryKeys.PARAM_MACD_SIGNAL, TechParameters.PARAM_MACD_SIGNAL);
        editor.putFloat(ParamFactoryKeys.PARAM_PSYCHOLOGICAL, TechParameters.PARAM_PSYCHOLOGICAL);

        editor.putFloat(ParamFactoryKeys.PARAM_RSI, TechParameters.PARAM_RSI);
        editor.putFloat(ParamFactoryKeys.PARAM_RCI, TechParameters.PARAM_RCI);
        editor.putFloat(ParamFactoryKeys.PARAM_STOCHASTICS, TechParameters.PARAM_STOCHASTICS);
        editor.putFloat(ParamFactoryKeys.PARAM_STOCHASTICS_SLOW, TechParameters.PARAM_STOCHASTICS_SLOW);

        editor.putFloat(ParamFactoryKeys.PARAM_VOLUME_RATIO_1, TechParameters.PARAM_VOLUME_RATIO_1);
        editor.putFloat(ParamFactoryKeys.PARAM_VOLUME_RATIO_2, TechParameters.PARAM_VOLUME_RATIO_2);
        editor.putFloat(ParamFactoryKeys.PARAM_AB_RATIO, TechParameters.PARAM_AB_RATIO);
        editor.putFloat(ParamFactoryKeys.PARAM_MOMENTUM, TechParameters.PARAM_MOMENTUM);
        editor.putFloat(ParamFactoryKeys.PARAM_ROC, TechParameters.PARAM_ROC);
        editor.putFloat(ParamFactoryKeys.PARAM_OSCILLATOR, TechParameters.PARAM_OSCILLATOR);
        editor.putFloat(ParamFactoryKeys.PARAM_CCI, TechParameters.PARAM_CCI);
        editor.putFloat(ParamFactoryKeys.PARAM_PF, TechParameters.PARAM_PF);
        editor.putFloat(ParamFactoryKeys.PARAM_SINNE, TechParameters.PARAM_SINNE);
        editor.putFloat(ParamFactoryKeys.PARAM_KAGI, TechParameters.PARAM_KAGI);
        editor.putFloat(ParamFactoryKeys.PARAM_RW, TechParameters.PARAM_RW);
        editor.apply();
    }

    /**
     * Writes the chart count to the main file, then saves the first getChartCount() charts to
     * CHART_1_PARAM upward in list order. Chart files from position count onward are left as they
     * were, so a chart hidden by lowering the count keeps its old settings for the next load. The
     * list must hold at least getChartCount() entries.
     */
    public static void saveAllSettingParam(Context context, TechSettingInfoList techSettingInfoList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserKeys.MAIN_CHART_PARAM, MODE_PRIVATE);
        saveInfoToPreferences(sharedPreferences, techSettingInfoList);
        for (int i = 0; i < techSettingInfoList.getChartCount(); ++i) {

            switch (i) {
                case 0 :
                    sharedPreferences = context.getSharedPreferences(UserKeys.CHART_1_PARAM, MODE_PRIVATE);
                    break;
                case 1 :
                    sharedPreferences = context.getSharedPreferences(UserKeys.CHART_2_PARAM, MODE_PRIVATE);
                    break;
                case 2 :
                    sharedPreferences = context.getSharedPreferences(UserKeys.CHART_3_PARAM, MODE_PRIVATE);
                    break;
                case 3 :
                    sharedPreferences = context.getSharedPreferences(UserKeys.CHART_4_PARAM, MODE_PRIVATE);
                    break;
            }

            saveInfoByOneChart(sharedPreferences,techSettingInfoList.getList().get(i));
        }
    }

    /**
     * Key names used inside the indicator parameter files, followed by the names of those four
     * files. getSettingParameter maps chart index 0 to 3 onto SETTING_PARAM_CHART_1 to _4.
     */
    public static class ParamFactoryKeys {
        public static final String PARAM_SMA_1 = "param_sma_1";
        public static final String PARAM_SMA_2 = "param_sma_2";
        public static final String PARAM_SMA_3 = "param_sma_3";

        public static final String PARAM_EMA_1 = "param_ema_1";
        public static final String PARAM_EMA_2 = "param_ema_2";
        public static final String PARAM_EMA_3 = "param_ema_3";

        public static final String PARAM_WMA_1 = "param_wma_1";
        public static final String PARAM_WMA_2 = "param_wma_2";
        public static final String PARAM_WMA_3 = "param_wma_3";

        public static final String PARAM_ICHIMOKU_CONVERT = "param_ichimoku_convert";
        public static final String PARAM_ICHIMOKU_REFERENCE = "param_ichimoku_reference";
        public static final String PARAM_ICHIMOKU_SENKOU = "param_ichimoku_senkou";
        public static final String PARAM_ICHIMOKU_CHIKOU = "param_ichimoku_chikou";

        public static final String PARAM_BOLLINGER_BAND_MA = "param_bollinger_band_ma";
        public static final String PARAM_BOLLINGER_BAND_PLUS = "param_bollinger_band_plus";
        public static final String PARAM_BOLLINGER_BAND_MINUS = "param_bollinger_band_minus";

        public static final String PARAM_ENVELOPE_MA = "param_envelope_ma";
        public static final String PARAM_ENVELOPE_PLUS = "param_envelope_plus";
        public static final String PARAM_ENVELOPE_MINUS = "param_envelope_minus";

        public static final String PARAM_VOLUME_BY_PRICE = "param_volume_by_price";
        public static final String PARAM_ATR = "param_atr";

        public static final String PARAM_VOLATILITY_SYSTEM_VSH = "param_volatility_system_vsh";
        public static final String PARAM_VOLATILITY_SYSTEM_VSL = "param_volatility_system_vsl";

        public static final String PARAM_DMI_DI = "param_dmi_di";
        public static final String PARAM_DMI_ADX = "param_dmi_adx";

        public static final String PARAM_MAER = "param_maer";

        public static final String PARAM_MACD_SHORT = "param_macd_short";
        public static final String PARAM_MACD_LONG = "param_macd_long";
        public static final String PARAM_MACD_SIGNAL = "param_macd_signal";

        public static final String PARAM_PSYCHOLOGICAL = "param_psychological";

        public static final String PARAM_RSI = "param_rsi";
        public static final String PARAM_RCI = "param_rci";
        public static final String PARAM_STOCHASTICS = "param_stochastics";
        public static final String PARAM_STOCHASTICS_SLOW = "param_stochastics_slow";

        public static final String PARAM_VOLUME_RATIO_1 = "param_volume_ratio_1";
        public static final String PARAM_VOLUME_RATIO_2 = "param_volume_ratio_2";
        public static final String PARAM_AB_RATIO = "param_ab_ratio";
        public static final String PARAM_MOMENTUM = "param_momentum";
        public static final String PARAM_ROC = "param_roc";
        public static final String PARAM_OSCILLATOR = "param_oscillator";
        public static final String PARAM_CCI = "param_CCI";

        public static final String PARAM_PF = "param_pf";
        public static final String PARAM_SINNE = "param_sinne";

        public static final String PARAM_KAGI = "param_kagi";
        public static final String PARAM_RW = "param_rw";


        /**
         * These file names differ from the UserKeys chart files, so indicator parameters and chart
         * layout settings live in separate SharedPreferences.
         */
        public static final String SETTING_PARAM_CHART_1 = "setting_param_chart_1_new";
        public static final String SETTING_PARAM_CHART_2 = "setting_param_chart_2_new";
        public static final String SETTING_PARAM_CHART_3 = "setting_param_chart_3_new";
        public static final String SETTING_PARAM_CHART_4 = "setting_param_chart_4_new";

        private ParamFactoryKeys() {
        }
    }

    /**
     * Default indicator values, used both to seed the indicator parameter files and for the
     * sub-technique slots of a new chart. They are floats to match putFloat storage.
     */
    public static class TechParameters {

        public static final float PARAM_SMA_1 = 15.0f;
        public static final float PARAM_SMA_2 = 45.0f;
        public static final float PARAM_SMA_3 = 75.0f;

        public static final float PARAM_EMA_1 = 15.0f;
        public static final float PARAM_EMA_2 = 45.0f;
        public static final float PARAM_EMA_3 = 75.0f;


        public static final float PARAM_WMA_1 = 15.0f;
        public static final float PARAM_WMA_2 = 45.0f;
        public static final float PARAM_WMA_3 = 75.0f;

        public static final float PARAM_ICHIMOKU_CONVERT = 9.0f;
        public static final float PARAM_ICHIMOKU_REFERENCE = 26.0f;
        public static final float PARAM_ICHIMOKU_SENKOU = 26.0f;
        public static final float PARAM_ICHIMOKU_CHIKOU = 26.0f;

        public static final float PARAM_BOLLINGER_BAND_MA = 20.0f;
        public static final float PARAM_BOLLINGER_BAND_PLUS = 1.0f;
        public static final float PARAM_BOLLINGER_BAND_MINUS = 2.0f;

        public static final float PARAM_ENVELOPE_MA = 25.0f;
        public static final float PARAM_ENVELOPE_PLUS = 1.0f;
        public static final float PARAM_ENVELOPE_MINUS = 1.0f;

        public static final float PARAM_VOLUME_BY_PRICE = 20.0f;
        public static final float PARAM_ATR = 20.0f;

        public static final float PARAM_VOLATILITY_SYSTEM_VSH = 5.0f;
        public static final float PARAM_VOLATILITY_SYSTEM_VSL = 2.0f;

        public static final float PARAM_DMI_DI = 14.0f;
        public static final float PARAM_DMI_ADX = 9.0f;

        public static final float PARAM_MAER = 25.0f;

        public static final float PARAM_MACD_SHORT = 12.0f;
        public static final float PARAM_MACD_LONG = 26.0f;
        public static final float PARAM_MACD_SIGNAL = 9.0f;

        public static final float PARAM_PSYCHOLOGICAL = 12.0f;

        public static final float PARAM_RSI = 14.0f;
        public static final float PARAM_RCI = 12.0f;
        public static final float PARAM_STOCHASTICS = 12.0f;
        public static final float PARAM_STOCHASTICS_SLOW = 12.0f;

        public static final float PARAM_VOLUME_RATIO_1 = 25.0f;
        public static final float PARAM_VOLUME_RATIO_2 = 12.0f;
        public static final float PARAM_AB_RATIO = 26.0f;
        public static final float PARAM_MOMENTUM = 25.0f;
        public static final float PARAM_ROC = 25.0f;
        public static final float PARAM_OSCILLATOR = 25.0f;
        public static final float PARAM_CCI = 20.0f;

        public static final float PARAM_PF = 20.0f;
        public static final float PARAM_SINNE = 3.0f;

        public static final float PARAM_KAGI = 2.0f;
        public static final float PARAM_RW = 24.0f;


        private TechParameters() {
        }
    }

    /**
     * File names and key names for the chart layout storage. The main file holds
     * MAIN_SUB_CHART_COUNT, and each CHART_n_PARAM file holds the remaining keys for one chart.
     */
    public static class UserKeys {

        /**
         * Changing any of these strings points the code at different files, so settings stored
         * under the old names would no longer be read.
         */
        public static final String MAIN_CHART_PARAM = "main_chart_param_new";
        public static final String CHART_1_PARAM = "chart_1_param_new";
        public static final String CHART_2_PARAM = "chart_2_param_new";
        public static final String CHART_3_PARAM = "chart_3_param_new";
        public static final String CHART_4_PARAM = "chart_4_param_new";


        /**
         * Read with fallback 1 and written from TechSettingInfoList.getChartCount().
         * saveAllSettingParam uses this value as the number of chart files to rewrite.
         */
        public static final String MAIN_SUB_CHART_COUNT = "main_sub_chart_count";
        public static final String DISP_CANDLE_COUNT = "disp_candle_count";
        public static final String SYMBOL_NAME = "symbol_name";
        public static final String BID_ASK_TYPE = "bid_ask_type";
        public static final String CHART_TYPE = "chart_type";
        public static final String IS_TIME_TECH = "is_time_tech";

        /**
         * Chart area slots run 1 to 5, tech area slots 1 to 3, and the no-time area has a single
         * slot; both load and save stop at these counts.
         */
        public static final String CHART_AREA_TECH_NAME = "chart_area_tech_name";
        public static final String CHART_AREA_SUB_NAME_1 = "chart_area_sub_name_1";
        public static final String CHART_AREA_SUB_PARAM_1 = "chart_area_sub_param_1";
        public static final String CHART_AREA_SUB_NAME_2 = "chart_area_sub_name_2";
        public static final String CHART_AREA_SUB_PARAM_2 = "chart_area_sub_param_2";
        public static final String CHART_AREA_SUB_NAME_3 = "chart_area_sub_name_3";
        public static final String CHART_AREA_SUB_PARAM_3 = "chart_area_sub_param_3";
        public static final String CHART_AREA_SUB_NAME_4 = "chart_area_sub_name_4";
        public static final String CHART_AREA_SUB_PARAM_4 = "chart_area_sub_param_4";
        public static final String CHART_AREA_SUB_NAME_5 = "chart_area_sub_name_5";
        public static final String CHART_AREA_SUB_PARAM_5 = "chart_area_sub_param_5";


        public static final String TECH_AREA_TECH_NAME = "tech_area_tech_name";
        public static final String TECH_AREA_SUB_NAME_1 = "tech_area_sub_name_1";
        public static final String TECH_AREA_SUB_PARAM_1 = "tech_area_sub_param_1";
        public static final String TECH_AREA_SUB_NAME_2 = "tech_area_sub_name_2";
        public static final String TECH_AREA_SUB_PARAM_2 = "tech_area_sub_param_2";
        public static final String TECH_AREA_SUB_NAME_3 = "tech_area_sub_name_3";
        public static final String TECH_AREA_SUB_PARAM_3 = "tech_area_sub_param_3";

        public static final String NO_TIME_TECH_NAME = "no_time_tech_name";
        public static final String NO_TIME_SUB_NAME = "no_time_sub_name";
        public static final String NO_TIME_SUB_PARAM = "no_time_sub_param";


        public static final String TREND_IS_DRAW = "trend_is_draw";
        public static final String TREND_IS_DRAW_ALL = "trend_is_draw_all";
        public static final String TREND_IS_DRAW_TRADE_FLAG = "trend_is_draw_trade_flag";
        public static final String TREND_IS_AUTO_SETTING = "trend_is_auto_setting";
        public static final String TREND_STD_DAYS = "trend_std_days";





        private UserKeys() {
        }

    }
}
