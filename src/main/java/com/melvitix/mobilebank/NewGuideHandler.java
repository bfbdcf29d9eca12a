/*
 * Handler for the new guide activity; each message's data is read, but nothing is done with it.
 */
package com.melvitix.mobilebank;

import android.os.Handler;
import android.os.Message;

class NewGuideHandler extends Handler {
	
	final GuideNewActivity activity;
	
	NewGuideHandler(GuideNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		msg.getData();
		
	}
}
