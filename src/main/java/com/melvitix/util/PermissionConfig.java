package com.melvitix.util;

import android.Manifest;

/**
 * 运行时权限：PERMISSIONS按下标取用（0/1存储，4相机，5通讯录，6/7定位），OTP_CONFIG为动态口令所需
 */
public class PermissionConfig {

    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public static final String[] OTP_CONFIG = {
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE};
}
