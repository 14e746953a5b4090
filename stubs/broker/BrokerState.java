package broker;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the broker's back office: the in-memory state behind every answer of the broker stand-in
 * (BrokerServer). Seeded from broker-data.txt; prices move on a timer and each move is handed to the
 * tick listeners (WebRich push, live chart frames). Message handlers add their own state here.
 */
public class BrokerState {

    /** Failed logins in a row after which an account is locked. */
    static final int MAX_LOGIN_FAILURES = 5;

    public static class Account {
        public String loginId, password, tradingPassword, customerCode, isFifo;
        public boolean locked;
        /** Ids of the agreement documents this account has not agreed to yet (Login). */
        public final java.util.Set<String> unagreedDocuments = new java.util.LinkedHashSet<>();
        public int failures;
        /** The account's margin group (Assets; null = the first) and seed deposits {days before the front date, yen}. */
        public String marginGroup;
        public final List<long[]> deposits = new ArrayList<>();
    }

    /** A product; prices are integers in units of 10^-priceUnit. */
    public static class Product {
        public String pair, name, type, tradeUnit, sortOrder, tradeCode, bidCode, tickPrice;
        public int priceUnit;
        public long bid, spread, tick, open, high, low, prevSettle, volume;
        /** Quote amounts (lots) offered at the bid and at the ask; they change with every move. */
        public long bidAmount = 100, askAmount = 100;

        public long ask() { return bid + spread; }
        public long last() { return bid + spread / 2; }
        public String fmt(long price) { return BigDecimal.valueOf(price, priceUnit).toPlainString(); }
    }

    /** A body POSTed to /fraud-alert/... */
    public record FraudAlert(String path, String body) {}

    /** An agreement document; dates are yyyyMMdd. */
    public record Document(String id, String categoryName, String readingStart, String apply) {}

    public volatile String appVersion;
    /** Served as loginReject in the remote config: true makes the app show the maintenance dialog at login. */
    public volatile boolean loginReject;
    public final Map<String, Document> documents = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Margin groups (Assets): id -> required margin of a lot in percent of its notional. */
    public final Map<String, BigDecimal> marginGroups = new LinkedHashMap<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    /** Pairs the chart offers that the broker does not list (no trade): their prices move and are charted. */
    public final Map<String, Product> chartPairs = new LinkedHashMap<>();
    /** tether pair -> {tradeCode, bidCode, contract pair, the tether's price unit} */
    public final Map<String, String[]> tethers = new LinkedHashMap<>();
    /** CommonGW session id (JSESSIONID cookie) -> account */
    public final Map<String, Account> sessions = new ConcurrentHashMap<>();
    public final List<FraudAlert> fraudAlerts = new CopyOnWriteArrayList<>();
    public final LocalDate frontDate;
    final List<Consumer<Product>> tickListeners = new CopyOnWriteArrayList<>();
    /** Set while the chart file server is down (no tfxreset.csv, no history files). */
    public volatile boolean chartServerDown;
    private final Random random = new Random();

    public BrokerState(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.isBlank() || line.startsWith("#")) continue;
            switch (f[0]) {
                case "appVersion" -> appVersion = f[1];
                case "account" -> {
                    Account a = new Account();
                    a.loginId = f[1]; a.password = f[2]; a.tradingPassword = f[3]; a.customerCode = f[4];
                    a.isFifo = f[5]; a.locked = f[6].equals("1");
                    accounts.put(a.loginId, a);
                }
                case "product", "chartPair" -> {
                    Product p = new Product();
                    p.pair = f[1]; p.name = f[2]; p.type = f[3]; p.priceUnit = Integer.parseInt(f[4]);
                    p.tradeUnit = f[5]; p.sortOrder = f[6]; p.tradeCode = f[7]; p.bidCode = f[8];
                    p.bid = p.open = p.high = p.low = p.prevSettle = Long.parseLong(f[9]);
                    p.spread = Long.parseLong(f[10]); p.tick = Long.parseLong(f[11]); p.tickPrice = f[12];
                    (f[0].equals("product") ? products : chartPairs).put(p.pair, p);
                }
                case "tether" -> tethers.put(f[1], new String[] {f[2], f[3], f[4], f[5]});
                case "document" -> {
                    documents.put(f[1], new Document(f[1], f[2], f[3], f[4]));
                    for (String id : f[5].split(",")) accounts.get(id).unagreedDocuments.add(f[1]);
                }
                case "marginGroup" -> marginGroups.put(f[1], new BigDecimal(f[2]));
                case "funds" -> {
                    Account a = accounts.get(f[1]);
                    a.marginGroup = f[2];
                    for (String x : f[3].split(",")) {
                        String[] dy = x.split(":");
                        a.deposits.add(new long[] {Long.parseLong(dy[0]), Long.parseLong(dy[1])});
                    }
                }
                default -> throw new IOException("unknown line in " + dataFile + ": " + line);
            }
        }
        LocalDate d = LocalDate.now();
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) d = d.plusDays(1);
        frontDate = d;
    }

    /** Checks a login; returns null when it is accepted, else the error code (a wrong password counts towards the lock). */
    public synchronized String checkLogin(String loginId, String password) {
        Account a = accounts.get(loginId);
        if (a != null && a.locked) return "NH-04002";
        if (a == null || !a.password.equals(password)) {
            if (a != null && ++a.failures >= MAX_LOGIN_FAILURES) a.locked = true;
            return "NH-04001";
        }
        a.failures = 0;
        return null;
    }

    public String newSession(Account a) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, a);
        return id;
    }

    /**
     * The product, side (true = trade price) and price unit of the chart behind a chart request code; tether
     * codes give their contract, with the tether's unit.
     */
    public synchronized Object[] chartProduct(String code) {
        for (Product p : chartedProducts()) {
            if (p.tradeCode.equals(code) || p.bidCode.equals(code)) return new Object[] {p, p.tradeCode.equals(code), p.priceUnit};
        }
        for (String[] t : tethers.values()) {
            if (t[0].equals(code) || t[1].equals(code)) return new Object[] {products.get(t[2]), t[0].equals(code), Integer.parseInt(t[3])};
        }
        return null;
    }

    /** Moves every price by a few ticks and tells the listeners. */
    void tick() {
        List<Product> moved = new ArrayList<>();
        synchronized (this) {
            for (Product p : chartedProducts()) {
                p.bid = Math.max(p.tick, p.bid + p.tick * (random.nextInt(7) - 3));
                p.high = Math.max(p.high, p.last());
                p.low = Math.min(p.low, p.last());
                p.volume += 1 + random.nextInt(20);
                p.bidAmount = 10 * (1 + random.nextInt(30));
                p.askAmount = 10 * (1 + random.nextInt(30));
                moved.add(p);
            }
        }
        for (Product p : moved) {
            for (Consumer<Product> l : tickListeners) l.accept(p);
        }
    }

    public static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    /** The listed products, then the chart-only pairs: every price that moves. */
    synchronized List<Product> chartedProducts() {
        List<Product> all = new ArrayList<>(products.values());
        all.addAll(chartPairs.values());
        return all;
    }

    public List<Product> productList() {
        synchronized (this) {
            return Collections.unmodifiableList(new ArrayList<>(products.values()));
        }
    }
}
