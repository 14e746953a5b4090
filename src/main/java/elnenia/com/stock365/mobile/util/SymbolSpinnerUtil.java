/*
 * Turns symbol or currency-type codes from FXCommonUtil into SymbolSpinnerEntity rows for
 * spinners, wraps those rows in a SymbolSpinnerAdapter, and moves the check mark to the selected
 * row. Most builders drop codes found in the excluded list, attach an icon looked up from the raw
 * code, replace the code with a display name, and start every row with the not_selected drawable.
 * getProductCurrentyTypeDefaultList does no exclusion filtering. resetCheckImage later changes the
 * same entity objects the adapter holds, so at most one row shows is_selected.
 */
package elnenia.com.stock365.mobile.util;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.ProductsInfo;

public class SymbolSpinnerUtil {

    /**
     * Chart variant with its own source list, image lookup and name lookup; unlike
     * initSymbolSpinner it has no special case for the "all" text, so every kept code goes through
     * getChartProductName.
     */
    public static List<SymbolSpinnerEntity> getChartDefaultList(Context pContext) {
        List<String> lstChartList = FXCommonUtil.getChartCurrencyList(pContext);
        List<SymbolSpinnerEntity> lstSpinnerList = new ArrayList<>();
        List<String> lstExcluded = FXCommonUtil.getExcludedCurrencyList(pContext);
        for (String strSymbol : lstChartList) {
            // Excluded codes never become rows; the remaining rows keep the order of lstChartList.
            if (lstExcluded.contains(strSymbol)) {
                continue;
            }
            SymbolSpinnerEntity pEntity = new SymbolSpinnerEntity();
            pEntity.setImageSymbol(FXCommonUtil.getChartSymbolImage(pContext, strSymbol));
            pEntity.setStrSymbol(ProductsInfo.getInstance().getChartProductName(strSymbol));
            // Rows start unchecked; resetCheckImage marks the chosen one afterwards.
            pEntity.setImageCheck(ContextCompat.getDrawable(pContext, R.drawable.not_selected));
            lstSpinnerList.add(pEntity);
        }
        return lstSpinnerList;
    }

    /**
     * すべての通貨ペアを取得
     *
     * @param pContext Context
     * @param isPortfolio TRUE：ポートフォリオ画面、FALSE：その他
     * @return 通貨ペアリスト
     */
    public static List<SymbolSpinnerEntity> getAllShohinList(Context pContext, boolean isPortfolio) {
        List<String> lstSpinnerList = FXCommonUtil.getAllCurrencyList(pContext, isPortfolio);
        return initSymbolSpinner(pContext, lstSpinnerList, isPortfolio);
    }

    /**
     * プリファレンスの通貨ペアを取得
     *
     * @param pContext Context
     * @param isPortfolio TRUE：ポートフォリオ画面、FALSE：その他
     * @return 通貨ペアリスト
     */
    public static List<SymbolSpinnerEntity> getDefaultList(Context pContext, boolean isPortfolio) {
        List<String> lstSpinnerList = FXCommonUtil.getCurrencyList(pContext, isPortfolio);
        return initSymbolSpinner(pContext, lstSpinnerList, isPortfolio);
    }

    /**
     * Shared builder for getAllShohinList, getDefaultList and getDefaultListForSetting, which
     * differ only in the FXCommonUtil list they pass in.
     */
    private static List<SymbolSpinnerEntity> initSymbolSpinner(Context pContext,
                                                               List<String> lstSpinnerList,
                                                               boolean isPortfolio) {
        List<SymbolSpinnerEntity> lstNewSpinnerList = new ArrayList<>();
        List<String> lstExcluded = FXCommonUtil.getExcludedCurrencyList(pContext);
        for (String strSymbol : lstSpinnerList) {
            if (lstExcluded.contains(strSymbol)) {
                continue;
            }
            SymbolSpinnerEntity pEntity = new SymbolSpinnerEntity();
            // The image is looked up with the raw code because strSymbol may be replaced by a
            // display name just below.
            pEntity.setImageSymbol(FXCommonUtil.getSymbolImage(pContext, strSymbol, isPortfolio));
            // The localized "all" entry is not a product code, so it is kept as text; any other
            // code is swapped for its product name, so the entity stores the display name rather
            // than the code.
            if (!strSymbol.equals(pContext.getString(R.string.all))) {
                strSymbol = ProductsInfo.getInstance().getProductName(strSymbol);
            }
            pEntity.setStrSymbol(strSymbol);
            pEntity.setImageCheck(ContextCompat.getDrawable(pContext, R.drawable.not_selected));
            lstNewSpinnerList.add(pEntity);
        }
        return lstNewSpinnerList;
    }

