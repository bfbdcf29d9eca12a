package com.meldavik.phoneface.ui.camera;

import android.content.SharedPreferences;

/**
 * Torch preference for the preview, stored as "preferences_front_light_mode"; off by default.
 */
enum FrontLightMode {
    ON,
    OFF;

    static FrontLightMode readPref(SharedPreferences sharedPrefs) {
        return "ON".equals(sharedPrefs.getString("preferences_front_light_mode", OFF.name())) ? ON : OFF;
    }
}
