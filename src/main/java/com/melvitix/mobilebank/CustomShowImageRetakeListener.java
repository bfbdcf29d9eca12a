package com.melvitix.mobilebank;

import android.content.Intent;
import android.view.View;

class CustomShowImageRetakeListener implements View.OnClickListener {

    final CustomShowImageActivity activity;

    CustomShowImageRetakeListener(CustomShowImageActivity act) {
        this.activity = act;
    }

    /**
     * Returns result code 100 with TAKE_AGAIN set to -1, then closes this screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("TAKE_AGAIN", -1);
        activity.setResult(100, intent);
        activity.finish();
    }
}
