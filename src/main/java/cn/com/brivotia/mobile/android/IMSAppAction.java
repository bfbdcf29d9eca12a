/*
 * Adds app-update handling to IMSAction: checkAppVersion runs the shared parseResult, then
 * compares the server's version with the installed versionCode and returns either a "000000"
 * Result carrying the download URL or IE1017. Both methods read IMSSdk.mContext, so initNative
 * must have run first.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.com.brivotia.mobile.android.result.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSAppAction extends IMSAction{
    public IMSAppAction(Context context) {
        super(context);
    }

    /**
     * 检查App版本
     */
    public Result checkAppVersion(JSONObject jsonObject) {
        Result result;
        try {
            result = parseResult(jsonObject);
            if (TextUtils.equals("000000", result.getResultID())) {
                // Throws JSONException if version is missing or not numeric, which the outer catch
                // turns into IE1008.
                int appVersion = jsonObject.getInt("version");

                PackageManager pm = IMSSdk.mContext.getPackageManager();
                PackageInfo pInfo = null;
                try {
                    pInfo = pm.getPackageInfo(IMSSdk.mContext.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Strictly greater: a server version of 12 against an installed 11 returns the
                // URL, and 12 against 12 returns IE1017.
                if (appVersion > pInfo.versionCode) {
                    // The URL is the exact host concatenated with appurl, with no separator added.
                    result = new Result("000000", IMSSdk.networkInterface.getExactHost().concat(jsonObject.getString("appurl")));
                } else {
                    result = new Result("IE1017");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "检查APP版本失败:JSON异常", e);
            result = new Result("IE1008", jsonObject.toString());
        }
        return result;
    }

    /**
     * APP参数
     */
    public Map<String,String> getAppParams(){
        Map<String,String> result = new HashMap<>();
        result.put("apppack",IMSSdk.mContext.getPackageName());
        result.put("apptype","2");
        return result;
    }
}
