/*
 * Base activity giving subclasses a loading dialog, short toasts, a check of whether the app
 * process is in the background, and a background warning that is scheduled in onPause and
 * cancelled in onResume. Session data is saved as JSON in a static SharedPreferences, which
 * setSharedPreferences must set before SaveSSL is called.
 */
package com.melvitix.mobilebank;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.widget.Toast;

import com.melvitix.util.BackgroundWarningManager;
import com.melvitix.util.LoadingDialog;
import com.melvitix.util.SessionData;
import com.melvitix.util.SkipPhotoUtil;
import com.google.gson.Gson;

import java.util.List;

public class BaseActivity extends Activity {

	public LoadingDialog loading;

	public SkipPhotoUtil skipPhotoUtil;

	// 默认为true
	public boolean isDischarged = true;
	
	private static SharedPreferences sharedPreferences;
	/**
	 * Saves sessionData as JSON under "SSL"; if a session was saved before, the whole preferences
	 * file is cleared first, so only the latest session and its flag remain.
	 */
	public static void SaveSSL(SessionData sessionData){
		MyApp.isSaveSSL();
		if (sharedPreferences.getBoolean("SAVESSL", false)){//防止出现存多个值的情况
			sharedPreferences.edit().clear().commit();
		}
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putString("SSL", new Gson().toJson(sessionData));
		editor.putBoolean("SAVESSL", true);
		editor.commit();
	}
	public static void setSharedPreferences(
			SharedPreferences sharedPreferences) {
		BaseActivity.sharedPreferences = sharedPreferences;
	}
	/**
	 * Does nothing if no dialog was ever created; hiding runs on the UI thread, so this can be
	 * called from worker threads.
	 */
	public void DisLoading() {

		if (loading != null) {
			this.runOnUiThread(new HideLoadingRunnable(this));
		}
	}
	
	public void ShowLoading(String str) {
		
		// Creates the dialog on first use, because the only other place that creates it is the
		// persistable onCreate overload.
		if (loading == null) {
			loading = new LoadingDialog(this);
		}
		this.runOnUiThread(new ShowLoadingRunnable2(this,str));
	}
	
	public void ShowToast(String str) {
		Toast toast = Toast.makeText(this, str,
				Toast.LENGTH_SHORT);
		// Anchors the toast to the bottom, 50 pixels up.
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.show();
	}
	//判断是否进行后台
	public boolean isBackground( Context  cContext ) {	
		
	    // Scans running processes for the one named after the given package and reports background
	    // unless its importance is foreground or visible; if no process matches, the result stays
	    // true.
	    ActivityManager activityManager = (ActivityManager) cContext .getSystemService(Context.ACTIVITY_SERVICE);
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    boolean background = true;
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(cContext.getPackageName())) {
	        	String processName = appProcess.processName;
	            if(appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
	              background = true;
	            }else {
	              background = appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND
	                      && appProcess.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE;
	            }
	        }
	    }
	    return background;
	}
	
	/**
	 * Android calls this two-argument overload only for activities declared with persistableMode
	 * set to persistAcrossReboots, so most instances rely on ShowLoading to create the dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
		
		loading = new LoadingDialog(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with cancelLastWarning in onResume, so a warning scheduled on leaving is
		// cancelled when the activity comes back.
		BackgroundWarningManager.getInstance().scheduleWarning(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BackgroundWarningManager.getInstance().cancelLastWarning();
	}

	public void setIsDischarged(boolean isDischarged) {
		this.isDischarged = isDischarged;
	}

	// 直接调用父类的onActivityResult
	public void superActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Calls Activity's own onActivityResult directly, skipping any override in a subclass.
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
