/*
 * Stand-in (not the real library): the HTTP request-queue library that the IMS SDK carries
 * repackaged under cn.com.brivotia.volley, which no registry serves there. Only the members the
 * SDK calls, written from its callers; requests are really sent over HTTP(S).
 */
package cn.com.brivotia.volley;

import java.util.Map;

public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
