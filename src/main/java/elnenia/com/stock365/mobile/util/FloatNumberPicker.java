/*
 * Steps an integer between 1 and 100 with the increment and decrement buttons, wrapping at each
 * end. The value is shown as a decimal whose fraction digits come from the scale of a currency
 * pair. setSymbolName sets that scale; until it is called the scale is 0 and values show without a
 * fraction. setCurrent truncates a decimal string to an int. getCurrent returns that int as text,
 * not the formatted display.
 */
package elnenia.com.stock365.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import elnenia.com.stock365.mobile.R;

public class FloatNumberPicker extends NumberPicker {
	
    /**
     * A class for representing callback interface, which will be used when a new number is selected.
     */
	public interface OnChangedListener {
		
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}
	
	private static final char[] DIGIT_CHARACTERS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','.' };

	private String[] mDisplayedValues;
	
	protected int mStart;
	
	protected int mEnd;
	
	protected int mCurrent;
	
	protected int mPrevious;
	
	private final InputFilter mNumberInputFilter;
	
	private final EditText mText;
	
	/**
	 * Number of fraction digits in the displayed value, looked up per currency pair by
	 * setSymbolName.
	 */
	private int scale;
	
	public FloatNumberPicker(final Context context) {
		this(context,null);
	}
	
	public FloatNumberPicker(final Context context,final AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public FloatNumberPicker(final Context context,final AttributeSet attrs, final int defStyle) {
		super(context,attrs);
		
		setOrientation(NumberPicker.VERTICAL);

		final NumberPickerInputFilter inputFilter = new NumberPickerInputFilter();
		
		mNumberInputFilter = new NumberRangeKeyListener();
		
		// Both buttons send clicks to onClick. Only the decrement button also registers a
		// long-press handler here.
		final NumberPickerButton mIncrementButton = (NumberPickerButton) findViewById(R.id.increment);
		mIncrementButton.setOnClickListener(this);
		mIncrementButton.setNumberPicker(this);
		
		final NumberPickerButton mDecrementButton = (NumberPickerButton) findViewById(R.id.decrement);
		mDecrementButton.setOnClickListener(this);
		mDecrementButton.setOnLongClickListener(this);
		mDecrementButton.setNumberPicker(this);

		mText = (EditText) findViewById(R.id.timepicker_input);
		mText.setOnFocusChangeListener(this);
		mText.setFilters(new InputFilter[] { inputFilter });
		
		// TYPE_NULL requests no soft keyboard, so the shown text changes only through updateView.
		mText.setInputType(InputType.TYPE_NULL);

		if (!isEnabled()) {
			setEnabled(false);
		}
	}

	/**
	 * 売買通貨ペアを設定する。
	 * 
	 * @param pair 売買通貨ペア
	 */
	public void setSymbolName(final Activity activity, final String pair) {
		scale = FXCommonUtil.getScale(activity,pair);
	}
	
	@Override
	protected void updateView() {
		
		// mCurrent is turned into text and parsed back through FXCommonUtil, with NaN as the
		// fallback. The result is formatted with scale fraction digits: with scale 3 the pattern
		// is %.3f, so a parsed 5.0 shows as 5.000.
		double value = FXCommonUtil.tryParseDouble(String.valueOf(mCurrent), Double.NaN,scale);
		
		String pattern = "%." + scale + "f";
		
		String num1 = String.format(pattern, value);
		
		mText.setText(num1);
	}

	@Override
	public void setCurrent(final String current) {
		// The cast truncates toward zero, so 12.7 becomes 12. A non-numeric string makes
		// parseFloat throw NumberFormatException.
		mCurrent = (int)Float.parseFloat(current);
		updateView();
	}

	@Override
	public void onClick(final View v) {
		if (!mText.hasFocus()) {
			mText.requestFocus();
		}
		
		if (R.id.increment == v.getId()) {
			// Wraps at the ends: incrementing 100 gives 1, and decrementing 1 gives 100.
			if (++mCurrent > 100) {
				mCurrent = 1;
			}
		} else if (R.id.decrement == v.getId()) {
			if (--mCurrent < 1) {
				mCurrent = 100;
			}
		}
		updateView();
	}
	
	@Override
	public boolean onLongClick(View view) {
		// A long press performs one step, the same as a click, and consumes the event.
		onClick(view);
		return true;
	}
	
	@Override
	public String getCurrent() {
		return String.valueOf(mCurrent);
	}

	/**
	 * Helper class for filtering the input texts.
	 */
	private class NumberPickerInputFilter implements InputFilter {
		
		@Override
		public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {

			// Same rule as the list picker: numeric filtering without displayed values, otherwise
			// a case-insensitive prefix match against them.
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

			// A null result means every character was accepted, so the original slice is kept.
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
}
