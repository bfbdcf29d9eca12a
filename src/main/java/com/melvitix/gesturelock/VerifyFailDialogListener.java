/*
 * Handles the confirm button of the expired-gesture dialog that VerifyGestureCallback.onFailure
 * opens. It saves "N" as both current-user values, sends TAG_FINISH "4" through
 * GestureVerifyActivity.sendResultBroadcast, raises isgoingToAppActiviy and finishes the verify
 * screen.
 */
package com.melvitix.gesturelock;

import android.content.DialogInterface;

import com.melvitix.mobilebank.MainActivity;
import com.melvitix.util.PreferenceStore;

/**
 * 手势密码失效的对话框
 */
class VerifyFailDialogListener implements
		DialogInterface.OnClickListener {
	final VerifyGestureCallback verifyListener;

	VerifyFailDialogListener(VerifyGestureCallback verifyListener) {
		this.verifyListener = verifyListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
        PreferenceStore gestureStore = new PreferenceStore(verifyListener.activity);
		String lastUserName="N";
		gestureStore.saveCurrentUser(lastUserName, lastUserName);
		verifyListener.activity.sendResultBroadcast("4");
		MainActivity.isgoingToAppActiviy = true;
		verifyListener.activity.finish();
	}
}
