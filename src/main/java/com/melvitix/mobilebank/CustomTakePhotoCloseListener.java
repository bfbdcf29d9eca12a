/*
 * Closes the custom photo screen when its close control is tapped; this handler sets no result.
 */
package com.melvitix.mobilebank;

import android.view.View;

class CustomTakePhotoCloseListener implements View.OnClickListener {

    final CustomTakePhotoActivity activity;

    CustomTakePhotoCloseListener(CustomTakePhotoActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
