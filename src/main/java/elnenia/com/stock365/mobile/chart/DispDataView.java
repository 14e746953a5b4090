/*
 * Draws an information overlay on top of a chart. It always draws a white border, a centered
 * product name with its bid/ask side, the chart type at the top right, and a legend of each
 * block's technicals and parameters. In two- and four-chart layouts a selected chart also gets a
 * gray veil. In the one-chart layout, when isDraw is set, it adds a crosshair, the data values at
 * the touched index and the price at the touch height. Touches go either to single-finger handling
 * (scroll forwarding, tap-to-select, and a 400 ms long press that opens a detail view through the
 * controller callback) or to two-finger pinch handling, which turns finger spacing into a new
 * display count. Pixel-to-index math relies on startIndex and dispDataCount matching what the
 * chart drew.
 */
package elnenia.com.stock365.mobile.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.TimerTask;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfo;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;
import elnenia.com.stock365.mobile.chart.multiTouch.LegacyTouchEventInfo;
import elnenia.com.stock365.mobile.chart.multiTouch.MultiTouchEventInfo;
import elnenia.com.stock365.mobile.chart.multiTouch.TouchEventInfo;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.common.util.SystemUtil;

public class DispDataView extends View {
    /**
     * Used both as the border's stroke width and as the amount the right and bottom border edges
     * extend past the view size.
     */
    private final static float CONST_BORDER_WIDTH = 0.5f;
    private List<Block> blockList;
    private Common.ChartCategoryEnum chartCategoryEnum;
    /**
     * Latest touch position in view pixels. onDraw reads it to place the crosshair and values, and
     * isNearToLast compares a new event against it before it is overwritten.
     */
    public float x;
    public float y;
    /**
     * Created by createTouchEventInfo and read only when multi-touch support is on.
     */
    private TouchEventInfo touchEventInfo;
    /**
     * Scroll offsets of scrollView saved on ACTION_DOWN. ACTION_MOVE sets both to -1, so an UP
     * after a move no longer matches them in the tap-selection test.
     */
    private int lastXpos;
    private int lastYpos;
    /**
     * Set on ACTION_DOWN. It is cleared when a move jumps more than 5 px, on ACTION_UP, when a
     * second finger acts, or by setTouchOff; the long-press task opens the detail view only while
     * it is still true.
     */
    private boolean isTouchOn = false;
    /**
     * Set once the long-press detail view is open; while set, moves are sent to moveDispView and
     * the UP removes the view instead of selecting the chart.
     */
    private boolean isDrawDisp = false;
    /**
     * Cleared when one of the first two pointers lifts during a pinch, so the rest of that gesture
     * is not forwarded to the scroll view; the next ACTION_DOWN sets it again.
     */
    private boolean canScroll = true;

    /**
     * Finger spacing and display count captured when the second finger lands; every pinch move
     * scales from these baselines, not from the previous move.
     */
    private float historicalDistance;
    private int historicalDispDataCount;

    private ChartControllerCallBack event;
    private ChartManagerCallBack managerEvent;
    private final GestureDetector mGestureDetector;
    private ChartScrollView scrollView;

    /**
     * Bound to the main looper because the long-press task runs on a timer thread and must post
     * the view work back to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();
    private int chartIndex;
    private boolean isDraw = false;
    /**
     * Number of bars spread across drawWidth, shared by calcIndex and getXPosByIndex to convert
     * between pixels and data indices.
     */
    private int dispDataCount = 60;
    /**
     * First visible data index; it and endIndex bound the range in which drawText will show
     * values.
     */
    public int startIndex;
    public int endIndex;
    private boolean isChartSelected = false;
    private boolean isSupportMultiTouch;
    private ChartView chartView;
    private TechSettingInfo techSettingInfo;
    private final ChartGestureListener chartGestureListener = new ChartGestureListener();

