/*
 * Caches the four child views of one bank list row so that getView can rebind a recycled row
 * without calling findViewById again.
 */
package com.melvitix.mobilebank;

import android.widget.ImageView;
import android.widget.TextView;

class BankInformationViewHolder {

    final BankInformationActivity activity;
    ImageView icon;
    TextView alphaView;
    TextView nameView;
    TextView urlView;

    BankInformationViewHolder(BankInformationActivity act) {
        activity = act;
    }

}
