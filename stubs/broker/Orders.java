package broker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import broker.Trading.Order;

/**
 * Stand-in for the broker's order entry and position query messages: order/neworder/NewOrderStreaming,
 * NewOrderSingle, NewOrderOco, NewOrderIfd, NewOrderIfdOco, order/close/CloseOrderStreaming, CloseOrderSingle,
 * CloseOrderOco (into {@link Trading}) and reference/GetOpenContractList (from its positions). Field names are
 * those of the app's message definitions (src/main/assets/message_def.json); replies carry the status only.
 */
final class Orders {

    static void register() {
        CommonGw.handle("order/neworder/NewOrderStreaming", c -> streaming(c));
        CommonGw.handle("order/close/CloseOrderStreaming", c -> streaming(c));
        CommonGw.handle("order/neworder/NewOrderSingle", c -> single(c));
        CommonGw.handle("order/close/CloseOrderSingle", c -> single(c));
        CommonGw.handle("order/neworder/NewOrderOco", c -> oco(c));
        CommonGw.handle("order/close/CloseOrderOco", c -> oco(c));
        CommonGw.handle("order/neworder/NewOrderIfd", c -> ifd(c, false));
        CommonGw.handle("order/neworder/NewOrderIfdOco", c -> ifd(c, true));
        CommonGw.handle("reference/GetOpenContractList", Orders::openContracts);
    }

    /** IOC at the tapped price, today only (no expirationType is sent); fills at once. */
    private static void streaming(CommonGw.Call c) {
        Trading t = Trading.of(c.state);
        place(c, t, Trading.KIND_SINGLE,
                order(c, t, c.str("buySellType"), Trading.IOC, c.str("orderPrice"), "", c.str("orderAmount"), ""));
    }

    private static void single(CommonGw.Call c) {
        Trading t = Trading.of(c.state);
        Order o = order(c, t, c.str("buySellType"), c.str("orderType"), c.str("orderPrice"), c.str("triggerPrice"),
                c.str("orderAmount"), "");
        o.trail = "1".equals(c.str("trailType"));
        if (o.trail) o.trailWidth = t.parse(o.pair, c.str("trailWidth"));
        place(c, t, Trading.KIND_SINGLE, o);
    }

    /** A LIMIT order (orderType, orderPrice) and a STOP order (orderType2, orderPrice2) on one side. */
    private static void oco(CommonGw.Call c) {
        Trading t = Trading.of(c.state);
        String side = c.str("buySellType");
        Order limit = order(c, t, side, c.str("orderType"), c.str("orderPrice"), "", c.str("orderAmount"), "");
        Order stop = order(c, t, side, c.str("orderType2"), c.str("orderPrice2"), "", c.str("orderAmount"), "");
        place(c, t, Trading.KIND_OCO, limit, stop);
    }

    /** IFD: the IF order and the THEN order (suffix 2); IFO: the IF order and a THEN OCO pair (suffixes 2 and 3). */
    private static void ifd(CommonGw.Call c, boolean ifo) {
        Trading t = Trading.of(c.state);
        Order first = order(c, t, c.str("buySellType"), c.str("orderType"), c.str("orderPrice"), c.str("triggerPrice"),
                c.str("orderAmount"), "");
        if (!ifo) {
            Order then = order(c, t, c.str("buySellType2"), c.str("orderType2"), c.str("orderPrice2"),
                    c.str("triggerPrice2"), c.str("orderAmount2"), "2");
            place(c, t, Trading.KIND_IFD, first, then);
            return;
        }
        Order limit = order(c, t, c.str("buySellType2"), c.str("orderType2"), c.str("orderPrice2"), "",
                c.str("orderAmount"), "2");
        Order stop = order(c, t, c.str("buySellType2"), c.str("orderType3"), c.str("orderPrice3"), "",
                c.str("orderAmount"), "2");
        place(c, t, Trading.KIND_IFO, first, limit, stop);
    }

