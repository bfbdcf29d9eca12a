/*
 * Declares native methods, holds a user name, and posts signed data to the server through a
 * hand-built HTTP connection, returning the server's "data" value. setUser must be called before
 * xtsignCallback, because the OTP seed and the request are built from the user name. The post
 * reuses the SDK's shared VolleyNetworkInterface for host, trust certificate and parameter
 * processing, then writes the processed map as a form-style body.
 */
package cn.com.brivotia.mobile.android;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import cn.com.brivotia.mobile.android.util.DeviceIdHelper;
import cn.com.brivotia.mobile.android.net.InfosecHttpsURLConnection;
import cn.com.brivotia.mobile.android.net.InfosecURLStreamHandler;
import cn.com.brivotia.mobile.android.otp.InfosecOTP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Jointer {

    /**
     * Set through setUser; it must be non-null before xtsignCallback runs, since concat on it
     * would throw a NullPointerException that the catch blocks there do not handle.
     */
    private String userName;

    public Jointer() {
    }

    @Keep
    public native byte[] genSM2P10RequestInfoNative(String jsonString, String inputString, boolean isNeedRawSign);

    @Keep
    public native String makeSM2P10Native(byte[] srcString, String deviceSafeInfo);

    public native long createHomoKeyNative(int nHomoId);

    public native void deleteHomoKeyNative(long lHomoKeyHandle);

    public native String[] genHomoP10PubKeyNative(String pin, String lablePrefix);

    public native boolean deleteHomoP10KeyNative(String pin, String lableBase);

    public native boolean importHomoEncCertNative(String pin, String lable, String out_pubKey_b64, String cert_b64, String homoParaName, byte[] cipher);

    public native boolean importHomoSignCertNative(String pin, String lable, String out_pubKey_b64, String cert_b64, String homoParaName);

    public native String setServerKeyNative(String pin, String lable, String key_b64);

    public native byte[][] signPlainInitNative(long homoKeyHandle, byte[] in, String pin);

    public native byte[][] signHashInitNative(long homoKeyHandle, byte[] hashValue);

    public native byte[] decryptCipherNative(String pin, String lable, String out_pcc, String out_bigx, byte[] cipher);

    public native String doSignForServerNative(String pin, String lable, String data, String deviceSafeInfo);


    public native String signFinalNative(String pin, String signLabel, long signToBeSignedNativeOutPtr, String qrcode, byte[] imgBase64, String deviceSafeInfo, boolean needQRCode);


    /**
     * Posts signedData to getSignedValNew.do under the SDK host and app name and returns the
     * response's "data" string; it returns null on IOException or JSONException, while other
     * runtime exceptions propagate.
     */
    @Keep
    @SuppressWarnings("unused")
    private String xtsignCallback(byte[] signedData) {
        InfosecHttpsURLConnection connection = null;
        try {
            String trustCertText = IMSSdk.networkInterface.getSSLTrustCert();
            String httpUrl = IMSSdk.networkInterface.getExactHost().concat("/").concat(IMSSdk.APP_NAME).concat("/user/getSignedValNew.do");
            URL url = new URL(httpUrl);
            InfosecURLStreamHandler handler = new InfosecURLStreamHandler();
            // The cast assumes the handler returns an InfosecHttpsURLConnection; any other type
            // throws ClassCastException, which is not caught here.
            connection = (InfosecHttpsURLConnection) handler.openConnection(url);
            if (!TextUtils.isEmpty(trustCertText)) {
                /* 向URLConnection添加信任证书 */
                connection.setTrustCert(trustCertText);
            }

            connection.setRequestMethod("POST");
            connection.connect();

            Map<String, String> params = new HashMap<>();
            params.put("username", this.userName);
            params.put("initdata", Base64.encodeToString(signedData, Base64.NO_WRAP));
            InfosecOTP infosecOTP = new InfosecOTP();
            // The one-time code is seeded with the user name plus "_COLLABORATIVE_OTP_SEED" and
            // uses the current Unix time in whole seconds (milliseconds divided by 1000).
            params.put("num", infosecOTP.getOTP(this.userName.concat("_").concat("COLLABORATIVE_OTP_SEED"), this.userName, "GUOMI", System.currentTimeMillis() / 1000, null, 6, 60));
            params.put("imei", DeviceIdHelper.getImei(IMSSdk.mContext));

            // The shared network interface must be a VolleyNetworkInterface; its processing
            // encrypts, signs or adds OTP fields, and a null result, which happens when the app id
            // or secret is empty, becomes an IOException and a null return.
            VolleyNetworkInterface ni = (VolleyNetworkInterface) IMSSdk.networkInterface;
            params = ni.processParams(params);
            if (params == null) {
                throw new IOException("请求数据编码失败");
            }

            OutputStream outputStream = connection.getOutputStream();
            // The body is always encoded as UTF-8, whatever the platform charset.
            byte[] request = encodeParameters(params, "UTF-8");
            outputStream.write(request);
            outputStream.close();

            int responseCode = connection.getResponseCode();
            // Only status 200 is accepted; any other code, including other 2xx codes, ends in the
            // IOException path and a null return.
            if (200 != responseCode) {
                /*当响应不是200时，抛出异常*/
                throw new IOException("invalid response ".concat(String.valueOf(responseCode)).concat(":").concat(connection.getResponseMessage()));
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            // Reads until read returns -1 at end of stream; a read of 0 bytes would also end the
            // loop.
            while (true) {
                int readLength = inputStream.read(bytes);
                if (readLength > 0) {
                    bos.write(bytes, 0, readLength);
                } else {
                    break;
                }
            }
            inputStream.close();
            byte[] bosToByte = bos.toByteArray();
            // The body is decoded with the platform default charset and must be a JSON object with
            // a "data" field, else the JSONException path returns null.
            JSONObject jsonObject = new JSONObject(new String(bosToByte));
            return jsonObject.getString("data");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Each entry becomes key=value with both parts URL-encoded and is followed by '&', so the
     * result keeps a trailing '&'; for {a: "1 2"} it is "a=1+2&". Entries follow the map's
     * iteration order, and a null value makes URLEncoder.encode throw NullPointerException.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                String value = entry.getValue();
                encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("不支持的编码格式: " + paramsEncoding, uee);
        }
    }

    public void setUser(String userName) {
        this.userName = userName;
    }
}
