package com.melvitix.core.map;

import android.os.Looper;

import com.melvitix.core.support.SystemHelper;

//获取数据
class WebPointFetchRunnable implements Runnable{
	
final	BankMapActivity activity;
	
	WebPointFetchRunnable(BankMapActivity activity){
		this.activity = activity;
	}
 @Override  
 public void run() {  
	  Looper.prepare();

	   System.out.println("开始获取网点信息！-----"+activity.keyIdle);
	   
	   activity.bankList = activity.fetchBankPoints();
	   SystemHelper.cachedForms = activity.bankList;
	   BankMapActivity.bankPoints =activity.bankList;
	   System.out.println("获取网点信息结束！----feed=="+activity.bankList+"-----"+activity.keyIdle);
	   if (activity.keyIdle) {
		   activity.handler.sendEmptyMessage(0);
	  }
	   
	   Looper.myLooper().quit();
	   Looper.loop();
  
 }  
}
