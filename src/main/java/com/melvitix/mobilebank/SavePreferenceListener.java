/*
 * Dialog button handler that stores the activity's displayItem under the label of the chosen
 * bankInfos entry, then finishes the activity.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.melvitix.core.support.ResultInfo;

class SavePreferenceListener
implements
DialogInterface.OnClickListener {
    final FavoriteItemClickListener owner;
    private final int position;
    
    SavePreferenceListener(
    FavoriteItemClickListener favoriteitemclicklistener,
    int i) {
        owner = favoriteitemclicklistener;
        position = i;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // A stored 0, or no entry, means nothing has been saved yet. An existing nonzero value is
        // kept, so only the first choice for a label is written; the activity finishes either way.
        int favoritenum =
        owner.activity.preferences.getInt(
        ((ResultInfo) owner.activity.bankInfos
        .get(position))
        .getLabel(), 0);
        if (favoritenum == 0) {
            SharedPreferences.Editor editor = owner.activity.preferences.edit();
            editor.putInt(
            ((ResultInfo) owner.activity.bankInfos
            .get(position)).getLabel(),
            owner.activity.displayItem);
            editor.commit();
        }
        owner.activity.finish();
    }
}
