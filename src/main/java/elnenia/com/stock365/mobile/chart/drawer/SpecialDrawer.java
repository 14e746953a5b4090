/*
 * Draws four chart types whose x axis is not time: point-and-figure boxes, filled range bars, a
 * kagi line, and a path of close against volume. draw first runs the inherited GraphDrawer drawing
 * and then hands off to one routine by graph style. Each routine reads named series from chartData
 * and returns without drawing if a series is missing, empty or of a different length. It then
 * walks the visible range chartData.startIndex..endIndex on the inherited canvas, moving right by
 * xstep from xMinCoordinate, and ends by drawing axis labels.
 */
package elnenia.com.stock365.mobile.chart.drawer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

public class SpecialDrawer extends GraphDrawer{

    @Override
    public void draw(Common.GraphStyleEnum graphType) {
        // The base drawing always runs first, so the shapes below are painted over it; styles not
        // handled by the switch get only this base drawing.
        super.draw(graphType);

        switch( graphType ) {
            case PF:
                drawPF();
                break;
            case SINNE:
                drawSinne();
                break;
            case KAGI:
                drawKagi();
                break;
            case RW:
                drawRW();
                break;
        }
    }

    private void drawPF() {
        DataValue pfHigh = chartData.getData("data_name_pf_draw_high");
        DataValue pfLow = chartData.getData("data_name_pf_draw_low");
        DataValue pfUpDownFlag = chartData.getData("data_name_pf_up_down_flag");
        DataValue pfUnitCount = chartData.getData("data_name_pf_unit_count");
        TechParam techParam = techInfo.getSubTechParam("sub_tech_name_pf");

        // All four series must exist and share one non-zero length, because each index is read
        // from every series together in the loop below.
        if(
                pfHigh == null
                || pfLow == null
                || pfUpDownFlag == null
                || pfUnitCount == null
                || techParam == null
                || pfHigh.size() == 0
                || pfHigh.size() != pfLow.size()
                || pfHigh.size() != pfUpDownFlag.size()
                || pfHigh.size() != pfUnitCount.size()
                ) {
            return;
        }

        int iStartDataIndex = chartData.startIndex;
        int iEndDataIndex = chartData.endIndex;
        // Box height in pixels is the price size of one box times pixels per price unit. The box
        // price size is parameter 0 divided by 10 to the chart scale. Example: parameter 5 and
        // scale 2 give 0.05 in price; 200 px over a price span of 2.0 is 100 px per unit, so each
        // box is 5 px tall.
        double dUnitHeight = techParam.getParamByIndex(0) / Math.pow(10, FXCommonUtil.getChartScale(chartData.getActivity(), chartData.getSymbolName())) * ((yMaxCoordinate - yMinCoordinate) / (chartData.max - chartData.min));

        //バーの高さが表示できない場合
        if (dUnitHeight <= 0) {
            // A box height of zero or less is replaced by 1 px so each box is still visible.
            dUnitHeight = 1;
        }

        double dXCoordinates = xMinCoordinate;

        for( int i = iStartDataIndex; i <= iEndDataIndex; i++) {
            // endIndex may pass the end of the data, so the loop stops at the last stored index.
            if( i >= pfHigh.size()) break;

            double dUnitCount = pfUnitCount.numberAtIndex(i);
            double dUpDownFlag = pfUpDownFlag.numberAtIndex(i);
            double dHighPrice = pfHigh.numberAtIndex(i);
            double dLowPrice = pfLow.numberAtIndex(i);
            // An up column starts at the low price and stacks boxes upward (decreasing y). A down
            // column starts at the high price and stacks downward.
            float dStartY = (float) ((dUpDownFlag == Common.PriceUpDownKbnEnum.PRICE_UP.ordinal())?getVerticalPoint(dLowPrice):getVerticalPoint(dHighPrice));

            double dCurrentXEnd = dXCoordinates + xstep;

            //P＆FチャートのBOXを書く
            if( dUpDownFlag == Common.PriceUpDownKbnEnum.PRICE_UP.ordinal() ) {
                // The count is a double, so a fractional count rounds up. For example, 2.5 gives j
                // = 0, 1 and 2, which is three boxes.
                for (int j = 0; j < dUnitCount; j++) {

                    Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paintLine.setStyle(Paint.Style.STROKE);
                    paintLine.setStrokeWidth(2);
                    paintLine.setColor(Color.RED);
                    Path path = new Path();

                    //左下X座標
                    float dEndX = (float) dXCoordinates;
                    //左下Y座標
                    float dEndY = (float) (dStartY);
                    //左上X座標
                    float dTopLX = dEndX;
                    //左上Y座標
                    float dTopLY = (float) (dEndY - dUnitHeight);
                    //右上X座標
                    float dTopRX = (float) (dCurrentXEnd);
                    //右上Y座標
                    float dTopRY = (float) (dEndY - dUnitHeight);
                    //右下X座標
                    float dEndRX = dTopRX;
                    //右下Y座標
                    float dEndRY = dEndY;

                    // Two diagonals make the X: bottom-left to top-right, then a separate stroke
                    // from top-left to bottom-right.
                    path.moveTo(dEndX, dStartY);

                    path.lineTo(dTopRX, dTopRY);

                    path.moveTo(dTopLX, dTopLY);
                    path.lineTo(dEndRX, dEndRY);

                    canvas.drawPath(path, paintLine);

                    // The next box starts at the top edge of this one, so the X marks stack
                    // without gaps.
                    dStartY = dTopLY;
                }
            } else {
                for (int j = 0; j < dUnitCount; j++) {

                    Paint paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paintCircle.setStyle(Paint.Style.STROKE);
                    paintCircle.setStrokeWidth(2);
                    paintCircle.setColor(Color.BLUE);

                    //左上X座標
                    float dTopLX = (float) dXCoordinates;
                    //左上Y座標
                    float dTopLY = dStartY;

                    //右下X座標
                    float dEndRX = (float) (dXCoordinates + xstep);
                    //右下Y座標
                    float dEndRY = (float) (dTopLY + dUnitHeight);

                    // The circle is inscribed in a box that hangs one unit below the current y.
                    RectF oval = new RectF(dTopLX, dTopLY, dEndRX, dEndRY);

                    canvas.drawOval(oval, paintCircle);

                    // The next circle starts at the bottom of this one, so the O marks stack
                    // downward.
                    dStartY = dEndRY;
                }
            }
            // Each column is one xstep wide, whatever its number of boxes.
            dXCoordinates += xstep;

        }
        //Y軸を書く
        drawYOfTimeTech();
    }


