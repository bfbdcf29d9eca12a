/*
 * Starts the service agreement request on tap, with ServiceFetchCallback handling the reply.
 */
package com.melvitix.mobilebank;

import android.view.View;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.AsyncRequest;

class ServiceProtocolClickListener implements View.OnClickListener {
	
	final GuideActivity activity;
	
	ServiceProtocolClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Uses the same endpoint as the privacy request and differs only in the &PType=S suffix;
		// each tap starts a new request.
		String url = new StringBuffer().append(DBConfigReader.getLocalMapAddr_XML()
				.replace("MBankMapQry.do","GetPrivacyProtocol.do")).append("&PType=S").toString();
		AsyncRequest xmlUtil = new AsyncRequest(url, null,
				new ServiceFetchCallback(this));
		xmlUtil.start3();
	}
}
