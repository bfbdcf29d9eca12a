/*
 * On the UI thread, shows the background warning toast if its task is still active, then drops
 * that task from the manager's list.
 */
package com.melvitix.util;

import android.widget.Toast;

class WarningToastRunnable implements Runnable {
	final WarningTask task;

	WarningToastRunnable(final WarningTask task){
		this.task = task;
	}

	@Override
	public void run(){
        if(task.active){
            Toast.makeText(task.activity,
                    "程序切换至后台运行，请注意观察运行环境是否安全！",
                    Toast.LENGTH_SHORT).show();
            task.manager.tasks.remove(task);
        }
	}



}
