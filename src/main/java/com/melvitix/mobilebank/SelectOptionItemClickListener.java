/*
 * Item-click listener for a select-list dialog. It stores the clicked row's item_select_value text
 * in the activity's selectedValue, sends empty message 63 and cancels the dialog held by the
 * JavaScript interface. selectedValue is assigned before the message is sent, so the handler reads
 * the new value.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class SelectOptionItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity.MyJavaScriptInterface jsInterface;

    SelectOptionItemClickListener(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView selectValueView = view.findViewById(R.id.item_select_value);
        jsInterface.activity.selectedValue = selectValueView.getText().toString();
        jsInterface.activity.handler.sendEmptyMessage(63);
        jsInterface.dialog.cancel();
    }
}
