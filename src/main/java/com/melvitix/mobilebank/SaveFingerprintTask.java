/*
 * TimerTask that writes the activity's pendingSecret into secretStore when it fires. The field is
 * read at run time, not when the task is scheduled.
 */
package com.melvitix.mobilebank;

import java.util.TimerTask;

class SaveFingerprintTask extends TimerTask {

    final MainActivityHandler owner;

    SaveFingerprintTask(MainActivityHandler owner){
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.secretStore.update(owner.activity.pendingSecret);
    }
}
