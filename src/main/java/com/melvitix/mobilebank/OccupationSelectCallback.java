/*
 * Reports the chosen occupation to the activity's handler and closes the selector.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import com.melvitix.domain.OccupationResBean;
import com.melvitix.util.jdaddressselector.OnSelectedListener;
import com.melvitix.util.jdaddressselector.SelectableItem;
import com.melvitix.util.jdaddressselector.SelectorDialog;

import java.util.ArrayList;

class OccupationSelectCallback implements OnSelectedListener {
    final MainActivity outer;
    private final SelectorDialog selector;

    OccupationSelectCallback(MainActivity activity, SelectorDialog selector) {
        this.outer = activity;
        this.selector = selector;
    }

    @Override
    public void onOccupationSelected(ArrayList<SelectableItem> occpationBeans) {
        // An empty selection sends nothing and leaves the dialog open.
        if (occpationBeans.size() > 0) {
            Message msg = Message.obtain();
            msg.what = 202101272;
            // Only the last item's id is sent. Items must be OccupationResBean.Occupationbean, or
            // the cast throws.
            msg.obj = ((OccupationResBean.Occupationbean) occpationBeans.get(occpationBeans.size() - 1)).getId();
            this.outer.handler.sendMessage(msg);
            this.selector.dismiss();
        }
    }
}
