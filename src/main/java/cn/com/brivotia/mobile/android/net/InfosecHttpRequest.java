package cn.com.brivotia.mobile.android.net;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * HTTP客户端请求入口
 */
@Keep
public class InfosecHttpRequest {
    @Keep
    private String contentType;
    /**
     * 错误码
     */
    private int errNo;
    /**
     * 错误码对应的描述
     */
    private String errMsg;
    /**
     * 响应头
     */
    private byte[] header;
    /**
     * 响应码
     */
    protected int responseCode = -1;
    /**
     * 进度回调
     */
    private ProgressCallback progressCallback;
    /**
     * form表单句柄
     */
    private long formHandle = 0;

    /**
     * 设置form表单增加byte数据
     *
     * @param filedName 表单字段名称
     * @param buf 二进制数据
     * @param fileName 二进制数据的文件名
     * @param contentType 表单字段内容类型
     * @return 客户端HTTP表单索引值
     */
    @Keep
    private static native long formAddBufferNative(long formHandle, String filedName, byte[] buf, String fileName, String contentType);

    /**
     * 设置form表单增加文件
     *
     * @param filedName 表单字段名称
     * @param fileName 文件名称
     * @param contentType 表单字段内容类型
     * @return 客户端HTTP表单索引值
     */
    @Keep
    private static native long formAddFileNative(long formHandle, String filedName, String fileName, String contentType);

    /**
     * 释放form表单
     *
     * @return 客户端HTTP表单索引值
     */
    @Keep
    private static native long formFreeNative(long formHandle);

    /**
     * The result is a status code where 0 means success, as downloadFile reads it.
     */
    @Keep
    private native int performDownloadNative(@NonNull InfosecHttpParam httpParam);

    @Keep
    private native byte[] performGetNative(@NonNull InfosecHttpParam httpParam);

    @Keep
    private native byte[] performPostNative(@NonNull InfosecHttpParam httpParam, long formHandle);

    /**
     * 下载文件
     *
     * @param httpParam HTTP请求参数，参见InfosecHttpParam
     * @return 客户端HTTP是否成功
     */
    public boolean downloadFile(@NonNull InfosecHttpParam httpParam) {
        int result = performDownloadNative(httpParam);
        // Only 0 counts as success. Every other native result becomes false.
        return result == 0;
    }

    /**
     * 设置form表单增加byte数据
     *
     * @param fieldName 表单字段名称
     * @param buffer 二进制数据
     * @param fileName 二进制数据的文件名
     * @param contentType 表单字段内容类型
     */
    public void formAddBuffer(String fieldName, byte[] buffer, String fileName, String contentType) {
        // The first call passes 0. Each returned handle is fed into the next call, so repeated
        // calls add fields to one form that postForm later sends.
        formHandle = formAddBufferNative(formHandle, fieldName, buffer, fileName, contentType);
    }

    /**
     * 设置form表单增加文件
     *
     * @param fieldName 表单字段名称
     * @param fileName 文件名称
     * @param contentType 表单字段内容类型
     */
    public void formAddFile(String fieldName, String fileName, String contentType) {
        formHandle = formAddFileNative(formHandle, fieldName, fileName, contentType);
    }

    /**
     * 释放form表单
     *
     * @param formHandle 客户端HTTP表单索引值
     * @return 释放结果
     */
    public long formFree(long formHandle) {
        // This frees the handle given as argument. The stored formHandle field is not reset by
        // this method.
        return formFreeNative(formHandle);
    }

    /**
     * HTTP GET方法
     *
     * @param httpParam HTTP请求参数，参见InfosecHttpParam
     * @return 服务器返回的数据
     */
    public String get(@NonNull InfosecHttpParam httpParam) {
        String response = null;
        byte[] rspBuffer = performGetNative(httpParam);
        // A null buffer and an empty buffer both yield null, so the return value alone cannot tell
        // an empty body from a failed request.
        if (rspBuffer != null && rspBuffer.length > 0) {
            // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
            response = new String(rspBuffer);
        }
        return response;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getErrNo() {
        return errNo;
    }

    /**
     * 获取响应头内容
     *
     * @return 响应头
     */
    public String getHeader() {
        // This is null until a response header has been stored, and it is decoded with the default
        // charset.
        return header == null ? null : new String(header);
    }

    /**
     * HTTP POST方法
     *
     * @param httpParam HTTP请求参数，参见InfosecHttpParam
     * @return 服务器返回的数据
     */
    public String post(@NonNull InfosecHttpParam httpParam) {
        String response = null;
        // Passing 0 sends no form. postForm passes the accumulated handle instead.
        byte[] rspBuffer = performPostNative(httpParam, 0);
        if (rspBuffer != null && rspBuffer.length > 0) {
            response = new String(rspBuffer);
        }

        return response;
    }

    /**
     * HTTP POST表单方法
     *
     * @param httpParam HTTP请求参数，参见InfosecHttpParam
     * @return 服务器返回的数据
     */
    public String postForm(@NonNull InfosecHttpParam httpParam) {
        String response = null;
        // This sends whatever formAddBuffer and formAddFile have built so far. It is 0 if neither
        // has been called.
        byte[] rspBuffer = performPostNative(httpParam, formHandle);
        if (formHandle != 0) {
            formFreeNative(formHandle);
            formHandle = 0;
        }
        if (rspBuffer != null && rspBuffer.length > 0) {
            response = new String(rspBuffer);
        }

        return response;
    }

    /**
     * 回调进度
     *
     * @param current 已传输大小
     * @param total 总大小
     * @param percent 百分比
     */
    @Keep
    public void progressCallback(long current, long total, float percent) {
        // The callback is optional. Without one, progress reports are dropped.
        if (progressCallback != null) {
            progressCallback.onProgress(current, total, percent);
        }
    }

    /**
     * 设置回调信息
     *
     * @param callback 回调类
     */
    public void setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
    }

    /**
     * 传输进度回调
     */
    @Keep
    public interface ProgressCallback {
        /**
         * This is called from InfosecHttpRequest.progressCallback, only after a callback has been set
         * there.
         */
        void onProgress(long current, long total, float percent);
    }
}
