package com.melvitix.mobilebank;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 (the bank list has been read) shows the list.
 */
class BankInfoHandler extends Handler {

	final BankInformationActivity activity;

	BankInfoHandler(BankInformationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.bankInfoFilter = new BankInformationAdapter(activity, activity.bankInfos);
			activity.bankInfoListView.setAdapter(activity.bankInfoFilter);
		}
	}
}
