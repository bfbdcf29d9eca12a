package com.ixdario.gmdeviceidlib.deviceInfo.rom;

import java.lang.reflect.Method;

/**
 * Reads the vendor ROM version from system properties; each answer is null where the property is
 * not set.
 */
public class RomVersionUtil {

    private static final RomVersionUtil INSTANCE = new RomVersionUtil();

    public static RomVersionUtil getInstance() {
        return INSTANCE;
    }

    public String isMiui() {
        return prop("ro.miui.ui.version.name");
    }

    public String isEmui() {
        return prop("ro.build.version.emui");
    }

    public String isOppo() {
        return prop("ro.build.version.opporom");
    }

    public String isVivo() {
        return prop("ro.vivo.os.build.display.id");
    }

    public String isMeizu() {
        return prop("ro.build.display.id");
    }

    public String isSamsung() {
        return prop("ro.build.PDA");
    }

    public String isSmartisan() {
        return prop("ro.smartisan.version");
    }

    private static String prop(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
