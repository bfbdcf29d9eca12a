/*
 * Sends one HTTPS request and keeps its results for the caller to read afterwards. Callers chain
 * setters to set headers, cookies, a body, the redirect policy and the TLS protocols, then call
 * sendRequest. sendRequest copies that state onto a new connection, writes the body if there is
 * one and stores the status code, response headers and body in fields that the getters read. Until
 * sendRequest has returned, the getters give defaults: status 0, an empty response and null
 * headers. Each call opens a fresh connection and overwrites the previous results.
 */
package com.dorrotro.android.client.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();
    private URL url;
    private HttpMethod method;
    private Map<String, String> headers;
    private Map<String, List<String>> responseHeaders;
    /**
     * Starts as an empty string, so getResponse returns "" rather than null before any request and
     * after any non-200 status.
     */
    private String response = "";
    private boolean followRedirects = true;
    private int statusCode;
    private String message;

    /**
     * sendRequest casts the opened connection to HttpsURLConnection, so it needs an https URL; a
     * malformed string already fails here with MalformedURLException.
     */
    public HttpClient(String urlStr, HttpMethod method) throws MalformedURLException {
        this.url = new URL(urlStr);
        this.method = method;
    }

    /**
     * The map is created on first use; adding the same key again replaces its earlier value, and
     * every later sendRequest applies the headers.
     */
    public HttpClient addHeader(String key, String value) {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }

        this.headers.put(key, value);

        return this;
    }

    /**
     * Returns null when no request has completed, the header is absent or the index is past the
     * end; with values [a, b], index 1 gives b and index 2 gives null.
     */
    public String getHeader(String name, int index) {
        if (this.responseHeaders != null) {
            List<String> list = this.responseHeaders.get(name);
            if ((list != null) && (list.size() > index)) {
                return list.get(index);
            }
        }
        return null;
    }

    public List<String> getHeader(String name) {
        return this.responseHeaders != null ? this.responseHeaders.get(name) : null;
    }

    public String getResponse() {
        return this.response;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public HttpClient sendRequest() throws IOException {
        HttpsURLConnection urlConnection = null;

        try {
            urlConnection = (HttpsURLConnection) this.url.openConnection();
            // With no protocols set, the connection keeps its default socket factory.
            if (TlsSocketFactory != null) {
                urlConnection.setSSLSocketFactory(TlsSocketFactory);
            }

            urlConnection.setDoInput(true);
            // Connecting and reading each give up after 3 seconds, and the resulting IOException
            // propagates out of sendRequest.
            urlConnection.setConnectTimeout(3 * 1000);
            urlConnection.setReadTimeout(3 * 1000);
            urlConnection.setRequestMethod(this.method.name());
            urlConnection.setInstanceFollowRedirects(followRedirects);

            if (this.headers != null) {
                for (String key : this.headers.keySet()) {
                    urlConnection.setRequestProperty(key, this.headers.get(key));
                }
            }

            Logger.d(TAG, "The request headers: " + urlConnection.getRequestMethod() + " " + urlConnection.getURL() + " " + urlConnection.getRequestProperties());

            if (this.message != null) {
                Logger.d(TAG, "The request message: " + this.message);
            }

            // A body is written only when it is non-empty and the method is not GET, so a message
            // set on a GET request is logged but never sent.
            if ((this.message != null) && (this.message.length() > 0) && (method != HttpMethod.GET)) {
                urlConnection.setDoOutput(true);

                DataOutputStream writer = new DataOutputStream(urlConnection.getOutputStream());
                writer.writeBytes(this.message);
                writer.flush();
                writer.close();
            }

            // Reading the status sends the request and blocks until the server answers.
            this.statusCode = urlConnection.getResponseCode();
            this.responseHeaders = urlConnection.getHeaderFields();

            // Only 200 reads the body; any other status, including other 2xx codes, leaves the
            // response empty.
            if (this.statusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), Charsets.utf8Charset));

                String line;
                StringBuffer stringBuffer = new StringBuffer();

                // readLine drops line terminators, so a multi-line body is joined without
                // separators.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }

                bufferedReader.close();

                this.response = stringBuffer.toString();
            } else {
                Logger.e(TAG, "HTTPs request failed with error code: " + this.statusCode + " : " + this.url.toString());
                this.response = "";
            }

            Logger.d(TAG, "The response headers: " + urlConnection.getHeaderFields());

            if (this.response != null) {
                Logger.d(TAG, "The response message: " + this.response);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // Runs on both success and failure, after the body stream has already been closed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return this;
    }

    /**
     * Stays null until setAllowedSSLProtocols receives a non-null array; a null array leaves any
     * earlier factory in place.
     */
    private SSLSocketFactory TlsSocketFactory;

    public HttpClient setAllowedSSLProtocols(String [] protocols) {
        if (protocols != null) {
            TlsSocketFactory = new TlsSocketFactory(protocols);
        }

        return this;
    }

    /**
     * Replaces any Cookie header set earlier.
     */
    public HttpClient setCookies(String cookies) {
        return addHeader("Cookie", cookies);
    }

    public HttpClient setFollowRedirects(boolean follow) {
        this.followRedirects = follow;
        return this;
    }

    /**
     * The body for POST and DELETE requests; null or empty means no body is written.
     */
    public HttpClient setMessage(String message) {
        this.message = message;
        return this;
    }

    public enum HttpMethod {
        GET,
        POST,
        DELETE
    }
}
