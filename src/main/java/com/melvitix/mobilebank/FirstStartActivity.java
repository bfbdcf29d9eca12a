/*
 * Launch screen that chooses between the guide and the main screen. It first stores the server
 * host name in MyApp.myhost and installs a process-wide HTTPS hostname verifier. It shows
 * GuideActivity on first start, or when the stored guideShow differs from the configured guide
 * version, provided the guideImage asset folder lists any files; otherwise it opens MainActivity.
 */
package com.melvitix.mobilebank;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.melvitix.domain.DBConfigReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class FirstStartActivity extends Activity{
	private AssetManager assetManager;
	private List<String> guideImageNames;
	private SharedPreferences prefs;
	private String prefsName = "";
	public static final String image_path = "guideImage";
	public ProgressBar progressBar;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * 被带到前台启动时直接结束本Activity。
		 */
		Intent is = getIntent();
		// An instance brought back to the front just closes, so the setup and navigation do not
		// run again.
		if((is.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		
		// Strips the scheme and keeps the text before the first colon, so "host:8443" becomes
		// "host"; with no colon, or a colon at index 0, the whole remainder is kept.
		String hostname = DBConfigReader.getWebServerRequestIp().replace("https://", "");
		int index = hostname.indexOf(":");
		if(index > 0){
			MyApp.myhost = hostname.substring(0, index);
		}else{
			MyApp.myhost = hostname;
		}
		
		// Applies to every HttpsURLConnection created afterwards in the process unless that
		// connection sets its own verifier.
		HttpsURLConnection.setDefaultHostnameVerifier(MyApp.mCSIIHostnameVerifier);

		assetManager = this.getAssets();
		prefsName = DBConfigReader.getSharedPreferencesName();
		prefs = this.getSharedPreferences(prefsName, MODE_PRIVATE);
		boolean isFirstStart = prefs.getBoolean("isFirstStart", true);
		String guideShow = prefs.getString("guideShow","false");
		String newGuideShow = DBConfigReader.getGuideVersionShow();
		if(!isFirstStart){
			if(guideShow.equals(newGuideShow)){
				goToMain();
			}else{
				try {
					SharedPreferences.Editor editor = prefs.edit();
					// The new guide version is saved before the assets are listed, so the guide
					// counts as shown even when no images exist.
					editor.putString("guideShow", newGuideShow);
					editor.commit();
					guideImageNames = Arrays.asList(assetManager.list(image_path));
					if(guideImageNames==null||guideImageNames.size() == 0){
						goToMain();
						return;
					}
					Intent in = new Intent(FirstStartActivity.this,GuideActivity.class);
					startActivity(in);
					finish();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			try {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("guideShow", newGuideShow);
				editor.commit();
				guideImageNames = Arrays.asList(assetManager.list(image_path));
				if(guideImageNames==null||guideImageNames.size() == 0){
					goToMain();
					return;
				}
				Intent in = new Intent(FirstStartActivity.this,GuideActivity.class);
				startActivity(in);
				finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void goToMain() {
		Intent in =new Intent(FirstStartActivity.this,MainActivity.class);
		startActivity(in);
		finish();
	}
}
