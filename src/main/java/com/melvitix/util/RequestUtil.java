/*
 * Holds the state for a POST request to a base URL, runs it on a background thread through
 * HttpPostTask and reports to a ResultCallback. Most fields are package-private, so HttpPostTask
 * and RequestMessageHandler in the same package can reach them. The handler is created along with
 * each instance.
 */
package com.melvitix.util;

import android.os.Handler;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestUtil {
    HashMap<String, String> params;
    URLConnection connection;
    OutputStreamWriter writer;
    URL url;
    JsonResultListener2 responseHandler;
    InputStreamReader reader;
    ProtocolHashCallback requestHandler;
    public final String TAG = "RequestUtil";
    private List<HashMap<String, String>> results = null;
    Handler handler = new RequestMessageHandler(this);
    String method = "";
    String accept = "";
    private String errorCode = "";
    private String errorMessage = "";
    private String responseBody = "";
    private String requestBody = "";
    private String start = "";
    private String end = "";
    private String elapsedTime = "";
    boolean isSecure = false;
    boolean isRetry = false;
    boolean isCanceled = false;
    boolean isRunning = false;
    boolean isSuccess = false;
    boolean isFinished = false;
    String deviceId = "";
    String contentType = "";
    String charset = "";
    String token = "";
    String baseUrl;
    ResultCallback listener;

    /**
     * Private, so callers must supply a base URL and a listener.
     */
    private RequestUtil() {
    }

    public RequestUtil(String url, ResultCallback listener) {
        this.baseUrl = url;
        this.listener = listener;
    }

    public void execute(Map<String, String> params) {
        // Each call starts a new thread that shares this instance's fields with any earlier run.
        new Thread(new HttpPostTask(this, params)).start();
    }
}
