/*
 * Draws a chart panel's dashed grid lines, axis value labels and time labels onto an Android
 * Canvas, and gives subclasses helpers that map data values to pixels and find where a segment
 * crosses a given x or y. A caller sets the canvas, ChartData and vertical pixel bounds through
 * setProperties, which also fixes the horizontal bounds from the current scroll offset. The caller
 * then calls draw and the axis methods. The drawing methods read the shared coordinate fields and
 * ChartData ranges. The Y-axis methods also widen a zero-height range in place, so later
 * value-to-pixel mapping sees the padded range.
 */
package elnenia.com.stock365.mobile.chart.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

public class GraphDrawer {
    protected ChartData chartData;
    protected Canvas canvas;
    /**
     * Vertical pixel bounds of the plot; yMaxCoordinate is where the smallest data value lands and
     * yMinCoordinate the largest, since screen y grows downward.
     */
    protected double yMinCoordinate, yMaxCoordinate;
    protected double xMinCoordinate, xMaxCoordinate;
    /**
     * Pixel width of one data slot, set by draw from drawWidth and dispDataCount.
     */
    protected double xstep;
    /**
     * Horizontal offset applied to xMinCoordinate in setProperties and to every getHorizontalPoint
     * result.
     */
    protected double xScrollPos = 0;
    /**
     * Number of data slots across the drawing width; draw divides by it and drawXValue uses it to
     * turn x positions back into indexes.
     */
    protected int dispDataCount = 60;
    protected TechInfo techInfo;
    protected Common.ChartCategoryEnum chartCategoryEnum;
    private String blockName;

    private final ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();

    /**
     * Captures the scroll offset at call time, so setXScrollPos or setxScrollPos must run before
     * this for the new offset to move the grid.
     */
    public void setProperties(Canvas c, ChartData cd, double yMin, double yMax) {
        chartData = cd;
        canvas = c;
        yMinCoordinate = yMin;
        yMaxCoordinate = yMax;
        xMinCoordinate = xScrollPos;
        // Right bound leaves one XInterval free; the right-axis labels are drawn at xMaxCoordinate
        // plus that interval.
        xMaxCoordinate = xMinCoordinate + (ssc.chartWidth - ssc.getXInterval());

    }

