/*
 * Modal screen for filtering the position list by product and by buy/sell side. The incoming
 * intent preselects both spinners; choosing a product updates the flag image, the check mark and
 * the stored product code. Search returns the code, the side's text and its index with result code
 * 210, while back simply closes.
 */
package elnenia.com.stock365.mobile.accountInfo.positionList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.SymbolSpinnerAdapter;
import elnenia.com.stock365.mobile.util.SymbolSpinnerEntity;
import elnenia.com.stock365.mobile.util.SymbolSpinnerUtil;

import sinfo.common.util.StringUtil;

/**
 *
 * ポジション一覧の検索画面
 *
 */
public class PositionSearchActivity extends ModalBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private ImageView countryImage;

	private Spinner baibaiSpinner;

	/**
	 * Product filter code; an empty string means no product filter, and it stays null until
	 * onCurrencyChanged runs.
	 */
	private String currentShouhinCd;

	// 為替商品アダプタ
	private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the base class reports too little memory, no layout is set and no view is looked
		// up.
		if (!hasEnoughMem) {
			return;
		}

		setContentView(R.layout.layout_position_search);
		initComponent();
	}

	/**
	 * 商品のアイテムが選択されたメソッド
	 *
	 * @param index
	 * アイテムの選択された場所
	 */
	private void onCurrencyChanged(int index) {

		try {
			// Spinner index 0 is the extra leading entry requested with true in getDefaultList, so
			// index 3 maps to currency pair 2.
			if (index == 0) {
				currentShouhinCd = "";
				countryImage.setImageDrawable(null);
			} else {
				currentShouhinCd = FXCommonUtil.getCurrencyPairByIndex(getApplicationContext(), index - 1);

				countryImage.setImageDrawable(FXCommonUtil.getSymbolImage(getApplicationContext(), currentShouhinCd, false));
			}
			// Moves the check image to the newly chosen row of the product spinner.
			SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), stdSymbolSpinnerAdapter, index);

		} catch (Exception e) {
			// nothing to do,and shouldn't show error message
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_search) {
			// The caller reads these three extras, and initComponent reads the same keys back when
			// the screen is reopened.
			Intent i = new Intent();
			i.putExtra("position_search_shohin", currentShouhinCd);
			i.putExtra("position_search_baibai", baibaiSpinner.getSelectedItem().toString());
			i.putExtra("position_search_baibai_index", baibaiSpinner.getSelectedItemPosition());
			setResult(210, i);
			finish();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// Only the product spinner calls back here, since the buy/sell spinner is read directly on
		// search.
		if (parent.getId() == R.id.currey_spin) {
			onCurrencyChanged(pos);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void reRequest() {
	}

	/**
	 * コンポントの初期化
	 */
	private void initComponent() {
		countryImage = (ImageView) findViewById(R.id.trade_country_image);

        List<SymbolSpinnerEntity> symbolList = SymbolSpinnerUtil.getDefaultList(getApplicationContext(), true);
		stdSymbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(this, symbolList);

		Spinner currencySpinner = (Spinner) findViewById(R.id.currey_spin);
		currencySpinner.setAdapter(stdSymbolSpinnerAdapter);
		currencySpinner.setOnItemSelectedListener(this);

		baibaiSpinner = (Spinner) findViewById(R.id.baibai_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.layout_spinner_center_gravity, getResources().getStringArray(R.array.search_baibai));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		baibaiSpinner.setAdapter(adapter);

		Intent in = getIntent();

		// The incoming code is turned into a product name because the spinner entries are compared
		// by getStrSymbol; null or empty input is left unchanged.
		String shonhinCd = in.getStringExtra("position_search_shohin");
		if (!StringUtil.isEmptyIgnoreNull(shonhinCd)) {
			shonhinCd = ProductsInfo.getInstance().getProductName(shonhinCd);
		}

		List<SymbolSpinnerEntity> symbolSpinnerList = stdSymbolSpinnerAdapter.getItems();
		for (int idx = 0; idx < symbolSpinnerList.size(); idx += 1) {
			if (StringUtil.equals(symbolSpinnerList.get(idx).getStrSymbol(), shonhinCd)) {
				// Selects the first matching entry only; when nothing matches, the spinner keeps
				// its default.
				currencySpinner.setSelection(idx, false);
				break;
			}
		}
		
		// A missing index defaults to 0, the first buy/sell choice.
		int index = in.getIntExtra("position_search_baibai_index", 0);
		baibaiSpinner.setSelection(index);

		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		// The back button shows the open contract list label.
		backBtn.setText(getString(R.string.open_contract_list));

		Button searchBtn = (Button) findViewById(R.id.btn_search);
		searchBtn.setOnClickListener(this);
	}
}
