/*
 * Modal screen for filtering relay orders. It reads the current filter values from the extras of
 * the Intent that launched it, fills four spinners (currency pair, relay id, order status,
 * buy/sell) and preselects the entries that match. Pressing search turns each selection back into
 * a code and returns the codes under the same extra keys with result code 214. The "all" relay id
 * and the "all" buy/sell choice are sent as empty strings, while order status is always sent as
 * the code its name maps to.
 */
package elnenia.com.stock365.mobile.accountInfo.relayOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.SymbolSpinnerAdapter;
import elnenia.com.stock365.mobile.util.SymbolSpinnerEntity;
import elnenia.com.stock365.mobile.util.SymbolSpinnerUtil;

import sinfo.common.util.StringUtil;

public class RelayOrderSearchActivity extends ModalBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Flag image for the chosen currency pair, cleared when spinner position 0 is selected.
     */
    private ImageView countryImage;
    private Spinner orderStatusSpinner;
    private Spinner buySellSpinner;
    private Spinner relayIdSpinner;
    private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;

    /**
     * Currency filter returned on search. Only onCurrencyChanged sets it: it is empty for position
     * 0 and otherwise holds the pair code for the position minus one.
     */
    private String currentShouhinCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_relay_order_search);
        initComponent();
    }

    private void initComponent() {
        countryImage = (ImageView) findViewById(R.id.trade_country_image);

        //初始化货币对
        stdSymbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(this, SymbolSpinnerUtil.getDefaultList(getApplicationContext(), true));
        Spinner currency = (Spinner) findViewById(R.id.currency_spin);
        currency.setAdapter(stdSymbolSpinnerAdapter);
        // The listener is attached before the preset selection, so the selection the Spinner
        // reports after layout goes through onCurrencyChanged and fills currentShouhinCd and the
        // flag.
        currency.setOnItemSelectedListener(this);

        String symbol = getIntent().getStringExtra("relay_order_search_currency");
        // If the passed symbol is null or not in the list, index stays 0 and the spinner keeps its
        // first entry; setSelection with false skips the animation.
        int index = 0;
        List<SymbolSpinnerEntity> list = stdSymbolSpinnerAdapter.getItems();
        for (int i = 0; i < list.size(); i++) {
            if (StringUtil.equals(list.get(i).getStrSymbol(), symbol)) {
                index = i;
                currency.setSelection(index, false);
                break;
            }
        }

        //初始化跟单id
        relayIdSpinner = (Spinner) findViewById(R.id.relay_id_spin);
        // Position 0 is the localized "all" label, so the passed ids start at position 1. onClick
        // relies on this to send an empty id when position 0 is chosen.
        List<String> relayIds = new ArrayList<String>();
        relayIds.add(getString(R.string.all));
        ArrayList<String> idList = getIntent().getStringArrayListExtra("relay_order_search_id_list");
        if (idList != null) {
            relayIds.addAll(idList);
        }
        setSpinner(relayIdSpinner, relayIds);
        // An id that is not in the list leaves the spinner at position 0.
        String id = getIntent().getStringExtra("relay_order_search_id");
        for (int i = 0; i < relayIds.size(); i++) {
            if (StringUtil.equals(id, relayIds.get(i))) {
                relayIdSpinner.setSelection(i);
                break;
            }
        }

        // 注文状态
        orderStatusSpinner = (Spinner) findViewById(R.id.order_status_spin);
        // Only these three statuses are offered. The incoming extra holds a code, so each name is
        // mapped to its code before comparing.
        List<String> orderStatus = new ArrayList<>();
        orderStatus.add(FXConstCommon.ChumonStatusKbnEnum.ALL.getName());
        orderStatus.add(FXConstCommon.ChumonStatusKbnEnum.WAITING.getName());
        orderStatus.add(FXConstCommon.ChumonStatusKbnEnum.WORKING.getName());
        setSpinner(orderStatusSpinner, orderStatus);
        String status = getIntent().getStringExtra("relay_order_search_status");
        for (int i = 0; i < orderStatus.size(); i++) {
            if (StringUtil.equals(status, FXConstCommon.ChumonStatusKbnEnum.getCode(orderStatus.get(i)))) {
                orderStatusSpinner.setSelection(i);
                break;
            }
        }

        //买卖方向
        buySellSpinner = (Spinner) findViewById(R.id.buy_sell_spin);
        // The names come from the enum itself and include ALL, which onClick compares against to
        // blank the filter.
        List<String> buysellList = FXConstCommon.BaibaiKbnEnum.getAllNames();
        setSpinner(buySellSpinner, buysellList);
        String kbn = getIntent().getStringExtra("relay_order_search_buy_sell");
        for (int i = 0; i < buysellList.size(); i++) {
            if (StringUtil.equals(kbn, FXConstCommon.BaibaiKbnEnum.getCode(buysellList.get(i)))) {
                buySellSpinner.setSelection(i);
                break;
            }
        }

        LinearLayout backBtn = (LinearLayout) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);

        Button searchBtn = (Button) findViewById(R.id.search_button);
        searchBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back finishes without calling setResult, so no filter extras are returned.
        if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.search_button) {
            //提交查询条件回去到上个页面
            Intent intent = new Intent();
            // Position 0 is the "all" label, which is sent as an empty id rather than as its text.
            String relayId = "";
            if (relayIdSpinner.getSelectedItemPosition() != 0) {
                relayId = relayIdSpinner.getSelectedItem().toString();
            }
            intent.putExtra("relay_order_search_id", relayId);
            // Unlike relay id and buy/sell, the ALL status is not blanked; it is sent as whatever
            // code ALL maps to.
            String status = FXConstCommon.ChumonStatusKbnEnum.getCode(orderStatusSpinner.getSelectedItem().toString());
            intent.putExtra("relay_order_search_status", status);
            // Empty when the first currency entry is selected.
            intent.putExtra("relay_order_search_currency", currentShouhinCd);

            String kbn = FXConstCommon.BaibaiKbnEnum.getCode(buySellSpinner.getSelectedItem().toString());
            // The ALL direction is sent as "", so an unfiltered search carries an empty buy/sell
            // code.
            if (StringUtil.equals(kbn, FXConstCommon.BaibaiKbnEnum.ALL.getCode())) {
                kbn = "";
            }
            intent.putExtra("relay_order_search_buy_sell", kbn);

            // The extras travel back with result code 214 to the activity that started this one
            // for a result.
            setResult(214, intent);
            finish();
        }
    }

    @Override
    public void reRequest() {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the currency spinner is tracked live; the other spinners are read when search is
        // pressed.
        if (adapterView.getId() == R.id.currency_spin) {
            onCurrencyChanged(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void onCurrencyChanged(final int index) {
        try {
            // 修改标志图片
            if (index == 0) {
                currentShouhinCd = "";
                countryImage.setImageDrawable(null);
            } else {
                currentShouhinCd = FXCommonUtil.getCurrencyPairByIndex(getApplicationContext(), index - 1);
                countryImage.setImageDrawable(FXCommonUtil.getSymbolImage(getApplicationContext(), currentShouhinCd, false));
            }
            // Moves the adapter's check mark to the newly selected position.
            SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), stdSymbolSpinnerAdapter, index);
        } catch (Exception e) {
        }
    }

    private void setSpinner(Spinner spinner, List<String> arr) {
        // Used for all three string spinners despite the variable name. The closed view uses the
        // centered layout, and the dropdown uses the platform's standard item layout.
        ArrayAdapter<String> orderStatusAdapter = new ArrayAdapter<>(this, R.layout.layout_spinner_center_gravity, arr);
        orderStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(orderStatusAdapter);
    }
}
