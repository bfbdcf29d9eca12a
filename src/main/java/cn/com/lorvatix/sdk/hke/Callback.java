package cn.com.lorvatix.sdk.hke;

/**
 * 异步接口的结果回调，在主线程调用
 *
 * @param <T> 结果类型
 */
public interface Callback<T> {

    /**
     * 操作成功
     *
     * @param result 结果
     */
    void onResult(T result);

    /**
     * 操作失败
     *
     * @param e 错误信息
     */
    void onError(HKEException e);
}
