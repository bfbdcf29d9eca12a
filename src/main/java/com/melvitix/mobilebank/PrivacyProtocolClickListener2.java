/*
 * When tapped, fetches the privacy protocol from the map query address with its endpoint swapped.
 */
package com.melvitix.mobilebank;

import android.view.View;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.AsyncRequest;

class PrivacyProtocolClickListener2 implements View.OnClickListener {
    final MainActivity outer;

    PrivacyProtocolClickListener2(MainActivity activity) {
        this.outer = activity;
    }

    @Override
    public void onClick(View view) {
        StringBuffer sb = new StringBuffer();
        // h/MBankMapQry.do?a=1 becomes h/GetPrivacyProtocol.do?a=1&PType=P, so the address must
        // already carry a query for the appended & to fit.
        sb.append(DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "GetPrivacyProtocol.do")).append("&PType=P");
        new AsyncRequest(sb.toString(), null, new PrivacyProtocolFetchCallback(this)).start3();
    }
}
