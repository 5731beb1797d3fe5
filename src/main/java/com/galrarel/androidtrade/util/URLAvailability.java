/*
 * Probes a URL with a chosen HTTP method and returns true only for a 200 response; any exception,
 * such as a malformed URL or a refused connection, gives false.
 */
package com.galrarel.androidtrade.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 *用户检测某连接地址是否可用，返回值true时，则该链接可以被正常访问
 *
 */
public class URLAvailability {

    public static boolean exists(String URLName, RequestMethod method) {
        int code = 0;
        try {
            // This static setter turns off redirect following for all HttpURLConnections in the
            // process, so a 302 counts as unavailable.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod(method.toString());
            code = con.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return (code == HttpURLConnection.HTTP_OK);
    }

    public enum RequestMethod {
        GET,
        POST,
        HEAD,
        OPTIONS,
        PUT,
        DELETE,
        TRACE
    }
}
