package broker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import broker.Trading.Order;

/**
 * Stand-in for the broker's order query and order maintenance messages, from the orders {@link Trading} holds:
 * reference/GetOrderList (the caller's orders, filtered, newest entry first, the legs of one entry together),
 * reference/GetOrderStateHistory (an order's status history, the positions it closes, its parent and children),
 * order/neworder/GetRelayOrderList (the orders of one IFD/IFO), order/change/ChangeOrder (quantity, price or
 * trigger, validity of an open order) and order/cancel/CancelOrder (an open order with its OCO partner and
 * children). Change and cancel check the order's version (a stale one is refused) and bump it.
 */
final class OrderBook {

    static void register() {
        CommonGw.handle("reference/GetOrderList", OrderBook::orderList);
        CommonGw.handle("reference/GetOrderStateHistory", OrderBook::stateHistory);
        CommonGw.handle("order/neworder/GetRelayOrderList", OrderBook::relayOrders);
        CommonGw.handle("order/change/ChangeOrder", OrderBook::change);
        CommonGw.handle("order/cancel/CancelOrder", OrderBook::cancel);
    }

    /** The entry an order belongs to: the IF order of an IFD/IFO, the first leg of an OCO, else the order itself. */
    private static String entryId(Order o) {
        return !o.relayId.isEmpty() ? o.relayId : Trading.OCO2.equals(o.compositeType) ? o.ocoId : o.id;
    }

    private static boolean changeable(Order o) {
        return o.isOpen() && !Trading.MARKET.equals(o.orderType) && !Trading.IOC.equals(o.orderType);
    }

    /** Filters: relayOrderId, productId, productCurrencyType, buySellType, isCloseOrder, from/toOrderYmdDate, orderStatusTypeList; paged. */
    private static void orderList(CommonGw.Call c) {
        Trading t = Trading.of(c.state);
        List<String> statuses = c.list("orderStatusTypeList").stream().map(r -> r.get("orderStatusType")).toList();
        String pair = c.str("productId").replace("SPOT_", ""), from = c.str("fromOrderYmdDate"), to = c.str("toOrderYmdDate");
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (c.state) {
            List<Order> orders = new ArrayList<>(t.book(c.account).orders);
            orders.sort(Comparator.comparing((Order o) -> Long.parseLong(entryId(o))).reversed()
                    .thenComparing(o -> Long.parseLong(o.id)));
            for (Order o : orders) {
                BrokerState.Product p = c.state.products.get(o.pair);
                String day = o.orderedAt.substring(0, 8);
                if (!c.str("relayOrderId").isEmpty() && !c.str("relayOrderId").equals(o.relayId)
                        || !pair.isEmpty() && !pair.equals(o.pair)
                        || !c.str("productCurrencyType").isEmpty() && !c.str("productCurrencyType").equals(p.type)
                        || !c.str("buySellType").isEmpty() && !c.str("buySellType").equals(o.side)
                        || !c.str("isCloseOrder").isEmpty() && !c.str("isCloseOrder").equals(o.isClose)
                        || !from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0
                        || !statuses.isEmpty() && !statuses.contains(o.status)) continue;
                Map<String, String> r = new LinkedHashMap<>();
                r.put("cOrderId", o.id);
                r.put("compositeOrderId", entryId(o));
                r.put("relayOrderId", o.relayId);
                r.put("currencyPair", o.pair);
                r.put("compositeType", o.compositeType);
                r.put("trailType", o.trail ? "1" : "");
                r.put("buySellType", o.side);
                r.put("isCloseOrder", o.isClose);
                r.put("orderType", o.orderType);
                r.put("orderPrice", o.price == 0 ? "" : p.fmt(o.price));
                r.put("triggerPrice", Trading.STOP.equals(o.orderType) || Trading.STOP_LIMIT.equals(o.orderType) ? p.fmt(o.trigger) : "");
                r.put("orderAmount", String.valueOf(o.amount));
                r.put("executionAmount", o.executedAmount == 0 ? "" : String.valueOf(o.executedAmount));
                r.put("orderStatusType", o.status);
                r.put("cancelReasonType", o.cancelReason);
                r.put("trailWidth", o.trail ? p.fmt(o.trailWidth) : "");
                r.put("trailStartPrice", o.trail ? p.fmt(o.history.get(0).trigger) : "");
                r.put("expirationType", o.expirationType);
                r.put("expirationDatetime", o.expiration == null ? "" : Trading.stamp(o.expiration));
                r.put("orderDatetime", o.orderedAt);
                r.put("canUpdate", changeable(o) ? "1" : "0");
                r.put("canCancel", changeable(o) ? "1" : "0");
                r.put("version", String.valueOf(o.version));
                rows.add(r);
            }
        }
        page(c, "orderList", rows);
    }

