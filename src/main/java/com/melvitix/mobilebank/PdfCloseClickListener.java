/*
 * Close-button listener that sets result code 1001 before finishing PdfActivity, so the caller's
 * onActivityResult receives 1001.
 */
package com.melvitix.mobilebank;

import android.view.View;

class PdfCloseClickListener implements View.OnClickListener {
    final PdfActivity activity;

    PdfCloseClickListener(PdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.setResult(1001);
        this.activity.finish();
    }
}
