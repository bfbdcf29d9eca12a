/*
 * Dispatches each message by its what code to a guide activity method; codes other than the two
 * cases below are ignored.
 */
package com.melvitix.mobilebank;

import android.os.Handler;
import android.os.Message;

class GuideHandler extends Handler {
	
	final GuideActivity activity;
	
	GuideHandler(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 77 :
				// 拿到pdf文档图片后进行处理
				activity.setPdfImg();
				break;
			case 20211202 :
				// 初始化声明协议
				activity.init();
				break;
		}
	}
}
