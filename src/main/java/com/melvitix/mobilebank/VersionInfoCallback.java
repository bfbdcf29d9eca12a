/*
 * Handles the version record for the check started through VersionCheckCallback. Besides the
 * update comparison, it stores shared values: the decrypted PackPublicKey in MainActivity.key and
 * the host list in MyApp.hostNames. It shows an optional or forced update dialog only when the
 * server version is newer and stays silent otherwise. Any exception is logged, and checkingVersion
 * is cleared in every case.
 */
package com.melvitix.mobilebank;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.melvitix.util.CryptoUtils;
import com.melvitix.util.StringResultCallback;
import com.melvitix.util.UkeyResultBean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

class VersionInfoCallback
implements
StringResultCallback {
    final VersionCheckCallback owner;
    
    VersionInfoCallback(
    VersionCheckCallback verifyudigcallback) {
        owner = verifyudigcallback;
    }

    @Override
    public void onResult(String a_entity) {
        try {
            JSONObject obj = new JSONObject(a_entity);
            UkeyResultBean result = new UkeyResultBean();
            result.setDesc(obj.optString("desc"));
            result.setForceUpgrade(obj.optString("forceupgrade"));
            result.setInfo(obj.optString("hostNames"));
            result.setId(obj.optString("id"));
            result.setData(obj.optString("PackPublicKey"));
            result.setUrl(obj.optString("url"));
            result.setVersion(obj.optString("version"));
            // A static field, so the value is shared across all MainActivity instances once this
            // runs.
            MainActivity.key =
            CryptoUtils.decrypt(result.getData());
            owner.activity.updateUrl =
            CryptoUtils.decrypt(result.getUrl());
            String newVersion =
            CryptoUtils.decrypt(result.getVersion());
            result.getId();
            String curVersion =
            owner.activity.util.getAppVersionName();
            String hostNames =
            CryptoUtils.decrypt(result.getInfo());
            Log.e("wjtest",
            new StringBuilder(
            String.valueOf(hostNames)).append(
            "+++").toString());
            // The decrypted hostNames text is read as a JSON object into a HashMap. Its HostInfo
            // member is cast to List<String>, which fits when HostInfo is a JSON array of strings.
            // A missing HostInfo stores null.
            MyApp.hostNames = (List<String>)
            new Gson()
            .fromJson(hostNames,
            HashMap.class).get("HostInfo");
            owner.activity.util.getAppVersionCode();
            // true only when the server version is newer than the installed one
            boolean bool = false;
            // Same comparison as LatestVersionParser: dot-separated parts are compared numerically
            // over the shorter part count. For example, new 3.2 against current 3.10 passes 3 = 3,
            // then stops at 2 < 10 and gives false.
            if (!TextUtils.isEmpty(newVersion)) {
                StringTokenizer newTokenizer =
                new StringTokenizer(newVersion,
                ".");
                StringTokenizer curTokenizer =
                new StringTokenizer(curVersion,
                ".");
                int len =
                newTokenizer.countTokens() > curTokenizer
                .countTokens() ? curTokenizer
                .countTokens() : newTokenizer
                .countTokens();
                for (int i = 0; i < len; i++) {
                    double newp =
                    Double.parseDouble(newTokenizer
                    .nextToken());
                    double currentp =
                    Double.parseDouble(curTokenizer
                    .nextToken());
                    if (newp > currentp) {
                        bool = true;
                        break;
                    } else if (newp < currentp) {
                        bool = false;
                        break;
                    } else {
                        // A longer new name with an equal prefix counts as newer: 1.5.1 against
                        // 1.5 gives true, while 1.5 against 1.5 ends false.
                        if (curTokenizer.countTokens() == 0
                        && newTokenizer.countTokens() > 0) {
                            bool = true;
                            break;
                        }
                        bool = false;
                    }
                }
            }
            // No else branch: when no update exists no dialog is shown, unlike
            // LatestVersionParser.
            if (bool) {
                // Only "no" gives the optional dialog with update-now and ask-later buttons; any
                // other forceupgrade value gives the forced one.
                if (result.getForceUpgrade().equals("no")) {
                    AlertDialog.Builder builder =
                    new AlertDialog.Builder(
                    owner.activity,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    builder.setTitle("发现新版本");
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setMessage("发现客户端新版本"
                    + CryptoUtils.decrypt(result.getVersion())
                    + "\n" + result.getDesc()
                    + " \n是否立即更新?");
                    builder.setPositiveButton("立即更新",
                    new OpenUpdateUrlListener(this));
                    builder.setNegativeButton("稍后询问",
                    new LaterUpdateListener(this));
                    builder.show();
                } else {
                    // Not cancelable and with one button, so UpdateNowListener is the only way out
                    // of this dialog.
                    new AlertDialog.Builder(
                    owner.activity,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    .setTitle("发现新版本")
                    .setIcon(
                    android.R.drawable.ic_dialog_info)
                    .setMessage(
                    "发现客户端新版本"
                    + CryptoUtils
                    .decrypt(result
                    .getVersion())
                    + "\n"
                    + result.getDesc()
                    + " \n是否立即更新?")
                    .setCancelable(false)
                    .setPositiveButton("立即更新",
                    new UpdateNowListener(this))
                    .show();
                }
            }
        } catch (Exception ex) {
            Log.e("======", ex.toString(), ex);
        }
        // Outside the try, so the flag is cleared whether parsing, decryption or the dialog
        // succeeded or threw.
        owner.activity.checkingVersion = false;
    }
}
