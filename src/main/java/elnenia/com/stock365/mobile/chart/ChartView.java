/*
 * Custom Android view that draws a stock chart as a list of blocks, each holding technical
 * indicators over a shared window of data indices from startIndex to endIndex. The first onDraw
 * only calls the callback's firstOnDraw. Each later draw reads the scroll position from the
 * callback and recomputes the window from the scroll distance, unless isResetIndex was cleared. It
 * then draws either time-based blocks or the non-time charts. resetMaxMin copies the window into
 * each block's ChartData before drawing. After a draw that is not skipped, opType returns to
 * OP_UPDATE and isResetIndex to true, so OP_RESET and a cleared reset flag each last one frame.
 */
package elnenia.com.stock365.mobile.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.drawer.CloudDrawer;
import elnenia.com.stock365.mobile.chart.drawer.DrawerFactory;
import elnenia.com.stock365.mobile.chart.drawer.GraphDrawer;
import elnenia.com.stock365.mobile.util.GlobalInfo;

public class ChartView extends View {
	private List<Block> blockList;
	private ChartControllerCallBack event;

	private boolean isFirst = true;
	private boolean isHorizontalChart = false;
	/**
	 * oldXpos is the scroll position the current window was last aligned to; currentXpos is this
	 * frame's position, and their difference measured in column widths says how many columns to
	 * shift.
	 */
	private double oldXpos = 0, currentXpos = 0;
	
	/**
	 * Inclusive window of data indices on screen, copied into every block's ChartData by
	 * resetMaxMin.
	 */
	public int startIndex = 0;
	public int endIndex = 0;
	private int dispDataCount;
	private final DrawerFactory drawerFactory = new DrawerFactory();
	private Common.ChartCategoryEnum chartCategoryEnum;
	/**
	 * When false, onDraw keeps the window and only resyncs oldXpos, so scrolling done since the
	 * last frame does not move the window.
	 */
	private boolean isResetIndex = true;
	private boolean isTimeTech = true;
	private boolean isRequestReceived = false;
	private Activity activity;
	private Common.OpTypeEnum opType;

	public ChartView(Context context) {
		super(context);
		this.setFocusable(true);
	}

