/*
 * Maps order and execution codes exchanged with the server to Japanese display names through
 * nested enums. Most of them implement the private CodeName interface and hand their static
 * lookups to four generic helpers. Each helper is a linear scan over values() in declaration
 * order, so the first matching entry wins. The enums without codes, ReplyResultEnum,
 * InputScreenKbnEnum and TorihikiFromKbnEnum, are plain markers for results and screens. Each enum
 * exposes only the lookups it declares: CompositeTypeEnum, for one, has getEnum but no getName or
 * getCode.
 */
package elnenia.com.stock365.mobile.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 共通定数定義
 *
 * Codes are shared with the server. ALL entries carry the code "" (no filter), so getEnum("")
 * gives ALL. getEnum returns null for an unknown code; getCode(name) and getName(code) return ""
 * for an unknown name or code. getAllNames lists the names in declaration order. Names must equal
 * the items of the spinner arrays that list them (array_order_kind, array_yukokigen, search_baibai).
 */
public class FXConstCommon {

    /** 約定一覧の最大件数 */
    public static final BigDecimal MAX_DETAIL_SIZE = new BigDecimal("3000");

    /**
     * Private so the holder cannot be instantiated; it offers only static members and nested
     * types.
     */
    private FXConstCommon() {
    }

    /** An enum value with a server code and a display name. */
    private interface CodeName {
        /**
         * The server code; the ALL entries return "" here, which the helpers compare like any
         * other code.
         */
        String getCode();

        String getName();
    }

