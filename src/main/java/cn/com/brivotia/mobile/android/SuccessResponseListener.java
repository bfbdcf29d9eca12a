/*
 * Passes a successful JSON response to the caller's NetworkCallback, first decrypting it through
 * the owning VolleyNetworkInterface when the current API check type is 3.
 */
package cn.com.brivotia.mobile.android;

import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.volley.Response;

import org.json.JSONObject;

final class SuccessResponseListener implements Response.Listener<JSONObject> {
    final VolleyNetworkInterface owner;
    private final NetworkInterface.NetworkCallback<JSONObject> callback;

    SuccessResponseListener(VolleyNetworkInterface owner, NetworkInterface.NetworkCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        JSONObject json = response;
        /* 校验方式为3时响应数据经过SM4加密 */
        if (3 == new IMSAction(this.owner.context).getApiCheckType()) {
            json = owner.decodeResponse(response);
        }
        this.callback.onSucceed(json);
    }
}
