/*
 * Process-wide entry point of the SDK: initialize builds a single HKEApi with its RequestQueue2
 * and starts a worker. Each public operation wraps its arguments in a task, pairs it with success
 * and error listeners that relay to the caller's Callback, and enqueues it under a string tag.
 * Dependencies come from providers: KeyStoreHelper feeds DeviceInfo and the native connection, and
 * the connection provider is what the queue holds. Each cancel method cancels by the same tag its
 * operation sets, so both literals must stay identical. initialize must run before getInstance; a
 * re-initialising call replaces the instance and its worker.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.BatchSignResult;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.DeviceInfo;
import cn.com.lorvatix.sdk.hke.data.HKEService;
import cn.com.lorvatix.sdk.hke.util.Checks;
import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.DoubleCheckProvider;
import cn.com.lorvatix.sdk.hke.util.KeyStoreHelper;
import cn.com.lorvatix.sdk.hke.util.Preconditions;
import cn.com.lorvatix.sdk.hke.util.Provider;
import cn.com.lorvatix.sdk.hke.util.log.DefaultLogger;
import cn.com.lorvatix.sdk.hke.util.log.Logger2;

import java.util.List;

/**
 * HKE sdk接口实现类
 */
public class HKEApi {

    static {
        // Loads the native library hke when the class is first initialised. If it cannot be found,
        // class loading fails with UnsatisfiedLinkError, so even the static methods depend on it.
        System.loadLibrary("hke");
    }

    /**
     * The KeyStoreHelper provider, also read directly on the caller's thread by
     * authenticateWithServerSignature and isSupportSE.
     */
    final Provider<KeyStoreHelper> contextHolder;
    /**
     * Provider of the ApiVisitor handed to RequestQueue2. Its get first asks the device-info
     * provider and then builds a NativeApiConnection.
     */
    final Provider<ApiVisitor> connectionHolder;
    /**
     * DeviceInfo provider passed as a provider, not a value, to the server-random requests.
     */
    private final Provider<DeviceInfo> dataHolder;
    /**
     * Monitor for initialize, so concurrent initialisations run one at a time. getInstance reads
     * instance without taking it.
     */
    private static final Class<?> selfClass = HKEApi.class;
    private final HKEServiceType serviceType;
    private final HKEServer server;
    private static final Object instanceLock = new Object();
    /**
     * Assigned only inside initialize while holding the selfClass lock; null until the first
     * initialize.
     */
    private static HKEApi instance;

    /**
     * Queue receiving every task built below. Its worker thread is created and started by
     * initialize, not by this class's constructor.
     */
    final RequestQueue2 dispatcher;

    /**
     * Private, so only initialize creates instances. All three providers are built on the
     * application context rather than the context passed in, and each is wrapped by
     * DoubleCheckProvider.of.
     */
    private HKEApi(Context pContext,
                   String pAppId,
                   String pAppSecret,
                   HKEServiceType pSType,
                   HKEServer pServer) {

        // This one contextHolder is passed to both DeviceInfoProvider and ConnectionProvider, so
        // all consumers draw the KeyStoreHelper from the same provider.
        Provider<KeyStoreHelper> contextHolder = DoubleCheckProvider.of(
                new KeyStoreHelperProvider(pContext.getApplicationContext(), (byte) 0));
        Provider<DeviceInfo> dataHolder = DoubleCheckProvider.of(
                new DeviceInfoProvider(pContext.getApplicationContext(), contextHolder, (byte) 0));
        connectionHolder = DoubleCheckProvider.of(
                new ConnectionProvider(pContext.getApplicationContext(),
                        pAppId,
                        pAppSecret,
                        pSType,
                        pServer,
                        dataHolder,
                        contextHolder,
                        (byte) 0));
        this.contextHolder = contextHolder;
        this.dataHolder = dataHolder;
        // The queue receives connectionHolder; no worker is started here.
        dispatcher = new RequestQueue2(connectionHolder);

        serviceType = pSType;
        server = pServer;
    }