    /**
     * One order of the request: a STOP order's orderPrice is its trigger when no triggerPrice is sent; the
     * amount is orderAmount, or for a close order the sum of contractList; expiration fields end in expSuffix.
     */
    private static Order order(CommonGw.Call c, Trading t, String side, String type, String price, String trigger,
            String amount, String expSuffix) {
        Order o = new Order();
        o.pair = c.str("productId").replace("SPOT_", "");
        o.side = side;
        o.orderType = type;
        if (!price.isEmpty()) o.price = t.parse(o.pair, price);
        o.trigger = trigger.isEmpty() ? o.price : t.parse(o.pair, trigger);
        for (Map<String, String> r : c.list("contractList")) {
            o.closes.add(new Trading.Closing(r.get("contractId"), Integer.parseInt(r.get("contractIdSubNo")),
                    new BigDecimal(r.get("orderAmount")).longValue()));
            o.isClose = Trading.CLOSE;
        }
        o.amount = o.closes.isEmpty() ? new BigDecimal(amount).longValue()
                : o.closes.stream().mapToLong(x -> x.amount).sum();
        o.expirationType = c.str("expirationType" + expSuffix);
        if (o.expirationType.isEmpty()) o.expirationType = Trading.TODAY;
        o.expiration = t.expiration(o.expirationType, c.str("expirationYmd" + expSuffix), c.str("expirationHm" + expSuffix));
        return o;
    }

    /** Checks the versions of the listed positions, then places; a refusal is the reply's error. */
    private static void place(CommonGw.Call c, Trading t, String kind, Order... legs) {
        synchronized (c.state) {
            Trading.Book b = t.book(c.account);
            for (Map<String, String> r : c.list("contractList")) {
                Trading.Position p = t.position(b, r.get("contractId"), Integer.parseInt(r.get("contractIdSubNo")));
                if (p != null && !String.valueOf(p.version).equals(r.get("version"))) {
                    c.ng("OR-01002", "3", "建玉が更新されています。<br>再度ご確認ください。");
                    return;
                }
            }
            try {
                t.place(c.account, kind, legs);
            } catch (IllegalArgumentException e) {
                c.ng("OR-01001", "3", e.getMessage());
            }
        }
    }

    /** Open positions of the caller: filters productId and buySellType, sorted by sortItemSortKey (sortItemAsk "1" ascending; none: newest first), paged. */
    private static void openContracts(CommonGw.Call c) {
        Trading t = Trading.of(c.state);
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (c.state) {
            Trading.Book b = t.book(c.account);
            String pair = c.str("productId").replace("SPOT_", ""), side = c.str("buySellType");
            for (Trading.Position p : b.positions) {
                if (!pair.isEmpty() && !pair.equals(p.pair) || !side.isEmpty() && !side.equals(p.side)) continue;
                BrokerState.Product pr = c.state.products.get(p.pair);
                long eval = Trading.BUY.equals(p.side) ? pr.bid : pr.ask();
                long diff = Trading.BUY.equals(p.side) ? eval - p.price : p.price - eval;
                Map<String, String> r = new LinkedHashMap<>();
                r.put("cContractId", p.contractId);
                r.put("cSubNo", String.valueOf(p.subNo));
                r.put("currencyPair", p.pair);
                r.put("buySellType", p.side);
                r.put("noSettledAmount", String.valueOf(p.amount));
                r.put("possibleOrderAmount", String.valueOf(t.possible(b, p)));
                r.put("executionPrice", pr.fmt(p.price));
                r.put("executionDateTime", p.executedAt);
                r.put("baseSwapInterest", p.swap.toPlainString());
                r.put("baseSpotPl", BigDecimal.valueOf(diff * p.amount, pr.priceUnit).stripTrailingZeros().toPlainString());
                r.put("version", String.valueOf(p.version));
                r.put("evaluationPrice", pr.fmt(eval));
                r.put("seq", String.valueOf(p.seq));
                rows.add(r);
            }
        }
        String key = c.str("sortItemSortKey");
        Comparator<Map<String, String>> by = key.isEmpty()
                ? Comparator.comparing((Map<String, String> r) -> Long.parseLong(r.get("seq"))).reversed()
                : Comparator.comparing((Map<String, String> r) -> r.getOrDefault(key, ""), Orders::compare);
        if (!key.isEmpty() && !"1".equals(c.str("sortItemAsk"))) by = by.reversed();
        rows.sort(by);
        rows.forEach(r -> r.remove("seq"));
        int size = c.str("pageSize").isEmpty() ? 1000 : Integer.parseInt(c.str("pageSize"));
        int from = Math.min(rows.size(), size * (c.str("pageNo").isEmpty() ? 0 : Integer.parseInt(c.str("pageNo"))));
        c.put("totalCount", String.valueOf(rows.size()));
        c.putList("openContractList", rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** Numbers as numbers, other text as text. */
    private static int compare(String x, String y) {
        try {
            return new BigDecimal(x).compareTo(new BigDecimal(y));
        } catch (NumberFormatException e) {
            return x.compareTo(y);
        }
    }

    private Orders() {
    }
}
