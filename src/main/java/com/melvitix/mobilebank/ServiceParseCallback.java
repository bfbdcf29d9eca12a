/*
 * Opens the service agreement as HTML when the parsed reply has hasContent set, setting
 * secondTitle and secondHtmlText first; an empty reply, or one without that flag, shows an alert.
 */
package com.melvitix.mobilebank;

import com.melvitix.util.ProtocolMapCallback;

import java.util.Map;

class ServiceParseCallback implements ProtocolMapCallback {
	
	final ServiceFetchCallback parent;
	
	ServiceParseCallback(ServiceFetchCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onEmpty() {
		parent.parent.activity.showAlertDialog("未获取到相关协议信息，请稍后再试");
	}

	@Override
	public void onParsed(boolean hasTip, boolean hasTitle, boolean hasSerTipTitle, boolean hasServContent, boolean hasContent, Map<String, String> nodeMap) {
		// Unlike the privacy path, this one has no PDF fallback.
		if (hasContent) {
			parent.parent.activity.secondTitle = nodeMap.get("SerProTitle");
			parent.parent.activity.secondHtmlText = nodeMap.get("SerProContent");

			parent.parent.activity.openSecondHtml();

		} else {
			parent.parent.activity.showAlertDialog("未获取到相关协议信息，请稍后再试");
		}

	}

}
