/*
 * Calls that ChartController implements for its chart views: first draw, scroll position, showing,
 * moving and hiding the data overlay, touch release, pinch resizing and indicator calculation.
 */
package elnenia.com.stock365.mobile.chart;

import elnenia.com.stock365.mobile.chart.dataManager.ChartData;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;

public interface ChartControllerCallBack {
    void firstOnDraw();

    int getScrollXpos();

    void drawDispView(float xpos,float ypos);

    void moveDispView(float xpos,float ypos);

    void removeDispView();

    void setTouchOff();

    void doPinchOnOff(int dateIndex);

    void calcVolumeByPrice(ChartData cd,TechInfo ti);
}
