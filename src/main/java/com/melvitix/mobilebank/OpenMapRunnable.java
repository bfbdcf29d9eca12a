/*
 * Runnable that starts BankMapActivity from the handler's activity with the integer extra flag set
 * to 0.
 */
package com.melvitix.mobilebank;

import android.content.Intent;

import com.melvitix.core.map.BankMapActivity;

class OpenMapRunnable implements Runnable{

    final MainActivityHandler owner;

    OpenMapRunnable(MainActivityHandler owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        Intent intent = new Intent(owner.activity, BankMapActivity.class);
        intent.putExtra("flag", 0);
        owner.activity.startActivity(intent);
    }
}
