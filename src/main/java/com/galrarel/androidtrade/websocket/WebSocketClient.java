package com.galrarel.androidtrade.websocket;

import android.os.Handler;

import net.http.HttpHeader;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's WebSocket client, handing on to Java-WebSocket. The listener is called on the socket's
 * own thread. Each connect opens a new connection, so the client can connect again after a
 * disconnect; only the newest connection reports to the listener.
 */
public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    /**
     * For screens that read each text reply on the UI thread: onMessage posts it to the handler
     * as msg.obj under one message code, and the other calls but onConnect do nothing.
     */
    public abstract static class HandlerListener implements Listener {
        private final Handler handler;
        private final int what;

        public HandlerListener(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void onMessage(String message) {
            handler.sendMessage(handler.obtainMessage(what, message));
        }

        @Override
        public void onMessage(byte[] data) {
        }

        @Override
        public void onDisconnect(int code, String reason) {
        }

        @Override
        public void onError(Exception error) {
        }
    }

    private final URI uri;
    private final Listener listener;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Volatile so send and isConnected, which take no lock, see the newest connection.
     */
    private volatile Connection connection;

    /**
     * @param extraHeaders sent as "Name: value" lines on the handshake; may be null
     */
    public WebSocketClient(URI uri, Listener listener, List<HttpHeader> extraHeaders) {
        this.uri = uri;
        this.listener = listener;
        if (extraHeaders != null) {
            for (HttpHeader header : extraHeaders) {
                // A later header of the same name replaces the earlier value; insertion order is
                // kept for the handshake.
                headers.put(header.getName(), header.getValue());
            }
        }
    }

    /**
     * Opens the connection on its own thread. Does nothing while connecting or connected.
     */
    public synchronized void connect() {
        // An ended connection (closed, failed or disconnected) is replaced; one still connecting
        // or open is kept.
        if (connection != null && !connection.ended) {
            return;
        }
        connection = new Connection();
        connection.connect();
    }

    /**
     * A message sent while not connected is dropped.
     */
    public void send(String message) {
        Connection c = connection;
        if (c != null && !c.ended && c.isOpen()) {
            c.send(message);
        }
    }

    /**
     * Starts closing; onDisconnect follows on the socket thread unless connect is called first.
     */
    public synchronized void disconnect() {
        if (connection != null) {
            connection.ended = true;
            connection.close();
        }
    }

    public boolean isConnected() {
        Connection c = connection;
        return c != null && !c.ended && c.isOpen();
    }

    /**
     * One connection. It ends with exactly one of onError or onDisconnect.
     */
    private class Connection extends org.java_websocket.client.WebSocketClient {

        /**
         * Volatile because disconnect sets it on the caller's thread while the socket thread reads
         * it in onOpen.
         */
        volatile boolean ended;
        private boolean failed;

        Connection() {
            super(WebSocketClient.this.uri, headers);
            // A daemon thread does not keep the JVM alive.
            setDaemon(true);
        }

        private boolean current() {
            // Callbacks from a connection that connect has since replaced are dropped here.
            return this == connection;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (ended) {
                // disconnected while still connecting: Java-WebSocket's close did nothing then
                close();
            } else if (current()) {
                listener.onConnect();
            }
        }

        @Override
        public void onMessage(String message) {
            if (current()) {
                listener.onMessage(message);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            if (current()) {
                // Copies only the bytes from the buffer's position to its limit.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            ended = true;
            if (!failed && current()) {
                listener.onDisconnect(code, reason);
            }
        }

        @Override
        public void onError(Exception ex) {
            // Also reached when the listener throws; the connection is then closed as well
            ended = true;
            // Set before close() so the onClose that close leads to does not also call
            // onDisconnect.
            failed = true;
            close();
            if (current()) {
                listener.onError(ex);
            }
        }
    }
}
