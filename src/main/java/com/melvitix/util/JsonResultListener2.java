/*
 * Reports a JSONObject on success, or an error code and a message.
 */
package com.melvitix.util;

import org.json.JSONObject;

public interface JsonResultListener2 {
    void onSuccess(JSONObject json);

    void onError(int code, String msg);
}
