/*
 * Serves the broker's push side in three steps that must come in order: login stores a random
 * cookie id for the account, handshake swaps a known cookie for a random socket id, and upgrade
 * accepts only a websocket path that carries such an id. Upgrade replays the request head into a
 * Java-WebSocket engine, then feeds it raw socket reads until the connection closes, writing
 * outgoing frames straight to the socket under a lock on its stream. Each product tick from the
 * shared state builds both event strings under the state's lock and sends them to every open
 * websocket subscribed to that pair, skipping sends that throw.
 */
package broker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.Handshakedata;

/**
 * Stand-in for the broker's WebRich push server (socket.io 0.9 style): app/login_rich checks the account
 * and sets a session cookie, the handshake hands out a socket id, the websocket takes `subscribe` events
 * whose body is `price-PAIR` or `tradeprice-PAIR` and pushes PRICE/TRADEPRICE arrays of the subscribed
 * products on every price move. The array orders are those of the app's message definitions "price" and "tradeprice":
 * PRICE [productId, symbolCode, bidPrice, askPrice, bidAmount, askAmount], TRADEPRICE [productId,
 * symbolCode, lastPrice, prevSettPrice, diff, openPrice, highPrice, lowPrice, volume].
 */
final class WebRich {

    private static final Pattern SUBSCRIBE = Pattern.compile("\"name\":\"subscribe\".*\"body\":\"([^\"]*)\"");

    private final BrokerState state;
    /** login cookie -> account */
    private final Map<String, BrokerState.Account> logins = new ConcurrentHashMap<>();
    /** socket id -> account */
    private final Map<String, BrokerState.Account> sockets = new ConcurrentHashMap<>();
    /** open websockets -> their subscriptions */
    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();

    WebRich(BrokerState state) {
        this.state = state;
        state.tickListeners.add(this::push);
    }

    BrokerServer.Response login(BrokerServer.Request r) {
        Map<String, String> f = r.form();
        BrokerState.Account a = state.accounts.get(f.get("accountId"));
        if (a == null || a.locked || !a.password.equals(f.get("password"))) {
            return new BrokerServer.Response(403, "login refused");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        logins.put(id, a);
        BrokerServer.Response resp = new BrokerServer.Response(200, "OK");
        resp.headers.add("Set-Cookie: JSESSIONID=" + id + "; Path=/; Secure");
        return resp;
    }

    BrokerServer.Response handshake(BrokerServer.Request r) {
        String cookie = r.cookie("JSESSIONID");
        BrokerState.Account a = cookie == null ? null : logins.get(cookie);
        if (a == null) return new BrokerServer.Response(403, "not logged in");
        String sid = UUID.randomUUID().toString().replace("-", "");
        sockets.put(sid, a);
        return new BrokerServer.Response(200, sid + ":60:25:websocket");
    }

    /** Serves one websocket on the connection until it closes. */
    void upgrade(BrokerServer.Request r, Socket s, InputStream in) throws IOException {
        Matcher m = Pattern.compile("/webrich/socket\\.io/1/websocket/([^/]+)/?").matcher(r.path);
        if (!m.matches() || !sockets.containsKey(m.group(1))) return;
        OutputStream out = s.getOutputStream();
        WebSocketImpl ws = new WebSocketImpl(new WebSocketAdapter() {
            @Override
            public void onWebsocketOpen(WebSocket c, Handshakedata h) {
                channels.put(c, ConcurrentHashMap.newKeySet());
                c.send("1::");
            }

            @Override
            public void onWebsocketMessage(WebSocket c, String msg) {
                Matcher sub = SUBSCRIBE.matcher(msg);
                if (sub.find()) channels.get(c).add(sub.group(1));
            }

            @Override
            public void onWebsocketMessage(WebSocket c, ByteBuffer b) {
            }

            @Override
            public void onWebsocketClose(WebSocket c, int code, String reason, boolean remote) {
                channels.remove(c);
            }

            @Override
            public void onWebsocketClosing(WebSocket c, int code, String reason, boolean remote) {
            }

            @Override
            public void onWebsocketCloseInitiated(WebSocket c, int code, String reason) {
            }

            @Override
            public void onWebsocketError(WebSocket c, Exception e) {
            }

            @Override
            public void onWriteDemand(WebSocket c) {
                synchronized (out) {
                    try {
                        ByteBuffer b;
                        while ((b = ((WebSocketImpl) c).outQueue.poll()) != null) {
                            out.write(b.array(), b.arrayOffset() + b.position(), b.remaining());
                        }
                        out.flush();
                    } catch (IOException e) {
                        ((WebSocketImpl) c).eot();
                    }
                }
            }

            @Override
            public InetSocketAddress getLocalSocketAddress(WebSocket c) {
                return (InetSocketAddress) s.getLocalSocketAddress();
            }

            @Override
            public InetSocketAddress getRemoteSocketAddress(WebSocket c) {
                return (InetSocketAddress) s.getRemoteSocketAddress();
            }
        }, List.of(new Draft_6455()));
        ws.decode(ByteBuffer.wrap(r.head));
        byte[] buf = new byte[8192];
        int n;
        while (!ws.isClosed() && !ws.isFlushAndClose() && (n = in.read(buf)) != -1) {
            ws.decode(ByteBuffer.wrap(buf, 0, n));
        }
        ws.eot();
    }

    private void push(BrokerState.Product p) {
        String price, trade;
        synchronized (state) {
            price = event("price", "PRICE", List.of("SPOT_" + p.pair, p.pair, p.fmt(p.bid), p.fmt(p.ask()),
                    String.valueOf(p.bidAmount), String.valueOf(p.askAmount)));
            trade = event("tradeprice", "TRADEPRICE", List.of("SPOT_" + p.pair, p.pair, p.fmt(p.last()),
                    p.fmt(p.prevSettle), p.fmt(p.last() - p.prevSettle), p.fmt(p.open), p.fmt(p.high), p.fmt(p.low),
                    String.valueOf(p.volume)));
        }
        channels.forEach((c, subs) -> {
            try {
                if (subs.contains("price-" + p.pair)) c.send(price);
                if (subs.contains("tradeprice-" + p.pair)) c.send(trade);
            } catch (RuntimeException e) {
                // closed meanwhile
            }
        });
    }

    private static String event(String name, String type, List<String> body) {
        return "5:::{\"name\":\"" + name + "\",\"args\":[{\"meta\":{\"notificationType\":\"" + type
                + "\"},\"body\":[\"" + String.join("\",\"", body) + "\"]}]}";
    }
}