    /**
     * 获取{@link HKEApi}的实例
     *
     * @return {@link HKEApi}的实例 HKEApi实例
     */
    public static HKEApi getInstance() {
        // instance is assigned only in initialize, so before the first initialize the check's
        // condition is false and the check fails.
        Checks.checkArgument(instance != null, "Should call initialize before getInstance");
        return instance;
    }

    /**
     * 获取SDK版本号
     *
     * @return SDK版本号
     */
    public static String getVersion() {
        // Independent of initialize: the version comes from NativeApiConnection, needing only the
        // native library loaded in the static block.
        return NativeApiConnection.getNativeVersionName();
    }

    /**
     * 初始化HKE sdk
     *
     * @param pContext 当前应用上下文
     * @param pAppId   移动端应用id
     * @param pSecret  移动端应用秘钥
     *
     * @deprecated please call {@link #initialize(Context, String, String, HKEServiceType)} instead
     */
    @Deprecated
    public static void initialize(Context pContext,
                                  String pAppId,
                                  String pSecret) {
        // Deprecated path: fixes the service type to PRODUCT and, through the four-argument
        // overload, always re-initialises.
        initialize(pContext, pAppId, pSecret, HKEServiceType.PRODUCT);
    }

    /**
     * 初始化HKE sdk
     *
     * @param pContext 当前应用上下文
     * @param pAppId   移动端应用id
     * @param pSecret  移动端应用秘钥
     * @param pSType   HKEServiceType.PRODUCT or HKEServiceType.DEBUG
     */
    public static void initialize(Context pContext,
                                  String pAppId,
                                  String pSecret,
                                  HKEServiceType pSType) {
        // Passes isReInitialze as true, so every call through this overload discards any existing
        // instance and asks its worker to stop.
        initialize(pContext, pAppId, pSecret, pSType, true);
    }

    /**
     * 初始化HKE sdk
     *
     * @param pContext      当前应用上下文
     * @param pAppId        移动端应用id
     * @param pSecret       移动端应用秘钥
     * @param pSType        HKEServiceType.PRODUCT or HKEServiceType.DEBUG
     * @param isReInitialze 如果已经初始化，是否重新初始化，若为true使用新参数重新初始化
     */
    public static void initialize(Context pContext,
                                  String pAppId,
                                  String pSecret,
                                  HKEServiceType pSType,
                                  boolean isReInitialze) {

        // The logger delegate and level are reset on every call, before the argument checks and
        // even when no re-initialisation follows.
        Logger2.setDelegate(DefaultLogger.getInstance());
        Logger2.resetLevel();

        // A null context or service type is rejected here. A null app id or secret is instead
        // normalised through Preconditions.orEmpty below.
        Checks.checkNotNull(pContext, "context must not be null");
        Checks.checkNotNull(pSType, "hkeServiceType must not be null");

        synchronized (selfClass) {
            // Example: the first call, with instance null, always builds. A later call with
            // isReInitialze false leaves the existing instance untouched and ignores its new
            // arguments.
            if (isReInitialze || instance == null) {
                // The previous instance's worker is asked to stop before the instance is replaced,
                // so it is not left serving alongside the new one.
                if (instance != null) {
                    instance.dispatcher.stopWorker();
                }
                // A new HKEServer object is created for each new instance, and
                // setDebugServerAddress and setHkeServices act on that object.
                instance = new HKEApi(
                        pContext.getApplicationContext(),
                        Preconditions.orEmpty(pAppId),
                        Preconditions.orEmpty(pSecret),
                        pSType,
                        new HKEServer());

                // 停止旧的工作线程后启动新的工作线程
                RequestQueue2 queue = instance.dispatcher;
                queue.stopWorker();
                // The new worker shares the queue's backing queue, apiHolder and delivery fields.
                // It is started while the lock is still held, so a concurrent initialize cannot
                // slip in between creating and starting it.
                queue.worker = new RequestWorker(queue.queue, queue.apiHolder, queue.delivery);
                queue.worker.start();
            }
        }
    }

