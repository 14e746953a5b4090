/*
 * Handles gestures on one chart. A double tap calls moveToTrade on the callback with the index set
 * through setChartIndex, while down, fling, scroll and single-tap-up are claimed by returning true
 * and do nothing else. setEvent must be called before any double tap, because onDoubleTap uses the
 * callback without a null check.
 */
package elnenia.com.stock365.mobile.chart;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {
    private int chartIndex;
    private ChartManagerCallBack chartManagerCallBack;

    public void setEvent(final ChartManagerCallBack callBack) {
        this.chartManagerCallBack = callBack;
    }

    public void setChartIndex(final int index) {
        this.chartIndex = index;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        chartManagerCallBack.moveToTrade(chartIndex);
        return true;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // Returning true from onDown lets GestureDetector go on to report the later taps, the
        // double tap included.
        return true;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
            final float velocityX, final float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(final MotionEvent e) {

    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
            final float distanceX, final float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(final MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return true;
    }
}
