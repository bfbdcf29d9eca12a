/*
 * Closes the main activity whichever dialog button triggered it, since which is never checked.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class ExitAppClickListener implements DialogInterface.OnClickListener {
    final MainActivity outer;

    ExitAppClickListener(MainActivity activity) {
        this.outer = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.outer.finish();
    }
}