    private void drawSinne(){
        DataValue sinneHigh = chartData.getData("data_name_sinne_high");
        DataValue sinneLow = chartData.getData("data_name_sinne_low");
        DataValue sinneUpDownFlag = chartData.getData("data_name_sinne_up_down_flag");

        if(
                sinneHigh == null
                || sinneLow == null
                || sinneUpDownFlag == null
                || sinneHigh.size() == 0
                || sinneHigh.size() != sinneLow.size()
                || sinneHigh.size() != sinneUpDownFlag.size()
                ) {
            return;
        }


        int iStartDataIndex = chartData.startIndex;
        int iEndDataIndex = chartData.endIndex;
        double dXStart = xMinCoordinate;

        // Unlike the point-and-figure loop, this one does not stop at the series size, so it
        // relies on endIndex staying within the data.
        for (int i = iStartDataIndex; i <= iEndDataIndex; i++) {
            double dUpDownFlag = sinneUpDownFlag.numberAtIndex(i);
            double dLowPrice = sinneLow.numberAtIndex(i);
            double dHighPrice = sinneHigh.numberAtIndex(i);
            // The low price maps to the larger y (lower on screen), so the high y is the
            // rectangle's top and the low y its bottom.
            float dYStart = (float) getVerticalPoint(dLowPrice);
            float dYEnd = (float) getVerticalPoint(dHighPrice);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2);

            // Up bars are filled white and down bars grey; each bar spans one xstep from its left
            // edge.
            if (dUpDownFlag == Common.PriceUpDownKbnEnum.PRICE_UP.ordinal()) {
                //上
                paint.setColor(Color.rgb(255, 255, 255));
            } else {
                //下
                paint.setColor(Color.rgb(153, 153, 153));
            }

            canvas.drawRect((float)dXStart, dYEnd, (float) (dXStart + xstep), dYStart, paint);

            dXStart += xstep;
        }

