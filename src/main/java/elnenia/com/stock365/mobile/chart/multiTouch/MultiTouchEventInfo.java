/*
 * Answers TouchEventInfo queries from the MotionEvent that getMotionEvent returns, and maps
 * pointer numbers to the MotionEvent codes for a pointer going down or up. Each coordinate or
 * count query reads the current event afresh, so it reflects whatever event is held at the time of
 * the call.
 */
package elnenia.com.stock365.mobile.chart.multiTouch;

import android.view.MotionEvent;

public class MultiTouchEventInfo extends TouchEventInfo {

    @Override
    public int getPointerCount() {
        MotionEvent motionEvent = getMotionEvent();
        // With no current event this reports zero pointers, and the coordinate methods return 0
        // for any index, so a caller looping over the count does nothing.
        if (motionEvent == null) {
            return 0;
        }
        return motionEvent.getPointerCount();
    }

    @Override
    public float getX(int index) {
        MotionEvent motionEvent = getMotionEvent();
        if (motionEvent == null) {
            return 0;
        }
        return motionEvent.getX(index);
    }

    @Override
    public float getY(int index) {
        MotionEvent motionEvent = getMotionEvent();
        if (motionEvent == null) {
            return 0;
        }
        return motionEvent.getY(index);
    }


    @Override
    public int getActionDown(int pointerNumber) {
        // Only pointer numbers 1 and 2 have codes; any other number, including 0 or 3, yields 0
        // here and in getActionUp.
        if (pointerNumber == 1) {
            return MotionEvent.ACTION_POINTER_1_DOWN;
        } else if (pointerNumber == 2) {
            return MotionEvent.ACTION_POINTER_2_DOWN;
        }
        return 0;
    }

    @Override
    public int getActionUp(int pointerNumber) {
        if (pointerNumber == 1) {
            return MotionEvent.ACTION_POINTER_1_UP;
        } else if (pointerNumber == 2) {
            return MotionEvent.ACTION_POINTER_2_UP;
        }
        return 0;
    }
}
