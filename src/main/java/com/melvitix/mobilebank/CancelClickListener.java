/*
 * Negative-button listener for the add-to-menu dialog. Its click does nothing, so the only effect
 * is the dialog's default dismissal.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{

    final FavoriteItemClickListener parent;

    CancelClickListener(FavoriteItemClickListener parent){
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
