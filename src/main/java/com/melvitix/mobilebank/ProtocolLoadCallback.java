/*
 * Handles the agreement request. A reply is parsed with no suffix into ProtocolParseCallback,
 * while a failure falls back to startMode 3 and dialogMode 2.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import com.melvitix.util.RequestResultCallback;
import com.melvitix.util.AsyncRequest;

class ProtocolLoadCallback implements RequestResultCallback
{

	final GuideActivity activity;

	ProtocolLoadCallback(GuideActivity activity)
	{
		this.activity = activity;
	}

	public void onSuccess(String url, String data)
	{
		AsyncRequest.parseProtocol(data, "",
				new ProtocolParseCallback(this));
	}

	public void onFailure(String url, String code)
	{
		activity.startMode = 3;
		activity.dialogMode = 2;
		// The 20211202 message still runs init, so the guide opens with these defaults.
		Message msg = new Message();
		msg.what = 20211202;
		msg.obj = 0;
		activity.handler.sendMessage(msg);
	}

}
