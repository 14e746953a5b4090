package elnenia.com.stock365.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import elnenia.com.stock365.mobile.R;

/**
 * An integer picker: an input between an increment and a decrement button (layout number_picker).
 * A click steps by one and wraps at the range ends; holding a button keeps stepping every speed
 * milliseconds until it is released. Values are handed in and out as text.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {

    private final EditText mText;

    private final NumberPickerButton mIncrementButton;

    private final NumberPickerButton mDecrementButton;

    private String[] mDisplayedValues;

    protected int mStart;

    protected int mEnd;

    protected int mCurrent;

    private long mSpeed = 300;

    // The step of the running long press: +1, -1, or 0 when none runs.
    private int mRepeatStep;

    private final Runnable mRepeater = new Runnable() {
        @Override
        public void run() {
            if (mRepeatStep != 0) {
                changeCurrent(mCurrent + mRepeatStep);
                postDelayed(this, mSpeed);
            }
        }
    };

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

        // Subclasses look these views up again after this constructor, so nothing overridable is
        // called here.
        mIncrementButton = (NumberPickerButton) findViewById(R.id.increment);
        mIncrementButton.setOnClickListener(this);
        mIncrementButton.setOnLongClickListener(this);
        mIncrementButton.setNumberPicker(this);

        mDecrementButton = (NumberPickerButton) findViewById(R.id.decrement);
        mDecrementButton.setOnClickListener(this);
        mDecrementButton.setOnLongClickListener(this);
        mDecrementButton.setNumberPicker(this);

        mText = (EditText) findViewById(R.id.timepicker_input);
        mText.setOnFocusChangeListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mIncrementButton.setEnabled(enabled);
        mDecrementButton.setEnabled(enabled);
        mText.setEnabled(enabled);
    }

    public void setRange(int start, int end) {
        setRange(start, end, null);
    }

    /**
     * displayedValues, when given, holds the text shown for each value from start to end.
     */
    public void setRange(int start, int end, String[] displayedValues) {
        mDisplayedValues = displayedValues;
        mStart = start;
        mEnd = end;
        mCurrent = start;
        updateView();
    }

    /**
     * The fraction is dropped ("15.0" gives 15). A value outside the range is kept as it is.
     */
    public void setCurrent(String current) {
        mCurrent = (int) Float.parseFloat(current);
        updateView();
    }

    public String getCurrent() {
        commitInput();
        return String.valueOf(mCurrent);
    }

    public int getStart() {
        return mStart;
    }

    /**
     * Milliseconds between two steps while a button is held.
     */
    public void setSpeed(long speed) {
        mSpeed = speed;
    }

    protected void updateView() {
        if (mDisplayedValues == null) {
            mText.setText(String.valueOf(mCurrent));
        } else {
            mText.setText(mDisplayedValues[mCurrent - mStart]);
        }
    }

    private void changeCurrent(int current) {
        if (current > mEnd) {
            current = mStart;
        } else if (current < mStart) {
            current = mEnd;
        }
        mCurrent = current;
        updateView();
    }

    @Override
    public void onClick(View v) {
        commitInput();
        changeCurrent(mCurrent + (v.getId() == R.id.increment ? 1 : -1));
    }

    @Override
    public boolean onLongClick(View v) {
        commitInput();
        mRepeatStep = v.getId() == R.id.increment ? 1 : -1;
        post(mRepeater);
        return true;
    }

    /**
     * Called by NumberPickerButton when the held button is released.
     */
    public void cancelRepeat() {
        mRepeatStep = 0;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            commitInput();
        }
    }

    /**
     * A typed number within the range becomes the current value; any other text is replaced by
     * the current value.
     */
    private void commitInput() {
        try {
            int value = (int) Float.parseFloat(mText.getText().toString());
            if (mDisplayedValues == null && value >= mStart && value <= mEnd) {
                mCurrent = value;
            }
        } catch (NumberFormatException e) {
            // not a number: the current value stays
        }
        updateView();
    }
}
