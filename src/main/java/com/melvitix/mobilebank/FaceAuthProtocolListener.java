/*
 * Shows the loading dialog, then requests the face recognition protocol asynchronously. It builds
 * the endpoint by swapping the map query endpoint name in the configured address for the protocol
 * one, and sends Protocol=Y; FaceAuthProtocolCallback handles the reply.
 */
package com.melvitix.mobilebank;

import android.view.View;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.RequestUtil;

import java.util.HashMap;
import java.util.Map;

class FaceAuthProtocolListener implements View.OnClickListener {

    final FaceAuthActivity activity;

    FaceAuthProtocolListener(FaceAuthActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.ShowLoading(null);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(
                DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "GetFaceRecognitionprotocol.do"));
        String setBaseUrl = stringBuffer.toString();
        Map<String, String> map = new HashMap<String, String>();
        map.put("Protocol", "Y");
        new RequestUtil(setBaseUrl, new FaceAuthProtocolCallback(this)).execute(map);

    }
}
