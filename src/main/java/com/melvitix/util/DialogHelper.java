/*
 * Builds, but does not show, a light-themed alert dialog whose one positive button only dismisses
 * it.
 */
package com.melvitix.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {    
    public static AlertDialog.Builder buildAlertDialog(Context ctx, String title, String content) {
        // The caller must still call show() on the returned builder.
        return new AlertDialog.Builder(ctx, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("\u786e\u5b9a", new DismissClickListener2());
    }
}
