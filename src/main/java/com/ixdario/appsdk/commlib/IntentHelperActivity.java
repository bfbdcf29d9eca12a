package com.ixdario.appsdk.commlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;


/**
 * Forwards a UAF request to the FIDO client app's activity and hands its result to the waiting
 * request's listener.
 */
public class IntentHelperActivity extends Activity {
    static final int REQUEST_UAF = 1;
    static final String UAF_MIME_TYPE = "application/fido.uaf_client+json";

    public static int requestId;

    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra("requestId", requestId);
        Intent forward = new Intent(ServiceBinder.ACTION_FIDO_OPERATION);
        forward.setType(UAF_MIME_TYPE);
        if (getIntent().getExtras() != null) {
            forward.putExtras(getIntent().getExtras());
        }
        try {
            startActivityForResult(forward, REQUEST_UAF);
        } catch (Exception e) {
            deliver(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UAF) {
            deliver(data);
        }
    }

    private void deliver(Intent data) {
        UafRequestObject request = UafRequestObject.findById(id);
        if (request != null && request.getState() == UafRequestObject.Station.VALID) {
            request.invalidate();
            request.getResponseListener().onResponse(FidoOutParser.parse(data));
        }
        finish();
    }
}
