/*
 * Connects one named native keyboard session to the app's screens. The constructor creates a
 * CKbdJniLib at once. initCSoftKeyBoard copies a CEditTextAttrSet into that session and sets the
 * initial flag. openCKbd then starts CKbdActivity with those settings packed into a Bundle and
 * registers a CKeyBoardReceiver for replies. Broadcasts in both directions use local actions
 * ending in "_" plus the native handle, so each carries this keyboard's own handle. Many getters
 * and setters do nothing, or return a default, until initialization has succeeded; others always
 * forward to the native session. closeCKbd broadcasts a close command and unregisters the
 * receiver, and destroy frees the native session.
 */
package cn.zalreria.iprotect.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class CKeyBoard {

	/**
	 * Starts null and is set only by initCSoftKeyBoard; createKbdAttrSet, getMaskChar,
	 * setMaskChar, setVibrator and setZoomOut read it unguarded, so they need that call first.
	 */
	private CEditTextAttrSet attrSet;
    private Context context;
    /**
     * Action prefix for commands sent to the keyboard activity; closeCKbd appends "_" and the
     * handle.
     */
    private String CKBD_RECEIVED = "CKBD.ACTION_EDIT.HANDLE";
    /**
     * Package-private so CKeyBoardReceiver can build the same action string as onStartActivity and
     * getReceiverAction.
     */
    String CET_RECEIVED = "CET.ACTION_EDIT.HANDLE";
    CKbdJniLib ckbd = null;
    /**
     * Defaults to true and changes only through setPopMode; createKbdAttrSet sends it to the
     * activity as "popMode".
     */
    private boolean popMode = true;
    private CKeyBoardReceiver infoReceiver = null;
    /**
     * Becomes true once initCSoftKeyBoard gets a non-null attribute set, and is never reset.
     */
    private boolean initial = false;

    /**
     * The native session is created here, before any settings are applied.
     */
    public CKeyBoard(Context paramContext, String paramString) {
        this.context = paramContext;
        this.cKbdName = paramString;
        this.ckbd = new CKbdJniLib(paramString);
    }

    String cKbdName = null;
    CKeyBoardStateInterface ckbdStateInterface = null;
    String ckbdStateFuncName = null;

    /**
     * Clearing the field lets a later onStartActivity register again; a second call does nothing
     * because of the null check.
     */
    final void onCloseActivity() 
    {
    	if (infoReceiver != null)
    	{
    		
    		LocalBroadcastManager.getInstance(context).unregisterReceiver(infoReceiver);
    		infoReceiver = null;
    	}
    }

	/**
	 * Keeps at most one receiver registered; while one exists, further calls do nothing.
	 */
	final void onStartActivity() 
    {
    	if (infoReceiver == null)
    	{            
    		String str = CET_RECEIVED + "_" + ckbd.getNativeHandle();
        	infoReceiver = new CKeyBoardReceiver(this);
    		IntentFilter infoFilter = new IntentFilter();
            infoFilter.addAction(str);
            LocalBroadcastManager.getInstance(context).registerReceiver(infoReceiver, infoFilter);    		
    	}
    }

    /**
     * Packs the current settings under fixed keys for the keyboard activity; attrSet must be set,
     * and the name it carries is the one initCSoftKeyBoard copied in.
     */
    public Bundle createKbdAttrSet()
    {
        Bundle localBundle = new Bundle();
        localBundle.putString("cEditTextName", attrSet.name);
        localBundle.putBoolean("kbdVibrator", attrSet.kbdVibrator);
        // Turns the single mask char into a one-character string, e.g. '*' becomes "*".
        localBundle.putString("maskStr", new StringBuilder(String.valueOf(attrSet.maskChar)).toString());
        localBundle.putInt("textColor", attrSet.textColor);
        localBundle.putShort("softkbdView", attrSet.softkbdView);
        localBundle.putShort("softkbdType", attrSet.softkbdType);
        localBundle.putShort("finishMode", attrSet.finishMode);
        localBundle.putBoolean("popMode", popMode);
        localBundle.putBoolean("isZoomOut", attrSet.isZoomOut);
        localBundle.putFloat("zoomOutScaleX", attrSet.zoomOutScaleX);
        localBundle.putFloat("zoomOutScaleY", attrSet.zoomOutScaleY);
        localBundle.putBoolean("clearWhenOnPause", attrSet.clearWhenOnPause);
        return localBundle;
    }

    public void clear()
    {
    	if (initial)
    		ckbd.clearPlaintext();
    }

    /**
     * Acts only after initialization: broadcasts the "close" command with this handle as the
     * CKbdHandle extra, then unregisters the receiver so no further replies arrive.
     */
    public void closeCKbd()
    {
    	if (initial) {
    		Intent localIntent = new Intent();
    		localIntent.setAction(CKBD_RECEIVED + "_" + ckbd.getNativeHandle());
    		localIntent.putExtra("CKbdHandle", ckbd.getNativeHandle());
    		localIntent.putExtra("CKbdCommand", "close");
    		LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    		onCloseActivity();
    	}
    }

    public void destroy()
    {
    	ckbd.destroy();
    }

    /**
     * Returns 0 until initialized; after that, it returns the native value.
     */
    public char getComplexDegree() {
    	char degree= 0;
    	
		if (initial)
			degree = ckbd.getComplexDegree();
		return degree;
	}

    /**
     * Returns null before initialization; afterward, the native byte array is returned as is.
     */
    public byte[] getEncryptedPinCode() {
    	if (initial)
    		return ckbd.getEncryptedPinCode();
    	return null;
    }

    /**
     * Returns 0 before initialization.
     */
    public short getLength()
    {
    	short arg = 0;
    	
    	if (initial)
    		arg = ckbd.getPlaitextLen();
        return arg;
    }

    public char getMaskChar()
    {
        return attrSet.maskChar;
    }

    public String getMeasureValue()
    {
        return this.ckbd.getMeasureValue();
    }

    /**
     * Returns null before initialization; afterward, the PIN ciphertext comes from the native
     * session.
     */
    public String getPinValue(String paramString)
    {
    	String	pinStr = null;

    	if (initial)
    		pinStr = ckbd.getPinCiphertext(paramString);
    	
        return pinStr;
    }

    /**
     * Matches the action that onStartActivity registers for, so a sender can reach this keyboard's
     * receiver.
     */
    public String getReceiverAction()
    {
        return CET_RECEIVED + "_" + ckbd.getNativeHandle();
    }

    /**
     * Returns null before initialization; afterward, it returns the native ciphertext for pubKey.
     */
    public String getValue(String pubKey)
    {
    	String	str = null;
    	
    	if (initial)
    		str = ckbd.getCiphertext(pubKey);
        return str;
    }

    public long getVersion()
    {
        long l = 0L;

        if (initial)
        	l = ckbd.getVersion();
        return l;
    }

    /**
     * With a null set it returns false and changes nothing. Otherwise it stores the set and
     * overwrites its name with this keyboard's name. It then forwards type, style, accepted
     * characters, length limits, randomness, content type and switch mode to the native session in
     * that order. softkbdMode 2 turns native pop mode off and sends keyboard mode 0; any other
     * value is sent unchanged. For example, softkbdMode 1 sends 1.
     */
    public boolean initCSoftKeyBoard(CEditTextAttrSet paramCEditTextAttrSet)
    {
        if (paramCEditTextAttrSet != null)
        {
        	this.attrSet = paramCEditTextAttrSet;
        	attrSet.name = this.cKbdName;
        	
            this.ckbd.setKbdType(paramCEditTextAttrSet.softkbdType);
            this.ckbd.setKbdStyle(paramCEditTextAttrSet.softkbdStype);
            this.ckbd.setAccepts(paramCEditTextAttrSet.accepts);
            this.ckbd.setMaxLength(paramCEditTextAttrSet.maxLength);
            this.ckbd.setMinLength(paramCEditTextAttrSet.minLength);
            this.ckbd.setKbdRandom(paramCEditTextAttrSet.kbdRandom);
            this.ckbd.setKbdRandomType(paramCEditTextAttrSet.kbdRandomType);
            this.ckbd.setContentType(paramCEditTextAttrSet.contentType);
            this.ckbd.setSwitchMode(paramCEditTextAttrSet.switchMode);
            if (attrSet.softkbdMode == 2) {
            	ckbd.setPopMode(false);
            	ckbd.setKbdMode((short)0);
            	
            } else
                this.ckbd.setKbdMode(attrSet.softkbdMode);
            initial = true;
            
           return true;
        }
        return false;
    }

    public String lastError()
    {
    	String	str = null;
    		if (initial)
    			str = this.ckbd.lastError();
    	    return str;
    }

    /**
     * The activity is started before the receiver is registered, and the Bundle reflects the
     * settings at this moment.
     */
    public void openCKbd()
    {
        if (initial)
        {
        	Intent localIntent = new Intent(context, CKbdActivity.class);
        	localIntent.putExtras(createKbdAttrSet());
            context.startActivity(localIntent);
            onStartActivity();
        }
    }
    
    /**
     * Not gated by initialization, but it still needs attrSet. The result comes back to
     * paramActivity through onActivityResult with paramInt as the request code.
     */
    public void openCkbdForPay(Activity paramActivity, int paramInt)
    {
        Intent localIntent = new Intent();
        localIntent.setClass(paramActivity, CKbdForPayActivity.class);
        localIntent.putExtras(createKbdAttrSet());
        paramActivity.startActivityForResult(localIntent, paramInt);
    }

    public boolean publicKeyAppBlob(String keyBlob) {
   	 boolean result = false;
   	 
   	 if (initial)
   		 result = ckbd.publicKeyAppBlob(keyBlob);
   	 return result;
   }
   
   public boolean publicKeyAppDER(String keyDER) {
   	 boolean result = false;
   	 
   	 if (initial)
   		 result = this.ckbd.publicKeyAppDER(keyDER);
   	 return result;
   }
   
   public boolean publicKeyAppModulus(String modulus) {
   	 boolean result = false;
   	 
   	 if (initial)
   		 result = ckbd.publicKeyAppModulus(modulus);
   	 return result;
   }
   
   public boolean publicKeyBlob(String keyBlob) {
   	 boolean result = false;
   	 
   	 if (initial)
   		 result = ckbd.publicKeyBlob(keyBlob);
   	 return result;
   }
   
   public boolean publicKeyDER(String keyDER) {
   	 boolean result = false;
   	 
   	 if (initial)
   		 result = ckbd.publicKeyDER(keyDER);
   	 return result;
   }

   /**
    * Unlike the other key setters here, this one calls the native session even before
    * initialization.
    */
   public boolean publicKeyECC(String publicKeyX, String publicKeyY) {
   	 boolean result = false;
   	 
   	 result = ckbd.publicKeyECC(publicKeyX, publicKeyY);
   	 return result;
   }
   
   public boolean publicKeyModulus(String modulus) {
   	 boolean result = false;
   	 
   	 if (initial)
   		 result = ckbd.publicKeyModulus(modulus);
   	 return result;
   }

    public void setAccepts(String accepts)
    {
        if (initial)
        	ckbd.setAccepts(accepts);
    }

    public void setAlgorithmCode(String randomStr) {
    	ckbd.setAlgorithmCode(randomStr);
    }

    public boolean setBEEBStyle(short exponent, short power) {
    	boolean result = false;
    	
    	if (initial)
    		result = ckbd.setBEEBStyle(exponent, power);
		return result;
	}

	public void setCalcFactor(String factor) {
		if (initial)
			ckbd.setCalcFactor(factor);
    }

    public void setChallengeCode(byte[] randomStr) {
    	if (initial)
    		ckbd.setChallengeCode(randomStr);
    }

    public void setConfirmStyle(short confirmStyle) {
    	ckbd.setConfirmStyle(confirmStyle);
    }

    public void setContentType(int contentType)
    {
        if (initial)
        	ckbd.setContentType(contentType);
    }

    public void setDictionaryFilter(String filterStr) {
    	ckbd.setDictionaryFilter(filterStr, 0);
    }

    public void setDictionaryFilter(String filterStr, int length) {
    	ckbd.setDictionaryFilter(filterStr, length);
    }

    /**
     * The attribute set is updated only after initialization, but the native session receives the
     * mode on every call.
     */
    public void setFinishMode(short finishMode) {
    	if (initial)
    		attrSet.finishMode = finishMode;
    	ckbd.setFinishMode(finishMode);
    }

    public boolean setHashAlgorithm(String algorithm) {
    	boolean result = false;
    	
    	if (initial)
    		result = ckbd.setHashAlgorithm(algorithm);
		return result;
    }

	public void setHashRandom(String  randomStr) {
		ckbd.setHashRandom(randomStr);
    }

    /**
     * Changes only the stored set, so it affects the next Bundle built by createKbdAttrSet.
     */
    public void setMaskChar(char paramChar)
    {
        this.attrSet.maskChar = paramChar;
    }

    public void setMaxLength(short maxLength)
    {
        if (initial)
        	ckbd.setMaxLength(maxLength);
    }

    public void setMinLength(short minLength)
    {
        if (initial)
        	ckbd.setMinLength(minLength);
    }

    public void setMode(short paramShort)
    {
        if (initial)
        	ckbd.setMode(paramShort);
    }

    /**
     * Stored for the next Bundle and also applied to the native session immediately, whether or
     * not initialization has happened.
     */
    public void setPopMode(boolean popMode)
    {
        this.popMode = popMode;
        ckbd.setPopMode(popMode);
    }

    /**
     * Uses the same mode-2 mapping as initCSoftKeyBoard; before initialization it does nothing.
     */
    public void setSoftkbdMode(short softkbdMode)
    {
        if (initial)
        {
            if (softkbdMode == 2)
            {
            	ckbd.setPopMode(false);
            	ckbd.setKbdMode((short)0);
            	return;
            }
            ckbd.setKbdMode(softkbdMode);
        }
    }

 
    public void setSoftkbdRandom(boolean paramBoolean)
    {
    	ckbd.setKbdRandom(paramBoolean);
    }

    public void setSoftkbdStyle(short softkbdStyle)
    {
        if (initial)
        	ckbd.setKbdStyle(softkbdStyle);
    }

    public void setSoftkbdType(short softkbdType)
    {
        if (initial)
        	ckbd.setKbdType(softkbdType);
    }

    /**
     * Only stored in the attribute set, so it takes effect the next time the keyboard is opened.
     */
    public void setSoftkbdView(short softkbdView)
    {
        if (initial)
        	attrSet.softkbdView = softkbdView;
    }

    public void setStateInterface(CKeyBoardStateInterface paramCKeyBoardStateInterface)
    {
        this.ckbdStateInterface = paramCKeyBoardStateInterface;
    }

    public void setSwitchMode(short switchMode)
    {
    	ckbd.setSwitchMode(switchMode);
    }


    /**
     * Updates both the stored set and the native session; attrSet must already be set.
     */
    public void setVibrator(boolean isEnabled) 
    {
    	attrSet.kbdVibrator = isEnabled;
    	ckbd.setKbdVibrator(isEnabled);
    }
    
    public void setWebViewStateFuncName(String ckbdStateFuncName) {
    	this.ckbdStateFuncName  = ckbdStateFuncName;
    }

    /**
     * Sets the zoom flag and both scales; nothing here clears the flag again.
     */
    public void setZoomOut(float paramFloat1, float paramFloat2)
    {
    	attrSet.isZoomOut = true;
        attrSet.zoomOutScaleX = paramFloat1;
        attrSet.zoomOutScaleY = paramFloat2;
    }

    /**
     * Returns -1 until initialized; after that, it returns the native verification result.
     */
    public short verify()
    {
    	short result = -1;
    	
    	if (initial)
    		result = this.ckbd.verify();
		return result;
    }

}
