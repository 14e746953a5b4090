/*
 * Holds one product row's display strings; ShohinActivity fills it and ShohinItemView shows it.
 */
package elnenia.com.stock365.mobile.accountInfo.marginList;

public class ShohinInfo {

    /**
     * Trade end date as text. ShohinActivity compares it with the front date to drop expired rows.
     */
    private String tradeEndYmdDate;
    /**
     * Despite its name, this field holds the product's display name, set from productName.
     */
    private String shohinCd;
    /**
     * The trade unit, price step and margin fields all hold text already formatted for display.
     */
    private String tradeUnit;
    private String priceQuotation;
    private String marginTransaction;


    public String getTradeEndYmdDate() {
        return tradeEndYmdDate;
    }

    public void setTradeEndYmdDate(String tradeEndYmdDate) {
        this.tradeEndYmdDate = tradeEndYmdDate;
    }

    public String getShohinCd() {
        return shohinCd;
    }

    public void setShohinCd(String shohinCd) {
        this.shohinCd = shohinCd;
    }

    public String getTradeUnit() {
        return tradeUnit;
    }

    public void setTradeUnit(String tradeUnit) {
        this.tradeUnit = tradeUnit;
    }

    public String getPriceQuotation() {
        return priceQuotation;
    }

    public void setPriceQuotation(String priceQuotation) {
        this.priceQuotation = priceQuotation;
    }

    public String getMarginTransaction() {
        return marginTransaction;
    }

    public void setMarginTransaction(String marginTransaction) {
        this.marginTransaction = marginTransaction;
    }
}
