package com.ixdario.gmdeviceidlib;

import android.app.Activity;

import com.ixdario.gmdeviceidlib.deviceInfo.utils.AppUtil;
import com.ixdario.gmdeviceidlib.deviceInfo.utils.DeviceUtil;
import com.ixdario.gmdeviceidlib.deviceInfo.utils.UserCurrentUseUtil;
import com.ixdario.gmdeviceidlib.util.ByteUtil;
import com.ixdario.gmdeviceidlib.util.CryptoUtil;
import com.ixdario.gmdeviceidlib.util.Logger;

/**
 * The device id: a SHA-256 over what stays the same on one device for one installation of the
 * app — the hardware and ROM description, the Android id, the app's signature and the public key
 * of the device key the key store keeps for this purpose.
 */
public class DevicePrintControl {
    private static final String TAG = DevicePrintControl.class.getSimpleName();
    private static final DevicePrintControl INSTANCE = new DevicePrintControl();

    public static DevicePrintControl getInstance() {
        return INSTANCE;
    }

    /**
     * @return the device id, 64 hex digits
     * @throws DevicePrintException when the device key cannot be made or read
     */
    public String getDeviceID(Activity activity) throws DevicePrintException {
        if (activity == null) {
            throw new DevicePrintException("no activity");
        }
        String pubkey = UserCurrentUseUtil.getKeystorePubkey(activity);
        if (pubkey == null) {
            throw new DevicePrintException("device key unavailable");
        }
        StringBuilder print = new StringBuilder();
        print.append(DeviceUtil.getDeviceInfo(activity)).append('|');
        print.append(DeviceUtil.getDeviceInfoHash(activity)).append('|');
        print.append(DeviceUtil.androidId(activity)).append('|');
        print.append(AppUtil.getAppSignatureHash(activity)).append('|');
        print.append(pubkey);
        byte[] hash = CryptoUtil.sha256(ByteUtil.str2Byte(print.toString()));
        if (hash == null) {
            throw new DevicePrintException("hash failed");
        }
        StringBuilder id = new StringBuilder();
        for (byte b : hash) {
            id.append(String.format("%02x", b & 0xff));
        }
        Logger.d(TAG, "deviceID:" + id);
        return id.toString();
    }
}
