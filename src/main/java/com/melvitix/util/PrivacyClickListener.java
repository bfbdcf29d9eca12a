package com.melvitix.util;

import android.view.View;

/**
 * Forwards clicks to listener. A null listener from setPrivacy throws on click.
 */
class PrivacyClickListener implements View.OnClickListener {

    final AlertDialogBuilder owner;
    private final View.OnClickListener listener;

    PrivacyClickListener(AlertDialogBuilder alertDialogBuilder, View.OnClickListener listener) {
        this.owner = alertDialogBuilder;
        this.listener = listener;
    }


    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }
}