    public DispDataView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, chartGestureListener);
    }

    public void setTechSettingInfo(final TechSettingInfo techSettingInfo) {
        this.techSettingInfo = techSettingInfo;
    }

    public void setEvent(final ChartControllerCallBack event) {
        this.event = event;
    }

    public void setManagerEvent(final ChartManagerCallBack event) {
        this.managerEvent = event;
        chartGestureListener.setEvent(event);
    }

    public ChartView getChartView() {
        return chartView;
    }

    public void setChartView(final ChartView chartView) {
        this.chartView = chartView;
    }

    public void setChartIndex(final int chartIndex) {
        this.chartIndex = chartIndex;
        chartGestureListener.setChartIndex(chartIndex);
    }

    public int getChartIndex() {
        return chartIndex;
    }

    public void setSupportMultiTouch(final boolean isSupportMultiTouch) {
        this.isSupportMultiTouch = isSupportMultiTouch;
    }

    public void setScrollView(final ChartScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public List<Block> getBlockList() {
        return blockList;
    }

    public void setBlockList(final List<Block> blockList) {
        this.blockList = blockList;
    }

    public void setChartCategoryEnum(final Common.ChartCategoryEnum chartCategoryEnum) {
        this.chartCategoryEnum = chartCategoryEnum;
    }

    public boolean isChartSelected() {return isChartSelected;}

    public void setChartSelected(final boolean isChartSelected) {this.isChartSelected = isChartSelected;}

    public void setDispDataCount(final int dispDataCount) {
        this.dispDataCount = dispDataCount;
    }

    public void setDraw(final boolean isDraw) {
        this.isDraw = isDraw;
    }

    /**
     * Border, titles, legend and the optional gray veil are drawn on every pass; the touch readout
     * comes after the early returns so it only appears in the cases below.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (blockList == null) {
            return;
        }
        //*** ボーダー
        drawBorderLine(canvas);
        drawSymbolAndSide(canvas);
        drawChartType(canvas);
        drawSubTechData(canvas);
        if ((chartCategoryEnum == Common.ChartCategoryEnum.TWO_CHART
                || chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART)
                && isChartSelected) {
            drawThinGrayBk(canvas);
        }
        // 日付、始値、高値、安値、終値、出来高
        if (!isDraw) {
            return;
        }
        // 軸の部分を触れた場合は描画しない
        if (y < ssc.getAxisFontSize() || y > ssc.chartHeight - ssc.getAxisFontSize()) {
            return;
        }
        // 1チャート表示の場合のみ
        if (chartCategoryEnum == Common.ChartCategoryEnum.ONE_CHART) {
            // drawLine runs only when drawText found the touched index inside
            // startIndex..endIndex, so the crosshair never marks a bar that is off screen.
            if (!drawText(canvas)) {
                return;
            }
            drawLine(canvas);
        }
    }

    /**
     * Draws a solid horizontal line at the touch height across the full chart width, and a dashed
     * vertical line between the top and bottom axis bands.
     */
    private void drawLine(Canvas canvas) {
        Path hPath = new Path();
        hPath.moveTo(0, y);
        hPath.lineTo(ssc.chartWidth, y);

        Path vPath = new Path();
        // calcIndex floors x to a bar and getXPosByIndex returns that bar's center, so the
        // vertical line jumps from bar to bar instead of following the finger exactly.
        float xPos = getXPosByIndex(calcIndex());
        vPath.moveTo(xPos, ssc.getAxisFontSize());
        vPath.lineTo(xPos, ssc.chartHeight - ssc.getAxisFontSize());

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.GREEN);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.0f);

        Paint vPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        vPaint.setColor(Color.GREEN);
        vPaint.setStyle(Paint.Style.STROKE);
        vPaint.setStrokeWidth(1);
        // Dashes and gaps are 5 px each, starting with a phase of 1.
        vPaint.setPathEffect(
                new DashPathEffect(
                        new float[]{5.0f,
                                5.0f,
                                5.0f,
                                5.0f},
                        1)
        );
        canvas.drawPath(hPath, linePaint);
        canvas.drawPath(vPath, vPaint);
    }

    /**
     * Writes one yellow line per available value at the touched index, stacking downward by one
     * font size, then the Y-axis price; returns false with nothing drawn when the index is outside
     * the visible range.
     */
    private boolean drawText(Canvas canvas) {
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.YELLOW);
        linePaint.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
        linePaint.setTextAlign(Paint.Align.LEFT);

        // By default the text is left-aligned at x 100. When the finger is in the left half, the
        // text is right-aligned against the right edge minus one X interval; with chartWidth 800,
        // a touch at x 300 moves the text to the right side.
        float dispX = 100;
        // 日付・Y軸の表示の横位置の調整
        // 移動座標が真ん中より左側か
        if (x < ssc.chartWidth / 2f) {
            dispX = ssc.chartWidth - ScreenSizeConfig.getInstance().getXInterval();
            linePaint.setTextAlign(Paint.Align.RIGHT);
        }

        // 移動対象座標のインデックス
        int lIndex = calcIndex();
        // 範囲内か?
        if (lIndex < startIndex || lIndex > endIndex) {
            return false;
        }
        // 最初の表示位置
        float dispY = ssc.getAxisFontSize() * 2f;

        // Price decimals come from the symbol's chart scale. Volume is always written with 0
        // decimals, and dates and times use their own formatters.
        int scale = FXCommonUtil.getChartScale(managerEvent.getCurrentActivity(), techSettingInfo.getSymbolName());
        // データ名の配列(イメージとしては、サブテクニカル毎で１ブロックとなる)
        for (final Block block : blockList) {
            // block毎のサブテクニカル取得
            List<TechInfo> techInfoList = block.getTechInfos();
            // チャートデータ取得
            ChartData cd = block.getChartData();
            // サブテクニカル毎にループ
            for (int i = 0; i < techInfoList.size(); i++) {
                // サブテクニカル取得
                TechInfo techInfo = techInfoList.get(i);
                // For volume by price, the band around the touch price is shown instead of
                // per-index values, and the advanced dispY continues the stack.
                if (techInfo.getTechName().equals("tech_name_total_volume_by _price")) {
                    dispY = dispPriceVolumeDetailData(block, dispX, dispY, linePaint, canvas);
                } else {
                    // 表示データのループ
                    for (String key : techInfo.getDispDataNames()) {
                        StringBuilder sb = new StringBuilder(key);
                        // データキーの取得
                        String dataName = Utility.getDataNameByDispName(key);
                        // Display names with no matching data in this block's ChartData are
                        // skipped and take no vertical space.
                        DataValue d = cd.getData(dataName);
                        if (d != null) {
                            sb.append(":");
                            switch (key) {
                                case "出来高":
                                    sb.append(FXCommonUtil.parseStringByScale(d.numberAtIndex(lIndex), 0));
                                    break;
                                case "開始日付":
                                case "終了日付":
                                case "PF安値日付":
                                case "PF高値日付":
                                case "新値足安値日付":
                                case "新値足高値日付":
                                case "カギ足安値日付":
                                case "カギ足高値日付":
                                    sb.append(Utility.getStringDate(d.numberAtIndex(lIndex)));
                                    break;
                                case "開始時刻":
                                case "終了時刻":
                                    sb.append(Utility.getStringTime(d.numberAtIndex(lIndex)));
                                    break;
                                default:
                                    sb.append(FXCommonUtil.parseStringByScale(d.numberAtIndex(lIndex), scale));
                                    break;
                            }
                            canvas.drawText(sb.toString(), dispX, dispY, linePaint);
                            dispY += ssc.getAxisFontSize();
                        }
                    }
                }
            }
        }
        // The price always uses the first block's min/max and pixel range, whichever block the
        // finger is over.
        if (blockList.size() > 0) {
            Block block = blockList.get(0);
            drawYValue(block, dispX, dispY, linePaint, canvas);
        }
        return true;
    }

    /**
     * Converts the touch y to a price on this block's scale and finds the first band whose
     * lower..upper range contains it, inclusive at both ends, then writes that band's upper, lower
     * and volume. If any of the three series is missing or no band matches, nothing is drawn and
     * dispY is returned unchanged.
     */
    private float dispPriceVolumeDetailData(Block block, float dispX, float dispY, Paint linePaint, Canvas canvas) {
        ChartData cd = block.getChartData();
        int scale = FXCommonUtil.getChartScale(managerEvent.getCurrentActivity(), techSettingInfo.getSymbolName());
        DataValue upper = cd.getData("data_name_volume_by_price_upper");
        DataValue lower = cd.getData("data_name_volume_by_price_lower");
        DataValue v = cd.getData("data_name_total_volume_by_price");

        if (upper == null || lower == null || v == null) {
            return dispY;
        }
        double price = getVerticalPoint(y, cd.min, cd.max, block.getyMinCoordinate(), block.getyMaxCoordinate());
        // The loop length comes from the volume series, and upper and lower are read at the same
        // indices, so the three series are expected to have equal length.
        int length = v.size();
        for (int j = 0; j < length; j++) {
            double u = upper.numberAtIndex(j);
            double l = lower.numberAtIndex(j);
            double s = v.numberAtIndex(j);
            // If two bands share a boundary, a price exactly on it matches the earlier one because
            // of the break.
            if (price >= l && price <= u) {
                canvas.drawText("価格帯上:" + FXCommonUtil.parseStringByScale(u, scale), dispX, dispY, linePaint);
                dispY += ssc.getAxisFontSize();
                canvas.drawText("価格帯下:" + FXCommonUtil.parseStringByScale(l, scale), dispX, dispY, linePaint);
                dispY += ssc.getAxisFontSize();
                canvas.drawText("帯別出来高:" + FXCommonUtil.parseStringByScale(s, 0), dispX, dispY, linePaint);
                dispY += ssc.getAxisFontSize();
                break;
            }
        }
        return dispY;
    }

    /*
     * Y軸の値の表示
     */
    private void drawYValue(final Block block, final float dispX, float dispY, final Paint linePaint, final Canvas canvas) {
        ChartData cd = block.getChartData();
        int scale = FXCommonUtil.getChartScale(managerEvent.getCurrentActivity(), techSettingInfo.getSymbolName());
        // yMinCoordinate is passed as the top pixel and yMaxCoordinate as the bottom, so a touch
        // at yMaxCoordinate yields cd.min and one at yMinCoordinate yields cd.max.
        double price = getVerticalPoint(y, cd.min, cd.max, block.getyMinCoordinate(), block.getyMaxCoordinate());
        canvas.drawText("Y軸値:" + FXCommonUtil.parseStringByScale(price, scale), dispX, dispY, linePaint);
    }

    /**
     * タッチ位置のデータインデックスを算出する
     *
     * @return int
     */
    private int calcIndex() {
        // Pixels per bar, then floor. With drawWidth 600 and dispDataCount 60 a bar is 10 px, so x
        // 125 is 12.5 bars in, and with startIndex 40 the result is floor(52.5) = 52.
        float dist = ssc.drawWidth / dispDataCount;
        float lIndex = x / dist;
        lIndex = (float) Math.floor(startIndex + lIndex);
        return (int) lIndex;
    }

    private void drawBorderLine(final Canvas canvas) {
        // 境界線
        Path path = new Path();
        path.moveTo(0f, 0);
        // The left and top edges lie on 0, while the right and bottom edges lie CONST_BORDER_WIDTH
        // beyond the view's size.
        path.lineTo(getWidth() + CONST_BORDER_WIDTH, 0);
        path.lineTo(getWidth() + CONST_BORDER_WIDTH, getHeight() + CONST_BORDER_WIDTH);
        path.lineTo(0, getHeight() + CONST_BORDER_WIDTH);
        path.lineTo(0, 0);
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(CONST_BORDER_WIDTH);
        canvas.drawPath(path, linePaint);
    }

    /**
     * Centered at the top: product name, two spaces, then the side text. One- and two-chart
     * layouts use a font 2 px larger and pass false to getStringBidAsk; the four-chart layout uses
     * 4 px smaller and passes true; any other category uses the base size and adds no side text.
     */
    private void drawSymbolAndSide(final Canvas canvas) {
        StringBuilder sb = new StringBuilder(
                ProductsInfo.getInstance().getChartProductName(techSettingInfo.getSymbolName())
        );
        sb.append("  ");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        float techInfoSize = ScreenSizeConfig.getInstance().getTechInfoFontSize();

        if (chartCategoryEnum == Common.ChartCategoryEnum.ONE_CHART
                || chartCategoryEnum == Common.ChartCategoryEnum.TWO_CHART) {
            techInfoSize += 2;
            sb.append(Utility.getStringBidAsk(techSettingInfo.getSide(), false));
        } else if (chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) {
            techInfoSize -= 4;
            sb.append(Utility.getStringBidAsk(techSettingInfo.getSide(), true));
        }
        paint.setTextSize(techInfoSize);
        // The baseline is set to the text size so the text sits just below the top edge.
        canvas.drawText(
                sb.toString(),
                ssc.chartWidth / 2f,
                techInfoSize,
                paint
        );
    }

    /**
     * Right-aligned at chartWidth with the same size rules as drawSymbolAndSide, so the two titles
     * share a baseline.
     */
    private void drawChartType(final Canvas canvas) {
        String str = Utility.getStrFromChartTypeEnum(techSettingInfo.getChartType());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        float techInfoSize = ScreenSizeConfig.getInstance().getTechInfoFontSize();

        if (chartCategoryEnum == Common.ChartCategoryEnum.ONE_CHART
                || chartCategoryEnum == Common.ChartCategoryEnum.TWO_CHART) {
            techInfoSize += 2;
        } else if (chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) {
            techInfoSize -= 4;
        }
        paint.setTextSize(techInfoSize);
        canvas.drawText(
                str,
                ssc.chartWidth,
                techInfoSize,
                paint
        );
    }

    private void drawSubTechData(final Canvas canvas) {
        if (blockList == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(ScreenSizeConfig.getInstance().getTechInfoFontSize());

        // The price block and the pf, sinne, kagi and rw blocks get the stacked legend; every
        // other block gets a single-row legend at its top coordinate.
        for (Block block : blockList) {
            String blockName = block.getBlockName();
            if (blockName.equals("block_name_price")) {
                drawSubTechDataOfPriceBk(canvas, block);
            } else if (blockName.equals("block_name_pf")
                    || blockName.equals("block_name_sinne")
                    || blockName.equals("block_name_kagi")
                    || blockName.equals("block_name_rw")) {
                drawSubTechDataOfPriceBk(canvas, block);
            } else {
                drawSubTechDataOfOtherBk(canvas, block);
            }
        }
    }

    /**
     * Stacked legend at the top left, starting two font sizes down: each technical's display name
     * on its own line, then one line per sub-technical with its first parameter in that
     * sub-technical's color. The size is base +1 for one chart, -4 for four charts, and unchanged
     * otherwise.
     */
    private void drawSubTechDataOfPriceBk(final Canvas canvas, final Block block) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setTextAlign(Paint.Align.LEFT);
        float techInfoSize = ScreenSizeConfig.getInstance().getTechInfoFontSize();
        if (chartCategoryEnum == Common.ChartCategoryEnum.ONE_CHART) {
            techInfoSize += 1;
        } else if (chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) {
            techInfoSize -= 4;
        }
        paint.setTextSize(techInfoSize);
        float horPos = 0f;
        float verPos = techInfoSize + techInfoSize;

        for (TechInfo techInfo : block.getTechInfos()) {
            String techName = techInfo.getTechName();
            // An empty technical slot draws nothing and takes no line.
            if (techName.equals("tech_name_none")) {
                continue;
            }
            // 時刻足、値段は表示しない
            if (techName.equals("tech_name_tick")
                    || techName.equals("tech_name_price")) {
                continue;
            }
            String techDispName = Utility.getTechDispNameByTechName(techName);
            // テクニカルを表示
            paint.setColor(Color.LTGRAY);
            canvas.drawText(
                    techDispName,
                    horPos,
                    verPos,
                    paint);
            verPos += techInfoSize;
            // サブテクニカルのパラメータを表示
            for (String dispDataName : techInfo.getDispDataNames()) {
                String subTechName = Utility.getSubTechNameByDispName(dispDataName);
                TechParam tp = techInfo.getSubTechParam(subTechName);
                // Display names without a parameter entry are skipped and take no line.
                if (tp == null) {
                    continue;
                }
                double param = tp.getParamByIndex(0);
                paint.setColor(tp.getColor());
                StringBuilder sb = new StringBuilder(dispDataName);
                sb.append(": ");
                // 価格帯別出来高のみ小数点以下表示とする
                if (subTechName.equals("sub_tech_name_volume_by_price")) {
                    // The format is built from the symbol's scale, so a scale of 3 gives "%.3f";
                    // this entry is drawn in gray rather than the parameter color.
                    int scale = FXCommonUtil.getChartScale(managerEvent.getCurrentActivity(), techSettingInfo.getSymbolName());
                    double value = FXCommonUtil.tryParseDouble(String.valueOf(param), Double.NaN, scale);
                    sb.append(String.format("%." + scale + "f", value));
                    paint.setColor(Color.LTGRAY);
                } else {
                    // Other parameters are narrowed to float and formatted by formatParamToStr.
                    sb.append(Utility.formatParamToStr((float) param));
                }
                canvas.drawText(
                        sb.toString(),
                        horPos,
                        verPos,
                        paint);
                verPos += techInfoSize;
            }
        }
    }

    /**
     * One legend row whose baseline is the block's yMinCoordinate. Entries run left to right,
     * spaced by their measured width plus 10 px. Font size follows the same rules as the stacked
     * legend.
     */
    private void drawSubTechDataOfOtherBk(final Canvas canvas, final Block block) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setTextAlign(Paint.Align.LEFT);
        float techInfoSize = ScreenSizeConfig.getInstance().getTechInfoFontSize();
        if (chartCategoryEnum == Common.ChartCategoryEnum.ONE_CHART) {
            techInfoSize += 1;
        } else if (chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) {
            techInfoSize -= 4;
        }
        paint.setTextSize(techInfoSize);
        float horPos = 0f;

        for (final TechInfo techInfo : block.getTechInfos()) {
            // テクニカルがなしの場合、スキップする。
            final String techName = techInfo.getTechName();
            if (techName.equals("tech_name_none")) {
                continue;
            }

            if (techName.equals("tech_name_price")
                    || techName.equals("tech_name_tick")) {
                continue;
            }
            for (String dispDataName : techInfo.getDispDataNames()) {
                String subTechName = Utility.getSubTechNameByDispName(dispDataName);
                // The volume technical writes a single white label and leaves the inner loop at
                // once, without advancing horPos.
                if (techInfo.getTechName().equals("tech_name_volume")) {
                    paint.setColor(Color.WHITE);
                    canvas.drawText(
                            "出来高",
                            horPos,
                            (float) block.getyMinCoordinate(),
                            paint);
                    break;
                }
                TechParam tp = techInfo.getSubTechParam(subTechName);
                double param = tp.getParamByIndex(0);
                paint.setColor(tp.getColor());
                StringBuilder sb = new StringBuilder(dispDataName);
                sb.append(":");
                // Parameters are truncated to int; the MACD sub-technical appends its second
                // parameter, so 12 and 26 give "name:12,26".
                sb.append((int) param);
                if (subTechName.equals("sub_tech_name_macd")) {
                    param = tp.getParamByIndex(1);
                    sb.append(",");
                    sb.append((int) param);
                }
                canvas.drawText(
                        sb.toString(),
                        horPos,
                        (float) block.getyMinCoordinate(),
                        paint);
                // The drawn string is measured in this paint's size; a 60 px wide entry moves the
                // next one 70 px to the right.
                Rect bounds = new Rect();
                paint.getTextBounds(sb.toString(), 0, sb.length(), bounds);
                horPos += bounds.width() + 10;
            }
        }
    }

    private void drawThinGrayBk(final Canvas canvas) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setStrokeWidth(2);
        // Light gray at alpha 100 of 255 over the whole chart area, leaving the chart visible
        // underneath.
        p.setColor(Color.argb(100, 200, 200, 200));
        canvas.drawRect(0, 0, ssc.chartWidth, ssc.chartHeight, p);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without multi-touch every event takes the single-touch path, and touchEventInfo is not
        // used.
        if (isSupportMultiTouch == false) {
            return doSingleTouch(event);
        }
        // The wrapper is refreshed with each event before pointers are counted, so
        // createTouchEventInfo must have run once multi-touch is on.
        touchEventInfo.setMotionEvent(event);
        if (touchEventInfo.getPointerCount() < 2) {
            // シングルタッチ
            return doSingleTouch(event);
        } else {
            // マルチタッチ
            return doDoubleTouch(event);
        }
    }

    private boolean doSingleTouch(final MotionEvent event) {
        // Must be computed before x and y are overwritten, since it compares the new point with
        // the previous event's point.
        boolean ln = isNearToLast(event.getX(), event.getY());
        x = event.getX();
        y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canScroll = true;
                lastXpos = scrollView.getScrollX();
                lastYpos = scrollView.getScrollY();
                isTouchOn = true;
                // 長押しで詳細を表示する
                SystemUtil.getTimerScheduler("defaultTimer").schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                startDrawDispView();
                            }
                        });
                    }
                }, 400);
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move invalidates the saved scroll offsets for the tap test on UP.
                lastXpos = -1;
                lastYpos = -1;
                if (isDrawDisp == true) {
                    // 詳細表示を移動
                    this.event.moveDispView(event.getX(), event.getY());
                    // While the detail view is shown, moves return before reaching the scroll view
                    // or gesture detector, so the chart does not scroll under it.
                    return false;
                } else {
                    // A jump of more than 5 px since the previous event clears isTouchOn, which
                    // stops the pending long press and the second tap-selection test.
                    if (ln == false) {
                        isTouchOn = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 詳細を表示していた場合は削除
                if (isDrawDisp == true) {
                    this.event.removeDispView();
                    isDrawDisp = false;
                } else {
                    // Selects this chart when the scroll offsets still match those saved on the
                    // down (no move happened), or when the last step was within 5 px and the touch
                    // is still on.
                    if ((lastXpos == scrollView.getScrollX() && lastYpos == scrollView.getScrollY())
                            || (ln == true && isTouchOn == true)) {
                        // スクロールされていない場合だけ、選択する
                        managerEvent.doSubChartSelected(chartIndex);
                    }
                }
                isTouchOn = false;
                break;
            default:
                break;
        }
        // Single-finger events are forwarded to the scroll view unless a pinch has disabled
        // forwarding since the last down.
        if (canScroll) {
            scrollView.dispatchTouchEvent(event);
        }

        // The result of the gesture detector is what onTouchEvent reports.
        return mGestureDetector.onTouchEvent(event);
    }

    private boolean doDoubleTouch(MotionEvent event) {
        // A second finger cancels any pending long press and tap selection.
        isTouchOn = false;

        // Lifting either of the first two pointers stops scroll forwarding until the next
        // ACTION_DOWN.
        if (event.getAction() == touchEventInfo.getActionUp(1) || event.getAction() == touchEventInfo.getActionUp(2)) {
            canScroll = false;
        }

        int action = event.getAction();
        // The second pointer landing records the baseline spacing and the chart's current display
        // count.
        if (action == touchEventInfo.getActionDown(2)) {
            historicalDistance = spacing(event);
            historicalDispDataCount = chartView.getDispDataCount();
        } else if (action == MotionEvent.ACTION_MOVE) {
            final float distance = spacing(event);
            // Spacing changes under 15 px from the baseline are ignored, so small finger jitter
            // causes no zoom.
            if (Math.abs(distance - historicalDistance) < 15f) {
                return true;
            }
            int minDataCount = 5;
            final int maxDataCount = 200;
            int dispCount = 0;
            // The count scales with the square root of the spacing ratio, so spreading the fingers
            // shows fewer bars. With a 100 px baseline and 60 bars, 400 px gives 60 * sqrt(0.25) =
            // 30, and 25 px gives 60 * 2 = 120, before clamping to 5..200.
            dispCount = (int) (historicalDispDataCount * Math.sqrt(historicalDistance / distance));
            if (dispCount < minDataCount) {
                dispCount = minDataCount;
            }
            if (dispCount > maxDataCount) {
                dispCount = maxDataCount;
            }
            // Sent on every move that passes the 15 px threshold, not only when the count changes.
            this.event.doPinchOnOff(dispCount);
        }
        return true;
    }

    /**
     * Distance between the first two pointers, read from touchEventInfo rather than the passed
     * event; it is 0 with fewer than two pointers.
     */
    private float spacing(MotionEvent event) {
        float rtnVal = 0f;
        if (touchEventInfo.getPointerCount() < 2) return rtnVal;
        float x = touchEventInfo.getX(0) - touchEventInfo.getX(1);
        float y = touchEventInfo.getY(0) - touchEventInfo.getY(1);
        rtnVal = (float) Math.sqrt(x * x + y * y);
        return rtnVal;
    }

    private boolean isNearToLast(float x, float y) {
        // With a move of 3 px across and 4 px down, z is exactly 5 and still counts as near; a NaN
        // distance counts as not near because of the negated comparison.
        double z = Math.sqrt((x - this.x) * (x - this.x) + (y - this.y) * (y - this.y));
        if (!(z <= 5)) {
            return false;
        }
        return true;
    }

    /**
     * 詳細を表示する
     */
    private void startDrawDispView() {
        // Reached from the long-press task; if the finger lifted, moved away or a second finger
        // landed, isTouchOn is false and nothing opens.
        if (!isTouchOn) {
            return;
        }
        isDrawDisp = true;
        event.drawDispView(x, y);
    }

    public void createTouchEventInfo() {
        // The implementation is chosen from the current flag, so this has to run after
        // setSupportMultiTouch.
        if (isSupportMultiTouch) {
            touchEventInfo = new MultiTouchEventInfo();
        } else {
            touchEventInfo = new LegacyTouchEventInfo();
        }
    }

    public void setTouchOff() {
        // Clearing the flag stops a pending long press from opening the detail view and disables
        // the second tap-selection test.
        isTouchOn=false;
    }

    private float getXPosByIndex(int index) {
        // Inverse of calcIndex, giving the bar's center: with drawWidth 600, 60 bars and
        // startIndex 40, index 52 gives 12 * 10 + 5 = 125.
        float unit = ssc.drawWidth / dispDataCount;
        float x = (index - startIndex) * unit;
        x += unit / 2;
        return x;
    }

    private double getVerticalPoint(final double yPixel, final double min, final double max, final double yTop, final double yBottom) {
        // Inverts the linear price-to-pixel map.
        // Example: yTop 0, yBottom 200, min 100, max 110 and y 50 give 150 * 10 / 200 + 100 =
        // 107.5. Equal yTop and yBottom give an infinite or NaN result.
        double pixelsFromBottom = yBottom - yPixel;
        double area = max - min;
        double height = yBottom - yTop;
        return pixelsFromBottom * area / height + min;
    }

}
