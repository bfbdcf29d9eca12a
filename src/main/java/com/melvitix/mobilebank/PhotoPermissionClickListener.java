/*
 * Dialog-button listener that opens the photo picker once the first two configured permissions are
 * granted. It collects whichever of PERMISSIONS[0] and PERMISSIONS[1] are still missing. If any
 * are missing, it requests them with code 11 and does nothing else. Otherwise it gets the picker
 * helper, stores it on the activity, launches it with argument 0 and registers
 * PhotoPickResultListener to receive the outcome.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;
import android.support.v4.content.PermissionChecker;

import com.melvitix.util.SkipPhotoUtil;

import java.util.ArrayList;
import java.util.List;

class PhotoPermissionClickListener implements DialogInterface.OnClickListener {
    final MainActivity.MyJavaScriptInterface jsInterface;

    PhotoPermissionClickListener(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<String> photoPermissions = new ArrayList<>();
        if (PermissionChecker.checkSelfPermission(
                jsInterface.activity,
                com.melvitix.util.PermissionConfig.PERMISSIONS[0])
                != PermissionChecker.PERMISSION_GRANTED) {
            photoPermissions.add(com.melvitix.util.PermissionConfig.PERMISSIONS[0]);
        }
        if (PermissionChecker.checkSelfPermission(
                jsInterface.activity,
                com.melvitix.util.PermissionConfig.PERMISSIONS[1])
                != PermissionChecker.PERMISSION_GRANTED) {
            photoPermissions.add(com.melvitix.util.PermissionConfig.PERMISSIONS[1]);
        }
        // For example, with only PERMISSIONS[1] missing, the array has one element and the request
        // goes out with code 11. With none missing, the length is 0 and the picker opens.
        String[] permissionArray = photoPermissions.toArray(new String[photoPermissions.size()]);
        if (permissionArray.length > 0) {
            jsInterface.activity.requestRuntimePermissions(permissionArray, 11);
        } else {
            jsInterface.activity.skipPhotoUtil = SkipPhotoUtil.getInstance(jsInterface.activity);
            jsInterface.activity.skipPhotoUtil.launchPicker(0, new SkipPhotoUtil.SkipPhoto());
            jsInterface.activity.skipPhotoUtil.setCallback(new PhotoPickResultListener(this));
        }
    }
}
