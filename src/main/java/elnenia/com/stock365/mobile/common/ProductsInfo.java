/*
 * Keeps one shared registry of product records keyed by currency pair code, and derives from it a
 * separate ordered list for charts. addData fills the full map and list, and also the tradable
 * list when the flag is "1". processChartData then reads the tradable list and writes the chart
 * map and list. It keeps only pairs that OvalChartMessageUtil accepts and copies them. It puts the
 * first-display pairs ahead of the rest, sorts the rest by product currency type and then sort
 * order, and appends a synthetic tether entry after each type group. The lookup methods convert
 * between codes and names and fall back to the input on a miss. Because the chart collections are
 * only ever appended to, rebuilding them needs clear() first.
 */
package elnenia.com.stock365.mobile.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.chart.OvalChartMessageUtil;
import sinfo.common.util.StringUtil;

public class ProductsInfo {
	/**
	 * Created on the first getInstance call and shared after that; clear() empties its collections
	 * but keeps the object.
	 */
	private static ProductsInfo instance;

	/**
	 * Display names that getTeTherCurrencyName returns for the synthetic tether entries, one for
	 * each product currency type from "5" to "15".
	 */
	private static final String DJI_TETHER_CURRENCY_NAME = "NYﾀﾞｳ/つなぎ";
	private static final String NKY_MICRO_TETHER_CURRENCY_NAME = "日経225ﾏｲｸﾛ/つなぎ";
	private static final String NKY_TETHER_CURRENCY_NAME = "日経225/つなぎ";
	private static final String Q_TETHER_CURRENCY_NAME = "NASDAQ100/つなぎ";
	private static final String RUSSELL_TETHER_CURRENCY_NAME = "ﾗｯｾﾙ2000/つなぎ";
	private static final String DAX_TETHER_CURRENCY_NAME = "DAX/つなぎ";
	private static final String FTS_TETHER_CURRENCY_NAME = "FTSE/つなぎ";
	private static final String G_TETHER_CURRENCY_NAME = "金ETF/つなぎ";
	private static final String SILVER_TETHER_CURRENCY_NAME = "銀ETF/つなぎ";
	private static final String PLATINUM_TETHER_CURRENCY_NAME = "ﾌﾟﾗﾁﾅETF/つなぎ";
	private static final String C_TETHER_CURRENCY_NAME = "原油ETF/つなぎ";

	/**
	 * processChartData puts these pairs ahead of all others, but among themselves they keep their
	 * order in dataList, not the order of this array.
	 */
	private static final String[] FIRST_DISPLAY_CURRENCIES = { "NKY/JPY", "DAX/JPY", "FTS/JPY", "DJI/JPY" };

	/**
	 * Every added product keyed by currency pair; if a pair is added twice, the map keeps only the
	 * later record while allDataList keeps both.
	 */
	private final Map<String, ProductData> allDataMap = new HashMap<String, ProductData>();
	private final List<ProductData> allDataList = new ArrayList<ProductData>();
	/**
	 * Only products added with canTrade "1"; processChartData and getAllProductData both read this
	 * list.
	 */
	private final List<ProductData> dataList = new ArrayList<ProductData>();
	
	/**
	 * Written only by processChartData; unlike allDataMap it also holds the synthetic tether
	 * entries, so the chart lookups below can resolve tether codes.
	 */
	private final Map<String, ProductData> chartDataMap = new HashMap<String, ProductData>();
	private final List<ProductData> chartDataList = new ArrayList<ProductData>();

	// 取引可能商品の最初のインデックス
	private int firstCanTradeIndex = -1;

	private ProductsInfo() {
	}

	/**
	 * インスタンスを取得する。<br>
	 *
	 */
	public static ProductsInfo getInstance() {
		if (instance == null) {
			instance = new ProductsInfo();
		}
		return instance;
	}

	/**
	 * 商品データを取得する。<br>
	 * (通貨ペアコードから)
	 */
	public ProductData getProductData(String key) {
		// Exact key match with no trimming; returns null when the code was never added.
		return allDataMap.get(key);
	}

	/**
	 * 取引単位を取得する。<br>
	 *
	 * @param currencyPair
	 */
	public BigDecimal getTradeUnit(String currencyPair) {
		if (StringUtil.isEmptyIgnoreNull(currencyPair)) {
			return null;
		}
		if (allDataMap.containsKey(currencyPair)) {
			return allDataMap.get(currencyPair).getTradeUnit();
		}
		return null;
	}

	/**
	 * 価格の端数処理桁数を取得する。<br>
	 *
	 * @param currencyPair
	 */
	public int getPriceUnit(String currencyPair) {
		if (StringUtil.isEmptyIgnoreNull(currencyPair)) {
			return 0;
		}
		if (allDataMap.containsKey(currencyPair)) {
			return allDataMap.get(currencyPair).getPriceUnit();
		}
		return 0;
	}

