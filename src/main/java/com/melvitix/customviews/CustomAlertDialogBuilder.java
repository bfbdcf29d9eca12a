/*
 * Collects an optional title, content, two button labels and a listener through chained setters
 * that each return this. create() hands the builder to CustomAlertDialog, which copies every field
 * in its constructor, so setter calls made afterwards do not change a dialog that already exists.
 * Fields left unset stay null, and the dialog substitutes its defaults for them.
 */
package com.melvitix.customviews;

import android.content.Context;

public class CustomAlertDialogBuilder {
    Context context;
    OnDialogButtonListener listener;
    String title;
    String content;
    String leftText;
    String rightText;

    public CustomAlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new dialog without showing it; the caller must call show().
     */
    public CustomAlertDialog create() {
        return new CustomAlertDialog(context, this);
    }

    public CustomAlertDialogBuilder setListener(OnDialogButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public CustomAlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomAlertDialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public CustomAlertDialogBuilder setLeftText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public CustomAlertDialogBuilder setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }
}
