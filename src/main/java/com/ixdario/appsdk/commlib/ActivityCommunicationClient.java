/*
 * Sends a request by opening IntentHelperActivity instead of the Intent's own target. A
 * UafRequestObject that holds the response listener is registered for a numeric id. That id goes
 * into IntentHelperActivity's static requestId field and into the Intent's "requestId" extra. The
 * activity is started right away from a non-Activity context, or posted to the UI thread when the
 * context is an Activity.
 */
package com.ixdario.appsdk.commlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdario.appsdk.commlib.api.ICommunicationClient;
import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;

// 带页面的通讯
public class ActivityCommunicationClient implements ICommunicationClient {

    Context context;

    ActivityCommunicationClient(Context context) {
        this.context = context;
    }

    @Override
    public long sendRequest(String receiver, Object request, ICommunicationClientResponse response) {
        // Stays -1 if any step throws, such as a request that is not an Intent; the exception is
        // swallowed.
        long requestId = -1;
        try {
            Intent intent = (Intent) request;
            intent.setClass(context, IntentHelperActivity.class);

            UafRequestObject uafRequestObject = new UafRequestObject();
            uafRequestObject.setResponseListener(response);
            int id = UafRequestObject.register(uafRequestObject);
            IntentHelperActivity.requestId = id;
            intent.putExtra("requestId", id);
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else {
                ((Activity)this.context).runOnUiThread(new StartActivityRunnable(intent));
            }
            requestId = id;
        } catch (Exception e) {
        }
        return requestId;
    }

    /**
     * Defers startActivity so that it runs on the Activity's UI thread, using the outer client's
     * context.
     */
    private class StartActivityRunnable implements Runnable {
        private Intent intent;

        StartActivityRunnable(Intent intent) {
            this.intent = intent;
        }

        public void run() {
            context.startActivity(intent);
        }
    }
}
