/*
 * Public facade over the shared HKEApi. The static initialize methods set up HKEApi and then wrap
 * it in a process-wide singleton, which getInstance returns only after one of them has run.
 * Password, fingerprint, signing and SM2 decryption operations are built here as tasks and
 * enqueued on the HKEApi dispatcher. Each task gets a string tag so that the matching cancel
 * method can remove it with cancelByTag. Other operations, such as certificate download,
 * encryption, server random and debug settings, are forwarded straight to HKEApi. Every callback
 * may be null; each listener forwards success or failure only when it is non-null. The fingerprint
 * methods take a Signature, which generateFingerprintSignatureObject can build from the key store
 * and a non-empty connection string.
 */
package cn.com.lorvatix.sdk.hke;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.Response2.ErrorListener;
import cn.com.lorvatix.sdk.hke.Response2.SuccessListener;
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.BatchSignResult;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.HKEService;
import cn.com.lorvatix.sdk.hke.util.BiometricKeyHelper;
import cn.com.lorvatix.sdk.hke.util.KeyStoreHelper;
import cn.com.lorvatix.sdk.hke.util.log.Logger2;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.List;

import static cn.com.lorvatix.sdk.hke.util.Checks.checkState;
import static cn.com.lorvatix.sdk.hke.util.Preconditions.orEmpty;
import static cn.com.lorvatix.sdk.hke.util.Preconditions.requireTrue;

public class HKEWithPasswordApi {

  /**
   * HKE_BIOMETRY_STATE_READY：指纹准备就绪、
   */
  public static final int HKE_BIOMETRY_STATE_READY = 0;

  /**
   * HKE_BIOMETRY_STATE_SYSTEM_VERION_LOW：系统版本过低，不支持调用该功能。降级使用密码认证进行
   */
  public static final int HKE_BIOMETRY_STATE_SYSTEM_VERION_LOW = 1;

  /**
   * HKE_BIOMETRY_STATE_NOT_AVAILABLE ：指纹识别功能不可用、
   */
  public static final int HKE_BIOMETRY_STATE_NOT_AVAILABLE = 2;

  /**
   * HKE_BIOMETRY_STATE_NOT_ENROLLED ：系统未设置指纹
   */
  public static final int HKE_BIOMETRY_STATE_NOT_ENROLLED = 3;

  /**
   * The HKESERVER_* codes use their own numbering, separate from the HKE_BIOMETRY_STATE_* codes
   * above, so one int means different states in the two sets: 3 is NOT_ENROLLED in the first set
   * but READY in this one.
   */
  public static final int HKESERVER_BIOMETRY_STATE_DISABLE = 0;

  public static final int HKESERVER_BIOMETRY_STATE_NOT_SET = 1;

  /**
   * HKESERVER_BIOMETRY_STATE_NEED_UPDATE: 生物识别需要重新绑定
   */
  public static final int HKESERVER_BIOMETRY_STATE_NEED_UPDATE = 2;

  /**
   * HKESERVER_BIOMETRY_STATE_READY：指纹准备就绪
   */
  public static final int HKESERVER_BIOMETRY_STATE_READY = 3;

  /**
   * HKESERVER_BIOMETRY_STATE_NOT_AVAILABLE：指纹识别功能不可用
   */
  public static final int HKESERVER_BIOMETRY_STATE_NOT_AVAILABLE = 4;

  /**
   * Singleton shared by the whole process. The initialize methods write it and getInstance reads
   * it. Only the five-argument initialize assigns it inside a lock on the class; the
   * three-argument form checks and assigns it without that lock.
   */
  private static HKEWithPasswordApi instance;

  /**
   * The HKEApi that the delegating methods forward to. Its contextHolder supplies the
   * KeyStoreHelper, and its connectionHolder feeds the connection string used for fingerprint
   * keys.
   */
  private final HKEApi api;

  /**
   * This is the same object as api.dispatcher, so the tasks enqueued here and the cancelByTag
   * calls below act on that dispatcher.
   */
  private final RequestQueue2 requestQueue;

