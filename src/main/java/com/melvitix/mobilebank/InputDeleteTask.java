package com.melvitix.mobilebank;

import java.util.TimerTask;

/**
 * Repeats the keyboard's delete while the key stays pressed: asks the handler for case 88 again.
 */
class InputDeleteTask extends TimerTask {

    final MainActivityHandler owner;

    InputDeleteTask(MainActivityHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.sendEmptyMessage(88);
    }
}
