package com.dradevex.risk.df.android.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small fluent HTTP helper for the uploads: open(url).prepare() makes a POST connection, the
 * next calls set its content type, timeouts and text body, and send() writes the body and returns
 * the reply text. A reply status of 400 or above throws IOException.
 */
public class HttpRequest {

    private static final ConnectionFactory FACTORY = new UrlConnectionFactory();

    private final URL url;

    private HttpURLConnection connection;

    private String charset = "UTF-8";

    private CharSequence body;

    private HttpRequest(URL url) {
        this.url = url;
    }

    public static HttpRequest open(String url) throws IOException {
        return new HttpRequest(new URL(url));
    }

    public HttpRequest prepare() throws IOException {
        connection = FACTORY.openConnection(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        return this;
    }

    public HttpRequest contentType(String type, String charset) {
        this.charset = charset;
        connection.setRequestProperty("Content-Type", type + "; charset=" + charset);
        return this;
    }

    public HttpRequest connectTimeout(int millis) {
        connection.setConnectTimeout(millis);
        return this;
    }

    public HttpRequest readTimeout(int millis) {
        connection.setReadTimeout(millis);
        return this;
    }

    public HttpRequest body(CharSequence body) {
        this.body = body;
        return this;
    }

    public String send() throws IOException {
        try {
            if (body != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.toString().getBytes(charset));
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, count);
                }
                return new String(reply.toByteArray(), charset);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
