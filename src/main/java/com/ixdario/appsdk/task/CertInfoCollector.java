/*
 * Collects authenticator details from a certificate SDK that is loaded by class name through
 * reflection, so no compile-time dependency is needed. It gets the singleton, calls init with the
 * context and then checkStatus, and only if both return true does it read the device ID and the
 * info object. Each authenticator entry becomes a JSONObject with aaid, index, user verification,
 * algorithm, key protection and the shared deviceId. The result is an empty array when init or
 * checkStatus fails or an exception occurs, null when the authenticator array is null or empty,
 * and otherwise one object per entry.
 */
package com.ixdario.appsdk.task;

import android.content.Context;

import com.ixdario.appsdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertInfoCollector {
    private Context context;
    public CertInfoCollector(Context context){
        this.context = context;
    }

    public JSONArray collectCertInfo(){
        JSONArray authenticatorList = new JSONArray();
        try {
            Class certSdkClass = Class.forName("com.ixdario.android.appsdk.CerAppSdk");
            // getInstance is static, so it is invoked with a null target.
            Object certSdkObj = certSdkClass.getDeclaredMethod("getInstance").invoke(null);
            boolean initFlag = (Boolean) certSdkClass.getDeclaredMethod("init", Context.class).invoke(certSdkObj, context);
            if (initFlag){
                boolean statusFlag = (Boolean) certSdkClass.getDeclaredMethod("checkStatus").invoke(certSdkObj);
                if (statusFlag) {
                    //get cert info
                    String certDeviceId = (String) certSdkClass.getDeclaredMethod("getDeviceID").invoke(certSdkObj);
                    Object certInfoObj = certSdkClass.getDeclaredMethod("getInfo").invoke(certSdkObj);
                    // getField only finds a public field, which may be inherited; a missing field
                    // throws and is caught below, which leaves the array empty.
                    Object[] certAuthenticatorList = (Object[]) certInfoObj.getClass().getField("authenticator").get(certInfoObj);
                    if (certAuthenticatorList != null && certAuthenticatorList.length != 0){
                        for (Object certAuthenticatorObj: certAuthenticatorList) {
                            JSONObject authenticator = new JSONObject();
                            // getDeclaredField looks only at fields declared on the entry's own
                            // class, and no setAccessible call is made, so these fields must be
                            // accessible from here.
                            authenticator.put("aaid", certAuthenticatorObj.getClass().getDeclaredField("aaid").get(certAuthenticatorObj));
                            authenticator.put("authenticatorIndex", certAuthenticatorObj.getClass().getDeclaredField("authenticatorIndex").get(certAuthenticatorObj));
                            // The cast from Object to long only works on a Long value; an Integer,
                            // for example, throws ClassCastException. The short casts below
                            // likewise need Short values.
                            authenticator.put("userVerification", (long) certAuthenticatorObj.getClass().getDeclaredField("userVerification").get(certAuthenticatorObj));
                            authenticator.put("authenticationAlgorithm", (short) certAuthenticatorObj.getClass().getDeclaredField("authenticationAlgorithm").get(certAuthenticatorObj));
                            authenticator.put("keyProtection", (short) certAuthenticatorObj.getClass().getDeclaredField("keyProtection").get(certAuthenticatorObj));
                            authenticator.put("deviceId", certDeviceId);
                            authenticatorList.put(authenticator);
                        }
                    } else {
                        Logger.wtf("CertGetInfoTask", "Cert authenticators is null, or get cert authenticators failed.");
                        // Null here, unlike the empty array from the other failure paths, lets a
                        // caller tell "no authenticators" apart from "could not query".
                        authenticatorList = null;
                    }
                } else {
                    Logger.wtf("CertGetInfoTask", "Cert GET_INFO process FAILED");
                }
            }
        } catch (Exception e) {
            // An exception thrown partway through the loop still returns the entries added so far.
            e.printStackTrace();
            Logger.wtf("CertGetInfoTask", "Cert GET_INFO processing exception occurred.");
        }
        return authenticatorList;
    }
}
