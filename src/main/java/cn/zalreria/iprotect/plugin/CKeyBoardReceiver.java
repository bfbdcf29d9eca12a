/*
 * Relays local broadcasts meant for one CKeyBoard. onReceive accepts an intent only when its
 * action is the keyboard's receive action and its CKbdHandle extra equals the native handle. It
 * compares the CKbdInfo text case-insensitively with "CloseInfo" and "OpenInfo" to unregister or
 * re-register the receiver. Any non-null info is then passed, with the current plaintext length,
 * to the state interface if one is set.
 */
package cn.zalreria.iprotect.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CKeyBoardReceiver extends BroadcastReceiver {
	final CKeyBoard keyBoard;
    int kbdHandle;
    String receiverHandle;
    String updateInfo;
    String closeInfo;
    String openInfo;
    String cKbdInfo;

    CKeyBoardReceiver(CKeyBoard paramCKeyBoard)
    {
        this.keyBoard = paramCKeyBoard;
        this.receiverHandle = (this.keyBoard.CET_RECEIVED + "_" + this.keyBoard.ckbd.getNativeHandle());
        this.updateInfo = "UpdateInfo";
        this.closeInfo = "CloseInfo";
        this.openInfo = "OpenInfo";
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
        if (paramIntent.getAction().equals(this.receiverHandle))
        {
        	// A missing extra defaults to -1, which matches only when the native handle is also
        	// -1.
        	this.kbdHandle = paramIntent.getIntExtra("CKbdHandle", -1);
            if (this.kbdHandle == this.keyBoard.ckbd.getNativeHandle())
            {
                this.cKbdInfo = paramIntent.getStringExtra("CKbdInfo");
                if (this.cKbdInfo != null)
                {
                    if (this.cKbdInfo.toLowerCase().compareTo(this.closeInfo.toLowerCase()) == 0) 
                    {
                    	this.keyBoard.onCloseActivity();
                    }
                    if (this.cKbdInfo.toLowerCase().compareTo(this.openInfo.toLowerCase()) == 0) 
                    {
                    	this.keyBoard.onStartActivity();
                    }
                    if (this.keyBoard.ckbdStateInterface != null)
                    {
                    	this.keyBoard.ckbdStateInterface.receive(this.keyBoard.ckbdStateFuncName, this.keyBoard.cKbdName, this.cKbdInfo, this.keyBoard.ckbd.getPlaitextLen());
                    }
                }
            }
        }
    }
}
