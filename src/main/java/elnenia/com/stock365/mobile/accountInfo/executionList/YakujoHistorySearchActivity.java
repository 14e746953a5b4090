/*
 * Modal screen that gathers the execution-history search conditions and hands them back to the
 * caller: product, new/close class, buy/sell class and a from/to date range. initComponent builds
 * the three spinners and two date buttons, then preselects them from the same intent extra keys
 * that onClick later writes back, so earlier conditions carry over between visits. Picking a
 * product updates currentShouhinCd and the flag image. The search button checks the date order
 * and, when it is valid, returns the conditions as extras with result code 212 and finishes.
 */
package elnenia.com.stock365.mobile.accountInfo.executionList;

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
import elnenia.com.stock365.mobile.common.FXConstCommon;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;
import elnenia.com.stock365.mobile.order.common.OnOrderDateSetListener;
import elnenia.com.stock365.mobile.order.common.OrderUtil;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.SymbolSpinnerAdapter;
import elnenia.com.stock365.mobile.util.SymbolSpinnerEntity;
import elnenia.com.stock365.mobile.util.SymbolSpinnerUtil;

import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * 約定履歴検索条件画面
 */
public class YakujoHistorySearchActivity extends ModalBaseActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {
    private OnOrderDateSetListener fromDateListener;
    private OnOrderDateSetListener toDateListener;
    private Button btnFromDate;
    private Button btnToDate;
    private Spinner shinkiKessaiSpinner;
    private Spinner baibaiKbnSpinner;
    private ImageView countryImage;
    /**
     * Product code sent back as the search filter; it is assigned only in onCurrencyChanged, and
     * position 0 makes it an empty string.
     */
    private String currentShouhinCd;
    /** 商品通貨ペア .(Standard) */
    private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yakujo_history_search);
        initComponent();
    }

    @Override
    public void reRequest() {
    }

    /**
     * Position 0 clears the product code and the image, so no product filter is applied. Any other
     * position indexes into getProductCurrencyTypeList(..., true), which relies on that list
     * lining up one-to-one with the spinner adapter's rows. resetCheckImage then marks the chosen
     * row in the adapter.
     */
    private void onCurrencyChanged(int position) {
        try {
            if (position == 0) {
                currentShouhinCd = "";
                countryImage.setImageDrawable(null);

            } else {
                currentShouhinCd = (String) FXCommonUtil.getProductCurrencyTypeList(
                        getApplicationContext(), true).get(position);

                FXCommonUtil
                        .getProductCurrencyTypeImage(getApplicationContext(),
                                currentShouhinCd, true);
                countryImage.setImageDrawable(FXCommonUtil
                        .getProductCurrencyTypeImage(getApplicationContext(),
                                currentShouhinCd, true));
            }
            SymbolSpinnerUtil.resetCheckImage(getApplicationContext(),
                    stdSymbolSpinnerAdapter, position);
        } catch (Exception e) {

        }
    }


    /**
     * Turns the spinner's display text back into its class code through the enum, so the caller
     * gets a code rather than a label.
     */
    private String getSelectedShinkiKessai() {
        String viewText = shinkiKessaiSpinner.getSelectedItem().toString();
        String retCode = FXConstCommon.ShinkiKessaiKbnEnum.getCode(viewText);
        return retCode;
    }


    /**
     * The "all" entry is returned as an empty string, which means no buy/sell filter. Every other
     * label is mapped to its enum code.
     */
    private String getSelectedBaibai() {
        String viewText = baibaiKbnSpinner.getSelectedItem().toString();
        if (StringUtil.equals(viewText, FXConstCommon.BaibaiKbnEnum.ALL.getName())) {
            return "";
        }

        String retCode = FXConstCommon.BaibaiKbnEnum.getCode(viewText);
        return retCode;
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.search_button:
                String fromDate = btnFromDate.getText().toString();
                String toDate = btnToDate.getText().toString();
                // Removing the slashes turns year/month/day text into a digit string whose integer
                // order matches date order. Integer.parseInt throws if any other non-digit
                // character remains.
                final String f = fromDate.replaceAll("/", "");
                final String t = toDate.replaceAll("/", "");
                // Equal dates pass, so a single-day range is allowed. Only a from date after the
                // to date shows the error dialog and keeps the screen open.
                if (Integer.parseInt(f) > Integer.parseInt(t)) {
                    FXCommonUtil.showDialog(null, FXCommonUtil
                                    .getShowMessage(YakujoHistorySearchActivity.this,
                                            "incorrect_target_date"), null, null,
                            YakujoHistorySearchActivity.this,
                            null, null);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("yakujyo_history_search_shohin",
                            currentShouhinCd);
                    intent.putExtra("yakujyo_history_search_shinkikessai",
                            getSelectedShinkiKessai());
                    intent.putExtra("yakujyo_history_search_baibai",
                            getSelectedBaibai());
                    intent.putExtra("yakujyo_history_search_from_date", f);
                    intent.putExtra("yakujyo_history_search_to_date", t);
                    // The extra keys are the same ones initComponent reads. The dates are sent
                    // without slashes, in the form that initComponent passes to stringToMiliSec
                    // when the screen is reopened.
                    setResult(212, intent);
                    finish();
                }
                break;
            case R.id.btn_from_date:
                OrderUtil.showDatePickerDialog(YakujoHistorySearchActivity.this,
                        fromDateListener, btnFromDate.getText().toString());
                break;
            case R.id.btn_to_date:
                OrderUtil.showDatePickerDialog(YakujoHistorySearchActivity.this,
                        toDateListener, btnToDate.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the product spinner reacts on selection. The other two spinners also use this
        // listener, but their values are read only when the search button is pressed.
        switch (parent.getId()) {
            case R.id.currency_spin:
                onCurrencyChanged(position);
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void initComponent() {
        // 商品
        countryImage = (ImageView) findViewById(R.id.trade_country_image);
        // The adapter's rows come from the default product list. onCurrencyChanged and the
        // preselection loop below both index into this same adapter.
        stdSymbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(YakujoHistorySearchActivity.this,
                SymbolSpinnerUtil.getProductCurrentyTypeDefaultList(getApplicationContext(), true));

        Spinner countrySpinner = (Spinner) findViewById(R.id.currency_spin);
        countrySpinner.setAdapter(stdSymbolSpinnerAdapter);
        countrySpinner.setOnItemSelectedListener(this);

        // 新規・決済区分
        shinkiKessaiSpinner = (Spinner) findViewById(R.id.new_kessai_spin);
        final List<String> shinkiKessaiKbnNames = FXConstCommon.ShinkiKessaiKbnEnum.getAllNames();
        ArrayAdapter<String> shinkiKessaiAdapter = new ArrayAdapter<String>(
                YakujoHistorySearchActivity.this,
                R.layout.layout_spinner_center_gravity,
                shinkiKessaiKbnNames);
        shinkiKessaiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shinkiKessaiSpinner.setAdapter(shinkiKessaiAdapter);
        shinkiKessaiSpinner.setOnItemSelectedListener(this);

        // 売買区分
        baibaiKbnSpinner = (Spinner) findViewById(R.id.baibai_spin);
        final List<String> baibaiKbnNames = FXConstCommon.BaibaiKbnEnum.getAllNames();
        ArrayAdapter<String> baibaiSpinnerAdapter = new ArrayAdapter<String>(
                YakujoHistorySearchActivity.this,
                R.layout.layout_spinner_center_gravity,
                baibaiKbnNames);
        baibaiSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baibaiKbnSpinner.setAdapter(baibaiSpinnerAdapter);
        baibaiKbnSpinner.setOnItemSelectedListener(this);

        // 通貨名によるリストの表示位置を確定
        final String viewName = getIntent().getStringExtra(
                "yakujyo_history_search_shohin");

        // The incoming extra is a product code, while the adapter rows hold display names, so the
        // code is converted first. A null or empty extra is compared as it stands.
        String strName = viewName;
        if (!StringUtil.isEmptyIgnoreNull(viewName)) {
            strName = FXCommonUtil.getProductCurrencyTypeName(getApplicationContext(), viewName);
        }

        final List<SymbolSpinnerEntity> items = stdSymbolSpinnerAdapter.getItems();
        for (int index = 0; index < items.size(); index++) {
            SymbolSpinnerEntity entity = items.get(index);
            if (StringUtil.equals(entity.getStrSymbol(), strName)) {
                // Passing false selects the row without animation. If no row matches, the spinner
                // stays on its first entry.
                countrySpinner.setSelection(index, false);
                break;
            }
        }
        // 新規・決済
        final String shinkikessai = getIntent().getStringExtra(
                "yakujyo_history_search_shinkikessai");
        // Preselection compares codes, not labels, because the caller supplies the code that
        // getSelectedShinkiKessai returned. If nothing matches, the first entry stays selected.
        for (int i = 0; i < shinkiKessaiKbnNames.size(); i++) {
            if (StringUtil.equals(shinkikessai,
                    FXConstCommon.ShinkiKessaiKbnEnum.getCode(shinkiKessaiKbnNames.get(i)))) {
                shinkiKessaiSpinner.setSelection(i);
                break;
            }
        }

        // 売買区分
        final String baibai = getIntent().getStringExtra(
                "yakujyo_history_search_baibai");
        // Like the loop above, this matches on codes. An empty baibai extra selects whichever
        // label maps to an empty code, if there is one.
        for (int i = 0; i < baibaiKbnNames.size(); i++) {
            if (StringUtil.equals(baibai, FXConstCommon.BaibaiKbnEnum.getCode(baibaiKbnNames.get(i)))) {
                baibaiKbnSpinner.setSelection(i);
                break;
            }
        }

        // 約定日時(開始〜終了)
        btnFromDate = (Button) findViewById(R.id.btn_from_date);
        btnFromDate.setOnClickListener(this);
        btnToDate = (Button) findViewById(R.id.btn_to_date);
        btnToDate.setOnClickListener(this);

        // Each listener is built around its own button, so a date picked in the dialog belongs to
        // the matching end of the range.
        fromDateListener = new OnOrderDateSetListener(btnFromDate);
        toDateListener = new OnOrderDateSetListener(btnToDate);

        // 約定日時(開始)
        String orderDateYMD = getIntent().getStringExtra(
                "yakujyo_history_search_from_date");
        // The stored value is converted to milliseconds and then reformatted for display. When the
        // extra is missing, the button keeps its layout text.
        if (orderDateYMD != null) {
            long orderDate = DateTimeUtil.stringToMiliSec(orderDateYMD);
            btnFromDate.setText(DateTimeUtil.formatDisplayDate(orderDate));
        }

        // 約定日時(終了)
        orderDateYMD = getIntent().getStringExtra(
                "yakujyo_history_search_to_date");
        if (orderDateYMD != null) {
            long orderDate = DateTimeUtil.stringToMiliSec(orderDateYMD);
            btnToDate.setText(DateTimeUtil.formatDisplayDate(orderDate));
        }

        // The back button is labelled with the execution-reference string, and pressing it
        // finishes the screen without setting a result.
        Button backbutton = (Button) findViewById(R.id.btn_back);
        backbutton.setText(getString(R.string.execution_reference));
        backbutton.setOnClickListener(this);
        Button searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
    }
}
