/*
 * Modal screen that edits the trend-line settings of one chart. onCreate reads a serialized
 * settings list and a chart index from the launching intent, takes entry 3 of that chart's tech
 * list, and fills the radios, spinners and slider from it in setTechInfoToView. Choosing draw or
 * not-draw enables or disables the other controls, and the two day-mode radios are kept exclusive
 * by unchecking each other. Pressing back writes the controls into the same entry with
 * saveToTechInfo and returns the whole list and the index as an OK result.
 */
package elnenia.com.stock365.mobile.chart.techSetting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfoList;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;

public class TrendLineSettingActivity extends ModalBaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Entries of the draw_scope resource; saveToTechInfo compares the spinner's selected item with
	 * element 0 to decide draw-all.
	 */
	private String[] drawScopeArray;

	/**
	 * Entries of the trade_flag resource; element 0 is the choice saved as true by saveToTechInfo.
	 */
	private String[] tradeFlagArray;

	/**
	 * Reference to the entry held inside techSettingInfoList, so edits made to it travel back when
	 * the list is returned.
	 */
	private TechInfo trendLineInfo;
	private TechSettingInfoList techSettingInfoList;
	private int chartIndex;

	private Spinner spnDrawScope;
	private Spinner spnTradeFlag;

	private RadioButton rdnDraw;
	private RadioButton rdnNotDraw;

	private RadioButton rdnDays1;
	private RadioButton rdnSuperShort;
	private RadioButton rdnShort;
	private RadioButton rdnMiddle;
	private RadioButton rdnLong;
	private RadioButton rdnDays2;
	private SeekBar sliderBar;
	private Button btnMinus;
	private Button btnPlus;
	private TextView txtDays2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_chart_trend_line_setting);

		drawScopeArray = getResources().getStringArray(R.array.draw_scope);
		tradeFlagArray = getResources().getStringArray(R.array.trade_flag);

		Button btnBack = findViewById(R.id.btn_back);
		rdnDraw = findViewById(R.id.rdnDraw);
		rdnNotDraw = findViewById(R.id.rdnNotDraw);

		spnDrawScope = findViewById(R.id.spnDrawScope);
		ArrayAdapter<String> adapterScope = new ArrayAdapter<>(this,
				R.layout.layout_spinner_center_gravity, getResources()
				.getStringArray(R.array.draw_scope));
		adapterScope
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDrawScope.setAdapter(adapterScope);

		spnTradeFlag = findViewById(R.id.spnTradeFlag);
		ArrayAdapter<String> adapterTrade = new ArrayAdapter<>(this,
				R.layout.layout_spinner_center_gravity, getResources()
				.getStringArray(R.array.trade_flag));
		adapterTrade
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnTradeFlag.setAdapter(adapterTrade);

		rdnDays1 = findViewById(R.id.rdnDays1);
		rdnSuperShort = findViewById(R.id.rdnSuperShot);
		rdnShort = findViewById(R.id.rdnShort);
		rdnMiddle = findViewById(R.id.rdnMiddle);
		rdnLong = findViewById(R.id.rdnLong);
		rdnDays2 = findViewById(R.id.rdnDays2);
		rdnDays2.setMaxLines(1);
		btnMinus = findViewById(R.id.btnMinus);
		btnPlus = findViewById(R.id.btnPlus);
		sliderBar = findViewById(R.id.sliderBar);
		txtDays2 = findViewById(R.id.txtDays2);

		btnBack.setOnClickListener(this);
		rdnDraw.setOnCheckedChangeListener(this);
		rdnNotDraw.setOnCheckedChangeListener(this);

		rdnDays1.setOnCheckedChangeListener(this);
		rdnDays2.setOnCheckedChangeListener(this);

		btnMinus.setOnClickListener(this);
		btnPlus.setOnClickListener(this);
		sliderBar.setOnSeekBarChangeListener(this);

		Intent intent = getIntent();
		// The launching intent must carry this list, because the entry lookup below dereferences
		// it; chart_index falls back to 0 when absent.
		this.techSettingInfoList = (TechSettingInfoList) intent
				.getSerializableExtra("chart_tech_setting_info_list");
		this.chartIndex = intent.getIntExtra("chart_index", 0);

		// Shows a 1-based chart number, so index 0 gives the label followed by 1.
		btnBack.setText(getString(R.string.half_size_chart) + (chartIndex + 1));

		// Position 3 of the chart's tech list is the entry this screen edits.
		this.trendLineInfo = (TechInfo) ((TechSettingInfo) this.techSettingInfoList.getList()
				.get(this.chartIndex)).getTechInfos().get(3);

		// Listeners are attached before this call, so its setChecked calls also fire
		// onCheckedChanged, which styles the day radios and enables or disables the controls.
		setTechInfoToView();
	}

	@Override
	public void reRequest() {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the two day-mode radios and the draw pair are routed here; the four period radios
		// have no listener.
		if (buttonView == rdnDays1 || buttonView == rdnDays2) {
			execDaysRadioGroup(buttonView, isChecked);
		} else if (buttonView == rdnDraw || buttonView == rdnNotDraw) {
			execIsDrawRadioGroup(buttonView, isChecked);
		}
	}

	/**
	 * Highlights the checked mode in magenta at 18dip and resets the other to white at 15dip.
	 * Unchecking the other radio keeps one mode selected; the callback that unchecking fires does
	 * nothing because of the isChecked guard.
	 */
	private void execDaysRadioGroup(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (buttonView == this.rdnDays1) {
				rdnDays1.setTextColor(Color.MAGENTA);
				rdnDays1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

				rdnDays2.setTextColor(Color.WHITE);
				rdnDays2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				txtDays2.setTextColor(Color.WHITE);
				txtDays2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

				rdnDays2.setChecked(false);
			} else if (buttonView == this.rdnDays2) {
				rdnDays2.setTextColor(Color.MAGENTA);
				rdnDays2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				txtDays2.setTextColor(Color.MAGENTA);
				txtDays2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

				rdnDays1.setTextColor(Color.WHITE);
				rdnDays1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

				rdnDays1.setChecked(false);
			}
		}
	}

	private void execIsDrawRadioGroup(CompoundButton buttonView,
									  boolean isChecked) {

		if (isChecked) {
			// Unchecked events are ignored, so enabling follows whichever radio of the pair was
			// just selected.
			enableAllItems(buttonView == rdnDraw);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnMinus || v == btnPlus) {
			execMinusPlusSlider(v);
		} else if (v.getId() == R.id.btn_back) {
			execSave();
		}
	}

	/**
	 * Steps progress by one, clamped to 0..119, shown as 1..120 days; setProgress then fires
	 * onProgressChanged to refresh the text.
	 */
	private void execMinusPlusSlider(View v) {
		int progress = sliderBar.getProgress();

		if (v == btnMinus) {
			if (--progress < 0) {
				progress = 0;
			}
			sliderBar.setProgress(progress);
		} else if (v == btnPlus) {
			if (++progress > 119) {
				progress = 119;
			}
			sliderBar.setProgress(progress);
		}
	}

	/**
	 * saveToTechInfo runs before the extras are added, so the returned list carries the edited
	 * values.
	 */
	private void execSave() {
		Intent intent = new Intent();

		saveToTechInfo();

		intent.putExtra("chart_tech_setting_info_list",
				this.techSettingInfoList);
		intent.putExtra("chart_index", this.chartIndex);

		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// Progress is zero-based, so 0 shows 1 day and 119 shows 120.
		txtDays2.setText(String.valueOf(progress + 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The draw radios are left enabled so drawing can be switched back on.
	 */
	private void enableAllItems(boolean enable) {
		spnDrawScope.setEnabled(enable);
		spnTradeFlag.setEnabled(enable);

		rdnDays1.setEnabled(enable);
		rdnSuperShort.setEnabled(enable);
		rdnShort.setEnabled(enable);
		rdnMiddle.setEnabled(enable);
		rdnLong.setEnabled(enable);
		rdnDays2.setEnabled(enable);
		btnMinus.setEnabled(enable);
		btnPlus.setEnabled(enable);
		sliderBar.setEnabled(enable);
	}

	private void setTechInfoToView() {

		// Without an entry the controls keep their layout defaults.
		if (this.trendLineInfo == null) {
			return;
		}

		if (this.trendLineInfo.isDrawTrendLine()) {
			this.rdnDraw.setChecked(true);
			this.enableAllItems(true);
		} else {
			this.rdnNotDraw.setChecked(true);
			this.enableAllItems(false);
		}

		// Position 0 of each spinner stands for true, matching the element-0 comparison in
		// saveToTechInfo.
		if (this.trendLineInfo.isTrendLineDrawAll()) {
			this.spnDrawScope.setSelection(0);
		} else {
			this.spnDrawScope.setSelection(1);
		}

		if (this.trendLineInfo.isTrendLineDrawTradeFlag()) {
			this.spnTradeFlag.setSelection(0);
		} else {
			this.spnTradeFlag.setSelection(1);
		}

		TechParam param = trendLineInfo
				.getSubTechParam("sub_tech_name_trend_line");

		// The first parameter is the day count; the cast drops any fraction.
		int paramVal = (int) param.getParamByIndex(0);

		// Only 3, 60 and 120 select their own radios; every other value, such as 10 or a custom
		// 45, falls to short.
		switch (paramVal) {
			case 3:
				this.rdnSuperShort.setChecked(true);
				break;
			default:
				this.rdnShort.setChecked(true);
				break;
			case 60:
				this.rdnMiddle.setChecked(true);
				break;
			case 120:
				this.rdnLong.setChecked(true);
				break;
		}

		// Manual mode sets the slider to days minus one, e.g. 45 days gives progress 44 and the
		// text reads 45; in auto mode the slider keeps its layout value.
		if (this.trendLineInfo.isTrendLineAutoSetting()) {
			this.rdnDays1.setChecked(true);
		} else {
			this.rdnDays2.setChecked(true);
			this.sliderBar.setProgress(paramVal - 1);
		}
	}

	private void saveToTechInfo() {
		this.trendLineInfo.setDrawTrendLine(this.rdnDraw.isChecked());
		// The spinners were filled from the same arrays, so an equal string means position 0 is
		// selected.
		this.trendLineInfo.setTrendLineDrawAll(this.spnDrawScope
				.getSelectedItem().equals(drawScopeArray[0]));
		this.trendLineInfo.setTrendLineDrawTradeFlag(this.spnTradeFlag
				.getSelectedItem().equals(tradeFlagArray[0]));

		TechParam param = trendLineInfo
				.getSubTechParam("sub_tech_name_trend_line");
		List<Double> list = param.getParamList();

		// Auto mode maps the period radio to 3, 10, 60 or 120 days; if none is checked the first
		// value stays as it was.
		if (this.rdnDays1.isChecked()) {
			this.trendLineInfo.setTrendLineAutoSetting(true);

			if (this.rdnSuperShort.isChecked()) {
				list.set(0, 3d);
			} else if (this.rdnShort.isChecked()) {
				list.set(0, 10d);
			} else if (this.rdnMiddle.isChecked()) {
				list.set(0, 60d);
			} else if (this.rdnLong.isChecked()) {
				list.set(0, 120d);
			}
			param.setParamList(list);
		} else {
			this.trendLineInfo.setTrendLineAutoSetting(false);

			// Manual mode parses the day count shown in txtDays2, which onProgressChanged keeps at
			// progress plus one.
			double paramDays2 = Double.valueOf(txtDays2.getText().toString());
			list.set(0, paramDays2);
		}

	}
}
