/*
 * Adapts one native keyboard to CKeyboardInterface for the web bridge. The constructor names a
 * CAttributeSet, builds a CKeyboard and keeps the CKbdJniLib that onInitialize returns. Most
 * methods forward straight to that library object. Showing and dismissing go through CKeyboard on
 * the current activity's UI thread. The state callback is passed to CKeyboard together with the
 * page function name.
 */
package cn.zalreria.iprotect;

import android.content.Context;

import cn.zalreria.iprotect.callback.CWebStateCallback;
import cn.zalreria.iprotect.plugin.CKbdJniLib;
import cn.zalreria.iprotect.utils.ActivityUtils;

/**
 * CWebView软键盘
 *
 */
class CWebKeyboard implements CKeyboardInterface {
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 软键盘对象
	 */
	CKeyboard cKeyboard;
	/**
	 * CKbdJniLib对象
	 */
	private CKbdJniLib cKbdJniLib = null;
	/**
	 * CAttributeSet对象
	 */
	private CAttributeSet attrSet;
	
	/**
	 * 弹出模式
	 */
	private boolean popMode = true;
	/**
	 * 是否初始化
	 */
	private boolean initial = false;
	/**
	 * Web状态回调对象
	 */
	private CWebStateCallback webStateCallback;
	/**
	 * 软键盘名称
	 */
	private String keyboardName;
	/**
	 * 屏蔽字符
	 */
	private char maskChar = '*';
	
	/**
	 * 构造方法
	 * @param context 上下文对象
	 *  @param keyboardName 键盘名称
	 */
	public CWebKeyboard(Context context,String keyboardName) {
		this.context = context;
		attrSet = new CAttributeSet();
		attrSet.name = keyboardName;
		cKeyboard = new CKeyboard(context);
		// cKbdJniLib is assigned only here, and most methods below call through it.
		cKbdJniLib = cKeyboard.onInitialize(attrSet);
	}

	@Override
	public void clear() {
		cKbdJniLib.clearPlaintext();
	}
	
	@Override
	public void destroy() {
		cKeyboard.destroy();
	}

	@Override
	public char getComplexDegree() {
		return cKbdJniLib.getComplexDegree();
	}

	@Override
	public byte[] getEncryptedPinCode() {
		return cKbdJniLib.getEncryptedPinCode();
	}

	@Override
	public short getLength() {
		return cKbdJniLib.getPlaitextLen();
	}

	@Override
	public char getMaskChar() {
		
		return 0;
	}

	@Override
	public String getMeasureValue() {
		return cKbdJniLib.getMeasureValue();
	}

	@Override
	public String getPinValue(String inputData) {
		return cKbdJniLib.getPinCiphertext(inputData);
	}

	@Override
	public String getValue(String inputData) {
		return cKbdJniLib.getCiphertext(inputData); 
	}
	
	@Override
	public long getVersion() {
		
		return cKbdJniLib.getVersion();
	}

