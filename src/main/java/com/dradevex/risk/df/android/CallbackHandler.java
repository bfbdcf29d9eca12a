/*
 * Delivers messages from a Handler to a ResultListener, choosing the action from the message
 * Bundle's "action" int. Action 1 passes the Bundle's "text" to onResult. Action 2 passes the
 * owner's status to onResult instead. Action 3 passes the text to onTerminated. Any other value is
 * ignored. The no-argument Handler constructor binds to the creating thread's Looper and throws if
 * that thread has none.
 */
package com.dradevex.risk.df.android;

import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler {
    final ResultListener owner;

    CallbackHandler(ResultListener listener) {
        this.owner = listener;
    }

    @Override
    public final void handleMessage(Message msg) {
        final int action = msg.getData().getInt("action");
        final String key = msg.getData().getString("text");
        switch (action) {
            case 1:
                this.owner.onResult(this.owner.id, key);
                return;
            case 2:
                this.owner.onResult(this.owner.id, this.owner.status);
                return;
            case 3:
                this.owner.onTerminated(this.owner.id, key);
                return;
            default:
        }
    }
}
