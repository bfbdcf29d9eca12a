package com.melvitix.mobilebank;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class CustomShowImageRetakeListener implements View.OnClickListener {

    final CustomShowImageActivity activity;

    CustomShowImageRetakeListener(CustomShowImageActivity act) {
        this.activity = act;
    }

    /**
     * Returns RESULT_OK without CUT_PHOTO (read as -1, retake) and TAKE_AGAIN set to -1, then
     * closes this screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("TAKE_AGAIN", -1);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