	public void hideCKeyboard() {
		// Posted to the UI thread because bridge calls arrive on another thread, so the dismiss
		// happens after this returns.
		ActivityUtils.getCurrentActivity(context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				cKeyboard.dismiss();
			}
		});
	}

	@Override
	public String lastError() {
		
		return cKbdJniLib.lastError();
	}

	@Override
	public boolean publicKeyAppBlob(String arg0) {
		
		return cKbdJniLib.publicKeyAppBlob(arg0);
	}

	@Override
	public boolean publicKeyAppDER(String arg0) {
		return cKbdJniLib.publicKeyAppDER(arg0);
	}

	@Override
	public boolean publicKeyAppModulus(String arg0) {
		return cKbdJniLib.publicKeyAppModulus(arg0);
	}

	@Override
	public boolean publicKeyBlob(String arg0) {
		return cKbdJniLib.publicKeyBlob(arg0);
	}

	@Override
	public boolean publicKeyDER(String arg0) {
		return cKbdJniLib.publicKeyDER(arg0);
	}

	@Override
	public boolean publicKeyECC(String arg0, String arg1) {
		
		return cKbdJniLib.publicKeyECC(arg0,arg1);
	}

	@Override
	public boolean publicKeyModulus(String arg0) {
		
		return cKbdJniLib.publicKeyModulus(arg0);
	}

	@Override
	public void setAccepts(String arg0) {
		
		cKbdJniLib.setAccepts(arg0);
	}

	@Override
	public void setAccessibility(boolean arg0) {
		
		
	}

	@Override
	public void setAlgorithmCode(String arg0) {
		
		cKbdJniLib.setAlgorithmCode(arg0);
	}

	@Override
	public boolean setBEEBStyle(short arg0, short arg1) {
		return cKbdJniLib.setBEEBStyle(arg0, arg1);
	}

	@Override
	public void setCalcFactor(String arg0) {
		
		cKbdJniLib.setCalcFactor(arg0);
	}

	@Override
	public void setChallengeCode(byte[] arg0) {
		
		cKbdJniLib.setChallengeCode(arg0);
	}

	@Override
	public void setConfirmStyle(short arg0) {
		
		cKbdJniLib.setConfirmStyle(arg0);
	}

	@Override
	public void setContentType(int arg0) {
		
		cKbdJniLib.setContentType(arg0);
	}

	@Override
	public void setDarkMode(boolean arg0) {
		
		cKbdJniLib.setDarkMode(arg0);
	}

	@Override
	public void setDictionaryFilter(String arg0) {
		
		cKbdJniLib.setDictionaryFilter(arg0);
	}
	
	@Override
	public void setDictionaryFilter(String arg0, int arg1) {
		
		cKbdJniLib.setDictionaryFilter(arg0,arg1);
	}

	@Override
	public void setFinishMode(short arg0) {
		cKbdJniLib.setFinishMode(arg0); 
	}

	@Override
	public boolean setHashAlgorithm(String algorithm) {
		return cKbdJniLib.setHashAlgorithm(algorithm);
	}

	@Override
	public void setHashRandom(String random) {
		cKbdJniLib.setHashRandom(random);

	}

	@Override
	public void setKbdRandom(boolean arg0) {
		cKbdJniLib.setKbdRandom(arg0);
	}

	@Override
	public void setMaskChar(char arg0) {
		// Kept only in this object; it is not forwarded to the native library.
		maskChar = arg0;
	}

	@Override
	public void setMaxLength(short arg0) {
		
		cKbdJniLib.setMaxLength(arg0);
	}

	@Override
	public void setMinLength(short arg0) {
		
		cKbdJniLib.setMinLength(arg0);
	}

	@Override
	public void setMode(short arg0) {
		
		cKbdJniLib.setMode(arg0);
	}

	@Override
	public void setSoftkbdMode(short arg0) {
		cKbdJniLib.setKbdMode(arg0);
	}
 
	@Override
	public void setSoftkbdStype(short arg0) {
		cKbdJniLib.setKbdStyle(arg0);
	}

	@Override
	public void setSoftkbdType(short arg0) {
		
		cKbdJniLib.setKbdType(arg0);
		// Type 1 also turns on pop mode in the library; other types leave pop mode as it was.
		if(arg0 == 1){
			cKbdJniLib.setPopMode(true);
		}
	}

	public void setStateCallback(CWebStateCallback arg0,String funcName) {
		// The callback is kept here and also handed to CKeyboard with the page function name that
		// the bridge's relay receives.
		this.webStateCallback = arg0; 
		cKeyboard.setCWebCallback(arg0, funcName);
	}

	@Override
	public void setSwitchMode(short arg0) {
		cKbdJniLib.setSwitchMode(arg0);
	}
	

	@Override
	public void setZoomOut(float arg0, float arg1) {
	}
	
	@Override
	public void switchLogo(short arg0) {
		
		cKbdJniLib.switchLogo(arg0);
	}
	
	@Override
	public short verify() {
		
		return cKbdJniLib.verify();
	}


	public void setVibrator(boolean b) {
		// Written to the attribute set as well as to the library, so both hold the same vibration
		// setting.
		attrSet.kbdVibrator = b;
		cKbdJniLib.setKbdVibrator(b);
	}


	public void showCKeyboard() {

		// Same UI-thread posting as hideCKeyboard, so the keyboard appears after this returns.
		ActivityUtils.getCurrentActivity(context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cKeyboard.show();
			}
		});
	}


}
