/*
 * Handles the broadcast that answers a USB permission request made by UsbCcidTransport. When the
 * grant extra is true and a device is present, it claims the CCID interface and sends the power-on
 * command, the same steps openUsbDevice takes when permission already exists.
 */
package com.seltarix.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.seltarix.api.DataBuffer;

final class PermissionReceiver extends BroadcastReceiver {

    private UsbCcidTransport parent;

    PermissionReceiver(UsbCcidTransport parent) {
        this.parent = parent;
    }

    // 接收消息
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.v(this.parent.logTag, "action =" + action);

        // This action string must match USB_PERMISSION_ACTION in UsbCcidTransport, which the
        // receiver and the pending intent are registered with.
        if ("com.android.example.USB_PERMISSION".equals(action)) {
            synchronized (this) {
                // The device is stored on the parent before the grant is checked, so it is set
                // even after a denial.
                this.parent.usbDevice = intent.<UsbDevice>getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    // 存在 device
                    if (null != this.parent.usbDevice) {
                        Log.d(this.parent.logTag, "Recevie intent,start thread3");

                        // 找到相应的接口，并打开连接
                        DataBuffer response = new DataBuffer();
                        this.parent.findAndClaimInterface();
                        if (this.parent.connection != null) {
                            this.parent.sendApdu(null, response);
                        }
                    }
                } else {
                    Log.d(this.parent.logTag, "deniedpermission denied for device " + this.parent.usbDevice);
                }
            }
        }
    }
}
