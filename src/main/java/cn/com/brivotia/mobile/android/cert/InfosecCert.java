/*
 * Exposes a native certificate and key store to Java through JNI methods keyed by an alias string.
 * The public wrappers either pass their arguments straight through or add small checks before the
 * native call. Certificates come back from native code as Base64 strings, which getCert and
 * getCerts decode and parse with an X.509 CertificateFactory. createP10DoubleCert screens the
 * algorithm and key length before it asks native code for a request. getPublicKey and
 * checkCertExist skip the native call for an empty alias.
 */
package cn.com.brivotia.mobile.android.cert;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

@Keep
public class InfosecCert {
    /**
     * 根据密钥名称生成CSR
     */
    @Keep
    private native String[] genP10PubKeyNative(String alias, int type,
                                 int signLen, String dnString, String keyinfo);

    /**
     * Passes every argument to native code unchanged; unlike createP10DoubleCert it does no
     * validation of type, signLen or the DN.
     */
    public String[] genP10PubKey(
            String alias, int type, int signLen, String dnString, String keyinfo) {
        return genP10PubKeyNative(alias, type, signLen, dnString, keyinfo);
    }


    /**
     * 产生CSR
     */
    @Keep
    public native String createP10Native(
            String dn, String pin, String algorithm, int keyLength, boolean genOnServer);

    /**
     * 检查口令
     */
    @Keep
    public native int checkPINNative(String keyName, String pwd);

    /**
     * 更改口令
     */
    @Keep
    public native boolean changePINNative(String keyName, String oldPin, String newPin);

    /**
     * 导入证书
     */
    @Keep
    private native boolean importCertNative(String alias, String b64Cert);

    public boolean importCert(@NonNull String alias, @NonNull String b64Cert) {
        return importCertNative(alias, b64Cert);
    }

    /**
     * 根据证书名称删除证书
     */
    @Keep
    public native boolean deleteCertNative(String alias);

    /**
     * 导出pfx证书
     */
    @Keep
    private native byte[] exportPFXNative(String alias, String pin);

    /**
     * 导入pfx证书
     */
    @Keep
    private native boolean importPfxCertNative(String alias, String data, String originPin);

    /**
     * 产生双证CSR
     */
    @Keep
    private native String[] createP10DoubleNative(
            String dn, String pin, String algorithm, int keyLength, boolean genOnServer);

    /**
     * Returns null without calling native code when dn, algorithm or pin is null or empty, or
     * keyLength is 0. The native genOnServer flag is always false here.
     */
    public String[] createP10DoubleCert(
            @NonNull String dn, @NonNull String pin, @NonNull String algorithm, int keyLength) {
        // An algorithm ending in neither "RSA" nor "SM2" passes all of these checks with any
        // nonzero key length.
        if (TextUtils.isEmpty(dn) || TextUtils.isEmpty(algorithm) || TextUtils.isEmpty(pin)
                ||keyLength == 0) {
            return null;
        }
        // RSA 只接受 1024 或 2048 位，SM2 只接受 256 位
        if (algorithm.endsWith("RSA") && keyLength != 1024 && keyLength != 2048) {
            return null;
        }
        if (algorithm.endsWith("SM2") && keyLength != 256) {
            return null;
        }
        // Matching uses endsWith, so an algorithm ending in "RSA" with keyLength 2048 reaches this
        // call, while one ending in "SM2" with 2048 already returned null above.
        return createP10DoubleNative(dn, pin, algorithm, keyLength, false);
    }

    /**
     * 导入双证书
     */
    @Keep
    private native boolean importDoubleCertNative(
            String signCertAlias, String signCert,
            String aeCertAlias, String aeCert,
            String signKeyPin, String aeKeyPin);
    public boolean importDoubleCert(
            @NonNull String signCertAlias, @NonNull String signCert,
            @NonNull String aeCertAlias, @NonNull String aeCert,
            @NonNull String signKeyPin, @NonNull String aeKeyPin) {
        return importDoubleCertNative(signCertAlias, signCert, aeCertAlias, aeCert, signKeyPin, aeKeyPin);
    }

