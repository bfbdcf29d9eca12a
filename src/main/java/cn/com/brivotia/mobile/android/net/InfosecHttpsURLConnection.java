/*
 * Adapts the standard HttpURLConnection API to a request engine that sends through
 * InfosecHttpRequest's native calls instead of opening its own socket. Request headers, timeouts
 * and certificate settings are collected into one InfosecHttpParam, and the first getInputStream
 * call sends them with get or post, then caches the response body and raw header text. The header
 * accessors all parse that cached CRLF-separated text on every call. Headers, certificates and the
 * method must be set, and the body written, before getInputStream, because that call leaves the
 * connected flag true and the setters then throw.
 */
package cn.com.brivotia.mobile.android.net;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketPermission;
import java.net.URL;
import java.security.Permission;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

@Keep
public class InfosecHttpsURLConnection extends HttpURLConnection {
    /**
     * setRequestMethod accepts only these two names, matched case-sensitively.
     */
    private static final Set<String> METHODS = new LinkedHashSet<>(Arrays.asList("GET", "POST"));
    /**
     * Splits the cached response header text into lines, for example status line, then
     * "Content-Type: text/html".
     */
    private static final Pattern CRLF = Pattern.compile("\r\n");
    private static final Pattern SEMICOLON = Pattern.compile(";");
    private static final Pattern COLON_SPACE = Pattern.compile(": ");
    private ByteArrayInputStream inputStream;
    private ByteArrayOutputStream outputStream;
    /**
     * A non-empty cached body makes later getInputStream calls return it without a new request.
     */
    private String responseBody;
    private String responseHeader;
    private InfosecHttpRequest httpRequest;
    private InfosecHttpParam httpParam;

    /**
     * Both timeouts default to 30000 ms until the setters change them.
     */
    InfosecHttpsURLConnection(@NonNull URL url) {
        super(url);
        this.httpRequest = new InfosecHttpRequest();
        this.httpParam = new InfosecHttpParam();
        httpParam.setConnectTimeout(30000);
        httpParam.setRequestTimeout(30000);
        httpParam.setServerURL(url.toString());
    }

    private int getDefaultPort(@NonNull String protocol) {
        // Any protocol other than "http" maps to 443, so "https" gives 443 and "http" gives 80.
        return TextUtils.equals("http", protocol) ? 80 : 443;
    }

    @Override
    public void addRequestProperty(@NonNull String key, @NonNull String value) {
        // Same as setRequestProperty: addHeader puts into a HashMap, so a repeated key replaces
        // the earlier value instead of adding a second one.
        setRequestProperty(key, value);
    }

    @Override
    public void connect() {
        // Only flips the flag; no network work happens here, but the flag is what makes the
        // setters throw.
        if (connected) {
            return;
        }
        connected = true;
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public int getConnectTimeout() {
        return httpParam.getConnectTimeout();
    }

    @Override
    public InputStream getErrorStream() {
        // Built from the last request's error fields; with errNo 0 and a null message it reads
        // "0:null".
        String errMsg = httpRequest.getErrNo() + ":" + httpRequest.getErrMsg();
        return new ByteArrayInputStream(errMsg.getBytes());
    }

    /**
     * 通过位置获取响应头行
     */
    @Override
    public String getHeaderField(int pos) {
        if (TextUtils.isEmpty(responseHeader)) {
            return null;
        }

        // Index 0 is the status line when the native layer includes it, so positions count it too.
        String[] headers = TextUtils.split(responseHeader, CRLF);
        return pos >= 0 && pos < headers.length ? headers[pos] : null;
    }

    /**
     * 通过键值获取响应头，多个值以";"连接
     */
    @Override
    public String getHeaderField(@NonNull String key) {
        // Looks up the exact key in a HashMap, so the name's case must match the header as
        // received.
        String value = null;
        Map<String, List<String>> fieldsMap = getHeaderFields();
        if (fieldsMap != null && fieldsMap.size() > 0) {
            List<String> valueList = fieldsMap.get(key);
            if (valueList != null && valueList.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String str : valueList) {
                    // Each value gets a trailing ";" and the last one is cut below;
                    // "no-cache;no-store" is split into two values and rejoined to the same text.
                    stringBuilder.append(str.concat(";"));
                }
                value = stringBuilder.toString();
                if (value.endsWith(";")) {
                    value = value.substring(0, value.length() - 1);
                }
            }
        }
        return value;
    }

