/*
 * Runs on the thread started by AsyncRequest.start3. It POSTs requestBody with JSON and accept-all
 * headers through SslUtil.postHttpData, decodes the reply body as UTF-8 and sends a message with
 * what codeOne to resultHandler. resultCode and arg1 are 0 on success and -1 if decoding fails.
 * resultCode is set before sending, so AsyncRequestHandler reads the final value.
 */
package com.melvitix.util;

import android.os.Message;

import com.melvitix.powerssl.SslBean;
import com.melvitix.powerssl.SslUtil;

import java.io.UnsupportedEncodingException;

class SslPostTask implements Runnable {

    final AsyncRequest request;

    SslPostTask(AsyncRequest asyncRequest) {
        this.request = asyncRequest;
    }
    /**
     * 以POST提交请求包，结果放入handler进行处理
     */
    public void run() {
        String result = "";
        Message msg = new Message();
        try {
            request.resultCode = "-1";
            String[] headerm = {"Content-Type:application/json", "Accept:*/*"};
            if (request.requestBody == null) {
                request.requestBody = "{}";
            }
            SslBean bean = SslUtil.postHttpData(request.requestUrl, request.requestBody.getBytes(), request.requestBody.getBytes().length, headerm, headerm.length, null);
            result = new String(bean.getBody(), "utf-8");
            request.resultCode = "0";
            msg.arg1 = 0;
            msg.obj = result;
            msg.what = request.codeOne;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            request.resultCode = "-1";
            msg.arg1 = -1;
            msg.obj = "解析数据错误";
            msg.what = request.codeOne;
        }
        request.resultHandler.sendMessage(msg);
    }
}
