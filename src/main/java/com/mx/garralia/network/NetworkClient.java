package com.mx.garralia.network;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.IOException;

/**
 * GET through Apache HttpClient built from the JVM's system properties (http.proxyHost, ...).
 */
public final class NetworkClient {

    public static HttpResponse get(String url) throws IOException {
        return HttpClientBuilder.create().useSystemProperties().build().execute(new HttpGet(url));
    }
}
