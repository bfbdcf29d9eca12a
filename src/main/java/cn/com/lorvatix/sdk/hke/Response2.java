package cn.com.lorvatix.sdk.hke;

/**
 * Result of one task: either a result or an error. DeliveryRunnable treats a non-null error as a
 * failure.
 */
final class Response2<T> {

    interface SuccessListener<T> {
        void onSuccess(T result);
    }

    interface ErrorListener {
        void onFailure(HKEException error);
    }

    final T result;
    final HKEException error;

    private Response2(T result) {
        this.result = result;
        this.error = null;
    }

    Response2(HKEException error) {
        this.result = null;
        this.error = error;
    }

    static <T> Response2<T> success(T result) {
        return new Response2<>(result);
    }
}