  /**
   * Private, so instances come only from initialize, each wrapping whatever HKEApi.getInstance()
   * returns at that moment.
   */
  private HKEWithPasswordApi(HKEApi api) {
    this.api = api;
    this.requestQueue = api.dispatcher;
  }

  /**
   * Static, so it can be called before initialize. Only the application context of the given
   * context is passed to BiometricKeyHelper.
   */
  @SuppressLint("MissingPermission")
  public static int getBiometryState(Context context) {
    return BiometricKeyHelper.getBiometricStatus(context.getApplicationContext());
  }

  /**
   * 获取HKEWithPasswordApi实例
   *
   * @return HKEWithPasswordApi实例
   */
  public static  HKEWithPasswordApi getInstance() {
    // checkState fails when no initialize variant has run yet, so this method never returns null.
    checkState(instance != null, "Should call initialize before getInstance");
    return instance;
  }

  /**
   * 获取sdk版本号
   *
   * @return sdk版本号
   */
  public static String getVersion() {
    return HKEApi.getVersion();
  }

  /**
   * 初始化HKEWithPasswordApi实例
   *
   * @param context   初始化的Context
   * @param appId     应用Id
   * @param userId    用户Id
   */
  @Deprecated
  public static void initialize(Context context, String appId, String userId) {
    // HKEApi is initialized first because the constructor below reads HKEApi.getInstance(). An
    // existing wrapper is left unchanged here, whereas the four-argument form replaces it by
    // default.
    HKEApi.initialize(context, appId, userId);
    if (instance == null) {
      instance = new HKEWithPasswordApi(HKEApi.getInstance());
    }
  }

  /**
   * 初始化HKEWithPasswordApi实例
   *
   * @param context       初始化的Context
   * @param appId         应用Id
   * @param userId        用户Id
   * @param hkeServiceType 指定访问服务的类型
   */
  public static void initialize(Context context, String appId, String userId,
                                HKEServiceType hkeServiceType) {
    // Passes replaceInstance as true, so every call through this overload builds a new wrapper and
    // replaces any existing one.
    HKEWithPasswordApi.initialize(context, appId, userId, hkeServiceType, true);
  }

  /**
   * 初始化HKEWithPasswordApi实例
   *
   * @param context       初始化的Context
   * @param appId         应用Id
   * @param userId        用户Id
   * @param hkeServiceType 指定访问服务的类型
   * @param replaceInstance     true： 如果当前已有实例，覆盖该实例
   *                            false：如果当前已有实例，不进行处理
   */
  public static void initialize(Context context, String appId, String userId,
                                HKEServiceType hkeServiceType, boolean replaceInstance) {

    // This call must come before the wrapper is built, because the constructor reads
    // HKEApi.getInstance() and takes its dispatcher.
    HKEApi.initialize(context, appId, userId, hkeServiceType, replaceInstance);

    // The lock makes the null check and the assignment one step for callers of this method. For
    // example, if this runs twice with replaceInstance false, the second call keeps the wrapper
    // built by the first.
    synchronized (HKEWithPasswordApi.class) {
      if (replaceInstance || instance == null) {
        instance = new HKEWithPasswordApi(HKEApi.getInstance());
      }
    }

  }

  /**
   * 设定sdk中提供给用户的错误信息和UI文本信息的语言
   *
   * @param language 语言类型
   */
  public static void setLanguage(int language) {
    HKEApi.setLanguage(language);
  }
  /**
   * 激活指纹
   *
   * @param signature 指纹签名
   * @param callback 回调
   */
  public void activateFingerprint(Signature signature, Callback<Void> callback) {
    // The KeyStoreHelper is read from the api context holder on each call. The task gets the
    // caller's Signature together with that helper's keyStore.
    KeyStoreHelper keyStoreHelper = api.contextHolder.get();
    // enqueue returns the task, and its tag is set to ACTIVATE_FINGERPRINT so that
    // cancelActivateFingerprint can find it.
    requestQueue.enqueue(
        new SignFingerprintTask(signature, keyStoreHelper.keyStore,
            new SuccessListener() {
              @Override
              public void onSuccess(Object data) {
                // No value goes back to the caller: whatever data the task reports is dropped and
                // onResult receives null. The other Void-typed methods below follow the same
                // pattern.
                if (callback != null) {
                  callback.onResult(null);
                }
              }

            },
            new ErrorListener() {
              @Override
              public void onFailure(HKEException e) {
                if (callback != null) {
                  callback.onError(e);
                }
              }
            })
    ).tag = "ACTIVATE_FINGERPRINT";

  }

