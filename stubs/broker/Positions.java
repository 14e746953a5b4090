package broker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import broker.Trading.Execution;
import broker.Trading.Order;

/**
 * Stand-in for the broker's position and execution messages: order/DoAllSettlementOrder (a market close
 * order for whatever each position can still be closed by, one per product and side), order/close/
 * ContractNettingOrder ({@link Trading#net}) and reference/GetExecutionList (the caller's executions,
 * newest first, filtered and paged, with the totals of all that match), all on {@link Trading}. Field
 * names are those of the app's message definitions (src/main/assets/message_def.json).
 */
final class Positions {

    static void register() {
        CommonGw.handle("order/DoAllSettlementOrder", Positions::closeAll);
        CommonGw.handle("order/close/ContractNettingOrder", Positions::net);
        CommonGw.handle("reference/GetExecutionList", Positions::executions);
    }

    private static void closeAll(CommonGw.Call c) {
        Trading t = Trading.of(c.state);
        synchronized (c.state) {
            Trading.Book b = t.book(c.account);
            Map<String, Order> orders = new LinkedHashMap<>();
            for (Trading.Position p : b.positions) {
                long n = t.possible(b, p);
                if (n <= 0) continue;
                Order o = orders.computeIfAbsent(p.pair + p.side, k -> new Order());
                o.pair = p.pair;
                o.side = Trading.BUY.equals(p.side) ? Trading.SELL : Trading.BUY;
                o.isClose = Trading.CLOSE;
                o.orderType = Trading.MARKET;
                o.expiration = t.expiration(Trading.TODAY, "", "");
                o.closes.add(new Trading.Closing(p.contractId, p.subNo, n));
                o.amount += n;
            }
            for (Order o : orders.values()) t.place(c.account, Trading.KIND_SINGLE, o);
        }
    }

    private static void net(CommonGw.Call c) {
        List<Trading.Closing> closes = new ArrayList<>();
        for (Map<String, String> r : c.list("contractNettingList")) {
            closes.add(new Trading.Closing(r.get("closeContractId"), Integer.parseInt(r.get("closeContractSubNo")),
                    new BigDecimal(r.get("organizeAmount")).longValue()));
        }
        try {
            Trading.of(c.state).net(c.account, c.str("openContractId"), Integer.parseInt(c.str("openContractSubNo")), closes);
        } catch (IllegalArgumentException e) {
            c.ng("OR-02001", "3", e.getMessage());
        }
    }

    private static void executions(CommonGw.Call c) {
        String from = c.str("fromExecutionYmdDate"), to = c.str("toExecutionYmdDate"), close = c.str("isCloseOrder"),
                side = c.str("buySellType"), type = c.str("productCurrencyType");
        List<Map<String, String>> rows = new ArrayList<>();
        BigDecimal pl = BigDecimal.ZERO, swap = BigDecimal.ZERO, fee = BigDecimal.ZERO;
        synchronized (c.state) {
            List<Execution> all = Trading.of(c.state).book(c.account).executions;
            for (int i = all.size() - 1; i >= 0; i--) {
                Execution e = all.get(i);
                BrokerState.Product p = c.state.products.get(e.pair);
                String ymd = e.executedAt.substring(0, 8);
                if (!from.isEmpty() && ymd.compareTo(from) < 0 || !to.isEmpty() && ymd.compareTo(to) > 0
                        || !close.isEmpty() && !close.equals(e.isClose) || !side.isEmpty() && !side.equals(e.side)
                        || !type.isEmpty() && !type.equals(p.type)) continue;
                boolean closing = Trading.CLOSE.equals(e.isClose);
                Map<String, String> r = new LinkedHashMap<>();
                r.put("cExecutionId", e.id);
                r.put("executionDatetime", e.executedAt);
                r.put("orderDatetime", e.orderedAt);
                r.put("currencyPair", e.pair);
                r.put("isCloseOrder", e.isClose);
                r.put("buySellType", e.side);
                r.put("executionAmount", String.valueOf(e.amount));
                r.put("specialExecutionType", e.specialType);
                r.put("orderType", e.orderType);
                r.put("executionPrice", p.fmt(e.price));
                r.put("contractPrice", closing ? p.fmt(e.contractPrice) : "");
                r.put("baseSettlePl", closing ? e.settlePl.toPlainString() : "");
                r.put("baseSwapPl", closing ? e.swapPl.toPlainString() : "");
                r.put("commissionAmount", e.commission.toPlainString());
                rows.add(r);
                pl = pl.add(e.settlePl);
                swap = swap.add(e.swapPl);
                fee = fee.add(e.commission);
            }
        }
        int size = c.str("pageSize").isEmpty() ? 1000 : Integer.parseInt(c.str("pageSize"));
        int start = Math.min(rows.size(), size * (c.str("pageNo").isEmpty() ? 0 : Integer.parseInt(c.str("pageNo"))));
        c.put("totalCount", String.valueOf(rows.size()));
        c.put("settlePlSummary", pl.toPlainString());
        c.put("swapPlSummary", swap.toPlainString());
        c.put("commissionAmountSummary", fee.toPlainString());
        c.putList("executionList", rows.subList(start, Math.min(rows.size(), start + size)));
    }

    private Positions() {
    }
}