    /**
     * 设置错误信息的语言
     *
     * @param languageType 语言类型
     */
    public static void setLanguage(int languageType) {
        Constants.setLanguage(languageType);
    }

    /**
     * 使用服务器签名进行认证
     * 该接口是异步接口,结果通过回调返回
     *
     * @param pDeviceToken  终端标识
     * @param pOnResult     结果回调
     */
    public void authenticateWithServerSignature(String pDeviceToken,
                                                final Callback<AuthenticateInfo> pOnResult) {

        // contextHolder.get() runs on the caller's thread, so the key store is obtained now rather
        // than when the task executes. A null device token is normalised by orEmpty.
        CheckFingerprintStateTask task = new CheckFingerprintStateTask(
                Preconditions.orEmpty(pDeviceToken),
                contextHolder.get().keyStore,
                new AuthenticateSuccessListener(this, pOnResult),
                new AuthenticateErrorListener(this, pOnResult));
        // The tag is set on the object returned by enqueue. cancelAuthenticate finds the request
        // by this same string.
        dispatcher.enqueue(task).tag = "AUTHENTICATE";
    }

    /**
     * 取消认证请求
     */
    public void cancelAuthenticate() {
        // Cancels requests tagged AUTHENTICATE, the tag set in authenticateWithServerSignature.
        dispatcher.cancelByTag("AUTHENTICATE");
    }

    /**
     * 将当前所有活动的请求取消
     */
    public void cancelAll() {
        // The queue's pending set's lock is held while iterating. Tags are ignored, so every
        // tracked request is cancelled.
        RequestQueue2 queue = dispatcher;
        synchronized (queue.pending) {
            for (CancellableTask<?> request : queue.pending) {
                request.cancel();
            }
        }
    }

    /**
     * 用于设置当前sdk的服务地址,注意这里的地址,是调用
     * {@link #initialize(Context, String, String, HKEServiceType, boolean)} 时
     * 指定的服务类型为{@link HKEServiceType#DEBUG}才有用,
     *
     * @param pHost 服务器host
     * @param pPort 服务器port
     * @throws HKEException 设置失败时抛出异常
     */
    public void setDebugServerAddress(String pHost, int pPort) throws HKEException {
        // Only the DEBUG service type acts. For PRODUCT the call returns without touching the
        // server and without throwing.
        if (serviceType == HKEServiceType.DEBUG) {
            int code = server._7a2b92cb44e3a21a651ef00477190c03093faaf1(Preconditions.orEmpty(pHost), pPort);
            // The server call reports a status code. Example: 0 returns normally, while any other
            // value, say 5, becomes HKEException(5, Constants.getErrorMessage(5)).
            if (code != 0) {
                String message = Constants.getErrorMessage(code);
                throw new HKEException(code, message);
            }
        }
    }

    /**
     * 获取当前设置的服务地址
     *
     * @return 已设置的服务地址
     */
    public String getDebugServerIp() {
        // Delegates to the HKEServer built at initialisation. Unlike the setter, it is not
        // restricted to the DEBUG service type.
        return server._5165aacf7b2569239fe19e394178fd4fe6089c7c();
    }

    /**
     * 获取当前设置的服务端口
     *
     * @return 已设置的服务端口
     */
    public int getDebugServerPort() {
        // Like getDebugServerIp, it answers for any service type.
        return server._18499f3dc9277e11314d7876210cca13a942a30c();
    }

    /**
     * 从底层库获取HKE运行日志
     *
     * @return 日志
     */
    public String getHKELog() {
        // Reads through the same HKEServer and, like the other getters, does not check the service
        // type.
        return server._47a68b9f6c5396170f907abde3dfedb4aa511085();
    }

