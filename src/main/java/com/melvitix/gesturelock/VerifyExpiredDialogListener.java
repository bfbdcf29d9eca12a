package com.melvitix.gesturelock;

import android.content.DialogInterface;

import com.melvitix.mobilebank.MainActivity;
import com.melvitix.util.PreferenceStore;

/**
 * 手势密码失效的对话框（验证结果 times 达到 5 次）
 */
class VerifyExpiredDialogListener implements
		DialogInterface.OnClickListener {
	final GestureVerifyActivity activity;

	VerifyExpiredDialogListener(GestureVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
        PreferenceStore gestureStore = new PreferenceStore(activity);
		String lastUserName="N";
		gestureStore.saveCurrentUser(lastUserName, lastUserName);
		activity.sendResultBroadcast("4");
		MainActivity.isgoingToAppActiviy = true;
		activity.finish();
	}
}
