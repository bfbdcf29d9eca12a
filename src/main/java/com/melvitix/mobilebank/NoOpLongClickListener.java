/*
 * Long-click listener that returns true on every long click, which consumes it so no default
 * long-press action runs.
 */
package com.melvitix.mobilebank;

import android.view.View;

class NoOpLongClickListener implements View.OnLongClickListener{

    final MainActivity activity;

    NoOpLongClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
