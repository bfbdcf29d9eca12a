/*
 * Schedules a warning toast two seconds after each scheduleWarning call and lets cancelLastWarning
 * silence the newest pending one; one shared Timer runs all tasks, and WarningToastRunnable prunes
 * shown tasks from the list.
 */
package com.melvitix.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class BackgroundWarningManager {
	private static BackgroundWarningManager instance = null;
	private Timer timer = null;
	List<WarningTask> tasks =null;
	private BackgroundWarningManager(){
		tasks = new ArrayList<WarningTask>();
		timer = new Timer();
		
		
	}
	public static BackgroundWarningManager getInstance(){
		if(instance==null){
			instance = new BackgroundWarningManager();
		}
		return instance;
	}
	
	
	
	public  void scheduleWarning(Activity activity) {
		System.out.println("DDDDDDDDD"+activity.getClass().getName());
		WarningTask wt = new WarningTask(this,activity);
		tasks.add(wt);
		timer.schedule(wt, 2000);
	}
	
	public void cancelLastWarning(){
		
		System.out.println("DDDDDDDDD");
		if(tasks.size()>0){
			// Only the flag changes: the timer still fires, but the toast is skipped.
			tasks.get(tasks.size()-1).setActive(false);
			tasks.remove(tasks.size()-1);
		}
		
		
		
		
	}
}
