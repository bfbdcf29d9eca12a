/*
 * Stand-in (not the real library): the HTTP request-queue library that the IMS SDK carries
 * repackaged under cn.com.brivotia.volley, which no registry serves there. Only the members the
 * SDK calls, written from its callers; requests are really sent over HTTP(S).
 */
package cn.com.brivotia.volley;

import android.os.Handler;
import android.os.Looper;

import cn.com.brivotia.volley.toolbox.HurlStack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each added request on a worker thread and delivers its result or error on the main
 * thread.
 */
public class RequestQueue {

    private final HurlStack stack;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "volley-network");
        t.setDaemon(true);
        return t;
    });
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public RequestQueue(HurlStack stack) {
        this.stack = stack;
    }

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(() -> {
            Response<T> response;
            try {
                NetworkResponse networkResponse = stack.performRequest(request);
                response = request.parseNetworkResponse(networkResponse);
            } catch (VolleyError e) {
                response = Response.error(e);
            } catch (RuntimeException e) {
                // as the library does: any other failure reaches the caller as an error too
                response = Response.error(new VolleyError(e));
            }
            final Response<T> result = response;
            delivery.post(() -> {
                if (result.isSuccess()) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(result.error);
                }
            });
        });
        return request;
    }
}
