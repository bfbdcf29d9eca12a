/*
 * Receives the reply to a login drawing and updates GestureLoginVerifyActivity from its "times"
 * extra. -999 finishes with "ok". A count of 5 or more opens a dialog that can't be cancelled,
 * whose confirm runs LoginFailDialogListener. Other values show the remaining tries and send "1".
 * The count is stored in activity.failCount, which also gates further broadcasts in
 * LoginGestureCallback.
 */
package com.melvitix.gesturelock;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melvitix.mobilebank.MainActivity;
import com.raldalia.mobilebank.R;

class LoginVerifyFailReceiver extends BroadcastReceiver {
	final GestureLoginVerifyActivity activity;


	LoginVerifyFailReceiver(GestureLoginVerifyActivity loginVerifyActivity) {
		activity = loginVerifyActivity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.gestureView != null) {
			// The gesture view may still be null, because the receiver is registered before
			// initViews.
			activity.gestureView.resetAfter(1300L);
		}
		// A missing extra reads as 0, which gives the "5 tries left" message.
		activity.failCount = intent.getIntExtra("times", 0);
		if (activity.failCount == -999) 
		{
			activity.sendFinishBroadcast("ok");
			MainActivity.isgoingToAppActiviy = true;
			activity.finish();
		} else if (activity.failCount >= 5) 
		{
			// 使用原生对话框
			new AlertDialog.Builder(
					activity,
					android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
					.setTitle("手势密码已失效")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("手势密码已失效,请通过其他登录方式登录,并重新设置手势密码")
					.setCancelable(true)
					.setPositiveButton("确定", new LoginFailDialogListener(this))
					.setCancelable(false).show();
		} else 
		{
			// For example, times 3 shows 5 - 3 = 2 tries left.
			activity.tipText.setText(Html
					.fromHtml("<font color='#dc5300'>密码错误,还可输入"
							+ (5 - activity.failCount) + "次</font>"));

			Animation shakeAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.shake);
			activity.tipText.startAnimation(shakeAnimation);
			activity.sendFinishBroadcast("1");
		}

	}

}
