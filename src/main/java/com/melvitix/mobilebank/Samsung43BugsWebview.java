/*
 * WebView that turns a phone-class input type into a decimal number type whenever an editor asks
 * for an input connection; the four constructors only pass their arguments to WebView.
 */
package com.melvitix.mobilebank;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class Samsung43BugsWebview extends WebView {
    public Samsung43BugsWebview(Context context) {
        super(context);
    }

    public Samsung43BugsWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Samsung43BugsWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Samsung43BugsWebview(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * True when every bit of mask is set in flags. With TYPE_CLASS_PHONE as 3, a phone field gives
     * 3|3 = 3 and matches, while a number field gives 2|3 = 3, which differs from 2.
     */
    private boolean containsFlags(int flags, int mask) {
        int result_OR = flags | mask;
        if (result_OR == flags) {
            return true;
        }
        return false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // 0 is TYPE_NULL, which is left unchanged.
        if (outAttrs.inputType != 0) {
            if (containsFlags(outAttrs.inputType, InputType.TYPE_CLASS_PHONE)) {
                // super filled outAttrs just above, so the keyboard sees 2 | 0x2000 instead.
                outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
        }
        return inputConnection;
    }
}
