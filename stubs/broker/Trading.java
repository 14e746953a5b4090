package broker;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the broker's trading back office: the orders, executions and positions behind the order,
 * position and execution messages of the broker stand-in (BrokerServer). The message handlers (Orders,
 * OrderBook, Positions, Assets) read and change it; nothing here speaks the wire.
 * <p>
 * <b>Model.</b>
 * <ul>
 * <li>One Trading per BrokerState: {@link #of}. Each account has a {@link Book} ({@link #book}): its orders,
 * executions and positions, each list in the order things happened. Everything here is guarded by the
 * BrokerState's lock (the one the price ticks take): the public methods take it themselves; a handler that
 * reads a Book or changes an object directly wraps that in {@code synchronized (state)}.</li>
 * <li>Codes are the wire codes of FXConstCommon: side SELL "1" / BUY "2"; isClose new "0" / close "1";
 * orderType MARKET "1", LIMIT "2", STOP "3" (TRIGGLE), STOP_LIMIT "4" (TRIGGLE_PRICE), IOC "5";
 * expirationType TODAY "1", WEEKEND "2", NO_LIMIT "3", SPECIFY_TIME "4"; compositeType SINGLE "1", OCO1 "2",
 * OCO2 "3", IFD "4", THEN "5", THEN_OCO1 "6", THEN_OCO2 "7"; status WAITING "1", WORKING "2", EXECUTED "3",
 * CANCELLED "4", EXPIRED "5"; cancelReason CUSTOMER "1", OCO "2", EXPIRATION "3".</li>
 * <li>Prices are longs in units of 10^-priceUnit of their product, as BrokerState.Product's ({@link #parse},
 * {@link #fmt}); amounts are in units (lots x tradeRuleTradeUnit), as the app sends them.</li>
 * <li>{@link Order}: id (numeric text, unique), relayId (the IF order's id on every order of an IFD/IFO,
 * else ""), parentId (the IF order's id on THEN orders, else ""), ocoId (the partner of an OCO pair, else ""),
 * compositeType, status with cancelReason, version (1 when accepted, +1 on every event) and the history of
 * {@link Event}s. price is the limit price (LIMIT, STOP_LIMIT) or the stop price (STOP); trigger is the
 * trigger price (STOP, STOP_LIMIT; a trail moves it). A close order lists the positions it closes in
 * closes ({@link Closing}).</li>
 * <li>Placing ({@link #place}): kind SINGLE (one order), OCO (limit + stop), IFD (IF + THEN), IFO (IF +
 * THEN limit + THEN stop). Top orders become WORKING, THEN orders WAITING. What a position can still be
 * closed by is computed: {@link #possible} = its amount less what open close orders list (an OCO pair
 * counts once).</li>
 * <li>Matching: right after placing and on every price move of the product ({@link #onPrice}, hooked to
 * BrokerState's tick listeners), each WORKING order is checked. MARKET and IOC (streaming) fill at once;
 * LIMIT fills when the price reaches it (BUY: ask &lt;= price, SELL: bid &gt;= price); STOP when the price
 * crosses the trigger (BUY: ask &gt;= trigger, SELL: bid &lt;= trigger); a trail STOP first moves its trigger
 * after the price (SELL: bid - width if higher, BUY: ask + width if lower); STOP_LIMIT turns into a limit
 * order at price once the trigger is crossed (triggered). A fill is always whole, at the current price
 * (BUY at the ask, SELL at the bid).</li>
 * <li>A fill ({@link #fill}): a new order makes one {@link Execution} and one new {@link Position}; a close
 * order makes one Execution per listed position (contractPrice = the position's price, settlePl =
 * (close - open) x amount for a BUY position, the reverse for a SELL) and reduces it; a position at 0 is
 * removed.</li>
 * <li>Links: an OCO leg filling cancels its partner (reason OCO); an IF order filling makes its WAITING
 * children WORKING and makes them close the position it opened. {@link #cancel} and expiry also finish the
 * OCO partner and the children still WAITING.</li>
 * <li>Netting ({@link #net}): buy against sell positions of one product, without an order; executions of
 * specialType "5".</li>
 * <li>Expiry: TODAY ends with the front date, WEEKEND with the Friday of its week, SPECIFY_TIME at
 * expirationYmd+Hm, NO_LIMIT never; checked on every price move.</li>
 * </ul>
 */
public final class Trading {

    public static final String SELL = "1", BUY = "2", NEW = "0", CLOSE = "1";
    public static final String MARKET = "1", LIMIT = "2", STOP = "3", STOP_LIMIT = "4", IOC = "5";
    public static final String TODAY = "1", WEEKEND = "2", NO_LIMIT = "3", SPECIFY_TIME = "4";
    public static final String SINGLE = "1", OCO1 = "2", OCO2 = "3", IFD = "4", THEN = "5", THEN_OCO1 = "6",
            THEN_OCO2 = "7";
    public static final String WAITING = "1", WORKING = "2", EXECUTED = "3", CANCELLED = "4", EXPIRED = "5";
    public static final String BY_CUSTOMER = "1", BY_OCO = "2", BY_EXPIRATION = "3";
    /** Kinds of {@link #place}. */
    public static final String KIND_SINGLE = "SINGLE", KIND_OCO = "OCO", KIND_IFD = "IFD", KIND_IFO = "IFO";

    /** One order. Fields a handler sets before {@link #place}: pair, side, isClose, orderType, price, trigger, trail, trailWidth, amount, expirationType, expiration, closes. */
    public static class Order {
        public String id, relayId = "", parentId = "", ocoId = "", compositeType = SINGLE;
        public String account, pair, side, isClose = NEW, orderType;
        public long price, trigger, trailWidth;
        public boolean trail, triggered;
        public long amount, executedAmount, executionPrice;
        public String expirationType = TODAY;
        /** End of validity; null = no limit. */
        public LocalDateTime expiration;
        public String status, cancelReason = "";
        public int version;
        /** yyyyMMddHHmmss */
        public String orderedAt;
        public final List<Closing> closes = new ArrayList<>();
        public final List<Event> history = new ArrayList<>();

        public boolean isOpen() { return WAITING.equals(status) || WORKING.equals(status); }
    }

    /** A position a close order closes, and how much of it. */
    public static class Closing {
        public String contractId;
        public int subNo;
        public long amount;

        public Closing(String contractId, int subNo, long amount) {
            this.contractId = contractId;
            this.subNo = subNo;
            this.amount = amount;
        }
    }

    /** One entry of an order's status history: a snapshot after the event. */
    public static class Event {
        /** yyyyMMddHHmmss */
        public String at;
        /** 受付 accepted, 発注 activated, トリガー到達 triggered, トレール trail moved, 約定 executed, 取消 cancelled, 失効 expired (訂正 changed: the change handler's) */
        public String event;
        public String status, cancelReason, expirationType;
        public LocalDateTime expiration;
        public long price, trigger, amount, executedAmount, canceledAmount, executionPrice;
    }

    public static class Execution {
        public String id, orderId, account, pair, side, isClose, orderType, specialType = "";
        /** yyyyMMddHHmmss */
        public String executedAt, orderedAt;
        public long amount, price;
        /** The closed position's price (close), else 0. */
        public long contractPrice;
        /** The closed position's id (close), else the new one's. */
        public String contractId;
        public BigDecimal settlePl = BigDecimal.ZERO, swapPl = BigDecimal.ZERO, commission = BigDecimal.ZERO;
    }

    public static class Position {
        public String contractId, account, pair, side, orderId;
        public int subNo = 1;
        /** yyyyMMddHHmmss */
        public String executedAt;
        /** noSettledAmount; the closable amount is {@link Trading#possible}. */
        public long amount, price;
        public BigDecimal swap = BigDecimal.ZERO;
        public int version = 1;
        /** Creation order, to sort positions of the same second. */
        public long seq;
    }

    public static class Book {
        public final List<Order> orders = new ArrayList<>();
        public final List<Execution> executions = new ArrayList<>();
        public final List<Position> positions = new ArrayList<>();
    }

    private static final Map<BrokerState, Trading> ALL = new ConcurrentHashMap<>();

    public final BrokerState state;
    private final Map<String, Book> books = new ConcurrentHashMap<>();
    private long orderSeq = 10000000, executionSeq = 20000000, contractSeq = 30000000;

    private Trading(BrokerState state) {
        this.state = state;
        state.tickListeners.add(this::onPrice);
    }

    /** The trading state of a broker state, made on first use. */
    public static Trading of(BrokerState state) {
        return ALL.computeIfAbsent(state, Trading::new);
    }

    public Book book(BrokerState.Account a) {
        return books.computeIfAbsent(a.loginId, k -> new Book());
    }

    /** A price text of the pair ("150.123", commas allowed) in product units. */
    public long parse(String pair, String text) {
        return new BigDecimal(text.replace(",", "")).movePointRight(state.products.get(pair).priceUnit).longValue();
    }

    public String fmt(String pair, long price) {
        return state.products.get(pair).fmt(price);
    }

    public static String stamp(LocalDateTime t) {
        return t.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    /** The end of validity of an expiration type (ymd yyyyMMdd and hm HHmm for SPECIFY_TIME). */
    public LocalDateTime expiration(String type, String ymd, String hm) {
        return switch (type) {
            case TODAY -> state.frontDate.atTime(23, 59, 59);
            case WEEKEND -> state.frontDate.with(DayOfWeek.FRIDAY).atTime(23, 59, 59);
            case SPECIFY_TIME -> LocalDateTime.parse(ymd + hm, DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
            default -> null;
        };
    }

    public Position position(Book b, String contractId, int subNo) {
        for (Position p : b.positions) {
            if (p.contractId.equals(contractId) && p.subNo == subNo) return p;
        }
        return null;
    }

    /** The closable amount of a position: its amount less what the open close orders list (the second leg of an OCO pair does not count again). */
    public long possible(Book b, Position p) {
        long held = 0;
        for (Order o : b.orders) {
            if (!o.isOpen() || (o.compositeType.equals(OCO2) || o.compositeType.equals(THEN_OCO2)) && order(b, o.ocoId).isOpen()) continue;
            for (Closing c : o.closes) {
                if (c.contractId.equals(p.contractId) && c.subNo == p.subNo) held += c.amount;
            }
        }
        return p.amount - held;
    }

    public Order order(Book b, String id) {
        for (Order o : b.orders) {
            if (o.id.equals(id)) return o;
        }
        return null;
    }

    /**
     * Accepts the legs of one entry (kind SINGLE: 1 leg, OCO: limit + stop, IFD: IF + THEN, IFO: IF + THEN
     * limit + THEN stop), links them and matches them at once. Throws IllegalArgumentException (message
     * for the user) when a close order lists a position that is gone or can be closed by less than it
     * asks (both legs of a close OCO list the same positions); then nothing is kept.
     */
    public void place(BrokerState.Account a, String kind, Order... legs) {
        synchronized (state) {
            Book b = book(a);
            for (Closing c : legs[0].closes) {
                Position p = position(b, c.contractId, c.subNo);
                if (p == null || c.amount <= 0 || c.amount > possible(b, p)) {
                    throw new IllegalArgumentException("決済可能数量を超えています。");
                }
            }
            String now = stamp(LocalDateTime.now());
            for (Order o : legs) {
                o.id = String.valueOf(++orderSeq);
                o.account = a.loginId;
                o.orderedAt = now;
                o.status = WORKING;
            }
            switch (kind) {
                case KIND_OCO -> {
                    pair(legs[0], legs[1], OCO1, OCO2);
                }
                case KIND_IFD -> {
                    legs[0].compositeType = IFD;
                    child(legs[0], legs[1], THEN);
                }
                case KIND_IFO -> {
                    legs[0].compositeType = IFD;
                    child(legs[0], legs[1], THEN_OCO1);
                    child(legs[0], legs[2], THEN_OCO2);
                    pair(legs[1], legs[2], THEN_OCO1, THEN_OCO2);
                }
                default -> legs[0].compositeType = SINGLE;
            }
            for (Order o : legs) {
                b.orders.add(o);
                event(o, "受付");
            }
            match(b, state.products.get(legs[0].pair));
        }
    }

    private static void pair(Order x, Order y, String xType, String yType) {
        x.compositeType = xType;
        y.compositeType = yType;
        x.ocoId = y.id;
        y.ocoId = x.id;
    }

    private static void child(Order parent, Order c, String type) {
        c.compositeType = type;
        c.parentId = parent.id;
        c.relayId = parent.relayId = parent.id;
        c.isClose = CLOSE;
        c.status = WAITING;
    }

    /** Appends a history entry (a snapshot of the order) and bumps the version. */
    public void event(Order o, String what) {
        Event e = new Event();
        e.at = stamp(LocalDateTime.now());
        e.event = what;
        e.status = o.status;
        e.cancelReason = o.cancelReason;
        e.expirationType = o.expirationType;
        e.expiration = o.expiration;
        e.price = o.price;
        e.trigger = o.trigger;
        e.amount = o.amount;
        e.executedAmount = o.executedAmount;
        e.canceledAmount = CANCELLED.equals(o.status) || EXPIRED.equals(o.status) ? o.amount - o.executedAmount : 0;
        e.executionPrice = o.executionPrice;
        o.history.add(e);
        o.version++;
    }

    /** A price move of a product: expires, moves trails, triggers and fills the working orders of every account. */
    public void onPrice(BrokerState.Product p) {
        synchronized (state) {
            LocalDateTime now = LocalDateTime.now();
            for (Book b : books.values()) {
                for (Order o : new ArrayList<>(b.orders)) {
                    if (o.isOpen() && o.pair.equals(p.pair) && o.expiration != null && now.isAfter(o.expiration)) {
                        finish(b, o, EXPIRED, BY_EXPIRATION);
                    }
                }
                match(b, p);
            }
        }
    }

    /** Checks every WORKING order of the product once (an order made WORKING by a fill waits for the next move). */
    private void match(Book b, BrokerState.Product p) {
        List<Order> working = new ArrayList<>();
        for (Order o : b.orders) {
            if (WORKING.equals(o.status) && o.pair.equals(p.pair)) working.add(o);
        }
        for (Order o : working) {
            if (!WORKING.equals(o.status)) continue;
            boolean buy = BUY.equals(o.side);
            long now = buy ? p.ask() : p.bid;
            boolean go = switch (o.orderType) {
                case MARKET, IOC -> true;
                case LIMIT -> buy ? now <= o.price : now >= o.price;
                case STOP -> {
                    if (o.trail) {
                        long t = buy ? now + o.trailWidth : now - o.trailWidth;
                        if (buy ? t < o.trigger : t > o.trigger) {
                            o.trigger = t;
                            event(o, "トレール");
                        }
                    }
                    yield buy ? now >= o.trigger : now <= o.trigger;
                }
                case STOP_LIMIT -> {
                    if (!o.triggered && (buy ? now >= o.trigger : now <= o.trigger)) {
                        o.triggered = true;
                        event(o, "トリガー到達");
                    }
                    yield o.triggered && (buy ? now <= o.price : now >= o.price);
                }
                default -> false;
            };
            if (go) fill(b, o, now);
        }
    }

    /** Fills a working order whole at the price: executions, positions, then its OCO partner and children. */
    public void fill(Book b, Order o, long price) {
        String now = stamp(LocalDateTime.now());
        Position opened = null;
        if (o.closes.isEmpty()) {
            opened = new Position();
            opened.contractId = String.valueOf(++contractSeq);
            opened.seq = contractSeq;
            opened.account = o.account;
            opened.pair = o.pair;
            opened.side = o.side;
            opened.orderId = o.id;
            opened.executedAt = now;
            opened.amount = o.amount;
            opened.price = price;
            b.positions.add(opened);
            execution(b, o, now, o.amount, price, opened.contractId, 0, BigDecimal.ZERO);
        } else {
            int unit = state.products.get(o.pair).priceUnit;
            for (Closing c : o.closes) {
                Position p = position(b, c.contractId, c.subNo);
                if (p == null) continue;
                long diff = BUY.equals(p.side) ? price - p.price : p.price - price;
                execution(b, o, now, c.amount, price, p.contractId, p.price,
                        BigDecimal.valueOf(diff * c.amount, unit).stripTrailingZeros());
                p.amount -= c.amount;
                p.version++;
                if (p.amount <= 0) b.positions.remove(p);
            }
        }
        o.status = EXECUTED;
        o.executedAmount = o.amount;
        o.executionPrice = price;
        event(o, "約定");
        if (!o.ocoId.isEmpty()) {
            Order partner = order(b, o.ocoId);
            if (partner.isOpen()) finish(b, partner, CANCELLED, BY_OCO);
        }
        for (Order c : b.orders) {
            if (o.id.equals(c.parentId) && WAITING.equals(c.status)) {
                c.status = WORKING;
                if (opened != null) {
                    c.closes.add(new Closing(opened.contractId, opened.subNo, c.amount));
                }
                event(c, "発注");
            }
        }
    }

    private void execution(Book b, Order o, String now, long amount, long price, String contractId, long contractPrice,
            BigDecimal pl) {
        Execution e = new Execution();
        e.id = String.valueOf(++executionSeq);
        e.orderId = o.id;
        e.account = o.account;
        e.pair = o.pair;
        e.side = o.side;
        e.isClose = o.closes.isEmpty() ? NEW : CLOSE;
        e.orderType = o.orderType;
        e.executedAt = now;
        e.orderedAt = o.orderedAt;
        e.amount = amount;
        e.price = price;
        e.contractId = contractId;
        e.contractPrice = contractPrice;
        e.settlePl = pl;
        b.executions.add(e);
    }

    /**
     * Nets a position against opposite positions of its product (position netting): each closing takes its
     * amount off both at the first position's price, with one close Execution each (specialType "5", no
     * order): the first position's has no P/L, the other's (sell - buy) x amount. Throws
     * IllegalArgumentException (message for the user) when a position is gone, of another product or side,
     * or can be closed by less than asked; then nothing changes.
     */
    public void net(BrokerState.Account a, String contractId, int subNo, List<Closing> closes) {
        synchronized (state) {
            Book b = book(a);
            Position open = position(b, contractId, subNo);
            long sum = 0;
            for (Closing c : closes) {
                Position p = position(b, c.contractId, c.subNo);
                if (open == null || p == null || !p.pair.equals(open.pair) || p.side.equals(open.side) || c.amount <= 0
                        || c.amount > possible(b, p)) {
                    throw new IllegalArgumentException("整理できない建玉が含まれています。");
                }
                sum += c.amount;
            }
            if (open == null || sum > possible(b, open)) throw new IllegalArgumentException("決済可能数量を超えています。");
            String now = stamp(LocalDateTime.now());
            int unit = state.products.get(open.pair).priceUnit;
            for (Closing c : closes) {
                for (Position x : List.of(open, position(b, c.contractId, c.subNo))) {
                    Execution e = new Execution();
                    e.id = String.valueOf(++executionSeq);
                    e.orderId = "";
                    e.account = a.loginId;
                    e.pair = x.pair;
                    e.side = BUY.equals(x.side) ? SELL : BUY;
                    e.isClose = CLOSE;
                    e.orderType = "";
                    e.specialType = "5";
                    e.executedAt = e.orderedAt = now;
                    e.amount = c.amount;
                    e.price = open.price;
                    e.contractId = x.contractId;
                    e.contractPrice = x.price;
                    long diff = BUY.equals(x.side) ? open.price - x.price : x.price - open.price;
                    e.settlePl = BigDecimal.valueOf(diff * c.amount, unit).stripTrailingZeros();
                    b.executions.add(e);
                    x.amount -= c.amount;
                    x.version++;
                    if (x.amount <= 0) b.positions.remove(x);
                }
            }
        }
    }

    /** Cancels an open order at the customer's request, with its OCO partner and WAITING children. */
    public void cancel(BrokerState.Account a, Order o) {
        synchronized (state) {
            finish(book(a), o, CANCELLED, BY_CUSTOMER);
        }
    }

    /** Ends an open order (CANCELLED or EXPIRED) and its open OCO partner and children the same way. */
    public void finish(Book b, Order o, String status, String reason) {
        if (!o.isOpen()) return;
        o.status = status;
        o.cancelReason = reason;
        event(o, CANCELLED.equals(status) ? "取消" : "失効");
        if (!o.ocoId.isEmpty()) finish(b, order(b, o.ocoId), status, reason);
        for (Order c : new ArrayList<>(b.orders)) {
            if (o.id.equals(c.parentId)) finish(b, c, status, reason);
        }
    }
}
