/*
 * Modal screen where the user picks filters for the order list (symbol, order status, baibai,
 * shinki kbn and a date range) and hands them back to the calling screen. initComponent builds the
 * spinners and restores each filter from the launching intent's extras. Spinner callbacks route
 * through onItemSelected to update the symbol image and to enable or blank the date buttons.
 * Pressing search validates the dates, packs the same extra keys into a result intent with code
 * 209 and finishes, so the caller can reopen this screen with the previous choices.
 */
package elnenia.com.stock365.mobile.accountInfo.orderList;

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
import elnenia.com.stock365.mobile.accountInfo.AccountUtil;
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
 *
 * @className: ChumonSearchActivity
 * @classDescription: 注文リスト – 注文リスト検索画面
 */
public class ChumonSearchActivity extends ModalBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Spinner                   baibaiSpinner;
    private Spinner                   orderStatusSpinner;
    private ImageView                 countryImage;
    private Button                    btnFromDate;
    private Button                    btnToDate;
    /**
     * Symbol code sent back as the search filter; empty string when the first spinner entry is
     * chosen.
     */
    private String                    currentShouhinCd;
    private OnOrderDateSetListener    fromDateListener;
    private OnOrderDateSetListener    toDateListener;
    /**
     * Date received from the caller; together with toDate it is put back on the buttons when the
     * status leaves position 1 and fromDate is non-empty.
     */
    private String                    fromDate;
    private String                    toDate;
    private SymbolSpinnerAdapter      stdSymbolSpinnerAdapter;
    /**
     * Reference date from the caller, used to fill a default range when no from date was passed.
     */
    private String                    frontDate;
    private Spinner                   shinkiKbnSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // When hasEnoughMem is false, no layout is set and initComponent never runs, so the view
        // fields stay null.
        if(this.hasEnoughMem){
            setContentView(R.layout.layout_chumon_search);
            initComponent();
        }
    }

    /**
     * Position 0 means no symbol filter, so the code is cleared and the flag image removed. Any
     * other position reads the code at the same index of getProductCurrencyTypeList, so that
     * list's order has to line up with the spinner adapter's items. The adapter's check mark is
     * then moved to pos.
     */
    private void onCurrencyChanged(int pos) {
        try{
            if(pos==0){
                currentShouhinCd = "";
                countryImage.setImageDrawable(null);
            } else {
                List<String> shouhins = FXCommonUtil.getProductCurrencyTypeList(getApplicationContext(), true);
                String selectedZhouhin = shouhins.get(pos);
                currentShouhinCd = selectedZhouhin;
                FXCommonUtil.getProductCurrencyTypeImage(getApplicationContext(), selectedZhouhin, true);
                countryImage.setImageDrawable(FXCommonUtil.getProductCurrencyTypeImage(getApplicationContext(), selectedZhouhin, true));
            }
            SymbolSpinnerUtil.resetCheckImage(this.getApplicationContext(), stdSymbolSpinnerAdapter,
                    pos);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_search) {
            String sFromDate = btnFromDate.getText().toString();
            String sToDate = btnToDate.getText().toString();
            // 2番目のステータスでは日付をチェックしない
            if (orderStatusSpinner.getSelectedItemPosition() != 1) {
                // Slashes are stripped so the displayed dates compare as integers. The search is
                // refused if either date is empty, if from is after to, or if from is earlier than
                // the bound AccountUtil.getPreNDate derives from the to date with 10.
                sFromDate = sFromDate.replaceAll("/", "");
                sToDate = sToDate.replaceAll("/", "");
                String earliestFromDate = AccountUtil.getPreNDate(sToDate, 10);
                if(StringUtil.isEmptyIgnoreNull(sFromDate) || StringUtil.isEmptyIgnoreNull(sToDate)
                        || (Integer.parseInt(sFromDate) > Integer.parseInt(sToDate))
                        || (Integer.parseInt(sFromDate) < Integer.parseInt(earliestFromDate))){
                    FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this,"invalid_from_to_date"), null, null, this, null, null);
                    return;
                }
            }
            // Only the local copies lose their slashes; the extras carry the button text as
            // displayed. They use the same keys initComponent reads, so reopening restores these
            // choices. Baibai goes out as both index and label, and the shinki kbn label is mapped
            // back to its code.
            Intent chumonSearchIt = new Intent();
            chumonSearchIt.putExtra("chumon_search_shohin", currentShouhinCd);
            chumonSearchIt.putExtra("chumon_search_order_status_index", orderStatusSpinner.getSelectedItemPosition());
            chumonSearchIt.putExtra("chumon_search_baibai_index", baibaiSpinner.getSelectedItemPosition());
            chumonSearchIt.putExtra("chumon_search_baibai",baibaiSpinner.getSelectedItem().toString());
            chumonSearchIt.putExtra("chumon_search_from_date", btnFromDate.getText().toString());
            chumonSearchIt.putExtra("chumon_search_to_date", btnToDate.getText().toString());
            String strShinkiKbn = FXConstCommon.ShinkiKessaiKbnEnum.getCode(this.shinkiKbnSpinner.getSelectedItem().toString());
            chumonSearchIt.putExtra("chumon_search_shinki_kbn", strShinkiKbn);
            // Result code 209 tells the caller a search was submitted; the back button just
            // finishes without setting a result.
            this.setResult(209, chumonSearchIt);
            finish();
        } else if (id == R.id.btn_from_date) {
            // The picker opens at the button's current text, and the listener bound in
            // initComponent writes the picked date back to that button.
            OrderUtil.showDatePickerDialog(this, fromDateListener, btnFromDate.getText().toString());
        } else if (id == R.id.btn_to_date) {
            OrderUtil.showDatePickerDialog(this, toDateListener, btnToDate.getText().toString());
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // One listener serves both the symbol and order status spinners, told apart by view id.
        // The baibai and shinki kbn spinners have no listener, so their choice is read only on
        // search.
        int viewId = parent.getId();
        if (viewId == R.id.currey_spinner) {
            onCurrencyChanged(pos);
        } else if (viewId == R.id.order_status_spinner) {
            onOrderStatusChanged();
        }


    }

    private void onOrderStatusChanged(){
        // Position 1 is the status whose search skips the date check, so the buttons are disabled
        // and blanked. Leaving it restores the caller's range. If none was passed, it sets to from
        // frontDate and from from what getPreNDate gives for frontDate and 10, both formatted for
        // display. With neither date, the buttons keep their text.
        if(orderStatusSpinner.getSelectedItemPosition() == 1){
            btnFromDate.setEnabled(false);
            btnToDate.setEnabled(false);
            btnFromDate.setText("");
            btnToDate.setText("");
        }else{
            btnFromDate.setEnabled(true);
            btnToDate.setEnabled(true);
            if(StringUtil.isEmptyIgnoreNull(fromDate)){
                if(!StringUtil.isEmptyIgnoreNull(frontDate)){
                    btnToDate.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(frontDate)));
                    btnFromDate.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(AccountUtil.getPreNDate(frontDate,10))));
                }
            }else{
                btnToDate.setText(toDate);
                btnFromDate.setText(fromDate);
            }
        }
    }

    @Override
    public void reRequest() {

    }

    private void initComponent() {
        orderStatusSpinner = (Spinner) findViewById(R.id.order_status_spinner);
        ArrayAdapter<String> orderStatusAdapter = new ArrayAdapter<String>(this,
            R.layout.layout_spinner_center_gravity,
            getResources().getStringArray(R.array.search_order_status));
        orderStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderStatusSpinner.setAdapter(orderStatusAdapter);
        orderStatusSpinner.setOnItemSelectedListener(this);
        // symbol
        this.stdSymbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(this,
                SymbolSpinnerUtil.getProductCurrentyTypeDefaultList(getApplicationContext(), true));
        Spinner symbolSpinner = (Spinner) findViewById(R.id.currey_spinner);
        symbolSpinner.setAdapter(this.stdSymbolSpinnerAdapter);
        symbolSpinner.setOnItemSelectedListener(this);

        countryImage = (ImageView) findViewById(R.id.trade_country_image);
        baibaiSpinner = (Spinner) findViewById(R.id.baibai_spinner);
        ArrayAdapter<String> baibaiAdapter = new ArrayAdapter<String>(this,
            R.layout.layout_spinner_center_gravity,
            getResources().getStringArray(R.array.search_baibai));
        baibaiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baibaiSpinner.setAdapter(baibaiAdapter);
        Intent intent = getIntent();
        // Each filter is restored from the extras onClick writes; a missing index defaults to
        // position 0.
        int chumon_search_order_status_index = intent.getIntExtra("chumon_search_order_status_index", 0);
        orderStatusSpinner.setSelection(chumon_search_order_status_index);
        String chumon_search_shohin = intent.getStringExtra("chumon_search_shohin");
        // The stored code is turned into its display name so it can be matched against the adapter
        // items' symbol strings. With no match, the spinner keeps its initial position.
        if (!StringUtil.isEmptyIgnoreNull(chumon_search_shohin)) {
            chumon_search_shohin = FXCommonUtil.getProductCurrencyTypeName(getApplicationContext(), chumon_search_shohin);
        }
        List<SymbolSpinnerEntity> items = stdSymbolSpinnerAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if(StringUtil.equals(items.get(i).getStrSymbol(), chumon_search_shohin)){
                symbolSpinner.setSelection(i, false);
                break;
            }
        }
        int chumon_search_baibai_index = intent.getIntExtra("chumon_search_baibai_index", 0);
        baibaiSpinner.setSelection(chumon_search_baibai_index);
        btnFromDate = (Button) findViewById(R.id.btn_from_date);
        btnFromDate.setOnClickListener(this);
        btnToDate = (Button) findViewById(R.id.btn_to_date);
        btnToDate.setOnClickListener(this);
        fromDateListener = new OnOrderDateSetListener(btnFromDate);
        toDateListener = new OnOrderDateSetListener(btnToDate);
        frontDate = getIntent().getStringExtra("chumon_current_front_date");
        fromDate = getIntent().getStringExtra("chumon_search_from_date");
        // Dates are restored only when the symbol extra was present; an empty but present symbol
        // still counts, since only null skips this.
        if(chumon_search_shohin!=null){
            btnFromDate.setText(fromDate);
        }

        toDate = getIntent().getStringExtra("chumon_search_to_date");
        if(chumon_search_shohin!=null){
            btnToDate.setText(toDate);
        }
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnBack.setText(this.getString(R.string.order_list));
        Button btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        // A missing code becomes an empty string before the lookup in ShinkiKessaiKbnEnum.getEnum.
        String shinkiKbn = intent.getStringExtra("chumon_search_shinki_kbn");
        if (StringUtil.isEmptyIgnoreNull(shinkiKbn)) {
            shinkiKbn = "";
        }
        shinkiKbnSpinner = (Spinner) findViewById(R.id.shinki_kbn_spinner);
        ArrayAdapter<String> shinkiKessaiKbnadapter = new ArrayAdapter<String>(this,
            R.layout.layout_spinner_center_gravity,
            FXConstCommon.ShinkiKessaiKbnEnum.getAllNames());
        shinkiKessaiKbnadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shinkiKbnSpinner.setAdapter(shinkiKessaiKbnadapter);
        FXConstCommon.ShinkiKessaiKbnEnum shinkiKbnInfo = FXConstCommon.ShinkiKessaiKbnEnum.getEnum(shinkiKbn);
        // Positions 0, 1 and 2 assume getAllNames lists ALL, KESSAI and SHINKI in that order. Any
        // other constant leaves the spinner's current selection.
        switch(shinkiKbnInfo){
            case ALL:
                shinkiKbnSpinner.setSelection(0);
                break;
            case KESSAI:
                shinkiKbnSpinner.setSelection(1);
                break;
            case SHINKI:
                shinkiKbnSpinner.setSelection(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
