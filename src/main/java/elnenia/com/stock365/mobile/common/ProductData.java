/*
 * A plain holder for one product's display name, sort order, currency pair, trade unit, price unit
 * and base currency code, with setters that do no checks. copy() builds a new instance field by
 * field, and the only field holding a mutable reference type is none, because the BigDecimal
 * tradeUnit is immutable.
 */
package elnenia.com.stock365.mobile.common;

import java.math.BigDecimal;

/**
 * 銘柄情報扱うクラス
 * */
public class ProductData {
    //銘柄名略称
    private String productName;
    //ソート順
    private String sortOrder;
    //通貨コード
    private String currencyPair;
    //取引単位
    private BigDecimal tradeUnit;
    //呼び値単位
    private int priceUnit;
    //基準通貨コード
    private String productCurrencyType;

    public String getCurrencyPair() {
        return currencyPair;
    }

    public void setCurrencyPair(String currencyPair) {
        this.currencyPair = currencyPair;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getTradeUnit() {
        return tradeUnit;
    }

    public void setTradeUnit(BigDecimal tradeUnit) {
        this.tradeUnit = tradeUnit;
    }

    /**
     * Returns 0 when the setter has never been called.
     */
    public int getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(int priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getProductCurrencyType() {
        return productCurrencyType;
    }

    public void setProductCurrencyType(String productCurrencyType) {
        this.productCurrencyType = productCurrencyType;
    }

    /**
     * The sort order is held as text, so comparing it as a string puts "10" before "9".
     */
    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * All six fields are copied. Any field added to this class must also be set here, or copies
     * will lose it.
     */
    public ProductData copy() {
        ProductData newData = new ProductData();
        newData.setProductName(this.productName);
        newData.setSortOrder(this.sortOrder);
        newData.setPriceUnit(this.priceUnit);
        newData.setTradeUnit(this.tradeUnit);
        newData.setCurrencyPair(this.currencyPair);
        newData.setProductCurrencyType(this.productCurrencyType);
        return newData;
    }
}
