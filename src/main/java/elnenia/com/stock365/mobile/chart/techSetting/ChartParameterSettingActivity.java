/*
 * Lets the user pick one technical indicator for one area of one chart, edit its parameters, and
 * return the choice inside the TechSettingInfoList it was given. onCreate reads the list, the
 * chart index, the symbol and the area flag from the intent. It then builds the candidate
 * ParamEntity list for that area with ParamFactory and takes the TechInfo at slot 0, 1 or 2 of
 * that chart's settings. setSelectedTech marks the current indicator and loads its stored values,
 * and the adapter edits those shared entities. The back button copies the selected entity into the
 * TechInfo through the update method for the area, then finishes with RESULT_OK.
 */
package elnenia.com.stock365.mobile.chart.techSetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.chart.dataManager.Common;
import elnenia.com.stock365.mobile.chart.dataManager.TechInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechParam;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfo;
import elnenia.com.stock365.mobile.chart.dataManager.TechSettingInfoList;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;

public class ChartParameterSettingActivity extends ModalBaseActivity implements View.OnClickListener
{
	
	/**
	 * techInfo is an element reached through this list, so changes made to techInfo travel back
	 * when the list is put into the result intent.
	 */
	private TechSettingInfoList techSettingInfoList;
	private int chartIndex;
	/**
	 * The flag chooses the ParamFactory list, the TechInfo slot and the update method; if the
	 * intent has no flag, paramList and techInfo are never assigned.
	 */
	private Common.TechKbnEnum areaFlag;
	private List<ParamEntity> paramList;
	private TechInfo techInfo;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chart_parameter_setting);
		TextView textTitle = (TextView)findViewById(R.id.txtTitle);
		Button btnBack = (Button)this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		Intent i = this.getIntent();
		techSettingInfoList = (TechSettingInfoList) i.getSerializableExtra("chart_tech_setting_info_list");
		chartIndex = i.getIntExtra("chart_index", 0);
		// The index defaults to 0 and is shown 1-based; for example, index 1 labels the back
		// button with the chart text followed by 2.
		btnBack.setText(getString(R.string.half_size_chart) + (chartIndex+1));
		String symbolName = i.getStringExtra("symbol_name");
		
		TechSettingInfo techSettingInfo = techSettingInfoList.getList().get(chartIndex);
		areaFlag = (Common.TechKbnEnum) i.getSerializableExtra("area_flag");
		if(areaFlag != null){
			ParamFactory pf = new ParamFactory();
            switch (areaFlag)
			{
				case CHART_AREA:
					textTitle.setText("チャートエリア");
					paramList = pf.getChartAreaParamList(this, chartIndex);
					// Slots 0, 1 and 2 of getTechInfos are used for the chart area, the tech area
					// and the non-time-series area, in the order of these cases.
					techInfo = techSettingInfo.getTechInfos().get(0);
					break;
				case TECH_AREA:
					textTitle.setText("指標");
					paramList = pf.getTechAreaParamList(this, chartIndex);
					techInfo = techSettingInfo.getTechInfos().get(1);
					break;
				case NO_TIME_AREA:
					textTitle.setText("非時系列エリア");
					paramList = pf.getNoTimeAreaParamList(this, chartIndex);
					techInfo = techSettingInfo.getTechInfos().get(2);
					break;
			}
		}
		// This must run before the adapter is built, so the rows bind with the stored selection
		// and values. Its returned position scrolls the list to that entry.
		int selectedTechPosition = setSelectedTech();
		ChartParameterListRowAdapter adapter = new ChartParameterListRowAdapter(this, R.layout.layout_chart_parameter_setting_row, paramList);
		adapter.setAc(this);
		adapter.setSymbolName(symbolName);
		ListView lv = (ListView)findViewById(R.id.chartAreaList);
		lv.setAdapter(adapter);
		lv.setSelection(selectedTechPosition);
	}

	/**
	 * Clears every entry whose tech name differs from techInfo's, flags the matching one, and
	 * copies its stored values into its parameters by sub-tech name. It returns the index of the
	 * last match, or 0 when none matches. A matching entry with no parameter list ends the scan.
	 */
	private int setSelectedTech()
	{
		int selectedPosition = 0;
		for (int i = 0; i < paramList.size(); i++)
		{
			ParamEntity p = paramList.get(i);
			if(!p.getTechName().equals(techInfo.getTechName())){
				p.setSelected(false);
				continue;
			}else{
				p.setSelected(true);
				selectedPosition = i;
			}
			List<Param> paramList = p.getParamList();
			if(paramList == null)
			{
				break;	
			}
			// For MACD, the short and long periods share one TechParam: the first two parameters
			// read indexes 0 and 1 of the first sub-tech, and the third reads the signal's value.
			// intValue truncates, so a stored 12.7 becomes 12.
			if (techInfo.getTechName().equals("tech_name_macd"))
			{
				Param param1 = paramList.get(0);
				TechParam tp1 = techInfo.getSubTechParam(param1.getSubTechName());
				param1.setParamValue(tp1.getParamList().get(0).intValue());
				Param param2 = paramList.get(1);
				param2.setParamValue(tp1.getParamList().get(1).intValue());
				Param param3 = paramList.get(2);
				TechParam tp2 = techInfo.getSubTechParam(param3.getSubTechName());
				param3.setParamValue(tp2.getParamList().get(0).intValue());
			} else {
				for (int j = 0; j < paramList.size(); j++)
				{
					Param param = paramList.get(j);
					TechParam tp = techInfo.getSubTechParam(param.getSubTechName());
					// Every other indicator takes the first stored value of each parameter's
					// sub-tech. The cast through double unboxes the Double before narrowing it to
					// float.
					param.setParamValue((float)(double)tp.getParamList().get(0));
				}
			}
		}
		return selectedPosition;
	}
	
	private void setDispParamBack()
	{
		// If several entries are flagged, the last one wins. With none flagged, or with no
		// parameter list, techInfo is left unchanged.
		ParamEntity tmp = null;
		for (ParamEntity p : paramList)
		{
			if (p.isSelected())
			{
				tmp = p;
			}
		}
		if (tmp != null && tmp.getParamList() != null)
		{
			switch (areaFlag)
			{
				case CHART_AREA:
					updateChartAreaTechInfo(techInfo, tmp);
					break;
				case TECH_AREA:
					updateTechAreaTechInfo(techInfo, tmp);
					break;
				case NO_TIME_AREA:
					updateNoTimeAreaTechInfo(techInfo, tmp);
					break;
			}
		}
	}

	/**
	 * Replaces the tech name and every sub-tech parameter with those of the chosen entry. Ichimoku
	 * writes its third value to both senkou spans and its fourth to the chikou span. Bollinger
	 * bands write the second value to the up band and down band 1, and the third to the down band
	 * and up band 2. Every other indicator gets one TechParam per parameter, keyed by that
	 * parameter's own sub-tech name.
	 */
	private void updateChartAreaTechInfo(TechInfo source, ParamEntity tmp)
	{
		source.setTechName(tmp.getTechName());
		source.getSubTechParams().clear();
		List<Param> paramlist = tmp.getParamList();
		
        if (tmp.getTechName().equals("tech_name_ichimoku"))
		{
			double ichimoku_convert = paramlist.get(0).getParamValue();
			TechParam tpO = new TechParam();
			tpO.getParamList().add(Double.valueOf(ichimoku_convert));
			source.addSubTechParam("sub_tech_name_ichimoku_convert", tpO);
			double ichimoku_reference = paramlist.get(1).getParamValue();
			TechParam tpH = new TechParam();
			tpH.getParamList().add(Double.valueOf(ichimoku_reference));
			source.addSubTechParam("sub_tech_name_ichimoku_reference", tpH);
			double ichimoku_senkou_span_1 = paramlist.get(2).getParamValue();
			TechParam tpL = new TechParam();
			tpL.getParamList().add(Double.valueOf(ichimoku_senkou_span_1));
			source.addSubTechParam("sub_tech_name_ichimoku_senkou_span_1", tpL);
			TechParam tpC_2 = new TechParam();
			tpC_2.getParamList().add(Double.valueOf(ichimoku_senkou_span_1));
			source.addSubTechParam("sub_tech_name_ichimoku_senkou_span_2", tpC_2);
			double ichimoku_chikou_span = paramlist.get(3).getParamValue();
			TechParam tpC = new TechParam();
			tpC.getParamList().add(Double.valueOf(ichimoku_chikou_span));
			source.addSubTechParam("sub_tech_name_ichimoku_chikou_span", tpC);
		} else if (tmp.getTechName().equals("tech_name_bollingerband")){
			double bollingerBand_SMA = paramlist.get(0).getParamValue();
			TechParam tpSma = new TechParam();
			tpSma.getParamList().add(Double.valueOf(bollingerBand_SMA));
			source.addSubTechParam("sub_tech_name_bollingerband_sma", tpSma);
			double bollingerBand_UP = paramlist.get(1).getParamValue();
			TechParam tpUp1 = new TechParam();
			tpUp1.getParamList().add(Double.valueOf(bollingerBand_UP));
			source.addSubTechParam("sub_tech_name_up_bollingerband", tpUp1);
			TechParam tpDown1 = new TechParam();
			tpDown1.getParamList().add(Double.valueOf(bollingerBand_UP));
			source.addSubTechParam("sub_tech_name_down_bollingerband_1", tpDown1);
			double bollingerBand_DOWN = paramlist.get(2).getParamValue();
			TechParam tpDown2 = new TechParam();
			tpDown2.getParamList().add(Double.valueOf(bollingerBand_DOWN));
			source.addSubTechParam("sub_tech_name_down_bollingerband", tpDown2);
			TechParam tpUp2 = new TechParam();
			tpUp2.getParamList().add(Double.valueOf(bollingerBand_DOWN));
			source.addSubTechParam("sub_tech_name_up_bollingerband_2", tpUp2);
		} else {
			for (Param p : paramlist)
			{
				double param = p.getParamValue();
				TechParam tp = new TechParam();
				tp.getParamList().add(Double.valueOf(param));
				source.addSubTechParam(p.getSubTechName(), tp);
			}
		}
	}

	/**
	 * Rebuilds the tech area's sub-tech parameters. MACD packs the short and long periods into one
	 * TechParam, in the order setSelectedTech reads them back, and puts the signal in its own
	 * entry. A/B ratio, stochastics and slow stochastics copy one value into two sub-techs. DMI
	 * writes its first value to plus DI and minus DI and its second to ADX.
	 */
	private void updateTechAreaTechInfo(TechInfo source, ParamEntity tmp)
	{
		source.setTechName(tmp.getTechName());
		source.getSubTechParams().clear();
		List<Param> paramlist = tmp.getParamList();
		switch (tmp.getTechName())
		{
			case "tech_name_macd":
                Param shortParam = paramlist.get(0);
				Param longParam = paramlist.get(1);
				double shortPeriod = shortParam.getParamValue();
				double longPeriod = longParam.getParamValue();
				TechParam tpMacd = new TechParam();
				tpMacd.getParamList().add(Double.valueOf(shortPeriod));
				tpMacd.getParamList().add(Double.valueOf(longPeriod));
				source.addSubTechParam("sub_tech_name_macd", tpMacd);
				double signalPeriod = paramlist.get(2).getParamValue();
				TechParam tpMacdP = new TechParam();
				tpMacdP.getParamList().add(Double.valueOf(signalPeriod));
				source.addSubTechParam("sub_tech_name_macd_signal", tpMacdP);
				break;

			case "tech_name_ab_ratio":
				double abRatio = paramlist.get(0).getParamValue();
				TechParam tpA = new TechParam();
				tpA.getParamList().add(Double.valueOf(abRatio));
				source.addSubTechParam("sub_tech_name_a_ratio", tpA);
				TechParam tpB = new TechParam();
				tpB.getParamList().add(Double.valueOf(abRatio));
				source.addSubTechParam("sub_tech_name_b_ratio", tpB);
				break;

			case "tech_name_stochastics":
				double stochastics = paramlist.get(0).getParamValue();
				TechParam tpK = new TechParam();
				tpK.getParamList().add(Double.valueOf(stochastics));
				source.addSubTechParam("sub_tech_name_stochastics_k", tpK);
				TechParam tpD = new TechParam();
				tpD.getParamList().add(Double.valueOf(stochastics));
				source.addSubTechParam("sub_tech_name_stochastics_d", tpD);
				break;
			case "tech_name_stochastics_slow":
				double stochasticsslow= paramlist.get(0).getParamValue();
				TechParam tpDS = new TechParam();
				tpDS.getParamList().add(Double.valueOf(stochasticsslow));
				source.addSubTechParam("sub_tech_name_stochastics_d", tpDS);
				TechParam tpSD = new TechParam();
				tpSD.getParamList().add(Double.valueOf(stochasticsslow));
				source.addSubTechParam("sub_tech_name_stochastics_sd", tpSD);
				break;
			case "tech_name_dmi":
				double DMI = paramlist.get(0).getParamValue();
				TechParam tpPlus = new TechParam();
				tpPlus.getParamList().add(Double.valueOf(DMI));
				source.addSubTechParam("sub_tech_name_plus_di", tpPlus);
				TechParam tpMinus = new TechParam();
				tpMinus.getParamList().add(Double.valueOf(DMI));
				source.addSubTechParam("sub_tech_name_minus_di", tpMinus);
				double DMIA = paramlist.get(1).getParamValue();
				TechParam tpDa = new TechParam();
				tpDa.getParamList().add(Double.valueOf(DMIA));
				source.addSubTechParam("sub_tech_name_adx", tpDa);
				break;
			default:
				for (Param p : paramlist)
				{
					double paramValue = p.getParamValue();
					TechParam tp = new TechParam();
					tp.getParamList().add(Double.valueOf(paramValue));
					source.addSubTechParam(p.getSubTechName(), tp);
				}
				break;
		}
	}

	private void updateNoTimeAreaTechInfo(TechInfo source, ParamEntity tmp)
	{
		source.setTechName(tmp.getTechName());
		source.getSubTechParams().clear();
		List<Param> paramlist = tmp.getParamList();
		// tech_name_none keeps its name with an empty sub-tech map, because the clear above has
		// already removed the old entries.
		if (!tmp.getTechName().equals("tech_name_none"))
		{
			for (Param p : paramlist)
			{
				double param = p.getParamValue();
				TechParam tp = new TechParam();
				tp.getParamList().add(Double.valueOf(param));
				source.addSubTechParam(p.getSubTechName(), tp);
			}
		}
	}

	/**
	 * The adapter calls this after changing the selection or values; it rebinds the visible rows
	 * from the shared list.
	 */
	public void resetListView()
	{
		ListView lv = (ListView)findViewById(R.id.chartAreaList);
		((ChartParameterListRowAdapter)lv.getAdapter()).notifyDataSetChanged();
	}
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_back:
			// Edits are written into techInfo before the list is put into the result, and this
			// setResult replaces any RESULT_OK or RESULT_CANCELED the dialog set earlier.
			setDispParamBack();
			Intent i = new Intent();
			i.putExtra("chart_tech_setting_info_list", techSettingInfoList);
			i.putExtra("chart_index", chartIndex);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}

	@Override
	public void reRequest() {
	}
	
	

}
