// Stand-in for the trading server that can't be had: the app's WebSocket server on
// ws://127.0.0.1:28080 and its plain HTTP update address on http://127.0.0.1:28081.
// A connection whose path starts with /PRICE is the price feed: it gets the bare price snapshot
// every second, unasked. Every other connection is routed on the JSON's PATH and COMMAND and
// answered {"type":"<COMMAND>","message":...} on the same connection.
// Run alone: mvn -q compile exec:java -Dexec.mainClass=tradeserver.TradeServer
// In-process (tests, the app's start class): TradeServer.start() / TradeServer.stop().
package tradeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TradeServer {

    public static final String HOST = "127.0.0.1";
    public static final int WS_PORT = 28080;
    public static final int HTTP_PORT = 28081;

    private static TradeServer running;

    private final Book book;
    private final Map<String, Object> data;
    private final Set<WebSocket> priceFeeds = Collections.newSetFromMap(new ConcurrentHashMap<WebSocket, Boolean>());
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    private final Sockets sockets = new Sockets();
    private HttpServer http;
    private ScheduledExecutorService ticker;

    private TradeServer(Map<String, Object> data) {
        this.data = data;
        @SuppressWarnings("unchecked")
        List<Object> products = (List<Object>) data.get("products");
        Market market = new Market(products, (long) Market.n(data, "seed"), (int) Market.n(data, "historydays"));
        book = new Book(market, data);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in trade server: ws://" + HOST + ":" + WS_PORT + "  http://" + HOST + ":" + HTTP_PORT + "/update");
        Runtime.getRuntime().addShutdownHook(new Thread(TradeServer::stop));
        new CountDownLatch(1).await();
    }

    /** Starts both servers and the price ticker once; returns when the WebSocket port is bound. */
    public static synchronized void start() {
        if (running != null) return;
        try {
            TradeServer s = new TradeServer(loadData());
            s.sockets.start();
            if (!s.started.await(10, TimeUnit.SECONDS) || s.startError != null)
                throw new IllegalStateException("trade server did not start", s.startError);
            s.http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
            s.http.createContext("/update", s::update);
            s.http.createContext("/download/app.apk", s::download);
            s.http.createContext(UploadService.PATH, new UploadService());
            s.http.start();
            s.ticker = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "trade-server-prices");
                t.setDaemon(true);
                return t;
            });
            s.ticker.scheduleAtFixedRate(s::tick, 1, 1, TimeUnit.SECONDS);
            running = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops both servers and frees their ports. */
    public static synchronized void stop() {
        if (running == null) return;
        running.ticker.shutdownNow();
        running.http.stop(0);
        // stop() queues each close frame and the selector closes the socket once it is written;
        // the selector may end first, leaving sockets open, so the clients would never see the drop
        List<WebSocket> open = new ArrayList<>(running.sockets.getConnections());
        try {
            running.sockets.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ClosedSelectorException e) {
            // Java-WebSocket's selector thread closed first while the connections were being
            // closed; the port is closed with it
        } finally {
            for (WebSocket conn : open) conn.closeConnection(CloseFrame.GOING_AWAY, "server stopped");
            // a socket still in its handshake is in no list above, and the selector leaves it open
            for (SocketChannel channel : running.sockets.accepted) {
                try {
                    channel.close();
                } catch (IOException e) {
                    // already gone
                }
            }
            running = null;
        }
    }

    /** data.json beside this file: from the working directory, the Maven basedir, or the classpath. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> loadData() throws IOException {
        String rel = "stubs/tradeserver/data.json";
        for (String dir : new String[]{System.getProperty("user.dir"), System.getProperty("basedir")}) {
            if (dir == null) continue;
            Path p = Paths.get(dir, rel);
            if (Files.exists(p)) return (Map<String, Object>) Json.parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        }
        try (InputStream in = TradeServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IOException(rel + " not found");
            return (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void tick() {
        try {
            String frame;
            synchronized (book) {
                book.market.tick();
                book.onTick();
                frame = Json.write(book.market.snapshot());
            }
            sockets.broadcast(frame, priceFeeds);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The WebSocket side: price feeds get pushed snapshots, other connections get replies. */
    private class Sockets extends WebSocketServer {

        /** Every socket accepted, so that stop can close those its selector left open. */
        final Set<SocketChannel> accepted = ConcurrentHashMap.newKeySet();

        Sockets() {
            super(new InetSocketAddress(HOST, WS_PORT));
            setReuseAddr(true);
            setWebSocketFactory(new DefaultWebSocketServerFactory() {
                @Override
                public SocketChannel wrapChannel(SocketChannel channel, SelectionKey key) {
                    accepted.removeIf(c -> !c.isOpen());
                    accepted.add(channel);
                    return super.wrapChannel(channel, key);
                }
            });
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (conn.getResourceDescriptor().startsWith("/PRICE")) {
                priceFeeds.add(conn);
                synchronized (book) {
                    conn.send(Json.write(book.market.snapshot()));
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            priceFeeds.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            if (priceFeeds.contains(conn)) return;
            for (String reply : handle(message)) conn.send(reply);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                startError = ex;
                started.countDown();
            }
        }
    }

    /** One request, its replies (OPENDEALORDER is followed by the refreshed position). */
    List<String> handle(String message) {
        List<String> out = new ArrayList<>();
        Map<String, Object> req;
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) Json.parse(message);
            req = m;
        } catch (RuntimeException e) {
            out.add(reply("Error", "bad request"));
            return out;
        }
        String path = Market.s(req, "PATH"), command = Market.s(req, "COMMAND"), account = Market.s(req, "ACCOUNT");
        synchronized (book) {
            if (path.equals("LOGIN")) {
                out.add(reply(command, book.login(req)));
                return out;
            }
            switch (path + " " + command) {
                case "INIT INIT": out.add(reply(command, book.products(account))); break;
                case "INIT PRICE": out.add(reply("PRICE", book.market.snapshot())); break;
                case "INIT ONLINESIGN": out.add(reply(command, book.onlineSign(req))); break;
                case "SETTING INITSETTING": out.add(reply(command, book.settings(account))); break;
                case "SETTING UPDATESETTING": out.add(reply(command, book.updateSettings(req))); break;
                case "SETTING GETDEFAULTLOT": out.add(reply(command, book.defaultLot(account, Market.s(req, "CCYPAIRID")))); break;
                case "SETTING UPDATEDEFAULTLOT": out.add(reply(command, book.updateDefaultLot(req))); break;
                case "ORDER NEWDEALORDER": out.add(reply(command, book.position(account, Market.s(req, "CCYPAIRID")))); break;
                case "ORDER OPENDEALORDER":
                    boolean liquidate = !Market.s(req, "LIQUIDATEORDER").isEmpty();
                    out.add(reply(liquidate ? "LIQUIDATEORDER" : command, book.deal(req)));
                    if (!liquidate)
                        out.add(reply("NEWDEALORDER", book.position(account, Market.s(req, "CCYPAIRID"))));
                    break;
                case "ORDER DEALORDER":
                    List<Object> open = book.positions(account);
                    out.add(reply(command, open.isEmpty() ? "" : open));
                    break;
                case "ORDER GETSTOPLIMIT":
                    Map<String, Object> side = book.stopLimit(Market.s(req, "ORDERNO"), Market.s(req, "STOPLIMIT"));
                    out.add(reply(command, side != null ? side : Json.obj("Command", "GetStopLimit")));
                    break;
                case "ORDER OPENSTOPLIMIT": out.add(reply(command, book.setStopLimit(req))); break;
                case "ORDER STOPLIMITGROUP": out.add(reply(command, book.groups(Market.s(req, "ORDERNO")))); break;
                case "ORDER OPENSTOPLIMITGROUP": out.add(reply(command, book.addGroup(req))); break;
                case "ORDER DELETESTOPLIMITGROUP": out.add(reply(command, book.deleteGroup(Market.s(req, "ORDERNO")))); break;
                case "ORDER LIMITORDER": out.add(reply(command, book.limitOrders(account))); break;
                case "ORDER OPENLIMITORDER": out.add(reply(command, book.addLimitOrder(req))); break;
                case "ORDER DELETELIMITORDER": out.add(reply(command, book.deleteLimitOrder(req))); break;
                case "ORDER HISTORYORDER": out.add(reply(command, book.history(account))); break;
                case "CHART INITCHART":
                case "CHART ONECHART":
                    List<Object> candles = book.market.candles(Market.s(req, "TABLENAME"), command.equals("ONECHART"));
                    out.add(candles == null ? reply("Error", "no chart " + Market.s(req, "TABLENAME"))
                            : reply(command, Json.obj("price_list", candles)));
                    break;
                case "CUSTOMERSUMMARY REFRESHCUSTOMERSUMMARY":
                case "CUSTOMERSUMMARY CUSTOMERSUMMARY":
                    Map<String, Object> summary = book.summary(account);
                    out.add(summary == null ? reply("Error", "no account " + account) : reply(command, summary));
                    break;
                case "CUSTOMERSUMMARY GETACCOUNTLIST": out.add(reply(command, book.customers(req))); break;
                case "PUSHSERVER INITPUSH": out.add(reply(command, book.initPush())); break;
                case "PUSHSERVER ACCEPTPUSH": out.add(reply(command, book.acceptPush(account, Market.s(req, "MAXID")))); break;
                default: out.add(reply("Error", "unknown command " + path + " " + command));
            }
        }
        return out;
    }

    private static String reply(String type, Object message) {
        return Json.write(Json.obj("type", type, "message", message));
    }

    private void update(HttpExchange ex) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> u = (Map<String, Object>) data.get("update");
        String body = Json.write(Json.obj("VersionCode", u.get("VersionCode"), "VersionName", Json.str(u.get("VersionName")),
                "Url", "http://" + HOST + ":" + HTTP_PORT + "/download/app.apk"));
        send(ex, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The newest version's file: a small zip (an .apk is one) naming that version. */
    private void download(HttpExchange ex) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> u = (Map<String, Object>) data.get("update");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("VersionCode=" + Json.str(u.get("VersionCode")) + "\nVersionName=" + Json.str(u.get("VersionName")) + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        send(ex, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
