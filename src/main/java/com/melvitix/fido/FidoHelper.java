/*
 * Static helpers that build FidoIn request objects from server JSON strings and query device data
 * through an external FIDO SDK and a device-print library. Failures while building or parsing are
 * logged and reported as a null return. getDeviceId lets DevicePrintException propagate.
 */
package com.melvitix.fido;

import android.app.Activity;
import android.util.Log;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppSDK;
import com.ixdario.appsdk.FidoIn;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.gmdeviceidlib.DevicePrintControl;
import com.ixdario.gmdeviceidlib.DevicePrintException;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FidoHelper {
	
	private static final String TAG = FidoHelper.class.getSimpleName();

	/**
	 * Uses getString, so malformed JSON or a missing "uafRequest" key returns null; otherwise the
	 * value goes to the FidoIn builder.
	 */
	public static FidoIn parseFidoIn(String arg){
		String uafRequest = null;
		try {
			JSONObject obj = new JSONObject(arg);
			uafRequest = obj.getString("uafRequest");
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
		return FidoIn.Builder().setFidoIn(uafRequest);
	}

	/**
	 * Unlike parseFidoIn, optString turns a missing "uafRequest" into an empty string. Each
	 * authType entry is copied into a String array, and malformed JSON or a null authType is
	 * caught and returns null.
	 */
	public static FidoIn createFidoIn(String serverCheckSupportResp, String transType, JSONArray authType){
		FidoIn fidoIn = new FidoIn();
		try {
			JSONObject obj = new JSONObject(serverCheckSupportResp);
			fidoIn.setCheckDeviceAbilityServerResp(obj.optString("uafRequest"));
			fidoIn.setTransType(transType);

			String[] auths = new String[authType.length()];
			for (int i = 0; i < authType.length(); i++){
				auths[i] = authType.getString(i);
			}
			fidoIn.setAuthType(auths);

		}catch (Exception e){
			Log.e(TAG, "checkNetSupport:"+e.getMessage());
			return null;
		}

		return fidoIn;
	}


	public static String getDeviceId(Activity activity) throws DevicePrintException{
		return DevicePrintControl.getInstance().getDeviceID(activity);
	}

	/**
	 * Returns the SDK's device info map only when its status is SUCCESS, otherwise null.
	 */
	public static Map<String, String> getDeviceInfo2(Activity activity, String transType){
		FIDOReInfo fidoReInfo = FidoAppSDK.getInstance().getDeviceInfo(activity, transType);
		if (fidoReInfo.getStatus() == FidoStatus.SUCCESS){
			return fidoReInfo.getDeviceInfoMap();
		}
		return null;
	}

	/**
	 * Builds the default authType array holding the single entry "00".
	 */
	public static JSONArray createDefaultAuthTypes() {
		JSONArray authType = new JSONArray();
		authType.put("00");
		return authType;
	}

}
