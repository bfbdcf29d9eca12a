/*
 * Turns a failed Volley request into one text reason for the caller's NetworkCallback: a fixed
 * message chosen by the error's class, or else the error's own message.
 */
package cn.com.brivotia.mobile.android;

import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.volley.AuthFailureError;
import cn.com.brivotia.volley.NoConnectionError;
import cn.com.brivotia.volley.ParseError;
import cn.com.brivotia.volley.RedirectError;
import cn.com.brivotia.volley.Response;
import cn.com.brivotia.volley.ServerError;
import cn.com.brivotia.volley.TimeoutError;
import cn.com.brivotia.volley.VolleyError;

final class ErrorResponseListener implements Response.ErrorListener {
    final VolleyNetworkInterface owner;
    private final NetworkInterface.NetworkCallback callback;

    ErrorResponseListener(VolleyNetworkInterface owner, NetworkInterface.NetworkCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The stack trace is printed before the error is classified, so every failure is logged
        // whichever branch runs.
        error.printStackTrace();
        String errorReason = "onErrorResponse: " + error.toString();
        // The instanceof checks run top to bottom and the first match wins, so an error that is an
        // instance of more than one listed class gets the earlier message.
        if (error instanceof ParseError) {
            errorReason = "响应数据解析失败";
        } else if (error instanceof AuthFailureError) {
            errorReason = "网络请求认证失败";
        } else if (error instanceof ServerError) {
            errorReason = "服务器返回错误的响应";
        } else if (error instanceof RedirectError) {
            errorReason = "请求被重定向";
        } else if (error instanceof TimeoutError) {
            errorReason = "请求超时";
        } else if (error instanceof NoConnectionError) {
            errorReason = "无法连接到服务器";
        } else {
            // String.valueOf turns a null message into the text "null", so the reason passed on is
            // never null.
            errorReason = "网络请求失败，原因:".concat(String.valueOf(error.getMessage()));
        }
        this.callback.onFailed(errorReason);
    }
}
