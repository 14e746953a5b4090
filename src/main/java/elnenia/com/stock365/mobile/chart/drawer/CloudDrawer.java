/*
 * Draws two shaded backgrounds for technical charts: the Ichimoku cloud as a filled polygon
 * between the two leading spans, and fixed overbought/oversold bands for bounded oscillators. Both
 * fill in dark gray and turn values into screen y through getVerticalPoint, with x positions taken
 * from chartData's visible index range and xstep.
 */
package elnenia.com.stock365.mobile.chart.drawer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.ScreenSizeConfig;

public class CloudDrawer extends GraphDrawer
{
    /**
     * Builds the cloud outline by tracing span 1 left to right, then span 2 right to left, then
     * closing back to span 1's start, and fills the shape.
     */
    public void drawIchimokuCloud() 
    {
        super.draw(Common.GraphStyleEnum.Cloud);
        DataValue value1 = this.chartData.getData("data_name_ichimoku_senkou_span_1");
        DataValue value2 = this.chartData.getData("data_name_ichimoku_senkou_span_2");
        if (value1 == null || value2 == null)
            return;

        int startIndex = this.chartData.startIndex, endIndex = this.chartData.endIndex;
        double xAxis = this.xMinCoordinate + this.xstep / 2;

        // skip leading entries where either span has no value
        while (Double.isNaN(value1.numberAtIndex(startIndex)) || Double.isNaN(value2.numberAtIndex(startIndex)))
        {
            startIndex++;
            // Draws nothing when the first index with both spans present is not before endIndex.
            if (startIndex >= endIndex)
                return;

            xAxis += this.xstep;
        }

        Path path = new Path();

        for (int i = startIndex; i <= endIndex; i++)
        {
            double value = value1.numberAtIndex(i);
            if (Double.isNaN(value))
            {
                xAxis += this.xstep;
                continue;
            }

            // startIndex is known to have a span 1 value, so the path always begins with moveTo.
            if (i == startIndex)
                path.moveTo((float) xAxis, (float) this.getVerticalPoint(value));
            else
                path.lineTo((float) xAxis, (float) this.getVerticalPoint(value));
            xAxis += this.xstep;
        }

        // The forward loop leaves xAxis one slot past endIndex, so this steps back to that index's
        // centre.
        xAxis -= this.xstep;
        for (int i = endIndex; i >= startIndex; i--) {
            double value = value2.numberAtIndex(i);
            if (Double.isNaN(value))
            {
                xAxis -= this.xstep;
                continue;
            }

            path.lineTo((float) xAxis, (float) this.getVerticalPoint(value));
            xAxis -= this.xstep;
        }

        // The backward loop ends one slot left of startIndex, so this steps forward to close the
        // outline at the starting point.
        xAxis += this.xstep;
        path.lineTo((float) xAxis, (float) this.getVerticalPoint(value1.numberAtIndex(startIndex)));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(255, 50, 50, 50);

        this.canvas.drawPath(path, paint);
    }

    /**
     * Shades the extreme zones of oscillators: 75 to 100 and 0 to 25 for the listed 0 to 100
     * indicators, and 50 to 100 and -100 to -50 for RCI. Any other indicator gets no bands.
     */
    public void drawStdArea()
    {
        double higher, lower, bottom;
        if ("tech_name_stochastics".equals(this.techInfo.getTechName()) ||
                "tech_name_stochastics_slow".equals(this.techInfo.getTechName()) ||
                "tech_name_psychological".equals(this.techInfo.getTechName()) ||
                "tech_name_volume_ratio2".equals(this.techInfo.getTechName()) ||
                "tech_name_rsi".equals(this.techInfo.getTechName())) {
            higher = 75;
            lower = 25;
            bottom = 0;
        } else if ("tech_name_rci".equals(this.techInfo.getTechName())) {
            higher = 50;
            lower = -50;
            bottom = -100;
        } else
            return;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(255, 50, 50, 50));

        // The bands reach past xMaxCoordinate by the axis interval, so they also lie under the
        // right-hand label column.
        this.canvas.drawRect((float) this.xMinCoordinate, (float) this.getVerticalPoint(100),
                (float) this.xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) this.getVerticalPoint(higher),
                paint);

        this.canvas.drawRect((float) this.xMinCoordinate, (float) this.getVerticalPoint(lower),
                (float) this.xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) this.getVerticalPoint(bottom),
                paint);
    }
}
