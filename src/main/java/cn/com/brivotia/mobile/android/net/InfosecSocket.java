package cn.com.brivotia.mobile.android.net;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.Jointer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;

/**
 * 安全通道,通过此Socket发送的所有请求都会在SSL协议握手后形成数据通道，所有传输的数据都处于加密过的数据通道中，保密性得到保证
 * A secure channel. All requests sent through this Socket will be carried out in a encrypted data channel with SSL handshake.
 * So integrity and confidentiality can be guaranteed.
 */
@Keep
public class InfosecSocket extends Socket {
    /**
     * Package-private so InfosecInputStream and InfosecOutputStream call the native layer
     * directly. The streams read errNo right after each call, since every native call overwrites
     * it.
     */
    InfosecSocketRequest socketRequest;
    /**
     * Native SSL handle. 0 means none, either because connect() has not run or because native init
     * failed.
     */
    long mSSLContext;
    /**
     * Set to true only by a successful connect(). The stream getters and all setters check it.
     */
    private boolean connected;

    private InfosecSocketParam socketParam;

    private static final int ISECE_SUCCESS = 0;
    /* 错误信息*/
    private static final int ISECE_ERROR_UNKNOWN = 0x0001;
    private static final int ISECE_INVALID_PARAM = 0x0002;
    private static final int ISECE_FAILED_INIT    = 0x0003;
    private static final int ISECE_FAILED_RANDOM  = 0x0004;
    private static final int ISECE_FAILED_CERTINFO= 0x0005;
    private static final int ISECE_NULL_CERT = 0x0006;
    private static final int ISECE_INVALID_KEY	= 0x0007;
    private static final int ISECE_ERROR_PUBKEY	= 0x0008;
    private static final int ISECE_BASE_DECODE	= 0x0009;
    private static final int ISECE_BASE_ENCODE	= 0x000a;
    private static final int ISECE_PUBKEY_DIFFERENT	= 0x000b;
    private static final int ISECE_ERROR_GEN_KEYPAIR		= 0x000c;
    private static final int ISECE_ERROR_ENCRYPT = 0x000d;
    private static final int ISECE_ERROR_DECRYPT = 0x000e;
    private static final int ISECE_ERROR_VERIFY_PIN= 0x000f;
    private static final int ISECE_ERROR_SIGN = 0x0010;
    private static final int ISECE_ERROR_DATABASE= 0x0011;
    private static final int ISECE_INVALID_HASH	= 0x0012;
    private static final int ISECE_ERROR_GEN_P10	= 0x0013;
    private static final int ISECE_BUFFER_TOO_SMALL	= 0x0014;
    private static final int ISECE_ERROR_KEY_EXIST	= 0x0016;

    private static final int ISECE_NEW_CERT_UPDATE = 0x0015;
    private static final int ISECE_INVALID_SIGN_CERT = 0x0017;
    private static final int ISECE_INVALID_ENC_CERT = 0x0018;
    private static final int ISECE_INVALID_BASE64 = 0x0019;
    private static final int ISECE_INVALID_ASN1 = 0x001a;
    private static final int ISECE_UNSUPPORT = 0x001b;
    private static final int ISECE_SIGN_NO_PLAIN = 0x001c;
    private static final int ISECE_SIGN_VERIFY_SM2 = 0x001d;
    private static final int ISECE_SIGN_VERIFY_RSA = 0x001e;

    /*SSL连接基础错误码*/
    private static final int ISECE_ERROR_MEMORY = 0x1f;
    private static final int ISECE_INVALID_SOCKET = 0x20;
    private static final int ISECE_ERROR_SSL_ROOT = 0x21;
    private static final int ISECE_ERROR_HANDLE = 0x22;
    private static final int ISECE_ERROR_SSL = 0x23;
    /**
     * The streams compare errNo with the literals 36 and 37, which equal ISECE_ERROR_WANT_READ and
     * ISECE_ERROR_WANT_WRITE. Keep these values and those literals in step.
     */
    private static final int ISECE_ERROR_WANT_READ= 0x24;
    private static final int ISECE_ERROR_WANT_WRITE = 0x25;
    private static final int ISECE_ERROR_WANT_X509_LOOKUP = 0x26;
    private static final int ISECE_ERROR_WANT_SYSCALL = 0x27;
    private static final int ISECE_ERROR_ZERO_RETURN = 0x28;
    private Jointer jointer;

    /**
     * 使用指定的IP地址（或主机名）和端口创建一个安全通道发送请求
     * Create a secure channel to send request by using a specific address(Maybe it's only a host name) and a specific port.
     * @param host 指定IP地址（或主机名）
     * @param port 指定端口
     */
    public InfosecSocket(String host, int port) {
        // jointer stays null when not collaborative, and connect() passes it to native init as is.
        if (IMSSdk.isCollaborative()) {
            jointer = new Jointer();
        }
        socketParam = new InfosecSocketParam();
        socketParam.setHostIP(host);
        socketParam.setHostPort(port);
        socketRequest = new InfosecSocketRequest();
    }

    /**
     * 关闭安全通道
     * Close the secure channel.
     */
    @Override
    public void close() {
        if (mSSLContext != 0) {
            // Shutdown runs before release, while the handle it uses is still held.
            socketRequest.sslShutdownNative(mSSLContext);
            socketRequest.releaseSSLNative(mSSLContext);
            mSSLContext = 0;
        }
        connected = false;
    }

