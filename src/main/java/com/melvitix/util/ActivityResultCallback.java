/*
 * Callback for activity results, given either as requestCode, resultCode and Intent, or as one
 * result string.
 */
package com.melvitix.util;

import android.content.Intent;

/**
 * onActivityResult 回调
 */
public interface ActivityResultCallback extends BaseCallback {
    /**
     * 返回结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResult(String resultCode);
}
