/*
 * Applies the two-step drawing check for GestureEditActivity. A drawing shorter than four points
 * is rejected with a shake and does not count. The first valid drawing is kept as firstPassword
 * and shown on the indicator, and the next valid drawing must equal it. A match saves the user
 * identity through the activity's PreferenceStore, returns the pattern under "password" and
 * finishes; a mismatch keeps firstPassword, so only the confirmation is redrawn. onSuccess and
 * onFailure do nothing here.
 */
package com.melvitix.gesturelock;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melvitix.gesturelock.widget.GestureCallback;
import com.melvitix.mobilebank.MainActivity;
import com.raldalia.mobilebank.R;

class GestureEditCallback implements GestureCallback {
	/**
	 * 设置手势密码界面
	 */
	final GestureEditActivity activity;

	GestureEditCallback(GestureEditActivity editActivity) {
		activity = editActivity;
	}

	

	/**
	 * 成功接口，用于手势密码
	 */
	@Override
	public void onSuccess() {

	}

	
	/**
	 * 手势绘制完成的处理
	 */
	@Override
	public void onGestureComplete(String pwd) {
		// Returns before firstInput is cleared, so a too-short first drawing leaves the screen
		// still waiting for the first pattern.
		if (!activity.isValidPassword(pwd)) {
			activity.tipText
					.setText(Html
							.fromHtml("<font color='#dc5300'>最少链接4个点, 请重新输入</font>"));
			Animation shakeAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.shake);
			activity.tipText.startAnimation(shakeAnimation);
			activity.gestureView.resetAfter(0L);
			return;
		}
		if (activity.firstInput) 
		{
			activity.tipText.setText("再次绘制解锁图案");
			activity.firstPassword = pwd;
			activity.showIndicator(pwd);
			activity.gestureView.resetAfter(0L);
			activity.resetText.setClickable(true);
		} 
		else
		{

			Log.e("Hybird", "Hybird18");
			Log.e("LOG_GESTRUE", "mIsFirstInput--" + activity.firstInput);
			// For example, a first drawing "1234" and a second "1243" take the else branch, and
			// firstPassword stays "1234".
			if (pwd.equals(activity.firstPassword)) {
				activity.gestureView.resetAfter(0L);
				// 保存数据
				activity.gestureStore.saveUserIdentity(activity.usernameAndUserSeq,
						activity.userSeq);
				MainActivity.isgoingToAppActiviy = true;
				Intent dataIntent = new Intent();
				dataIntent.putExtra("password", activity.firstPassword);
				// Hands the pattern back through setResult with result code 201506011 and the
				// "password" extra before finishing.
				activity.setResult(201506011, dataIntent);
				activity.finish();
			} else {
				activity.tipText
						.setText(Html
								.fromHtml("<font color='#dc5300'>与上一次绘制不一致，请重新绘制</font>"));
				Animation shakeAnimation = AnimationUtils.loadAnimation(
						activity, R.anim.shake);
				activity.tipText.startAnimation(shakeAnimation);
				// resetAfter gets 1300 here, not the 0 used on the other paths, while the mismatch
				// message shakes.
				activity.gestureView.resetAfter(1300L);
			}
	
		}
		// Runs after both first and second valid drawings; after the first one, it sends the next
		// call into the comparison branch.
		activity.firstInput = false;
	}

	

	
	/**
	 *失败接口 
	 */
	@Override
	public void onFailure() {

	}

}
