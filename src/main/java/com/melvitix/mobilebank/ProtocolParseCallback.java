/*
 * Copies the parsed agreement fields into the guide activity, then posts 20211202 so that the
 * handler runs init on its own thread. An empty result posts the same message after setting
 * startMode 3 and dialogMode 2.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import com.melvitix.util.ProtocolMapCallback;

import java.util.Map;

class ProtocolParseCallback implements ProtocolMapCallback
{

	final ProtocolLoadCallback callback;

	ProtocolParseCallback(ProtocolLoadCallback callback)
	{
		this.callback = callback;
	}

	public void onEmpty()
	{
		callback.activity.startMode = 3;
		callback.activity.dialogMode = 2;
		Message msg = new Message();
		msg.what = 20211202;
		msg.obj = 0;
		callback.activity.handler.sendMessage(msg);
	}

	/**
	 * proTime is read without a presence flag, so it may be null. startMode is 1 with a title, else
	 * 3. dialogMode is 1 with a service title, else 2.
	 */
	public void onParsed(boolean hasTip, boolean hasTitle, boolean hasSerTipTitle, boolean hasServContent, boolean hasContent, Map<String, String> nodeMap)
	{
		System.out.println(nodeMap.toString());
		callback.activity.proTime = nodeMap.get("ProTime");
		// dialogHtml and firstTitle are written only when their flag is set, so otherwise they
		// keep any earlier values.
		if (hasTip)
		{
			callback.activity.dialogHtml = nodeMap.get("ProTip");
		}
		if (hasTitle)
		{
			callback.activity.firstTitle = nodeMap.get("ProTitle");
			callback.activity.startMode = 1;
		} else
			callback.activity.startMode = 3;

		if (hasSerTipTitle)
		{
			callback.activity.secondTitle = nodeMap.get("SerProTitle");
			callback.activity.dialogMode = 1;
		} else
		{
			callback.activity.dialogMode = 2;
		}
		// The message is sent after all fields are set, so init sees the final modes.
		Message msg = new Message();
		msg.what = 20211202;
		msg.obj = 0;
		callback.activity.handler.sendMessage(msg);

	}

}
