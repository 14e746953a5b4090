package broker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the broker's account-money and market-reference messages: the margin status
 * (reference/GetAccountMargin), the margin groups and their required margins (account/GetLeverageCourseList,
 * market/GetFxCMarginProductMasterList), the daily bars (market/GetDailyBarDataList), the business-day calendar
 * with interest and dividends (market/GetProdOpeCalendarListWithSwapAmount), the deposit/withdrawal history
 * (asset/GetCashBalanceInfoList) and withdrawals (asset/GetWithdrawalLimit, GetWithdrawalList,
 * RequestFxCWithdrawal, CancelFxCWithdrawal).
 * <p>
 * Rules (all amounts in yen, a lot = tradeRuleTradeUnit units, notional of a lot = price x unit):
 * <ul>
 * <li>Business days are Monday to Friday. Each product's settlement prices before the front date are a walk
 * (seeded by the pair) back from its prevSettle, which is the previous business day's; the front date has
 * only its latest trade price so far. A day's spot (settle) date is the next business day.</li>
 * <li>Required margin of a lot in a margin group (BrokerState.marginGroups): that percent of the notional at
 * the last settlement, rounded up to 100 yen.</li>
 * <li>Interest of a lot for a trade date: the notional at that day's settlement x 1 % / 365 x the days to the
 * next spot date; a buyer pays it (receives it on FX, type 20). Dividend: 2 % / 12 of the notional, on the
 * last business day of a month, for the stock indices (types 1-4). Unknown until the day is settled.</li>
 * <li>Cash: the account's seed deposits (broker-data.txt funds), less its withdrawals, plus the realized P/L,
 * swap and commission of its executions (Trading). A withdrawal is taken from cash and shown in the history
 * when requested (dated the front date, paid out on the next business day); a cancel puts it back.</li>
 * <li>Margin: received = cash; unsettled P/L = price P/L of the positions (a BUY valued at the bid, a SELL at
 * the ask) + their swap; effective = received + unsettled; position and ordering required margin = lots x
 * required margin (open new orders; an OCO pair and THEN orders counted once); buying power = effective - both;
 * withdrawal limit = the smaller of cash and buying power, not below 0; net asset ratio = effective /
 * position required margin.</li>
 * </ul>
 */
final class Assets {

    static final BigDecimal INTEREST_PERCENT = BigDecimal.ONE, DIVIDEND_PERCENT = BigDecimal.valueOf(2);
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;

    /** One cash movement: type "1" deposit, "2" withdrawal (with its request). */
    static final class Movement {
        String date, type;
        long amount;
        Withdrawal withdrawal;
    }

    static final class Withdrawal {
        String id, acceptedAt, expectDate, transferDate;
        long amount;
    }

    private final BrokerState state;
    private final Map<String, List<Movement>> cash = new LinkedHashMap<>();
    private long withdrawalSeq = 50000000;

    private Assets(BrokerState state) {
        this.state = state;
    }

    static void register(BrokerState state) {
        Assets a = new Assets(state);
        CommonGw.handle("account/GetLeverageCourseList", a::leverageCourses);
        CommonGw.handle("market/GetFxCMarginProductMasterList", a::marginMaster);
        CommonGw.handle("market/GetDailyBarDataList", a::dailyBars);
        CommonGw.handle("market/GetProdOpeCalendarListWithSwapAmount", a::calendar);
        CommonGw.handle("reference/GetAccountMargin", a::margin);
        CommonGw.handle("asset/GetCashBalanceInfoList", a::history);
        CommonGw.handle("asset/GetWithdrawalLimit", c -> {
            synchronized (state) {
                c.put("withdrawalLimit", a.figures(c.account).get("withdrawalLimit"));
                c.put("withdrawalExpectYmdDate", next(state.frontDate).format(YMD));
            }
        });
        CommonGw.handle("asset/GetWithdrawalList", a::withdrawals);
        CommonGw.handle("asset/RequestFxCWithdrawal", a::requestWithdrawal);
        CommonGw.handle("asset/CancelFxCWithdrawal", a::cancelWithdrawal);
    }

