/*
 * Receives the privacy agreement request result. A returned body is parsed with the &PType=P
 * suffix into PrivacyParseCallback, and a failure shows a try-later alert on the guide activity.
 */
package com.melvitix.mobilebank;

import com.melvitix.util.RequestResultCallback;
import com.melvitix.util.AsyncRequest;

class PrivacyFetchCallback implements RequestResultCallback {
	
	final PrivacyProtocolClickListener parent;
	
	PrivacyFetchCallback(PrivacyProtocolClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(String arg0, String arg1) {
		AsyncRequest.parseProtocol(arg1, "&PType=P",
				new PrivacyParseCallback(this));

	}
	
	@Override
	public void onFailure(String arg0, String arg1) {
		parent.activity.showAlertDialog("未获取到相关协议信息，请稍后再试");
	}
}
