package broker;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the broker's news, price-alert mail, password and notice services (the Others tab):
 * news/GetMsfNewsList, news/GetMsfNewsByNewsId, account/GetTriggerMailPriceInfoList,
 * account/SaveOrUpdateTriggerMailPrice, account/ChangePassword (account/ChangeTradingPassword is in
 * Login.java), info/GetComInfoMessage and info/GetCustInformationForAccountId. State: the news items and notices
 * below (dated from the start of the stand-in; each customer gets one notice of its own on first
 * asking) and each account's mail settings.
 */
final class Others {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** A news item or a notice: id, time stamp yyyyMMddHHmmss, title, body. */
    record Item(String id, String stamp, String title, String body) {}

    /** One account's price-alert mail settings; prices per currency pair: sell1, sell2, buy1, buy2 ("" = none). */
    static final class Mail {
        String primaryAddress, primaryActive = "1", secondaryAddress, secondaryActive = "0";
        int primaryVersion = 1, secondaryVersion = 1;
        final Map<String, String[]> prices = new LinkedHashMap<>();
    }

    static final List<Item> news = new ArrayList<>();
    /** Notices for every customer. */
    static final List<Item> comNotices = new ArrayList<>();
    /** Notices for one customer, by login id. */
    static final Map<String, List<Item>> custNotices = new ConcurrentHashMap<>();
    private static final Map<BrokerState.Account, Mail> mails = new ConcurrentHashMap<>();

    static void register() {
        LocalDateTime now = LocalDateTime.now();
        news.add(new Item("N0003", now.minusMinutes(10).format(STAMP), "日経平均、反発して始まる", "東証の寄り付きは買いが優勢。"));
        news.add(new Item("N0002", now.minusDays(1).withHour(15).format(STAMP), "NYダウ、最高値を更新", "ハイテク株が相場を牽引した。"));
        news.add(new Item("N0001", now.minusDays(5).format(STAMP), "金スポット、小幅続落", "ドル高を受けて売られた。"));
        comNotices.add(new Item("C0001", now.minusDays(2).format(STAMP), "システムメンテナンスのお知らせ", "週末にメンテナンスを行います。"));

        CommonGw.handle("news/GetMsfNewsList", c -> {
            List<Item> found = new ArrayList<>();
            for (Item n : news) {
                if (n.stamp().substring(0, 8).compareTo(c.str("fromDate")) >= 0) found.add(n);
            }
            found.sort(Comparator.comparing(Item::stamp).reversed());
            int size = Integer.parseInt(c.str("pageSize")), from = Integer.parseInt(c.str("pageNo")) * size;
            List<Map<String, String>> rows = new ArrayList<>();
            for (Item n : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
                rows.add(Map.of("newsId", n.id(), "newsTimestamp", n.stamp(), "newsTitle", n.title()));
            }
            c.put("totalCount", String.valueOf(found.size()));
            c.putList("msfNewsList", rows);
        });
        CommonGw.handle("news/GetMsfNewsByNewsId", c -> {
            for (Item n : news) {
                if (n.id().equals(c.str("newsId"))) {
                    c.put("newsTimestamp", n.stamp());
                    c.put("newsTitle", n.title());
                    c.put("newsBody", n.body());
                    return;
                }
            }
            c.ng("NH-09001", "3", "ニュースが見つかりません。");
        });

        CommonGw.handle("account/GetTriggerMailPriceInfoList", c -> {
            Mail m = mail(c);
            synchronized (m) {
                c.put("primaryMailAddress", m.primaryAddress);
                c.put("primaryIsActive", m.primaryActive);
                c.put("primaryVersion", String.valueOf(m.primaryVersion));
                c.put("secondaryMailAddress", m.secondaryAddress);
                c.put("secondaryIsActive", m.secondaryActive);
                c.put("secondaryVersion", String.valueOf(m.secondaryVersion));
                List<Map<String, String>> rows = new ArrayList<>();
                for (BrokerState.Product p : c.state.productList()) {
                    String[] v = m.prices.getOrDefault(p.pair, new String[] {"", "", "", ""});
                    Map<String, String> r = new LinkedHashMap<>();
                    r.put("productName", p.name);
                    r.put("sellPrice1", v[0]);
                    r.put("sellPrice2", v[1]);
                    r.put("buyPrice1", v[2]);
                    r.put("buyPrice2", v[3]);
                    rows.add(r);
                }
                c.putList("triggerMailPriceInfoList", rows);
            }
        });
        CommonGw.handle("account/SaveOrUpdateTriggerMailPrice", c -> {
            Mail m = mail(c);
            synchronized (m) {
                if (!c.str("primaryVersion").equals(String.valueOf(m.primaryVersion))
                        || c.req.containsKey("secondaryVersion") && !c.str("secondaryVersion").isEmpty()
                        && !c.str("secondaryVersion").equals(String.valueOf(m.secondaryVersion))) {
                    c.ng("NH-07001", "3", "他の端末で設定が変更されました。<br>画面を開き直してください。");
                    return;
                }
                String[] cols = {"sellPrice1", "sellPrice2", "buyPrice1", "buyPrice2"};
                for (Map<String, String> r : c.list("triggerMailPriceInfoList")) {
                    String[] v = m.prices.computeIfAbsent(r.get("productId").replaceFirst("^SPOT_", ""), k -> new String[] {"", "", "", ""});
                    for (int i = 0; i < cols.length; i++) {
                        if (r.containsKey(cols[i])) v[i] = r.get(cols[i]);
                    }
                }
                m.primaryActive = c.str("primaryIsActive");
                m.secondaryActive = c.str("secondaryIsActive");
                m.primaryVersion++;
                m.secondaryVersion++;
            }
        });

        CommonGw.handle("account/ChangePassword", c -> {
            synchronized (c.state) {
                if (!c.account.password.equals(c.str("password"))) {
                    c.ng("NH-05101", "3", "現在のパスワードが正しくありません。");
                } else if (!c.str("newPassword1").equals(c.str("newPassword2"))) {
                    c.ng("NH-05102", "3", "新しいパスワードと確認用パスワードが一致しません。");
                } else {
                    c.account.password = c.str("newPassword1");
                }
            }
        });

        CommonGw.handle("info/GetComInfoMessage", c -> c.putList("comInfoMessageList", notices(comNotices)));
        CommonGw.handle("info/GetCustInformationForAccountId", c -> c.putList("custInformationList",
                notices(custNotices.computeIfAbsent(c.account.loginId, id -> List.of(new Item("A-" + id,
                        now.minusHours(3).format(STAMP), "ご登録内容確認のお願い", id + "様、ご登録のメールアドレスをご確認ください。"))))));
    }

    private static List<Map<String, String>> notices(List<Item> items) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Item n : items) {
            rows.add(Map.of("title", n.title(), "message", n.body(), "publishDatetime", n.stamp()));
        }
        return rows;
    }

    /** The caller's mail settings, made on first use with the account's two addresses. */
    private static Mail mail(CommonGw.Call c) {
        return mails.computeIfAbsent(c.account, a -> {
            Mail m = new Mail();
            m.primaryAddress = a.loginId.toLowerCase() + "@mail.example";
            m.secondaryAddress = a.loginId.toLowerCase() + ".mobile@mail.example";
            return m;
        });
    }

    private Others() {
    }
}