  /**
   * 使用服务器签名进行身份认证
   *
   * @param serverSignature 服务器签名返回的值
   * @param callback 回调函数
   */
  @SuppressWarnings("unused")
  public void authenticateWithServerSignature(String serverSignature,
                                              Callback<AuthenticateInfo> callback) {
    api.authenticateWithServerSignature(serverSignature, callback);
  }

  /**
   * 批量对消息进行签名
   *
   * @param sessionId  session id
   * @param certSerial 证书序列号
   * @param data       原文
   * @param certId     证书ID
   * @param callback   签名结果回调
   */
  public void batchSignMessage(String sessionId, String certSerial,
                               String data, String certId, Callback<BatchSignResult> callback) {

    // orEmpty turns each null string argument into "" before the task is built, so the task never
    // receives null for these four values.
    requestQueue.enqueue(new BatchSignTask(
        orEmpty(sessionId),
        orEmpty(certSerial),
        orEmpty(data),
        orEmpty(certId),
        new SuccessListener<BatchSignResult>() {
          @Override
          public void onSuccess(BatchSignResult data) {
            if (callback != null) {
              callback.onResult(data);
            }
          }
        },
        new ErrorListener() {
          @Override
          public void onFailure(HKEException e) {
            if (callback != null) {
              callback.onError(e);
            }
          }
        })
    ).tag = "BATCH_SIGN";
  }

  /**
   * 指纹批量签名
   *
   * @param sessionId  sessionId
   * @param certSerial 证书序列号
   * @param signature  指纹签名器
   * @param callback   回调
   */
  public void batchSignMessageByFingerprint(String sessionId, String certSerial,
                                            Signature signature,
                                            Callback<BatchSignResult> callback) {

    // Same BatchSignTask type as batchSignMessage, but built with the Signature and the key store
    // in place of data and certId.
    KeyStoreHelper keyStoreHelper = api.contextHolder.get();
    // Both batch-sign methods tag their tasks BATCH_SIGN, so the cancelByTag("BATCH_SIGN") in
    // cancelBatchSignByFingerprint matches tasks enqueued by either method.
    requestQueue.enqueue(
        new BatchSignTask(orEmpty(sessionId), orEmpty(certSerial),
            signature, keyStoreHelper.keyStore,
            new SuccessListener<BatchSignResult>() {
              @Override
              public void onSuccess(BatchSignResult data) {
                if (callback != null) {
                  callback.onResult(data);
                }
              }
            },
            new ErrorListener() {
              @Override
              public void onFailure(HKEException e) {
                if (callback != null) {
                  callback.onError(e);
                }
              }
            })
    ).tag = "BATCH_SIGN";

  }

  /**
   * 取消激活指纹
   */
  public void cancelActivateFingerprint() {
    // The cancel methods that call requestQueue.cancelByTag match only tasks whose tag equals
    // their string exactly, so each string must stay the same as the one set by its enqueuing
    // method.
    requestQueue.cancelByTag("ACTIVATE_FINGERPRINT");
  }

  /**
   * 取消所有的操作
   */
  public void cancelAll() {
    // Forwarded to HKEApi rather than cancelling by tag here. cancelAuthenticate, cancelBatchSign,
    // cancelDownloadCertificate, cancelEncryptSM2Envelope, cancelRequestHKEServerRandom and
    // cancelSign are forwarded the same way.
    api.cancelAll();
  }

  /**
   * 取消身份认证请求
   */
  public void cancelAuthenticate() {
    api.cancelAuthenticate();
  }

  /**
   * 取消批量签名请求
   */
  public void cancelBatchSign() {
    api.cancelBatchSign();
  }

  /**
   * 取消指纹批量签名
   */
  public void cancelBatchSignByFingerprint() {
    requestQueue.cancelByTag("BATCH_SIGN");
  }

