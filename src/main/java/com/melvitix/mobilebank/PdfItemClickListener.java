/*
 * Item-click listener for PdfActivity; a click on an item in the list performs no action.
 */
package com.melvitix.mobilebank;

import android.view.View;
import android.widget.AdapterView;

class PdfItemClickListener implements AdapterView.OnItemClickListener {
    final PdfActivity activity;

    PdfItemClickListener(PdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
