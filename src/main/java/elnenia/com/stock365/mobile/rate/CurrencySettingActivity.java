/*
 * Lets the user reorder currency pairs by dragging, toggle each one's checked state, and save both
 * to the private "currency_setting" preferences. onCreate wires a DragListView to a
 * CurrencyAdapter over list and then calls getData. getData records the pairs not in
 * rate_invisible and rebuilds list from index keys "0", "1" and so on, each holding a "1" or "0"
 * flag followed by a currency id. drop and onItemClick change list in memory, and the save button
 * runs setData, which writes rows back under the same keys and sets "edited" before finishing.
 */
package elnenia.com.stock365.mobile.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.ModalBaseListActivity;
import elnenia.com.stock365.mobile.common.ProductsInfo;
import elnenia.com.stock365.mobile.util.FXCommonUtil;

import sinfo.common.util.StringUtil;

public class CurrencySettingActivity extends ModalBaseListActivity implements DragListView.DropListener,
			DragListView.DragListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private SharedPreferences preference;
	private List<String> invisibleCurrency;
	private final ArrayList<CurrencyList> list = new ArrayList<>();
	private CurrencyAdapter adapter;

	/**
	 * Maps each visible currency id to its id and original index, in insertion order; setData uses
	 * its size to cap how many rows it writes.
	 */
	final Map<String, List<String>> configSettings = new LinkedHashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_currency_setting);

		adapter = new CurrencyAdapter(this,
				R.layout.layout_currency_list, list);
		setListAdapter(adapter);

		DragListView listView = (DragListView) findViewById(android.R.id.list);
		listView.setDragListener(this);
		listView.setDropListener(this);
		listView.setOnItemClickListener(this);

		Button buttonTitle = (Button) findViewById(R.id.btn_back);
		buttonTitle.setText(getString(R.string.rate_list));
		buttonTitle.setOnClickListener(this);

		Button buttonSave = (Button) findViewById(R.id.rate_save);
		buttonSave.setOnClickListener(this);

		invisibleCurrency = Arrays.asList(getResources().getStringArray(
				R.array.rate_invisible));

		preference = getSharedPreferences("currency_setting", Context.MODE_PRIVATE);

		getData();
	}

	public void getData() {

		Context context = getApplicationContext();
		List<String> currencyIds = FXCommonUtil.getCurrencyList(context, false);
		// i counts every id, hidden ones included, so with 10 ids of which 2 are hidden,
		// configSettings gets 8 entries but count becomes 10.
		int i = 0;
		try {
			for (String currencyId : currencyIds) {
				if (!invisibleCurrency.contains(currencyId)) {
					List<String> settings = new ArrayList<>();
					settings.add(currencyId);
					settings.add(String.valueOf(i));
					configSettings.put(currencyId, settings);
				}
				i++;
			}
		} catch (Exception e){
			// 失敗した時点までの件数で続行する
		}
		int count = i;
		try
		{
			for (i = 0; i < count; i++) {
				// Missing or empty keys are skipped, so on a first run with no saved settings list
				// stays empty.
				String value = preference.getString(String.valueOf(i), "");
				if (StringUtil.isEmptyIgnoreNull(value)) {
					continue;
				}
				// Any leading digit other than 1 means unchecked, and a non-digit throws and ends
				// the loop, so "1X" gives checked true with id "X".
				boolean checked = Integer.parseInt(value.substring(0, 1)) == 1;
				String currencyId = value.substring(1);

				CurrencyList cl = new CurrencyList(FXCommonUtil.getSymbolImage(getApplicationContext(), currencyId, false),
						FXCommonUtil.getCurrencyPairName(getApplicationContext(), currencyId), currencyId, checked);

				list.add(cl);
			}
		} catch (Exception e){
			// 不正な設定値以降は読み込まない
		}

	}

	public void setData() {
		SharedPreferences.Editor editPreference= preference.edit();
		// Writes keys 0 to configSettings.size() - 1 in the current list order, stopping early if
		// list holds fewer rows.
		for (int i = 0; i < Math.min(configSettings.size(), list.size()); i++) {
			String currencyId = list.get(i).getCountryId();
			List<String> settings = configSettings.get(currencyId);
			// A checked row with id X at position 0 is stored as key "0" = "1X", the same format
			// getData parses.
			String checkedFlag = (list.get(i).checked) ? "1" : "0";
			String addValue = checkedFlag+currencyId;
			editPreference.putString(String.valueOf(i), addValue);
			editPreference.apply();
		}
		// "edited" is set even when no rows were written.
		editPreference.putBoolean("edited", true);
		editPreference.apply();
	}

	@Override
	public void drop(int source, int target) {
		// The item is fetched before removal so it can be reinserted at target; because the
		// adapter wraps list, the move changes the order setData saves.
		CurrencyList item = adapter.getItem(source);

		adapter.remove(adapter.getItem(source));
		adapter.insert(item, target);
	}

	@Override
	public void drag(int source, int destination) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private static class CurrencyAdapter extends ArrayAdapter<CurrencyList> {
		// アイテムリスト
		private final ArrayList<CurrencyList> items;
		private final LayoutInflater layoutInflater;

		public CurrencyAdapter(final Context context, int textViewResourceId,
				ArrayList<CurrencyList> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 与えられたビューを再利用します
			View view = convertView;
			// 再利用するビューが無い場合は新しく生成します
			if (view == null) {
				view = layoutInflater.inflate(R.layout.layout_currency_list,
						parent, false);
			}

			// items is the same list the adapter modifies, so positions reflect the latest drop.
			CurrencyList item = items.get(position);
			if (item != null) {
				ImageView checkBox = (ImageView) view
						.findViewById(R.id.checkBox);
				ImageView image = (ImageView) view
						.findViewById(R.id.contryImage);
				TextView text = (TextView) view.findViewById(R.id.contryName);
				ImageView dragNdrop = (ImageView) view
						.findViewById(R.id.dragNdrop);
				if (item.checked) {
					checkBox.setImageResource(R.drawable.is_selected);
				} else {
					checkBox.setImageResource(R.drawable.not_selected);
				}
				image.setImageDrawable(item.getCountryImage());

				ProductsInfo proInfo = ProductsInfo.getInstance();
				text.setText(proInfo.getProductName(item.getCountryName()));

				dragNdrop.setImageResource(R.drawable.icon_list2);

			}
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 登録ボタン
		if (id == R.id.rate_save) {
			// A failing save is only logged, and the screen still closes.
			try {
				setData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		// 戻るボタン
		} else if (id == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CurrencyList item = adapter.getItem(position);
		if (item != null) {
			ImageView checkBox = (ImageView) view.findViewById(R.id.checkBox);
			// The icon on the clicked view and the item's flag are flipped together; the change
			// reaches preferences only through rate_save, and btn_back closes without writing.
			if (item.checked) {
				checkBox.setImageResource(R.drawable.not_selected);
				item.checked = false;
			} else {
				checkBox.setImageResource(R.drawable.is_selected);
				item.checked = true;
			}
		}
	}

	@Override
	public void reRequest() {
	}
}