  /**
   * 取消更改密码请求
   */
  public void cancelChangePassword() {
    requestQueue.cancelByTag("CHANGE_PASSWORD");
  }

  /**
   * 取消解除绑定指纹
   */
  public void cancelDeactivateFingerprint() {
    requestQueue.cancelByTag("DEACTIVATE_FINGERPRINT");
  }

  /**
   * 取消使用指纹的SM2解密
   */
  public void cancelDecryptSM2EnvelopeByFingerPrint() {
    // The tag here and in cancelDecryptSM2EnvelopeByPassword must equal the tag set at the end of
    // the matching decrypt method, for example DecryptSM2EnvelopeByFingerprintRequest.
    requestQueue.cancelByTag("DecryptSM2EnvelopeByFingerprintRequest");
  }

  /**
   * 取消使用密码的SM2解密
   */
  public void cancelDecryptSM2EnvelopeByPassword() {
    requestQueue.cancelByTag("DecryptSM2EnvelopeByPasswordRequest");
  }

  /**
   * 取消证书下载请求
   */
  public void cancelDownloadCertificate() {
    api.cancelDownloadCertificate();
  }

  /**
   * 取消SM2加密的操作
   */
  @SuppressWarnings("unused")
  public void cancelEncryptSM2Envelope() {
    api.cancelEncryptSM2Envelope();
  }

  /**
   * 取消获取HKE服务器随机数的请求
   */
  @SuppressWarnings("unused")
  public void cancelRequestHKEServerRandom() {
    api.cancelRequestHKEServerRandom();
  }

  /**
   * 取消设置密码请求
   */
  public void cancelSetPassword() {
    requestQueue.cancelByTag("SET_PASSWORD");
  }

  /**
   * 取消签名
   */
  public void cancelSign() {
    // signMessageWithBusinessMessage tags its task SIGN on requestQueue, but this method forwards
    // to api.cancelSign instead of calling cancelByTag("SIGN") here.
    api.cancelSign();
  }

  /**
   * 取消指纹签名
   */
  public void cancelSignBusinessMessageByFingerprint() {
    requestQueue.cancelByTag("SIGN_BY_FINGERPRINT");
  }

  /**
   * 取消校验密码请求
   */
  public void cancelVerifyPassword() {
    requestQueue.cancelByTag("VERIFY_PASSWORD");
  }

  /**
   * 修改密码
   *
   * @param appId       应用ID
   * @param userId      用户ID
   * @param oldPassword 原密码
   * @param newPassword 新密码
   * @param callback    回调函数
   */
  public void changePassword(String appId, String userId, String oldPassword,
                             String newPassword, Callback<Void> callback) {

    // The appId and userId given to this call go into an InitTask with the old and new passwords,
    // each null replaced by "". The tag CHANGE_PASSWORD pairs with cancelChangePassword.
    requestQueue.enqueue(
        new InitTask(orEmpty(appId),
            orEmpty(userId),
            orEmpty(oldPassword),
            orEmpty(newPassword),
            new SuccessListener() {
              @Override
              public void onSuccess(Object data) {
                if (callback != null) {
                  callback.onResult(null);
                }
              }
            },
            new ErrorListener() {
              @Override
              public void onFailure(HKEException e) {
                if (callback != null) {
                  callback.onError(e);
                }
              }
            })
    ).tag = "CHANGE_PASSWORD";

  }

  /**
   * 解除绑定指纹
   */
  public void deactivateFingerprint(Callback<Void> callback) {

    // ResetTask receives only the two listeners; no key store or Signature is passed. The tag
    // DEACTIVATE_FINGERPRINT pairs with cancelDeactivateFingerprint.
    requestQueue.enqueue(
        new ResetTask(
            new SuccessListener() {
              @Override
              public void onSuccess(Object data) {
                if (callback != null) {
                  callback.onResult(null);
                }
              }
            },
            new ErrorListener() {
              @Override
              public void onFailure(HKEException e) {
                if (callback != null) {
                  callback.onError(e);
                }
              }
            })
    ).tag = "DEACTIVATE_FINGERPRINT";


  }

