package com.zenlevex.keyinterface;

import android.content.Context;

import java.util.List;

/**
 * Definition interface
 */
public interface IKeyInterface {

	/**
	 * Initialize the SDK to check if the U-KEY device is running properly.
	 * PS, This step is already done before calling other interfaces.
	 *
	 * @param context is a system parameter, which is need for permission verification or hardware detection.
	 * @param deviceType is the user selected KEY device type, which is defined by FTUserDeviceType.
	 */
	public void initialize(Context context, FTUserDeviceType deviceType);

	/**
	 * Acquire the device information of KEY, and notify the user KEY is connected.
	 *
	 * @param context is a system parameter, which is need for permission verification or hardware detection.
	 * @param callback is the callback function. The returned result please refer to the definition of FTCallback.
	 */
	public void connectKey(Context context, FTCallback<String, Void> callback);

	/**
	 * Connect to KEY according to the KEY device serial number. This function is only used for Bluetooth KEY device.
	 * @param context is a system parameter, which is need for permission verification or hardware detection.
	 * @param deviceNumber is the device serial number.
	 * @param callback is the connection result. The returned result please refer to the definition of FTCallback.
	 */
	public void connectKey(Context context, String deviceNumber, int timeoutMs, FTCallback<String, Void> callback);

	/**
	 * According to user, properly signature verification the screen direction.
	 * @param context is a system parameter, which is need for permission verification or hardware detection.
	 * @param callback is the callback function. The returned result please refer to the definition of FTCallback.
	 */
	public void reverseScreen(Context context, FTCallback<String, Void> callback);


	/**
	 * Disconnect KEY.
	 */
	public void disConnectKey();

	/**
	 * Acquire the KEY device serial number.
	 * @param context is a system parameter, which is need for permission verification or hardware detection.
	 * @param callback is the callback function, The returned result please refer to the definition of FTCallback.
	 */
	public void getSN(Context context, FTCallback<String, Void> callback);

	/**
	 * Isusing the default PIN.
	 * @param context is a system parameter, which is need for permission verification or hardware detection.
	 * @param callback is the callback function, The returned result please refer to the definition of FTCallback.
	 */
	public void isDefaultPin(Context context, FTCallback<String, Void> callback);

	/**
	 * Acquire the PIN remaining verify times.
	 * @param context is a system parameter, which is need for permission verification or hardware detection.
	 * @param callback is the callback function, You can refer to the callback function of FTCallback <ResultInfo, ExtraInfo>, where ResultInfo is remaining times.
	 */
	public void getPINRemainTimes(Context context, FTCallback <String, Integer> callback);

	/**
	 * Enumerate certificates.
	 * @param context is a system parameter, which is need for permission verification or hardware detection.
	 * @param callback is the callback function, You can refer to the callback function of FTCallback <ResultInfo, ExtraInfo>, where ResultInfo is certificates.
	 */
	public void enumCert(Context context, FTCallback<String, List<CertInfo>> callback);

	/**
	 * Get digital certificate according to certification serial number.
	 * @param context is a system parameter, which is need for permission verification or hardware detection.
	 * @param certInfo is the certification information, which is defined by CertInfo.
	 * @param callback is the callback function. The returned result please refer to the definition of FTCallback.
	 */
	public void getCert(Context context, CertInfo certInfo, FTCallback<String, Void> callback);

	/**
	 * Digital signature.
	 * @param context is a system parameter, which is need for permission verification or hardware detection.
	 * @param strData is the data to sign.
	 * @param certInfo is the certificate to sign with, which is defined by CertInfo.
	 * @param strAlgorithm is the signature algorithm, which is defined by FTUserSignAlg.
	 * @param callback is the callback function. You can refer to the callback function of FTCallback <ResultInfo, ExtraInfo>, where ResultInfo is signature result.
	 */
	public void sign(Context context, String strData, CertInfo certInfo, FTUserSignAlg strAlgorithm, String bHash, boolean bShowProgress, FTCallback<String, Integer> callback);

	/**
	 * Modify PIN according to the old PIN.
	 * @param context is a system parameter, which is need for permission verification or hardware detection.
	 * @param szOldPin is the old PIN.
	 * @param szNewPin is the new PIN.
	 * @param callback is the callback function. You can refer to the callback function of FTCallback <ResultInfo, ExtraInfo>, where ResultInfo is modify result.
	 */
	public void changePin(Context context, String szOldPin, String szNewPin, FTCallback<String, Integer> callback);

	/**
	 * Acquire the version information of the U-KEY device.
	 * @return the version information.
	 */
	public String getLibVersion();

	/**
	 * Destroy the U-KEY handle and release all resources.
	 * PS: if there are other devices connected, destroy current KEY handle.
	 */
	public void safeFinalize();

}