    /**
     * 连接到指定的IP地址和端口
     * Connect to a specific address and a specific port.
     * @return 成功：返回true；失败：返回false
     */
    public boolean connect() {
        // Setters must run before this, since native init reads socketParam here.
        mSSLContext = socketRequest.initSSLClientNative(socketParam, jointer);
        // A 0 handle means init failed, so there is nothing to release.
        if (0 == mSSLContext) {
            IMSSdk.mLogger.log(Level.SEVERE, "初始化SSL句柄失败:"+socketRequest.errNo);
            connected = false;
            return connected;
        }
        int ret = socketRequest.connectWithIPNative(mSSLContext,
                socketParam.getHostIP(),
                socketParam.getHostPort());
        // Any nonzero return is a failure. The handle stays in mSSLContext so close() can still
        // release it.
        if (0 != ret) {
            IMSSdk.mLogger.log(Level.SEVERE, "Socket连接失败:"+socketRequest.errNo);
            connected = false;
            return connected;
        }
        connected = true;
        return connected;
    }

    /**
     * 返回安全通道中的输入流,此方法必须在安全通道已经建立之后才能调用
     * Return an InputStream from the secure channel, this method must be called after the secure channel has been connected.
     * @return InputStream对象
     */
    @Override
    public InputStream getInputStream() {
        // Each call wraps the same native handle in a new stream. The streams keep no state of
        // their own.
        if (!connected || mSSLContext == 0) {
            throw new IllegalStateException("Cannot get InputStream when there is no connection or connection fails");
        }
        return new InfosecInputStream(this);
    }

    /**
     * 返回安全通道中的输出流,此方法必须在安全通道已经建立之后才能调用
     * 在返回的输出流对象中有一个write方式，在方法的参数方法中添加将要向服务器端发送的请求正文
     * Return an OutputStream from the secure channel, this method must be called after the secure channel has been connected.
     * You can use the write method of this OutputStream to complete post method with request entity which is the parameter of this method.
     * @return OutputStream对象
     */
    @Override
    public OutputStream getOutputStream() {
        if (!connected || mSSLContext == 0) {
            throw new IllegalStateException("Cannot get OutputStream when there is no connection or connection fails");
        }
        return new InfosecOutputStream(this);
    }

    /**
     * 获取单向认证所使用的信任证书(ca证书)对应的别名
     * Get Alias of the trust cert(ca cert) for one-way authority.
     */
    public String getTrustCert() { return socketParam.getCaFile()[0]; }

    /**
     * 判断此安全通道是否已连接到目标地址
     * Judge whether the secure channel connects to the target.
     * @return 是：返回true；否：返回false
     */
    @Override
    public boolean isConnected() { return connected; }

    /**
     * 设置此安全通道的双向认证客户端证书的别名,若要进行双向认证则必须要设置此证书，否则会进行单向验证
     * Set the Alias of the client cert for two-way authority, you can not set this cert to put up a one-way authority with service.
     * @param certAlias: 证书别名:
     * @param certPIN: 证书口令:
     */
    public void setClientCert(@NonNull String certAlias, @NonNull String certPIN) {
        if (connected) {
            throw new IllegalStateException("Cannot set clientCert after connection is set");
        }
        // In collaborative mode the alias also becomes the jointer's user, so connect() passes it
        // to native init.
        if (IMSSdk.isCollaborative()) {
            jointer.setUser(certAlias);
        }
        socketParam.setCertAlias(certAlias);
        socketParam.setCertPIN(certPIN);
    }

    /**
     * 设置此安全通道的双向认证客户端证书的别名,若要进行双向认证则必须要设置此证书，否则会进行单向验证
     * Set the Alias of the client cert for two-way authority, you can not set this cert to put up a one-way authority with service.
     * @param signCert: base64签名证书:
     * @param signKey: 签名私钥:
     * @param encCert: 加密证书:
     * @param encKey: 加密私钥:
     * @param sslPasswd: 保护加密证书的密码:
     */
    public void setClientCert(@NonNull String signCert, @NonNull String signKey,
                              String encCert, String encKey, String sslPasswd) {
        // This overload only fills socketParam and does not touch the jointer.
        if (connected) {
            throw new IllegalStateException("Cannot set clientCert after connection is set");
        }
        socketParam.setSignCert(signCert);
        socketParam.setSignKey(signKey);
        socketParam.setEncCert(encCert);
        socketParam.setEncKey(encKey);
        socketParam.setSslPasswd(sslPasswd);
    }

    /**
     * 设置等待服务器响应消息的超时时间
     * @param timeout parameter 以毫秒为单位
     */
    @Override
    public synchronized void setSoTimeout(int timeout) {
        if (connected) {
            throw new IllegalStateException("Cannot set timeout after connection is set");
        }

        // Milliseconds become whole seconds by integer division: 2500 gives 2, and anything below
        // 1000 gives 0. Zero and negative values both throw.
        if (timeout > 0) {
            // The same value is used for both the connect and the response timeout.
            socketParam.setConnectTimeout(timeout/1000);
            socketParam.setResponseTimeout(timeout/1000);
        } else {
            throw new IllegalArgumentException("timeout can't be negative");
        }
    }

    /**
     * 设置此安全通道的单向验证服务器证书的别名
     * Set the Alias of cert for one-way authority
     * @param trustCert: 证书别名:
     */
    public void setTrustCert(@NonNull String trustCert) {
        if (connected) {
            throw new IllegalStateException("Cannot set trustCert after connection is set");
        }
        socketParam.setCaFile(new String[]{trustCert});
    }
}
