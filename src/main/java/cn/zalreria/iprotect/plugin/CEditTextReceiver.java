/*
 * Keeps a CEditText's mask text in step with broadcasts sent on its action: an update message
 * redraws the text, and a close message redraws it and, under FINISH_MODE_CLOSE, unregisters this
 * receiver and stops the blink thread. A message counts only when both the action and the
 * CKbdHandle extra match the field's ckbd.
 */
package cn.zalreria.iprotect.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用于接收广播，当软键盘状态发生变化时，会发送相应的广播消息至该Receiver
 */

class CEditTextReceiver extends BroadcastReceiver {

    final CEditText editText;
    int kbdHandle;
    String receiverHandle;
    String cKbdInfo;
    String updateInfo;
    String closeInfo;
    String openInfo;

    CEditTextReceiver(CEditText editText_para) {
        editText = editText_para;
        this.receiverHandle = editText.CET_RECEIVED + "_" + editText.ckbd.kbd_handle;
        this.updateInfo = "UpdateInfo";
        this.closeInfo = "CloseInfo";
        this.openInfo = "OpenInfo";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(receiverHandle)) {
            kbdHandle = intent.getIntExtra("CKbdHandle", -1);
            // -1 is the fallback when the extra is missing; the action is matched on kbd_handle
            // while this check uses getNativeHandle().
            if (kbdHandle == editText.ckbd.getNativeHandle()) {
                cKbdInfo = intent.getStringExtra("CKbdInfo");
                if (cKbdInfo != null) {

                    // Matching lowercases both sides, so "updateinfo" and "UPDATEINFO" are treated
                    // alike.
                    if (cKbdInfo.toLowerCase().compareTo(updateInfo.toLowerCase()) == 0) {
                        editText.onSetContentWithMask();
                    }

                    if (cKbdInfo.toLowerCase().compareTo(closeInfo.toLowerCase()) == 0) {

                        editText.onSetContentWithMask();
                        if (editText.finishMode == CEditTextAttrSet.SOFT_KBD_FINISH_MODE_CLOSE)
                            editText.onCloseActivity();
                    }

                    if (cKbdInfo.toLowerCase().compareTo(openInfo.toLowerCase()) == 0) {
                    }
                }
            }
        }
    }
}
