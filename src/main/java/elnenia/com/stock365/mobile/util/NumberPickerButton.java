/*
 * Ends its NumberPicker's repeat when a touch is released or cancelled, then lets Button handle
 * the event as usual.
 */
package elnenia.com.stock365.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * The increment or decrement button of a NumberPicker. Releasing it stops the picker's long-press
 * stepping.
 */
public class NumberPickerButton extends Button {

    /**
     * Null until setNumberPicker runs; while it is null, touches go to Button alone.
     */
    private NumberPicker mNumberPicker;

    public NumberPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberPicker(NumberPicker picker) {
        mNumberPicker = picker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // CANCEL is checked as well as UP, since a gesture taken away by a parent ends with CANCEL
        // and no UP.
        if (mNumberPicker != null && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            mNumberPicker.cancelRepeat();
        }
        return super.onTouchEvent(event);
    }
}
