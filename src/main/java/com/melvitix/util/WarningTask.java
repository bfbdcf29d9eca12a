/*
 * A timer task for one background warning; on firing it hands a WarningToastRunnable to the
 * activity's UI thread, where the active flag is finally checked.
 */
package com.melvitix.util;

import android.app.Activity;

import java.util.TimerTask;

class WarningTask extends TimerTask {
	final BackgroundWarningManager manager;
	boolean active = true;
	Activity activity;

	public WarningTask(final BackgroundWarningManager manager , Activity activity ){
		super();
		this.manager = manager;
		this.activity = activity;
	}
	public void setActive(boolean active){
		this.active = active;
	}

	@Override
	public void run(){
		activity.runOnUiThread(new WarningToastRunnable(this));
	}





}
