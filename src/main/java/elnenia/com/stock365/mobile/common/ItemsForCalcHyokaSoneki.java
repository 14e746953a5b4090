/*
 * Holds four prices as strings, with plain getters and setters: best sell quote, best buy quote,
 * trade price and settlement price. It does no parsing, formatting or checking, so callers must
 * turn the strings into numbers before any calculation.
 */
package elnenia.com.stock365.mobile.common;

/**
 * 評価損益額を計算するために必要な項目
 */
public class ItemsForCalcHyokaSoneki {
    private String sellSairyoKehai;                 //売最良気配
    private String buySairyoKehai;                  //買最良気配
    /**
     * The same field holds the price for both sell-side and buy-side positions; no field records
     * which side applies.
     */
    private String tradePrice;                      //【売建】【買建】建値
    private String settlementPrice;                 //【売建】【買建】決済値

    public String getSellSairyoKehai() {
        return sellSairyoKehai;
    }

    public void setSellSairyoKehai(String sellSairyoKehai) {
        this.sellSairyoKehai = sellSairyoKehai;
    }

    public String getBuySairyoKehai() {
        return buySairyoKehai;
    }

    public void setBuySairyoKehai(String buySairyoKehai) {
        this.buySairyoKehai = buySairyoKehai;
    }

    public String getTradePrice() {
        return tradePrice;
    }

    public void setTradePrice(String tradePrice) {
        this.tradePrice = tradePrice;
    }

    public String getSettlementPrice() {
        return settlementPrice;
    }

    public void setSettlementPrice(String settlementPrice) {
        this.settlementPrice = settlementPrice;
    }
}
