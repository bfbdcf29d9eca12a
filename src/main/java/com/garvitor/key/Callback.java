package com.garvitor.key;

/**
 * 回调处理，同步调用则直接使用返回值，异步调用数据返回后在接口中传出
 */
public abstract interface Callback {
    /**
     * 操作结果
     *
     * <p>
     * Object数据类型取决于调用接口时的动作，当无数据传出时赋值null
     * </p>
     *
     * @param retCode 表示执行结果
     * @param o       保存操作异步接口的返回数据
     */
    public abstract void onResult(int retCode, Object o);
}