    /**
     * 通貨ペアを取得
     *
     * @param pContext Context
     * @return 通貨ペアリスト
     */
    public static List<SymbolSpinnerEntity> getDefaultListForSetting(Context pContext, boolean isPortfolio) {
        List<String> lstSpinnerList = FXCommonUtil.getCurrencyListForSetting(pContext, isPortfolio);
        return initSymbolSpinner(pContext, lstSpinnerList, isPortfolio);
    }

    /**
     * 商品の通貨区分のリストを取得
     *
     * @param pContext Context
     * @return 通貨区分リスト
     */
    public static List<SymbolSpinnerEntity> getProductCurrentyTypeDefaultList(Context pContext, boolean isPortfolio) {
        // Unlike the other builders, this list is not filtered against the excluded currency list.
        List<String> lstSpinnerList = FXCommonUtil.getProductCurrencyTypeList(pContext, isPortfolio);
        List<SymbolSpinnerEntity> lstSymbols = new ArrayList<>();
        for (String strSymbol : lstSpinnerList) {
            SymbolSpinnerEntity pEntity = new SymbolSpinnerEntity();
            pEntity.setImageSymbol(FXCommonUtil.getProductCurrencyTypeImage(pContext, strSymbol, isPortfolio));
            if (!strSymbol.equals(pContext.getString(R.string.all))) {
                strSymbol = FXCommonUtil.getProductCurrencyTypeName(pContext, strSymbol);
            }
            pEntity.setStrSymbol(strSymbol);
            pEntity.setImageCheck(ContextCompat.getDrawable(pContext, R.drawable.not_selected));
            lstSymbols.add(pEntity);
        }
        return lstSymbols;
    }

    /**
     * 通貨ペアAdapter
     *
     * @param pActivity Activity
     * @param mList     通貨ペアリスト
     * @return Adapter
     */
    public static SymbolSpinnerAdapter getAdapter(Activity pActivity, List<SymbolSpinnerEntity> mList) {
        // The closed spinner uses the centered layout, and the open drop-down uses its own item
        // layout.
        SymbolSpinnerAdapter symbolAdapter = new SymbolSpinnerAdapter(pActivity, R.layout.layout_spinner_center_gravity, mList);
        symbolAdapter.setDropDownViewResource(R.layout.symbol_simple_spinner_dropdown_item);
        return symbolAdapter;
    }

    /**
     * チェックイメージを選択
     *
     * @param pContext Context
     * @param mAdapter SymbolSpinnerAdapter
     */
    public static void resetCheckImage(Context pContext, SymbolSpinnerAdapter mAdapter, int selectedIndex) {
        // Works in place on the adapter's entity list and only swaps drawables; it does not
        // rebuild the list.
        List<SymbolSpinnerEntity> lstCommonbox = mAdapter.getItems();
        for (int i = 0; i < lstCommonbox.size(); i++) {
            SymbolSpinnerEntity pEntity = lstCommonbox.get(i);
            // For three rows with selectedIndex 1, row 1 gets is_selected and rows 0 and 2 get
            // not_selected; an index outside 0..size-1, such as -1, leaves every row unchecked.
            if (i == selectedIndex) {
                pEntity.setImageCheck(ContextCompat.getDrawable(pContext, R.drawable.is_selected));
            } else {
                pEntity.setImageCheck(ContextCompat.getDrawable(pContext, R.drawable.not_selected));
            }
        }
    }

}
