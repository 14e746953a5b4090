/*
 * Draws bar-style chart layers onto the canvas inherited from GraphDrawer: volume bars, a
 * volume-by-price histogram, parabolic dots and trend lines with breakout arrows, chosen by the
 * style passed to draw. Each routine reads its series from chartData by key and returns early when
 * a series it checks is absent. Values become pixels through the inherited getVerticalPoint and
 * getHorizontalPoint helpers. Indexed routines advance x by xstep per data index, even over
 * skipped values, so marks stay aligned with their slots. Trend-line segments go through drawLine,
 * which trims them to the plot area with the two OutRange helpers before stroking.
 */
package elnenia.com.stock365.mobile.chart.drawer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;

public class BarDrawer extends GraphDrawer {

	private static final double DOUBLE_QUARTER = 0.25;
	private static final double DOUBLE_HALF = 0.5;

	/**
	 * Upper bound in pixels for the radius of a trend-point dot in drawFillEllipse.
	 */
	private static final int TREND_LINE_ROUND_RADIUS = 3;
	/**
	 * Half of the upper bound in pixels for a breakout arrow's size in drawArrow.
	 */
	private static final int TREND_LINE_ARROW_RADIUS = 5;

	@Override
	public void draw(Common.GraphStyleEnum gse) {
		super.draw(gse);

		// Styles without a case here draw nothing beyond what super.draw produced.
		switch (gse) {
		case Vertical:
			drawVertical();
			break;
		case Horizontal:
			drawHorizontal();
			break;
		case DotBar:
			drawParabolic();
			break;
		case TrendLine:
			drawTrendLine();
			break;
		default:
			break;
		}
	}

	private void drawVertical() {
		DataValue virticalData = chartData.getData("volume");
		DataValue upDownData = chartData.getData("data_name_up_down");

		if (virticalData == null || upDownData == null) {
			return;
		}
		// Slot 0 at xMinCoordinate belongs to startIndex, so idx and xStart must advance together.
		int idx = chartData.startIndex;
		int endIndex = chartData.endIndex;
		double max = virticalData.max;
		// Each bar is inset 15% of a slot and is 70% of its width; with xstep 10 it starts 1.5
		// into the slot and is 7 wide, leaving 1.5 on each side.
		double xStart = xMinCoordinate + xstep * 0.15f;
		double xWidth = xstep * 0.7f;

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setStrokeWidth(2);

		// The loop stops at endIndex or at the end of either series, whichever comes first.
		while ((idx <= endIndex) && (idx < upDownData.size()) && (idx < virticalData.size())) {
			double v = virticalData.numberAtIndex(idx);

			// Zero, negative and NaN volumes draw no bar, but the slot is still consumed so later
			// bars keep their positions.
			if (v <= 0 || Double.isNaN(v)) {
				xStart += xstep;
				idx++;
				continue;
			}

			// The value is scaled against the range 0 to the series max, and the bar runs from
			// that y to yMaxCoordinate.
			float yStart = (float) getVerticalPoint(max, 0, v);

			p.setColor(Color.parseColor("#804e1a"));
			canvas.drawRect((float) xStart, yStart, (float) (xStart + xWidth), (float) yMaxCoordinate, p);

			xStart += xstep;
			idx++;
		}

	}

