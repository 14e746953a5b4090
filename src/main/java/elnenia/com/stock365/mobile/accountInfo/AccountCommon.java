/*
 * String key constants grouped into nested holder classes by screen or search topic, plus a
 * default search range in days and a two-value enum used to pick value alignment in the detail
 * rows. Each holder class has only a private constructor, so its constants are reached statically
 * and the class is never instantiated. Key values are unique across the holders, so keys from
 * different groups can share one bundle without collisions.
 */
package elnenia.com.stock365.mobile.accountInfo;

/**
 * Outer container; it holds no instance state and exists only to group the nested key classes and
 * the enum.
 */
public class AccountCommon {

    //検索範囲の日数
    public final static int SEARCH_DAYS = 5;

    /**
     * Keys for the deposit and withdrawal history search: the selected subject index and the from
     * and to dates.
     */
    public static class NyusyukinSearchExtras {
        public final static String NYUSYUKIN_SEARCH_SUBJECT_INDEX = "nyusyukin_search_subject_index";
        public final static String NYUSYUKIN_SEARCH_FROM_DATE = "nyusyukin_search_from_date";
        public final static String NYUSYUKIN_SEARCH_TO_DATE = "nyusyukin_search_to_date";

        /**
         * The private constructor keeps this holder from being instantiated; the same pattern
         * repeats in every nested holder below.
         */
        private NyusyukinSearchExtras() {
            // constructor
        }
    }

    /**
     * Keys carrying the buy-side and sell-side position lists together as one pair.
     */
    public static class ToTategyokuSeiriExtras {
        public final static String BUY_POSITION_LIST = "buy_position_list";
        public final static String SELL_POSITION_LIST = "sell_position_list";

        private ToTategyokuSeiriExtras() {
            // constructor
        }
    }

    /**
     * Keys for the order search; BAIBAI and BAIBAI_INDEX are separate keys, so a value and its
     * list index can travel side by side.
     */
    public static class ChumonSearchExtras {
        public final static String CHUMON_SEARCH_FROM_DATE = "chumon_search_from_date";
        public final static String CHUMON_SEARCH_TO_DATE = "chumon_search_to_date";
        public final static String CHUMON_SEARCH_SHOHIN = "chumon_search_shohin";
        public final static String CHUMON_SEARCH_BAIBAI = "chumon_search_baibai";
        public final static String CHUMON_SEARCH_ORDER_STATUS_INDEX = "chumon_search_order_status_index";
        public final static String CHUMON_SEARCH_BAIBAI_INDEX = "chumon_search_baibai_index";
        public final static String CHUMON_CURRENT_FRONT_DATE = "chumon_current_front_date";
        public final static String CHUMON_SEARCH_SHINKI_KBN = "chumon_search_shinki_kbn";

        private ChumonSearchExtras() {
            // constructor
        }
    }

    /**
     * Keys for the position search, again pairing a buy or sell value with its index.
     */
    public static class PositionSearchExtras {
        public final static String POSITION_SEARCH_SHOHIN = "position_search_shohin";
        public final static String POSITION_SEARCH_BAIBAI = "position_search_baibai";
        public final static String POSITION_SEARCH_BAIBAI_INDEX = "position_search_baibai_index";

        private PositionSearchExtras() {
            // constructor
        }
    }

    /**
     * Keys identifying one order's history by order id and currency pair.
     */
    public static class ChumonHistoryExtras {
        public final static String CHUMON_HISTORY_ORDER_ID ="chumon_history_order_id";
        public final static String CHUMON_HISTORY_CURRENCY_PAIR ="chumon_history_currency_pair";

        private ChumonHistoryExtras() {
            // constructor
        }
    }

    /**
     * Keys for the execution history search: a date range plus product, side and new-or-close
     * filters.
     */
    public static class YakujyoHistorySearchExtras {
        public final static String YAKUJYO_HISTORY_SEARCH_FROM_DATE = "yakujyo_history_search_from_date";
        public final static String YAKUJYO_HISTORY_SEARCH_TO_DATE = "yakujyo_history_search_to_date";
        public final static String YAKUJYO_HISTORY_SEARCH_SHOHIN = "yakujyo_history_search_shohin";
        public final static String YAKUJYO_HISTORY_SEARCH_BAIBAI = "yakujyo_history_search_baibai";
        public final static String YAKUJYO_HISTORY_SEARCH_SHINKIKESSAI = "yakujyo_history_search_shinkikessai";

        private YakujyoHistorySearchExtras() {
            // constructor
        }
    }

    /**
     * Keys for the market rate lookup by date and product.
     */
    public static class SobaSearchExtras {
        public final static String SOBA_SEARCH_DATE ="soba_search_date";
        public final static String SOBA_SEARCH_SHOHIN ="soba_search_shohin";

        private SobaSearchExtras() {
            // constructor
        }
    }

    /**
     * Keys for the relay order search; ID holds a single id while ID_LIST holds several, so a
     * receiver must check which one was sent.
     */
    public static class RelayOrderSearchExtras {
        public final static String RELAY_ORDER_SEARCH_ID ="relay_order_search_id";
        public final static String RELAY_ORDER_SEARCH_ID_LIST ="relay_order_search_id_list";
        public final static String RELAY_ORDER_SEARCH_BUY_SELL ="relay_order_search_buy_sell";
        public final static String RELAY_ORDER_SEARCH_CURRENCY ="relay_order_search_currency";
        public final static String RELAY_ORDER_SEARCH_STATUS ="relay_order_search_status";

        private RelayOrderSearchExtras() {
            // constructor
        }
    }

    /**
     * A single key holding one relay order detail item.
     */
    public static class RelayOrderDetailExtras {
        public final static String RELAY_ORDER_DETAIL_ITEM ="relay_order_detail_item";
        private RelayOrderDetailExtras() {
            // constructor
        }
    }

    /**
     * These request codes are strings rather than ints, so they are compared as text, not used as
     * numeric request codes.
     */
    public static class AccountRequestCode {
        public final static String ORDER_DELETE = "order_delete";
        public final static String ORDER_UPDATE = "order_update";
        public final static String ORDER_DETAIL = "order_detail";
        public final static String YAKUJO_DETAIL = "yakujo_detail";

        private AccountRequestCode() {
            // constructor
        }
    }

    /**
     * DetailInfoItemView checks this value: KOUZA_INFO right-aligns the value column, and any
     * other value, including OTHER_DETAIL, left-aligns it.
     */
    public enum DetailKbnEnum {
        KOUZA_INFO,
        OTHER_DETAIL,
    }
}
