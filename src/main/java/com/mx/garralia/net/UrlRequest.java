/*
 * Wraps one URL and a RequestListener. run opens an HttpURLConnection, checks the status, and
 * reports the outcome to the listener before it returns.
 */
package com.mx.garralia.net;

import android.content.Context;

import com.mx.braretro.request.RequestListener;
import com.mx.garralia.util.BackgroundHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A GET request run by RequestDispatcher on its worker thread; the listener hears the body of an
 * HTTP 200 reply, or the failure (the status, -1 for an I/O error), on that thread.
 * HttpURLConnection honours the JVM's proxy settings.
 */
public class UrlRequest implements Runnable {
    private final URL url;
    private final RequestListener listener;

    /**
     * A malformed url throws here, before anything is queued; the context is not kept.
     */
    public UrlRequest(Context context, String url, RequestListener listener) throws MalformedURLException {
        this.url = new URL(url);
        this.listener = listener;
    }

    public String getUrl() {
        return url.toString();
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // Each timeout is 20 seconds; hitting either throws SocketTimeoutException, an
                // IOException, so it is reported as -1.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                int code = connection.getResponseCode();
                // Any other status, such as 404 or 500, is reported with that code, and the body
                // is never read.
                if (code != HttpURLConnection.HTTP_OK) {
                    listener.onRequestFailed(getUrl(), code);
                    return;
                }
                listener.onRequestFinished(getUrl(), BackgroundHelper.readAll(connection.getInputStream()));
            } finally {
                // Runs on the early return and on exceptions too, before the catch reports -1.
                connection.disconnect();
            }
        } catch (IOException e) {
            listener.onRequestFailed(getUrl(), -1);
        }
    }
}