	/**
	 * 通貨ペアコードを取得する。<br>
	 * (商品名から)
	 *
	 * @param productName
	 * @return 通貨ペアコード
	 */
	public String getCurrencyPair(String productName) {
		if (StringUtil.isEmptyIgnoreNull(productName)) {
			return "";
		}
		// Linear scan that compares the trimmed name; if several products share a name, the one
		// returned depends on HashMap iteration order.
		for (String key : allDataMap.keySet()) {
			ProductData data = allDataMap.get(key);
			if (data != null && StringUtil.equals(productName.trim(), data.getProductName())) {
				return data.getCurrencyPair();
			}
		}

		// A miss returns the argument as given, untrimmed, so callers cannot tell a miss from a
		// product whose name equals its code.
		return productName;
	}

	/**
	 * チャートの通貨ペアコードを取得する。<br>
	 * （商品名から）
	 *
	 * @param productName
	 * @return 通貨ペアコード
	 */
	public String getChartCurrencyPair(String productName) {
		if (StringUtil.isEmptyIgnoreNull(productName)) {
			return "";
		}

		// Same scan over the chart map, so tether names such as those built by createTetherData
		// resolve here but not in getCurrencyPair.
		for (String key : chartDataMap.keySet()) {
			ProductData data = chartDataMap.get(key);
			if (data != null && StringUtil.equals(productName.trim(), data.getProductName())) {
				return data.getCurrencyPair();
			}
		}

		return productName;
	}

	/**
	 * 商品名を取得する。<br>
	 *
	 * @param currencyPair
	 * @return 商品名
	 */
	public String getProductName(String currencyPair) {
		if (StringUtil.isEmptyIgnoreNull(currencyPair)) {
			return "";
		}

		// The lookup key is trimmed, but a miss returns the original string, so " X " with no
		// match comes back as " X ".
		return (allDataMap.containsKey(currencyPair.trim())) ? allDataMap.get(currencyPair.trim()).getProductName()
				: currencyPair;
	}

	/**
	 * チャートの商品名を取得する。<br>
	 *
	 * @param currencyPair
	 * @return 商品名
	 */
	public String getChartProductName(String currencyPair) {
		if (StringUtil.isEmptyIgnoreNull(currencyPair)) {
			return "";
		}

		return (chartDataMap.containsKey(currencyPair.trim()))
				? chartDataMap.get(currencyPair.trim()).getProductName() : currencyPair;
	}

	/**
	 * 商品データを追加する。<br>
	 *
	 * @param data
	 */
	public void addData(ProductData data, String canTrade) {
		// Null records and records with an empty currency pair are ignored entirely.
		if (data != null && !StringUtil.isEmptyIgnoreNull(data.getCurrencyPair())) {
			allDataMap.put(data.getCurrencyPair(), data);
			allDataList.add(data);
			// Only the exact string "1" marks a product tradable; null or any other value leaves
			// it out of dataList and therefore out of the chart.
			if(StringUtil.equals(canTrade, "1")){
				dataList.add(data);
			}
		}
	}

	/**
	 * チャートの通貨ペアが含まれるかどうか
	 *
	 * @param currencyPair
	 */
	public boolean containsChartCurrency(String currencyPair) {
		if (!StringUtil.isEmptyIgnoreNull(currencyPair)) {
			// The key is not trimmed here, unlike getProductName.
			return chartDataMap.containsKey(currencyPair);
		}
		return false;
	}

