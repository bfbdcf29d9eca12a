/*
 * Receives a parsed JSONObject, or a status code and an error message.
 */
package com.melvitix.util;

import org.json.JSONObject;

public interface JsonResultCallback {

    void onJsonResult(JSONObject json);
    void onFailure(int status, String errorMsg);

}
