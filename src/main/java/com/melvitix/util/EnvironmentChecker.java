package com.melvitix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 运行环境检查：装有Hook框架（Xposed、Substrate）的环境不可信
 */
public class EnvironmentChecker {

    private static final String[] HOOK_PACKAGES = {"de.robv.android.xposed.installer",
            "org.meowcat.edxposed.manager", "com.saurik.substrate"};

    public static boolean isTrusted(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String name : HOOK_PACKAGES) {
            try {
                pm.getPackageInfo(name, 0);
                return false;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return true;
    }
}
