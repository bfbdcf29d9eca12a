/*
 * Opens HTTP connections straight from the URL, with or without a given proxy, and casts the
 * result to HttpURLConnection. A URL whose scheme yields another connection type therefore fails
 * with a ClassCastException.
 */
package com.dradevex.risk.df.android.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

class UrlConnectionFactory implements ConnectionFactory {

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return (HttpURLConnection) url.openConnection(proxy);
    }
}
