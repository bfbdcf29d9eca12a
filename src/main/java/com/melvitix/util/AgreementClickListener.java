package com.melvitix.util;

import android.view.View;

/**
 * Forwards clicks to listener. A null listener from setAgreement throws on click.
 */
class AgreementClickListener implements View.OnClickListener {

    final AlertDialogBuilder builder;
    private final View.OnClickListener listener;

    AgreementClickListener(AlertDialogBuilder alertDialogBuilder, View.OnClickListener listener) {
        this.builder = alertDialogBuilder;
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
