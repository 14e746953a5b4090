/*
 * Drives one chart screen. Construction registers a listener with the shared chart service.
 * doRequest sends the history request, and onReply then rebuilds the blocks from TechInfoManager
 * for the current TechSettingInfo. It copies the needed basic series into each block, computes
 * indicators through CalcFactory, stacks the block heights and widens the layout to fit the data.
 * onReal recomputes on the existing blocks in update mode. The layout, scroll view, chart view and
 * display view must all be set before settings, replies or touches arrive, because those paths use
 * them without checks.
 */
package elnenia.com.stock365.mobile.chart;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.chart.calculator.CalcFactory;
import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common.ChartCategoryEnum;
import elnenia.com.stock365.mobile.chart.dataManager.Common.ChartTypeEnum;
import elnenia.com.stock365.mobile.chart.dataManager.Common.OpTypeEnum;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfoManager;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfo;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.chart.AsyncChartRequestOperation;
import sinfo.clientagent.api.chart.ChartService;

public class ChartController implements ChartControllerCallBack {
    private final TechInfoManager techInfoManager;
    private final ChartControllerListenerImpl chartCommImpl;
    private final ChartService chartService;
    private final List<Block> blockList;
    /**
     * Replaced by the manager's map on every initTechAndData; calcData looks up each block's
     * indicators here by block name.
     */
    private Map<String, List<TechInfo>> blockInfos;
    private ChartData basicData;
    private TechSettingInfo techSettingInfo;
    private FrameLayout layout;
    private ChartScrollView scrollView;
    private final CalcFactory calcFactory;
    private ChartView chartView;
    private DispDataView dispDataView;
    private final ScreenSizeConfig ssc;
    private final ChartManagerCallBack chartManagerCallBack;// callback
    private boolean isHorizontalChart;
    /**
     * Holds pending async history requests; stopDataReceive cancels and clears them.
     */
    private final List<AsyncChartRequestOperation> chartReqOperations = new ArrayList<AsyncChartRequestOperation>();

    /**
     * True while a scroll Runnable from resizeChartView is queued, so repeated pinches share one
     * post.
     */
    private boolean isPost = false;
    /**
     * Scroll X computed by resizeChartView. The posted Runnable reads it when it runs, so it uses
     * the latest value.
     */
    private double left;
    private final List<String> requestMinFileIndexList = new ArrayList<String>();

    /**
     * Data size and layout width from the previous resetScroll, used to tell whether the view was
     * at the right edge before new data arrived.
     */
    private int lastDataSize;
    private double lastDrawWidth;

    /**
     * Set when the width was clamped to chartWidth; the posted Runnable then redraws both views.
     */
    private boolean needInvalidate = false;

    public void setHorizontalChart(boolean isH) {
        // Requires chartView. A horizontal chart is marked as having received data at once.
        this.isHorizontalChart = isH;
        if (this.isHorizontalChart) {
            chartView.setRequestReceived(true);
            chartView.setHorizontalChart(true);
        }
    }

    /**
     * Adds the listener here; doRequest removes it and adds it again with this controller
     * attached.
     */
    public ChartController(ChartManagerCallBack chartManagerCallBack) {
        this.chartService = ClientAgentContainer.getInstance().getDefaultChartService();
        this.chartCommImpl = new ChartControllerListenerImpl(chartManagerCallBack.getCurrentActivity());
        this.chartService.addChartListener(chartCommImpl);
        techInfoManager = new TechInfoManager();
        blockList = new ArrayList<Block>();
        blockInfos = new HashMap<String, List<TechInfo>>();

        calcFactory = new CalcFactory();
        ssc = ScreenSizeConfig.getInstance();

        isHorizontalChart = false;
        this.chartManagerCallBack = chartManagerCallBack;
    }
    public ChartData getBasicData() {
        return basicData;
    }

    public void setBasicData(ChartData basicData) {
        this.basicData = basicData;
    }

    public DispDataView getDispDataView() {
        return dispDataView;
    }
    public void setDispDataView(DispDataView value) {
        this.dispDataView = value;
    }