    /** pageSize / pageNo (0-based) of the rows, with totalCount. */
    private static void page(CommonGw.Call c, String name, List<Map<String, String>> rows) {
        int size = c.str("pageSize").isEmpty() ? 1000 : Integer.parseInt(c.str("pageSize"));
        int from = Math.min(rows.size(), size * (c.str("pageNo").isEmpty() ? 0 : Integer.parseInt(c.str("pageNo"))));
        c.put("totalCount", String.valueOf(rows.size()));
        c.putList(name, rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** COrderId: orderStatusHistList (one row an event), contractList (the positions it closes), parentOrderList, childrenOrderList. */
    private static void stateHistory(CommonGw.Call c) {
        Trading t = Trading.of(c.state);
        List<Map<String, String>> hist = new ArrayList<>(), contracts = new ArrayList<>(), parents = new ArrayList<>(),
                children = new ArrayList<>();
        synchronized (c.state) {
            Trading.Book b = t.book(c.account);
            Order o = t.order(b, c.str("COrderId"));
            if (o == null) {
                c.ng("OR-02001", "3", "該当する注文がありません。");
                return;
            }
            BrokerState.Product p = c.state.products.get(o.pair);
            for (Trading.Event e : o.history) {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("COrderId", o.id);
                r.put("lastUpdateDatetime", e.at);
                r.put("event", e.event);
                r.put("orderStatusType", e.status);
                r.put("cancelReasonType", e.cancelReason);
                r.put("price", p.fmt(Trading.STOP.equals(o.orderType) ? e.trigger : e.price));
                r.put("executionPrice", e.executionPrice == 0 ? "" : p.fmt(e.executionPrice));
                r.put("canceledAmount", String.valueOf(e.canceledAmount));
                r.put("orderAmount", String.valueOf(e.amount));
                r.put("executionAmount", String.valueOf(e.executedAmount));
                r.put("expirationType", e.expirationType);
                r.put("expirationDatetime", e.expiration == null ? "" : Trading.stamp(e.expiration));
                r.put("memo", "");
                hist.add(r);
            }
            for (Trading.Closing x : o.closes) {
                Trading.Position pos = t.position(b, x.contractId, x.subNo);
                // a position closed in full is gone: its opening execution still tells when, which side and at what price
                Trading.Execution open = b.executions.stream()
                        .filter(e -> Trading.NEW.equals(e.isClose) && e.contractId.equals(x.contractId)).findFirst().orElse(null);
                Map<String, String> r = new LinkedHashMap<>();
                r.put("fxCContractPK", x.contractId + "-" + x.subNo);
                r.put("executionDateTime", pos != null ? pos.executedAt : open.executedAt);
                r.put("buySellType", pos != null ? pos.side : open.side);
                r.put("executionPrice", p.fmt(pos != null ? pos.price : open.price));
                r.put("possibleOrderAmount", String.valueOf(pos != null ? t.possible(b, pos) : 0));
                contracts.add(r);
            }
            if (!o.parentId.isEmpty()) parents.add(Map.of("cOrderId", o.parentId));
            for (Order x : b.orders) {
                if (o.id.equals(x.parentId)) children.add(Map.of("cOrderId", x.id));
            }
        }
        c.putList("orderStatusHistList", hist);
        c.putList("contractList", contracts);
        c.putList("parentOrderList", parents);
        c.putList("childrenOrderList", children);
    }

    /** searchRelayOrderId: the orders of that IFD/IFO, paged. */
    private static void relayOrders(CommonGw.Call c) {
        Trading t = Trading.of(c.state);
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (c.state) {
            for (Order o : t.book(c.account).orders) {
                if (o.relayId.isEmpty() || !o.relayId.equals(c.str("searchRelayOrderId"))) continue;
                BrokerState.Product p = c.state.products.get(o.pair);
                Map<String, String> r = new LinkedHashMap<>();
                r.put("cOrderId", o.id);
                r.put("productName", p.name);
                r.put("isCloseOrder", o.isClose);
                r.put("trailType", o.trail ? "1" : "");
                r.put("compositeType", o.compositeType);
                r.put("buySellType", o.side);
                r.put("orderType", o.orderType);
                r.put("orderPrice", o.price == 0 ? "" : p.fmt(o.price));
                r.put("orderAmount", String.valueOf(o.amount));
                r.put("parentOrderId", o.parentId);
                rows.add(r);
            }
        }
        page(c, "orderList", rows);
    }

    /** The open order of the id at the version given, else null with the reply's error set. */
    private static Order current(CommonGw.Call c, Trading t, String id, String version) {
        Order o = t.order(t.book(c.account), id);
        if (o == null || !changeable(o)) {
            c.ng("OR-03001", "3", "この注文は変更・取消できません。");
            return null;
        }
        if (!String.valueOf(o.version).equals(version)) {
            c.ng("OR-03002", "3", "注文が更新されています。<br>再度ご確認ください。");
            return null;
        }
        return o;
    }

    /**
     * orderId, version; orderAmount; orderPrice (the limit price of a LIMIT, the trigger of a STOP or STOP_LIMIT;
     * "" keeps it); expirationType (+ expirationYmd, expirationHm). A close order's new quantity is spread over its
     * positions, each up to what it can still be closed by. Then the order is matched at once.
     */
    private static void change(CommonGw.Call c) {
        Trading t = Trading.of(c.state);
        synchronized (c.state) {
            Order o = current(c, t, c.str("orderId"), c.str("version"));
            if (o == null) return;
            Trading.Book b = t.book(c.account);
            long amount = new BigDecimal(c.str("orderAmount")).longValue();
            if (amount <= 0) {
                c.ng("OR-01003", "3", "数量を入力してください。");
                return;
            }
            if (!o.closes.isEmpty() && amount != o.amount) {
                long left = amount;
                List<Trading.Closing> spread = new ArrayList<>();
                for (Trading.Closing x : o.closes) {
                    Trading.Position p = t.position(b, x.contractId, x.subNo);
                    long take = p == null ? 0 : Math.min(left, t.possible(b, p) + x.amount);
                    if (take > 0) spread.add(new Trading.Closing(x.contractId, x.subNo, take));
                    left -= take;
                }
                if (left > 0) {
                    c.ng("OR-01001", "3", "決済可能数量を超えています。");
                    return;
                }
                o.closes.clear();
                o.closes.addAll(spread);
            }
            o.amount = amount;
            String price = c.str("orderPrice");
            if (!price.isEmpty()) {
                long v = t.parse(o.pair, price);
                if (Trading.LIMIT.equals(o.orderType)) o.price = v;
                else o.trigger = v;
                if (Trading.STOP.equals(o.orderType)) o.price = v;
            }
            if (!c.str("expirationType").isEmpty()) {
                o.expirationType = c.str("expirationType");
                o.expiration = t.expiration(o.expirationType, c.str("expirationYmd"), c.str("expirationHm"));
            }
            t.event(o, "訂正");
            t.onPrice(c.state.products.get(o.pair));
        }
    }

    /** orderList[orderId, version]: cancels each with its OCO partner and children. */
    private static void cancel(CommonGw.Call c) {
        Trading t = Trading.of(c.state);
        synchronized (c.state) {
            List<Order> orders = new ArrayList<>();
            for (Map<String, String> r : c.list("orderList")) {
                Order o = current(c, t, r.get("orderId"), r.get("version"));
                if (o == null) return;
                orders.add(o);
            }
            for (Order o : orders) t.cancel(c.account, o);
        }
    }

    private OrderBook() {
    }
}