    /**
     * 设置HKE相关的servers
     *
     * @param SERVICES HKE相关的服务器信息
     */
    public void setHkeServices(List<HKEService> SERVICES) {
        HKEServer hkeServer = server;
        // The list reference is stored in the server's services field and the same object is
        // passed on, so no copy is taken here. A null list is passed through unchanged.
        hkeServer.services = SERVICES;
        hkeServer._0d60f0a73b5d67e30fa58ed57a4d63cf38852818(SERVICES);
    }

    /**
     * 检查手机是否支持HKE证书存储在SE中
     *
     * @return 是否支持
     */
    public boolean isSupportSE() {
        // Calls contextHolder.get() on the caller's thread on each call.
        return contextHolder.get().isSeInsideSecureHardware();
    }

    /**
     * 请求HKE服务器的服务器随机数
     *
     * @param pCertKeyId    证书id
     * @param pActionType   操作类型,为null时使用"0"
     * @param pDeviceToken  设备id(选填)
     * @param pNotarizeInfo 公证信息(选填)
     * @param pBSN          业务标识
     * @param pOnResult     结果回调
     */
    public void requestHKEServerRandom(String pCertKeyId,
                                       String pActionType,
                                       String pDeviceToken,
                                       String pNotarizeInfo,
                                       String pBSN,
                                       final Callback<String> pOnResult) {

        // A null pActionType becomes "0" and other null strings go through orEmpty. Two empty
        // strings fill the positions where the encrypted-data overload passes pEncrypData and
        // pEncrypKey.
        RandomRequest request = new RandomRequest(dataHolder,
                Preconditions.orEmpty(pCertKeyId),
                pActionType != null ? pActionType : "0",
                Preconditions.orEmpty(pDeviceToken),
                Preconditions.orEmpty(pNotarizeInfo),
                Preconditions.orEmpty(pBSN),
                "",
                "",
                new ServerRandomSuccessListener(this, pOnResult),
                new ServerRandomErrorListener(this, pOnResult));

        // All four server-random methods use the tag SR_REQUEST, so cancelRequestHKEServerRandom
        // cancels requests from any of them.
        dispatcher.enqueue(request).tag = "SR_REQUEST";
    }

    /**
     * 请求HKE服务器的服务器随机数
     *
     * @param pCertKeyId    证书id
     * @param pActionType   操作类型,为null时使用"0"
     * @param pDeviceToken  设备id(选填)
     * @param pNotarizeInfo 公证信息(选填)
     * @param pBSN          业务标识
     * @param pCaller       调用者信息
     * @param pOnResult     结果回调
     */
    public void requestHKEServerRandom(String pCertKeyId,
                                       String pActionType,
                                       String pDeviceToken,
                                       String pNotarizeInfo,
                                       String pBSN,
                                       String pCaller,
                                       final Callback<String> pOnResult) {

        // Adds pCaller after pBSN; the last two string arguments stay empty, as in the plain
        // overload.
        ExtendedRandomRequest request = new ExtendedRandomRequest(dataHolder,
                Preconditions.orEmpty(pCertKeyId),
                pActionType != null ? pActionType : "0",
                Preconditions.orEmpty(pDeviceToken),
                Preconditions.orEmpty(pNotarizeInfo),
                Preconditions.orEmpty(pBSN),
                Preconditions.orEmpty(pCaller),
                "",
                "",
                new ExtendedRandomSuccessListener(this, pOnResult),
                new ExtendedRandomErrorListener(this, pOnResult));

        dispatcher.enqueue(request).tag = "SR_REQUEST";
    }

