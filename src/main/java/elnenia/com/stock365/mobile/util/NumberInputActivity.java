package elnenia.com.stock365.mobile.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon.InputScreenKbnEnum;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;

/**
 * 数値入力画面 (number pad). Extras: input_kbn (InputScreenKbnEnum; NUM and the *_INTEGER kinds
 * take whole numbers only, KAKAKU and TRAIL_NEHABA take a decimal point) and display_value (the
 * starting value, thousands separators dropped). OK returns result code 1 with input_result;
 * back returns RESULT_CANCELED with no data.
 */
public class NumberInputActivity extends ModalBaseActivity implements View.OnClickListener {

	/** Keys that append their own text (digits and the decimal point). */
	private static final int[] CHAR_KEYS = {R.id.number_key_0, R.id.number_key_1, R.id.number_key_2,
			R.id.number_key_3, R.id.number_key_4, R.id.number_key_5, R.id.number_key_6, R.id.number_key_7,
			R.id.number_key_8, R.id.number_key_9, R.id.number_key_dot};

	private TextView display;
	private boolean allowDecimal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!hasEnoughMem) {
			return;
		}
		setContentView(R.layout.layout_number_input);

		InputScreenKbnEnum inputKbn = (InputScreenKbnEnum) getIntent().getSerializableExtra("input_kbn");
		allowDecimal = inputKbn == InputScreenKbnEnum.KAKAKU || inputKbn == InputScreenKbnEnum.TRAIL_NEHABA;

		display = (TextView) findViewById(R.id.number_input_display);
		String value = getIntent().getStringExtra("display_value");
		display.setText(value == null ? "" : value.replaceAll(",", ""));

		for (int id : CHAR_KEYS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.number_key_dot).setVisibility(allowDecimal ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.number_key_clear).setOnClickListener(this);
		findViewById(R.id.number_key_delete).setOnClickListener(this);
		findViewById(R.id.number_input_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String text = display.getText().toString();
		if (id == R.id.btn_back) {
			back();
		} else if (id == R.id.number_input_ok) {
			// a trailing decimal point is dropped: "1." gives "1"
			if (text.endsWith(".")) {
				text = text.substring(0, text.length() - 1);
			}
			setResult(RESULT_FIRST_USER, new Intent().putExtra("input_result", text));
			finish();
		} else if (id == R.id.number_key_clear) {
			display.setText("");
		} else if (id == R.id.number_key_delete) {
			display.setText(text.isEmpty() ? text : text.substring(0, text.length() - 1));
		} else {
			String key = ((Button) v).getText().toString();
			if (key.equals(".")) {
				if (text.contains(".")) {
					return;
				}
				display.setText(text.isEmpty() ? "0." : text + key);
			} else {
				// a leading zero is replaced, so "0" then "5" gives "5"
				display.setText(text.equals("0") ? key : text + key);
			}
		}
	}

	@Override
	public void reRequest() {
	}
}
