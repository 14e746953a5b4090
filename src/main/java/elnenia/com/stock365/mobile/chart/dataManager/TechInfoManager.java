package elnenia.com.stock365.mobile.chart.dataManager;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Builds the chart panes (blocks) and the TechInfos drawn in them from one TechSettingInfo, whose
 * techInfos hold the chart-area tech, the indicator, the no-time tech and the trend line, in this
 * order.
 * <ul>
 * <li>Time chart: the price block ("block_name_price") first, with the candles
 * ("tech_name_price"), the chart-area tech and the trend line when it is drawn; then one block for
 * the indicator. The controller lays out at most one block besides the price block.</li>
 * <li>No-time chart: one block holding the no-time tech alone.</li>
 * </ul>
 * "tech_name_none" makes no TechInfo and no block. A block is named after its tech:
 * "tech_name_macd" goes to "block_name_macd".
 */
public class TechInfoManager {

    /**
     * Series every tech can read from the basic data. Only those present are copied.
     */
    private static final String[] BASIC_NAMES = {"open", "high", "low", "close", "volume",
            "start_date", "end_date", "start_time", "end_time"};

    /**
     * Line and label colours, visible on the dark chart background and unlike the candles (red and
     * light blue), in the order of the sub-tech names.
     */
    private static final int[] LINE_COLORS = {Color.YELLOW, Color.MAGENTA, Color.GREEN,
            Color.rgb(0xFF, 0xA5, 0x00), Color.WHITE};

    private final Map<String, List<TechInfo>> blockInfos = new HashMap<String, List<TechInfo>>();
    private final List<String> blockList = new ArrayList<String>();

    public void clearBlockInfos() {
        blockInfos.clear();
        blockList.clear();
    }

    public Map<String, List<TechInfo>> getBlockInfos() {
        return blockInfos;
    }

    /**
     * Block names from top to bottom.
     */
    public List<String> getBlockList() {
        return blockList;
    }

    public void initBlockTech(TechSettingInfo techSettingInfo) {
        List<TechInfo> techInfos = techSettingInfo.getTechInfos();
        if (techSettingInfo.isTimeTech()) {
            addTech(new TechInfo("tech_name_price"), "block_name_price");
            addTech(techInfos.get(0), "block_name_price");
            if (techInfos.get(3).isDrawTrendLine()) {
                addTech(techInfos.get(3), "block_name_price");
            }
            addTech(techInfos.get(1), null);
        } else {
            addTech(techInfos.get(2), null);
        }
    }

