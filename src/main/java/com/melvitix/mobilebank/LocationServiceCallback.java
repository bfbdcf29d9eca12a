/*
 * Button listener for a location-service prompt. The left button reports failure by sending
 * message 2018062602 with arg1 -1 and a text saying location service is not enabled. The right
 * button opens the system location settings for a result under request code 20230828.
 */
package com.melvitix.mobilebank;

import android.content.Intent;
import android.os.Message;
import android.provider.Settings;

import com.melvitix.customviews.OnDialogButtonListener;

class LocationServiceCallback implements OnDialogButtonListener {

    final MainActivityHandler owner;

    LocationServiceCallback(MainActivityHandler owner){
        this.owner = owner;
    }

    @Override
    public void onLeftClick() {
        Message msg = new Message();
        msg.what = 2018062602;
        msg.arg1 = -1;
        msg.obj = "未开启定位服务";

        owner.activity.handler.sendMessage(msg);
    }

    @Override
    public void onRightClick() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        owner.activity.startActivityForResult(intent, 20230828);
    }
}
