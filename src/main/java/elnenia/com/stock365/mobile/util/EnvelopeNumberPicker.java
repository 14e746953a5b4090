/*
 * Lets the user pick one string from a caller-supplied list by stepping an index with the
 * increment and decrement buttons, wrapping from the last entry to the first and back.
 * setStringSource must be called before any click or setCurrent, because both read source and
 * maxIndex. setCurrent writes the text and moves the index to the matching entry, and getCurrent
 * reads the text back from the field. The text field accepts no typing, so the buttons and
 * setCurrent are the only ways the shown value changes. The range fields of the NumberPicker
 * contract are stored but do not drive the list stepping.
 */
package elnenia.com.stock365.mobile.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import elnenia.com.stock365.mobile.R;

public class EnvelopeNumberPicker extends NumberPicker implements View.OnClickListener,View.OnFocusChangeListener,View.OnLongClickListener {
	
    /**
     * A class for representing callback interface, which will be used when a new number is selected.
     */
	public interface OnChangedListener {
		
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}
	
	/**
	 * The dot is accepted alongside the digits so decimal values pass the numeric filter.
	 */
	private static final char[] DIGIT_CHARACTERS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','.' };
	
	private String[] mDisplayedValues;
	
	protected int mStart;
	
	protected int mEnd;
	
	protected int mCurrent;
	
	protected int mPrevious;
	
	private List<String> source;
	
	/**
	 * Position in source of the entry shown. After each click it is back within 0..maxIndex.
	 */
	private int currIndex = 0; 
	
	/**
	 * Last valid index, source size minus one; an empty list makes it -1.
	 */
	private int maxIndex;
	
	private final int miniIndex = 0;

	private final InputFilter mNumberInputFilter;
	
	private final EditText mText;

	private NumberPickerButton mIncrementButton;
	
	private NumberPickerButton mDecrementButton;
	
	public EnvelopeNumberPicker(final Context context) {
		this(context,null);
	}
	
	public EnvelopeNumberPicker(final Context context,final AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public EnvelopeNumberPicker(final Context context,final AttributeSet attrs, final int defStyle) {
		super(context,attrs);
		
		setOrientation(NumberPicker.VERTICAL);
		
		final NumberPickerInputFilter inputFilter = new NumberPickerInputFilter();
		
		mNumberInputFilter = new NumberRangeKeyListener();
		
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
		mText.setFilters(new InputFilter[] { inputFilter });
		
		// TYPE_NULL requests no soft keyboard, so the text is only changed from code.
		mText.setInputType(InputType.TYPE_NULL);
		
		// Re-applying the disabled state through the override below also reaches the two buttons
		// and the text field.
		if (!isEnabled()) {
			setEnabled(false);
		}
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		mIncrementButton.setEnabled(enabled);
		mDecrementButton.setEnabled(enabled);
		
		mText.setEnabled(enabled);
	}
	
	@Override
	public void onClick(final View v) {
		
		if (!mText.hasFocus()) {
			mText.requestFocus();
		}
		
		// Stepping wraps: with three entries maxIndex is 2, so incrementing from 2 gives 0 and
		// decrementing from 0 gives 2.
		if (R.id.increment == v.getId()) {
			currIndex++;
			
			if (currIndex > maxIndex) {
				currIndex = 0;
			}
			
		} else if (R.id.decrement == v.getId()) {
			currIndex--;
			
			if (currIndex < 0) {
				currIndex = maxIndex;
			}
		}
		
		mText.setText(source.get(currIndex));
	}
	
	@Override
	public boolean onLongClick(View v) {

		// Returning true consumes the long press, so releasing it does not also step the value.
		mText.clearFocus();
		
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public void setRange(final int start, final int end) {
		mStart = start;
		mEnd = end;
		mCurrent = start;
	}
	
	@Override
	public void setRange(final int start, final int end, final String[] displayedValues) {
		mDisplayedValues = displayedValues;
		mStart = start;
		mEnd = end;
		mCurrent = start;
	}
	
	@Override
	public void setCurrent(final String current) {
		// The text is set even when no entry matches. In that case currIndex keeps its old value,
		// and the next click steps from that old entry.
		mText.setText(current);
		
		for (int i = 0; i <= maxIndex; i++) {
			if (current.equals(source.get(i))) {
				
				currIndex = i;
				break;
			}
		}
	}
	
	@Override
	public String getCurrent() {
		return mText.getText().toString();
	}
	
	@Override
	public void setSpeed(final long speed) {
		;
	}

	/**
	 * Helper class for filtering the input texts.
	 */
	private class NumberPickerInputFilter implements InputFilter {
		
		@Override
		public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {

			// With no displayed values, input falls through to the numeric filter. Otherwise the
			// inserted text is kept only when the whole resulting string is a case-insensitive
			// prefix of some displayed value; returning empty rejects it.
			if (mDisplayedValues == null) {
				return mNumberInputFilter.filter(source, start, end, dest, dstart, dend);
			}

			final String source2 = String.valueOf(source.subSequence(start, end));
			final String str = ("" + dest.subSequence(0, dstart) + source2 + dest.subSequence(dend, dest.length())).toLowerCase();

			for (final String val : mDisplayedValues) {
				final String valLowerCase = val.toLowerCase();

				if (valLowerCase.startsWith(str)) {
					return source2;
				}
			}

			return "";
		}
	}
	
	/**
	 * Numeric input filter for editing texts
	 */
	private static class NumberRangeKeyListener extends NumberKeyListener {

		@Override
		protected char[] getAcceptedChars() {
			return DIGIT_CHARACTERS;
		}

		@Override
		public CharSequence filter(CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {

			// The key listener returns null when every character is acceptable, so the original
			// slice is kept. Either way, the characters that passed the digit-and-dot check are
			// returned.
			CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
			
			if (filtered == null) {
				filtered = source.subSequence(start, end);
			}
			
			String preStr = "" + dest.subSequence(0, dstart) + filtered + dest.subSequence(dend, dest.length());
			if("".equals(preStr)){
				return preStr;
			}
			else{
				return filtered;
			}

		}

		@Override
		public int getInputType() {
			return InputType.TYPE_CLASS_NUMBER;
		}
	}
	
	public void setStringSource(final List<String> source) {
		this.source = source;
		
		// A shorter list pulls an out-of-range index back to the start: index 4 with a new list of
		// three gives maxIndex 2 and index 0.
		maxIndex = source.size() - 1;
		
		if (currIndex > maxIndex) {
			currIndex = 0;
		}
	}
}