    public void setScrollView(ChartScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setLayout(FrameLayout layout) {
        this.layout = layout;
    }

    public void setChartView(ChartView chartView) {
        this.chartView = chartView;
        this.chartView.setActivity(chartManagerCallBack.getCurrentActivity());
    }

    public TechSettingInfo getTechSettingInfo() {
        return techSettingInfo;
    }
    /**
     * The visible window ends at startIndex + count - 1; for example, startIndex 40 with 60
     * candles gives endIndex 99. Requires chartView and dispDataView to be set.
     */
    public void setTechSettingInfo(TechSettingInfo value) {
        this.techSettingInfo = value;
        this.chartView.setDispDataCount(value.getDispCandleCount());
        this.chartView.endIndex =  this.chartView.startIndex + value.getDispCandleCount() - 1;
        this.dispDataView.setDispDataCount(value.getDispCandleCount());
    }

    public void setChartCategoryEnum(ChartCategoryEnum cce) {
        this.dispDataView.setChartCategoryEnum(cce);
        this.chartView.setChartCategoryEnum(cce);
    }

    public boolean isChartSelected() {
        return this.dispDataView.isChartSelected();
    }
    public void setChartSelected(boolean value) {
        this.dispDataView.setChartSelected(value);
    }

    /**
     * Applies the settings and does a full reset and redraw with whatever basicData is current.
     */
    private void execute(TechSettingInfo techSettingInfo,boolean isFirst) {
        chartView.setTimeTech(techSettingInfo.isTimeTech());
        this.dispDataView.setTechSettingInfo(techSettingInfo);
        this.techSettingInfo = techSettingInfo;
        this.initTechAndData(basicData,OpTypeEnum.OP_RESET);
        this.chartView.setOpType(OpTypeEnum.OP_RESET);
        this.draw(OpTypeEnum.OP_RESET);

    }

    /**
     * Rebuilds the blocks in the manager's block order from the settings, so techSettingInfo must
     * be set first. Block heights are always computed, but indicator data only when basicData
     * exists.
     */
    private void initTechAndData(ChartData basicData,OpTypeEnum opType) {

        this.blockList.clear();
        this.techInfoManager.clearBlockInfos();
        this.techInfoManager.initBlockTech(this.techSettingInfo);
        this.blockInfos = techInfoManager.getBlockInfos();

        Map<String,List<TechInfo>> blocks_temp =  this.techInfoManager.getBlockInfos();
        for (String blockName : this.techInfoManager.getBlockList()) {
            List<TechInfo> tis = blocks_temp.get(blockName);
            Block bl = new Block(chartManagerCallBack.getCurrentActivity(),blockName);
            bl.setTechInfos(tis);
            this.blockList.add(bl);
        }
        this.dispDataView.setBlockList(blockList);
        this.basicData = basicData;
        // The mode is set before calcData so that the calculators run in reset mode.
        this.calcFactory.setOpType(opType);
        this.calcBlockHeight();
        if (this.basicData != null) {
            this.calcData();
        }
    }

    /**
     * Keeps the current blocks and recomputes their indicators in update mode.
     */
    private void updateData(ChartData basicData) {
        this.basicData = basicData;
        this.calcFactory.setOpType(OpTypeEnum.OP_UPDATE);
        this.calcData();
    }

    private void calcData() {

        for (Block bl : this.blockList) {
            ChartData cd = bl.getChartData();
            // Starts the window at the last dispCandleCount bars; for example, 500 bars with 60
            // shown gives 440.
            cd.startIndex = this.basicData.getLength() - this.techSettingInfo.getDispCandleCount();
            cd.chartType = techSettingInfo.getChartType();
            cd.setSymbolName(this.techSettingInfo.getSymbolName());
            String blockName = bl.getBlockName();
            // Each block's name must be a key of blockInfos, because the list is iterated without
            // a null check.
            List<TechInfo> tis = this.blockInfos.get(blockName);
            for (TechInfo ti : tis) {
                // Copies each basic series the indicator names into the block; names absent from
                // basicData are skipped.
                String[] basicNames = ti.getBasicNames();
                for (String basicName : basicNames) {
                    DataValue dv = this.basicData.getData(basicName);
                    if (dv != null) {
                        cd.setData(basicName, dv);
                    }
                }
                // Indicators with this exact name still receive their basic data but are not
                // computed here. calcVolumeByPrice can compute any indicator on request.
                if (ti.getTechName().equals("tech_name_total_volume_by _price")) {
                    continue;
                }
                this.calcFactory.calcAnalData(cd,ti);
            }
            bl.setChartData(cd);
        }
    }

    /**
     * Width is ceil(size / dispCandleCount * drawWidth) + xInterval; for example, 300 bars, 60
     * shown, drawWidth 1000 and xInterval 20 give 5020, never less than chartWidth. On a reset it
     * jumps to the right end. On an update it follows the right end only if the data size changed
     * and the view was showing the old right edge.
     */
    private void resetScroll(OpTypeEnum opType) {
        int size = this.getDataSize(chartView.isTimeTech());
        double width = Math.ceil((double)size / (double)techSettingInfo.getDispCandleCount() * (double) ssc.drawWidth) + ssc.getXInterval();

        if (width < ssc.chartWidth) {
            width = ssc.chartWidth;
        }
        layout.layout(0, 0, (int)width, layout.getHeight());
        chartView.layout(0, 0, (int)width, layout.getHeight());
        // The right edge currently in view, compared with the width stored by the previous call.
        float currentRightBorder = scrollView.getScrollX() + ssc.drawWidth + ssc.getXInterval();

        if (opType == OpTypeEnum.OP_RESET ||
                (size != lastDataSize && (int)currentRightBorder == (int)lastDrawWidth)) {

            // 调整滚动距离
            scrollView.scrollTo((int)(width - ssc.chartWidth + ssc.getXInterval()), 0);
        }

        this.chartView.invalidate();
        this.dispDataView.invalidate();
        // Stored so the next update can tell whether the user was viewing the latest bars.
        this.lastDrawWidth = width;
        this.lastDataSize = size;
    }

    /**
     * Used by pinching: barSize becomes the new visible candle count. The width uses the
     * resetScroll formula, and left = ceil(startIndex * width / size); for example, startIndex
     * 100, width 5020 and size 300 give 1674.
     */
    private void resizeChartView(int barSize){
        int size = this.getDataSize(this.chartView.isTimeTech());
        this.techSettingInfo.setDispCandleCount(barSize);
        double width = Math.ceil((double)size / (double)barSize * (double) ssc.drawWidth) + ssc.getXInterval();
        needInvalidate = false;
        if (width < ssc.chartWidth) {
            width = ssc.chartWidth;
            needInvalidate = true;
        }
        left =  Math.ceil((double)chartView.startIndex * width/(double)size);
        layout.layout(0, 0, (int)width, layout.getHeight());
        chartView.layout(0, 0, (int)width, layout.getHeight());

        // Scrolls now and again from a Runnable queued on the scroll view. The Runnable reads left
        // and needInvalidate when it runs, so the last pinch before it wins.
        chartView.setResetIndex(false);
        scrollView.scrollTo((int) left, 0);
        if (! isPost) {
            isPost = true;
            scrollView.post(
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            chartView.setResetIndex(false);
                            scrollView.scrollTo((int) left, 0);
                            if (needInvalidate) {
                                chartView.invalidate();
                                dispDataView.invalidate();
                                needInvalidate = false;
                            }
                            isPost = false;
                        }
                    }
            );
        }
    }

    /**
     * A null reply keeps the current chart, but it still marks the request as received and
     * notifies the manager.
     */
    public void onReply(ChartData cd) {
        if (cd != null) {
            basicData = cd;
            initTechAndData(basicData,OpTypeEnum.OP_RESET);
            chartView.setOpType(OpTypeEnum.OP_RESET);
            draw(OpTypeEnum.OP_RESET);
        }
        this.chartView.setRequestReceived(true);
        chartManagerCallBack.onReplyReceived();
    }

    /**
     * Assumes a prior reset has built the blocks and set techSettingInfo, since only indicator
     * data is recomputed.
     */
    public void onReal(ChartData cd) {
        this.basicData = cd;
        this.chartView.setOpType(OpTypeEnum.OP_UPDATE);
        updateData(basicData);
        draw(OpTypeEnum.OP_UPDATE);
    }

    /**
     * The block list is handed over before resizing, so the invalidate inside resetScroll draws
     * the new blocks.
     */
    private void draw(OpTypeEnum opType) {
        this.chartView.setBlockList(this.blockList);
        this.resetScroll(opType);
    }

    @Override
    public void firstOnDraw() {
        execute(this.techSettingInfo, !this.isHorizontalChart);
    }

    @Override
    public int getScrollXpos() {
        if (scrollView != null) {
            return scrollView.getScrollX();
        }
        return 0;
    }

    @Override
    public void drawDispView(float x, float y) {
        this.dispDataView.setDraw(true);
        this.dispDataView.x = x;
        this.dispDataView.y = y;
        this.dispDataView.setBlockList(blockList);
        this.dispDataView.startIndex = chartView.startIndex;
        this.dispDataView.endIndex =  this.dispDataView.startIndex + techSettingInfo.getDispCandleCount() - 1;
        this.dispDataView.invalidate();
    }

    @Override
    public void moveDispView(float x, float y) {
        this.dispDataView.x = x;
        this.dispDataView.y = y;
        this.dispDataView.setBlockList(blockList);
        this.dispDataView.startIndex = chartView.startIndex;
        this.dispDataView.endIndex =  this.dispDataView.startIndex + techSettingInfo.getDispCandleCount() - 1;
        this.dispDataView.invalidate();
    }

    @Override
    public void removeDispView() {
        this.dispDataView.setDraw(false);
        this.dispDataView.invalidate();
    }

    @Override
    public void setTouchOff() {
        this.dispDataView.setTouchOff();
    }


    // Lays out the blocks vertically; the price block takes two unit heights
    private void calcBlockHeight() {
        // One unit is chartHeight / (blocks + 1), because the price block takes two units. With 3
        // blocks and a height of 800, a unit is 200 and the price block spans 400, so the stack
        // fills the height when exactly one block is the price block. The price block is inset by
        // the axis font size at both ends; the other blocks only at the bottom.
        int psize = blockList.size();
        ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();
        double totalHeight = ssc.chartHeight;
        double top = 0.0;
        double unitHeight = totalHeight / (psize + 1);
        if (techSettingInfo.isTimeTech()) {

            for (int i = 0; i < psize; i++) {
                Block p =  blockList.get(i);
                if (p.getBlockName().equals("block_name_price")) {
                    p.setyMinCoordinate(top + ssc.getAxisFontSize());
                    top += 2*unitHeight;
                    p.setyMaxCoordinate(top - ssc.getAxisFontSize());

                } else {
                    p.setyMinCoordinate(top);
                    p.setyMaxCoordinate(top + unitHeight - ssc.getAxisFontSize());
                    top += unitHeight;
                }
            }
        } else {
            // Non-time charts lay out only the first block, over two units; with one block that is
            // the whole height.
            if (blockList.size() > 0) {
                Block p =  blockList.get(0);
                p.setyMinCoordinate(top + ssc.getAxisFontSize());
                top += 2*unitHeight;
                p.setyMaxCoordinate(top - ssc.getAxisFontSize());
            }
        }
    }
    @Override
    public void doPinchOnOff(int index) {
        this.dispDataView.setDispDataCount(index);
        this.chartView.adjustStartEndIndex(index);
        this.resizeChartView(index);
        chartManagerCallBack.needToSaveTechInfo();
    }
    @Override
    public void calcVolumeByPrice(ChartData cd, TechInfo ti) {
        this.calcFactory.calcAnalData(cd, ti);
    }
    /**
     * Time-based charts use the longest block's data. Others use the first block's getMinLength.
     * With no blocks the size is 0.
     */
    private int getDataSize(boolean isTimeTech){
        int ismax = 0;
        if (isTimeTech) {
            for (Block p : blockList)   {
                ismax = Math.max(p.getChartData().getLength(), ismax);
            }
        } else {
            if (blockList.size() > 0) {
                ismax  = blockList.get(0).getChartData().getMinLength();
            }
        }
        return ismax;
    }

    /**
     * stopDataReceive detaches the controller and its listener, so both are attached again
     * afterwards, before the new request goes out.
     */
    public void doRequest() {
        this.stopDataReceive();

        this.chartCommImpl.setCanReceiveReal(true); // set can receive real data
        this.chartCommImpl.setChartController(this);
        this.chartService.addChartListener(chartCommImpl);
        // The chart view waits for data again until onReply marks it received.
        this.setRequestReceived(false);
        // Cleared so that only the files of this request are counted.
        this.requestMinFileIndexList.clear();
        this.doNormalChartRequest(this.techSettingInfo.getSymbolName());
    }

    public void setRequestReceived(boolean requestReceived) {
        this.chartView.setRequestReceived(requestReceived);
    }

    private void doNormalChartRequest(String symbolName) {
        // The request code combines the symbol name with the side from the settings.
        String symbolCode = Utility.getRequestCode(symbolName, techSettingInfo.getSide());
        ChartTypeEnum type = techSettingInfo.getChartType();
        String periodType = Utility.getPeriodTypeByEnum(type);
        // One-minute history comes as four files, "1" to "4". Each is tracked until
        // removeRequestFileIndex, and each can be cancelled by stopDataReceive.
        if (type == ChartTypeEnum.MINUTE_1) {
            for (int i = 1; i <= 4; i++) {
                String index = String.valueOf(i);
                this.chartReqOperations.add(this.chartService.asyncRequestHistoricalData(this, symbolCode, periodType, index));
                this.requestMinFileIndexList.add(index);
            }
        } else {
            // Every other chart type uses one request with no file index, so getRequestFileCount
            // stays 0.
            this.chartReqOperations.add(this.chartService.asyncRequestHistoricalData(this, symbolCode, periodType));
        }
    }

    /**
     * Removes one matching index; an index that is not listed changes nothing.
     */
    public void removeRequestFileIndex(String fileIndex) {
        this.requestMinFileIndexList.remove(fileIndex);
    }

    /**
     * Reaches zero once every minute file index added by doNormalChartRequest has been removed.
     */
    public int getRequestFileCount() {
        return this.requestMinFileIndexList.size();
    }

    /**
     * Null entries are skipped. The controller is detached from the listener and the listener from
     * the service, so no further callbacks reach this controller.
     */
    public void stopDataReceive() {
        for (AsyncChartRequestOperation chartReqOperation : this.chartReqOperations) {
            if (chartReqOperation != null) {
                chartReqOperation.cancel();
            }
        }
        this.chartReqOperations.clear();
        this.stopRealReceive();
        this.chartCommImpl.setChartController(null);
        this.chartService.removeChartListener(chartCommImpl);
    }

    private void stopRealReceive() {
        this.chartCommImpl.stopRealReceive(this.techSettingInfo.getSymbolName(), this.techSettingInfo.getSide(), this.techSettingInfo.getChartType(), true);
        // This removes every notice listener on the default chart service, not only this screen's.
        ClientAgentContainer.getInstance().getDefaultChartService().removeAllChartNoticeListeners();
    }

    public void setChartTabFragment(ChartTabFragment chartTabFragment) {
        // Passed through to the listener; the controller itself does not use it.
        this.chartCommImpl.setChartTabFragment(chartTabFragment);
    }
    public void setActivity(HorizontalChartActivity activity){
        this.chartCommImpl.setActivity(activity);
    }
}
