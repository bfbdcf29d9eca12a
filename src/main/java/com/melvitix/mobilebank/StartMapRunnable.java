/*
 * Runnable that starts BankMapActivity from MainActivity with the int extra flag set to 0.
 */
package com.melvitix.mobilebank;

import android.content.Intent;

import com.melvitix.core.map.BankMapActivity;

class StartMapRunnable implements Runnable {
    final MainActivity activity;
    
    StartMapRunnable(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, BankMapActivity.class);
        intent.putExtra("flag", 0);
        activity.startActivity(intent);
    }
}
