/*
 * Closes the face authentication screen when its close control is tapped.
 */
package com.melvitix.mobilebank;

import android.view.View;

class FaceAuthCloseListener implements View.OnClickListener {

    final FaceAuthActivity activity;

    FaceAuthCloseListener(FaceAuthActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
