/*
 * Saves a SharedPreferences editor through apply(), which reflection finds once when the class
 * loads and each call invokes. If the lookup failed or the invocation throws, it falls back to the
 * blocking commit().
 */
package com.melvitix.util;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

class EditorCompat {
    private static final Method applyMethod = findApplyMethod();

    // 查找SharedPreference.Editor中是否存在apply()方法
    private static Method findApplyMethod() {

        try {
        	// 获取apply方法
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException e) {
           e.printStackTrace();
        }
        return null;
    }
    
    // 执行apply()方法，不存在时使用commit()
    public static void apply(SharedPreferences.Editor editor) {
        try {
            if(applyMethod != null){
                applyMethod.invoke(editor);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }
}
