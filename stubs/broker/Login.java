package broker;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the broker's login-side messages beyond login/Login: the agreement documents an account
 * must read and agree to (login/GetAgreementDocumentList, login/GetAgreementDocumentPdf — the PDF itself
 * as the binary reply body — login/SetAgreementDocumentIsAgree) and the trading password
 * (account/ChangeTradingPassword, first set and change). State: {@link BrokerState#documents} and each
 * account's {@link BrokerState.Account#unagreedDocuments} and tradingPassword.
 */
final class Login {

    static void register() {
        CommonGw.handle("login/GetAgreementDocumentList", c -> c.putList("unreadDocumentList", unread(c)));
        CommonGw.handle("login/GetAgreementDocumentPdf", c -> {
            BrokerState.Document d = c.state.documents.get(c.str("agreementDocumentId"));
            if (d == null) {
                c.ng("NH-04101", "3", "書面が見つかりません。");
            } else {
                c.raw = pdf("Agreement document " + d.id());
            }
        });
        CommonGw.handle("login/SetAgreementDocumentIsAgree", c -> {
            synchronized (c.state) {
                for (Map<String, String> r : c.list("agreementDocumentList")) {
                    if ("1".equals(r.get("hasAgreed"))) c.account.unagreedDocuments.remove(r.get("agreementDocumentId"));
                }
            }
        });
        CommonGw.handle("account/ChangeTradingPassword", c -> {
            String pw = c.str("newTradingPassword1");
            synchronized (c.state) {
                if (!c.str("tradingPassword").equals(c.account.tradingPassword)) {
                    c.ng("NH-05001", "3", "現在の取引パスワードが正しくありません。");
                } else if (!pw.equals(c.str("newTradingPassword2")) || pw.length() < 4 || pw.length() > 47) {
                    c.ng("NH-05002", "3", "新しい取引パスワードが正しくありません。");
                } else {
                    c.account.tradingPassword = pw;
                }
            }
        });
    }

    /** The login/Login fields of the agreement state: hasAgreed "0" once an unagreed document applies today or earlier. */
    static void putAgreement(CommonGw.Call c) {
        List<Map<String, String>> unread = unread(c);
        String today = BrokerState.now("yyyyMMdd");
        boolean due = unread.stream().anyMatch(r -> r.get("applyYmdDate").compareTo(today) <= 0);
        c.put("hasAgreed", due ? "0" : "1");
        c.putList("unreadDocumentList", unread);
    }

    private static List<Map<String, String>> unread(CommonGw.Call c) {
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (c.state) {
            for (String id : c.account.unagreedDocuments) {
                BrokerState.Document d = c.state.documents.get(id);
                Map<String, String> r = new LinkedHashMap<>();
                r.put("agreementDocumentId", d.id());
                r.put("agreementCategoryName", d.categoryName());
                r.put("readingStartYmdDate", d.readingStart());
                r.put("applyYmdDate", d.apply());
                rows.add(r);
            }
        }
        return rows;
    }

    /** A one-page PDF showing the text (ASCII). */
    static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 72 720 Td (" + text.replaceAll("[^ -~]|[()\\\\]", "?") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private Login() {
    }
}