	private void drawHorizontal() {
		DataValue volByPriceUpper = chartData.getData("data_name_volume_by_price_upper");
		DataValue volByPriceLower = chartData.getData("data_name_volume_by_price_lower");
		DataValue totalVolByPrice = chartData.getData("data_name_total_volume_by_price");

		if (volByPriceUpper == null || volByPriceLower == null || totalVolByPrice == null) {
			return;
		}

		// get the data size
		int volByPriceUpperSize = volByPriceUpper.size();
		int volByPriceLowerSize = volByPriceLower.size();
		int totalVolByPriceSize = totalVolByPrice.size();

		// All three series describe the same price bands row by row, so a length mismatch abandons
		// the whole histogram.
		if (volByPriceUpperSize != volByPriceLowerSize || volByPriceUpperSize != totalVolByPriceSize) {
			return;
		}

		// Recomputes totalVolByPrice.max, which scales every bar below.
		totalVolByPrice.resetMinMax();
		double xStart = xMinCoordinate;

		TechParam volByPriceTp = techInfo.getSubTechParam("sub_tech_name_volume_by_price");

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		p.setColor(volByPriceTp.getColor());

		// Rows are drawn from the left edge of the plot, not per time slot, so every index is used
		// regardless of startIndex and endIndex.
		for (int i = 0; i < totalVolByPriceSize; i++) {
			double upperPrice = volByPriceUpper.numberAtIndex(i);
			double lowerPrice = volByPriceLower.numberAtIndex(i);

			double yStart = getVerticalPoint(upperPrice);
			double yEnd = getVerticalPoint(lowerPrice);

			double total = totalVolByPrice.numberAtIndex(i);
			// Empty bands are skipped; the y values above are computed but unused for them.
			if (total == 0) {
				continue;
			}

			// The scale's upper bound is twice the largest total, so the longest bar reaches the
			// point mapped to its own value within that doubled range.
			double xEnd = getHorizontalPoint(2 * totalVolByPrice.max, 0, total);

			// Bands that extend past the plot are clipped to yMinCoordinate and yMaxCoordinate so
			// the rectangle stays inside the chart.
			if (yStart < yMinCoordinate) {
				yStart = yMinCoordinate;
			}

			if (yEnd > yMaxCoordinate) {
				yEnd = yMaxCoordinate;
			}

			canvas.drawRect((float) xStart, (float) yStart, (float) xEnd, (float) yEnd, p);
		}
	}

	private void drawParabolic() {
		DataValue parabolicData = chartData.getData("data_name_parabolic");
		DataValue parabolicFlagData = chartData.getData("data_name_parabolic_flag");

		// The flag series is read at the same index as the value series, so both must have the
		// same length.
		if (parabolicData == null || parabolicFlagData == null || parabolicFlagData.size() != parabolicData.size()) {
			return;
		}

		// init the paint
		Paint mPaintUp = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintUp.setStyle(Paint.Style.STROKE);
		mPaintUp.setColor(Color.RED);

		Paint mPaintDown = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintDown.setStyle(Paint.Style.STROKE);
		mPaintDown.setColor(Color.GREEN);

		// Dots are centred in their slot, half a step from the slot's left edge.
		double centerXCoor = xMinCoordinate + xstep / 2.0;
		int startIndex = chartData.startIndex;
		int endIndex = chartData.endIndex;

		// The radius is half the slot width for narrow slots and 4 otherwise, so a dot never
		// overlaps its neighbours: xstep 6 gives radius 3, xstep 20 gives radius 4.
		double radius = (xstep < 8) ? xstep / 2 : 4;

		while ((startIndex <= endIndex) && (startIndex < parabolicData.size())) {
			double v = parabolicData.numberAtIndex(startIndex);
			double changeType = parabolicFlagData.numberAtIndex(startIndex);

			if (Double.isNaN(v) || Double.isNaN(changeType)) {
				centerXCoor += xstep;
				startIndex++;
				continue;
			}

			float centerYCoor = (float) getVerticalPoint(v);

			// Only a flag equal to the UP ordinal draws red; every other non-NaN flag draws green.
			if (changeType == Common.ChangeTypeEnum.UP.ordinal()) {
				// draw up circle
				canvas.drawCircle((float) centerXCoor, centerYCoor, (float) radius, mPaintUp);
			} else {
				// draw down circle
				canvas.drawCircle((float) centerXCoor, centerYCoor, (float) radius, mPaintDown);
			}

			centerXCoor += xstep;
			startIndex++;
		}
	}

