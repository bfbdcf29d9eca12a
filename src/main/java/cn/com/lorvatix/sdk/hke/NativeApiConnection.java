/*
 * The constructor tries to load an extra native library, then passes device, key and environment
 * data to a native call. After that, the object serves as the ApiVisitor whose accept lets each
 * task call the package-private native methods on it. Most natives return a JniResult that tasks
 * unwrap. A few private natives are reachable only through the Java wrappers below. strongSign
 * exposes settings.strongSign as a Base64 string.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.BatchSignResult;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.DeviceInfo;
import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.DoNotStrip;
import cn.com.lorvatix.sdk.hke.util.KeyStoreHelper;
import cn.com.lorvatix.sdk.hke.util.log.Logger2;

import java.util.List;

class NativeApiConnection implements ApiVisitor {

    /**
     * Used by strongSign; the constructor reads the three public keys from the same helper.
     */
    private final KeyStoreHelper settings;

    NativeApiConnection(Context context, String appId, String userId, HKEServiceType type,
                        HKEServer server, KeyStoreHelper storeHelper) {
        this.settings = storeHelper;
        // loadNativeLibrary runs while the arguments are evaluated, so the load is attempted
        // before this native call, which learns through its last argument whether it succeeded.
        // The service type goes in as its enum ordinal, so reordering HKEServiceType changes the
        // value native code receives.
        _4728f278b1371bfd6c3804c60f121bb5b72b9089(context, appId, userId,
                DeviceInfo.buildSerialAndAndroidIdJson(context),
                storeHelper.getRsaPublicKey(),
                storeHelper.getSePublicKey(),
                storeHelper.getStrongSePublicKey(),
                type.ordinal(), Constants.getLanguage(), Build.VERSION.SDK_INT,
                loadNativeLibrary());
        // Runs only after the native call above; server's own services field is passed back into
        // it.
        server._0d60f0a73b5d67e30fa58ed57a4d63cf38852818(server.services);
    }

    private static native int _38d00a8ff6fd19f9c0304357300c18e275c19aed();

    private static native String _3f32cb1c89cb01654f5962d058221784eaf79212();

    private native void _4728f278b1371bfd6c3804c60f121bb5b72b9089(Context context, String spId, String uid, String devId,
                                         String rsaPK, String sePK, String strongSePK,
                                         int serviceType, int lang, int osVer, boolean lib);

    /**
     * Read as a session id by BatchSignTask, SignDataTask, SignFingerprintTask and
     * CheckFingerprintStateTask; the first three reject a null or empty value.
     */
    native String _3e24ecf5cecf99863a2809cd42f999c3012df194();

    /**
     * Called by InitTask with its four validated strings in the same order.
     */
    native JniResult<Void> _0148f589d815df43fa0ee651665a56528f646125(String spId, String uid, String devId, String sign);

    /**
     * Called by CheckFingerprintStateTask with its non-empty auth token.
     */
    native JniResult<AuthenticateInfo> _ec7ae9b5d26766673ddea9d4b4ebdc6129ccb9c3(String sign);

    private native JniResult<List<CFCACertificate>> _bfcc3f7387608288fcd634037aaade3c01de4360();

    /**
     * Called by FindSignCertTask, whose filter arrives as keyAlias and may be empty.
     */
    native JniResult<List<CFCACertificate>> _ff7843ed0406a818f5ab78a9e1b7cab861a06180(String keyAlias);

    /**
     * Called by SignDataTask; the fourth argument carries the Base64 signature that task computed
     * locally.
     */
    native JniResult<byte[]> _173e92eab8512157ddbdb1567485dd392d0323fd(byte[] dataToSign, String keyAlias, String password, String triDesKey);

    /**
     * Called by CryptoTask; algorithm and extra are passed through without checks.
     */
    native JniResult<byte[]> _278fa680ce106093cb40812e9637f6123507e06b(byte[] dataToSign, String keyAlias, String password, String algorithm, String extra);

    /**
     * Called by ResetTask with no arguments.
     */
    native JniResult<Void> _de544035c0483a26c697fbfde60d921b06c0b6bb();

    /**
     * Called by DigestTask with its non-empty data.
     */
    native JniResult<byte[]> _ff65391a6431d44fa2f20606a39cf6038aed482a(byte[] data);

    native JniResult<Void> _99c5d95484dd7ba525dad56e29880c6b5a3a3bfb(String key, String value);

    native JniResult<Void> _d5535e521249e5faf073b08fde4d0881535c883d(String key, String value);

    /**
     * Called by SignFingerprintTask with the KeyStore public key and a signature over the data
     * from the sign-data native below.
     */
    native JniResult<Void> _12fb6930024b5c652931a6ed5c4c6da33812951e(String biometricPublicKey,
                                                         String biometricSignature);

    /**
     * Supplies the string that BatchSignTask, SignDataTask and SignFingerprintTask convert with
     * getBytes and sign locally.
     */
    native String _bd30642e02ab5bc1b2048b8a98c43c48e9bf8865();

    /**
     * Called by BatchSignTask. Remote mode passes an empty biometricSignature; local mode passes
     * null keyAlias and signAlgorithm.
     */
    native JniResult<BatchSignResult> _67a78828ba78bd0bc322e1912ea221c0fd5a5d00(String sessionId, String certName,
                                                      String keyAlias, String signAlgorithm,
                                                      String biometricSignature);

    native JniResult<String> _9bad4d692d1839fa582f5c060b5e1fb44f0770f1(String type, String key, String label, String value);

    private native JniResult<String> _fd6c10649d1751367660589a9e72292afdfc6085(String sessionId,
                                                 String certToken,
                                                 String tempData,
                                                 String forcePwd,
                                                 String signature,
                                                 String signAlgorithm,
                                                 String vid,
                                                 String finishNotifyUrl,
                                                 String imgHash,
                                                 String businessDesc,
                                                 String finishedCallbackUri);

    /**
     * Package-visible pass-through: all eleven arguments go to the private native unchanged and in
     * the same order, so callers must keep that order.
     */
    final JniResult<String> invokeNativeSignOperation(String sessionId,
                                                      String certToken,
                                                      String tempData,
                                                      String forcePwd,
                                                      String signature,
                                                      String signAlgorithm,
                                                      String vid,
                                                      String finishNotifyUrl,
                                                      String imgHash,
                                                      String businessDesc,
                                                      String finishedCallbackUri) {
        return _fd6c10649d1751367660589a9e72292afdfc6085(sessionId, certToken, tempData, forcePwd, signature, signAlgorithm, vid, finishNotifyUrl, imgHash, businessDesc, finishedCallbackUri);
    }

    native JniResult<String> _6b24966bb0781cbad64621d5cfecf7802196c5c7(String queryType,
                                             String sessionId,
                                             String certName);

    private native String _32dd96f7ee08d44ab451f1cb5a8980d82d5d8847(String sessionId,
                                  String certToken,
                                  String inputPassword,
                                  String biometricSignature,
                                  String step);

    /**
     * Same pass-through pattern for five arguments; the native String result is returned as is.
     */
    final String invokeNativeOperation(String sessionId,
                                       String certToken,
                                       String inputPassword,
                                       String biometricSignature,
                                       String step) {
        return _32dd96f7ee08d44ab451f1cb5a8980d82d5d8847(sessionId, certToken, inputPassword, biometricSignature, step);
    }

    /**
     * Static wrappers need no connection instance and only forward to the static natives.
     */
    static int getNativeVersionCode() {
        return _38d00a8ff6fd19f9c0304357300c18e275c19aed();
    }

    static String getNativeVersionName() {
        return _3f32cb1c89cb01654f5962d058221784eaf79212();
    }

    /**
     * Failure is logged and reported as false instead of thrown, so a device without this library
     * still builds the connection. Repeated calls are harmless because System.loadLibrary ignores
     * a library already loaded by the same class loader.
     */
    private static boolean loadNativeLibrary() {
        boolean installedInApp = false;
        try {
            System.loadLibrary("masfteecadaptor");
            installedInApp = true;
        } catch (UnsatisfiedLinkError e) {
            Logger2.error(NativeApiConnection.class, "No masfteecadaptor library");
        }
        return installedInApp;
    }

    @Override
    public final Response2 accept(CancellableTask task) throws HKEException {
        return task.execute(this);
    }

    @DoNotStrip
    String strongSign(byte[] data) {
        byte[] signature = settings.strongSign(data);
        return signature == null ? "" : Base64.encodeToString(signature, Base64.NO_WRAP);
    }
}