    /**
     * 通过位置获取响应头的键
     */
    @Override
    public String getHeaderFieldKey(int pos) {
        if (TextUtils.isEmpty(responseHeader)) {
            return null;
        }

        String[] headers = TextUtils.split(responseHeader, CRLF);
        // The status line, blank lines and out-of-range positions have no key.
        if (pos < 0 || pos >= headers.length || TextUtils.isEmpty(headers[pos])
                || headers[pos].startsWith("HTTP/")) {
            return null;
        }
        // A line without ": " comes back whole as its key.
        return TextUtils.split(headers[pos], COLON_SPACE)[0];
    }

    /**
     * 获取响应头的map
     */
    @Override
    public Map<String, List<String>> getHeaderFields() {
        if (TextUtils.isEmpty(responseHeader)) {
            return null;
        }

        String[] headers = TextUtils.split(responseHeader, CRLF);
        if (headers == null || headers.length <= 0) {
            return null;
        }

        // Values of repeated header names are collected under one key.
        Map<String, List<String>> map = new HashMap<>();
        for (String header : headers) {
            if (TextUtils.isEmpty(header) || header.startsWith("HTTP/")) {
                continue;
            }
            int colon = header.indexOf(':');
            String key = colon < 0 ? header : header.substring(0, colon);
            // A line without ':' becomes a key with no values; otherwise the trimmed text after
            // the first colon is split on ";".
            String[] values = TextUtils.split(colon < 0 ? "" : header.substring(colon + 1).trim(), SEMICOLON);
            List<String> valueList = map.get(key);
            if (valueList == null) {
                valueList = new ArrayList<>(values.length);
                map.put(key, valueList);
            }
            valueList.addAll(Arrays.asList(values));
        }
        return map;
    }

    @Override
    public InputStream getInputStream() throws ProtocolException {
        // An empty body is not reused, so each call then sends the request again.
        if (!TextUtils.isEmpty(responseBody)) {
            inputStream = new ByteArrayInputStream(responseBody.getBytes());
            return inputStream;
        }
        if (!doInput) {
            throw new ProtocolException("This protocol does not support input");
        }
        // Buffered output becomes the request body whatever the method is.
        boolean hasOutputData = outputStream != null && outputStream.size() > 0;
        if (hasOutputData) {
            httpParam.setPostField(outputStream.toByteArray());
        }
        responseBody = null;
        // Any other method leaves the body null and the stream empty.
        if ("GET".equalsIgnoreCase(method)) {
            responseBody = httpRequest.get(httpParam);
        } else if ("POST".equalsIgnoreCase(method)) {
            responseBody = httpRequest.post(httpParam);
        }

        //得到响应头和响应码
        responseHeader = httpRequest.getHeader();
        // Copies the native result into the inherited responseCode field.
        responseCode = httpRequest.responseCode;
        //响应头和响应体都为空时断开连接
        if (TextUtils.isEmpty(responseHeader) && TextUtils.isEmpty(responseBody)) {
            // Whichever branch runs, the connect() below leaves connected true, so request
            // properties and certificates can no longer be read or set.
            disconnect();
        }
        connect();

        if (!TextUtils.isEmpty(responseBody)) {
            inputStream = new ByteArrayInputStream(responseBody.getBytes());
        } else {
            // Callers get an empty stream rather than null when nothing came back.
            inputStream = new ByteArrayInputStream(new byte[0]);
        }

        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        // Each call replaces the buffer, so only data written to the last stream returned is sent.
        outputStream = new ByteArrayOutputStream();
        return outputStream;
    }

    @Override
    public Permission getPermission() throws IOException {
        super.getPermission();
        URL url = getURL();
        String hostname = url.getHost();
        int port = url.getPort() != -1 ? url.getPort() : getDefaultPort(url.getProtocol());
        return new SocketPermission(hostname + ":" + port, "connect, resolve");
    }

