/*
 * Lets the user choose a product and a date for the daily bar list and returns them to
 * SobaActivity. initComponent preselects the product and date that SobaActivity passed in. Spinner
 * changes update currentShouhinCd and the flag image, and the date button opens a picker. The
 * search button returns both values with result code 213 and closes the screen.
 */
package elnenia.com.stock365.mobile.accountInfo.marketRate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.order.common.OnOrderDateSetListener;
import elnenia.com.stock365.mobile.order.common.OrderUtil;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.SymbolSpinnerAdapter;
import elnenia.com.stock365.mobile.util.SymbolSpinnerEntity;
import elnenia.com.stock365.mobile.util.SymbolSpinnerUtil;

import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

public class SobaSearchActivity extends ModalBaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;// 商品选择下拉Adapter

	/**
	 * Empty string means all products; stays null until the spinner reports a selection.
	 */
	private String currentShouhinCd;

	private ImageView countryImage;
	private Button dateButton;
	private OnOrderDateSetListener dateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_soba_search);
		initComponent();
	}

	/**
	 * Nothing to reload, as this screen sends no server requests.
	 */
	@Override
	public void reRequest() {
	}

	/**
	 * 商品修改
	 */
	private void onCurrencyChanged(int position) {
		try {
			// Position 0 is the all-products entry; the rest are shifted by one, so position 3
			// maps to index 2 of the full pair list.
			if (position == 0) {
				currentShouhinCd = "";
				countryImage.setImageDrawable(null);
			} else {
				currentShouhinCd = FXCommonUtil.getCurrencyPairByIndexFromAll(
						getApplicationContext(), position - 1);
				countryImage.setImageDrawable(FXCommonUtil.getSymbolImage(
						getApplicationContext(), currentShouhinCd, false));
			}
			// Moves the adapter's check mark to the new position.
			SymbolSpinnerUtil.resetCheckImage(getApplicationContext(),
					stdSymbolSpinnerAdapter, position);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.search_button) {
			Intent i = new Intent();
			i.putExtra("soba_search_shohin", currentShouhinCd);
			String dateStr = dateButton.getText().toString();
			// Slashes are stripped, and the result is sent unchanged by SobaActivity as
			// fromYmdDate and toYmdDate; empty text is returned as is.
			if (!StringUtil.isEmptyIgnoreNull(dateStr)) {
				dateStr = dateStr.replaceAll("/", "");
			}
			i.putExtra("soba_search_date", dateStr);
			// Matches the result code SobaActivity checks in onActivityResult.
			setResult(213, i);
			finish();
		} else if (v.getId() == R.id.search_date) {
			// The button's current text is the picker's starting value.
			OrderUtil.showDatePickerDialog(this, dateListener,
					dateButton.getText().toString());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		if (parent.getId() == R.id.currency_spin) {
			onCurrencyChanged(position);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {
		// 商品选择下拉菜单
		countryImage = (ImageView) this.findViewById(R.id.trade_country_image);
		stdSymbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(this,
				SymbolSpinnerUtil
						.getAllShohinList(getApplicationContext(), true));
		Spinner symbolSpinner = (Spinner) this.findViewById(R.id.currency_spin);
		symbolSpinner.setAdapter(stdSymbolSpinnerAdapter);
		symbolSpinner.setOnItemSelectedListener(this);
		// 初始选择
		String shohinCdForSearch = getIntent().getStringExtra("soba_search_shohin");
		String currencyName = ProductsInfo.getInstance().getProductName(
				shohinCdForSearch);
		List<SymbolSpinnerEntity> list = stdSymbolSpinnerAdapter.getItems();
		for (int i = 0; i < list.size(); i++) {
			if (StringUtil.equals(list.get(i).getStrSymbol(), currencyName)) {
				// false turns off the selection animation.
				symbolSpinner.setSelection(i, false);
				break;
			}
		}

		/*
		 * 初始化日期默认值
		 */
        dateButton = (Button) this.findViewById(R.id.search_date);
        dateButton.setOnClickListener(this);
        String dateStr = getIntent().getStringExtra("soba_search_date");
        // An empty incoming date leaves the button text as the layout set it.
        if (!StringUtil.isEmptyIgnoreNull(dateStr)) {
        	dateStr = DateTimeUtil.formatStringDate(dateStr);
        	dateButton.setText(dateStr);
        }
		dateListener = new OnOrderDateSetListener(dateButton);

		Button back = (Button) this.findViewById(R.id.btn_back);
		back.setText(getString(R.string.market_table));
		back.setOnClickListener(this);

		Button search = (Button) this.findViewById(R.id.search_button);
		search.setOnClickListener(this);
	}

}
