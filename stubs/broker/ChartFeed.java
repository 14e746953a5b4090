package broker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.LongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the broker's OVAL chart servers: history files of 103-byte records (the completed bars of
 * the stand-in's own price history, then the ZZZZZZZZ row giving the start of the current bar, where
 * live data resumes), tfxreset.csv (tether codes mapped onto their contract), and the live TCP feed
 * (128-byte REQ/DEL frames in, a 152-byte "241" notice of the current bar per subscription on every
 * price move, an ERR frame for an unknown user or code). The price history is recorded as one-minute
 * bars from the start of the stand-in on; the bars before it are a fixed walk back from the starting
 * price (the same for every request of a code and period). While {@link BrokerState#chartServerDown}
 * is set, tfxreset.csv and the history files are not served.
 */
final class ChartFeed {

    private static final Pattern FILE = Pattern.compile("([0-9A-Z]{6})_(01|05|15|30|60|2H|4H|DY|WK|MN)([1-4]?)\\.dat");
    private static final int BARS_PER_FILE = 100;

    private final BrokerState state;
    private final LocalDateTime started = LocalDateTime.now();
    /** One-minute bars of each product's bid since the start, oldest first. */
    private final Map<BrokerState.Product, List<Ohlc>> minutes = new ConcurrentHashMap<>();

    ChartFeed(BrokerState state) {
        this.state = state;
        for (BrokerState.Product p : state.chartedProducts()) record(p);
        state.tickListeners.add(this::record);
    }

    /** A bar: its start, open, high, low, close and volume (the number of price moves). */
    private static final class Ohlc {
        final LocalDateTime t;
        long o, h, l, c, v;

        Ohlc(LocalDateTime t, long o, long h, long l, long c, long v) {
            this.t = t; this.o = o; this.h = h; this.l = l; this.c = c; this.v = v;
        }
    }

    private void record(BrokerState.Product p) {
        LocalDateTime t = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        List<Ohlc> list = minutes.computeIfAbsent(p, k -> new ArrayList<>());
        long price;
        synchronized (state) {
            price = p.bid;
        }
        synchronized (list) {
            Ohlc m = list.isEmpty() ? null : list.get(list.size() - 1);
            if (m == null || !m.t.equals(t)) {
                list.add(new Ohlc(t, price, price, price, price, 1));
            } else {
                m.h = Math.max(m.h, price);
                m.l = Math.min(m.l, price);
                m.c = price;
                m.v++;
            }
        }
    }

    /** The recorded bars of the period, oldest first, the current one last; offset is added to prices. */
    private List<Ohlc> recorded(BrokerState.Product p, String period, long offset) {
        List<Ohlc> out = new ArrayList<>();
        List<Ohlc> list = minutes.get(p);
        synchronized (list) {
            for (Ohlc m : list) {
                LocalDateTime t = barStart(m.t, period);
                Ohlc b = out.isEmpty() ? null : out.get(out.size() - 1);
                if (b == null || !b.t.equals(t)) {
                    out.add(new Ohlc(t, m.o + offset, m.h + offset, m.l + offset, m.c + offset, m.v));
                } else {
                    b.h = Math.max(b.h, m.h + offset);
                    b.l = Math.min(b.l, m.l + offset);
                    b.c = m.c + offset;
                    b.v += m.v;
                }
            }
        }
        return out;
    }

    String tfxReset() {
        if (state.chartServerDown) return null;
        String from = state.frontDate.minusDays(30).format(DateTimeFormatter.BASIC_ISO_DATE);
        String to = state.frontDate.plusDays(30).format(DateTimeFormatter.BASIC_ISO_DATE);
        StringBuilder sb = new StringBuilder();
        for (String[] t : state.tethers.values()) {
            BrokerState.Product c = state.products.get(t[2]);
            sb.append(t[0]).append(',').append(c.tradeCode).append(",,").append(from).append(",000000,,").append(to).append(",235959\n");
            sb.append(t[1]).append(',').append(c.bidCode).append(",,").append(from).append(",000000,,").append(to).append(",235959\n");
        }
        return sb.toString();
    }

    /** The history file of that name, or null for an unknown code or period. */
    byte[] history(String name) {
        Matcher m = FILE.matcher(name);
        Object[] pt = m.matches() && !state.chartServerDown ? state.chartProduct(m.group(1)) : null;
        if (pt == null) return null;
        BrokerState.Product p = (BrokerState.Product) pt[0];
        String period = m.group(2);
        int index = m.group(3).isEmpty() ? 1 : Integer.parseInt(m.group(3));
        int n = BARS_PER_FILE * index;
        long offset = (Boolean) pt[1] ? p.spread / 2 : 0;
        // a tether's file is on the tether's unit: the contract's prices, rounded
        double div = Math.pow(10, p.priceUnit - (Integer) pt[2]);
        LongFunction<String> px = v -> num(Math.round(v / div));
        LocalDateTime current = barStart(LocalDateTime.now(), period);
        List<Ohlc> bars = recorded(p, period, offset);
        bars.removeIf(b -> !b.t.isBefore(current));
        // the bars before the start: a walk back from the starting price, the same on every request
        LocalDateTime anchor = barStart(started, period);
        Random rnd = new Random((m.group(1) + period).hashCode());
        long price = p.open + offset;
        for (int d = 1; bars.size() < n; d++) {
            long open = Math.max(p.tick, price + p.tick * (rnd.nextInt(9) - 4));
            long high = Math.max(open, price) + p.tick * rnd.nextInt(3);
            long low = Math.max(p.tick, Math.min(open, price) - p.tick * rnd.nextInt(3));
            bars.add(0, new Ohlc(step(anchor, period, -d), open, high, low, price, 1 + rnd.nextInt(500)));
            price = open;
        }
        StringBuilder sb = new StringBuilder();
        for (Ohlc b : bars.subList(bars.size() - n, bars.size() - n + BARS_PER_FILE)) {
            sb.append(date(b.t)).append(time(b.t)).append(px.apply(b.o)).append(px.apply(b.h)).append(px.apply(b.l))
                    .append(px.apply(b.c)).append(px.apply(b.c + p.spread - offset)).append(num(0)).append(px.apply(b.c - offset)).append(num(0))
                    .append(num(b.v)).append(num(b.v * 10)).append("        \n");
        }
        sb.append("ZZZZZZZZ").append(time(current)).append(date(current));
        for (int k = 0; k < 9; k++) sb.append("99999999");
        sb.append("        \n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** One live-feed connection: REQ adds a subscription, DEL drops the code's subscriptions. */
    void serveLive(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        Map<String, Bar> subs = new ConcurrentHashMap<>();
        Consumer<BrokerState.Product> listener = p -> {
            for (Bar b : subs.values()) {
                if (b.product == p) send(out, b.update());
            }
        };
        state.tickListeners.add(listener);
        try {
            byte[] len;
            while ((len = in.readNBytes(4)).length == 4) {
                int n = Integer.parseInt(new String(len, StandardCharsets.US_ASCII));
                String f = new String(len, StandardCharsets.US_ASCII) + new String(in.readNBytes(n - 4), StandardCharsets.US_ASCII);
                if (n < 37 || f.length() < n) break;
                String type = f.substring(4, 7), user = f.substring(7, 23).trim(), code = f.substring(23, 29).trim();
                if (type.equals("DEL")) {
                    subs.values().removeIf(b -> b.code.equals(code));
                } else if (type.equals("REQ")) {
                    Object[] pt = state.chartProduct(code);
                    if (!user.endsWith("CFDA") || !state.accounts.containsKey(user.substring(0, user.length() - 4))) {
                        send(out, err(user, "00000001"));
                    } else if (pt == null) {
                        send(out, err(user, "00000002"));
                    } else {
                        Bar b = new Bar(code, f.substring(35, 37), (BrokerState.Product) pt[0], (Boolean) pt[1]);
                        subs.put(code + b.period, b);
                        send(out, b.update());
                    }
                }
            }
        } finally {
            state.tickListeners.remove(listener);
        }
    }

    /** One subscription: the current bar of the code and period, from the recorded price history. */
    private final class Bar {
        final String code, period;
        final BrokerState.Product product;
        final boolean trade;

        Bar(String code, String period, BrokerState.Product product, boolean trade) {
            this.code = code;
            this.period = period;
            this.product = product;
            this.trade = trade;
        }

        String update() {
            long offset = trade ? product.spread / 2 : 0;
            List<Ohlc> bars = recorded(product, period, offset);
            Ohlc b = bars.get(bars.size() - 1);
            synchronized (state) {
                return "0152241" + String.format("%-6s", code) + "NNNNNN" + period + date(b.t) + time(b.t)
                        + num(b.o) + num(b.h) + num(b.l) + num(b.c) + num(product.ask()) + num(0) + num(product.bid)
                        + num(0) + num(product.prevSettle) + num(b.v) + num(product.volume) + num(0)
                        + state.frontDate.format(DateTimeFormatter.BASIC_ISO_DATE) + num(0) + "    \n";
            }
        }
    }

    private static String err(String user, String infoNum) {
        return String.format("0128ERR%-16s%s%-96s\n", user, infoNum, "");
    }

    private static void send(OutputStream out, String frame) {
        synchronized (out) {
            try {
                out.write(frame.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                // the reader side ends the connection
            }
        }
    }

    private static int minutes(String period) {
        return switch (period) {
            case "2H" -> 120;
            case "4H" -> 240;
            default -> Integer.parseInt(period);
        };
    }

    static LocalDateTime barStart(LocalDateTime t, String period) {
        LocalDateTime day = t.toLocalDate().atStartOfDay();
        return switch (period) {
            case "DY" -> day;
            case "WK" -> day.minusDays(t.getDayOfWeek().getValue() - 1);
            case "MN" -> day.withDayOfMonth(1);
            default -> day.plusMinutes((t.getHour() * 60 + t.getMinute()) / minutes(period) * minutes(period));
        };
    }

    static LocalDateTime step(LocalDateTime t, String period, int n) {
        return switch (period) {
            case "DY" -> t.plusDays(n);
            case "WK" -> t.plusWeeks(n);
            case "MN" -> t.plusMonths(n);
            default -> t.plusMinutes((long) n * minutes(period));
        };
    }

    private static String date(LocalDateTime t) {
        return t.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static String time(LocalDateTime t) {
        return t.format(DateTimeFormatter.ofPattern("HHmmss"));
    }

    private static String num(long v) {
        return String.format("%08d", v);
    }
}