    /**
     * 请求HKE服务器的服务器随机数
     *
     * @param pCertKeyId    证书id
     * @param pActionType   操作类型,为null时使用"0"
     * @param pDeviceToken  设备id(选填)
     * @param pNotarizeInfo 公证信息(选填)
     * @param pBSN          业务标识
     * @param pEncrypData   指定的加密数据(选填)
     * @param pEncrypKey    加密数据的密钥(选填)
     * @param pOnResult     结果回调
     */
    public void requestHKEServerRandomWithEncryptedData(String pCertKeyId,
                                                        String pActionType,
                                                        String pDeviceToken,
                                                        String pNotarizeInfo,
                                                        String pBSN,
                                                        String pEncrypData,
                                                        String pEncrypKey,
                                                        final Callback<String> pOnResult) {
        // Same argument handling as requestHKEServerRandom, except that the caller's encrypted
        // data and key, normalised by orEmpty, fill the last two string slots.
        EncryptedRandomRequest request = new EncryptedRandomRequest(dataHolder,
                Preconditions.orEmpty(pCertKeyId),
                pActionType != null ? pActionType : "0",
                Preconditions.orEmpty(pDeviceToken),
                Preconditions.orEmpty(pNotarizeInfo),
                Preconditions.orEmpty(pBSN),
                Preconditions.orEmpty(pEncrypData),
                Preconditions.orEmpty(pEncrypKey),
                new EncryptedRandomSuccessListener(this, pOnResult),
                new EncryptedRandomErrorListener(this, pOnResult));

        dispatcher.enqueue(request).tag = "SR_REQUEST";
    }

    /**
     * 请求HKE服务器的服务器随机数
     *
     * @param pCertKeyId    证书id
     * @param pActionType   操作类型,为null时使用"0"
     * @param pDeviceToken  设备id(选填)
     * @param pNotarizeInfo 公证信息(选填)
     * @param pBSN          业务标识
     * @param pEncrypData   指定的加密数据(选填)
     * @param pEncrypKey    加密数据的密钥(选填)
     * @param pCaller       调用者信息
     * @param pOnResult     结果回调
     */
    public void requestHKEServerRandomWithEncryptedData(String pCertKeyId,
                                                        String pActionType,
                                                        String pDeviceToken,
                                                        String pNotarizeInfo,
                                                        String pBSN,
                                                        String pEncrypData,
                                                        String pEncrypKey,
                                                        String pCaller,
                                                        final Callback<String> pOnResult) {
        // The argument order differs from this method's parameter order: pCaller goes before
        // pEncrypData and pEncrypKey, following pBSN as it does in ExtendedRandomRequest.
        ExtendedEncryptedRandomRequest request = new ExtendedEncryptedRandomRequest(dataHolder,
                Preconditions.orEmpty(pCertKeyId),
                pActionType != null ? pActionType : "0",
                Preconditions.orEmpty(pDeviceToken),
                Preconditions.orEmpty(pNotarizeInfo),
                Preconditions.orEmpty(pBSN),
                Preconditions.orEmpty(pCaller),
                Preconditions.orEmpty(pEncrypData),
                Preconditions.orEmpty(pEncrypKey),
                new ExtendedEncryptedRandomSuccessListener(this, pOnResult),
                new ExtendedEncryptedRandomErrorListener(this, pOnResult));

        dispatcher.enqueue(request).tag = "SR_REQUEST";
    }

    /**
     * 对信息进行签名
     *
     * @param pMessage  待签名消息
     * @param pCertId   证书ID
     * @param pOnResult 结果回调
     */
    public void signMessageWithBusinessMessage(String pMessage,
                                               String pCertId,
                                               final Callback<String> pOnResult) {
        // A null message or certificate id becomes empty through orEmpty. Two trailing empty
        // strings are passed, as BatchSignTask and CryptoTask also receive.
        SignMessageRequest request = new SignMessageRequest(
                Preconditions.orEmpty(pMessage),
                Preconditions.orEmpty(pCertId),
                "",
                "",
                new SignMessageSuccessListener(this, pOnResult),
                new SignMessageErrorListener(this, pOnResult));

        // cancelSign matches on this SIGN tag.
        dispatcher.enqueue(request).tag = "SIGN";
    }

    /**
     * 取消待签名操作
     */
    public void cancelSign() {
        dispatcher.cancelByTag("SIGN");
    }

    /**
     * 用于取消HKE服务器的服务器随机数请求
     */
    public void cancelRequestHKEServerRandom() {
        // Covers all four server-random variants, since they share the SR_REQUEST tag.
        dispatcher.cancelByTag("SR_REQUEST");
    }

