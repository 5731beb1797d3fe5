package net.http;

/**
 * A header name and value, such as an extra line for a WebSocket handshake.
 */
public class HttpHeader {

    private final String name;
    private final String value;

    /**
     * Neither part is checked; WebSocketClient keys its handshake headers by name.
     */
    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
