/*
 * Builds the HTTP clients for the API layer. Each call makes a new client with its own pooled
 * connection manager, so one client can serve several threads at once.
 */
package com.redmadrobot.geometria.api.impl;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

public class HttpUtils {

    /**
     * A client with a pooled connection manager, so the templates of concurrent tasks can share
     * it.
     */
    public static HttpClient getNewHttpClient() {
        return new DefaultHttpClient(new PoolingClientConnectionManager());
    }
}
