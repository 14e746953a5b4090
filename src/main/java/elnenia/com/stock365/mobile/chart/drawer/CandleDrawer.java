/*
 * Renders a price series on the chart canvas either as candlesticks or as a single close-price
 * line, picking one by the graph style passed to draw after the base drawer has run. Both
 * renderers walk the visible index range from chartData.startIndex to endIndex. They place each
 * point at the centre of its xstep-wide slot and map prices to screen y with getVerticalPoint.
 * Both finish by calling drawClose, which shows the latest close price in a yellow label just
 * right of the plot area.
 */
package elnenia.com.stock365.mobile.chart.drawer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.DataValue;
import elnenia.com.stock365.mobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

public class CandleDrawer extends GraphDrawer
{
    @Override
	public void draw(Common.GraphStyleEnum graphStyleEnum) 
    {
		super.draw(graphStyleEnum);
		
		// Styles other than Japan and LineCandle leave only what the base draw produced.
		switch (graphStyleEnum) 
		{
		case Japan:
			this.drawCandle();
			break;
			
		case LineCandle:
			this.drawLineCandle();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Joins every non-NaN close in the visible range into one white polyline; a NaN entry still
	 * uses up its slot, so the line runs straight across the gap to the next valid point.
	 */
	private void drawLineCandle()
	{
		int startIndex = this.chartData.startIndex;	
		int endIndex = this.chartData.endIndex;
		// Slot centres: with xMinCoordinate 10 and xstep 8 the first point sits at x 14 and the
		// next at 22.
		double xAxis = this.xMinCoordinate + this.xstep / 2;
		DataValue dataValue = this.chartData.getData("close");

		if (dataValue == null)
			return;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.0f);
		paint.setColor(Color.WHITE);
		Path path = new Path();
		boolean started = false;
		// Also stops at the series length, so an endIndex past the end of the data draws only what
		// exists.
		for (; startIndex <= endIndex && startIndex < dataValue.size(); startIndex++) 
		{		
			double value = dataValue.numberAtIndex(startIndex);
			if (!Double.isNaN(value))
			{
				if (!started) 
				{
					path.moveTo((float) xAxis, (float) this.getVerticalPoint(value));
					started = true;
				}			
				else 
					path.lineTo((float) xAxis, (float) this.getVerticalPoint(value));
			}
			xAxis += this.xstep;
		}
		
		if (!path.isEmpty())
			this.canvas.drawPath(path, paint);

		// The label takes the final element of the whole close series, not the last visible one.
		DataValue closeValue = this.chartData.getData("close");
		if (closeValue == null || closeValue.size() == 0)
			return;

		double close = closeValue.numberAtIndex(closeValue.size() - 1);
		this.drawClose((float) this.getVerticalPoint(close), close);
	}

	/**
	 * Draws one candle per visible index, with a wick from low to high and a body between open and
	 * close, coloured by the up/down flag series.
	 */
	private void drawCandle()
	{
		DataValue openValue = this.chartData.getData("open");
		DataValue closeValue = this.chartData.getData("close");
		DataValue highValue = this.chartData.getData("high");
		DataValue lowValue = this.chartData.getData("low");
		DataValue upDownValue = this.chartData.getData("data_name_up_down");
		int startIndex = this.chartData.startIndex;
		int endIndex = this.chartData.endIndex;
		// The body is 70% of the slot: xstep 8 gives a 5.6-wide body reaching 2.8 to each side of
		// the centre.
		double rectWidth = this.xstep * 0.7f;
		double xAxis = this.xMinCoordinate + this.xstep / 2;

		for (; startIndex <= endIndex; startIndex++) 
		{
			// If any of the four price series is missing, every iteration is skipped and no candle
			// is drawn.
			if (openValue	== null
			|| closeValue 	== null 
			||highValue 	== null 
			|| lowValue 	== null )
				continue;		
			
			// Drawing stops at the end of the shortest of the four series.
			if (startIndex >= openValue.size() || startIndex >= closeValue.size() || 
					startIndex >= highValue.size() ||  startIndex >= lowValue.size())
				break;

			double open = openValue.numberAtIndex(startIndex);
			double close = closeValue.numberAtIndex(startIndex);		
			double high = highValue.numberAtIndex(startIndex);		
			double low = lowValue.numberAtIndex(startIndex);	
			double upDown = upDownValue.numberAtIndex(startIndex);	

			double openY = this.getVerticalPoint(open);
			double closeY = this.getVerticalPoint(close);
			double highY = this.getVerticalPoint(high);
			double lowY = this.getVerticalPoint(low);

			// The flag is compared with the ordinal of PRICE_UP; any other value gets the second
			// colour.
			boolean isUp = upDown == Common.PriceUpDownKbnEnum.PRICE_UP.ordinal();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			if (isUp) 
				paint.setColor(Color.rgb(0xFF, 0x05, 0x19));		
			else
				paint.setColor(Color.rgb(0x00, 0xdc, 0xff));		

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(2.0f);
			Path path = new Path();
			path.moveTo((float)xAxis, (float)lowY);
			path.lineTo((float)xAxis, (float)highY);
			
			this.canvas.drawPath(path, paint);
			
			// Whichever of openY and closeY is smaller becomes the rectangle's top edge.
			if (openY < closeY)
			{
				this.canvas.drawRect((float)(xAxis - (rectWidth / 2)), (float)openY,
						(float)(xAxis + (rectWidth / 2)), (float)closeY, paint);
			}
			else if (openY == closeY)
			{
				// When open and close map to the same y, the other edge moves by one so the body
				// does not have zero height.
				this.canvas.drawRect((float)(xAxis - (rectWidth / 2)), (float)closeY,
						(float)(xAxis + (rectWidth / 2)), (float)(openY - 1), paint);
			}
			else
			{
				this.canvas.drawRect((float)(xAxis - (rectWidth / 2)), (float)closeY,
						(float)(xAxis + (rectWidth / 2)), (float)openY, paint);
			}
			
			xAxis += this.xstep;
		}

		if(closeValue == null || closeValue.size() == 0)
			return;

		double close = closeValue.numberAtIndex(closeValue.size() - 1);
		this.drawClose((float) this.getVerticalPoint(close), close);
	}

	/**
	 * Horizontal gap between the plot's right edge and the close label box, also used as the box's
	 * top offset.
	 */
	private static final float CLOSE_VALUE_LEFT_INTERVAL = 3;
	/**
	 * Clamps the label to the vertical plot bounds, so a close outside the visible range still
	 * shows at the nearest edge; the four-chart layout gets no label.
	 */
	private void drawClose(float yValue, double closeValue)
	{
		if (this.chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART)
			return;
		
		float y = yValue;

		if (yValue < this.yMinCoordinate)
			y = (float) this.yMinCoordinate;
		else if (yValue > yMaxCoordinate) 
			y = (float) yMaxCoordinate;

		Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blockPaint.setStyle(Paint.Style.FILL);
		blockPaint.setColor(Color.YELLOW);
		this.canvas.drawRect(
				(float) this.xMaxCoordinate + CLOSE_VALUE_LEFT_INTERVAL,
				CLOSE_VALUE_LEFT_INTERVAL + y,
				(float) this.xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(),
				y + ScreenSizeConfig.getInstance().getAxisFontSize() + 2,
				blockPaint);
		
		Paint closeValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		closeValuePaint.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
		closeValuePaint.setTextAlign(Paint.Align.RIGHT);
		closeValuePaint.setColor(Color.BLUE);
		
		// Formats the price to the decimal scale set for the current symbol.
		String value = FXCommonUtil.parseStringByScale(closeValue,  
				FXCommonUtil.getChartScale(this.chartData
						.getActivity(), this.chartData.getSymbolName()));
		// Right-aligned, so the text ends at the box's right edge, xMaxCoordinate plus the axis
		// interval.
		this.canvas.drawText(value, (float) this.xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), 
				y + ScreenSizeConfig.getInstance().getAxisFontSize(), closeValuePaint);
	}
}
