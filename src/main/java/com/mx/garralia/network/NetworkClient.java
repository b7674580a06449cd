/*
 * Offers one static call. Each get builds a new HttpClient whose single-connection manager has
 * only the http scheme registered, then runs the GET and returns the response unread.
 */
package com.mx.garralia.network;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;

/**
 * GET through Apache HttpClient built from the JVM's system properties (http.proxyHost, ...).
 * Plain http only: the platform's own older org.apache.http.conn.ssl classes stand in the way of
 * the library's TLS socket factory, and the sync servers are reached over http.
 */
public final class NetworkClient {

    public static HttpResponse get(String url) throws IOException {
        // useSystemProperties takes the proxy and other standard settings from the JVM; an https
        // url finds no registered socket factory and fails with an IOException.
        return HttpClientBuilder.create().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build().execute(new HttpGet(url));
    }
}