  /**
   * 使用指纹来SM2解密
   *
   * @param envelope  密文
   * @param sessionId sessionId
   * @param certId    证书Id
   * @param signature 指纹签名器
   * @param callback  回调
   */
  public void decryptSM2EnvelopeByFingerPrint(byte[] envelope, String sessionId,
                                              String certId, Signature signature,
                                              Callback<byte[]> callback) {

    // envelope is passed without orEmpty, so the array reaches SignDataTask exactly as given,
    // including when it is null. The decrypted bytes come back through onSuccess.
    KeyStoreHelper keyStoreHelper = api.contextHolder.get();
    requestQueue.enqueue(
        new SignDataTask(
            envelope, orEmpty(sessionId), orEmpty(certId), signature,
            keyStoreHelper.keyStore,
            new SuccessListener<byte[]>() {
              public void onSuccess(byte[] data) {
                if (callback != null) {
                  callback.onResult(data);
                }
              }
            },
            new ErrorListener() {
              @Override
              public void onFailure(HKEException exception) {
                if (callback != null) {
                  callback.onError(exception);
                }
              }
            })
    ).tag = "DecryptSM2EnvelopeByFingerprintRequest";

  }

  /**
   * 使用密码来SM2解密
   *
   * @param envelope  密文
   * @param sessionId sessionId
   * @param certId    证书Id
   * @param password  密码
   * @param callback  回调
   */
  public void decryptSM2EnvelopeByPassword(byte[] envelope, String sessionId,
                                           String certId, String userId,
                                           String password,
                                           Callback<byte[]> callback) {

    // Unlike the fingerprint variant, password decryption uses CryptoTask, takes a userId, and
    // needs no key store or Signature.
    requestQueue.enqueue(
        new CryptoTask(
            envelope, orEmpty(sessionId), orEmpty(certId),
            orEmpty(userId), orEmpty(password),
            new SuccessListener<byte[]>() {
              @Override
              public void onSuccess(byte[] data) {
                if (callback != null) {
                  callback.onResult(data);
                }
              }
            },
            new ErrorListener() {
              @Override
              public void onFailure(HKEException exception) {
                if (callback != null) {
                  callback.onError(exception);
                }
              }
            })
    ).tag = "DecryptSM2EnvelopeByPasswordRequest";
  }

  /**
   * 下载证书
   *
   * @param callback 回调函数
   */
  public void downloadCertificate(Callback<CFCACertificate> callback) {
    api.downloadCertificate(callback);
  }

  /**
   * 下载指定Serial的证书
   * @param serial 证书的Serial
   * @param callback 回调
   */
  public void downloadCertificate(String serial, Callback<CFCACertificate> callback) {
    api.downloadCertificate(serial, callback);
  }

  /**
   * 使用SM2数字信封加密数据
   *
   * @param data     原文
   * @param callback 回调
   */
  public void encryptSM2Envelope(byte[] data, Callback<byte[]> callback) {
    api.encryptSM2Envelope(data, callback);
  }

