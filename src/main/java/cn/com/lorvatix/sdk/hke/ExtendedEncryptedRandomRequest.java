package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.DeviceInfo;
import cn.com.lorvatix.sdk.hke.util.Provider;

/**
 * The server random request with the caller, encrypted data and its key; see {@link RandomRequest}.
 */
final class ExtendedEncryptedRandomRequest extends RandomRequest {

    ExtendedEncryptedRandomRequest(Provider<DeviceInfo> deviceInfo, String userName, String identityType,
       String identityNumber, String subscriberIdentity, String deviceId, String caller,
       String encryptedData, String encryptedKey,
       Response2.SuccessListener<String> successListener, Response2.ErrorListener errorListener) {
        super(deviceInfo, userName, identityType, identityNumber, subscriberIdentity, deviceId, caller,
                encryptedData, encryptedKey, successListener, errorListener);
    }
}
