/*
 * Builds chart panes with TechInfoManager.initBlockTech from one fixed four-technique setting,
 * then checks both the pane layout and the values computed on short price series. setting
 * assembles the TechSettingInfo through tech, calc shares the basic series into each pane's
 * ChartData and runs CalcFactory on every TechInfo of that pane in order, and values reads a named
 * series back. Each test builds its own manager, so the time and no-time cases share nothing.
 */
package elnenia.com.stock365.mobile.chart.dataManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.chart.calculator.CalcFactory;

/**
 * The panes TechInfoManager builds from one chart's settings, calculated the way
 * ChartController.calcData does it: each TechInfo's basic series copied into its block, then
 * CalcFactory.
 */
public class TechInfoManagerTest {

    /**
     * Arguments alternate a sub-technique name and a double array; each pair becomes a TechParam
     * whose list holds the array in order, so ("sub_tech_name_macd", {2, 3}) gives parameters 2
     * and 3. An odd count fails with an index error and a wrong type with a ClassCastException.
     */
    private static TechInfo tech(String techName, Object... subTechAndValues) {
        TechInfo ti = new TechInfo(techName);
        for (int i = 0; i < subTechAndValues.length; i += 2) {
            TechParam tp = new TechParam();
            for (double v : (double[]) subTechAndValues[i + 1]) {
                tp.getParamList().add(v);
            }
            ti.addSubTechParam((String) subTechAndValues[i], tp);
        }
        return ti;
    }

    /** The four settings ParameterManager loads: chart area, indicator, no-time, trend line. */
    private static TechSettingInfo setting(boolean timeTech) {
        TechSettingInfo tsi = new TechSettingInfo();
        tsi.setTimeTech(timeTech);
        tsi.addTechInfo(tech("tech_name_sma", "sub_tech_name_sma_1", new double[]{3}, "sub_tech_name_sma_2", new double[]{2}));
        tsi.addTechInfo(tech("tech_name_macd", "sub_tech_name_macd", new double[]{2, 3}, "sub_tech_name_macd_signal", new double[]{2}));
        tsi.addTechInfo(tech("tech_name_pf", "sub_tech_name_pf", new double[]{1}));
        tsi.addTechInfo(tech("tech_name_trend_line", "sub_tech_name_trend_line", new double[]{30}));
        return tsi;
    }

    /**
     * Close and open get the same values, and start_date counts up from 20240101, one per close.
     * All TechInfos of a pane write into one ChartData, and panes are calculated in getBlockList
     * order.
     */
    private static Map<String, ChartData> calc(TechInfoManager manager, double... closes) {
        ChartData basic = new ChartData();
        DataValue close = basic.newData("close");
        DataValue open = basic.newData("open");
        DataValue date = basic.newData("start_date");
        for (int i = 0; i < closes.length; i++) {
            close.add(closes[i]);
            open.add(closes[i]);
            date.add(20240101 + i);
        }
        Map<String, ChartData> blocks = new HashMap<String, ChartData>();
        CalcFactory calcFactory = new CalcFactory();
        for (String blockName : manager.getBlockList()) {
            ChartData cd = new ChartData();
            for (TechInfo ti : manager.getBlockInfos().get(blockName)) {
                for (String basicName : ti.getBasicNames()) {
                    // Basic names the series lacks are skipped rather than set, so a technique
                    // only ever sees close, open and start_date.
                    if (basic.getData(basicName) != null) {
                        cd.setData(basicName, basic.getData(basicName));
                    }
                }
                calcFactory.calcAnalData(cd, ti);
            }
            blocks.put(blockName, cd);
        }
        return blocks;
    }

    /**
     * Assumes the series exists: a name the pane lacks gives a null DataValue, and size() then
     * throws.
     */
    private static double[] values(ChartData cd, String name) {
        DataValue dv = cd.getData(name);
        double[] out = new double[dv.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = dv.numberAtIndex(i);
        }
        return out;
    }