	private void drawTrendLine() {
		DataValue closeData = chartData.getData("close");
		DataValue highData = chartData.getData("high");
		DataValue lowData = chartData.getData("low");
		DataValue trendLineUpData = chartData.getData("data_name_trend_line_up_point");
		DataValue trendLineDownData = chartData.getData("data_name_trend_line_down_point");

		if (trendLineUpData == null || trendLineDownData == null) {
			return;
		}

		boolean isShowAllTrendLine = techInfo.isTrendLineDrawAll();
		boolean isShowTradeFlag = techInfo.isTrendLineDrawTradeFlag();

		// init the paint
		Paint mPaintUp = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintUp.setStyle(Paint.Style.STROKE);
		mPaintUp.setStrokeWidth(2);
		mPaintUp.setColor(Color.RED);

		Paint mPaintDown = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintDown.setStyle(Paint.Style.STROKE);
		mPaintDown.setStrokeWidth(2);
		mPaintDown.setColor(Color.BLUE);

		int startIndex = chartData.startIndex;
		int endIndex = chartData.endIndex;
		int dataSize = trendLineUpData.size();

		// xStart is the x of endIndex's slot centre; points with a larger x are right of the
		// visible range and get no dot or search match.
		double xStart = xScrollPos + xstep / 2 + xstep * (endIndex - startIndex);

		// The walk runs backward from the last data index, and x is that index's slot centre. For
		// example, with startIndex 10, endIndex 39, dataSize 50, xstep 10 and xScrollPos 0, xStart
		// is 295 and x starts at 395.
		double x = xScrollPos + xstep / 2 + xstep * (dataSize - startIndex - 1);

		int i = dataSize - 1;

		// These flags mark that the latest up and down points have not yet been handled. Because
		// the walk is backward, the first point met is the most recent, and it alone gets a line
		// when drawing all lines is off.
		boolean isFirst_Up = true;
		boolean isFirst_Down = true;

		double y0 = 0;

		double xCoor;
		double yCoor;

		// At each index an up point takes precedence; the down branch runs only when the up value
		// is NaN.
		while (i >= 0) {
			double vUp = trendLineUpData.numberAtIndex(i);
			double vDown = trendLineDownData.numberAtIndex(i);

			if (!Double.isNaN(vUp)) {
				xCoor = x;
				yCoor = getVerticalPoint(vUp);

				if (xCoor <= xStart) {
					drawFillEllipse(xCoor, yCoor, xstep, Common.ChangeTypeEnum.UP);
				}

				// Walks further back for the nearest earlier up point with a higher value, giving
				// a falling line. NaN entries are skipped while xCoor still steps left, and lower
				// or equal points are passed over.
				int j = i - 1;
				xCoor -= xstep;

				boolean isFind = false;
				// find the point firstly
				while (j >= 0 && (isShowAllTrendLine || isFirst_Up)) {
					double vLook = trendLineUpData.numberAtIndex(j);
					if (Double.isNaN(vLook)) {
						j--;
						xCoor -= xstep;
						continue;
					}
					if (vLook > vUp) {
						// A matching point right of xStart ends the search without a line.
						if (xCoor <= xStart) {
							y0 = getVerticalPoint(vLook);
							// draw the line
							drawLine((float) x, (float) yCoor, (float) xCoor, (float) y0, (float) xMinCoordinate, (float) xMaxCoordinate, (float) yMinCoordinate,
									(float) yMaxCoordinate, mPaintUp);
							isFind = true;
							break;
						} else {
							break;
						}
					}

					xCoor -= xstep;
					j--;
				}

				// The found line is then extended forward from the current point until the close
				// crosses it or the next up point is reached.
				if (isFind) {
					PointF startPoint = new PointF((float) xCoor, (float) y0);
					PointF endPoint = new PointF((float) x, (float) yCoor);

					double look = x + xstep;
					int k = i + 1;

					while (k < dataSize) {
						// startPoint and endPoint define the line. calcCrossPointY gives its y at
						// the slot of index k, which is compared with the close there. A larger
						// screen y on the line means the close sits above it.
						if (Double.isNaN(trendLineUpData.numberAtIndex(k))) {
							double crossYCoor = look;
							double y = getVerticalPoint(closeData.numberAtIndex(k));
							double crossLookYCoor = calcCrossPointY(endPoint, startPoint, (float) crossYCoor);
							if (crossLookYCoor > y) {
								// Breakout arrows are placed under the low of index k and only
								// while still inside the right edge of the plot.
								if (look < xMaxCoordinate) {
									double lowV = getVerticalPoint(lowData.numberAtIndex(k));
									if (isShowTradeFlag) {
										drawArrow(look, lowV, xstep, Common.ChangeTypeEnum.UP);
									}
								}

								// The most recent line is extended to the last data index: with k
								// 45 and dataSize 50, look moves 4 more steps. Older lines end one
								// step past the breakout.
								if (isFirst_Up) {
									look = look + xstep * (dataSize - 1 - k);
									isFirst_Up = false;
								} else {
									look = look + xstep;
								}

								crossYCoor = look;
								crossLookYCoor = calcCrossPointY(endPoint, startPoint, (float) crossYCoor);

								// If the extended end falls below the plot, it is moved to where
								// the line meets yMaxCoordinate.
								if (crossLookYCoor > yMaxCoordinate) {
									crossYCoor = calcCrossPointX(endPoint, startPoint, (float) yMaxCoordinate);
									crossLookYCoor = yMaxCoordinate;
								}

								// draw the line to change it's color
								drawLine((float) crossYCoor, (float) crossLookYCoor, (float) x, (float) yCoor, (float) xMinCoordinate, (float) xMaxCoordinate, (float) yMinCoordinate, (float) yMaxCoordinate, mPaintUp);
								break;
							}

							// For the most recent line with no breakout before the last index, the
							// line is drawn up to that last index's slot.
							if (isFirst_Up) {
								if (dataSize - 1 == k) {
									look = look + xstep * (dataSize - 1 - k);
									isFirst_Up = false;

									drawLine((float) look, (float) crossLookYCoor, (float) x, (float) yCoor, (float) xMinCoordinate, (float) xMaxCoordinate, (float) yMinCoordinate,
											(float) yMaxCoordinate, mPaintUp);
								}
							}
							look += xstep;
							k++;
						} else {
							// next up point reached: extend the line three steps past the current point
							float crossXCoor = (float) (xstep * 3 + x);
							drawLine(crossXCoor, (float) calcCrossPointY(endPoint, startPoint, crossXCoor), (float) x, (float) yCoor, (float) xMinCoordinate, (float) xMaxCoordinate,
									(float) yMinCoordinate, (float) yMaxCoordinate, mPaintUp);
							break;
						}
					}
				}

				// Clearing the flag here means later, older up points search only when drawing all
				// lines is on.
				if (isFirst_Up) {
					isFirst_Up = false;
				}
			} else if (!Double.isNaN(vDown)) {
				xCoor = x;
				yCoor = getVerticalPoint(vDown);

				// Down points mirror the up branch, with an earlier lower point giving a rising
				// line.
				drawFillEllipse(xCoor, yCoor, xstep, Common.ChangeTypeEnum.DOWN);

				int j = i - 1;
				xCoor -= xstep;

				boolean isFind = false;
				while (j >= 0 && (isShowAllTrendLine || isFirst_Down)) {
					double vLook = trendLineDownData.numberAtIndex(j);

					if (Double.isNaN(vLook)) {
						j--;
						xCoor -= xstep;
						continue;
					}

					// Only an earlier down point with a lower value qualifies, so the line rises
					// toward the current point.
					if (vLook < vDown) {
						if (xCoor <= xStart) {
							y0 = getVerticalPoint(vLook);
							// draw the line
							drawLine((float) x, (float) yCoor, (float) xCoor, (float) y0, (float) xMinCoordinate, (float) xMaxCoordinate, (float) yMinCoordinate, (float) yMaxCoordinate,
									mPaintDown);
							isFind = true;
							break;
						} else {
							break;
						}
					}

					xCoor -= xstep;
					j--;
				}

				if (isFind) {
					PointF startPoint = new PointF((float) xCoor, (float) y0);
					PointF endPoint = new PointF((float) x, (float) yCoor);

					double look = x + xstep;
					int k = i + 1;

					while (k < dataSize) {
						if (Double.isNaN(trendLineDownData.numberAtIndex(k))) {
							double crossXCoor = look;
							double y = getVerticalPoint(closeData.numberAtIndex(k));
							double crossLookYCoor = calcCrossPointY(endPoint, startPoint, (float) crossXCoor);

							// A smaller line y than the close's y means the close has fallen below
							// the rising line. The arrow is then placed above the high of index k.
							if (crossLookYCoor < y) {
								if (look < xMaxCoordinate) {
									double highV = getVerticalPoint(highData.numberAtIndex(k));
									if (isShowTradeFlag) {
										drawArrow(look, highV, xstep, Common.ChangeTypeEnum.DOWN);
									}
								}

								if (isFirst_Down) {
									look = look + xstep * (dataSize - 1 - k);
									isFirst_Down = false;
								} else {
									look = look + xstep;
								}

								crossXCoor = look;
								crossLookYCoor = calcCrossPointY(endPoint, startPoint, (float) crossXCoor);

								// draw the line
								if (crossLookYCoor < yMinCoordinate) {
									crossXCoor = calcCrossPointX(endPoint, startPoint, (float) yMinCoordinate);
									crossLookYCoor = yMinCoordinate;
								}
								drawLine((float) crossXCoor, (float) crossLookYCoor, (float) x, (float) yCoor, (float) xMinCoordinate, (float) xMaxCoordinate, (float) yMinCoordinate,
										(float) yMaxCoordinate, mPaintDown);
								break;
							} else {
								if (isFirst_Down) {
									if (dataSize - 1 == k) {
										look = look + xstep * (dataSize - 1 - k);
										isFirst_Down = false;

										drawLine((float) look, (float) crossLookYCoor, (float) x, (float) yCoor, (float) xMinCoordinate, (float) xMaxCoordinate, (float) yMinCoordinate,
												(float) yMaxCoordinate, mPaintDown);
									}
								}
							}
							// look and k advance together so look stays the slot centre of index
							// k.
							look += xstep;
							k++;
						} else {
							// next down point reached: extend the line three steps past the current point
							float crossXCoor = (float) (xstep * 3 + x);
							drawLine(crossXCoor, (float) calcCrossPointY(endPoint, startPoint, crossXCoor), (float) x, (float) yCoor, (float) xMinCoordinate, (float) xMaxCoordinate,
									(float) yMinCoordinate, (float) yMaxCoordinate, mPaintDown);
							break;
						}
					}
				}

				// After the most recent down point, older ones search only when drawing all lines
				// is on.
				if (isFirst_Down) {
					isFirst_Down = false;
				}
			}
			// Moves x to the slot centre of the previous index, matching i.
			x -= xstep;

			i--;
		}
	}

