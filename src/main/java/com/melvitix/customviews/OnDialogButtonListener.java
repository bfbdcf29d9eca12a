/*
 * Receives the dialog's button presses; the dialog is already dismissed when either method runs.
 */
package com.melvitix.customviews;

public interface OnDialogButtonListener {
    void onLeftClick();

    void onRightClick();
}
