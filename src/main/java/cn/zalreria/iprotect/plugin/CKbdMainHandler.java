package cn.zalreria.iprotect.plugin;

import android.os.Handler;
import android.os.Looper;

/**
 * The keyboard screen's handler on the main thread.
 */
class CKbdMainHandler extends Handler
{
	final CKbdActivity activity;

	CKbdMainHandler(CKbdActivity activity)
	{
		super(Looper.getMainLooper());
		this.activity = activity;
	}
}
