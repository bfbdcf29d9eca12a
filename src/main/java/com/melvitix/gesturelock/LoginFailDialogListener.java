/*
 * Handles the confirm button of the expired-gesture dialog that LoginVerifyFailReceiver opens. It
 * stores "N" for both current-user values through PreferenceStore, sends TAG_FINISH "4" from the
 * login activity, raises MainActivity.isgoingToAppActiviy and finishes that activity.
 */
package com.melvitix.gesturelock;

import android.content.DialogInterface;

import com.melvitix.mobilebank.MainActivity;
import com.melvitix.util.PreferenceStore;

/**
 * 手势密码失效的对话框
 */
class LoginFailDialogListener implements
		DialogInterface.OnClickListener {
	/**
	 *  登录失败的接受者
	 */
	final LoginVerifyFailReceiver loginVerifyFailReceiver;

	LoginFailDialogListener(LoginVerifyFailReceiver loginVerifyFailReceiver) {
		this.loginVerifyFailReceiver = loginVerifyFailReceiver;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reaches the activity through the receiver's field, so the store and the finish act on
		// the same screen that showed the dialog.
		PreferenceStore gestureStore = new PreferenceStore(loginVerifyFailReceiver.activity);
		String lastUserName="N";
		gestureStore.saveCurrentUser(lastUserName, lastUserName);
		loginVerifyFailReceiver.activity.sendFinishBroadcast("4");
		MainActivity.isgoingToAppActiviy = true;
		loginVerifyFailReceiver.activity.finish();
	}
}
