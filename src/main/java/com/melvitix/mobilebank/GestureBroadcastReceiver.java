/*
 * Receives broadcasts whose action is the package name plus one of five suffixes and routes them
 * to MainActivity. The two finish actions map a TAG_FINISH code to a page script run through
 * loadUrlbyCallback with code 20191212, to a gesture reset, or, for the old action only, to a
 * handler message. The two callback actions pass a gesture code to login validation or, when
 * flagged, to background verification. The privacy action shows the privacy dialog only on first
 * start, and any other action is ignored.
 */
package com.melvitix.mobilebank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.melvitix.domain.DBConfigReader;

class GestureBroadcastReceiver extends BroadcastReceiver {

    final MainActivity activity;

    GestureBroadcastReceiver(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The expected action is rebuilt from the package name on each broadcast, so only actions
        // carrying this app's package prefix match.
        String filter = activity.getPackageName() + ".gestureFinshOld";
        if (filter.equals(intent.getAction())) {
            String str = intent.getStringExtra("TAG_FINISH");
            Message message;
            String callStr;
            // TAG_FINISH must be present, because a switch on a null String throws. Codes not
            // listed do nothing.
            switch (str) {
                case "ok":
                case "0":
                case "1":
                    // Codes ok, 0 and 1 are forwarded unchanged as the callback argument. For
                    // example, "1" with callbackIndex 3 gives csii__callback[3]('1').
                    callStr = "javascript:csii__callback[" + activity.callbackIndex+ "]('" + str + "')";
                    activity.loadUrlbyCallback(callStr, 20191212);
                    break;
                case "2":
                    callStr = "javascript:gs_frOtherLogin()";
                    activity.loadUrlbyCallback(callStr, 20191212);
                    break;
                case "3":
                    callStr = "javascript:gs_frGestureChange()";
                    activity.loadUrlbyCallback(callStr, 20191212);
                    Log.i("**********************", "*******************************");
                    break;
                case "4":
                    activity.onGestureReset();
                    break;
                case "6":
                    callStr = "javascript:gs_frGestureToOther()";
                    activity.loadUrlbyCallback(callStr, 20191212);
                    break;
                case "5":
                    callStr = "javascript:gs_frGesture2SettingPage()";
                    activity.loadUrlbyCallback(callStr, 20191212);
                    break;
                case "7":
                    // Code 7 sends message 20200116 with obj 0, and code 8 sends 20200703 with no
                    // payload. Both are handled on the activity handler's thread.
                    message = new Message();
                    message.what = 20200116;
                    message.obj = 0;
                    activity.handler.sendMessage(message);
                    break;
                case "8":
                    message = new Message();
                    message.what = 20200703;
                    activity.handler.sendMessage(message);
                    break;
            }
            // This log line runs for every gestureFinshOld broadcast, whatever the code.
            Log.i("MainActivity", "gestureFinsh INDEXT==" + activity.callbackIndex);
        } else if ((activity.getPackageName() + ".gestureCallBack").equals(intent.getAction())) {
            String gestCode = intent.getStringExtra("GestureCode");
            activity.gestureLoginValidate(gestCode);
        } else if ((activity.getPackageName() + ".gestureFinsh").equals(intent.getAction())) {
            // This action accepts only codes ok and 0 through 4. Codes 5 to 8, which the old
            // action handles, do nothing here.
            String str = intent.getStringExtra("TAG_FINISH");
            Log.i("LOG_GESTRUE", "*+*+*+*+*+*+*+*+*+*+*+*+gestureFinshOld str=" + str);
            String callStr;
            switch (str) {
                case "ok":
                case "0":
                case "1":
                    callStr = "javascript:csii__callback[" + activity.callbackIndex+ "]('" + str + "')";
                    activity.loadUrlbyCallback(callStr, 20191212);
                    break;
                case "2":
                    callStr = "javascript:gs_frOtherLogin()";
                    activity.loadUrlbyCallback(callStr, 20191212);
                    break;
                case "3":
                    callStr = "javascript:gs_frGestureChange()";
                    activity.loadUrlbyCallback(callStr, 20191212);
                    Log.i("**********************", "*******************************");
                    break;
                case "4":
                    activity.onGestureReset();
                    break;
            }
        } else if ((activity.getPackageName() + ".gestureCallBackOld").equals(intent.getAction())) {
            String gestCode = intent.getStringExtra("GestureCode");
            // PARAM_BACKGROUNDVERIFY defaults to false, so a broadcast without it takes the normal
            // login validation path.
            boolean isBackgroundVerify = intent.getBooleanExtra("PARAM_BACKGROUNDVERIFY", false);
            if (isBackgroundVerify) {
                activity.verifyGestureInBackground(gestCode);
            } else {
                activity.gestureLoginValidate(gestCode);
            }
        } else if ((activity.getPackageName() + ".showPrivacy").equals(intent.getAction())) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(DBConfigReader.getSharedPreferencesName(),
                    Context.MODE_PRIVATE);
            // isFirstStart defaults to true, so the dialog shows when the flag has never been
            // stored. This receiver only reads the flag and never writes it.
            boolean isFirstStart = sharedPreferences.getBoolean("isFirstStart", true);
            if (isFirstStart) {
                activity.showPrivacyDialog();
            }
        }
    }
}
