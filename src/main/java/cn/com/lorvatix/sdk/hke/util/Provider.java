package cn.com.lorvatix.sdk.hke.util;

/**
 * 提供结果的接口
 *
 * @param <T> 返回类型
 */

public interface Provider<T> {

    /**
     * 提供实例
     *
     * @return 类型实例
     */
    public T get();

}
