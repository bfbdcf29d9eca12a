/*
 * Adds card, key and signing operations to BluetoothDeviceManager; each one reports a single
 * result through mReurnResultInfterface, with 0 for success and 8 for most failures. Device calls
 * go through the shared static apduProvider and hbdev. Several operations first select the key B
 * file by name and require readFileStatusCode to return 0 before the real command runs.
 * lastCheckResult records which key file was selected last, 0 for A and 1 for B, so switchKeyType
 * can skip a repeat selection. PIN waits poll the device once a second while a step flag stays 1,
 * and report code 13 once.
 */
package com.seltarix.bluetooth;

import android.content.Context;

import com.seltarix.apdu.PbocProcessor;
import com.seltarix.cert.CertDownloader;
import com.seltarix.api.DataBuffer;
import com.seltarix.logging.Logger2;
import com.seltarix.util.CardState;
import com.seltarix.util.EcashResult;
import com.seltarix.util.HexUtil;

import java.util.HashMap;

public abstract class SignSessionManager extends BluetoothDeviceManager implements MessageCodes, DeviceEventListener {

	private PbocProcessor cardUtil;
	/**
	 * Receives the apduProvider and hbdev values current when this object is constructed.
	 */
	private CertDownloader certDownloader = new CertDownloader(apduProvider, hbdev);
	private String resultText = "";
	private static int maxRetries = 3;
	/**
	 * Posted by startTimeout; it reports code 8 when it runs.
	 */
	private Runnable timeoutTask = new TimeoutTask(this);
    private int loginStep;
    private int	pinAttempts;
	
	/**
	 * 执行签名操作
	 * 
	 * @param digestAlg
	 *            摘要算法
	 * @param signAlg
	 *            签名算法
	 */
	private final void authorizeWithSign(final int digestAlg, final int signAlg) {
		int nRet;
		boolean signResult;

		if (!checkServiceState()) {
			return;
		}

		// Clearing the code keeps a value left over from an earlier operation from being reported
		// for this one.
		stepErrorCode = 0;

		// An argument of -1 keeps the stored digestAlg or signAlgType; any other value replaces
		// it.
		if (digestAlg != -1) {
			this.digestAlg = digestAlg;
		}

		if (signAlg != -1) {
			signAlgType = signAlg;
		}

		// A signAlg of 0 gives key type 0 and 1 gives 1; any other value, including -1, gives 2.
		int keyType = 2;

		if (signAlg == 0) {
			keyType = 0;
		} else if (signAlg == 1) {
			keyType = 1;
		}

		signResult = LoadInfoFromKey(keyType, CardState.commitPending);

		if (!signResult) {
			// A load failure is reported as 9 unless the load already set 8.
			if (stepErrorCode != 8) {
				stepErrorCode = 9;
			}
			reportResultText(stepErrorCode, null);
			return;
		}

		boolean stepResult = verifypin(mstrPin);

		// A failed verifypin carries on only when bVerifyFlag is 1, which leads into the wait loop
		// below.
		if (!stepResult && bVerifyFlag != 1) {
			reportResultText(stepErrorCode, null);
			return;
		}

		// 设备支持进度通知并且处于等待用户操作，这时不能结束后续流程
		int i = 0;
		nRet = 0;

		// The loop polls verifypinwaitkeyprocess each second until bVerifyFlag is no longer 1, and
		// reports code 13 on the first pass only.
		while (bVerifyFlag == 1) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			nRet = verifypinwaitkeyprocess();
			if (stepErrorCode == 13 && i == 0) {
				reportStep(stepErrorCode, null);
			}
			i++;
		}

		// A failed first verify still goes on to signing if the last poll returned 0x9000. With no
		// polls, nRet stays 0 and the failure is reported.
		if (!stepResult && nRet != 0x9000) {
			reportResultText(stepErrorCode, null);
			return;
		}

		// The signature lands in signBuffer; on success it is stored as hex in signedData, which
		// reportResultText sends together with certHex for code 0.
		nRet = apduProvider.sendRawCommand(hbdev, hbkeyinfo.keyCommand, signBuffer);

		Logger2.error(TAG, "signForLoginAuthorize() nRet=" + nRet);