	private void drawFillEllipse(double centerXCoor, double centerYCoor, double width, Common.ChangeTypeEnum type) {
		// The radius is half the given width but never above TREND_LINE_ROUND_RADIUS: width 4
		// gives 2, width 10 gives 3.
		double radius = width / 2.0;
		// the radius is capped at TREND_LINE_ROUND_RADIUS
		if (!(TREND_LINE_ROUND_RADIUS > radius)) {
			radius = TREND_LINE_ROUND_RADIUS;
		}

		Paint mPaintUp = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintUp.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintUp.setColor(Color.RED);

		Paint mPaintDown = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintDown.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintDown.setColor(Color.BLUE);

		// The circle is offset by its radius so an up dot sits just above the point and a down dot
		// just below it. A type other than UP or DOWN draws nothing.
		if (type == Common.ChangeTypeEnum.UP) {// draw Circle
			canvas.drawCircle((float) centerXCoor, (float) (centerYCoor - radius), (float) radius, mPaintUp);
		} else if (type == Common.ChangeTypeEnum.DOWN) {
			canvas.drawCircle((float) centerXCoor, (float) (centerYCoor + radius), (float) radius, mPaintDown);
		}
	}

	private void drawArrow(double centerXCoor, double centerYCoor, double width, Common.ChangeTypeEnum type) {
		double radius = width / 2.0;
		// lineWidth is the full width until width exceeds 10, then it is fixed at 10.
		double lineWidth = width;
		// the arrow size is capped at twice TREND_LINE_ARROW_RADIUS
		if (radius > TREND_LINE_ARROW_RADIUS) {
			lineWidth = 2 * TREND_LINE_ARROW_RADIUS;
		}

		Paint mPaintUp = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintUp.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintUp.setColor(Color.RED);

		Paint mPaintDown = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintDown.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintDown.setColor(Color.BLUE);

		Path path = new Path();

		// An up arrow hangs below the point, pointing at it. With lineWidth 10 and a point at y
		// 100, the tip is at 105, the triangle base at 110, and the stem, 5 wide, runs from 110 to
		// 117.5.
		if (type == Common.ChangeTypeEnum.UP) {
			double x = centerXCoor;
			double y = centerYCoor + (DOUBLE_HALF * lineWidth);
			path.moveTo((float) x, (float) y);
			double baseY = y + (DOUBLE_HALF * lineWidth);
			path.lineTo((float) (x - (DOUBLE_HALF * lineWidth)), (float) baseY);
			path.lineTo((float) (x + (DOUBLE_HALF * lineWidth)), (float) baseY);
			path.lineTo((float) x, (float) y);

			canvas.drawPath(path, mPaintUp);

			canvas.drawRect((float) (centerXCoor - DOUBLE_QUARTER * lineWidth), (float) baseY,
					(float) (centerXCoor + (DOUBLE_QUARTER * lineWidth)), (float) (y + lineWidth * 1.25), mPaintUp);

		} else if (type == Common.ChangeTypeEnum.DOWN) {
			// A down arrow mirrors the up arrow above the point, with its tip half a lineWidth
			// above it and the stem extending upward.
			double x = centerXCoor;
			double y = centerYCoor - (DOUBLE_HALF * lineWidth);
			path.moveTo((float) x, (float) y);
			double baseY = y - (DOUBLE_HALF * lineWidth);
			path.lineTo((float) (x - (DOUBLE_HALF * lineWidth)), (float) baseY);
			path.lineTo((float) (x + (DOUBLE_HALF * lineWidth)), (float) baseY);
			path.lineTo((float) x, (float) y);

			canvas.drawPath(path, mPaintDown);
			canvas.drawRect((float) (centerXCoor - DOUBLE_QUARTER * lineWidth), (float) (y - lineWidth * 1.25),
					(float) (centerXCoor + (DOUBLE_QUARTER * lineWidth)), (float) baseY, mPaintDown);
		}
	}

