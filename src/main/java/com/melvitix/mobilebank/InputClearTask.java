package com.melvitix.mobilebank;

import java.util.TimerTask;

/**
 * After a selection was cleared, goes on deleting while the key stays pressed: asks the handler for case 88 again.
 */
class InputClearTask extends TimerTask {

    final MainActivityHandler owner;

    InputClearTask(MainActivityHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.sendEmptyMessage(88);
    }
}