    public ChartData getChartData() {
        return chartData;
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public double getXScrollPos() {
        return xScrollPos;
    }

    /**
     * Writes the same field as setxScrollPos; either one works.
     */
    public void setXScrollPos(double scrollX) {
        this.xScrollPos = scrollX;
    }

    public void setyMaxCoordinate(double yMaxCoordinate) {
        this.yMaxCoordinate = yMaxCoordinate;
    }

    public void setyMinCoordinate(double yMinCoordinate) {
        this.yMinCoordinate = yMinCoordinate;
    }

    public void setxMaxCoordinate(double xMaxCoordinate) {
        this.xMaxCoordinate = xMaxCoordinate;
    }

    public void setxMinCoordinate(double xMinCoordinate) {
        this.xMinCoordinate = xMinCoordinate;
    }

    public void setXstep(double xstep) {
        this.xstep = xstep;
    }

    public void setxScrollPos(double xScrollPos) {
        this.xScrollPos = xScrollPos;
    }

    public void setDispDataCount(int dispCount) {
        dispDataCount = dispCount;
    }

    public TechInfo getTechInfo() {
        return techInfo;
    }

    public void setTechInfo(TechInfo techInfo) {
        this.techInfo = techInfo;
    }

    public void setChartCategoryEnum(Common.ChartCategoryEnum chartCategoryEnum) {
        this.chartCategoryEnum = chartCategoryEnum;
    }

    public void setBlockName(String name) {
        this.blockName = name;
    }

    /**
     * Only computes xstep; subclasses call it first and then draw their series using that step.
     */
    public void draw(Common.GraphStyleEnum type) {
        xstep = ssc.drawWidth / dispDataCount;
    }

    /**
     * Maps a value linearly between chartData.min and max onto the vertical bounds. Example:
     * bounds 0..200, min 100, max 110, value 105 gives 200 - 200 * 0.5 = 100.
     */
    protected double getVerticalPoint(double value) {
        double scale = yMaxCoordinate - yMinCoordinate;
        double maxV = chartData.max;
        double minV = chartData.min;
        double range = maxV - minV;

        double y = yMaxCoordinate - scale * ((value - minV) / range);
        return y;
    }

    /**
     * Same mapping as getVerticalPoint but against the left-axis range minLeft..maxLeft.
     */
    protected double getVerticalPointByLeft(double value) {
        double scale = yMaxCoordinate - yMinCoordinate;
        double maxV = chartData.maxLeft;
        double minV = chartData.minLeft;
        double range = maxV - minV;

        double y = yMaxCoordinate - scale * ((value - minV) / range);
        return y;
    }

    /**
     * Same mapping with a caller-supplied range instead of chartData's.
     */
    protected double getVerticalPoint(double max, double min, double value) {
        double scale = yMaxCoordinate - yMinCoordinate;
        double maxV = max;
        double minV = min;
        double range = maxV - minV;

        double y = yMaxCoordinate - scale * ((value - minV) / range);
        return y;
    }

    /**
     * Maps min to xScrollPos and max to xScrollPos plus chartWidth minus one XInterval, the same
     * span setProperties uses.
     */
    protected double getHorizontalPoint(double max, double min, double value) {
        double scale = ssc.chartWidth - ssc.getXInterval();
        double maxV = max;
        double minV = min;
        double range = maxV - minV;

        double x = scale * ((value - minV) / range) + xScrollPos;
        return x;
    }

    /**
     * Y軸（時間の推移で変動するテクニカル）の横線と値を表示する
     */
    public void drawYOfTimeTech() {
        // Without a numeric range no lines or labels are drawn at all.
        if (Double.isNaN(chartData.max) || Double.isNaN(chartData.min)) {
            return;
        }
        //小数点以下の桁数もそのテクニカルによって変える
        //補助線の数もテクニカルによって変える
        int scaleCount;
        // Listed blocks and single-chart layout get five intervals (six lines); all others get
        // three.
        if (blockName.equals("block_name_price")
                || blockName.equals("block_name_pf")
                || blockName.equals("block_name_sinne")
                || blockName.equals("block_name_kagi")
                || blockName.equals("block_name_rw")
                || chartCategoryEnum == Common.ChartCategoryEnum.ONE_CHART) {
            scaleCount = 5;
        } else {
            scaleCount = 3;
        }
        // min is the running label value, starting at the bottom line and climbing one rangeStep
        // per line.
        double min = chartData.min;
        double range = chartData.max - chartData.min;
        // A flat series is padded by 5 on each side and split into two intervals. This writes back
        // into chartData, so getVerticalPoint later maps against the padded range. Example: min =
        // max = 100 becomes 95..105 with labels 95, 100, 105.
        if (range == 0) {
            chartData.min -= 5;
            min = chartData.min;
            chartData.max += 5;
            range = chartData.max - chartData.min;
            scaleCount = 2;
        }
        // Example: min 100, max 110, five intervals gives rangeStep 2 and labels 100, 102, ...
        // 110, each moved up by one coordinateStep.
        double rangeStep = range / scaleCount;
        double coordinateStep = (yMaxCoordinate - yMinCoordinate) / scaleCount;

        double yCoordinate = yMaxCoordinate;
        // Inclusive bound draws both the bottom and top lines, so scaleCount + 1 lines.
        for (int i = 0; i <= scaleCount; i++) {
            // 横線の表示に使用する
            Path linePath = new Path();
            linePath.moveTo((float) xMinCoordinate, (float) yCoordinate);
            // Line runs on past xMaxCoordinate by one XInterval, out to the label column.
            linePath.lineTo((float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) yCoordinate);

            //補助線用の設定
            Paint miniPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            miniPaint.setStyle(Paint.Style.STROKE);
            miniPaint.setStrokeWidth(1);
            miniPaint.setColor(Color.WHITE);
            miniPaint.setAlpha(80);
            PathEffect pEffect = new DashPathEffect(new float[]{3, 3, 3, 3}, 1);
            miniPaint.setPathEffect(pEffect);

            //補助線を描画
            canvas.drawPath(linePath, miniPaint);

            //Y軸に表示する値
            int decimal = FXCommonUtil.getChartScale(chartData.getActivity(), chartData.getSymbolName());
            // Only these blocks use the symbol's own decimal count; every other block shows two
            // decimals.
            if (!(blockName.equals("block_name_price")
                    || blockName.equals("block_name_pf")
                    || blockName.equals("block_name_sinne")
                    || blockName.equals("block_name_kagi")
                    || blockName.equals("block_name_atr")
                    )) {
                decimal = 2;
            }
            // Checked after the rule above, so volume shows integers even though it was first set
            // to 2.
            if (blockName.equals("block_name_volume")) {
                decimal = 0;
            }
            String valueStr = FXCommonUtil.parseStringByScale(min, decimal);

            //Y軸に表示する値
            Paint miniPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            miniPaint2.setTextAlign(Paint.Align.RIGHT);
            miniPaint2.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
            miniPaint2.setColor(Color.WHITE);
            miniPaint2.setAlpha(150);
            // Right-aligned at the label column, with the baseline one font size below the line so
            // the text sits just under it.
            canvas.drawText(valueStr, (float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) yCoordinate + ScreenSizeConfig.getInstance().getAxisFontSize(), miniPaint2);

            min += rangeStep;
            yCoordinate = yCoordinate - coordinateStep;
        }

    }

    /**
     * 左側のY軸の値を表示する
     */
    public void drawYOfLeftSide() {

        // Left-axis labels need a numeric minLeft and maxLeft; otherwise nothing is drawn.
        if (Double.isNaN(chartData.maxLeft) || Double.isNaN(chartData.minLeft)) {
            return;
        }
        double min = chartData.minLeft;
        double range = chartData.maxLeft - chartData.minLeft;
        int scaleCount;
        // Flat left range gets the same ±5 padding and two intervals as the right axis, written
        // back into chartData; otherwise always five intervals.
        if (range == 0) {
            chartData.minLeft -= 5;
            min = chartData.minLeft;
            chartData.maxLeft += 5;
            range = chartData.maxLeft - chartData.minLeft;
            scaleCount = 2;
        } else {
            scaleCount = 5;
        }
        double rangeStep = range / scaleCount;
        double coordinateStep = (yMaxCoordinate - yMinCoordinate) / scaleCount;

        double yCoordinate = yMaxCoordinate;
        for (int i = 0; i <= scaleCount; i++) {
            // Dashed lines are drawn here only when the right-side range is NaN, the case where
            // drawYOfTimeTech returned without drawing its grid.
            if (Double.isNaN(chartData.max) || Double.isNaN(chartData.min)) {
                //横線の表示に使用する
                Path linePath = new Path();
                linePath.moveTo((float) xMinCoordinate, (float) yCoordinate);
                linePath.lineTo((float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) yCoordinate);

                //補助線用の設定
                Paint miniPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                miniPaint.setStyle(Paint.Style.STROKE);
                miniPaint.setStrokeWidth(1);
                miniPaint.setColor(Color.WHITE);
                miniPaint.setAlpha(80);
                PathEffect pEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
                miniPaint.setPathEffect(pEffect);

                //補助線を描画
                canvas.drawPath(linePath, miniPaint);
            }

            //Y軸に表示する値
            int decimal = FXCommonUtil.getChartScale(chartData.getActivity(), chartData.getSymbolName());
            String valueStr = FXCommonUtil.parseStringByScale(min, decimal);
            Paint miniPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            miniPaint2.setTextAlign(Paint.Align.LEFT);
            miniPaint2.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
            miniPaint2.setColor(Color.WHITE);
            miniPaint2.setAlpha(150);
            // Left-aligned at the left bound, baseline one font size below the line.
            canvas.drawText(valueStr, (float) xMinCoordinate, (float) yCoordinate + ssc.getAxisFontSize(), miniPaint2);
            min += rangeStep;
            yCoordinate = yCoordinate - coordinateStep;
        }

    }

    /**
     * 時間の推移で変動するテクニカルのX軸縦線の表示に使用する
     */
    public void drawXOfTimeTech() {
        int scaleCount;
        // Four-chart layout uses three intervals, otherwise four.
        if (chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) {
            scaleCount = 3;
        } else {
            scaleCount = 4;
        }

        // Only interior lines are drawn; the loop starts one step in and stops before the right
        // edge. Example: bounds 0..400 with four intervals gives lines at 100, 200 and 300.
        double scaleStep = (xMaxCoordinate - xMinCoordinate) / scaleCount;
        double xCoordinate = xMinCoordinate + scaleStep;
        for (int i = 1; i < scaleCount; i++) {
            // 縦線の表示に使用する
            Path linePath = new Path();
            linePath.moveTo((float) xCoordinate, (float) yMinCoordinate);
            linePath.lineTo((float) xCoordinate, (float) yMaxCoordinate);

            //補助線用の設定
            Paint miniPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            miniPaint.setStyle(Paint.Style.STROKE);
            miniPaint.setStrokeWidth(1);
            miniPaint.setColor(Color.WHITE);
            miniPaint.setAlpha(80);
            PathEffect pEffect = new DashPathEffect(new float[]{3, 3, 3, 3}, 1);
            miniPaint.setPathEffect(pEffect);

            //補助線を描画
            canvas.drawPath(linePath, miniPaint);
            xCoordinate += scaleStep;
        }

    }

    /**
     * 時間の推移で変動するテクニカルのX軸値を表示する
     */
    public void drawXValue() {
        Common.ChartTypeEnum ct = chartData.chartType;
        // Minute-based chart types label with times, all others with dates.
        boolean isIntraday = (ct == Common.ChartTypeEnum.MINUTE_1 ||
                ct == Common.ChartTypeEnum.MINUTE_5 ||
                ct == Common.ChartTypeEnum.MINUTE_15 ||
                ct == Common.ChartTypeEnum.MINUTE_30 ||
                ct == Common.ChartTypeEnum.MINUTE_60 ||
                ct == Common.ChartTypeEnum.MINUTE_120 ||
                ct == Common.ChartTypeEnum.MINUTE_240);

        DataValue dataValue = isIntraday ? chartData.getData("start_time") : chartData.getData("start_date");
        // With no time or date series no labels are drawn.
        if (dataValue == null) return;

        int initIndex = chartData.startIndex;
        int scaleCount;
        // Same interval rule as drawXOfTimeTech, so each label sits under one of its vertical
        // lines.
        if (chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) {
            scaleCount = 3;
        } else {
            scaleCount = 4;
        }

        double scaleStep = (xMaxCoordinate - xMinCoordinate) / scaleCount;
        double xCoordinate = xMinCoordinate + scaleStep;
        // dStep is the pixel width of one slot and dShift the centre of the first slot, used to
        // turn a line's x back into a data index.
        double dStep = (xMaxCoordinate - xMinCoordinate) / dispDataCount;
        double dShift = xMinCoordinate + (dStep) / 2D;
        for (int i = 1; i < scaleCount; i++) {
            // Example: bounds 0..400, 60 slots gives dStep 6.667 and dShift 3.333; the line at 100
            // gives (100 - 3.333) / 6.667 = 14.5, rounded to 15, so it reads startIndex + 15.
            int indexDiff = (int) Math.round((xCoordinate - dShift) / dStep);
            int index = indexDiff + initIndex;
            // Positions past either end of the series get no label but the x still advances.
            if (index >= 0 && index < dataValue.size()) {
                int timeVal = (int) dataValue.numberAtIndex(index);
                String valueStr = isIntraday ? Utility.getStringTime(timeVal) : Utility.getStringShortDate(timeVal);
                Paint miniPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                miniPaint2.setTextAlign(Paint.Align.CENTER);
                miniPaint2.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
                miniPaint2.setColor(Color.WHITE);
                miniPaint2.setAlpha(150);
                // Baseline at chartHeight places the labels along the bottom of the chart.
                canvas.drawText(valueStr, (float) xCoordinate, (float) ssc.chartHeight, miniPaint2);
            }
            xCoordinate += scaleStep;
        }

    }

    /**
     * RWに表示する線
     */
    public void drawXOfRW(DataValue dataValue) {
        // Needs a numeric range on the given series; otherwise nothing is drawn.
        if (Double.isNaN(dataValue.max) || Double.isNaN(dataValue.min)) {
            return;
        }

        int scaleCount;
        if (chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) {
            scaleCount = 3;
        } else {
            scaleCount = 4;
        }

        double scaleStep = (xMaxCoordinate - xMinCoordinate) / scaleCount;
        double range = dataValue.max - dataValue.min;
        // Value change per interval; labels start one step above min to match the first interior
        // line. Example: min 0, max 100, four intervals gives labels 25, 50, 75.
        double step = range / scaleCount;

        double xCoordinate = xMinCoordinate + scaleStep;
        double minValue = dataValue.min + step;
        //補助線用の設定
        Paint lineP = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineP.setStyle(Paint.Style.STROKE);
        lineP.setStrokeWidth(1);
        lineP.setColor(Color.WHITE);
        lineP.setAlpha(80);
        PathEffect pEffect = new DashPathEffect(new float[]{3, 3, 3, 3}, 1);
        lineP.setPathEffect(pEffect);

        //数値表示用の設定
        Paint valueP = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueP.setTextAlign(Paint.Align.CENTER);
        valueP.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
        valueP.setColor(Color.WHITE);
        valueP.setAlpha(150);
        // Draws scaleCount - 1 interior vertical lines, like drawXOfTimeTech.
        for (int i = 1; i < scaleCount; i++) {
            // 縦線の表示に使用する
            Path linePath = new Path();
            linePath.moveTo((float) xCoordinate, (float) yMaxCoordinate);
            linePath.lineTo((float) xCoordinate, (float) yMinCoordinate);

            //補助線を描画
            canvas.drawPath(linePath, lineP);

            if (!Double.isNaN(minValue)) {
                // Label is the value truncated toward zero to an integer.
                String valueStr = String.valueOf((int) minValue);
                canvas.drawText(valueStr, (float) xCoordinate, (float) ssc.chartHeight - ssc.getAxisFontSize() + 15, valueP);
                xCoordinate += scaleStep;
                minValue += step;
            } else {
                // Without a numeric label only the position moves on, so the line is still drawn
                // at every interval.
                xCoordinate += scaleStep;
            }


        }
    }

    /**
     * 時間の推移で変動しないテクニカルのY軸の横線と値を表示する
     */
    public void drawYOfNoTimeTech(DataValue dataValue) {
        // Y grid for a series given by the caller rather than chartData's range.
        if (Double.isNaN(dataValue.max) || Double.isNaN(dataValue.min)) {
            return;
        }
        // Always five intervals unless the range is flat.
        int scaleCount = 5;
        double min = dataValue.min;
        double range = dataValue.max - dataValue.min;
        // Flat range is padded by 5 each way with two intervals, written back into the given
        // DataValue.
        if (range == 0) {
            dataValue.min -= 5;
            min = dataValue.min;
            dataValue.max += 5;
            range = dataValue.max - dataValue.min;
            scaleCount = 2;
        }
        double rangeStep = range / scaleCount;
        double coordinateStep = (yMaxCoordinate - yMinCoordinate) / scaleCount;

        double yCoordinate = yMaxCoordinate;
        for (int i = 0; i <= scaleCount; i++) {
            //横線の表示に使用する
            Path linePath = new Path();
            linePath.moveTo((float) xMinCoordinate, (float) yCoordinate);
            linePath.lineTo((float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) yCoordinate);

            //補助線用の設定
            Paint miniPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            miniPaint.setStyle(Paint.Style.STROKE);
            miniPaint.setStrokeWidth(1);
            miniPaint.setColor(Color.WHITE);
            miniPaint.setAlpha(80);
            PathEffect pEffect = new DashPathEffect(new float[]{3, 3, 3, 3}, 1);
            miniPaint.setPathEffect(pEffect);

            //補助線を描画
            canvas.drawPath(linePath, miniPaint);


            //Y軸に表示する値
            int decimal = FXCommonUtil.getChartScale(chartData.getActivity(), chartData.getSymbolName());
            String valueStr = FXCommonUtil.parseStringByScale(min, decimal);

            //Y軸に表示する値
            Paint miniPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            miniPaint2.setTextAlign(Paint.Align.RIGHT);
            miniPaint2.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
            miniPaint2.setColor(Color.WHITE);
            miniPaint2.setAlpha(150);
            // Baseline is a fixed 15 pixels below the line, not one font size as in
            // drawYOfTimeTech.
            canvas.drawText(valueStr, (float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) yCoordinate + 15, miniPaint2);

            min += rangeStep;
            yCoordinate = yCoordinate - coordinateStep;


        }

    }

    /**
     * Returns the y where the straight line through s and e meets the vertical line at x. Example:
     * s (0,0), e (10,20), x 5 gives (0 - 5) * 20 / (0 - 10) + 0 = 10.
     */
    protected float calcCrossPointY(PointF s, PointF e, float x) {
        float sx = s.x;
        float sy = s.y;
        float ex = e.x;
        float ey = e.y;

        //線分が垂直または水平の場合
        if (sx == ex || sy == ey) {
            return ey;
        }

        float y = ((sx - x) * (ey - sy) / (sx - ex)) + sy;
        return y;
    }

    /**
     * Returns the x where the straight line through the two points meets the horizontal line at y.
     * Example: (0,0), (10,20), y 10 gives slope 2 and (10 - 20) / 2 + 10 = 5.
     */
    protected float calcCrossPointX(PointF point1, PointF point2, float y) {
        float x1 = point1.x;
        float y1 = point1.y;
        float x2 = point2.x;
        float y2 = point2.y;

        //線分が垂直または水平の場合
        if (x1 == x2 || y1 == y2) {
            return x2;
        }

        float a = (y1 - y2) / (x1 - x2);
        return ((y - y2) / a) + x2;
    }
}