	/**
	 * Callers pass the right-hand point as start and the left-hand point as end, and the branches
	 * below rely on that order. Only horizontal range is tested here; a pair whose x values fall
	 * outside every branch draws nothing.
	 */
	private void drawLine(float startXCoor, float startYCoor, float endXCoor, float endYCoor, float minXCoor, float maxXCoor, float minYCoor, float maxYCoor, Paint paint) {

		Path path = new Path();

		PointF end = new PointF(endXCoor, endYCoor);
		PointF start = new PointF(startXCoor, startYCoor);

		// With both x values inside the plot, the segment is stroked as is, without vertical
		// trimming.
		if (startXCoor >= minXCoor && startXCoor <= maxXCoor && endXCoor >= minXCoor && endXCoor <= maxXCoor) {
			// two point in the view
			path.moveTo(startXCoor, startYCoor);
			path.lineTo(endXCoor, endYCoor);

			canvas.drawPath(path, paint);
		} else if (endXCoor < minXCoor && startXCoor > maxXCoor) {
			// two pointer outside the view
			draw2Point2OutRange(end, start, minYCoor, maxYCoor, minXCoor, maxXCoor, paint);
		} else if ((endXCoor < minXCoor && startXCoor >= minXCoor && startXCoor <= maxXCoor) || (endXCoor >= minXCoor && endXCoor <= maxXCoor && startXCoor > maxXCoor)) {
			// one point outside the view
			draw2Point1OutRange(end, start, minYCoor, maxYCoor, minXCoor, maxXCoor, paint);
		}
	}

