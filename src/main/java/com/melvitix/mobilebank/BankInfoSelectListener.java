/*
 * Jumps the bank list to a chosen index letter and flashes that letter in an overlay, which a
 * delayed runnable hides again.
 */
package com.melvitix.mobilebank;

import com.melvitix.core.view.OnSectionSelectedListener;

class BankInfoSelectListener implements OnSectionSelectedListener {
    final BankInformationActivity outer;

    BankInfoSelectListener(BankInformationActivity activity) {
        this.outer = activity;
    }

    @Override
    public void onItemSelected(String string) {
        // Letters absent from sectionIndexMap are ignored.
        if (this.outer.sectionIndexMap.get(string) != null) {
            int position = ((Integer) this.outer.sectionIndexMap.get(string)).intValue();
            this.outer.bankInfoListView.setSelection(position);
            this.outer.overlayView.setText(this.outer.sectionLetters[position]);
            this.outer.overlayView.setVisibility(0);
            // Removing the pending runnable before reposting restarts the 1500 ms timer, so rapid
            // selections keep the overlay visible until 1.5 s after the last one.
            this.outer.handler.removeCallbacks(this.outer.adapter);
            this.outer.handler.postDelayed(this.outer.adapter, 1500);
        }
    }
}
