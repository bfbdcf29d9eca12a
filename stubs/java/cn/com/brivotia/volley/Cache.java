/*
 * Stand-in (not the real library): the HTTP request-queue library that the IMS SDK carries
 * repackaged under cn.com.brivotia.volley, which no registry serves there. Only the members the
 * SDK calls, written from its callers; requests are really sent over HTTP(S).
 */
package cn.com.brivotia.volley;

import java.util.Map;

public interface Cache {

    /** What a response leaves for caching: its body and headers. */
    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