	private void draw2Point1OutRange(PointF endPtr, PointF startPtr, float minYCoor, float maxYCoor, float minXCoor, float maxXCoor, Paint paint) {

		Path path = new Path();

		float endX = 0;
		float endY = 0;

		float startX = 0;
		float startY = 0;

		// When the end lies inside the plot rectangle, the path starts there and the start is
		// pulled onto the rectangle's border.
		if (endPtr.x >= minXCoor && endPtr.x <= maxXCoor && endPtr.y <= maxYCoor && endPtr.y >= minYCoor) {
			// pointer end is in the clip area
			endX = endPtr.x;
			endY = endPtr.y;

			path.moveTo(endX, endY);

			if (startPtr.x <= maxXCoor) {
				if (startPtr.y < minYCoor) {// pointer start  is below the clip area
					startX = calcCrossPointX(startPtr, endPtr, minYCoor);
					startY = minYCoor;
				} else if (startPtr.y > maxYCoor) {// pointer start is above the  clip area
					startX = calcCrossPointX(startPtr, endPtr, maxYCoor);
					startY = maxYCoor;
				} else {
					startX = 0;
					startY = 0;
				}
			} else {// pointer start is outside the  veiw
				// A start beyond the right edge is first moved to the line's y at maxXCoor. If
				// that y is still outside the plot, it is moved to where the line meets the top or
				// bottom bound instead.
				startY = calcCrossPointY(startPtr, endPtr, maxXCoor);
				if (startY < minYCoor) {
					startX = calcCrossPointX(startPtr, endPtr, minYCoor);
					startY = minYCoor;
				} else if (startY > maxYCoor) {
					startX = calcCrossPointX(startPtr, endPtr, maxYCoor);
					startY = maxYCoor;
				} else {
					startX = maxXCoor;
				}
			}

			path.lineTo(startX, startY);
		} else if (startPtr.x >= minXCoor && startPtr.x <= maxXCoor && startPtr.y <= maxYCoor && startPtr.y >= minYCoor) {
			// pointer start is in the clip area
			startX = startPtr.x;
			startY = startPtr.y;

			path.moveTo(startX, startY);

			if (endPtr.x >= minXCoor) {// pointer end x is in the clip area
				if (endPtr.y < minYCoor) {
					endX = calcCrossPointX(startPtr, endPtr, minYCoor);
					endY = minYCoor;
				} else if (endPtr.y > maxYCoor) {
					endX = calcCrossPointX(startPtr, endPtr, maxYCoor);
					endY = maxYCoor;
				} else {
					endX = 0;
					endY = 0;
				}
			} else {
				endY = calcCrossPointY(startPtr, endPtr, minXCoor);
				if (endY < minYCoor) {
					endX = calcCrossPointX(startPtr, endPtr, minYCoor);
					endY = minYCoor;
				} else if (endY > maxYCoor) {
					endX = calcCrossPointX(startPtr, endPtr, maxYCoor);
					endY = maxYCoor;
				} else {
					endX = minXCoor;
				}
			}

			path.lineTo(endX, endY);
		} else {
			// If neither point is inside the plot rectangle, nothing is drawn.
			return;
		}

		canvas.drawPath(path, paint);
	}