    static boolean isBusinessDay(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    static LocalDate next(LocalDate d) {
        do d = d.plusDays(1); while (!isBusinessDay(d));
        return d;
    }

    static LocalDate previous(LocalDate d) {
        do d = d.minusDays(1); while (!isBusinessDay(d));
        return d;
    }

    /** A business day's {settlement, latest trade price, volume}; the front date's settlement is -1 (not yet). */
    long[] bar(BrokerState.Product p, LocalDate d) {
        if (!d.isBefore(state.frontDate)) return new long[] {-1, p.last(), p.volume};
        long settle = p.prevSettle;
        Random walk = new Random(p.pair.hashCode());
        for (LocalDate day = previous(state.frontDate); day.isAfter(d); day = previous(day)) {
            settle = Math.max(p.tick, settle - p.tick * (walk.nextInt(41) - 20));
        }
        Random r = new Random((p.pair + d).hashCode());
        return new long[] {settle, Math.max(p.tick, settle + p.tick * (r.nextInt(5) - 2)), 1000 + r.nextInt(50000)};
    }

    static BigDecimal notional(BrokerState.Product p, long price) {
        return BigDecimal.valueOf(price, p.priceUnit).multiply(new BigDecimal(p.tradeUnit));
    }

    /** A lot's required margin in the group on that date (from the last settlement before it). */
    long requiredMargin(BrokerState.Product p, String group, LocalDate date) {
        LocalDate settled = previous(date.isAfter(state.frontDate) ? state.frontDate : date);
        return notional(p, bar(p, settled)[0]).multiply(state.marginGroups.get(group))
                .divide(BigDecimal.valueOf(10000), 0, RoundingMode.UP).longValue() * 100;
    }

    String group(BrokerState.Account a) {
        return a.marginGroup != null ? a.marginGroup : state.marginGroups.keySet().iterator().next();
    }

    /** A lot's {interest, dividend} for the buyer on a settled trade date. */
    long[] swap(BrokerState.Product p, LocalDate d) {
        BigDecimal n = notional(p, bar(p, d)[0]);
        long days = next(next(d)).toEpochDay() - next(d).toEpochDay();
        long interest = n.multiply(INTEREST_PERCENT).multiply(BigDecimal.valueOf(days))
                .divide(BigDecimal.valueOf(36500), 0, RoundingMode.HALF_UP).longValue();
        boolean index = p.type.matches("[1-4]");
        boolean monthEnd = next(d).getMonthValue() != d.getMonthValue();
        long dividend = index && monthEnd
                ? n.multiply(DIVIDEND_PERCENT).divide(BigDecimal.valueOf(1200), 0, RoundingMode.HALF_UP).longValue() : 0;
        return new long[] {p.type.equals("20") ? interest : -interest, dividend};
    }

    private void leverageCourses(CommonGw.Call c) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : state.marginGroups.keySet()) {
            rows.add(row("marginGroupId", id, "isSelected", id.equals(group(c.account)) ? "1" : "0"));
        }
        c.putList("marginGroupList", rows);
    }

    private void marginMaster(CommonGw.Call c) {
        LocalDate date = LocalDate.parse(c.str("searchYmdDate"), YMD);
        List<Map<String, String>> rows = new ArrayList<>();
        for (BrokerState.Product p : state.productList()) {
            Map<String, String> r = row("currencyPair", p.pair);
            for (String g : state.marginGroups.keySet()) {
                r.put("requiredMarginAmount(" + g + ")", String.valueOf(requiredMargin(p, g, date)));
            }
            rows.add(r);
        }
        c.putList("marginProductMasterList", rows);
    }

    private void dailyBars(CommonGw.Call c) {
        LocalDate from = LocalDate.parse(c.str("fromYmdDate"), YMD), to = LocalDate.parse(c.str("toYmdDate"), YMD);
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (state) {
            for (BrokerState.Product p : state.products.values()) {
                if (!c.str("productId").isEmpty() && !c.str("productId").equals("SPOT_" + p.pair)) continue;
                for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(state.frontDate); d = d.plusDays(1)) {
                    if (!isBusinessDay(d)) continue;
                    long[] b = bar(p, d);
                    String swap = "";
                    if (b[0] >= 0) {
                        long[] s = swap(p, d);
                        swap = String.valueOf(s[0] + s[1]);
                    }
                    rows.add(row("currencyPair", p.pair, "tradeYmdDate", d.format(YMD),
                            "latestTradePrice", p.fmt(b[1]), "settlementPrice", b[0] < 0 ? "" : p.fmt(b[0]),
                            "swapPoint", swap, "tradeVolume", String.valueOf(b[2])));
                }
            }
        }
        page(c, "dailyBarDataList", rows);
    }

    private void calendar(CommonGw.Call c) {
        BrokerState.Product p = state.products.get(c.str("productId").replaceFirst("^SPOT_", ""));
        if (p == null) {
            c.ng("NH-14001", "3", "商品が見つかりません。");
            return;
        }
        LocalDate first = LocalDate.of(Integer.parseInt(c.str("targetYear")), Integer.parseInt(c.str("targetMonth")), 1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
            if (!isBusinessDay(d)) continue;
            boolean settled = d.isBefore(state.frontDate);
            long[] s = settled ? swap(p, d) : null;
            rows.add(row("basisYmdDate", d.format(YMD), "spotYmdDate", next(d).format(YMD),
                    "swapDayCount", String.valueOf(next(next(d)).toEpochDay() - next(d).toEpochDay()),
                    "interestAmount", settled ? String.valueOf(s[0]) : "", "dividendAmount", settled ? String.valueOf(s[1]) : ""));
        }
        c.putList("prodOpeCalendarList", rows);
    }

    private void margin(CommonGw.Call c) {
        synchronized (state) {
            figures(c.account).forEach(c::put);
        }
    }

    /** The margin figures of an account, as GetAccountMargin answers them (caller holds the state lock). */
    Map<String, String> figures(BrokerState.Account a) {
        Trading.Book b = Trading.of(state).book(a);
        BigDecimal money = BigDecimal.ZERO, registered = BigDecimal.ZERO;
        for (Movement m : movements(a)) {
            money = m.type.equals("1") ? money.add(BigDecimal.valueOf(m.amount)) : money.subtract(BigDecimal.valueOf(m.amount));
            if (m.withdrawal != null) registered = registered.add(BigDecimal.valueOf(m.amount));
        }
        for (Trading.Execution e : b.executions) money = money.add(e.settlePl).add(e.swapPl).subtract(e.commission);
        BigDecimal pl = BigDecimal.ZERO, swap = BigDecimal.ZERO, positionMargin = BigDecimal.ZERO, orderMargin = BigDecimal.ZERO;
        for (Trading.Position x : b.positions) {
            BrokerState.Product p = state.products.get(x.pair);
            long diff = Trading.BUY.equals(x.side) ? p.bid - x.price : x.price - p.ask();
            pl = pl.add(BigDecimal.valueOf(diff * x.amount, p.priceUnit));
            swap = swap.add(x.swap);
            positionMargin = positionMargin.add(lots(p, x.amount).multiply(BigDecimal.valueOf(requiredMargin(p, group(a), state.frontDate))));
        }
        for (Trading.Order o : b.orders) {
            if (!o.isOpen() || !Trading.NEW.equals(o.isClose) || !o.parentId.isEmpty() || Trading.OCO2.equals(o.compositeType)) continue;
            BrokerState.Product p = state.products.get(o.pair);
            orderMargin = orderMargin.add(lots(p, o.amount).multiply(BigDecimal.valueOf(requiredMargin(p, group(a), state.frontDate))));
        }
        pl = pl.setScale(0, RoundingMode.DOWN);
        BigDecimal unsettled = pl.add(swap);
        BigDecimal effective = money.add(unsettled);
        BigDecimal power = effective.subtract(positionMargin).subtract(orderMargin);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("netAssetRatio", positionMargin.signum() == 0 ? "0" : effective.divide(positionMargin, 4, RoundingMode.DOWN).toPlainString());
        f.put("receivedMargin", money.toPlainString());
        f.put("effectiveMargin", effective.toPlainString());
        f.put("marginBuyingPower", power.toPlainString());
        f.put("positionRequiredMargin", positionMargin.setScale(0, RoundingMode.UP).toPlainString());
        f.put("orderingRequiredMargin", orderMargin.setScale(0, RoundingMode.UP).toPlainString());
        f.put("unsettledPL", unsettled.toPlainString());
        f.put("unsettledSwap", swap.toPlainString());
        f.put("plUnrealizedCashflowValue", pl.toPlainString());
        f.put("unrealizedCommission", "0");
        f.put("previousAddtionalMargin", "0");
        f.put("reservedDeposit", money.toPlainString());
        f.put("withdrawalLimit", money.min(power).max(BigDecimal.ZERO).setScale(0, RoundingMode.DOWN).toPlainString());
        f.put("registeredCashOut", registered.negate().toPlainString());
        return f;
    }

    private static BigDecimal lots(BrokerState.Product p, long amount) {
        return BigDecimal.valueOf(amount).divide(new BigDecimal(p.tradeUnit), 4, RoundingMode.UP);
    }

    /** The account's cash movements, made from its seed deposits on first use (caller holds the state lock). */
    List<Movement> movements(BrokerState.Account a) {
        return cash.computeIfAbsent(a.loginId, k -> {
            List<Movement> list = new ArrayList<>();
            for (long[] d : a.deposits) {
                Movement m = new Movement();
                m.date = state.frontDate.minusDays(d[0]).format(YMD);
                m.type = "1";
                m.amount = d[1];
                list.add(m);
            }
            return list;
        });
    }

    private void history(CommonGw.Call c) {
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (state) {
            for (Movement m : movements(c.account)) {
                if (m.date.compareTo(c.str("fromYmdDate")) < 0 || m.date.compareTo(c.str("toYmdDate")) > 0) continue;
                if (!c.str("depositWithdrawalType").isEmpty() && !c.str("depositWithdrawalType").equals(m.type)) continue;
                rows.add(0, row("occurYmdDate", m.date, "depositWithdrawalType", m.type, "amount", String.valueOf(m.amount)));
            }
        }
        rows.sort((x, y) -> y.get("occurYmdDate").compareTo(x.get("occurYmdDate")));
        page(c, "cashBalanceInfoList", rows);
    }

    private void withdrawals(CommonGw.Call c) {
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (state) {
            for (Movement m : movements(c.account)) {
                Withdrawal w = m.withdrawal;
                if (w == null) continue;
                rows.add(0, row("withdrawalId", w.id, "withdrawalType", "1", "withdrawalAmount", String.valueOf(w.amount),
                        "withdrawalExpectYmdDate", w.expectDate, "transferExpectYmdDate", w.transferDate,
                        "acceptDatetime", w.acceptedAt, "canCancel", "1"));
            }
        }
        c.putList("withdrawalList", rows);
    }

    private void requestWithdrawal(CommonGw.Call c) {
        synchronized (state) {
            BigDecimal amount;
            try {
                amount = new BigDecimal(c.str("withdrawalAmount"));
            } catch (NumberFormatException e) {
                amount = BigDecimal.ZERO;
            }
            if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 0) {
                c.ng("NH-14101", "3", "出金額が正しくありません。");
                return;
            }
            if (amount.compareTo(new BigDecimal(figures(c.account).get("withdrawalLimit"))) > 0) {
                c.ng("NH-14102", "3", "出金可能額を超えています。");
                return;
            }
            Withdrawal w = new Withdrawal();
            w.id = String.valueOf(++withdrawalSeq);
            w.acceptedAt = BrokerState.now("yyyyMMddHHmmss");
            w.expectDate = next(state.frontDate).format(YMD);
            w.transferDate = next(next(state.frontDate)).format(YMD);
            w.amount = amount.longValue();
            Movement m = new Movement();
            m.date = state.frontDate.format(YMD);
            m.type = "2";
            m.amount = w.amount;
            m.withdrawal = w;
            movements(c.account).add(m);
            c.put("withdrawalId", w.id);
        }
    }

    private void cancelWithdrawal(CommonGw.Call c) {
        synchronized (state) {
            if (!movements(c.account).removeIf(m -> m.withdrawal != null && m.withdrawal.id.equals(c.str("withdrawalId")))) {
                c.ng("NH-14103", "3", "取消できる出金依頼がありません。");
            }
        }
    }

    /** Puts the page of rows the request asks for (pageSize, pageNo) and totalCount. */
    private static void page(CommonGw.Call c, String name, List<Map<String, String>> rows) {
        int size = Integer.parseInt(c.str("pageSize")), no = Integer.parseInt(c.str("pageNo"));
        c.put("totalCount", String.valueOf(rows.size()));
        c.putList(name, rows.subList(Math.min(rows.size(), no * size), Math.min(rows.size(), (no + 1) * size)));
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }
}
