package com.melvitix.mobilebank;

import android.os.Message;

import com.melvitix.util.RequestCallback;
import com.melvitix.util.XmlRequestUtil;

class ProtocolLoadCallback implements RequestCallback
{

	final GuideActivity activity;

	ProtocolLoadCallback(GuideActivity activity)
	{
		this.activity = activity;
	}

	public void onSuccess(String url, String data)
	{
		// Passes an empty type suffix, unlike the privacy and service requests.
		XmlRequestUtil.parseProtocol(data, "",
				new ProtocolParseCallback(this));
	}

	/**
	 * Failure sets the same fallback states as an empty parse (3 and 2). It still sends 20211202
	 * so the screen initializes.
	 */
	public void onFailure(String url, String code)
	{
		activity.proState = 3;
		activity.serProState = 2;
		Message msg = new Message();
		msg.what = 20211202;
		msg.obj = 0;
		activity.handler.sendMessage(msg);
	}

}
