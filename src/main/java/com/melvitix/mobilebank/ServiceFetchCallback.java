/*
 * Receives the service agreement request result. A returned body is parsed with the &PType=S
 * suffix into ServiceParseCallback, and a failure shows a try-later alert on the guide activity.
 */
package com.melvitix.mobilebank;

import com.melvitix.util.RequestResultCallback;
import com.melvitix.util.AsyncRequest;

class ServiceFetchCallback implements RequestResultCallback {
	
	final ServiceProtocolClickListener parent;
	
	ServiceFetchCallback(ServiceProtocolClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(String arg0, String arg1) {
		AsyncRequest.parseProtocol(arg1, "&PType=S",
				new ServiceParseCallback(this));

	}
	
	@Override
	public void onFailure(String arg0, String arg1) {
		parent.activity.showAlertDialog("未获取到相关协议信息，请稍后再试");
	}
}
