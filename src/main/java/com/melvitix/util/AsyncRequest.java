/*
 * Helpers for server requests and for parsing config and protocol JSON. An instance holds a URL, a
 * body and a callback. start3 runs SslPostTask on a new thread, which sets resultCode and sends a
 * message with what equal to codeOne to resultHandler, and AsyncRequestHandler then calls the
 * callback. The static methods stand alone and report through their own callback types.
 * parseProtocol writes the static pro* fields and has* flags, so concurrent calls share and
 * overwrite them.
 */
package com.melvitix.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.melvitix.domain.DBConfigReader;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRequest {
    String requestUrl;
    String requestBody;
    RequestResultCallback callback;
    private static Map<String, String> parsedMap;
    private static String proTip = "";
    private static String proName = "";
    private static String proTitle = "";
    private static String proContent = "";
    private static String proUrl = "";
    private static String proType = "";
    private static String serProTitle = "";
    private static String serProContent = "";
    private static String serProUrl = "";
    static boolean hasTip = false;
    static boolean hasTitle = false;
    static boolean hasSerTitle = false;
    static boolean hasUrl = false;
    static boolean hasContent = false;
    public final int codeOne = 1;
    public final int codeTwo = 2;
    /**
     * SslPostTask sets this before it sends its message, and AsyncRequestHandler passes it on to
     * the callback.
     */
    public String resultCode = "-1";
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this object, and the callbacks run on that thread.
     */
    public Handler resultHandler = new AsyncRequestHandler(this);

    /*
    requestUrl是接口地址，requestBody是请求包，callback是回调
     */
    public AsyncRequest(String requestUrl, String requestBody, RequestResultCallback callback) {
        this.requestUrl = requestUrl;
        this.requestBody = requestBody;
        this.callback = callback;
    }

    /**
     * Each value becomes a string through String.valueOf. Gson reads JSON numbers into a Map as
     * Double, so {"a":1} comes out as {"a":"1.0"}. A JSONException is logged, and that key is left
     * out.
     */
    public static String convertToJson(String params) {
        Map map = new Gson().fromJson(params, Map.class);
        JSONObject json = new JSONObject();
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                json.put(key, String.valueOf(map.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    public static String buildUrl(String path, String params) {
        String url = "";
        try {
            String serverIp = DBConfigReader.getWebServerRequestIp();
            String webviewUrl = DBConfigReader.getLocalWebview_URL().replaceFirst("^[a-z]+://[^/]*", "");
            String contextPath = webviewUrl.substring(webviewUrl.indexOf("/") + 1,
                    webviewUrl.substring(webviewUrl.indexOf("/") + 1, webviewUrl.length()).indexOf("/") + 1);
            Gson gson = new Gson();
            Map map = gson.fromJson(params, Map.class);
            StringBuffer sb = new StringBuffer();
            sb.append(serverIp);
            sb.append("/");
            sb.append(contextPath);
            sb.append("/");
            sb.append(path);
            url = sb.toString();
        } catch (Exception e) {
            Log.e("======", e.toString(), e);
        }
        return url;
    }

    /**
     * Strips all whitespace, including whitespace inside values, then passes on the AndroidClient
     * object as text. If the JSON is invalid or lacks that key, the callback still runs but gets
     * "".
     */
    public static void parseAndroidClient(String config, StringResultCallback resultCallback) {
        String reqstr = config.replaceAll("\\s*|\r|\n|\t", "");
        JSONObject json = null;
        try {
            JSONObject jsonObject = new JSONObject(reqstr);
            json = jsonObject.getJSONObject("AndroidClient");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = json == null ? "" : json.toString();
        resultCallback.onResult(msg);
    }

    /**
     * Expects a repStr field holding JSON with quotes escaped as &#034;. Any failure, such as a
     * missing field, calls onFailure(500, ...).
     */
    public static void handleRepStr(String repStr, JsonResultCallback callback) {
        Message msg = new Message();
        try {
            Gson gson = new Gson();
            Map map = gson.fromJson(repStr, Map.class);
            String jsStr = (String) map.get("repStr");
            jsStr = jsStr.replaceAll("&#034;", "\"");
            JSONObject object = new JSONObject(jsStr);
            // The callback runs inside the try, so an exception thrown by onJsonResult itself also
            // ends in onFailure(500, ...).
            callback.onJsonResult(object);
        } catch (Exception e) {
            Log.e("动态口令======", e.toString(), e);
            callback.onFailure(500, "参数解析错误");
        }
    }

    /**
     * pType must be exactly "&PType=P" to check ProContent, or exactly "&PType=S" to check
     * SerProContent. Any other value leaves hasContent false.
     */
    public static void parseProtocol(String protocolJson, String pType, ProtocolMapCallback hashCallback) {

        String reqstr = protocolJson.replaceAll("\\s*|\r|\n|\t", "");
        Gson gson = new Gson();
        // Input that is blank after whitespace removal parses to null, so it goes to onEmpty.
        parsedMap = gson.fromJson(reqstr, Map.class);
        if (parsedMap != null) {
            // These three flags are only ever set to true below, so they are reset here first.
            // hasTitle and hasSerTitle are assigned in both branches instead.
            hasTip = hasUrl = hasContent = false;
            proTitle = parsedMap.get("ProTitle");
            proContent = parsedMap.get("ProContent");
            proUrl = parsedMap.get("ProUrl");
            proTip = parsedMap.get("ProTip");
            serProTitle = parsedMap.get("SerProTitle");
            serProContent = parsedMap.get("SerProContent");
            if (!TextUtils.isEmpty(proTip)) {
                hasTip = true;
            }
            if (!TextUtils.isEmpty(proTitle)) {
                hasTitle = true;
            } else {
                hasTitle = false;
            }
            if (!TextUtils.isEmpty(serProTitle)) {
                hasSerTitle = true;
            } else {
                hasSerTitle = false;
            }
            if (!TextUtils.isEmpty(proUrl)) {
                hasUrl = true;
            }
            if (pType.equals("&PType=P")) {
                if (!TextUtils.isEmpty(proContent)) {
                    hasContent = true;
                }
            } else if (pType.equals("&PType=S")) {
                if (!TextUtils.isEmpty(serProContent)) {
                    hasContent = true;
                }
            }
            hashCallback.onParsed(hasTip, hasTitle, hasSerTitle, hasUrl, hasContent, parsedMap);
        } else {
            hashCallback.onEmpty();
        }
    }

    /**
     * Each call starts a new thread, and the result arrives later through resultHandler.
     */
    public void start3() {
        new Thread(new SslPostTask(this)).start();
    }

}
