/*
 * Draws line-style technicals onto the canvas prepared by GraphDrawer. The Simple style draws one
 * polyline per sub-technical series, each in the colour its parameter holds, then a yellow
 * vertical line at x = -1. The Fibonacci style draws horizontal lines at 38.2%, 50% and 61.8% of
 * chartData's range, with labels. Both use getVerticalPoint, so they depend on chartData min and
 * max, including any padding the Y-axis methods wrote back.
 */
package elnenia.com.stock365.mobile.chart.drawer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Set;

import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;

public class LineDrawer extends GraphDrawer {
    @Override
    public void draw(Common.GraphStyleEnum type) {
        // Sets xstep, which drawSimpleLine uses for point spacing.
        super.draw(type);
        // Style values other than these two draw nothing further.
        switch (type) {
            case Simple:
                drawSimpleLine();
                break;
            case Fibonacchi:
                drawFibonacchi();
                break;
        }
    }

    private void drawSimpleLine() {

        int startIndex = chartData.startIndex;
        int endIndex = chartData.endIndex;
        // Each sub-technical parameter key names one series to draw.
        Set<String> subTechKeys = techInfo.getSubTechParams().keySet();
        //開始位置を半ステップずらす
        double startPoint = xMinCoordinate + xstep / 2;
        for (String subTechKey: subTechKeys) {
            DataValue dataValue = chartData.getData(Utility.getDataNameBySubTechName(subTechKey));
            // A missing series is skipped, so later series and the standard line are still
            // drawn.
            if (dataValue == null) continue;

            double x = startPoint;
            int color = techInfo.getSubTechParam(subTechKey).getColor();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(color);
            Path path = new Path();
            boolean isStart = false;
            // Stops at endIndex or at the end of the series, whichever comes first.
            for (int i = startIndex; i <= endIndex && i < dataValue.size(); i++) {
                double value = dataValue.numberAtIndex(i);
                float y = (float) getVerticalPoint(value);
                // NaN values add no point, so the line joins straight across a gap to the next
                // number.
                if (!Double.isNaN(value)) {
                    if (!isStart) {
                        isStart = true;
                        path.moveTo((float) x, y);
                    } else {
                        path.lineTo((float) x, y);
                    }
                }
                // x advances for NaN values too, so later points keep their own slots.
                x += xstep;
            }

            // A series with only NaN in view leaves an empty path and is not drawn.
            if (!path.isEmpty())
                canvas.drawPath(path, paint);
        }
        //STDLINEを表示
        drawStdLine(-1.0F);
    }

    /**
     * Draws a full-height yellow vertical line at the given x; drawSimpleLine passes -1.
     */
    private void drawStdLine(float correntX) {
        Path linePath = new Path();
        linePath.moveTo(correntX, (float) yMinCoordinate);
        linePath.lineTo(correntX, (float) yMaxCoordinate);

        //線の設定
        Paint miniPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        miniPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        miniPaint.setStrokeWidth(2);
        miniPaint.setColor(Color.YELLOW);

        //線を描画
        canvas.drawPath(linePath, miniPaint);
    }

    private void drawFibonacchi() {
        // Levels are measured up from chartData.min. Example: min 100, max 200 gives lines at
        // about 138.2, 150 and 161.8.
        double startTech = chartData.min;
        double range = chartData.max - startTech;
        double value = startTech + 0.382f * range;
        float fib382Y = (float) getVerticalPoint(value);
        value = startTech + 0.618f * range;
        float fib618Y = (float) getVerticalPoint(value);
        double centerTech = startTech + range / 2;
        float fibCenterY = (float) getVerticalPoint(centerTech);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        paint.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
        Path path = new Path();
        path.moveTo((float) xMinCoordinate, fib382Y);
        path.lineTo((float) xMaxCoordinate, fib382Y);

        path.moveTo((float) xMinCoordinate, fibCenterY);
        path.lineTo((float) xMaxCoordinate, fibCenterY);

        path.moveTo((float) xMinCoordinate, fib618Y);
        path.lineTo((float) xMaxCoordinate, fib618Y);
        canvas.drawPath(path, paint);
        // Each label is drawn at the left bound with its baseline on its line, using the same
        // white paint as the lines.
        canvas.drawText("38.2%", (float) xMinCoordinate, fib382Y, paint);
        canvas.drawText("50.0%", (float) xMinCoordinate, fibCenterY, paint);
        canvas.drawText("61.8%", (float) xMinCoordinate, fib618Y, paint);

    }

}
