/*
 * Reads resultID from a JSON string reply and sends it to the activity handler in obj of message
 * 2021122803. If the text is not valid JSON or has no resultID, the JSONException is printed and
 * no message is sent.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class ResultIdCallback implements com.melvitix.util.ObjectCallback {
    final MainActivity.MyJavaScriptInterface jsInterface;

    ResultIdCallback(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onObject(Object ret) {
        try {
            JSONObject recResult = new JSONObject((String) ret);
            Message msg = new Message();
            msg.what = 2021122803;
            msg.obj = recResult.get("resultID");
            this.jsInterface.activity.handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
