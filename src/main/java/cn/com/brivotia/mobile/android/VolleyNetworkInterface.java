/*
 * Sends the SDK's JSON requests through one Volley queue bound to a single host, using plain HTTP
 * or, when a trust certificate is given, HTTPS through InfosecHurlStack. Each request's parameters
 * first pass through processParams, whose handling depends on the API check type from IMSAction
 * and may fail by returning null. Results come back through SuccessResponseListener, which calls
 * decodeResponse for check type 3, or ErrorResponseListener. The timeout and certificate fields
 * are shared with InfosecHurlStack and read as each connection opens, while uploads and downloads
 * run as separate tasks outside the queue.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.brivotia.mobile.android.algorithm.SM3;
import cn.com.brivotia.mobile.android.algorithm.SM4;
import cn.com.brivotia.mobile.android.util.DeviceIdHelper;
import cn.com.brivotia.mobile.android.net.DownloadTask;
import cn.com.brivotia.mobile.android.net.InfosecJsonRequest;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.net.UploadTask;
import cn.com.brivotia.volley.DefaultRetryPolicy;
import cn.com.brivotia.volley.Request;
import cn.com.brivotia.volley.RequestQueue;
import cn.com.brivotia.volley.toolbox.Volley;

import java.io.File;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyNetworkInterface extends NetworkInterface {

    /**
     * Used to build IMSAction, which supplies the check type for both request processing and
     * response decoding.
     */
    Context context;
    private String host;
    private RequestQueue requestQueue;
    /**
     * 服务端信任证书
     */
    String sslTrustCert;
    /**
     * Passed to URLConnection timeouts, hence milliseconds; it stays 0 until setTimeout is called.
     */
    int timeout;

    public VolleyNetworkInterface(Context context, String host, String cert) {
        this.context = context;
        this.host = host;
        this.sslTrustCert = cert;
        // The queue is built last because createRequestQueue reads sslTrustCert, and it is built
        // only once, so the stack chosen here stays fixed.
        this.requestQueue = this.createRequestQueue(context);
    }

    private RequestQueue createRequestQueue(Context context) {
        if (!TextUtils.isEmpty(this.sslTrustCert)) {
            /* HTTPS请求使用自签证书 */
            return Volley.newRequestQueue(context, new InfosecHurlStack(this));
        } else {
            /* HTTP请求 */
            return Volley.newRequestQueue(context);
        }
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String getExactHost() {
        String exactHost = "http";
        if (!TextUtils.isEmpty(this.sslTrustCert)) {
            exactHost = "https";
        }
        return exactHost.concat("://").concat(this.host);
    }

    @Override
    protected void doHTTPGet(String path, Map<String, String> params, final NetworkInterface.NetworkCallback<JSONObject> callback) {
        String httpUrl = getExactHost().concat(path);
        // The request is built with Request.Method.POST, as in doHTTPPost; here the parameters are
        // always processed, even for the register path.
        params = processParams(params);
        if (null == params) {
            callback.onFailed("请求数据编码失败");
        } else {
            Request<JSONObject> request = new InfosecJsonRequest(Request.Method.POST, httpUrl, params, new SuccessResponseListener(this, callback), new ErrorResponseListener(this, callback));
            // A retry policy with the configured timeout is set only for plain HTTP; with a
            // certificate the request keeps its default policy, and InfosecHurlStack applies the
            // timeout to each connection.
            if (TextUtils.isEmpty(this.sslTrustCert)) {
                request.setRetryPolicy(new DefaultRetryPolicy(this.timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
            this.requestQueue.add(request);
        }
    }

    @Override
    protected void doHTTPPost(String path, Map<String, String> params, final NetworkInterface.NetworkCallback<JSONObject> callback) {
        String httpUrl = getExactHost().concat(path);
        // Requests to the register action skip processing and go out as given; a null map there is
        // still reported as an encoding failure.
        if (!path.endsWith("/mobile/register.action")) {
            params = processParams(params);
        }
        if (null == params) {
            callback.onFailed("请求数据编码失败");
        } else {
            Request<JSONObject> request = new InfosecJsonRequest(Request.Method.POST, httpUrl, params, new SuccessResponseListener(this, callback), new ErrorResponseListener(this, callback));
            if (TextUtils.isEmpty(this.sslTrustCert)) {
                request.setRetryPolicy(new DefaultRetryPolicy(this.timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
            this.requestQueue.add(request);
        }
    }

    @Override
    protected void doUpload(String path, String fileName, File mediaFile, Map<String, String> params, NetworkInterface.NetworkUploadCallback callback) {
        // Uploads bypass the Volley queue and processParams; the task receives the path, file name
        // and trust certificate.
        UploadTask task = new UploadTask(mediaFile, params, callback);
        task.execute(path, fileName, sslTrustCert);
    }

    @Override
    protected void doDownload(String path, String fileName, File mediaFile, NetworkInterface.NetworkDownloadCallback callback) {
        DownloadTask task = new DownloadTask(mediaFile, callback);
        task.execute(path, fileName, sslTrustCert);
    }

    /**
     * Adds s_random, s_appid and s_clienttime to the map, changing a caller's map in place, then
     * joins the values with no separators in ascending key order and signs the text with
     * HMAC-SHA256 under the Base64-decoded app secret. For {b:"2", a:"1"} the keys sort as a, b,
     * s_appid, s_clienttime, s_random, so the signed text is "12" + appid + time + random.
     */
    private Map<String, String> signParams(Map<String, String> params) {
        try {
            if (null == params) {
                params = new HashMap<>(4);
            }

            // Returns null when the app id or secret is empty; every caller treats null as an
            // encoding failure.
            if (TextUtils.isEmpty(IMSSdk.appIDentifier) || TextUtils.isEmpty(IMSSdk.appSecretKey)) {
                return null;
            }

            String clientTime = String.valueOf(System.currentTimeMillis());
            String s_random = java.util.UUID.randomUUID().toString().replace("-", "");
            params.put("s_random", s_random);
            params.put("s_appid", IMSSdk.appIDentifier);
            params.put("s_clienttime", clientTime);

            List<String> keys = new ArrayList<>(params.size() + 3);
            keys.addAll(params.keySet());
            Collections.sort(keys);
            StringBuilder plain = new StringBuilder();
            for (String key : keys) {
                String value = params.get(key);
                // StringBuilder appends a null value as the text "null", so such an entry still
                // feeds the signature.
                plain.append(value);
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] appSecretBytes = Base64.decode(IMSSdk.appSecretKey, Base64.NO_WRAP);
            SecretKeySpec key = new SecretKeySpec(appSecretBytes, "HmacSHA256");
            mac.init(key);
            // getBytes uses the platform default charset.
            byte[] digest = mac.doFinal(plain.toString().getBytes());
            String signedHash = Base64.encodeToString(digest, Base64.NO_WRAP);
            params.put("s_hash", signedHash);
            return params;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        IMSSdk.mLogger.log(Level.SEVERE, "在线初始化失败:错误的响应数据", params);
        return params;
    }

    private Map<String, String> encryptParams(Map<String, String> params) {
        Map<String, String> signedParams = signParams(params);
        if (null == signedParams || TextUtils.isEmpty(IMSSdk.appIDentifier) || TextUtils.isEmpty(IMSSdk.appSecretKey)) {
            return null;
        }
        String plainText = "";
        // Signature fields are skipped, and the rest become key=value& pairs in HashMap iteration
        // order; the single-argument URLEncoder.encode uses the platform default charset and
        // throws NullPointerException on a null value.
        for (Map.Entry<String, String> entry : signedParams.entrySet()) {
            if (TextUtils.equals("s_random", entry.getKey())
                    || TextUtils.equals("s_appid", entry.getKey())
                    || TextUtils.equals("s_clienttime", entry.getKey())
                    || TextUtils.equals("s_hash", entry.getKey())) {
                continue;
            }
            plainText = plainText.concat(entry.getKey()).concat("=").concat(URLEncoder.encode(entry.getValue())).concat("&");
        }
        // With no other parameters there is nothing to encrypt, so the signed map is returned as
        // it is.
        if (TextUtils.isEmpty(plainText)) {
            return signedParams;
        }
        // The SM4 inputs come from an SM3 digest of the secret plus this request's s_random: bytes
        // 0 to 15 go in the first argument and bytes 16 to 31 of the 32-byte digest in the second,
        // so the key material changes with every request.
        byte[] key = new SM3().digest(IMSSdk.appSecretKey.concat(signedParams.get("s_random")).getBytes());
        byte[] outBuffer = new SM4().encodeNative(Arrays.copyOf(key, 16), Arrays.copyOfRange(key, 16, key.length), plainText.getBytes());
        // The outgoing map carries only the four signature fields and encdata; s_hash covers the
        // plaintext values, not the ciphertext.
        Map<String, String> restParams = new HashMap<>();
        restParams.put("s_random", signedParams.get("s_random"));
        restParams.put("s_appid", signedParams.get("s_appid"));
        restParams.put("s_clienttime", signedParams.get("s_clienttime"));
        restParams.put("s_hash", signedParams.get("s_hash"));
        restParams.put("encdata", Base64.encodeToString(outBuffer, Base64.NO_WRAP));
        return restParams;
    }

    private Map<String, String> addOtpParams(Map<String, String> params) {
        if (null == params) {
            params = new HashMap<>(2);
        }
        // Values the caller already supplied for otptype or otpnum are kept; defaults are added
        // only for absent keys.
        if (!params.containsKey("otptype")) {
            /*排除掉不需要添加2步验证的请求*/
            params.put("otptype", "2");
        }
        if (!params.containsKey("otpnum")) {
            /*排除掉不需要添加2步验证的请求*/
            params.put("otpnum", DeviceIdHelper.getOtpNum());
        }
        return params;
    }


    /* 按接口校验方式处理请求参数：3加密，2签名，1添加OTP */
    public Map<String, String> processParams(Map<String, String> params) {
        // Any check type other than 1, 2 or 3 passes params through unchanged, even when they are
        // null.
        int checkType = new IMSAction(this.context).getApiCheckType();
        if (3 == checkType) {
            return encryptParams(params);
        } else if (2 == checkType) {
            return signParams(params);
        } else if (1 == checkType) {
            return addOtpParams(params);
        }
        return params;
    }

    /* 解密响应数据 */
    JSONObject decodeResponse(JSONObject response) {
        // optString yields an empty string when "data" is absent, and the response is then
        // returned untouched.
        String encdata = response.optString("data");
        if (!TextUtils.isEmpty(encdata)) {
            // The response key is an SM3 digest of the secret alone, without s_random, split at
            // byte 16 as for requests.
            byte[] key = new SM3().digest(IMSSdk.appSecretKey.getBytes());
            byte[] plain = new SM4().decodeNative(Arrays.copyOf(key, 16), Arrays.copyOfRange(key, 16, key.length), Base64.decode(encdata, Base64.NO_WRAP));
            String plainString = new String(plain);
            try {
                response = new JSONObject(plainString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    public String getSSLTrustCert() {
        return this.sslTrustCert;
    }
}