    /**
     * Adds a drawable copy of the setting's TechInfo to the block (its own block when blockName is
     * null). Each sub-tech keeps its parameters and gets a colour, a data series to show
     * (visibleNames) and a label (dispDataNames), so the labels map back to the sub-techs.
     */
    private void addTech(TechInfo setting, String blockName) {
        String techName = setting.getTechName();
        if ("tech_name_none".equals(techName)) {
            return;
        }
        if (blockName == null) {
            blockName = "block_name_" + techName.substring("tech_name_".length());
        }
        TechInfo techInfo = new TechInfo(techName);
        techInfo.setBlockName(blockName);
        techInfo.setDrawTrendLine(setting.isDrawTrendLine());
        techInfo.setTrendLineAutoSetting(setting.isTrendLineAutoSetting());
        techInfo.setTrendLineDrawAll(setting.isTrendLineDrawAll());
        techInfo.setTrendLineDrawTradeFlag(setting.isTrendLineDrawTradeFlag());
        techInfo.setBasicNames(BASIC_NAMES);

        List<String> visibleNames = new ArrayList<String>();
        List<String> dispDataNames = new ArrayList<String>();
        int colorIndex = 0;
        for (String subTechName : new TreeSet<String>(setting.getSubTechParams().keySet())) {
            TechParam techParam = new TechParam();
            techParam.setParamList(setting.getSubTechParam(subTechName).getParamList());
            techParam.setColor(LINE_COLORS[colorIndex++ % LINE_COLORS.length]);
            techInfo.addSubTechParam(subTechName, techParam);
            String dataName = Utility.getDataNameBySubTechName(subTechName);
            if (!dataName.isEmpty()) {
                visibleNames.add(dataName);
                dispDataNames.add(Utility.getDispNameBySubTechName(subTechName));
            }
        }

        Common.GraphTypeEnum graphType = Common.GraphTypeEnum.LINE;
        Common.GraphStyleEnum graphStyle = Common.GraphStyleEnum.Simple;
        switch (techName) {
            case "tech_name_price":
                graphType = Common.GraphTypeEnum.CANDLE;
                graphStyle = Common.GraphStyleEnum.Japan;
                visibleNames.addAll(Arrays.asList("high", "low"));
                dispDataNames.addAll(Arrays.asList("開始日付", "開始時刻", "始値", "高値", "安値", "終値"));
                break;
            case "tech_name_volume":
                graphType = Common.GraphTypeEnum.BAR;
                graphStyle = Common.GraphStyleEnum.Vertical;
                visibleNames.add("volume");
                dispDataNames.add("出来高");
                break;
            case "tech_name_parabolic":
                graphType = Common.GraphTypeEnum.BAR;
                graphStyle = Common.GraphStyleEnum.DotBar;
                visibleNames.add("data_name_parabolic");
                dispDataNames.add("ﾊﾟﾗﾎﾞﾘｯｸ");
                break;
            case "tech_name_total_volume_by _price":
                graphType = Common.GraphTypeEnum.BAR;
                graphStyle = Common.GraphStyleEnum.Horizontal;
                // The bands lie behind the candles, so they are drawn see-through.
                techInfo.getSubTechParam("sub_tech_name_volume_by_price").setColor(Color.argb(80, 200, 200, 200));
                break;
            case "tech_name_trend_line":
                graphType = Common.GraphTypeEnum.BAR;
                graphStyle = Common.GraphStyleEnum.TrendLine;
                break;
            case "tech_name_fibonacchi":
                graphStyle = Common.GraphStyleEnum.Fibonacchi;
                break;
            case "tech_name_pf":
                graphType = Common.GraphTypeEnum.SPECIAL;
                graphStyle = Common.GraphStyleEnum.PF;
                visibleNames.addAll(Arrays.asList("data_name_pf_draw_high", "data_name_pf_draw_low"));
                dispDataNames.addAll(Arrays.asList("PF高値", "PF高値日付", "PF安値", "PF安値日付"));
                break;
            case "tech_name_sinne":
                graphType = Common.GraphTypeEnum.SPECIAL;
                graphStyle = Common.GraphStyleEnum.SINNE;
                visibleNames.addAll(Arrays.asList("data_name_sinne_high", "data_name_sinne_low"));
                dispDataNames.addAll(Arrays.asList("新値足高値", "新値足高値日付", "新値足安値", "新値足安値日付"));
                break;
            case "tech_name_kagi":
                graphType = Common.GraphTypeEnum.SPECIAL;
                graphStyle = Common.GraphStyleEnum.KAGI;
                visibleNames.addAll(Arrays.asList("data_name_kagi_high", "data_name_kagi_low"));
                dispDataNames.addAll(Arrays.asList("カギ足高値", "カギ足高値日付", "カギ足安値", "カギ足安値日付"));
                break;
            case "tech_name_rw":
                graphType = Common.GraphTypeEnum.SPECIAL;
                graphStyle = Common.GraphStyleEnum.RW;
                visibleNames.addAll(Arrays.asList("data_name_rw_close", "data_name_rw_volume"));
                break;
            default:
                break;
        }
        techInfo.setGraphType(graphType);
        techInfo.setGraphStyle(graphStyle);
        techInfo.setVisibleNames(visibleNames.toArray(new String[0]));
        techInfo.setDispDataNames(dispDataNames.toArray(new String[0]));

        if (!blockInfos.containsKey(blockName)) {
            blockInfos.put(blockName, new ArrayList<TechInfo>());
            blockList.add(blockName);
        }
        blockInfos.get(blockName).add(techInfo);
    }
}
