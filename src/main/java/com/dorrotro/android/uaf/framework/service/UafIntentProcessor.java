package com.dorrotro.android.uaf.framework.service;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.authenticator.AKException;
import com.garletra.uaf.ver0100.types.UafError;
import com.ixdario.asm.fp.authenticator.FpAttestationAuthenticatorKernel;
import com.ixdario.asm.fp.descriptor.FpAttestationAuthenticatorDescriptor;
import com.ixdario.gmdeviceidlib.deviceInfo.utils.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-process UAF client: takes a UAF_OPERATION intent whose "message" holds the server's UAF
 * request (Reg, Auth or Dereg, version 1.0), lets the fingerprint authenticator answer it and
 * gives back a UAF_OPERATION_RESULT intent with "errorCode" and the response "message".
 */
public class UafIntentProcessor {
    private static final String TAG = UafIntentProcessor.class.getSimpleName();
    private static final int B64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public Intent processIntent(Intent request, Context context) {
        Intent result = new Intent();
        result.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
        short errorCode;
        try {
            JSONObject message = new JSONObject(request.getStringExtra("message"));
            JSONArray requests = new JSONArray(message.getString("uafProtocolMessage"));
            JSONObject req = null;
            for (int i = 0; i < requests.length(); i++) {
                JSONObject upv = requests.getJSONObject(i).getJSONObject("header").getJSONObject("upv");
                if (upv.getInt("major") == 1 && upv.getInt("minor") == 0) {
                    req = requests.getJSONObject(i);
                    break;
                }
            }
            if (req == null) {
                return error(result, UafError.Error.UNSUPPORTED_VERSION);
            }
            IAuthenticatorKernel kernel = loadKernel(context);
            if (kernel == null) {
                return error(result, UafError.Error.NO_SUITABLE_AUTHENTICATOR);
            }
            JSONObject header = req.getJSONObject("header");
            String facetID = "android:apk-key-hash:" + AppUtil.getAppSignatureHash(context);
            String appID = header.optString("appID", "");
            if (appID.isEmpty()) {
                appID = facetID;
            }
            String op = header.getString("op");
            if ("Dereg".equals(op)) {
                JSONArray authenticators = req.getJSONArray("authenticators");
                for (int i = 0; i < authenticators.length(); i++) {
                    JSONObject a = authenticators.getJSONObject(i);
                    if (a.optString("aaid").isEmpty()
                            || FpAttestationAuthenticatorKernel.AAID.equals(a.optString("aaid"))) {
                        kernel.deregister(appID, a.optString("keyID"));
                    }
                }
                result.putExtra("errorCode", UafError.Error.NO_ERROR.code());
                result.putExtra("message", new JSONObject().put("uafProtocolMessage", "").toString());
                return result;
            }
            List<String> keyIDs = acceptedKeyIDs(req.optJSONObject("policy"));
            if (keyIDs == null) {
                return error(result, UafError.Error.NO_SUITABLE_AUTHENTICATOR);
            }
            JSONObject fc = new JSONObject();
            fc.put("appID", appID);
            fc.put("challenge", req.getString("challenge"));
            fc.put("facetID", facetID);
            fc.put("channelBinding", new JSONObject());
            String fcParams = Base64.encodeToString(fc.toString().getBytes(StandardCharsets.UTF_8), B64);
            byte[] fcHash = MessageDigest.getInstance("SHA-256").digest(fcParams.getBytes(StandardCharsets.UTF_8));
            byte[] assertion;
            if ("Reg".equals(op)) {
                assertion = kernel.register(appID, req.optString("username"), fcHash);
            } else if ("Auth".equals(op)) {
                assertion = kernel.authenticate(appID, keyIDs.toArray(new String[0]), fcHash);
            } else {
                return error(result, UafError.Error.PROTOCOL_ERROR);
            }
            JSONObject respHeader = new JSONObject();
            respHeader.put("upv", header.getJSONObject("upv"));
            respHeader.put("op", op);
            respHeader.put("appID", appID);
            if (header.has("serverData")) {
                respHeader.put("serverData", header.getString("serverData"));
            }
            JSONObject assertionObj = new JSONObject();
            assertionObj.put("assertionScheme", "UAFV1TLV");
            assertionObj.put("assertion", Base64.encodeToString(assertion, B64));
            JSONObject response = new JSONObject();
            response.put("header", respHeader);
            response.put("fcParams", fcParams);
            response.put("assertions", new JSONArray().put(assertionObj));
            result.putExtra("errorCode", UafError.Error.NO_ERROR.code());
            result.putExtra("message", new JSONObject()
                    .put("uafProtocolMessage", new JSONArray().put(response).toString()).toString());
            return result;
        } catch (AKException e) {
            Logger.e(TAG, "authenticator: " + e.getMessage());
            errorCode = "cancelled".equals(e.getMessage()) ? UafError.Error.USER_CANCELLED.code()
                    : UafError.Error.NO_SUITABLE_AUTHENTICATOR.code();
        } catch (Exception e) {
            Logger.e(TAG, "UAF message not understood", e);
            errorCode = UafError.Error.PROTOCOL_ERROR.code();
        }
        result.putExtra("errorCode", errorCode);
        return result;
    }

    private static Intent error(Intent result, UafError.Error error) {
        result.putExtra("errorCode", error.code());
        return result;
    }

    /**
     * @return the keyIDs the policy accepts for the fingerprint AAID (empty: any key), or null
     *         when the policy does not take the fingerprint authenticator
     */
    private static List<String> acceptedKeyIDs(JSONObject policy) throws Exception {
        List<String> keyIDs = new ArrayList<>();
        if (policy == null) {
            return keyIDs;
        }
        JSONArray accepted = policy.getJSONArray("accepted");
        boolean found = false;
        for (int i = 0; i < accepted.length(); i++) {
            JSONArray set = accepted.getJSONArray(i);
            for (int j = 0; j < set.length(); j++) {
                JSONObject criteria = set.getJSONObject(j);
                JSONArray aaids = criteria.optJSONArray("aaid");
                boolean ours = aaids == null;
                for (int k = 0; aaids != null && k < aaids.length(); k++) {
                    ours |= FpAttestationAuthenticatorKernel.AAID.equals(aaids.getString(k));
                }
                if (!ours) {
                    continue;
                }
                found = true;
                JSONArray ids = criteria.optJSONArray("keyIDs");
                for (int k = 0; ids != null && k < ids.length(); k++) {
                    keyIDs.add(ids.getString(k));
                }
            }
        }
        return found ? keyIDs : null;
    }

    /**
     * The fingerprint authenticator through its descriptor and selector; null where the device
     * cannot hold it.
     */
    private static IAuthenticatorKernel loadKernel(Context context) {
        try {
            IAuthenticatorDescriptor desc = new FpAttestationAuthenticatorDescriptor(context);
            IMatcher matcher = desc.getMatcherClass().getConstructor(Context.class).newInstance(context);
            IAKSelector selector = desc.getAuthenticatorSelectorClass()
                    .getConstructor(Context.class, ProtocolType.class, IAuthenticatorDescriptor.class, IMatcher.class)
                    .newInstance(context, ProtocolType.UAF, desc, matcher);
            return selector.getAuthenticatorKernel();
        } catch (Exception e) {
            Logger.e(TAG, "fingerprint authenticator not loaded", e);
            return null;
        }
    }

}
