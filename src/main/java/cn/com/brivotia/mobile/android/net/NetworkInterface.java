package cn.com.brivotia.mobile.android.net;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
* 网络请求接口，与项目无关，不用修改
* The interface of network request class, related with your own project. You needn't change code.
* */
@Keep
public abstract class NetworkInterface {

    /**
     * net work callback interface
     */
    @Keep
    public interface NetworkCallback<T> {
        /**
         * on success
         * @param result request result
         */
        void onSucceed(@NonNull T result);

        /**
         * on failed
         * @param message network error message
         */
        void onFailed(@NonNull String message);
    }

    /**
     * network download callback interface
     */
    @Keep
    public interface NetworkDownloadCallback extends NetworkCallback<File> {
        /**
         * on progress
         * @param progress check progress
         * @param max length of progress
         */
        void onProgress(int progress, int max);

        /**
         * DownloadTask calls this from onPreExecute, before any onProgress call.
         */
        void onStart();
    }

    /**
     * network upload callback interface
     */
    @Keep
    public interface NetworkUploadCallback extends NetworkCallback<String>{
        /**
         * on progress
         * @param progress check progress
         * @param max length of progress
         */
        void onProgress(int progress, int max);

        /**
         * Called when an upload starts, before progress is reported.
         */
        void onStart();
    }

    /**
     * 获取与第一个信任服务器通信时显式指定的证书交易主机,证书交易主机需求信任证书才能够验证通过。
     * Exact host which communicate with the first trust server. The host need a cert to verify.
     */
    public abstract String getExactHost();

    /**
     * 获取访问安全通道时需要的信任证书,单向验证方向
     * Get the trust cert for one-way authority
     */
    public abstract String getSSLTrustCert();

    /**
     * 获取发送POST请求的接口
     * Interface for sending post request
     * @param url: 接口完整URL:
     * @param params: 请求的参数:
     * @param callback: 接口调用请求结果回调接口:
     */
    public void httpPost(String url,
                         Map<String, String> params,
                         NetworkCallback<JSONObject> callback) {
        doHTTPPost(url, params, callback);
    }

    /**
     * 获取发送GET请求接口
     * Interface for sending get request
     * @param url: 接口完整URL:
     * @param params: 请求的参数:
     * @param callback: 接口调用请求结果回调接口:
     */
    public void httpGet(String url,
                        Map<String, String> params,
                        NetworkCallback<JSONObject> callback) {
        doHTTPGet(url, params, callback);
    }

    /**
     * 设置请求超时时间
     * Set the request timeout
     * @param timeout: 超时时间(秒):
     */
    public abstract void setTimeout(int timeout);

    /**
     * 获取执行发送GET请求接口
     * Interface for doing the get request
     * @param url: 接口完整URL:
     * @param params: 请求的参数:
     * @param callback: 接口调用请求结果回调接口:
     */
    protected abstract void doHTTPGet(String url,
                                      Map<String, String> params,
                                      final NetworkCallback<JSONObject> callback);

    /**
     * 获取执行发送POST请求的接口
     * Interface for doing the post request
     * @param url: 接口完整URL:
     * @param params: 请求的参数:
     * @param callback: 接口调用请求结果回调接口:
     */
    protected abstract void doHTTPPost(String url,
                                       Map<String, String> params,
                                       final NetworkCallback<JSONObject> callback);

    /**
     * 执行通过HTTP GET方法发起的下载
     * Do download action by http get.
     * @param domain: 请求域:
     * @param api: 服务器请求接口:
     * @param dirFile: 下载文件存放路径:
     * @param callback: 结果回调接口:
     */
    protected abstract void doDownload(String domain, String api,
                                       File dirFile,
                                       final NetworkDownloadCallback callback);

    /**
     * 发起下载
     * Start to download by http method.
     * @param domain: 请求域:
     * @param api: 服务器请求接口:
     * @param dirFile: 下载文件存放路径:
     * @param callback: 结果回调接口:
     */
    public void download(String domain, String api,
                         File dirFile,
                         final NetworkDownloadCallback callback) {
        doDownload(domain, api, dirFile, callback);
    }

    /**
     * 发起上传
     * Start to upload by http method.
     * @param domain: 请求域:
     * @param api: 服务器请求接口:
     * @param dirFile: 上传文件:
     * @param params: 请求参数:
     * @param callback: 结果回调接口:
     */
    public void upload(String domain, String api, File dirFile,
                       Map<String, String> params, final NetworkUploadCallback callback) {
        doUpload(domain, api, dirFile, params, callback);
    }

    /**
     * 执行通过HTTP POST方法发起的上传
     * Do upload action by http post.
     * @param domain: 请求域:
     * @param api: 服务器请求接口:
     * @param dirFile: 上传文件:
     * @param params: 请求参数:
     * @param callback: 结果回调接口:
     */
    protected abstract void doUpload(String domain, String api,
                                     File dirFile, Map<String, String> params,
                                     final NetworkUploadCallback callback);
}
