/*
 * Shows a list of ParamEntity candidates, one row each, with the indicator's display name, up to
 * five parameter names and values, and a radio button that makes that entry the only selected one.
 * Tapping a row opens a dialog with one number picker per parameter, and OK writes the picked
 * values back into that entity. The adapter edits the same list object that
 * ChartParameterSettingActivity holds, so the activity's back button sees every change. setAc must
 * be called before rows are tapped, because selection, dialogs, result codes and redraws all go
 * through that activity. After each change, resetListView rebinds the rows.
 */
package elnenia.com.stock365.mobile.chart.techSetting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.chart.dataManager.Utility;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.NumberPicker;

import sinfo.common.util.StringUtil;

public class ChartParameterListRowAdapter extends ArrayAdapter<ParamEntity>
{
	/**
	 * This is the same list passed to the superclass and held by the activity, so selection flags
	 * and values set here are what the next getView reads.
	 */
	private final List<ParamEntity> dataList;
	private final LayoutInflater inflater;
	private ChartParameterSettingActivity ac;
	/**
	 * dialogLayout and currentEntity describe the dialog opened most recently; the OK listener
	 * reads these fields instead of locals, so they always refer to the last showDialog call.
	 */
	private LinearLayout dialogLayout;
	private ParamEntity currentEntity;
	/**
	 * Symbol used to look up the chart's decimal places for price-like values; it stays null until
	 * setSymbolName is called.
	 */
	private String symbolName;
	
	
	
	/**
	 * @param symbolName セットするsymbolName
	 */
	public void setSymbolName(String symbolName)
	{
		this.symbolName = symbolName;
	}

