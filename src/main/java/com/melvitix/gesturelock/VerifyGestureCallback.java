/*
 * Connects the verify screen's gesture view to GestureVerifyActivity. onSuccess clears the stored
 * error count and finishes with result code 15060101. onFailure counts wrong tries per userSeq in
 * PreferenceStore and wipes that user's stored prefs on the fifth. onGestureComplete broadcasts
 * each drawing on package-name + ".gestureCallBackOld". The PreferenceStore count and the
 * broadcast "times" count kept in activity.failCount are separate.
 */
package com.melvitix.gesturelock;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melvitix.gesturelock.widget.GestureCallback;
import com.raldalia.mobilebank.R;

class VerifyGestureCallback implements GestureCallback {
	final GestureVerifyActivity activity;
	VerifyGestureCallback(GestureVerifyActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onSuccess() {
		activity.gestureView.resetAfter(0L);
		activity.gestureStore.resetErrorTime(activity.userSeq);
		activity.setResult(15060101);
		activity.finish();
	}

	@Override
	public void onGestureComplete(String pwd) {

		// Drawings stop being broadcast once a reply has set failCount to 5 or more.
		if (activity.failCount < 5) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(activity);
			Intent inte = new Intent(activity.getPackageName()
					+ ".gestureCallBackOld");
			// Adds the boolean extra only when backgroundVerify is non-empty; otherwise the extra
			// is absent.
			if (!TextUtils.isEmpty(activity.backgroundVerify)) {
				inte.putExtra("PARAM_BACKGROUNDVERIFY", true);
			}
			inte.putExtra("GestureCode", pwd);
			localBroadcastManager.sendBroadcast(inte);
		}

	}

	@Override
	public void onFailure() {
		// A stored count of 4 means four earlier failures, so this fifth one resets the count,
		// clears the user's prefs and opens the dialog instead of the tip.
		if(activity.gestureStore.getErrorTime(activity.userSeq) == 4){
			activity.gestureStore.resetErrorTime(activity.userSeq);
			activity.gestureStore.clearPrefs(activity.userSeq);
			
			new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
			.setTitle("手势密码已失效").setIcon(android.R.drawable.ic_dialog_info)
			.setMessage("手势密码已失效,请通过其他登录方式登录,并重新设置手势密码")
			.setCancelable(true).setPositiveButton("确定", new VerifyFailDialogListener(this))
			.setCancelable(false).show();
		}else{
			// Otherwise the count goes up first and the tip uses the new value: 0 becomes 1 and
			// shows 4 tries left, and 3 becomes 4 and shows 1.
			activity.gestureStore.incrementErrorTime(activity.userSeq);
			activity.gestureView.resetAfter(1300L);
			activity.tipText.setVisibility(View.VISIBLE);
			activity.tipText.setText(Html.fromHtml("<font color='#dc5300'>密码错误,还可输入"
					+ (5 - activity.gestureStore.getErrorTime(activity.userSeq)) + "次</font>"));
			
			Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
			activity.tipText.startAnimation(shakeAnimation);
		}
		
	}

}
