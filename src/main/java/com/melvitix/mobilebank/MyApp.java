/*
 * Sets up process-wide state when the application starts and keeps it in static fields used across
 * the app. onCreate registers one shared SslHostnameVerifier as the default for
 * HttpsURLConnection, configures PEJniLib and builds the EncryptionHelper from the static key. The
 * two certificate helpers turn a server's first two certificates into a SessionData of subject
 * names and RSA moduli. saveSSL builds one from a live SSLSession and passes it to
 * BaseActivity.SaveSSL. GetSSLSession reads a JSON copy stored under "SSL" and falls back to the
 * session the verifier kept.
 */
package com.melvitix.mobilebank;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.melvitix.njaesencryption.PEJniLib;
import com.melvitix.ssl.EncryptionHelper;
import com.melvitix.ssl.SslHostnameVerifier;
import com.melvitix.util.KeyEntry;
import com.melvitix.util.SessionData;
import com.google.gson.Gson;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

/**
 * 应用的 Application
 */

public class MyApp extends Application {

    private static MyApp instance; // 声明一个对象
    public static EncryptionHelper mEncryptUtil;
    /**
     * Replaced by every saveSSL call that gets a non-null session.
     */
    private static SessionData sslInfo;

    // 获取全局保存的key

    public static String key = "90D7594A0CB4BE02FEB7F7EF0F61D9C7A1F9C2AD747557D4FBD129E28751B3BEC8822A6B80F5B92FBD876A840E17ED95267FF65B0A56C8C119AC590BC4563FECC79956BDF35B96C70767240E1DA846A32B30D85E00C9CE61DC25C35DB50C05F0CFE6BBF9CF6AB1E54402590ABFBA3825918B1364C95DD106B988DD1AE63D6B49";
    public static String TAG = MyApp.class.getName();

    public static SharedPreferences preferences;

    public static String myhost;

    public static boolean SaveSSL = false;

    public static Context SSLContext;

    public static SslHostnameVerifier mCSIIHostnameVerifier = new SslHostnameVerifier();

    /**
     * Masks each byte with 0xff to get 0 to 255 and pads it to two uppercase hex digits: byte -1
     * gives ff, then FF; byte 10 gives a, then 0A.
     */
    private static String bytesToHex(byte[] data) {
        String hex = "";
        for (int i = 0; i < data.length; i++) {
            String temp = Integer.toHexString(data[i] & 0xff);
            if (temp.length() == 1) {
                temp = '0' + temp;
            }
            hex += temp.toUpperCase();
        }
        return hex;
    }
    public static List<String> hostNames;

    /**
     * Prefers the stored copy and reads certificates from the verifier only when nothing could be
     * parsed. Returns null when neither source yields data.
     */
    public static SessionData GetSSLSession()
    {
        // 取出SSL
        preferences = MainActivity.getPreferences();
        SessionData data = new SessionData();
        try {
            String m_ssl = preferences.getString("SSL", null);
            Gson gson = new Gson();
            // Gson returns null for a null string, which is what happens when nothing is stored.
            // If parsing throws, data stays the empty SessionData made above, which is not null,
            // so the fallback is skipped.
            data = gson.fromJson(m_ssl, SessionData.class);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            e.printStackTrace();
        }

        if (data == null) {

            SSLSession mSession = mCSIIHostnameVerifier.getSession();
            if (mSession != null) {
                try {
                    // the kept session's connection may have ended: then it keeps its certificates, but no javax chain
                    java.security.cert.Certificate[] xx = mSession.getPeerCertificates();
                    List<KeyEntry> items = new ArrayList<KeyEntry>();
                    // Reads index 0, the peer's own certificate, and index 1, the next one it
                    // sent.
                    for (int i = 0; i < 2; i++) {
                        KeyEntry entry = new KeyEntry();
                        java.security.cert.X509Certificate x509Certificate = (java.security.cert.X509Certificate) xx[i];
                        RSAPublicKey mRSAPublicKey = (RSAPublicKey) x509Certificate.getPublicKey();
                        entry.setCnName(x509Certificate.getSubjectDN().getName());
                        // Stores only the modulus, as uppercase hex without leading zeros; for
                        // example, a modulus of 255 gives FF. The cast requires an RSA key.
                        entry.setRsaPublicKey(mRSAPublicKey.getModulus().toString(16).toUpperCase());
                        items.add(entry);
                    }
                    data = new SessionData();
                    data.setItems(items);
                } catch (SSLPeerUnverifiedException e) {
                    Log.e(TAG, e.toString(), e);
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public static boolean isSaveSSL() {
        return SaveSSL;
    }

    /**
     * Does nothing for a null session. Unlike the fallback above, it reads the javax.security.cert
     * chain, whose getPeerCertificateChain throws SSLPeerUnverifiedException when the peer was not
     * verified.
     */
    public static void saveSSL(SSLSession mSession) {
        try {
            if (mSession != null) {
                javax.security.cert.X509Certificate[] xx = mSession.getPeerCertificateChain(); // ssl证书

                List<KeyEntry> items = new ArrayList<KeyEntry>();
                sslInfo = new SessionData();
                for (int i = 0; i < 2; i++) {
                    KeyEntry entry = new KeyEntry();
                    X509Certificate x509Certificate = xx[i];

                    RSAPublicKey mRSAPublicKey = (RSAPublicKey) x509Certificate.getPublicKey();
                    entry.setCnName(x509Certificate.getSubjectDN().getName());
                    entry.setRsaPublicKey(mRSAPublicKey.getModulus().toString(16).toUpperCase());
                    items.add(entry);

                }
                sslInfo.setItems(items);
                BaseActivity.SaveSSL(sslInfo);
            }
        } catch (SSLPeerUnverifiedException e) {
            Log.e(TAG, e.toString(), e);
            e.printStackTrace();
        }

    }

    public static void setSaveSSL(boolean saveSSL) {
        SaveSSL = saveSSL;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SSLContext = getApplicationContext();
        // Every HttpsURLConnection created afterwards without its own verifier checks host names
        // with this shared instance, the same one GetSSLSession asks for its kept session.
        HttpsURLConnection.setDefaultHostnameVerifier(mCSIIHostnameVerifier);// 注册为默认主机名校验
        PEJniLib.setTelecomAesKeyFormat(1, false, true);
        byte[] test = Base64.decode(key, Base64.DEFAULT);

        bytesToHex(test);
        // Other classes use this instance through the public static field, so it exists only after
        // onCreate has run.
        mEncryptUtil = new EncryptionHelper(key);
        instance = this;
        Log.e("打印日志", "3333");
    }
}