		if (nRet != 0) {

			stepErrorCode = 8;

			signResult = false;
		} else {

			signedData = HexUtil.toHex(signBuffer.buffer, signBuffer.dataLength);

			signResult = true;
		}

		if (signResult) {
			reportResultText(stepErrorCode, null);
		} else {
			reportResultText(stepErrorCode, null);
		}
	}

	private final void sendSignedSession(int digestAlg, String pin, String dataToSign) {
		apduProvider.setDeviceHandle(hbdev);

		// A successful select sets lastCheckResult to 1 so switchKeyType(1) can skip it later. A
		// failed select is not reported on its own; only a non-zero file status stops the session.
		int nResult = apduProvider.selectFileByName(hbdev, CardState.keyHexB, signBuffer);
		if (nResult == 0) {
			lastCheckResult = 1;
		}

		nResult = readFileStatusCode();

		if (nResult != 0) {
			mReurnResultInfterface.returnResult(8, null, null, null);
			return;
		}

		// The data is hex-encoded and signed on a new SignThread, so this method returns before
		// any signature exists.
		String hexToSign = HexUtil.encodeHex(dataToSign);
		new SignThread(this, pin, hexToSign, digestAlg).start();
	}

	/**
	 * 安装证书
	 */
	private final void installCert(String url) {
		boolean result;

		result = certDownloader.installCertificate(url);
		if (!result) {
			mReurnResultInfterface.returnResult(8, null, null, null);
		} else {
			mReurnResultInfterface.returnResult(0, null, null, null);
		}
	}

	private final void requestKey(String request, boolean reset, String pin) {
		String result;
		result = certDownloader.requestPublicKey(request, reset, pin);
		if (result == null) {
			mReurnResultInfterface.returnResult(8, null, null, null);
		} else {
			// The key string is returned as the fourth callback argument.
			mReurnResultInfterface.returnResult(0, null, null, result);
		}
	}

	private final void verifyCardList(String[] idList) {
		boolean result = false;

		// Scripts run from index 2 onward, and the first failing script stops the loop. With two
		// or fewer entries no script runs, result stays false, and code 8 is reported.
		for (int i = 2; i < idList.length; i++) {
			result = PbocProcessor.executeScript(idList[i]);
			if (result == false) {
				break;
			}
		}
		if (result == true) {
			// The same code is passed to the device's sign status before the callback fires.
			setStatus(0);
			mReurnResultInfterface.returnResult(0, null, null, null);
		} else {
			setStatus(8);
			mReurnResultInfterface.returnResult(8, null, null, null);
		}
	}

	private final void buildTransactionData(String transactionUrl) {
		String tlv = "";
		HashMap<String, String> map;
		boolean result = true;

		// The tags are appended as TLV text in this fixed order. A null map gives code 8;
		// otherwise the TLV string is the second payload, next to resultText.
		map = PbocProcessor.issuerAuthorize(transactionUrl);
		if (map != null) {
			tlv += HexUtil.tlv("9F26", map.get("9F26"));
			tlv += HexUtil.tlv("9F27", map.get("9F27"));
			tlv += HexUtil.tlv("9F10", map.get("9F10"));
			tlv += HexUtil.tlv("9F37", map.get("9F37"));
			tlv += HexUtil.tlv("9F36", map.get("9F36"));
			tlv += HexUtil.tlv("95", map.get("95"));
			tlv += HexUtil.tlv("9A", map.get("9A"));
			tlv += HexUtil.tlv("9C", map.get("9C"));
			tlv += HexUtil.tlv("9F02", map.get("9F02"));
			tlv += HexUtil.tlv("5F2A", map.get("5F2A"));
			tlv += HexUtil.tlv("82", map.get("82"));
			tlv += HexUtil.tlv("9F1A", map.get("9F1A"));
			tlv += HexUtil.tlv("9F33", map.get("9F33"));
			tlv += HexUtil.tlv("9F34", map.get("9F34"));
			tlv += HexUtil.tlv("9F35", map.get("9F35"));
			tlv += HexUtil.tlv("84", map.get("84"));
			tlv += HexUtil.tlv("9F09", map.get("9F09"));
			tlv += HexUtil.tlv("9F63", map.get("9F63"));
			tlv += HexUtil.tlv("9F1E", map.get("9F1E"));
			tlv += HexUtil.tlv("9F03", map.get("9F03"));
			tlv += HexUtil.tlv("5F24", map.get("5F24"));
			tlv += HexUtil.tlv("5F34", map.get("5F34"));
		} else {
			result = false;
		}
		if (result == true) {
			mReurnResultInfterface.returnResult(0, resultText, tlv, null);
		} else {
			mReurnResultInfterface.returnResult(8, null, null, null);
		}
	}

	private final void reportCardInfo(boolean needVerify) {
		apduProvider.setDeviceHandle(hbdev);

		// When no verification is needed, the key B file is selected and its status checked first;
		// with needVerify set, the balance is read directly.
		if (!needVerify) {

			int nResult = apduProvider.selectFileByName(hbdev, CardState.keyHexB, signBuffer);
			if (nResult == 0) {
				lastCheckResult = 1;
			}

			nResult = readFileStatusCode();

			if (nResult != 0) {
				mReurnResultInfterface.returnResult(8, null, null, null);
				return;
			}
		}

		String xml = PbocProcessor.getBalance(needVerify);
		if (xml != null) {
			mReurnResultInfterface.returnResult(0, xml, null, null);
		} else {
			mReurnResultInfterface.returnResult(8, null, null, null);
		}

	}

	/**
	 * Selects key A (keyType 0) or key B (any other keyType) unless it is already the selected one.
	 */
	private final boolean switchKeyType(int keyType) {
		boolean ret = true;
		// Only 0 and 1 are ever cached. For example, with lastCheckResult at 1 and keyType 2, key
		// B is selected again even though it is already current. A failed select leaves
		// lastCheckResult unchanged and returns false.
		if (lastCheckResult != keyType) {
			if (keyType == 0) {
				int nResult = apduProvider.selectFileByName(hbdev, CardState.keyHexA, signBuffer);
				if (nResult == 0) {
					lastCheckResult = 0;
				} else {
					ret = false;
				}
			} else {
				int nResult = apduProvider.selectFileByName(hbdev, CardState.keyHexB, signBuffer);
				if (nResult == 0) {
					lastCheckResult = 1;
				} else {
					ret = false;
				}
			}
		}
		return ret;
	}

	private final static void setStatus(int status) {
		DataBuffer data = new DataBuffer();

		apduProvider.getSignStatus(status, data);
	}

	private final static int readFileStatusCode() {
		// A fresh buffer is made on each call, and only the status code is returned.
		DataBuffer signBuffer = new DataBuffer();

		int nResult = apduProvider.readFileStatus(signBuffer);

		return nResult;
	}

	private final void writeKey(String keyInfo) {
		int nResult = apduProvider.selectFileByName(hbdev, CardState.keyHexB, signBuffer);
		if (nResult == 0) {
			lastCheckResult = 1;
		}

		nResult = readFileStatusCode();
	
		if (nResult != 0) {
			mReurnResultInfterface.returnResult(8, null, null, null);
			return;
		}

		new DataBuffer();
		// The key is written only after the key B status check passes, and this call's return code
		// alone decides between 0 and 8.
		int nRet = apduProvider.writeKeyHex(keyInfo);

		if (nRet == 0) {
			mReurnResultInfterface.returnResult(0, null, null, null);
		} else {
			mReurnResultInfterface.returnResult(8, null, null, null);
		}
	}

	private final void reportCardData(boolean needVerify) {

		apduProvider.setDeviceHandle(hbdev);

		// This is the same precheck as in reportCardInfo; on success, the e-cash detail XML is
		// sent as the first payload.
		if (!needVerify) {

			int nResult = apduProvider.selectFileByName(hbdev, CardState.keyHexB, signBuffer);
			if (nResult == 0) {
				lastCheckResult = 1;
			}

			nResult = readFileStatusCode();
			if (nResult != 0) {
				mReurnResultInfterface.returnResult(8, null, null, null);
				return;
			}
		}

		String xml = PbocProcessor.getEcashDetailInfo();
		if (xml != null) {
			mReurnResultInfterface.returnResult(0, xml, null, null);

		} else {
			mReurnResultInfterface.returnResult(8, null, null, null);

		}
	}

	private final void startTimeout() {
		if (!checkServiceState()) {
			return;
		}

		if (apduProvider.isInitialized()) {
			// TimeoutTask reports code 8 after 5000 ms unless it is removed from connectHandler
			// first.
			connectHandler.postDelayed(timeoutTask, 5000);
		} else {
			mReurnResultInfterface.returnResult(8, null, null, null);

		}
	}

	private final void checkReady() {
		int nRet;

		if (!checkServiceState()) {
			return;
		}

		new DataBuffer();
		// The file with id 0xADF1 must be selected before checkReadyStatus is called; a failure at
		// either step reports 8.
		nRet = apduProvider.selectFileById(hbdev, 0xADF1);
		if (nRet == 0) {
			nRet = apduProvider.checkReadyStatus();
			if (nRet == 0) {
				mReurnResultInfterface.returnResult(0, null, null, null);

			} else {
				mReurnResultInfterface.returnResult(8, null, null, null);
			}
		} else {
			mReurnResultInfterface.returnResult(8, null, null, null);
		}
	}

	private final boolean signLogin() {
		int nRet;
		boolean signResult;

		// This is the same signing step as at the end of authorizeWithSign, but the result is
		// returned instead of reported, with stepErrorCode set to 8 on failure.
		nRet = apduProvider.sendRawCommand(hbdev, hbkeyinfo.keyCommand, signBuffer);

		Logger2.error(TAG, "signForLoginAuthorize() nRet=" + nRet);

		if (nRet != 0) {
			stepErrorCode = 8;
			signResult = false;
		} else {
			signedData = HexUtil.toHex(signBuffer.buffer, signBuffer.dataLength);
			signResult = true;
		}

		return signResult;
	}

	private void readEcashResult() {
		boolean result;
		apduProvider.setDeviceHandle(hbdev);

		EcashResult data = new EcashResult();
		String xml = PbocProcessor.readEcashDetails(data);

		result = xml != null;
		if (result) {
			// On success, data.data and data.signature fill the first two payloads and the XML
			// fills the third.
			mReurnResultInfterface.returnResult(0, data.data, data.signature, xml);
		} else {
			mReurnResultInfterface.returnResult(8, null, null, null);
		}
	}

	private void checkSession() {
		int nRet;
		DataBuffer data = new DataBuffer();
		nRet = apduProvider.checkSessionState(data);

		if (nRet != 0) {
			mReurnResultInfterface.returnResult(8, null, null, null);
		} else {
			mReurnResultInfterface.returnResult(0, null, null, null);
		}
	}
	

	@Override
	protected final void reportResultText(int code, String text) {
		// Removing signTask keeps a pending signing post from running after a result has already
		// been reported.
		if (signTask != null) {
			signHandler.removeCallbacks(signTask);
		}

		if (code == 0) {
			mReurnResultInfterface.returnResult(code, certHex, signedData, null);
		} else if (code == 3) {
			// Code 3 carries retryCount as decimal text; for example, 2 becomes "2".
			mReurnResultInfterface.returnResult(code, null, null, Integer.toString(retryCount, 10));
		} else {
			mReurnResultInfterface.returnResult(code, null, null, null);
		}
	}

	@Override
	public void initialize(Context context) {
		super.initialize(context);
		// The PbocProcessor instance is not stored; the other methods here call PbocProcessor's
		// static methods.
		new PbocProcessor(0, context);
	}

	private void checkPinState()
	{
		int nRet;
		DataBuffer data = new DataBuffer();

		nRet = apduProvider.getPinState(data);

		if(nRet!=0)
		{
			mReurnResultInfterface.returnResult(8,null,null,null);

		}
		else
		{

			mReurnResultInfterface.returnResult(0,null,null,null);
		}
	}

	/**
	 * Code 13 is posted to the result handler; every other code goes straight to the callback.
	 */
	@Override
	protected final void reportStep(int resultCode, Object extra) {

		if (resultCode == 13) {
			// The extra is not passed on, so ResultHandler2's code 13 case reports no retry count.
			resultHandler.sendEmptyMessage(13);
		} else {
			mReurnResultInfterface.returnResult(resultCode, "", "", null);
		}
	}

}