	public ChartView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.setFocusable(true);
	}
    public void setHorizontalChart(boolean isHorizontalChart) {
    	this.isHorizontalChart = isHorizontalChart;
    }
	public void setRequestReceived(boolean isRequestReceived) {
		this.isRequestReceived = isRequestReceived;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public List<Block> getBlockList() {
		return blockList;
	}
	public void setBlockList(List<Block> blockList) {
		this.blockList = blockList;
	}
	public void setEvent(ChartControllerCallBack event) {
		this.event = event;
	}
	public void setDispDataCount(int dispDataCount) {
		this.dispDataCount = dispDataCount;
	}
	public int getDispDataCount() {
		return dispDataCount;
	}
	public void setChartCategoryEnum(Common.ChartCategoryEnum chartCategoryEnum) {
		this.chartCategoryEnum = chartCategoryEnum;
	}
	public void setOpType(Common.OpTypeEnum opType) {
		this.opType = opType;
	}
	public void setResetIndex(boolean isResetIndex) {
		this.isResetIndex = isResetIndex;
	}
	public boolean isTimeTech() {
		return isTimeTech;
	}
	public void setTimeTech(boolean isTimeTech) {
		this.isTimeTech = isTimeTech;
	} 

	@Override
	protected void onDraw(Canvas canvas) {
		// The first draw paints nothing, so event must be set before the view is first drawn.
		if (isFirst) {
			event.firstOnDraw();
			isFirst = false;
		} else {
			if(blockList == null
					|| !this.isRequestReceived)
				return;  
			currentXpos = event.getScrollXpos();  

			if (isResetIndex) {
				// 校验并且调整 display 第一个index 和最后一个index
				adjustStartEndIndex();
			} else {
				oldXpos = currentXpos;
			}

			if (isTimeTech) {
				drawBlock(canvas);
			} else {
				drawNoTimeBlock(canvas);
			}
		}

		// Not reached when the early return above skips the frame, so a pending reset survives
		// until data arrives.
		opType = Common.OpTypeEnum.OP_UPDATE;
		isResetIndex = true;
	}
	private void drawBlock(Canvas canvas) {
		GraphDrawer graphDrawer = null;
		for (Block block : blockList) {
			// 最大最小值重置
			resetMaxMin(block);
			
			List<TechInfo> techInfoList = block.getTechInfos(); 
			// The price block gets the ichimoku cloud behind its lines; every other block gets a
			// standard area for each of its tech infos.
			if("block_name_price".equals(block.getBlockName())) {
				drawIchimokuCloud(block, canvas);
			} else {
				drawStdArea(block, canvas);
			} 
			// Volume-by-price is computed by the callback and drawn first, for the first match
			// only, so the other indicators drawn in the next loop sit on top of it.
			for (int i = 0; i < techInfoList.size(); i++) {
				TechInfo techInfo = techInfoList.get(i);
				if(techInfo.getTechName().equals("tech_name_total_volume_by _price")) {
					this.event.calcVolumeByPrice(block.getChartData(), techInfo);
					Common.GraphTypeEnum graphTypeEnum = techInfo.getGraphType();
					Common.GraphStyleEnum graphStyleEnum = techInfo.getGraphStyle();
					graphDrawer = drawerFactory.getGraphDrawer(graphTypeEnum);
					graphDrawer.setChartCategoryEnum(this.chartCategoryEnum);
					graphDrawer.setTechInfo(techInfo); //Technical 值 
					graphDrawer.setXScrollPos(currentXpos); //第一根柱出现的位置
					graphDrawer.setProperties(canvas,block.getChartData(),block.getyMinCoordinate(),block.getyMaxCoordinate());
					graphDrawer.setDispDataCount(dispDataCount);
					graphDrawer.draw(graphStyleEnum); //画图的函数
					break;
				}
			}
			for (int i = 0; i < techInfoList.size(); i++) {
				TechInfo techInfo = techInfoList.get(i);
				if(!techInfo.getTechName().equals("tech_name_total_volume_by _price")) {
					Common.GraphTypeEnum graphTypeEnum = techInfo.getGraphType();
					Common.GraphStyleEnum graphStyleEnum = techInfo.getGraphStyle();
					graphDrawer = drawerFactory.getGraphDrawer(graphTypeEnum);
					graphDrawer.setChartCategoryEnum(this.chartCategoryEnum);
					graphDrawer.setTechInfo(techInfo); //Technical 值 
					graphDrawer.setXScrollPos(currentXpos); //第一根柱出现的位置
					graphDrawer.setProperties(canvas,block.getChartData(),block.getyMinCoordinate(),block.getyMaxCoordinate());
					graphDrawer.setDispDataCount(dispDataCount);
					graphDrawer.draw(graphStyleEnum); //画图的函数
				}
			}
			
			// Axes are drawn by whichever drawer ran last in this block, and X value labels only
			// under the price block.
			if (graphDrawer != null) {
				graphDrawer.setBlockName(block.getBlockName());	
				graphDrawer.drawYOfTimeTech();
				graphDrawer.drawXOfTimeTech();
			}
			//画最下面x轴value
			if (block.getBlockName().equals("block_name_price") && graphDrawer != null) {
				graphDrawer.drawXValue();
			}
		}
	}
	
	/**
	 * Only the first tech info of each block is drawn, and only when it is one of the four named
	 * non-time charts; no axes are drawn here.
	 */
	private void drawNoTimeBlock(Canvas canvas) {
		for (Block block : blockList) {
			// 最大最小值重置
			resetMaxMin(block);
			GraphDrawer graphDrawer = null;
			List<TechInfo> techInfoList = block.getTechInfos();   
			if (techInfoList != null && techInfoList.size() != 0) {
				TechInfo techInfo = techInfoList.get(0);    
				if (techInfo.getTechName().equals("tech_name_pf")
						|| techInfo.getTechName().equals("tech_name_kagi")
						|| techInfo.getTechName().equals("tech_name_sinne") 
						|| techInfo.getTechName().equals("tech_name_rw")) {
					Common.GraphTypeEnum graphTypeEnum = techInfo.getGraphType();
					Common.GraphStyleEnum graphStyleEnum = techInfo.getGraphStyle();
					graphDrawer = drawerFactory.getGraphDrawer(graphTypeEnum);
					graphDrawer.setChartCategoryEnum(this.chartCategoryEnum);
					graphDrawer.setTechInfo(techInfo); //Technical 值 
					graphDrawer.setXScrollPos(currentXpos); //第一根柱出现的位置
					graphDrawer.setProperties(canvas,block.getChartData(),block.getyMinCoordinate(),block.getyMaxCoordinate());
					graphDrawer.setDispDataCount(dispDataCount);
					graphDrawer.setBlockName(block.getBlockName());
					graphDrawer.draw(graphStyleEnum);  //画图的函数
				}
			}
		}
	}
	
	/**
	 * Recomputes the window from scrolling. Example: chartWidth 1000, getXInterval 100,
	 * dispDataCount 50 give a column of 18 px; diffX 40 gives move 2.22, rounded to 2, so both
	 * indices advance by 2 and oldXpos by 36. The leftover 4 px carries into the next frame.
	 */
	private void adjustStartEndIndex() {
		int length = this.getChartDataLength();
		if(length == 0)
			return;
		int startIndex = this.startIndex; 
		int endIndex = this.endIndex;  
		
		if (length > dispDataCount) {
			if (this.opType == Common.OpTypeEnum.OP_RESET) {
				//设定第一根和最后一根显示的k线
				resetIndexOnReply();
				oldXpos = currentXpos;
				return;
			} else {
				double diffX = this.currentXpos - this.oldXpos;
				ScreenSizeConfig screenSizeConfig = ScreenSizeConfig.getInstance();
				double xInterval = (screenSizeConfig.chartWidth - screenSizeConfig.getXInterval()) / dispDataCount; 
				double move = diffX / xInterval;
				
				// Less than one column of movement shifts nothing, but snaps the window to the
				// newest data when the chart's right edge meets the view width, or to index 0 when
				// the scroll is within half a column of the left.
				if (Math.round(Math.abs(move)) < 1) {
					if (currentXpos + screenSizeConfig.chartWidth == this.getWidth() ) { 
						endIndex = length-1;
						startIndex = endIndex - dispDataCount + 1;
						oldXpos = currentXpos;
					} else if(currentXpos <= xInterval/2){
						startIndex=0;
						endIndex=startIndex+dispDataCount-1;
						oldXpos = currentXpos;
						currentXpos = 0;
					}
				} else {
					// The callback is told to stop touch handling whenever the window actually
					// shifts.
					event.setTouchOff();
					startIndex = startIndex + (int) Math.round(move);
					endIndex = endIndex + (int) Math.round(move);  
					oldXpos = oldXpos + xInterval * (int) Math.round(move);
					// Scrolling past the left edge pins the window to index 0 and keeps its width.
					if (startIndex < 0) {   
						endIndex = 0 + dispDataCount - 1;
				 		startIndex = 0;
					}
				}  
			}
		} else {
			// When all data fits, everything is shown regardless of scroll.
			startIndex = 0;
			endIndex = length - 1;
		}
		this.startIndex = startIndex;  
		this.endIndex = endIndex;
		// If the window runs past the last index, it slides back with its width kept: length 100
		// and endIndex 103 move startIndex back by 4 and set endIndex to 99.
		if (this.endIndex > this.getChartDataLength() - 1) {
			this.startIndex = this.startIndex - (this.endIndex - (this.getChartDataLength() - 1));
			this.endIndex = this.getChartDataLength() - 1;
		}
	}
	/**
	 * Zooms to a new column count clamped to 5..200, keeping endIndex fixed when possible.
	 * Shrinking from 10 to a requested 3 becomes 5, and startIndex moves forward by 5 when the
	 * data holds at least 10 points. Growing from 50 to 60 with startIndex 5 gives -5, so
	 * startIndex becomes 0 and endIndex grows by 5, capped at the last index.
	 */
	public void adjustStartEndIndex(int dispDataCount) {
		int length = this.getChartDataLength(); 
		if(length == 0)
			return;
		int chartDisp = this.dispDataCount;
		int dataCount = dispDataCount - chartDisp;
		if(dataCount < 0) {  
			if(dispDataCount < 5) {
				dataCount = 5 - chartDisp;
				dispDataCount = 5;
			}  
			if(length >= chartDisp) 
				startIndex = startIndex + Math.abs(dataCount); 
		} else if(dataCount > 0) {
			if(dispDataCount > 200) {
				dataCount = 200 - chartDisp;
				dispDataCount = 200;
			} 
			startIndex = startIndex - Math.abs(dataCount);
			if (startIndex < 0) {
				endIndex -= startIndex;
				startIndex = 0;
				if (endIndex > length - 1)
					endIndex = length - 1;
			}
		}
		this.dispDataCount = dispDataCount;
		// Resyncing oldXpos keeps the zoom from being read as a scroll on the next draw.
		oldXpos = currentXpos;  
	}
	
	/**
	 * On OP_RESET the new startIndex becomes the reference stdIndex and, outside the horizontal
	 * chart, is stored in the GlobalInfo application. The horizontal chart reads it back on
	 * updates, so both orientations share one reference index. activity must be set, and its
	 * application must be a GlobalInfo, before these branches run.
	 */
	private void resetMaxMin(Block block) {
		ChartData chartData = block.getChartData();
	    chartData.startIndex = this.startIndex;
	    chartData.endIndex = this.endIndex;
	    if(this.opType == Common.OpTypeEnum.OP_RESET) {
	    		chartData.stdIndex = this.startIndex;
	    		if(!this.isHorizontalChart) { //非横屏
	    			((GlobalInfo)activity.getApplication()).setChartStdIndex(chartData.stdIndex);
	    		}
	    } else {
	    		if(this.isHorizontalChart)   
	    			chartData.stdIndex = ((GlobalInfo)activity.getApplication()).getChartStdIndex(); 
	    }
	    chartData.resetMinMax(block.getVisibleNames());
	}
	
	/**
	 * Time charts use the longest block's data and non-time charts the first block's getMinLength;
	 * a null or empty block list gives 0.
	 */
	private int getChartDataLength() {
		if(blockList == null) 
			return 0;
		int length = 0;
		if (this.isTimeTech) {
			for (Block block : this.blockList) {
				int blockDataLen = block.getChartData().getLength(); 
				if(blockDataLen > length) {  
					length = blockDataLen;
				}
			}
		} else { 
			if (blockList.size() > 0) {
				Block block = this.blockList.get(0);
				length = block.getChartData().getMinLength();
			}
		}
		return length;
	}
	// 画一目均衡表的云
	private void drawIchimokuCloud(Block block, Canvas canvas) {
		// Each tech info named ichimoku gets its own CloudDrawer to fill the cloud for the visible
		// window.
		List<TechInfo> techInfoList = block.getTechInfos();
		for (int i = 0; i < techInfoList.size(); i++) {
			TechInfo techInfo = techInfoList.get(i);
			if (techInfo.getTechName().equals("tech_name_ichimoku")) { 
				CloudDrawer drawer = new CloudDrawer();
				drawer.setTechInfo(techInfo);
				// 第一个index的位置
				drawer.setXScrollPos(currentXpos);
				// 画图相关所需要的公共属性
				drawer.setProperties(canvas, block.getChartData(),block.getyMinCoordinate(), block.getyMaxCoordinate());
				drawer.setDispDataCount(dispDataCount);
				drawer.drawIchimokuCloud();
			} 
		}
	}
	/**
	 * A new CloudDrawer is made for every tech info, and drawStdArea is called on each one.
	 */
	private void drawStdArea(Block block, Canvas canvas) {
		List<TechInfo> techInfoList = block.getTechInfos();
		for (int i = 0; i < techInfoList.size(); i++) {
			TechInfo techInfo = techInfoList.get(i); 
			CloudDrawer drawer = new CloudDrawer();
			drawer.setTechInfo(techInfo);
			// 第一个index的位置
			drawer.setXScrollPos(currentXpos);
			// 画图相关所需要的公共属性
			drawer.setProperties(canvas, block.getChartData(),block.getyMinCoordinate(), block.getyMaxCoordinate());
			drawer.setDispDataCount(dispDataCount);
			drawer.drawStdArea();
		}
	}
	/**
	 * Puts the window on the newest data: length 120 with dispDataCount 50 gives endIndex 119 and
	 * startIndex 70.
	 */
	public void resetIndexOnReply() {  
		int chartLen = getChartDataLength();
		endIndex = chartLen -1;
		startIndex = endIndex - dispDataCount + 1;
	}
 
}