    @Override
    public int getReadTimeout() {
        return httpParam.getRequestTimeout();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        // Headers can only be read before the request is made.
        if (connected) {
            throw new IllegalStateException("Cannot access request header fields after connection is set");
        }

        Map<String, List<String>> result = null;
        HashMap<String, String> headers = httpParam.getHeaders();
        if (headers != null && headers.size() > 0) {
            // Each name maps to a one-element list, because the parameter map keeps one value per
            // name.
            result = new HashMap<>(headers.size());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                List<String> value = new ArrayList<>();
                value.add(entry.getValue());
                result.put(entry.getKey(), value);
            }
        }

        return result;
    }

    @Override
    public String getRequestProperty(@NonNull String field) {
        if (connected) {
            throw new IllegalStateException("Cannot access request header fields after connection is set");
        }
        HashMap<String, String> headers = httpParam.getHeaders();
        return headers == null ? null : headers.get(field);
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    public String getTrustCert() {
        return httpParam.getCaFile();
    }

    /**
     * 设置客户端证书
     * @param signCert 签名证书
     * @param signKey 签名私钥
     * @param encCert 加密证书
     * @param encKey 加密私钥
     * @param sslPasswd 证书密码
     */
    public void setClientCert(@NonNull String signCert, @NonNull String signKey, String encCert, String encKey, String sslPasswd) {
        // Certificates go into the parameters sent by the first request and cannot change
        // afterwards.
        if (connected) {
            throw new IllegalStateException("Cannot set trustCert after connection is made");
        }
        // Only the signing certificate and key are required; the encryption pair and password may
        // be null.
        if (TextUtils.isEmpty(signCert) || TextUtils.isEmpty(signKey)) {
            throw new IllegalArgumentException("signCert is empty");
        }
        httpParam.setSignCert(signCert);
        httpParam.setSignKey(signKey);
        httpParam.setEncCert(encCert);
        httpParam.setEncKey(encKey);
        httpParam.setSslPasswd(sslPasswd);
    }

    /**
     * 设置客户端证书
     * @param certAlias 证书别名
     * @param certPIN 证书PIN码
     */
    public void setClientCert(@NonNull String certAlias, @NonNull String certPIN) {
        if (connected) {
            throw new IllegalStateException("Cannot set trustCert after connection is made");
        }
        // Alias and PIN must both be non-empty; they are stored alongside any file-based
        // certificate set by the other overload.
        if (TextUtils.isEmpty(certAlias) || TextUtils.isEmpty(certPIN)) {
            throw new IllegalArgumentException("certAlias or certPIN is empty");
        }
        httpParam.setCertAlias(certAlias);
        httpParam.setCertPIN(certPIN);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        httpParam.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setIfModifiedSince(long newIfModifiedSince) {
        super.setIfModifiedSince(newIfModifiedSince);
        // Zero removes the header; any other value is sent as an RFC 1123 GMT date, so 1000 ms
        // becomes "Thu, 01 Jan 1970 00:00:01 GMT".
        if (ifModifiedSince != 0) {
            // format the date
            DateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            rfc1123.setLenient(false);
            rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
            httpParam.addHeader("If-Modified-Since", rfc1123.format(new Date(ifModifiedSince)));
        } else if (httpParam.getHeaders() != null) {
            httpParam.getHeaders().remove("If-Modified-Since");
        }
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        httpParam.setRequestTimeout(timeoutMillis);
    }

    @Override
    public void setRequestMethod(@NonNull String method) throws ProtocolException {
        // "get" in lower case is rejected here even though getInputStream compares without case.
        if (!METHODS.contains(method)) {
            throw new ProtocolException("Expected one of " + METHODS + " but was " + method);
        }
        this.method = method;
    }

    @Override
    public void setRequestProperty(@NonNull String field, @NonNull String newValue) {
        if (connected) {
            throw new IllegalStateException("Cannot add request property after connection is made");
        }
        httpParam.addHeader(field, newValue);
    }

    /**
     * The value is stored as the CA file that the request trusts for the server.
     */
    public void setTrustCert(@NonNull String trustCert) {
        if (connected) {
            throw new IllegalStateException("Cannot set trustCert after connection is made");
        }
        httpParam.setCaFile(trustCert);
    }
}