    @Test
    public void timeChartGetsPricePaneWithOverlayAndOneIndicatorPane() {
        TechInfoManager manager = new TechInfoManager();
        manager.initBlockTech(setting(true));

        // Only two panes: the SMA joins the price pane as an overlay, and point and figure adds no
        // pane on a time chart.
        assertEquals(Arrays.asList("block_name_price", "block_name_macd"), manager.getBlockList());
        List<TechInfo> price = manager.getBlockInfos().get("block_name_price");
        // the trend line is off, so only the candles and the SMA
        assertEquals(2, price.size());
        assertEquals("tech_name_price", price.get(0).getTechName());
        assertEquals(Common.GraphTypeEnum.CANDLE, price.get(0).getGraphType());
        assertEquals(Common.GraphStyleEnum.Japan, price.get(0).getGraphStyle());
        TechInfo macd = manager.getBlockInfos().get("block_name_macd").get(0);
        assertEquals(Common.GraphTypeEnum.LINE, macd.getGraphType());
        // every label of an indicator pane leads back to a parameter, drawn in a colour of its own
        assertArrayEquals(new String[]{"MACD", "MACDｼｸﾞﾅﾙ"}, macd.getDispDataNames());
        assertTrue(macd.getSubTechParam("sub_tech_name_macd").getColor()
                != macd.getSubTechParam("sub_tech_name_macd_signal").getColor());

        Map<String, ChartData> blocks = calc(manager, 10, 12, 11, 13, 15);

        ChartData pricePane = blocks.get("block_name_price");
        double nan = Double.NaN;
        // SMA(3) of 10, 12, 11, 13, 15: the first full window gives (10 + 12 + 11) / 3 = 11 at
        // index 2; JUnit counts NaN as equal to NaN, so the leading gaps are checked too.
        assertArrayEquals(new double[]{nan, nan, 11, 12, 13}, values(pricePane, "data_name_sma_1"), 1e-9);
        assertArrayEquals(new double[]{nan, 11, 11.5, 12, 14}, values(pricePane, "data_name_sma_2"), 1e-9);
        assertEquals(5, pricePane.getData("data_name_up_down").size());
        // EMA(2) - EMA(3), each seeded with the simple average of its first window
        ChartData macdPane = blocks.get("block_name_macd");
        // At index 3, EMA(2) is 11 + 2/3 × (13 − 11) = 37/3 and EMA(3) is 11 + 1/2 × (13 − 11) =
        // 12, giving 1/3; index 4 gives 127/9 − 27/2 = 11/18.
        assertArrayEquals(new double[]{nan, nan, 0, 1 / 3.0, 11 / 18.0}, values(macdPane, "data_name_macd"), 1e-9);
        // The signal is the two-point simple average of the MACD line: (0 + 1/3) / 2 = 1/6, then
        // (1/3 + 11/18) / 2 = 17/36, so it needs two defined MACD points and starts one index
        // later.
        assertArrayEquals(new double[]{nan, nan, nan, 1 / 6.0, 17 / 36.0}, values(macdPane, "data_name_macd_signal"), 1e-9);
    }

    @Test
    public void noTimeChartIsOnePointAndFigurePane() {
        TechInfoManager manager = new TechInfoManager();
        manager.initBlockTech(setting(false));

        assertEquals(Arrays.asList("block_name_pf"), manager.getBlockList());
        TechInfo pf = manager.getBlockInfos().get("block_name_pf").get(0);
        assertEquals(Common.GraphTypeEnum.SPECIAL, pf.getGraphType());
        assertEquals(Common.GraphStyleEnum.PF, pf.getGraphStyle());

        // box 1: up 100 -> 106 (6 boxes), then a fall of 5 boxes reverses into a down column
        ChartData cd = calc(manager, 100, 101, 104, 106, 101).get("block_name_pf");
        // The flag series holds enum ordinals as doubles, so the expectations are taken from the
        // enum rather than written as numbers.
        double up = Common.PriceUpDownKbnEnum.PRICE_UP.ordinal();
        double down = Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal();
        // Five closes collapse into two columns, so every point-and-figure series has two entries,
        // not five.
        assertArrayEquals(new double[]{up, down}, values(cd, "data_name_pf_up_down_flag"), 0);
        assertArrayEquals(new double[]{6, 5}, values(cd, "data_name_pf_unit_count"), 0);
        // Drawn ranges: 100 to 106 for the up column, 100 to 105 for the down column, which tops
        // out one box under the up column's high.
        assertArrayEquals(new double[]{106, 105}, values(cd, "data_name_pf_draw_high"), 0);
        assertArrayEquals(new double[]{100, 100}, values(cd, "data_name_pf_draw_low"), 0);
        // the down column keeps the top of the up column and its date
        assertArrayEquals(new double[]{20240104, 20240104}, values(cd, "data_name_pf_high_date"), 0);
    }
}
