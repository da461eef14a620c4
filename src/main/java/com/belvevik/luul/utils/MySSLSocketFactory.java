package com.belvevik.luul.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Supplies the HTTP client that the multipart photo uploads post with.
 */
public final class MySSLSocketFactory {

    private MySSLSocketFactory() {
    }

    /**
     * A new client with the library's default connection handling (plain HTTP, and HTTPS with
     * the platform's certificate checks).
     */
    public static HttpClient getNewHttpClient() {
        return new DefaultHttpClient();
    }
}
