/*
 * Represents one vertically stacked chart pane. It holds the pane's name, its own ChartData (given
 * the activity at construction), the TechInfo indicators drawn in it, and the top and bottom pixel
 * bounds that the controller assigns. The two name methods merge the indicators' display names for
 * the pane's legend, keeping first-seen order.
 */
package elnenia.com.stock365.mobile.chart;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;

public class Block {
    private String blockName;
    private ChartData chartData;
    private List<TechInfo> techInfos;
    private double yMaxCoordinate;
    private double yMinCoordinate;

    /**
     * Each block gets a fresh ChartData. techInfos starts as an empty list, so the name methods
     * return an empty list until setTechInfos replaces it, possibly with null.
     */
    public Block(Activity act,String name) {
        this.blockName = name;
        this.chartData = new ChartData();
        this.chartData.setActivity(act);
        techInfos = new ArrayList<TechInfo>();

    }
    public String getBlockName() {
        return blockName;
    }
    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }
    public ChartData getChartData() {
        return chartData;
    }
    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }
    public List<TechInfo> getTechInfos() {
        return techInfos;
    }
    public void setTechInfos(List<TechInfo> techInfos) {
        this.techInfos = techInfos;
    }
    /**
     * Together with yMinCoordinate, this holds a pixel range inside the chart height; the caller
     * sets both before drawing.
     */
    public double getyMaxCoordinate() {
        return yMaxCoordinate;
    }
    public void setyMaxCoordinate(double yMaxCoordinate) {
        this.yMaxCoordinate = yMaxCoordinate;
    }
    public double getyMinCoordinate() {
        return yMinCoordinate;
    }
    public void setyMinCoordinate(double yMinCoordinate) {
        this.yMinCoordinate = yMinCoordinate;
    }
    /**
     * Merges the names from every indicator in first-seen order and drops duplicates. Returns
     * null, not an empty list, when techInfos is null. Each TechInfo must return a non-null array.
     */
    public List<String> getVisibleNames(){
        if (this.techInfos == null) {
            return null;
        }
        List<String> nameList = new ArrayList<String>();
        for (TechInfo ti : techInfos) {
            String[] names = ti.getVisibleNames();
            for (String name : names) {
                // contains() is a linear scan, so order is kept and duplicates are dropped at
                // quadratic cost, which is fine for a few names.
                if (!nameList.contains(name)) {
                    nameList.add(name);
                }
            }
        }
        return nameList;
    }

    /**
     * Same merge and null rule as getVisibleNames, but over each indicator's getVisibleNamesLeft
     * array, which also must not be null.
     */
    public List<String> getVisibleNamesLeft(){
        if (this.techInfos == null) {
            return null;
        }
        List<String> nameList = new ArrayList<String>();
        for (TechInfo ti : techInfos) {
            String[] names = ti.getVisibleNamesLeft();
            for (String name : names) {
                if (!nameList.contains(name)) {
                    nameList.add(name);
                }
            }
        }
        return nameList;
    }
}
