/*
 * TimerTask that, when it fires, updates the activity's secretStore with the literal value "del"
 * on the timer's thread.
 */
package com.melvitix.mobilebank;

import java.util.TimerTask;

class DeleteFingerprintTask extends TimerTask {

    final MainActivityHandler owner;

    DeleteFingerprintTask(MainActivityHandler owner){
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.secretStore.update("del");
    }
}
