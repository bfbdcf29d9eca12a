package com.ixdario.appsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.ixdario.appsdk.commlib.NormalResponseHandler;
import com.ixdario.appsdk.commlib.UafResultHolder;
import com.ixdario.appsdk.commlib.UafServiceClient;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.FidoType;
import com.ixdario.appsdk.commlib.api.IAppSDK;
import com.ixdario.appsdk.util.Logger;
import com.ixdario.gmdeviceidlib.DevicePrintControl;
import com.ixdario.gmdeviceidlib.deviceInfo.utils.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app's entry to FIDO UAF with the device's fingerprint: device checks, and the UAF messages
 * of the bank's FIDO server (register, authenticate, deregister) answered by the in-process UAF
 * client and its fingerprint authenticator. process() blocks until the user has answered the
 * fingerprint prompt, so it must not run on the main thread.
 */
@SuppressWarnings("deprecation")
public class FidoAppSDK implements IAppSDK {
    private static final String TAG = "FidoAppSDK";
    /** The fingerprint authenticator this SDK carries. */
    public static final String AAID = "004A#01AD";
    /** Authenticator type the bank's page names the fingerprint with. */
    public static final String AUTH_TYPE_FINGER = "00";
    private static final long TIMEOUT_SECONDS = 90;

    private static final FidoAppSDK INSTANCE = new FidoAppSDK();

    public static FidoAppSDK getInstance() {
        return INSTANCE;
    }

    /**
     * SUCCESS where the platform has the fingerprint and key store APIs (Android 6+).
     */
    public FIDOReInfo initFido(Context context) {
        if (context == null) {
            return new FIDOReInfo(FidoStatus.INVALID_PARAM);
        }
        return new FIDOReInfo(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FidoStatus.SUCCESS : FidoStatus.FAILED);
    }

    /**
     * FINGER: SUCCESS with a fingerprint sensor and at least one enrolled finger, NO_PERMISSION
     * without USE_FINGERPRINT, FAILED otherwise.
     */
    public FIDOReInfo checkSupport(Context context, FidoType type) {
        if (type != FidoType.FINGER) {
            return new FIDOReInfo(FidoStatus.INVALID_PARAM);
        }
        int finger = DeviceUtil.getIsSupportFinger(context);
        if (finger == -1) {
            return new FIDOReInfo(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? FidoStatus.NO_PERMISSION : FidoStatus.FAILED);
        }
        return new FIDOReInfo(finger == 0 && hasEnrolledFingers(context) ? FidoStatus.SUCCESS : FidoStatus.FAILED);
    }

    /**
     * Whether the server's answer to the device ability check takes this device: its UAF request's
     * policy must accept the fingerprint AAID, and the wanted authenticator types must include the
     * fingerprint. The answer is in fpStatus (INVALID_PARAM for an unreadable answer).
     */
    public FIDOReInfo checkNetSupport(Context context, FidoIn fidoIn) {
        FIDOReInfo info = new FIDOReInfo(FidoStatus.SUCCESS);
        info.setFpStatus(FidoStatus.FAILED);
        if (fidoIn == null || fidoIn.getCheckDeviceAbilityServerResp() == null
                || fidoIn.getCheckDeviceAbilityServerResp().isEmpty()) {
            info.setFpStatus(FidoStatus.INVALID_PARAM);
            return info;
        }
        try {
            JSONArray requests = new JSONArray(fidoIn.getCheckDeviceAbilityServerResp());
            boolean accepted = false;
            for (int i = 0; i < requests.length() && !accepted; i++) {
                JSONObject policy = requests.getJSONObject(i).optJSONObject("policy");
                JSONArray sets = policy == null ? new JSONArray() : policy.optJSONArray("accepted");
                for (int j = 0; sets != null && j < sets.length() && !accepted; j++) {
                    JSONArray set = sets.getJSONArray(j);
                    for (int k = 0; k < set.length() && !accepted; k++) {
                        JSONArray aaids = set.getJSONObject(k).optJSONArray("aaid");
                        for (int m = 0; aaids != null && m < aaids.length(); m++) {
                            accepted |= AAID.equals(aaids.getString(m));
                        }
                    }
                }
            }
            boolean finger = fidoIn.getAuthType() != null
                    && Arrays.asList(fidoIn.getAuthType()).contains(AUTH_TYPE_FINGER);
            info.setFpStatus(accepted && finger ? FidoStatus.SUCCESS : FidoStatus.FAILED);
        } catch (Exception e) {
            Logger.e(TAG, "checkNetSupport: " + e.getMessage());
            info.setFpStatus(FidoStatus.INVALID_PARAM);
        }
        return info;
    }

    /**
     * Answers the UAF request in fidoIn; the response message for the server is mfacResponse.
     */
    public FIDOReInfo process(Context context, FidoIn fidoIn) {
        if (fidoIn == null || fidoIn.getFidoIn() == null || fidoIn.getFidoIn().isEmpty()) {
            return new FIDOReInfo(FidoStatus.INVALID_PARAM);
        }
        FidoOut out = process(context, (Object) fidoIn);
        FIDOReInfo info = new FIDOReInfo(out.fidoStatus);
        info.setMfacResponse(out.uafResponse);
        return info;
    }

    @Override
    public FidoOut process(Context context, Object fidoIn) {
        UafResultHolder holder = new UafResultHolder(TAG);
        try {
            Intent request = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
            request.putExtra("UAFIntentType", "UAF_OPERATION");
            request.putExtra("message", new JSONObject()
                    .put("uafProtocolMessage", ((FidoIn) fidoIn).getFidoIn()).toString());
            request.putExtra("channelBindings", "{}");
            new UafServiceClient(context).sendRequest("UAF", request, new NormalResponseHandler(holder));
            if (!holder.semaphore.tryAcquire(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                return new FidoOut(FidoStatus.FAILED);
            }
        } catch (Exception e) {
            Logger.e(TAG, "process: " + e);
            return new FidoOut(FidoStatus.INVALID_PARAM);
        }
        return holder.result;
    }

    /**
     * SUCCESS when at least one finger is enrolled.
     */
    public FIDOReInfo isHaveFinger(Activity activity) {
        return new FIDOReInfo(hasEnrolledFingers(activity) ? FidoStatus.SUCCESS : FidoStatus.FAILED);
    }

    /**
     * The device facts the bank's FIDO registration of a transaction type takes: device id,
     * authenticator, model and system.
     */
    public FIDOReInfo getDeviceInfo(Activity activity, String transType) {
        FIDOReInfo info = new FIDOReInfo(FidoStatus.FAILED);
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", DevicePrintControl.getInstance().getDeviceID(activity));
            map.put("transType", transType);
            map.put("aaid", AAID);
            map.put("deviceModel", DeviceUtil.getDeviceModel());
            map.put("deviceBrand", DeviceUtil.getDeviceBrand());
            map.put("osVersion", DeviceUtil.getSystemVersion(activity));
            map.put("hasFinger", hasEnrolledFingers(activity) ? "1" : "0");
            info.setDeviceInfoMap(map);
            info.setStatus(FidoStatus.SUCCESS);
        } catch (Exception e) {
            Logger.e(TAG, "getDeviceInfo: " + e.getMessage());
        }
        return info;
    }

    private static boolean hasEnrolledFingers(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }
}
