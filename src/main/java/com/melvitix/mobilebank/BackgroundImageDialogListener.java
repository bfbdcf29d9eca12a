/*
 * Handles the three choices of the background image dialog: index 0 takes a photo, index 1 reads
 * from local storage, and index 2 clears the stored background. The first two paths check entries
 * of PermissionConfig.PERMISSIONS first. If any entry is not granted, they hand the missing ones
 * to the activity's permission request methods and return without dismissing the dialog. Once the
 * permissions are held, they start the photo activity or the storage reader with their own request
 * codes.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;

import com.melvitix.util.PermissionConfig;

/**
 * 背景图片对话框监听器
 * 处理拍摄/从相册选择/删除背景图片的点击事件
 */
class BackgroundImageDialogListener implements DialogInterface.OnClickListener{

    final MainActivityHandler owner;

    /**
     * 构造背景图片对话框监听器
     * @param owner WebAppInterface实例
     */
    BackgroundImageDialogListener(MainActivityHandler owner){
        this.owner = owner;
    }

    /**
     * 点击事件回调
     * 根据选项执行拍照/选图/删除背景操作
     * @param dialogInterface 对话框实例
     * @param i 选中索引：0-拍照 1-从相册选择 2-删除背景
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only PERMISSIONS[4] is checked on the photo path, and the missing entries go to
        // requestMissingPermissions in both list and array form with code 2.
        if (i == 0) {
            ArrayList<String> permissionList = new ArrayList<>();
            if (PermissionChecker.checkSelfPermission(owner.activity, PermissionConfig.PERMISSIONS[4]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(PermissionConfig.PERMISSIONS[4]);
            }

            String[] permissions = permissionList.toArray(new String[permissionList.size()]);

            if (permissions.length > 0) {
                owner.activity.requestMissingPermissions(permissionList, permissions, 2);
                return;
            } else {
                Intent cropImageIntent = new Intent(owner.activity, CustomTakePhotoActivity.class);
                // IsSetBg, width 640 and height 1130 are passed as extras to
                // CustomTakePhotoActivity, and the result comes back under request code
                // 2015032503.
                cropImageIntent.putExtra("IsSetBg", true);
                cropImageIntent.putExtra("width", 640);
                cropImageIntent.putExtra("height", 1130);
                owner.activity.startActivityForResult(cropImageIntent,
                        2015032503);
            }
        }
        if (i == 1) {//本地获取
            ArrayList<String> permissionList = new ArrayList<>();
            // The local pick needs both PERMISSIONS[0] and PERMISSIONS[1]. For example, if only
            // [1] is missing, the array holds one entry and requestAppPermissions is called with
            // code 12.
            if (PermissionChecker.checkSelfPermission(owner.activity, PermissionConfig.PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(PermissionConfig.PERMISSIONS[0]);
            }

            if (PermissionChecker.checkSelfPermission(owner.activity, PermissionConfig.PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(PermissionConfig.PERMISSIONS[1]);
            }

            String[] permissions = permissionList.toArray(new String[permissionList.size()]);

            if (permissions.length > 0) {
                owner.activity.requestAppPermissions(permissions, 12);
                return;
            } else {
                // The request code given to readWriteStorage, 2015032502, differs from the photo
                // path's 2015032503.
                owner.activity.readWriteStorage(2015032502);
            }
        }

        if (i == 2) {
            // The store is cleared first, then the page globals are reset, then the page callback
            // at callbackIndex is called with 'delete' and an empty value.
            owner.activity.backgroundStore.clear();
            owner.activity.loadUrlByVersion("javascript:csii__selfBackgroundImage='';csii__hasSelfBackgroundImage='false';");
            String javascript = "javascript:csii__callback[" + owner.activity.callbackIndex + "]('delete',''" + ")";
            owner.activity.loadUrlByVersion(javascript);
        }

        // This is reached for index 2, for any other index, and for both granted paths. The early
        // returns skip it, so the dialog stays up while permissions are requested.
        dialogInterface.dismiss();
    }
}