	/**
	 * チャートペアデータを作成する。
	 */
	public void processChartData() {

		List<String> firstDisplayList = Arrays.asList(FIRST_DISPLAY_CURRENCIES);

		// 事前表示用のデータ
		List<ProductData> firstDisplayDataList = new ArrayList<ProductData>();
		List<ProductData> otherDataList = new ArrayList<ProductData>();

		for (ProductData data : dataList) {
			String currencyPair = data.getCurrencyPair();

			// Pairs that the chart utility does not recognise never reach the chart map or list.
			if (!OvalChartMessageUtil.containsCurrency(currencyPair)) {
				// チャートデータにない場合、無視する
				continue;
			}

			// データをコピーする。
			ProductData newData = data.copy();

			// 商品名をセットする。
			newData.setProductName(newData.getProductName());

			// First-display pairs go into the map now; the other pairs are added to the map in the
			// loop below, together with their tether entries.
			if (firstDisplayList.contains(currencyPair)) {
				// 事前表示用のデータ
				firstDisplayDataList.add(newData);

				chartDataMap.put(currencyPair, newData);
			} else {
				otherDataList.add(newData);
			}
		}

		String productCurrencyType = null;
		String prevProductCurrencyType = null;
		// Sorting groups equal product currency types next to each other, which the boundary check
		// in the loop relies on.
		Collections.sort(otherDataList, new SortComparator());

		// First-display entries always come before every sorted entry and get no tether entry.
		chartDataList.addAll(firstDisplayDataList);

		List<ProductData> tempList = new ArrayList<ProductData>(otherDataList);

		for (int i = 0; i < tempList.size(); i++) {

			ProductData otherData = tempList.get(i);

			productCurrencyType = otherData.getProductCurrencyType();
			// A change of type closes the previous group. For sorted types 7, 7, 10, the loop adds
			// the two type-7 entries, then the type-7 tether, then the type-10 entry.
			if (prevProductCurrencyType != null && !StringUtil.equals(prevProductCurrencyType, productCurrencyType)) {

				ProductData tetherData = createTetherData(prevProductCurrencyType);
				if (tetherData != null) {
					chartDataMap.put(tetherData.getCurrencyPair(), tetherData);
					chartDataList.add(tetherData);
				}

			}
			chartDataMap.put(otherData.getCurrencyPair(), otherData);
			chartDataList.add(otherData);

			// The last element closes the final group; in the 7, 7, 10 example this appends the
			// type-10 tether, giving five chart rows.
			if (i == tempList.size() -1) {
				ProductData tetherData = createTetherData(productCurrencyType);
				if (tetherData != null) {
					chartDataMap.put(tetherData.getCurrencyPair(), tetherData);
					chartDataList.add(tetherData);
				}
			}
			prevProductCurrencyType = productCurrencyType;
		}
	}

	/**
	 * 商品データの一覧を取得する。<br>
	 *
	 * @return 商品データ一覧
	 */
	public List<ProductData> getAllProductData() {
		// Returns a new list on each call, so adding to or removing from it leaves the registry's
		// list unchanged.
		return new ArrayList<ProductData>(dataList);
	}

	/**
	 * チャートの商品データの一覧を取得する。<br>
	 *
	 * @return
	 */
	public List<ProductData> getChartAllProductData() {
		return new ArrayList<ProductData>(chartDataList);
	}

	/**
	 * いま取扱いの無い商品も含めて、商品データの一覧を取得する。<br>
	 *
	 * @return 商品データ一覧
	 */
	public List<ProductData> getAllProductDataIncludeNotCanTrade() {
		return new ArrayList<ProductData>(allDataList);
	}

	/**
	 * Resets every collection and the index; processChartData needs this before a rebuild, or
	 * chartDataList gains a second set of rows.
	 */
	public void clear() {
		firstCanTradeIndex = -1;
		allDataMap.clear();
		allDataList.clear();
		dataList.clear();
		chartDataMap.clear();
		chartDataList.clear();
	}

	private ProductData createTetherData(String productCurrencyType) {

		String currencyPair = getTeTherCurrencyPair(productCurrencyType);
		// Types without a mapping get no tether entry, so a group of such a type ends without one.
		if (StringUtil.isEmptyIgnoreNull(currencyPair)) {
			return null;
		}
		ProductData data = new ProductData();

		data.setCurrencyPair(currencyPair);
		data.setPriceUnit(getTeTherPriceUnit(currencyPair));
		// Tether entries carry a trade unit of zero and take their rounding digits from
		// getTeTherPriceUnit.
		data.setTradeUnit(BigDecimal.ZERO);
		data.setProductCurrencyType(productCurrencyType);
		data.setProductName(getTeTherCurrencyName(productCurrencyType));

		return data;
	}

	/**
	 * つなぎの通貨ペアを取得する
	 * 
	 * @param productCurrencyType
	 * @return
	 */
	public static String getTeTherCurrencyPair(String productCurrencyType) {
		// Fixed mapping from type codes "5" to "15" to tether pair codes; any other value,
		// including null, yields an empty string.
		if (StringUtil.equals(productCurrencyType, "5")) {
			return "NKY/TETHER";
		} else if (StringUtil.equals(productCurrencyType, "6")) {
			return "M/TETHER";

		} else if (StringUtil.equals(productCurrencyType, "7")) {
			return "DJI/TETHER";

		} else if (StringUtil.equals(productCurrencyType, "8")) {
			return "Q/TETHER";

		} else if (StringUtil.equals(productCurrencyType, "9")) {
			return "R/TETHER";

		} else if (StringUtil.equals(productCurrencyType, "10")) {
			return "DAX/TETHER";

		} else if (StringUtil.equals(productCurrencyType, "11")) {
			return "FTS/TETHER";

		} else if (StringUtil.equals(productCurrencyType, "12")) {
			return "G/TETHER";

		} else if (StringUtil.equals(productCurrencyType, "13")) {
			return "V/TETHER";

		} else if (StringUtil.equals(productCurrencyType, "14")) {
			return "P/TETHER";

		} else if (StringUtil.equals(productCurrencyType, "15")) {
			return "C/TETHER";

		}
		return "";
	}