	private void draw2Point2OutRange(PointF endPtr, PointF startPtr, float minYCoor, float maxYCoor, float minXCoor, float maxXCoor, Paint paint) {

		// two pointer outside the view
		float y1 = calcCrossPointY(startPtr, endPtr, minXCoor);
		float y2 = calcCrossPointY(startPtr, endPtr, maxXCoor);

		if ((y1 > maxYCoor && y2 < minYCoor) || (y1 < minYCoor && y2 > maxYCoor)) {
			// no point in the view
			return;
		} else {
			float startX = 0;
			float startY = 0;

			float endX = 0;
			float endY = 0;

			// An edge y above or below the plot is replaced by the point where the line meets that
			// vertical bound. Otherwise the segment ends on the edge itself.
			if (y1 > maxYCoor) {
				startY = maxYCoor;
				startX = calcCrossPointX(startPtr, endPtr, startY);
			} else if (y1 < minYCoor) {
				startY = minYCoor;
				startX = calcCrossPointX(startPtr, endPtr, startY);
			} else {
				startX = minXCoor;
				startY = y1;
			}

			if (y2 > maxYCoor) {
				endY = maxYCoor;
				endX = calcCrossPointX(startPtr, endPtr, endY);
			} else if (y2 < minYCoor) {
				endY = minYCoor;
				endX = calcCrossPointX(startPtr, endPtr, endY);
			} else {
				endX = maxXCoor;
				endY = y2;
			}

			// draw line in the view
			Path path = new Path();
			path.moveTo(startX, startY);
			path.lineTo(endX, endY);

			canvas.drawPath(path, paint);
		}
	}
}
