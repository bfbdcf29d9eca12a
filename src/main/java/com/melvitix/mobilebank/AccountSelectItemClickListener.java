/*
 * Handles a tap in the phone-number dialog: it stores the chosen number on the activity, has the
 * page fetch it through its callback slot, and closes the dialog.
 */
package com.melvitix.mobilebank;

import android.view.View;
import android.widget.AdapterView;

class AccountSelectItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity outer;

    AccountSelectItemClickListener(MainActivity activity) {
        this.outer = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.outer.selectedPhone = (String) this.outer.phoneList.get(position);
        // phoneCallbackIndex selects which csii__data entry the page's native-phone getter
        // receives.
        this.outer.loadUrlByVersion("javascript:androidGetValue(\"CSII.Native_csGetNativePhone(csii__data[" + this.outer.phoneCallbackIndex + "])\")");
        this.outer.phoneDialog.dismiss();
    }
}
