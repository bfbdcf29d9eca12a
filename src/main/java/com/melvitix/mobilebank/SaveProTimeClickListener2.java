/*
 * Accepting the protocol sets the accepted flag and saves protocolTime under ProTime. commit
 * writes synchronously, so the value is stored before the click returns.
 */
package com.melvitix.mobilebank;

import android.content.SharedPreferences;
import android.view.View;

class SaveProTimeClickListener2 implements View.OnClickListener {
    final MainActivity outer;

    SaveProTimeClickListener2(MainActivity activity) {
        this.outer = activity;
    }

    @Override
    public void onClick(View view) {
        this.outer.protocolAccepted = true;
        SharedPreferences.Editor editor = this.outer.sharedPreferences.edit();
        editor.putString("ProTime", this.outer.protocolTime);
        editor.commit();
    }
}
