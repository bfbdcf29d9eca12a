/*
 * Wraps one native keyboard session behind an integer handle. The constructor asks the native
 * library for a handle. Every instance method then passes that handle, with its own arguments, to
 * a matching private native method and returns the native result unchanged. The static initializer
 * loads the library named by CBuildConfig.loadLibraryName before any of these calls can run.
 * Surface lifecycle calls for the main, input, pop and pop-top views, input rules, key material
 * and result getters all share that one handle. The static root check starts a su process and does
 * not use a session.
 */
package cn.zalreria.iprotect.plugin;

import cn.zalreria.iprotect.utils.CBuildConfig;

import java.io.DataOutputStream;

public class CKbdJniLib {
	/**
	 * Holds -1 until the constructor stores what createNativeSession returned; every forwarding
	 * method passes this value, so it must not be changed while the session is in use.
	 */
	public int  kbd_handle = -1;
	/**
	 * Stores the name that was passed to createNativeSession; nothing in this class reads it back.
	 */
	public String kbd_name = null;
	/**
	 * Becomes true on the first setSurfaceCreated, before the native call, and is never set back
	 * to false in this class.
	 */
	public boolean isInitialized = false;
	
    static {
        // Runs once when the class is first initialized, so the library is loaded before the
        // constructor makes its first native call; if loading fails, the error is thrown from
        // class initialization.
        System.loadLibrary(CBuildConfig.loadLibraryName);
    }
    
	/**
	 * The native call runs before kbd_name is assigned, and whatever int it returns becomes the
	 * handle for every later call, including destroy.
	 */
	public CKbdJniLib(String name)
	{
		kbd_handle = createNativeSession(name);
		kbd_name = name;
	}

	/**
	 * Releases the native session for kbd_handle; the field keeps its value, so this instance must
	 * not be used for further native calls afterward.
	 */
	public void destroy()
	{
		destroyNativeSession(kbd_handle);
	}
	
	
	public int getNativeHandle()
	{
		return kbd_handle;
	}
	
