/*
 * Serves two loopback-only sockets: a TLS socket on 18443, where each connection is read as one
 * HTTP request and answered by route() by path (a websocket upgrade is handed to webRich instead),
 * and a plain TCP socket on 18444, whose connections go to the chart feed's live handler. start()
 * must run first and runs its setup once. It reads BrokerState from the data file, builds the
 * server TLS context from the PKCS12 keystore and calls the handler classes' register methods. It
 * then runs both accept loops on a daemon cached pool and schedules a 500 ms tick on the shared
 * state. If no trust store property is set, it also makes the same keystore the JVM's default TLS
 * trust. The static fields are shared by all connection threads.
 */
package broker;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the broker's servers (CommonGW request server, WebRich push server, OVAL chart servers,
 * the file host of the remote config, banner and tfxreset.csv, and the fraud-alert collector), so the app
 * runs against this machine. One process, listening on localhost only:
 * <ul>
 * <li>https://localhost:18443 (HTTPS and WSS, self-signed certificate stubs/broker/broker.p12, password
 * changeit, SAN localhost and 127.0.0.1): /remote_config.txt, /banner.png, /pages/NAME, /chart/tfxreset.csv,
 * /chart/CODE_PERIOD[INDEX].dat, POST /commongw/MSGTYPE, POST /webrich/app/login_rich, POST
 * /webrich/socket.io/1/, WSS /webrich/socket.io/1/websocket/SID/, POST /fraud-alert/ANY (JSON kept in
 * {@link BrokerState#fraudAlerts});</li>
 * <li>localhost:18444 (TCP): live chart frames (REQ/DEL in, 152-byte notices out).</li>
 * </ul>
 * State: {@link BrokerState}, seeded from stubs/broker/broker-data.txt (paths relative to the project
 * directory; override with -Dbroker.data=FILE and -Dbroker.keystore=FILE).
 * <p>
 * Command line, from the project directory:
 * {@code mvn -B -q test-compile exec:java -Dexec.mainClass=broker.BrokerServer -Dexec.classpathScope=test}
 * <p>
 * The app's JVM must trust the certificate: {@code -Djavax.net.ssl.trustStore=stubs/broker/broker.p12
 * -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12}.
 * <p>
 * Tests: {@code BrokerState s = BrokerServer.start();} starts it in-process once (later calls return the
 * same state; {@link #state()} reads it). When the trust-store properties are not set, start() sets them
 * and makes the certificate the JVM's default trust.
 */
public final class BrokerServer {

    public static final int HTTPS_PORT = 18443;
    public static final int CHART_PORT = 18444;
    public static final String BASE = "https://localhost:" + HTTPS_PORT;
    private static final String PASSWORD = "changeit";

    private static BrokerState state;
    private static WebRich webRich;
    private static ChartFeed chart;
    private static byte[] banner;
    private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "broker");
        t.setDaemon(true);
        return t;
    });

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("broker stand-in: " + BASE + "/remote_config.txt, chart TCP localhost:" + CHART_PORT);
        Thread.currentThread().join();
    }

    public static BrokerState state() {
        return state;
    }

    /** Starts the stand-in once in this JVM; later calls return the running state. */
    public static synchronized BrokerState start() throws IOException {
        if (state != null) return state;
        String keystore = System.getProperty("broker.keystore", "stubs/broker/broker.p12");
        BrokerState s = new BrokerState(Path.of(System.getProperty("broker.data", "stubs/broker/broker-data.txt")));
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext server = SSLContext.getInstance("TLS");
            server.init(kmf.getKeyManagers(), null, null);
            if (System.getProperty("javax.net.ssl.trustStore") == null) {
                System.setProperty("javax.net.ssl.trustStore", keystore);
                System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);
                SSLContext client = SSLContext.getInstance("TLS");
                client.init(null, tmf.getTrustManagers(), null);
                SSLContext.setDefault(client);
                HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
            }
            InetAddress lo = InetAddress.getLoopbackAddress();
            ServerSocket https = server.getServerSocketFactory().createServerSocket(HTTPS_PORT, 50, lo);
            ServerSocket tcp = new ServerSocket(CHART_PORT, 50, lo);
            webRich = new WebRich(s);
            chart = new ChartFeed(s);
            CommonGw.registerBase();
            Others.register();
            Login.register();
            Orders.register();
            OrderBook.register();
            Positions.register();
            Assets.register(s);
            banner = bannerImage();
            pool.execute(() -> accept(https, BrokerServer::serve));
            pool.execute(() -> accept(tcp, chart::serveLive));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("broker stand-in failed to start", e);
        }
        Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "broker-ticker");
            t.setDaemon(true);
            return t;
        }).scheduleAtFixedRate(s::tick, 500, 500, TimeUnit.MILLISECONDS);
        state = s;
        return s;
    }

    interface Connection {
        void serve(Socket s) throws IOException;
    }

    private static void accept(ServerSocket ss, Connection c) {
        while (true) {
            try {
                Socket s = ss.accept();
                pool.execute(() -> {
                    try (s) {
                        c.serve(s);
                    } catch (IOException e) {
                        // the peer went away
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One HTTP request (the connection closes after the answer). */
    static final class Request {
        String method, path, query;
        byte[] head, body;
        final Map<String, String> headers = new HashMap<>();

        String cookie(String name) {
            String all = headers.getOrDefault("cookie", "");
            for (String c : all.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }

        Map<String, String> form() {
            Map<String, String> m = new HashMap<>();
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] p = kv.split("=", 2);
                if (p.length == 2) m.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
            }
            return m;
        }
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;
        final List<String> headers = new ArrayList<>();

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Response(int status, String text) {
            this(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serve(Socket s) throws IOException {
        s.setSoTimeout(30000);
        InputStream in = new BufferedInputStream(s.getInputStream());
        Request r = readRequest(in);
        if (r == null) return;
        if ("websocket".equalsIgnoreCase(r.headers.get("upgrade"))) {
            s.setSoTimeout(0);
            webRich.upgrade(r, s, in);
            return;
        }
        Response resp;
        try {
            resp = route(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = new Response(500, String.valueOf(e));
        }
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(resp.status).append(resp.status == 200 ? " OK" : " Error")
                .append("\r\nContent-Type: ").append(resp.type).append("\r\nContent-Length: ").append(resp.body.length)
                .append("\r\nConnection: close\r\n");
        for (String x : resp.headers) h.append(x).append("\r\n");
        OutputStream out = s.getOutputStream();
        out.write(h.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(resp.body);
        out.flush();
    }

    private static Request readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, n = 0;
        while (n < 4 && (b = in.read()) != -1) {
            head.write(b);
            n = (b == '\r' || b == '\n') ? n + 1 : 0;
        }
        if (n < 4) return null;
        Request r = new Request();
        r.head = head.toByteArray();
        String[] lines = new String(r.head, StandardCharsets.ISO_8859_1).split("\r\n");
        String[] first = lines[0].split(" ");
        r.method = first[0];
        String[] pq = first[1].split("\\?", 2);
        r.path = pq[0];
        r.query = pq.length > 1 ? pq[1] : "";
        for (int i = 1; i < lines.length; i++) {
            int c = lines[i].indexOf(':');
            if (c > 0) r.headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
        }
        r.body = in.readNBytes(Integer.parseInt(r.headers.getOrDefault("content-length", "0")));
        return r;
    }

    private static Response route(Request r) throws IOException {
        String p = r.path;
        if (p.equals("/remote_config.txt")) return new Response(200, remoteConfig());
        if (p.equals("/banner.png")) return new Response(200, "image/png", banner);
        if (p.startsWith("/pages/")) {
            return new Response(200, "text/html; charset=UTF-8",
                    ("<html><body><h1>" + p.substring(7) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (p.equals("/chart/tfxreset.csv")) {
            String csv = chart.tfxReset();
            return csv == null ? new Response(503, "chart server down") : new Response(200, csv);
        }
        if (p.startsWith("/chart/")) {
            byte[] file = chart.history(p.substring(7));
            return file == null ? new Response(404, "no such file") : new Response(200, "application/octet-stream", file);
        }
        if (p.startsWith("/fraud-alert/") && r.method.equals("POST")) {
            state.fraudAlerts.add(new BrokerState.FraudAlert(p, new String(r.body, StandardCharsets.UTF_8)));
            return new Response(200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
        if (p.equals("/webrich/app/login_rich")) return webRich.login(r);
        if (p.equals("/webrich/socket.io/1/")) return webRich.handshake(r);
        if (p.startsWith("/commongw/") && r.method.equals("POST") && CommonGw.knows(p.substring(10))) {
            String text = new String(r.body, StandardCharsets.UTF_8);
            text = URLDecoder.decode(text.substring(text.indexOf('=') + 1), StandardCharsets.UTF_8);
            CommonGw.Call c = CommonGw.run(state, p.substring(10), r.cookie("JSESSIONID"), text);
            Response resp = c.raw != null ? new Response(200, "application/pdf", c.raw) : new Response(200, c.text());
            if (c.newSession != null) resp.headers.add("Set-Cookie: JSESSIONID=" + c.newSession + "; Path=/; Secure");
            return resp;
        }
        return new Response(404, "not found: " + p);
    }

    private static String remoteConfig() {
        String[][] kv = {
            {"appVersion", state.appVersion},
            {"loginReject", String.valueOf(state.loginReject)},
            {"appStoreUrl", BASE + "/pages/appstore"},
            {"service_base_url", BASE + "/commongw/"},
            {"webrich_service_url", BASE + "/webrich/"},
            {"oval_chart_base_url", BASE + "/chart"},
            {"oval_chart_real_host", "localhost"},
            {"oval_chart_real_port", String.valueOf(CHART_PORT)},
            {"manual_url", BASE + "/pages/manual"},
            {"blog_url", BASE + "/pages/blog"},
            {"dividend_calendar_url", BASE + "/pages/dividend_calendar"},
            {"calendar_url", BASE + "/pages/calendar"},
            {"home_page_url", BASE + "/pages/home"},
            {"withdrawal_url", BASE + "/pages/withdrawal"},
            {"login_banner_url", BASE + "/banner.png"},
            {"banner_transfer_url", BASE + "/pages/campaign"},
        };
        StringBuilder sb = new StringBuilder("# remote config of the broker stand-in\n");
        for (String[] e : kv) sb.append(e[0]).append('\t').append(e[1]).append('\n');
        return sb.toString();
    }

    private static byte[] bannerImage() throws IOException {
        BufferedImage img = new BufferedImage(640, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 160; y++) img.setRGB(x, y, (x * 255 / 640) << 8 | 0x20 << 16 | 0x90);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private BrokerServer() {
    }
}