	/**
	 * つなぎの通貨ペア名を取得する
	 * 
	 * @param productCurrencyType
	 * @return
	 */
	public static String getTeTherCurrencyName(String productCurrencyType) {

		if (StringUtil.equals(productCurrencyType, "5")) {
			return NKY_TETHER_CURRENCY_NAME;
		} else if (StringUtil.equals(productCurrencyType, "6")) {
			return NKY_MICRO_TETHER_CURRENCY_NAME;
		} else if (StringUtil.equals(productCurrencyType, "7")) {
			return DJI_TETHER_CURRENCY_NAME;
		} else if (StringUtil.equals(productCurrencyType, "8")) {
			return Q_TETHER_CURRENCY_NAME;
		} else if (StringUtil.equals(productCurrencyType, "9")) {
			return RUSSELL_TETHER_CURRENCY_NAME;
		} else if (StringUtil.equals(productCurrencyType, "10")) {
			return DAX_TETHER_CURRENCY_NAME;
		} else if (StringUtil.equals(productCurrencyType, "11")) {
			return FTS_TETHER_CURRENCY_NAME;
		} else if (StringUtil.equals(productCurrencyType, "12")) {
			return G_TETHER_CURRENCY_NAME;
		} else if (StringUtil.equals(productCurrencyType, "13")) {
			return SILVER_TETHER_CURRENCY_NAME;
		} else if (StringUtil.equals(productCurrencyType, "14")) {
			return PLATINUM_TETHER_CURRENCY_NAME;
		} else if (StringUtil.equals(productCurrencyType, "15")) {
			return C_TETHER_CURRENCY_NAME;
		}
		return "";
	}

	/** つなぎの通貨ペアの価格の端数処理桁数を取得する */
	public static int getTeTherPriceUnit(String currencyPair) {
		// Rounding digits for each tether code; the values are either 0 or 1.
		if (StringUtil.equals(currencyPair, "NKY/TETHER")) {
			return 0;
		} else if (StringUtil.equals(currencyPair, "M/TETHER")) {
			return 1;
		} else if (StringUtil.equals(currencyPair, "DJI/TETHER")) {
			return 0;
		} else if (StringUtil.equals(currencyPair, "Q/TETHER")) {
			return 0;
		} else if (StringUtil.equals(currencyPair, "R/TETHER")) {
			return 1;
		} else if (StringUtil.equals(currencyPair, "DAX/TETHER")) {
			return 0;
		} else if (StringUtil.equals(currencyPair, "FTS/TETHER")) {
			return 0;
		} else if (StringUtil.equals(currencyPair, "G/TETHER")) {
			return 0;
		} else if (StringUtil.equals(currencyPair, "V/TETHER")) {
			return 1;
		} else if (StringUtil.equals(currencyPair, "P/TETHER")) {
			return 0;
		} else if (StringUtil.equals(currencyPair, "C/TETHER")) {
			return 0;
		}
		// Unknown codes, including null, fall back to 1 digit.
		return 1;
	}

	/**
	 * 取引可能商品の最初のインデックス
	 *
	 * @return the firstCanTradeIndex
	 */
	public int getFirstCanTradeIndex() {
		return firstCanTradeIndex;
	}

	/**
	 * 取引可能商品の最初のインデックスを設定する。
	 *
	 * @param firstCanTradeIndex
	 *            the firstCanTradeIndex to set
	 */
	public void setFirstCanTradeIndex(int firstCanTradeIndex) {
		this.firstCanTradeIndex = firstCanTradeIndex;
	}

	private static class SortComparator implements Comparator<ProductData> {

		@Override
		public int compare(ProductData lhs, ProductData rhs) {
			// Both type and sort order must be integer strings; otherwise parseInt throws
			// NumberFormatException and the sort in processChartData fails.
			int productCurrencyType1 = Integer.parseInt(lhs.getProductCurrencyType());
			int productCurrencyType2 = Integer.parseInt(rhs.getProductCurrencyType());
			if (productCurrencyType1 == productCurrencyType2) {
				// Ties on type are ordered by ascending sort order, so two type-7 entries with
				// orders "2" and "1" end up with "1" first.
				return Integer.parseInt(lhs.getSortOrder()) - Integer.parseInt(rhs.getSortOrder());
			}
			return productCurrencyType1 - productCurrencyType2;
		}

	}
}
