/*
 * Performs blocking HTTP GETs with 20-second connect and read timeouts and returns the trimmed
 * UTF-8 body; sendRequest is fetchString with the body discarded.
 */
package com.mx.garralia.utils;

import com.mx.garralia.util.BackgroundHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET through HttpURLConnection, so the JVM's proxy settings apply.
 */
public final class HttpUtils {

    /** Sends the request; a reply other than 2xx is an IOException. */
    public void sendRequest(String url) throws IOException {
        fetchString(url);
    }

    /** The reply body, trimmed. */
    public String fetchString(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            // Integer division keeps the first digit: 204 / 100 is 2 and passes, while 404 / 100
            // is 4 and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            return BackgroundHelper.readStream(connection.getInputStream()).trim();
        } finally {
            // Disconnecting in finally releases the connection on errors too.
            connection.disconnect();
        }
    }
}
