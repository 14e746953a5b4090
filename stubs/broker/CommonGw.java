package broker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the broker's CommonGW request server: reads the tab text of `requestParameter=`, runs the
 * handler registered for the message type on the shared BrokerState, writes the tab reply
 * (`status`/`responseDateTime` head, `errorInfoList` on NG, then the body). The other handler classes
 * (Login, Orders, OrderBook, ...) add their messages with {@link #handle} on the same state.
 */
public final class CommonGw {

    /** One message exchange: the request fields, the caller's account (null before login) and the reply. */
    public static final class Call {
        public final BrokerState state;
        public final Map<String, Object> req;
        public BrokerState.Account account;
        String newSession;
        /** A binary reply body, sent instead of the tab text when set (login/GetAgreementDocumentPdf). */
        byte[] raw;
        private final StringBuilder body = new StringBuilder();
        private String[] error;

        Call(BrokerState state, Map<String, Object> req) {
            this.state = state;
            this.req = req;
        }

        /** A request scalar ("" when absent). */
        public String str(String name) {
            Object v = req.get(name);
            return v instanceof String ? (String) v : "";
        }

        /** A request list (empty when absent). */
        @SuppressWarnings("unchecked")
        public List<Map<String, String>> list(String name) {
            Object v = req.get(name);
            return v instanceof List ? (List<Map<String, String>>) v : List.of();
        }

        public void put(String name, String value) {
            body.append('\t').append(name).append('\t').append(value);
        }

        /** A list of records; the columns are those of the first row. */
        public void putList(String name, List<Map<String, String>> rows) {
            body.append('\t').append(listText(name, rows));
        }

        /** Makes the reply NG with one error record. */
        public void ng(String code, String level, String message) {
            error = new String[] {code, level, message};
        }

        String text() {
            StringBuilder sb = new StringBuilder("status\t").append(error == null ? "OK" : "NG")
                    .append("\tresponseDateTime\t").append(BrokerState.now("yyyyMMddHHmmss"));
            if (error != null) {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("errorCode", error[0]);
                r.put("errorLevelType", error[1]);
                r.put("errorMessage", error[2]);
                return sb.append('\t').append(listText("errorInfoList", List.of(r))).toString();
            }
            return sb.append(body).toString();
        }
    }

    public interface Handler {
        void handle(Call call);
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final Set<String> WITHOUT_SESSION = ConcurrentHashMap.newKeySet();

    /** Registers the handler of one message type. */
    public static void handle(String msgTypeId, Handler h) {
        HANDLERS.put(msgTypeId, h);
    }

    static boolean knows(String msgTypeId) {
        return HANDLERS.containsKey(msgTypeId);
    }

    /** Runs one message; sessionId is the JSESSIONID cookie (may be null). */
    static Call run(BrokerState state, String msgTypeId, String sessionId, String tabText) {
        Call c = new Call(state, parse(tabText));
        c.account = sessionId == null ? null : state.sessions.get(sessionId);
        if (c.account == null && !WITHOUT_SESSION.contains(msgTypeId)) {
            c.ng("CG-02001", "3", "セッションが無効です。<br>再度ログインしてください。");
        } else {
            HANDLERS.get(msgTypeId).handle(c);
        }
        return c;
    }

    static Map<String, Object> parse(String text) {
        String[] t = text.split("\t", -1);
        Map<String, Object> m = new LinkedHashMap<>();
        int i = 0;
        while (i + 1 < t.length) {
            if (!t[i].equals("iteratorBase")) {
                m.put(t[i], t[i + 1]);
                i += 2;
                continue;
            }
            String[] d = t[i + 1].split(",");
            int cols = Integer.parseInt(d[1]), rows = Integer.parseInt(d[2]);
            i += 2;
            String[] names = new String[cols];
            for (int k = 0; k < cols; k++) names[k] = t[i++];
            List<Map<String, String>> list = new ArrayList<>();
            for (int r = 0; r < rows; r++) {
                Map<String, String> row = new LinkedHashMap<>();
                for (String n : names) row.put(n, i < t.length ? t[i++] : "");
                list.add(row);
            }
            m.put(d[0], list);
        }
        return m;
    }

    static String listText(String name, List<Map<String, String>> rows) {
        List<String> cols = rows.isEmpty() ? List.of() : new ArrayList<>(rows.get(0).keySet());
        StringBuilder sb = new StringBuilder("iteratorBase\t").append(name).append(',').append(cols.size())
                .append(',').append(rows.size());
        for (String c : cols) sb.append('\t').append(c);
        for (Map<String, String> r : rows) {
            for (String c : cols) sb.append('\t').append(r.getOrDefault(c, ""));
        }
        return sb.toString();
    }

    /** The messages of the login job: login/Login, account/GetAccountInfo, util/GetAllProductList, util/GetCurrentFrontDate, price/GetLatestPrice. */
    static void registerBase() {
        WITHOUT_SESSION.add("login/Login");
        handle("login/Login", c -> {
            String err = c.state.checkLogin(c.str("loginId"), c.str("password"));
            if ("NH-04002".equals(err)) {
                c.ng(err, "3", "口座がロックされています。<br>お客様サポートへお問い合わせください。");
            } else if (err != null) {
                c.ng(err, "3", "ログインIDまたはパスワードが正しくありません。");
            } else {
                c.account = c.state.accounts.get(c.str("loginId"));
                c.newSession = c.state.newSession(c.account);
                // after a body field: right after the head fields, loginId would be read into the head
                c.put("hasTradingPassword", c.account.tradingPassword.isEmpty() ? "0" : "1");
                c.put("loginId", c.account.loginId);
                c.put("customerCode", c.account.customerCode);
                Login.putAgreement(c);
            }
        });
        handle("account/GetAccountInfo", c -> c.put("isFifo", c.account.isFifo));
        handle("util/GetCurrentFrontDate", c -> c.put("currentFrontDate",
                c.state.frontDate.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)));
        handle("util/GetAllProductList", c -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (BrokerState.Product p : c.state.productList()) {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("productId", "SPOT_" + p.pair);
                r.put("currencyPair", p.pair);
                r.put("productName", p.name);
                r.put("productCurrencyType", p.type);
                r.put("priceUnit", String.valueOf(p.priceUnit));
                r.put("tradeRuleTradeUnit", p.tradeUnit);
                r.put("sortOrder", p.sortOrder);
                r.put("tradeRuleCanProductTradeType", "1");
                r.put("tradeEndYmdDate", "99991231");
                r.put("tickPrice", p.tickPrice);
                rows.add(r);
            }
            c.putList("allProductList", rows);
        });
        handle("price/GetLatestPrice", c -> {
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (c.state) {
                for (Map<String, String> want : c.list("productIdList")) {
                    for (BrokerState.Product p : c.state.products.values()) {
                        if (!want.get("productId").equals("SPOT_ALL") && !want.get("productId").equals("SPOT_" + p.pair)) continue;
                        Map<String, String> r = new LinkedHashMap<>();
                        r.put("productId", "SPOT_" + p.pair);
                        r.put("bidLimit", String.valueOf(p.bidAmount));
                        r.put("askLimit", String.valueOf(p.askAmount));
                        r.put("bidStreamingPrice", p.fmt(p.bid));
                        r.put("askStreamingPrice", p.fmt(p.ask()));
                        r.put("tradePrice", p.fmt(p.last()));
                        r.put("settlementPrice", p.fmt(p.prevSettle));
                        r.put("openingPrice", p.fmt(p.open));
                        r.put("tradingSessionHighPrice", p.fmt(p.high));
                        r.put("tradingSessionLowPrice", p.fmt(p.low));
                        r.put("netChangePreviousDay", p.fmt(p.last() - p.prevSettle));
                        r.put("tradeVolum", String.valueOf(p.volume));
                        rows.add(r);
                    }
                }
            }
            c.putList("priceList", rows);
        });
    }

    private CommonGw() {
    }
}
