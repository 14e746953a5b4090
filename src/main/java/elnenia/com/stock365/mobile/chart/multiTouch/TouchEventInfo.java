package elnenia.com.stock365.mobile.chart.multiTouch;

import android.view.MotionEvent;

/**
 * Pointer access for the chart's touch handling. The current MotionEvent is set before each read;
 * subclasses answer with or without multi-touch support.
 */
public abstract class TouchEventInfo {

    private MotionEvent motionEvent;

    public void setMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    public abstract int getPointerCount();

    public abstract float getX(int index);

    public abstract float getY(int index);

    /**
     * The action code of pointer 1 or 2 going down, 0 for any other pointer.
     */
    public abstract int getActionDown(int pointerNumber);

    public abstract int getActionUp(int pointerNumber);
}
