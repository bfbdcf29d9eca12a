package com.dradevex.risk.df.android.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Opens the connections HttpRequest uses.
 */
public interface ConnectionFactory {

    HttpURLConnection openConnection(URL url) throws IOException;

    HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException;
}
