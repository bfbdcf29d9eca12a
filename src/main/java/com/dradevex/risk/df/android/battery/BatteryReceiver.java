/*
 * Turns each battery-changed broadcast into three text values stored in the shared Keys fields: a
 * status word, a plug-source word and a percentage. All three fields are overwritten on each
 * matching broadcast, so readers see only the latest values.
 */
package com.dradevex.risk.df.android.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradevex.risk.df.android.state.Keys;

public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("android.intent.action.BATTERY_CHANGED")) {
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            // Any status code other than the four mapped below leaves an empty string.
            String statusText = "";
            int status = intent.getIntExtra("status", -1);
            if (status == 2) {
                statusText = "charging";
            } else if (status == 5) {
                statusText = "full";
            } else if (status == 3) {
                statusText = "discharging";
            } else if (status == 4) {
                statusText = "notCharging";
            }
            Keys.batteryStatus = statusText;
            int plugged = intent.getIntExtra("plugged", -1);
            // Only plug values 1 and 2 are named. Any other value, including -1 when the extra is
            // absent, stores an empty string.
            String pluggedText = "";
            if (plugged == 2) {
                pluggedText = "usbCharge";
            } else if (plugged == 1) {
                pluggedText = "acCharge";
            }
            Keys.batteryPlugged = pluggedText;
            // Stays -1 when level is missing or scale is missing or zero, which also avoids
            // dividing by zero. For example, level 45 and scale 50 give 4500 / 50 = 90.
            int percent = -1;
            if (level >= 0 && scale > 0) {
                percent = (level * 100) / scale;
            }
            Keys.batteryLevel = "" + percent;
        }
    }
}