  /**
   * 生成指纹签名器
   *
   * @param generateKey  是否生成Key
   * @return 签名器
   */
  public Signature generateFingerprintSignatureObject(boolean generateKey) throws HKEException {

    Signature signature = null;
    // Below API 23 (M) the method returns null before touching the key store or the connection
    // string, so the caller gets no Signature on those versions.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      //API小于23时使用，无需获取指纹签名器
      return null;
    } else {
      KeyStoreHelper keyStoreHelper = api.contextHolder.get();
      // A new supplier is built over the api connectionHolder on each call, so the connection
      // string is read at this moment rather than cached.
      ConnectionStringSupplier supplier =
          new ConnectionStringSupplier(api.connectionHolder);
      try {
        // If no provider offers SHA256withECDSA, getInstance throws NoSuchAlgorithmException; the
        // catch below logs it and returns null instead of throwing.
        signature = Signature.getInstance("SHA256withECDSA");
        String connectionString = supplier.readConnectionString();
        // ConnectionStringSupplier returns "" when the connection is not a NativeApiConnection. An
        // empty string stops the method here through requireTrue with code 0x100A0003, before any
        // key work is done.
        requireTrue(!TextUtils.isEmpty(connectionString), 0x100A0003);
        // When generateKey is true, a new key pair is created from keyStoreHelper.ecGenerator for
        // this connection string before initSignature. When it is false, no key is created and
        // initSignature uses whatever the key store already holds.
        if(generateKey) {
          BiometricKeyHelper.createKeyPair(keyStoreHelper.ecGenerator, connectionString);
        }
        // The Signature is initialised from the key store and the connection string, then returned
        // for the caller to pass to the fingerprint methods of this class.
        BiometricKeyHelper.initSignature(keyStoreHelper.keyStore, signature, connectionString);

        return signature;
      } catch (NoSuchAlgorithmException e) {
        Logger2.error(HKEWithPasswordApi.class, "SHA256withECDSA not support");
        return null;
      }
    }

  }

  /**
   * 获取debug服务器的IP
   *
   * @return IP
   */
  @SuppressWarnings("unused")
  public String getDebugServerIp() {
    return api.getDebugServerIp();
  }

  /**
   * 获取debug服务器的端口
   *
   * @return 端口
   */
  @SuppressWarnings("unused")
  public int getDebugServerPort() {
    return api.getDebugServerPort();
  }

  /**
   * 获取HKE日志
   *
   * @return 日志信息
   */
  @SuppressWarnings("unused")
  public String getHKELog() {
    return api.getHKELog();
  }

  /**
   * 判断当前设备是否支持SE
   *
   * @return 是否支持SE
   */
  public boolean isSupportSE() {
    return api.isSupportSE();
  }

  /**
   * 请求HKE服务器随机数
   *
   * @param appId      应用ID
   * @param userId     用户ID
   * @param sessionId  sessionId
   * @param certId     证书id
   * @param password   密码
   * @param callback   回调
   */
  @SuppressWarnings("unused")
  public void requestHKEServerRandom(String appId, String userId, String sessionId,
                                     String certId, String password,
                                     Callback<String> callback) {
    api.requestHKEServerRandom(appId, userId, sessionId,
        certId, password, callback);
  }

  /**
   * 请求HKE服务器随机数
   *
   * @param appId      应用ID
   * @param userId     用户ID
   * @param sessionId  sessionId
   * @param certId     证书id
   * @param password   密码
   * @param userRandom 用户随机数
   * @param callback   回调
   */
  public void requestHKEServerRandom(String appId, String userId, String sessionId,
                                     String certId, String password,
                                     String userRandom, Callback<String> callback) {
    api.requestHKEServerRandom(appId, userId, sessionId, certId, password,
        userRandom, callback);
  }

  /**
   * 请求HKE服务器随机数
   *
   * @param appId         应用ID
   * @param userId        用户ID
   * @param sessionId     sessionId
   * @param certId        证书id
   * @param encryptedData 前端加密后的数据
   * @param userRandom    用户随机数
   * @param pamKeyId      pamKeyId
   * @param callback      回调
   */
  public void requestHKEServerRandomWithEncryptedData(String appId, String userId,
                                                      String sessionId, String certId,
                                                      String encryptedData,
                                                      String userRandom, String pamKeyId,
                                                      Callback<String> callback) {
    api.requestHKEServerRandomWithEncryptedData(appId, userId, sessionId, certId,
        encryptedData, userRandom, pamKeyId, callback);
  }

  /**
   * 请求HKE服务器随机数
   *
   * @param appId         应用ID
   * @param userId        用户ID
   * @param sessionId     sessionId
   * @param certId        证书id
   * @param encryptedData 前端加密后的数据
   * @param userRandom    用户随机数
   * @param pamKeyId      pamKeyId
   * @param iv            iv
   * @param callback      回调
   */
  @SuppressWarnings("unused")
  public void requestHKEServerRandomWithEncryptedData(String appId, String userId,
                                                      String sessionId, String certId,
                                                      String encryptedData,
                                                      String userRandom, String pamKeyId,
                                                      String iv, Callback<String> callback) {

    api.requestHKEServerRandomWithEncryptedData(appId, userId, sessionId, certId,
        encryptedData, userRandom, pamKeyId, iv, callback);
  }

  /**
   * 设置debug服务器的地址
   *
   * @param ip   IP地址
   * @param port Port
   * @throws HKEException HKE异常
   */
  public void setDebugServerAddress(String ip, int port) throws HKEException {
    api.setDebugServerAddress(ip, port);
  }

  /**
   * 设置HKE服务列表
   *
   * @param hkeServices HKE服务列表
   */
  @SuppressWarnings("unused")
  public void setHkeServices(List<HKEService> hkeServices) {
    api.setHkeServices(hkeServices);
  }

  /**
   * 设置密码
   *
   * @param sessionId sessionId
   * @param password  密码
   * @param callback  回调
   */
  public void setPassword(String sessionId, String password, Callback<Void> callback) {

    // Both values pass through orEmpty, so a null password reaches SetPasswordRequest as "". The
    // tag SET_PASSWORD pairs with cancelSetPassword.
    requestQueue.enqueue(
        new SetPasswordRequest(
            orEmpty(sessionId), orEmpty(password),
            new SuccessListener() {
              public void onSuccess(Object data) {
                if (callback != null) {
                  callback.onResult(null);
                }
              }
            },
            new ErrorListener() {
              @Override
              public void onFailure(HKEException e) {
                if (callback != null) {
                  callback.onError(e);
                }
              }
            })
    ).tag = "SET_PASSWORD";

  }

  /**
   * 使用指纹来签名消息
   *
   * @param sessionId sessionId
   * @param message   原文
   * @param signature 签名器
   * @param callback  回调
   */
  public void signBusinessMessageByFingerprint(String sessionId, String message,
                                               Signature signature,
                                               Callback<String> callback) {

    KeyStoreHelper keyStoreHelper = api.contextHolder.get();
    // The tag SIGN_BY_FINGERPRINT pairs with cancelSignBusinessMessageByFingerprint. The signed
    // result arrives in onSuccess as a String.
    requestQueue.enqueue(
        new SignByFingerprintRequest(
            orEmpty(sessionId), orEmpty(message),
            signature, keyStoreHelper.keyStore,
            new SuccessListener<String>() {
              @Override
              public void onSuccess(String data) {
                if (callback != null) {
                  callback.onResult(data);
                }
              }
            },
            new ErrorListener() {
              @Override
              public void onFailure(HKEException e) {
                if (callback != null) {
                  callback.onError(e);
                }
              }
            })
    ).tag = "SIGN_BY_FINGERPRINT";

  }

  /**
   * 签名消息方法
   *
   * @param sessionId  session id
   * @param certSerial 证书序列号
   * @param data       原文
   * @param certId     证书ID
   * @param callback   签名结果回调
   */
  public void signMessageWithBusinessMessage(String sessionId, String certSerial,
                                             String data, String certId,
                                             Callback<String> callback) {

    requestQueue.enqueue(
        new SignMessageRequest(orEmpty(sessionId),
            orEmpty(certSerial),
            orEmpty(data),
            orEmpty(certId),
            new SuccessListener<String>() {
              // This data parameter shadows the method's data argument, so the callback receives
              // the signing result, not the original message.
              public void onSuccess(String data) {
                if (callback != null) {
                  callback.onResult(data);
                }
              }
            },
            new ErrorListener() {
              @Override
              public void onFailure(HKEException e) {
                if (callback != null) {
                  callback.onError(e);
                }
              }
            })
    ).tag = "SIGN";

  }

  /**
   * 校验密码
   *
   * @param sessionId sessionId
   * @param password  密码
   * @param callback  回调
   */
  public void verifyPassword(String sessionId, String password, Callback<Void> callback) {

    // Only sessionId and password, each with null replaced by "", go into VerifyPasswordRequest.
    // The tag VERIFY_PASSWORD pairs with cancelVerifyPassword.
    requestQueue.enqueue(
        new VerifyPasswordRequest(orEmpty(sessionId), orEmpty(password),
            new SuccessListener() {
              public void onSuccess(Object data) {
                if (callback != null) {
                  callback.onResult(null);
                }
              }
            },
            new ErrorListener() {
              @Override
              public void onFailure(HKEException e) {
                if (callback != null) {
                  callback.onError(e);
                }
              }
            })
    ).tag = "VERIFY_PASSWORD";

  }
}
