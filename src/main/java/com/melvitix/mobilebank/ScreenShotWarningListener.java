/*
 * Screenshot listener that, for each detected shot, logs a marker and shows a long toast warning
 * that malicious software may be capturing the screen.
 */
package com.melvitix.mobilebank;

import android.util.Log;
import android.widget.Toast;

class ScreenShotWarningListener implements ScreenShotListenManager.OnScreenShotListener{

    final MainActivity activity;

    ScreenShotWarningListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onShot(String imagePath) {
        Log.e("++++++++++", "++++++++++");
        Toast.makeText(activity.getApplicationContext(), "可能有恶意软件对您的操作进行截屏，请谨慎操作！", Toast.LENGTH_LONG).show();
    }
}
