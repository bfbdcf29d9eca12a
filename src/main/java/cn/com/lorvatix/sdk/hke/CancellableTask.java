package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.util.log.Logger2;

/**
 * One queued request. RequestQueue2 sets the queue and the sequence, which orders tasks in the
 * worker's priority queue (first come, first run).
 */
abstract class CancellableTask<T> implements Comparable<CancellableTask<T>> {

    private final Response2.SuccessListener<T> successListener;
    private final Response2.ErrorListener errorListener;

    String tag;
    volatile boolean canceled;
    volatile boolean delivered;
    RequestQueue2 requestQueue;
    int sequence;

    CancellableTask(Response2.SuccessListener<T> successListener,
                    Response2.ErrorListener errorListener) {
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    void cancel() {
        canceled = true;
    }

    void finish(String marker) {
        addMarker(marker);
        if (requestQueue != null) {
            requestQueue.removeRequest(this);
        }
    }

    void addMarker(String marker) {
        Logger2.verbose(getClass(), sequence + " " + marker);
    }

    void deliverOnSuccess(T result) {
        if (successListener != null) {
            successListener.onSuccess(result);
        }
    }

    void deliverOnError(HKEException error) {
        if (errorListener != null) {
            errorListener.onFailure(error);
        }
    }

    abstract Response2<T> execute(NativeApiConnection connection) throws HKEException;

    abstract void validate() throws HKEException;

    @Override
    public int compareTo(CancellableTask<T> other) {
        return sequence - other.sequence;
    }
}
