/*
 * Closes BiggerCodeActivity when the screen turns on or off or the home key is pressed. Other
 * close-system-dialogs reasons only show a toast. Everything runs inside one try block, so any
 * failure is printed rather than thrown out of onReceive.
 */
package com.melvitix.union.qrpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvitix.util.PreferenceStore;

/**
 * 监听系统事件
 */
class SystemEventReceiver extends BroadcastReceiver {
	final BiggerCodeActivity activity;

	SystemEventReceiver(BiggerCodeActivity bigCodeActivity) {
		this.activity = bigCodeActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// The "reason" extra tells why system dialogs are closing; each reason checked
				// here gets its own toast.
				String reason = intent.getStringExtra("reason");
				if ("homekey".equals(reason)) {
					// Home键
					PreferenceStore.showToast(context, "homekey");
					activity.finish();
				} else if ("recentapps".equals(reason)) {
					// 长按Home键 或者 activity切换键
					PreferenceStore.showToast(context, "长按Home键 或者 activity切换键");
				} else if ("lock".equals(reason)) {
					// 锁屏
					PreferenceStore.showToast(context, "锁屏");
				} else if ("assist".equals(reason)) {
					// 长按Home键
					PreferenceStore.showToast(context, "长按Home键");
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				PreferenceStore.showToast(context, "ACTION_SCREEN_ON");
				activity.finish();
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				PreferenceStore.showToast(context, "ACTION_SCREEN_OFF");
				activity.finish();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