    /**
     * 获取证书别名
     */
    @Keep
    private native String[] getAliasNative();

    public String[] getAlias() {
        return getAliasNative();
    }


    /**
     * 根据证书别名获取证书
     */
    public X509Certificate getCert(@NonNull String alias) {
        X509Certificate cert = null;
        // Type 0 is passed to the native lookup; only the first element of the returned array is
        // used, and a null or empty array leaves cert null.
        String[] result = getCertNative(alias, 0);
        if (result != null && result.length > 0) {
            String b64 = result[0];
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                cert = (X509Certificate) cf.generateCertificate(
                        new ByteArrayInputStream(Base64.decode(b64, Base64.DEFAULT)));
            } catch (CertificateException e) {
                // The parse failure is printed and swallowed, so the caller gets null just as it
                // does for a missing certificate.
                e.printStackTrace();
            }
        }
        return cert;
    }

    /**
     * 根据证书别名获取base64编码的证书
     */
    @Keep
    private native String[] getCertNative(String alias, int type);


    /**
     * 根据证书别名获取公钥
     */
    @Keep
    private native String getPublicKeyNative(String alias);

    @Keep
    public native byte[] getPublicKeyWithCertNative(String alias);

    @Keep
    private native byte[] getP10RequestPublicKeyNative(String alias);

    /**
     * 根据证书别名获取公钥，证书不存在时返回null
     */
    public String getPublicKey(@NonNull String alias) {
        // The existence check runs first, so getPublicKeyNative is only called for an alias the
        // store reports as present; otherwise the result is null.
        return !TextUtils.isEmpty(alias) && checkCertExist(alias)
                ? getPublicKeyNative(alias) : null;
    }

    /**
     * 获取所有证书
     */
    @Keep
    private native String[] getCertsNative();

    /**
     * 获取所有证书
     */
    public X509Certificate[] getCerts() {
        X509Certificate[] certs = null;
        String[] temp = getCertsNative();
        // A null or empty array from native code yields null, not an empty array.
        if (temp != null && temp.length > 0) {
            // The output array matches the native array one to one, so certs[i] is the parse of
            // temp[i].
            certs = new X509Certificate[temp.length];
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                for (int i=0;i<temp.length;i++) {
                    certs[i] = (X509Certificate) cf.generateCertificate(
                            new ByteArrayInputStream(Base64.decode(temp[i], Base64.DEFAULT)));
                }
            } catch (CertificateException e) {
                e.printStackTrace();
                // Any single failure discards the whole batch: with three entries and the second
                // unparseable, the method returns null rather than the one good certificate.
                certs = null;
            }
        }
        return certs;
    }

    @Keep
    public native byte[] certEncryptDataNative(String alias, byte[] plainData);
    @Keep
    public native byte[] certDecryptCipherNative(String alias, String pin, byte[] encData);

    /**
     * 获取指定别名对应的证书信息
     */
    @Keep
    public native String getCertInfoNative(String alias, int extensionOid);

    /**
     * 获取普通证书信息
     */
    public String getCertInfo(@NonNull String alias, int infoDes) {
        // infoDes is forwarded as the native extensionOid argument without any check.
        return getCertInfoNative(alias, infoDes);
    }

    /**
     * 获取加密证书
     */
    @Keep
    public native String getEncryptCertNative(String alias);

    /**
     * 清空证书
     */
    @Keep
    private native boolean clearDataNative(String alias);

    public boolean clearData(@NonNull String alias) {
        // Unlike checkCertExist, an empty alias is not screened out here and goes to native code.
        return clearDataNative(alias);
    }

    /**
     * 判断证书是否存在
     */
    @Keep
    private native boolean checkCertExistNative(String alias);

    public boolean checkCertExist(@NonNull String alias) {
        // An empty alias returns false without calling native code.
        return !TextUtils.isEmpty(alias) && checkCertExistNative(alias);
    }
}
