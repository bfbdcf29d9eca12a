/*
 * Long-click listener that consumes the long press by returning true for any value except "0",
 * including null. With "0" it returns false, and the event goes on to other handling.
 */
package com.melvitix.mobilebank;

import android.view.View;

class NonZeroTagLongClickListener implements View.OnLongClickListener {
    final MainActivity.MyJavaScriptInterface jsInterface;

    private final String value;

    NonZeroTagLongClickListener(MainActivity.MyJavaScriptInterface jsInterface, String value) {
        this.jsInterface = jsInterface;
        this.value = value;
    }

    @Override
    public boolean onLongClick(View v) {
        return !"0".equals(this.value);
    }
}
