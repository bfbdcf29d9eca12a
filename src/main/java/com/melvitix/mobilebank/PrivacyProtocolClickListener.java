/*
 * Starts the privacy agreement request on tap, with PrivacyFetchCallback handling the reply.
 */
package com.melvitix.mobilebank;

import android.view.View;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.AsyncRequest;

class PrivacyProtocolClickListener implements View.OnClickListener {
	
	final GuideActivity activity;
	
	PrivacyProtocolClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// For a map address ending MBankMapQry.do?a=1 the URL becomes
		// GetPrivacyProtocol.do?a=1&PType=P; each tap starts a new request.
		String url = new StringBuffer().append(DBConfigReader.getLocalMapAddr_XML()
				.replace("MBankMapQry.do","GetPrivacyProtocol.do")).append("&PType=P").toString();
		AsyncRequest xmlUtil = new AsyncRequest(url, null,
				new PrivacyFetchCallback(this));
		xmlUtil.start3();
	}
}
