package broker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the broker's OVAL chart servers: history files of 103-byte records (bars leading up to the
 * current price of the product behind the request code, then the ZZZZZZZZ row giving the start of the
 * current bar, where live data resumes), tfxreset.csv (tether codes mapped onto their contract), and the
 * live TCP feed (128-byte REQ/DEL frames in, a 152-byte "241" bar notice per subscription on every price
 * move, an ERR frame for an unknown user or code).
 */
final class ChartFeed {

    private static final Pattern FILE = Pattern.compile("([0-9A-Z]{6})_(01|05|15|30|60|2H|4H|DY|WK|MN)([1-4]?)\\.dat");
    private static final int BARS_PER_FILE = 100;

    private final BrokerState state;

    ChartFeed(BrokerState state) {
        this.state = state;
    }

    String tfxReset() {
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
        Object[] pt = m.matches() ? state.chartProduct(m.group(1)) : null;
        if (pt == null) return null;
        BrokerState.Product p = (BrokerState.Product) pt[0];
        String period = m.group(2);
        int index = m.group(3).isEmpty() ? 1 : Integer.parseInt(m.group(3));
        int n = BARS_PER_FILE * index;
        long price;
        synchronized (state) {
            price = (Boolean) pt[1] ? p.last() : p.bid;
        }
        LocalDateTime current = barStart(LocalDateTime.now(), period);
        Random rnd = new Random((m.group(1) + period).hashCode());
        long[][] bars = new long[n][];
        for (int j = n - 1; j >= 0; j--) {
            long open = Math.max(p.tick, price + p.tick * (rnd.nextInt(9) - 4));
            long high = Math.max(open, price) + p.tick * rnd.nextInt(3);
            long low = Math.max(p.tick, Math.min(open, price) - p.tick * rnd.nextInt(3));
            bars[j] = new long[] {open, high, low, price, 1 + rnd.nextInt(500)};
            price = open;
        }
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < BARS_PER_FILE; j++) {
            LocalDateTime t = step(current, period, j - n);
            long[] b = bars[j];
            sb.append(date(t)).append(time(t)).append(num(b[0])).append(num(b[1])).append(num(b[2]))
                    .append(num(b[3])).append(num(b[3] + p.spread)).append(num(0)).append(num(b[3])).append(num(0))
                    .append(num(b[4])).append(num(b[4] * 10)).append("        \n");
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

    /** The bar of one subscription, built from the moves since its start. */
    private final class Bar {
        final String code, period;
        final BrokerState.Product product;
        final boolean trade;
        LocalDateTime start;
        long open, high, low, close, volume;

        Bar(String code, String period, BrokerState.Product product, boolean trade) {
            this.code = code;
            this.period = period;
            this.product = product;
            this.trade = trade;
        }

        String update() {
            LocalDateTime now = barStart(LocalDateTime.now(), period);
            synchronized (state) {
                long price = trade ? product.last() : product.bid;
                if (!now.equals(start)) {
                    start = now;
                    open = high = low = price;
                    volume = 0;
                }
                high = Math.max(high, price);
                low = Math.min(low, price);
                close = price;
                volume++;
                return "0152241" + String.format("%-6s", code) + "NNNNNN" + period + date(start) + time(start)
                        + num(open) + num(high) + num(low) + num(close) + num(product.ask()) + num(0) + num(product.bid)
                        + num(0) + num(product.prevSettle) + num(1) + num(volume) + num(0)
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
