/*
 * Runs on a worker thread to POST params as JSON to owner.baseUrl and turn the reply into fields
 * on the owner. It stores the connection, the streams and the parsed values in the owner's fields,
 * then sends a message with what 3 to owner.handler. RequestMessageHandler reads those fields when
 * it handles the message, so every field must be written before sendMessage. arg1 carries the
 * outcome: 0, 1 or -1.
 */
package com.melvitix.util;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

class HttpPostTask implements Runnable {
    final RequestUtil owner;
    private final Map params;

    HttpPostTask(RequestUtil requestUtil, Map params) {
        this.owner = requestUtil;
        this.params = params;
    }
    /**
     * 以POST提交参数，解析返回的协议信息后交给handler处理
     */
    public void run() {
        Message message = new Message();
        message.what = 3;

        try {
            owner.url = new URL(owner.baseUrl);
            owner.connection = owner.url.openConnection();

            HttpURLConnection httpUrlConnection = (HttpURLConnection) owner.connection;
            // Both the connect and read timeouts are 10 * 1000 = 10000 ms.
            httpUrlConnection.setConnectTimeout(10 * 1000);
            httpUrlConnection.setReadTimeout(10 * 1000);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestProperty("Content-type", "application/json");

            owner.writer = new OutputStreamWriter(httpUrlConnection.getOutputStream());
            Gson gson = new Gson();
            // Gson serializes the whole params map, so every entry, Protocol included, is sent in
            // the body.
            String req = gson.toJson(params);
            owner.writer.write(req);
            owner.writer.flush();
            int statusCode = httpUrlConnection.getResponseCode();
            // A status other than 200 is reported as arg1 -1, the same as an exception.
            if (statusCode == HttpURLConnection.HTTP_OK) {

                StringBuffer buffer = new StringBuffer();
                String line = "";
                owner.reader = new InputStreamReader(owner.connection.getInputStream(), "utf-8");
                BufferedReader bufferedReader = new BufferedReader(owner.reader);

                // readLine drops the line breaks, so a multi-line body is joined into one line.
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }
                String res = buffer.toString();
                System.out.println("DDDDDDDD:" + res);
                // An empty body is reported as -1, the same as a non-200 status.
                if (TextUtils.isEmpty(res)) {
                    message.arg1 = -1;
                } else {
                    JSONObject object = new JSONObject(res);
                    // params must hold a String under Protocol. If it is absent, the
                    // NullPointerException from equals is caught below and reported as -1.
                    String protocol = (String) params.get("Protocol");
                    // CreatorTime is required for every protocol, and a reply without it throws
                    // and yields -1.
                    owner.accept = object.getString("CreatorTime");

                    // For Protocol N, only InfoName is kept and isSecure is false.
                    if (protocol.equals("N")) {
                        owner.isSecure = false;
                        owner.contentType = object.getString("InfoName");
                        message.arg1 = 0;
                    } else {
                        // arg1 is set to 1 before the fields are read. If InfoName or pContext is
                        // missing, the catch below overwrites it with -1.
                        message.arg1 = 1;
                        boolean havePurl;
                        // getString throws when pUrl is absent, so this call serves as a presence
                        // test.
                        try {
                            object.getString("pUrl");
                            havePurl = true;
                        } catch (Exception e) {
                            havePurl = false;
                            Log.e("RequestUtil=>FaceAuthAgreement=>解析JSON错误，没有字段=>pUrl", e.toString());
                        }

                        // With pUrl, its value goes to owner.method and isSecure is true. Without
                        // it, pContext goes to owner.charset and isSecure is false.
                        if (havePurl) {
                            owner.contentType = object.getString("InfoName");
                            owner.method = object.getString("pUrl");
                            owner.isSecure = true;
                        } else {
                            owner.contentType = object.getString("InfoName");
                            owner.charset = object.getString("pContext");
                            owner.isSecure = false;
                        }
                    }
                }
                owner.handler.sendMessage(message);
            } else {
                message.arg1 = -1;
                owner.handler.sendMessage(message);
            }
        } catch (Exception e) {
            message.arg1 = -1;
            Log.e("错误=>RequestUtil=>" + owner.baseUrl, e.toString(), e);
            owner.handler.sendMessage(message);
        }
    }
}
