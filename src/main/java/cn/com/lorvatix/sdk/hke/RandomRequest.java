package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.DeviceInfo;
import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.Preconditions;
import cn.com.lorvatix.sdk.hke.util.Provider;

/**
 * Asks the HKE server for a server random for the user's identity (name, identity type and
 * number, subscriber identity, device id), sent with the device information. The caller and the
 * encrypted data and key are optional and go along as given.
 */
class RandomRequest extends CancellableTask<String> {

    private final Provider<DeviceInfo> deviceInfo;
    private final String userName;
    private final String identityType;
    private final String identityNumber;
    private final String subscriberIdentity;
    private final String deviceId;
    private final String caller;
    private final String encryptedData;
    private final String encryptedKey;

    RandomRequest(Provider<DeviceInfo> deviceInfo, String userName, String identityType,
                  String identityNumber, String subscriberIdentity, String deviceId,
                  String encryptedData, String encryptedKey,
                  Response2.SuccessListener<String> successListener,
                  Response2.ErrorListener errorListener) {
        this(deviceInfo, userName, identityType, identityNumber, subscriberIdentity, deviceId, "",
                encryptedData, encryptedKey, successListener, errorListener);
    }

    RandomRequest(Provider<DeviceInfo> deviceInfo, String userName, String identityType,
                  String identityNumber, String subscriberIdentity, String deviceId, String caller,
                  String encryptedData, String encryptedKey,
                  Response2.SuccessListener<String> successListener,
                  Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.deviceInfo = deviceInfo;
        this.userName = userName;
        this.identityType = identityType;
        this.identityNumber = identityNumber;
        this.subscriberIdentity = subscriberIdentity;
        this.deviceId = deviceId;
        this.caller = caller;
        this.encryptedData = encryptedData;
        this.encryptedKey = encryptedKey;
    }

    @Override
    final Response2<String> execute(NativeApiConnection connection) throws HKEException {
        return Response2.success(connection.invokeNativeSignOperation(userName, identityType,
                identityNumber, subscriberIdentity, deviceId, caller, encryptedData, encryptedKey,
                deviceInfo.get().toString(), "", "").getOrThrow());
    }

    @Override
    final void validate() throws HKEException {
        Preconditions.requireTrue(!TextUtils.isEmpty(userName),
                Constants.HKE_ERROR_PARAMETER_USER_NAME);
        Preconditions.requireTrue(!TextUtils.isEmpty(identityNumber),
                Constants.HKE_ERROR_PARAMETER_IDENTITY_NUMBER);
        Preconditions.requireTrue(!TextUtils.isEmpty(subscriberIdentity),
                Constants.HKE_ERROR_PARAMETER_SUBSCRIBER_IDENTITY);
        Preconditions.requireTrue(!TextUtils.isEmpty(deviceId),
                Constants.HKE_ERROR_PARAMETER_DEVICE_ID);
    }
}
