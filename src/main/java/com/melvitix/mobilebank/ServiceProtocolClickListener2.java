/*
 * When tapped, fetches the service protocol from the map query address, with MBankMapQry.do
 * replaced by GetPrivacyProtocol.do and &PType=S appended.
 */
package com.melvitix.mobilebank;

import android.view.View;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.AsyncRequest;

class ServiceProtocolClickListener2 implements View.OnClickListener {
    final MainActivity outer;

    ServiceProtocolClickListener2(MainActivity activity) {
        this.outer = activity;
    }

    @Override
    public void onClick(View view) {
        StringBuffer sb = new StringBuffer();
        sb.append(DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "GetPrivacyProtocol.do")).append("&PType=S");
        // The response goes to ServiceProtocolFetchCallback, through the same start3 call the
        // privacy listener uses.
        new AsyncRequest(sb.toString(), null, new ServiceProtocolFetchCallback(this)).start3();
    }
}