    /**
     * Compares each entry's code with code.equals, so a null code matches nothing and gives null.
     * Example: BaibaiKbnEnum codes are "", "1", "2", so "2" passes ALL and SELL and returns BUY on
     * the third step.
     */
    private static <E extends CodeName> E findByCode(E[] values, String code) {
        for (E e : values) {
            if (e.getCode().equals(code)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Matches by display name and returns that entry's code. For an enum with ALL, the result ""
     * means either ALL or an unknown name, and the caller cannot tell which:
     * codeOf(BaibaiKbnEnum.values(), "全て") and codeOf(BaibaiKbnEnum.values(), "x") both give "".
     */
    private static String codeOf(CodeName[] values, String name) {
        for (CodeName e : values) {
            if (e.getName().equals(name)) {
                return e.getCode();
            }
        }
        return "";
    }

    /**
     * Built on findByCode, so it follows the same first-match rule and turns its null into "".
     * Example: ChumonYukoKigenKbnEnum with "2" gives "週末".
     */
    private static String nameOf(CodeName[] values, String code) {
        CodeName e = findByCode(values, code);
        return e == null ? "" : e.getName();
    }

    /**
     * Builds a new list on each call, so one caller can change it without touching another's; for
     * BaibaiKbnEnum it is ["全て", "売", "買"].
     */
    private static List<String> namesOf(CodeName[] values) {
        List<String> names = new ArrayList<String>();
        for (CodeName e : values) {
            names.add(e.getName());
        }
        return names;
    }

    /** 応答結果 */
    public enum ReplyResultEnum {
        OK, HAS_ERR
    }

    /** 売買区分 (buySellType) */
    public enum BaibaiKbnEnum implements CodeName {
        /**
         * IfdOrderManager derives the DONE side from the IF side by mapping BUY to SELL and any
         * other value, ALL included, to BUY.
         */
        ALL("", "全て"), SELL("1", "売"), BUY("2", "買");

        private final String code;
        private final String name;

        BaibaiKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * "" gives ALL and an unknown code such as "3" gives null, so callers must check for null.
         */
        public static BaibaiKbnEnum getEnum(String code) {
            return findByCode(values(), code);
        }

        public static String getCode(String name) {
            return codeOf(values(), name);
        }

        public static String getName(String code) {
            return nameOf(values(), code);
        }

        public static List<String> getAllNames() {
            return namesOf(values());
        }
    }

    /** 新規決済区分 (isCloseOrder) */
    public enum ShinkiKessaiKbnEnum implements CodeName {
        /**
         * Declaration order differs from code order, so getAllNames yields 全て, 決済, 新規 while the
         * codes run "", "1", "0". IfdOrderManager sets KESSAI on the DONE order whenever the IF
         * order's value is not null.
         */
        ALL("", "全て"), KESSAI("1", "決済"), SHINKI("0", "新規");

        private final String code;
        private final String name;

        ShinkiKessaiKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static ShinkiKessaiKbnEnum getEnum(String code) {
            return findByCode(values(), code);
        }

        public static String getCode(String name) {
            return codeOf(values(), name);
        }

        public static String getName(String code) {
            return nameOf(values(), code);
        }

        public static List<String> getAllNames() {
            return namesOf(values());
        }
    }

    /** 執行条件 (orderType) */
    public enum ShikkoCndEnum implements CodeName {
        /**
         * No ALL entry, so getEnum("") gives null and getName("") gives "". The IFD panel offers
         * its orders LIMIT, TRIGGLE and TRIGGLE_PRICE.
         */
        MARKET_PRICE("1", "成行"), LIMIT("2", "指値"), TRIGGLE("3", "逆指値"), TRIGGLE_PRICE("4", "トリガー指値"),
        IOC("5", "IOC");

        private final String code;
        private final String name;

        ShikkoCndEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static ShikkoCndEnum getEnum(String code) {
            return findByCode(values(), code);
        }

        public static String getName(String code) {
            return nameOf(values(), code);
        }
    }

    /** 注文手法 ("00" is kept for "open chart" in the rate tab setting) */
    public enum ChumonShuhoKbnEnum implements CodeName {
        /**
         * Codes are two digits; "00" has no entry, so getCode never returns it and an unknown name
         * gives "".
         */
        SINGLE("01", "通常"), IFD("02", "IFD"), OCO("03", "OCO"), IFO("04", "IFO"), STREAMING("05", "ストリーミング");

        private final String code;
        private final String name;

        ChumonShuhoKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static String getCode(String name) {
            return codeOf(values(), name);
        }
    }

    /** 注文有効期限区分 (expirationType, one character) */
    public enum ChumonYukoKigenKbnEnum implements CodeName {
        /**
         * Example: getCode("日時指定") gives "4" and getName("9") gives "".
         */
        TODAY("1", "当日"), WEEKEND("2", "週末"), NO_LIMIT("3", "無期限"), SPECIFY_TIME("4", "日時指定");

        private final String code;
        private final String name;

        ChumonYukoKigenKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static String getCode(String name) {
            return codeOf(values(), name);
        }

        public static String getName(String code) {
            return nameOf(values(), code);
        }
    }

    /** 複合注文タイプ (compositeType) */
    public enum CompositeTypeEnum implements CodeName {
        /**
         * Codes run "1" to "7" in declaration order; getEnum is the only lookup, null for any
         * other code.
         */
        SINGLE("1", "通常"), OCO1("2", "OCO1"), OCO2("3", "OCO2"), IFD("4", "IFD"), THEN("5", "THEN"),
        THEN_OCO1("6", "THEN-OCO1"), THEN_OCO2("7", "THEN-OCO2");

        private final String code;
        private final String name;

        CompositeTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static CompositeTypeEnum getEnum(String code) {
            return findByCode(values(), code);
        }
    }

    /** トレール注文有無 */
    public enum TrailChumonUmuFlgEnum implements CodeName {
        /**
         * No static lookups; callers read getCode or getName on a constant directly.
         */
        YES("1", "あり"), NO("0", "なし");

        private final String code;
        private final String name;

        TrailChumonUmuFlgEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    /** 数値入力画面の入力区分 */
    public enum InputScreenKbnEnum {
        NUM, KAKAKU, KAKAKU_INTEGER, TRAIL_NEHABA, TRAIL_NEHABA_INTEGER
    }

    /** 注文画面の遷移元 */
    public enum TorihikiFromKbnEnum {
        FROM_TRADE_TAB, FROM_RATE, FROM_CHART, FROM_TATEGYOKU, FROM_ORDER_COMPLETED, FROM_ORDER_LIST
    }

    /** 注文状態区分 (orderStatusType) */
    public enum ChumonStatusKbnEnum implements CodeName {
        /**
         * getCode("全て") gives "", the same as for an unknown name, and getEnum("") gives ALL.
         */
        ALL("", "全て"), WAITING("1", "待機中"), WORKING("2", "注文中"), EXECUTED("3", "約定済"), CANCELLED("4", "取消"),
        EXPIRED("5", "失効");

        private final String code;
        private final String name;

        ChumonStatusKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static ChumonStatusKbnEnum getEnum(String code) {
            return findByCode(values(), code);
        }

        public static String getCode(String name) {
            return codeOf(values(), name);
        }
    }

    /** トレール設定状態区分 */
    public enum TrailStatusKbnEnum implements CodeName {
        /**
         * A single entry, so getEnum returns TRAILING for "1" and null for every other code, ""
         * included.
         */
        TRAILING("1", "トレール中");

        private final String code;
        private final String name;

        TrailStatusKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static TrailStatusKbnEnum getEnum(String code) {
            return findByCode(values(), code);
        }
    }

    /** 取消理由区分 (cancelReasonType) */
    public enum CancelReasonKbnEnum implements CodeName {
        /**
         * getEnum("4") gives null; codes stop at "3".
         */
        CUSTOMER("1", "取消"), OCO("2", "OCO取消"), EXPIRATION("3", "期限切れ");

        private final String code;
        private final String name;

        CancelReasonKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static CancelReasonKbnEnum getEnum(String code) {
            return findByCode(values(), code);
        }
    }

    /** 特別約定区分 (specialExecutionType) */
    public enum SpecialExecutionOrderTypeEnum implements CodeName {
        /**
         * Only code "8" is defined, with no lookup methods.
         */
        SPECIAL("8", "特別約定");

        private final String code;
        private final String name;

        SpecialExecutionOrderTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
