/*
 * Dialog-button listener that opens CustomTakePhotoActivity for result with code 2023013101 once
 * PERMISSIONS[4] is granted. If that permission is missing, it is passed, as both a list and an
 * array, to the activity's requestPermissions with code 4 instead, and the camera screen is not
 * opened.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

class TakePhotoClickListener implements DialogInterface.OnClickListener {
    final MainActivity.MyJavaScriptInterface jsInterface;

    TakePhotoClickListener(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<String> cameraPermissions = new ArrayList<>();
        if (PermissionChecker.checkSelfPermission(
                jsInterface.activity, com.melvitix.util.PermissionConfig.PERMISSIONS[4])
                != PermissionChecker.PERMISSION_GRANTED) {
            cameraPermissions.add(com.melvitix.util.PermissionConfig.PERMISSIONS[4]);
        }
        // The array holds zero or one element, so the branch below depends only on the single
        // permission check.
        String[] cameraPermissionArray = cameraPermissions.toArray(new String[cameraPermissions.size()]);
        if (cameraPermissionArray.length > 0) {
            jsInterface.activity.requestPermissions(cameraPermissions, cameraPermissionArray, 4);
        } else {
            Intent cameraIntent = new Intent(jsInterface.activity, CustomTakePhotoActivity.class);
            jsInterface.activity.startActivityForResult(cameraIntent, 2023013101);
        }
    }
}