    /**
     * Parameter order here is certificate id first, the reverse of signMessageWithBusinessMessage.
     * Both strings are normalised by orEmpty, and the BatchSignResult arrives through pCallback.
     */
    public void batchSignMessage(String certId,
                                 String messages,
                                 final Callback<BatchSignResult> pCallback) {
        BatchSignTask request = new BatchSignTask(
                Preconditions.orEmpty(certId),
                Preconditions.orEmpty(messages),
                "",
                "",
                new BatchSignSuccessListener(this, pCallback),
                new BatchSignErrorListener(this, pCallback));

        // cancelBatchSign matches on this BATCH_SIGN tag.
        dispatcher.enqueue(request).tag = "BATCH_SIGN";
    }

    /**
     * 取消批量签名操作
     */
    public void cancelBatchSign() {
        dispatcher.cancelByTag("BATCH_SIGN");
    }

    /**
     * Both downloadCertificate overloads share the tag DOWNLOAD_CERTIFICATE, so
     * cancelDownloadCertificate cancels either. This one builds FindSignCertTask without an
     * account id.
     */
    public void downloadCertificate(final Callback<CFCACertificate> pCallback) {
        FindSignCertTask request = new FindSignCertTask(
                new CertificateSuccessListener(this, pCallback),
                new CertificateErrorListener(this, pCallback));

        dispatcher.enqueue(request).tag = "DOWNLOAD_CERTIFICATE";
    }

    /**
     * Account-specific variant: a null pAccountId becomes empty through orEmpty, and the result is
     * relayed through the account certificate listeners.
     */
    public void downloadCertificate(String pAccountId, final Callback<CFCACertificate> pCallback) {
        FindSignCertTask request = new FindSignCertTask(
                Preconditions.orEmpty(pAccountId),
                new AccountCertificateSuccessListener(this, pCallback),
                new AccountCertificateErrorListener(this, pCallback));

        dispatcher.enqueue(request).tag = "DOWNLOAD_CERTIFICATE";
    }

    public void cancelDownloadCertificate() {
        dispatcher.cancelByTag("DOWNLOAD_CERTIFICATE");
    }

    /**
     * pEnvelopeData goes to CryptoTask as given, without the null normalisation the string
     * arguments get; the key id and PIN go through orEmpty.
     */
    public void decryptSM2Envelope(byte[] pEnvelopeData,
                                   String pCertKeyId,
                                   String pCertKeyPin,
                                   final Callback<byte[]> pOnResult) {

        CryptoTask request = new CryptoTask(pEnvelopeData,
                Preconditions.orEmpty(pCertKeyId),
                Preconditions.orEmpty(pCertKeyPin),
                "",
                "",
                new DecryptEnvelopeSuccessListener(this, pOnResult),
                new DecryptEnvelopeErrorListener(this, pOnResult));

        // cancelDecryptSM2Envelope must use this exact tag string.
        dispatcher.enqueue(request).tag = "DecryptSM2EnvelopeByPasswordRequest";
    }

    public void cancelDecryptSM2Envelope() {
        dispatcher.cancelByTag("DecryptSM2EnvelopeByPasswordRequest");
    }

    public void encryptSM2Envelope(byte[] pSourceData,
                                   final Callback<byte[]> pOnResult) {

        // Builds a DigestTask over pSourceData as given and relays its byte[] result through the
        // encrypt-envelope listeners.
        final DigestTask request = new DigestTask(pSourceData,
                new EncryptEnvelopeSuccessListener(this, pOnResult),
                new EncryptEnvelopeErrorListener(this, pOnResult));

        // The tag decryptEnvelope is what cancelEncryptSM2Envelope looks up, so the two literals
        // must stay identical.
        dispatcher.enqueue(request).tag = "decryptEnvelope";
    }

    public void cancelEncryptSM2Envelope() {
        dispatcher.cancelByTag("decryptEnvelope");
    }
}