	/**
	 * コンストラクタ
	 * @param context 引数
	 * @param textViewResourceId 引数
	 * @param objects 引数
	 */
	public ChartParameterListRowAdapter(Context context, int textViewResourceId, List<ParamEntity> objects)
	{
		super(context, textViewResourceId, objects);
		dataList = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Listeners are set again on every bind, so a recycled convertView captures the current
	 * position instead of the one it was first built for.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.layout_chart_parameter_setting_row, parent, false);
		}
		ParamEntity data = dataList.get(position);
		setParamEntityToView(convertView, data);
		RadioButton btn = (RadioButton)convertView.findViewById(R.id.chartAreaRadioButton);
		// The checked state comes from the entity, so a recycled row never carries another entry's
		// radio state.
		btn.setChecked(data.isSelected());
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (v instanceof CompoundButton)
				{
					onChecked((CompoundButton)v, position);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRowClicked(position);
			}
		});
		return convertView;
	}
	
	private void onRowClicked(int position)
	{
		// Entries with no tech name, or with one of the names listed below, have nothing to edit,
		// and tapping them opens no dialog.
		ParamEntity entity = dataList.get(position);
		String techName = entity.getTechName();
		if (StringUtil.isEmptyIgnoreNull(techName)
				|| techName.equals("tech_name_none")
				|| techName.equals("tech_name_parabolic")
				|| techName.equals("tech_name_volume")
				|| techName.equals("tech_name_fibonacchi"))
		{
			return;
		}
		showDialog(position);
	}
	
	private void onChecked(CompoundButton btn, int position)
	{
		// Selection is exclusive: only the clicked position is flagged, every other entry is
		// cleared, and the redraw then unchecks the other radio buttons.
		for (int i = 0; i < dataList.size(); i++)
		{
			if (i == position)
			{
				dataList.get(i).setSelected(true);
			} else {
				dataList.get(i).setSelected(false);
			}
		}
		ac.resetListView();
	}
	
	private void showDialog(int position)
	{
		// One picker cell is added per parameter in list order, so child i of dialogLayout matches
		// parameter i when OK is pressed.
		dialogLayout = (LinearLayout)inflater.inflate(R.layout.param_set_dialog, null);
		currentEntity = dataList.get(position);
		for (int i = 0; i < currentEntity.getParamList().size(); i++)
		{
			Param param = currentEntity.getParamList().get(i);
			String subTechName = param.getParamName();
			String value = String.valueOf(param.getParamValue());
			LinearLayout ll = null;
			// Up to three parameters use the normal cell layout and four or more use the small
			// one; for example, four parameters give four small cells.
			if (currentEntity.getParamList().size() <= 3)
			{
				ll = (LinearLayout)inflater.inflate(R.layout.param_set_cell, null);
			} else {
				ll = (LinearLayout)inflater.inflate(R.layout.param_set_cell_small, null);
			}
			NumberPicker np = (NumberPicker)ll.findViewById(R.id.paramSetPicker);
			// The default range is 1 to 99. Volume-by-price narrows it to start at 20 and ATR to
			// start at 2; the later setRange replaces the earlier one.
			np.setRange(1,99);
			if (param.getSubTechName().equals("sub_tech_name_volume_by_price"))
			{
				np.setRange(20,99);
			}
			if (param.getSubTechName().equals("sub_tech_name_atr"))
			{
				np.setRange(2,99);
			}
			np.setCurrent(value);
			TextView tv = (TextView)ll.findViewById(R.id.paramSetTxt);
			tv.setText(subTechName);
			dialogLayout.addView(ll);
		}
		DialogInterface.OnClickListener okBtnOnClickLIstener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ac.setResult(Activity.RESULT_OK);
				for (int i = 0; i < dialogLayout.getChildCount(); i++)
				{
					LinearLayout ll = (LinearLayout) dialogLayout.getChildAt(i);
					// The picker is read as the second child of each cell, so the cell layout must
					// keep it at index 1.
					NumberPicker np = (NumberPicker) ll.getChildAt(1);
					float val = Float.parseFloat(np.getCurrent());
					// A value below the picker's start is raised to what getStart returns before
					// it is stored as the parameter's float value.
					if(val < np.getStart()){
						val = np.getStart();
					}
					currentEntity.getParamList().get(i).setParamValue(val);
				}
		        // The list is redrawn so the row shows the new values under its sub-tech names.
		        ac.resetListView();
			}
		};
		DialogInterface.OnClickListener cancelBtnOnClickLIstener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel only sets the result code, and the entity keeps its previous values.
				ac.setResult(Activity.RESULT_CANCELED);
			}
		};
		FXCommonUtil.showCustomDialog(ac, "Select Value", dialogLayout, "OK", "CANCEL", okBtnOnClickLIstener, cancelBtnOnClickLIstener);
	}
	
	
	/**
	 * @param ac ac
	 */
	public void setAc(ChartParameterSettingActivity ac)
	{
		this.ac = ac;
	}

	/**
	 * Fills the name label and the five fixed name/value slots. A slot past the end of the
	 * parameter list keeps the empty strings, because the IndexOutOfBoundsException is caught, so
	 * a recycled row shows no leftover values there.
	 */
	private void setParamEntityToView(View v, ParamEntity p)
	{
		TextView txtTechName = (TextView)v.findViewById(R.id.txtTechName);
		// If the display name lookup returns null or an empty string, the row shows the label なし
		// instead.
		if(StringUtil.isEmptyIgnoreNull(Utility.getTechDispNameByTechName(p.getTechName()))){
			txtTechName.setText("なし");
		}else{
			txtTechName.setText(Utility.getTechDispNameByTechName(p.getTechName()));
		}
		
		TextView txtSubTech01 = (TextView)v.findViewById(R.id.txtSubTech01);
		TextView txtSubTech02 = (TextView)v.findViewById(R.id.txtSubTech02);
		TextView txtSubTech03 = (TextView)v.findViewById(R.id.txtSubTech03);
		TextView txtSubTech04 = (TextView)v.findViewById(R.id.txtSubTech04);
		TextView txtSubTech05 = (TextView)v.findViewById(R.id.txtSubTech05);
		TextView txtSubValue01 = (TextView)v.findViewById(R.id.txtSubValue01);
		TextView txtSubValue02 = (TextView)v.findViewById(R.id.txtSubValue02);
		TextView txtSubValue03 = (TextView)v.findViewById(R.id.txtSubValue03);
		TextView txtSubValue04 = (TextView)v.findViewById(R.id.txtSubValue04);
		TextView txtSubValue05 = (TextView)v.findViewById(R.id.txtSubValue05);
		List<Param> paramList = p.getParamList();
		if(paramList == null)
		{
			return;	
		}
		
		// There are always five slots. For an entity with two parameters, slots 0 and 1 get text
		// and slots 2 to 4 are blanked.
		for (int i = 0; i < 5; i++)
		{
			String subName = "";
			String paramValue = "";

			try
			{
				Param param = paramList.get(i);
				subName = param.getParamName();
				paramValue = Utility.formatParamToStr(param.getParamValue());

				// 価格帯別出来高とパーフェクトオーダーはチャートの小数桁で表示する
                if( (p.getTechName().equals("tech_name_total_volume_by _price")) || (p.getTechName().equals("tech_name_pf")) ){
                    // The formatted value is parsed back to a double and printed with a pattern
                    // built from the chart digit count; for example, digit 2 gives "%.2f", so 25
                    // shows as 25.00.
                    int digit = FXCommonUtil.getChartScale(ac, this.symbolName);

                    double tmpPriceDouble = FXCommonUtil.tryParseDouble(paramValue, Double.NaN, digit);
                    paramValue = String.format("%." + digit + "f", tmpPriceDouble);
                }

			}catch(IndexOutOfBoundsException e)
			{
				//なんもしない.
			}
			switch (i)
			{
			case 0:
				txtSubTech01.setText(subName);
				txtSubValue01.setText(paramValue);
				break;
			case 1:
				txtSubTech02.setText(subName);
				txtSubValue02.setText(paramValue);
				break;
			case 2:
				txtSubTech03.setText(subName);
				txtSubValue03.setText(paramValue);
				break;
			case 3:
				txtSubTech04.setText(subName);
				txtSubValue04.setText(paramValue);
				break;
			case 4:
				txtSubTech05.setText(subName);
				txtSubValue05.setText(paramValue);
				break;
			}
		}
		
	}
	
	
}