        drawYOfTimeTech();
    }

    private void drawKagi() {
        DataValue kagiHigh = chartData.getData("data_name_kagi_high");
        DataValue kagiLow = chartData.getData("data_name_kagi_low");
        DataValue kagiUpDownFlag = chartData.getData("data_name_kagi_up_down_flag");
        // Kagi vertical lines sit at the center of each xstep slot, so x starts half a step in.
        double iXCoordinate = xMinCoordinate + xstep / 2;

        if(
                kagiHigh == null
                        || kagiLow == null
                        || kagiUpDownFlag == null
                        || kagiHigh.size() == 0
                        || kagiHigh.size() != kagiLow.size()
                        || kagiHigh.size() != kagiUpDownFlag.size()
                ) {
            return;
        }

        int iStartDataIndex = chartData.startIndex;
        int iEndDataIndex = chartData.endIndex;

        // Trend state starts as up. Red draws up-trend lines and blue draws down-trend lines; the
        // trend changes only when a bar breaks the previous high or low.
        int TREND_UP = 1;
        int TREND_DOWN = 0;
        int iCurrentTrendType = TREND_UP;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        Path path = new Path();

        //以前の値
        double previous_value = 0;
        //以前の安値
        double previous_low = 0;
        //以前の値のY座標
        double previous_value_y = 0;
        //以前の安値のY座標
        double previous_low_y = 0;
        // Seeds the comparison values from the bar just before the visible range, so the first
        // visible bar is judged against real data. At index 0 they stay 0.
        if (iStartDataIndex > 0) {
            previous_value = kagiHigh.numberAtIndex(iStartDataIndex-1);
            previous_low = kagiLow.numberAtIndex(iStartDataIndex-1);

            previous_value_y = getVerticalPoint(previous_value);
            previous_low_y = getVerticalPoint(previous_low);
        }

        for (int i = iStartDataIndex; i <= iEndDataIndex && i < kagiHigh.size(); i++) {
            double dLowPrice = kagiLow.numberAtIndex(i);
            double dHighPrice = kagiHigh.numberAtIndex(i);
            // From here dLowPrice and dHighPrice hold y pixel positions, not prices. The raw
            // prices are read again from the series wherever a price comparison is needed.
            dLowPrice = getVerticalPoint(dLowPrice);
            dHighPrice = getVerticalPoint(dHighPrice);

            double dUpDownFlag = kagiUpDownFlag.numberAtIndex(i);
            // The color reflects the trend before this bar, which is then updated below.
            if(iCurrentTrendType == TREND_UP) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.BLUE);
            }


            // On an up bar, a horizontal shoulder at the low y joins the previous line to this
            // one. The first visible bar draws only half a step, since it has no line to its left.
            if (dUpDownFlag == Common.PriceUpDownKbnEnum.PRICE_UP.ordinal()) {
                path.reset();
                if (i == iStartDataIndex) {
                    path.moveTo((float) (iXCoordinate - xstep / 2), (float) (dLowPrice));
                } else {
                    path.moveTo((float) (iXCoordinate - xstep), (float) (dLowPrice));
                }
                path.lineTo((float) (iXCoordinate), (float) (dLowPrice));

                canvas.drawPath(path, paint);

                // If this high beats the previous high during a down trend, the vertical line
                // changes color at the old high. Example: previous high 100 and new high 105 draw
                // blue from the low up to y(100), then red from y(100) to y(105). If the high is
                // not beaten, one line in the current color runs from low to high and the trend is
                // unchanged.
                if (kagiHigh.numberAtIndex(i) > previous_value) {
                    if (iCurrentTrendType == TREND_UP) {
                        path.reset();
                        path.moveTo((float) (iXCoordinate), (float) (dLowPrice));
                    } else {
                        paint.setColor(Color.BLUE);
                        path.reset();
                        path.moveTo((float) (iXCoordinate), (float) (dLowPrice));
                        path.lineTo((float) (iXCoordinate), (float) (previous_value_y));
                        canvas.drawPath(path, paint);

                        paint.setColor(Color.RED);
                        path.reset();
                        path.moveTo((float) (iXCoordinate), (float) (previous_value_y));
                    }
                    path.lineTo((float) (iXCoordinate), (float) (dHighPrice));
                    canvas.drawPath(path, paint);
                    iCurrentTrendType = TREND_UP;
                } else {
                    path.reset();
                    path.moveTo((float) (iXCoordinate), (float) (dLowPrice));
                    path.lineTo((float) (iXCoordinate), (float) (dHighPrice));
                    canvas.drawPath(path, paint);
                }
            } else {
                // A down bar mirrors the up case: the shoulder sits at the high y and the line
                // runs downward.
                path.reset();
                if (i == iStartDataIndex) {
                    path.moveTo((float) (iXCoordinate - xstep / 2), (float) (dHighPrice));
                } else {
                    path.moveTo((float) (iXCoordinate - xstep), (float) (dHighPrice));
                }

                path.lineTo((float) (iXCoordinate), (float) (dHighPrice));

                canvas.drawPath(path, paint);

                // If the low falls below the previous low during an up trend, the line is red down
                // to the old low and blue below it, and the trend becomes down.
                if (kagiLow.numberAtIndex(i) < previous_low) {
                    if (iCurrentTrendType == TREND_UP) {
                        paint.setColor(Color.RED);
                        path.reset();
                        path.moveTo((float) (iXCoordinate), (float) (dHighPrice));
                        path.lineTo((float) (iXCoordinate), (float) (previous_low_y));
                        canvas.drawPath(path, paint);

                        paint.setColor(Color.BLUE);
                        path.reset();
                        path.moveTo((float) (iXCoordinate), (float) (previous_low_y));
                    } else {
                        path.reset();
                        path.moveTo((float) (iXCoordinate), (float) (dHighPrice));
                    }
                    path.lineTo((float) (iXCoordinate), (float) (dLowPrice));
                    canvas.drawPath(path, paint);
                    iCurrentTrendType = TREND_DOWN;
                } else {
                    path.reset();
                    path.moveTo((float) (iXCoordinate), (float) (dHighPrice));
                    path.lineTo((float) (iXCoordinate), (float) (dLowPrice));
                    canvas.drawPath(path, paint);
                }
            }

            // Raw prices are kept for the next break test, while the pixel y values below are kept
            // as the points where the color changes.
            previous_low = kagiLow.numberAtIndex(i);
            previous_value = kagiHigh.numberAtIndex(i);

            iXCoordinate += xstep;

            previous_value_y = dHighPrice;
            previous_low_y = dLowPrice;
        }
        //Y軸を書く
        drawYOfTimeTech();
    }

    private void drawRW() {
        DataValue rangeWorkOscClose = chartData.getData("data_name_rw_close");
        DataValue rangeWorkOscVolume = chartData.getData("data_name_rw_volume");

        if(
                rangeWorkOscClose == null
                || rangeWorkOscVolume == null
                || rangeWorkOscVolume.size() == 0
                || rangeWorkOscClose.size() != rangeWorkOscVolume.size()
                ) {
            return;
        }

        // Both axes are scaled to the RW series' own min and max, not to chartData.max/min, so
        // this chart's scale does not follow the price chart.
        double dPriceYMin = rangeWorkOscClose.min;
        double dPriceYMax = rangeWorkOscClose.max;
        double dVolumeXMin = rangeWorkOscVolume.min;
        double dVolumeXMax = rangeWorkOscVolume.max;

        int iStartDataIndex = chartData.startIndex;
        int iEndDataIndex = chartData.endIndex;
        double dXLocation = -1;
        double dYLocation = -1;

        //描画のスタートポイントを取得
        for (int i = iStartDataIndex; i <= iEndDataIndex; i++) {
            if(Double.isNaN( rangeWorkOscClose.numberAtIndex(i)) || Double.isNaN(rangeWorkOscVolume.numberAtIndex(i))) continue;

            dXLocation = rangeWorkOscVolume.numberAtIndex(i);
            dYLocation = rangeWorkOscClose.numberAtIndex(i);
            iStartDataIndex = i;
            break;
        }

        // The value -1 means no valid point was found. A first volume of exactly -1 also ends the
        // drawing here.
        if (dXLocation == -1) {
            return;
        }

        dXLocation = getHorizontalPoint(dVolumeXMax, dVolumeXMin, dXLocation);
        dYLocation = getVerticalPoint(dPriceYMax, dPriceYMin, dYLocation);

        Paint paintBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBlue.setStyle(Paint.Style.STROKE);
        paintBlue.setStrokeWidth(2);
        paintBlue.setColor(Color.BLUE);

        // A blue circle of radius 5 marks the first point of the path.
        canvas.drawCircle((float) dXLocation, (float) dYLocation, 5, paintBlue);

        Path path = new Path();
        path.moveTo((float) dXLocation, (float) dYLocation);

        // Later points are joined in order. Pairs that are NaN, either as data or after conversion
        // to pixels, are skipped, so the line bridges gaps.
        for (int i = iStartDataIndex + 1; i <= iEndDataIndex; i++) {
            if( i >= rangeWorkOscClose.size()) break;

            double dVolumeData = rangeWorkOscVolume.numberAtIndex(i);
            double dCloseData = rangeWorkOscClose.numberAtIndex(i);
            if(Double.isNaN(dVolumeData) || Double.isNaN(dCloseData)) continue;

            dXLocation = getHorizontalPoint(dVolumeXMax, dVolumeXMin, dVolumeData);
            dYLocation = getVerticalPoint(dPriceYMax, dPriceYMin, dCloseData);

            if(Double.isNaN( dXLocation) || Double.isNaN(dYLocation) ) continue;
            path.lineTo((float) dXLocation, (float) dYLocation);

        }
        canvas.drawPath(path, paintBlue);

        // A 5 px square marks the last plotted point. If no later point was valid, it sits on the
        // starting circle.
        canvas.drawRect((float) (dXLocation - 2.5), (float) (dYLocation - 2.5), (float) (dXLocation + 2.5), (float) (dYLocation + 2.5), paintBlue);

        //Draw X axis Value
        drawXOfRW(rangeWorkOscVolume);

        //Draw Y axis Value
        drawYOfNoTimeTech(rangeWorkOscClose);

    }

}