    /**
     * Starts su, writes "exit" to its standard input and waits for it to end; the result is true
     * only when the exit code is 0. Any exception while starting, writing or waiting leaves the
     * result false. Being static synchronized, it lets only one caller run su at a time across all
     * instances. The finally block closes the stream and destroys the process, and only prints
     * errors raised there.
     */
    private static synchronized boolean checkRoot() {
        boolean ret = false;
        Process process = null;
        DataOutputStream os = null;
        try{
        	process = Runtime.getRuntime().exec("su");
        	os = new DataOutputStream(process.getOutputStream());
        	// The newline makes the shell run exit, so the process ends and waitFor can return.
        	os.writeBytes("exit\n");
        	os.flush();
        	// Blocks the calling thread until the su process terminates.
        	int exitValue = process.waitFor();
        	if(exitValue == 0){
        		ret = true;
        	}
        }catch (Exception e){
        	// su unavailable or failed: treated as not rooted
        }finally{
        	try{
        		if (os != null) {
              		os.close();
              	}
              	process.destroy();
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return ret; 
    }
    
    /**
     * Runs a new su process on every call; the result is not cached.
     */
    public static boolean isRoot() {
    	return checkRoot();
    }
    
    /**
     * Sets the flag first, so it is true even if the native call then fails.
     */
    public void setSurfaceCreated() {
    	isInitialized = true;
    	setNativeSurfaceCreated(kbd_handle);
    }
    /**
     * Passes the three ints in the same order; their meaning is fixed on the native side.
     */
    public void setSurfaceChanged(int arg1, int arg2, int arg3) {
    	setNativeSurfaceChanged(kbd_handle, arg1, arg2, arg3);
    }
    public void setConfirmStyle(short  confirmStyle) {
    	setNativeConfirmStyle(kbd_handle, confirmStyle);
    }
    public void setDrawFrame() {
    	setNativeDrawFrame(kbd_handle);
    }
    public void setInputSurfaceCreated() {
    	setNativeInputSurfaceCreated(kbd_handle);
    }
    public void setInputSurfaceChanged(int arg1, int arg2) {
		setNativeInputSurfaceChanged(kbd_handle, arg1, arg2);
    }
    public void setInputDrawFrame() {
    	setNativeInputDrawFrame(kbd_handle);
    }
    public void setPopSurfaceCreated() {
    	setNativePopSurfaceCreated(kbd_handle);
    }
    public void setPopSurfaceChanged(int arg1, int arg2) {
		setNativePopSurfaceChanged(kbd_handle, arg1, arg2);
    }
    /**
     * confirmed reaches the native method as its isShow parameter.
     */
    public void setPopDrawFrame(boolean confirmed) {
    	setNativePopDrawFrame(kbd_handle, confirmed);
    }
    public void setPopTopSurfaceCreated() {
    	setNativePopTopSurfaceCreated(kbd_handle);
    }
    public void setPopTopSurfaceChanged(int arg1, int arg2) {
		setNativePopTopSurfaceChanged(kbd_handle, arg1, arg2);
    }
    public void setPopTopDrawFrame() {
    	setNativePopTopDrawFrame(kbd_handle);
    }
    public void setSurfaceClose() {
    	setNativeSurfaceClose(kbd_handle);
    }

    public void setKbdStyle(short arg) {
    	setNativeKbdStyle(kbd_handle, arg);
    }
    
    public void setKbdType(short arg) {
    	setNativeKbdType(kbd_handle, arg);
    }
    
    public void setFinishMode(short mode){
    	setNativeFinishMode(kbd_handle, mode);
    }
    
    public void setContentType(int arg) {
    	setNativeContentType(kbd_handle, arg);
    }
    
    public void setAccepts(String arg) {
    	setNativeAccepts(kbd_handle, arg);
    }
    
    public void setMaxLength(short arg) {
    	setNativeMaxLength(kbd_handle, arg);
    }
    
    public void setMinLength(short arg) {
    	setNativeMinLength(kbd_handle, arg);
    }
    
    public void setKbdRandom(boolean arg) {
    	setNativeKbdRandom(kbd_handle, arg);
    }
    
    public void setKbdRandomType(short arg) {
    	setNativeKbdRandomType(kbd_handle, arg);
    }
    
    public void setSwitchMode(short arg) {
    	setNativeSwitchMode(kbd_handle, arg);
    }
    
    public void setKbdMode(short arg) {
    	setNativeKbdMode(kbd_handle, arg);
    }
    
    public void switchLogo(short enable) {
    	switchNativeLogo(kbd_handle, enable);
    }
    public void setMode(short arg) {
    	setNativeMode(kbd_handle, arg);
    }
    
    public void setPopMode(boolean popmode) {
    	setNativePopMode(kbd_handle, popmode);
    }
    
    public void setDarkMode(boolean enable) {
    	setNativeDarkMode(kbd_handle, enable);
    }
    
    /**
     * Sends one pointer position and returns the native int as is; the Java side does not
     * interpret it.
     */
    public int touchEvent(int pointerID, float x, float y) {
    	return setNativeTouchPos(kbd_handle, pointerID, x, y);
    }
    
    public void setKbdVibrator(boolean arg) {
    	setNativeKbdVibrator(kbd_handle, arg);
    }
    
    public boolean getKbdVibrator() {
    	return getNativeKbdVibrator(kbd_handle);
    }
    
	/**
	 * Delegates with a length of 0; the two-argument overload passes the caller's length instead.
	 */
	public void setDictionaryFilter(String arg1) {
		setNativeDictionaryFilter(kbd_handle, arg1, 0);
	}
    
	public void setDictionaryFilter(String arg1, int length) {
		setNativeDictionaryFilter(kbd_handle, arg1, length);
	}
	
	public void setCalcFactor(String arg1) {
		setNativeKbdFactor(kbd_handle, arg1);
	}
    
	//取密文
	public String getCiphertext(String pubKey) {
		return getNativeContent(kbd_handle, pubKey);
	}
	
	//加密PIN
	public String getPinCiphertext(String pubKey) {
		return getNativePinContent(kbd_handle, pubKey);
	}
	
	//取明文长度
	public short getPlaitextLen() {
		return getNativeContentLen(kbd_handle);
	}
	
	//取复杂度
	public char getComplexDegree() {
		return getNativeDegree(kbd_handle);
	}
	
	//取版本
	public long getVersion() {
		return getNativeVersion(kbd_handle);
	}

	public int clearPlaintext() {
		return clearNativePlaintext(kbd_handle);
	}
	
	public short verify() {
		return getNativeVerify(kbd_handle);
	}
	
	public short getEncryptType() {
		return getNativeEncryptType(kbd_handle);
	}
    
	public String lastError() {
		return getNativeLastError(kbd_handle);
	}

	public String[] getStringMessages() {
		return getNativeMessages();
	}
	
	public String getMeasureValue() {
		return getNativeMeasureValue(kbd_handle);
	}
	
	public void setChallengeCode(byte[] code) {
		setNativeChallengeCode(kbd_handle, code);
	}
	
	public void setAlgorithmCode(String code) {
		setNativeAlgorithmCode(kbd_handle, code);
	}
	
	public byte[] getEncryptedPinCode() {
		return getNativeEncryptedPinCode(kbd_handle);
	}
	
	public short getHeightType() {
		return getNativeHeightType();
	}
	
	/**
	 * Returns the native boolean directly; no argument is checked in Java.
	 */
	public boolean setBEEBStyle(short exponent, short power) {
		return setNativeBEEBStyle(kbd_handle, exponent, power);
	}
	
	
	/**
	 * Maps the name to a native code, ignoring case: MD5 gives 1, SHA1 gives 2 and SHA256 gives 3.
	 * Null, empty or any other name returns false and makes no native call. For example, "sha256"
	 * sends 3 and returns true, while "SHA-256" returns false because the hyphen matches no
	 * branch.
	 */
	public boolean setHashAlgorithm(String algorithm) {
		if (algorithm == null || algorithm.length() == 0)
			return false;
		if (algorithm.equalsIgnoreCase("MD5"))
			setNativeHashAlgorithm(kbd_handle, 1);
		else if (algorithm.equalsIgnoreCase("SHA1"))
			setNativeHashAlgorithm(kbd_handle, 2);
		else if (algorithm.equalsIgnoreCase("SHA256"))
			setNativeHashAlgorithm(kbd_handle, 3);
		else
			return false;
		return true;
	}
	
	public void setHashRandom(String randomStr) {
		setNativeHashRandom(kbd_handle, randomStr);
	}
	

	/**
	 * Each publicKey method passes its key text unchanged and returns the native success flag; the
	 * publicKeyApp variants reach separate native setters.
	 */
	public boolean publicKeyModulus(String modulus) {
	     return setNativePublicKeyModulus(kbd_handle, modulus);
	}
	
	public boolean publicKeyBlob(String keyBlob) {
		return setNativePublicKeyBlob(kbd_handle, keyBlob);
	}
	
	public boolean publicKeyDER(String keyDER) {
		 return setNativePublicKeyDER(kbd_handle, keyDER);
	}
	  
	/**
	 * Both ECC coordinates go to a single native call, so they are set together.
	 */
	public boolean publicKeyECC(String publicKeyX, String publicKeyY) {
		return setNativePublicKeyECC(kbd_handle, publicKeyX, publicKeyY);
	}

    public boolean publicKeyAppModulus(String modulus) {
    	return setNativePublicKeyAppModulus(kbd_handle, modulus);
	}
	
    public boolean publicKeyAppBlob(String keyBlob) {
    	return setNativePublicKeyAppBlob(kbd_handle, keyBlob);
	}
	
    public boolean publicKeyAppDER(String keyDER) {
    	return setNativePublicKeyAppDER(kbd_handle, keyDER);
	}

	/**
	 * Declarations bound to the loaded library. Apart from createNativeSession, getNativeMessages
	 * and getNativeHeightType, each takes the session handle as its first argument.
	 */
	private native int createNativeSession(String path);
	private native void destroyNativeSession(int handle);
    private native void setNativeSurfaceCreated(int handle);
    private native void setNativeSurfaceChanged(int handle, int arg1, int arg2, int arg3);
    private native void setNativeConfirmStyle(int handle, short arg);
    private native void setNativeSurfaceClose(int handle);
    private native void setNativeDrawFrame(int handle);
    private native void setNativeInputSurfaceCreated(int handle);
    private native void setNativeInputSurfaceChanged(int handle, int arg1, int arg2);
    private native void setNativeInputDrawFrame(int handle);
    private native void setNativePopSurfaceCreated(int handle);
    private native void setNativePopSurfaceChanged(int handle, int arg1, int arg2);
    private native void setNativePopDrawFrame(int handle, boolean isShow);
    private native void setNativePopTopSurfaceCreated(int handle);
    private native void setNativePopTopSurfaceChanged(int handle, int arg1, int arg2);
    private native void setNativePopTopDrawFrame(int handle);
    private native void setNativeKbdStyle(int handle, short arg);
    private native void setNativeKbdType(int handle, short arg);
    private native void setNativeFinishMode(int handle, short arg);
    private native void setNativeContentType(int handle, int arg);
    private native void setNativeAccepts(int handle, String arg);
    private native void setNativeMaxLength(int handle, short arg);
    private native void setNativeMinLength(int handle, short arg);
    private native void setNativeKbdRandom(int handle, boolean arg);
    private native void setNativeKbdRandomType(int handle, short arg);
    private native void setNativeSwitchMode(int handle, short arg);
    private native void setNativeKbdMode(int handle, short arg);
    private native void setNativeMode(int handle, short arg);
    private native void setNativePopMode(int handle, boolean arg);
    private native void setNativeDarkMode(int handle, boolean arg);
    
    private native int setNativeTouchPos(int handle, int pointerID, float x, float y);
    
    private native void setNativeKbdVibrator(int handle, boolean arg);
    
    private native String getNativeContent(int handle, String pubKey);
    private native String getNativePinContent(int handle, String pubKey);
    private native short getNativeContentLen(int handle);
    private native char getNativeDegree(int handle);
    private native int clearNativePlaintext(int handle);
    private native short getNativeVerify(int handle);
    private native short getNativeEncryptType(int handle);
    private native String getNativeLastError(int handle);
    /**
     * Takes no handle, so its result does not depend on which session calls it.
     */
    private native String[] getNativeMessages();
	private native boolean getNativeKbdVibrator(int handle);
	private native long getNativeVersion(int handle);
	private native void setNativeDictionaryFilter(int handle, String arg1, int length);
	private native void setNativeKbdFactor(int handle, String arg1);
	private native String getNativeMeasureValue(int handle);

    private native void setNativeChallengeCode(int handle, byte[] code);
    private native void setNativeAlgorithmCode(int handle, String code);
    private native byte[] getNativeEncryptedPinCode(int handle);
    /**
     * Like getNativeMessages, this is called without the session handle.
     */
    private native short getNativeHeightType();
    private native boolean setNativeBEEBStyle(int handle, short exponent, short power);
    private native void setNativeHashAlgorithm(int handle, int arg);
    private native void setNativeHashRandom(int handle, String randomStr);
    private native boolean setNativePublicKeyECC(int handle, String publicKeyX, String publicKeyY);
    private native boolean setNativePublicKeyModulus(int handle, String modulus);
    private native boolean setNativePublicKeyBlob(int handle, String keyBlob);
    private native boolean setNativePublicKeyDER(int handle, String keyDER);
    private native boolean setNativePublicKeyAppModulus(int handle, String modulus);
	private native boolean setNativePublicKeyAppBlob(int handle, String keyBlob);
	private native boolean setNativePublicKeyAppDER(int handle, String keyDER);
	private native void switchNativeLogo(int handle, short isEnable);
}
