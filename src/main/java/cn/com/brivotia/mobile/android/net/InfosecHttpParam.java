package cn.com.brivotia.mobile.android.net;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * 请求参数JavaBean
 */
@Keep
public class InfosecHttpParam {
    @Keep
    private String serverURL;
    @Keep
    private HashMap<String, String> headers;
    @Keep
    private byte[] postField;
    @Keep
    private String filePath;
    @Keep
    private String signCert;
    @Keep
    private String signKey;
    @Keep
    private String encCert;
    @Keep
    private String encKey;
    @Keep
    private String certPIN;
    @Keep
    private String caFile;
    @Keep
    private String certAlias;
    @Keep
    private String sslPasswd;
    @Keep
    private int autoRedictURL;
    @Keep
    private int connectTimeout;
    @Keep
    private int requestTimeout;
    private int autoResume;

    /**
     * 添加header信息
     *
     * @param key header标签名
     * @param value header标签内容
     */
    @Keep
    public void addHeader(@NonNull String key, @NonNull String value) {
        // The map is created on first use, so getHeaders returns null until addHeader or
        // setHeaders has been called.
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }

        // A repeated key replaces the earlier value, so each header name holds only one value.
        this.headers.put(key, value);
    }

    /**
     * 获取自动重定向url
     *
     * @return 0：不开启，1：开启
     */
    public int getAutoRedictURL() {
        return autoRedictURL;
    }

    /**
     * 获取自动重连取值
     *
     * @return 0：不开启，1：开启
     */
    public int getAutoResume() {
        return autoResume;
    }

    /**
     * 获取服务器信任证书文件路径
     *
     * @return 服务器信任证书文件路径
     */
    public String getCaFile() {
        return caFile;
    }

    /**
     * 获取客户端证书别名
     *
     * @return 客户端证书别名
     */
    public String getCertAlias() {
        return certAlias;
    }

    /**
     * 获取SKF容器PIN码
     *
     * @return SKF容器PIN码
     */
    public String getCertPIN() {
        return certPIN;
    }

    /**
     * 获取连接超时时间
     *
     * @return 连接超时时间
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 获取客户端加密证书
     *
     * @return 客户端加密证书
     */
    public String getEncCert() {
        return encCert;
    }

    /**
     * 获取客户端加密证书秘钥
     *
     * @return 客户端加密证书秘钥
     */
    public String getEncKey() {
        return encKey;
    }

    /**
     * 获取post或下载文件的数据地址
     *
     * @return 数据地址
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 获取当前所有头部字段
     *
     * @return 头部字段信息内容
     */
    public HashMap<String, String> getHeaders() {
        // This returns the stored map itself, not a copy. InfosecHttpsURLConnection relies on this
        // when it removes If-Modified-Since through it.
        return headers;
    }

    /**
     * 获取post数据内容
     *
     * @return 数据内容
     */
    public byte[] getPostField() {
        return postField;
    }

    /**
     * 获取请求超时时间
     *
     * @return 请求超时时间
     */
    public int getRequestTimeout() {
        return requestTimeout;
    }

    /**
     * 获取服务器地址
     *
     * @return 服务器地址
     */
    public String getServerURL() {
        return serverURL;
    }

    /**
     * 获取客户端签名证书
     *
     * @return 客户端签名证书
     */
    public String getSignCert() {
        return signCert;
    }

    /**
     * 获取客户端签名证书秘钥
     *
     * @return 客户端签名证书秘钥
     */
    public String getSignKey() {
        return signKey;
    }

    /**
     * 获取客户端证书密码
     *
     * @return 客户端证书密码
     */
    public String getSslPasswd() {
        return sslPasswd;
    }

    /**
     * 设置是否开启自动重定向url
     *
     * @param autoRedictURL 0：不开启，1：开启
     */
    public void setAutoRedictURL(int autoRedictURL) {
        // Any int is stored as given. The 0 and 1 values are not checked here.
        this.autoRedictURL = autoRedictURL;
    }

    /**
     * 设置是否自动断点续传
     *
     * @param autoResume 0不开启， 1开启
     */
    public void setAutoResume(int autoResume) {
        this.autoResume = autoResume;
    }

    /**
     * 设置服务器信任的CA证书地址
     *
     * @param caFile CA证书地址
     */
    public void setCaFile(@NonNull String caFile) {
        this.caFile = caFile;
    }

    /**
     * 设置客户端证书别名
     *
     * @param certAlias 客户端证书别名
     */
    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    /**
     * 设置客户端证书容器PIN码
     *
     * @param certPIN 客户端证书容器PIN码
     */
    public void setCertPIN(String certPIN) {
        this.certPIN = certPIN;
    }

    /**
     * 设置连接超时时间
     *
     * @param connectTimeout 连接超时时间
     */
    public void setConnectTimeout(int connectTimeout) {
        // The value is stored unchecked. InfosecHttpsURLConnection passes milliseconds and
        // defaults to 30000.
        this.connectTimeout = connectTimeout;
    }

    /**
     * 设置客户端加密证书
     *
     * @param encCert 客户端加密证书
     */
    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    /**
     * 设置客户端加密证书秘钥
     *
     * @param encKey 客户端加密证书秘钥
     */
    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    /**
     * 设置post或下载文件的数据地址
     *
     * @param filePath 数据地址
     */
    public void setFilePath(@NonNull String filePath) {
        this.filePath = filePath;
    }

    /**
     * 设置头部字段信息
     *
     * @param headers 头部字段信息
     */
    public void setHeaders(@NonNull HashMap<String, String> headers) {
        // The caller's map is kept as is, so later addHeader calls write into that same map.
        this.headers = headers;
    }

    /**
     * 设置post数据内容
     *
     * @param postField post数据内容
     */
    public void setPostField(@NonNull byte[] postField) {
        // The array reference is stored, not copied, so later changes to the caller's array show
        // up here.
        this.postField = postField;
    }

    /**
     * 设置请求超时时间
     *
     * @param requestTimeout 请求超时时间
     */
    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    /**
     * 设置服务器地址
     *
     * @param serverURL 服务器地址
     */
    public void setServerURL(@NonNull String serverURL) {
        this.serverURL = serverURL;
    }

    /**
     * 设置客户端签名证书
     *
     * @param signCert 客户端签名证书
     */
    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    /**
     * 设置客户端签名证书秘钥
     *
     * @param signKey 客户端签名证书秘钥
     */
    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    /**
     * 设置客户端证书密码
     *
     * @param sslPasswd 客户端证书密码
     */
    public void setSslPasswd(String sslPasswd) {
        this.sslPasswd = sslPasswd;
    }
}
