/*
 * Implements the TouchEventInfo queries with constant results: zero pointers, zero for every
 * coordinate, and action code zero for any pointer number.
 */
package elnenia.com.stock365.mobile.chart.multiTouch;

public class LegacyTouchEventInfo extends TouchEventInfo {

    @Override
    public int getPointerCount() {
        return 0;
    }

    @Override
    public float getX(int index) {
        return 0;
    }

    @Override
    public float getY(int index) {
        return 0;
    }

    @Override
    public int getActionDown(int pointerNumber) {
        return 0;
    }

    @Override
    public int getActionUp(int pointerNumber) {
        return 0;
    }

}
