/*
 * Exposes native secure keyboards to page JavaScript. After initialBridge registers this object on
 * a WebView, scripts call its annotated methods with a keyboard name. createKeyboard builds a
 * CWebKeyboard and stores it by name in a shared map capped at eight entries. Most other calls
 * find the entry by name and forward to it, returning a fixed default when the name is unknown.
 * setPublicKey turns hex key strings into the keyboard's key calls. setStateCallback relays
 * keyboard state back into the page by running a named JavaScript function, so initialBridge must
 * come first because the relay uses the stored WebView.
 */
package cn.zalreria.iprotect;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.zalreria.iprotect.callback.CWebStateCallback;
import cn.zalreria.iprotect.utils.ActivityUtils;
import cn.zalreria.iprotect.utils.AlgUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * CWebView桥接类
 */
public class CWebBridge {
	/**
	 * 软键盘最大数量
	 */
	private final int LIST_MAX_NUM = 8;
	/**
	 * 上下文对象
	 */
	Context context;
	/**
	 * Keyboards by name. Lookups scan the keys and compare with equals, so a null name never
	 * matches. Because keys are unique, at most one keyboard is touched per call, even in the
	 * loops that have no break.
	 */
	private HashMap<String, CWebKeyboard> list = new HashMap<String, CWebKeyboard>();
	WebView webView;
	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	public CWebBridge(Context context){
		this.context = context;
	}
	/**
	 * 清空
	 * @param keyboardName 软键盘名称
	 */
	@JavascriptInterface
	public void clear(String keyboardName){
		// An unknown name does nothing; otherwise the matched keyboard's entered text is cleared
		// in the native library.
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard webKeyboard = list.get(str);
				webKeyboard.clear();
			}
		}

	}
	/**
	 * 创建
	 * @param keyboardName 软键盘名称
	 * @return 是否创建成功
	 */
	@JavascriptInterface
	public boolean createKeyboard(String keyboardName){
		// A null or empty name is refused with false and nothing is created.
		if (keyboardName == null || keyboardName.length() == 0) {
			return false;
		}
		// An existing keyboard with the same name is destroyed and removed first, so recreating a
		// name replaces it and releases the old one. The break ends the iteration right after the
		// removal.
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				 list.remove(str).destroy();
				 break;
			}
			
		}
		// At the cap of eight, one entry is removed and destroyed: the first in HashMap iteration
		// order, which need not be the oldest. Example: with eight stored and a new name, one
		// goes, the new one is added, and the size stays eight.
		if (list.size()>=LIST_MAX_NUM) {
			for (Map.Entry<String, CWebKeyboard> entry : list.entrySet()) { 
				String key = entry.getKey();
				CWebKeyboard value = entry.getValue();
				list.remove(key);
				value.destroy();
				break;
			} 
		}
		CWebKeyboard webKeyboard = new CWebKeyboard(context,keyboardName);
		list.put(keyboardName, webKeyboard);
		return true;
	}
	
	
	
	/**
	 * Destroys the named keyboard and drops it from the map; an unknown name does nothing.
	 */
	@JavascriptInterface
	public void destroyKeyboard(String keyboardName){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard webKeyboard = list.get(str);
				webKeyboard.destroy();
				list.remove(str);
				break;
			}
		}
	}
	
	/**
	 * Touches no keyboard. It forwards to AlgUtils with the arguments reordered to algorithm, iv,
	 * source, key, plaintext, out, and returns AlgUtils' int result unchanged.
	 */
	@JavascriptInterface
	public int getCipherText(String plaintext, String key, String iv, String source,String encryptionAlgorithm, StringBuffer out) {
		return AlgUtils.getCipherText(encryptionAlgorithm,iv,source,key,plaintext,out);
	}
	
	
	
	@JavascriptInterface
	public char getComplexDegree(String keyboardName){
		// 'W' is what callers get when no keyboard has this name.
		char num = 'W';
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				num = keyboard.getComplexDegree();
				break;
			}
		}
		return num;
	}
	
	@JavascriptInterface
	public short getLength(String keyboardName){
		// 0 is returned when no keyboard has this name.
		short len = 0;
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				len = keyboard.getLength();
				break;
			}
		}
		return len;
	}

	@JavascriptInterface
	public String getMeasureValue(String keyboardName){
		// Like the other string getters here, returns null if no keyboard matches.
		String measureValue = null;
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				measureValue = keyboard.getMeasureValue();
				break;
			}
		}
		return measureValue;
	}

	@JavascriptInterface
	public String getPinValue(String keyboardName,String inputData){
		String pinValue = null;
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				pinValue = keyboard.getPinValue(inputData);
				break;
			}
		}
		return pinValue;
	}
	
	@JavascriptInterface
	public String getValue(String keyboardName,String inputData){
		String value = null;
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				value = keyboard.getValue(inputData);
				break;
			}
		}
		return value;
	}
	
	@JavascriptInterface
	public long getVersion(String keyboardName){
		// 0 is returned when no keyboard has this name.
		long version = 0;
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				version = keyboard.getVersion();
				break;
			}
		}
		return version;
	}

	/**
	 * Hiding is posted to the UI thread inside CWebKeyboard, so this returns before the keyboard
	 * is dismissed.
	 */
	@JavascriptInterface
	public void hideCKeyboard(String keyboardName){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.hideCKeyboard();
			}
		}
	}


	/**
	 * 注入WebView对象
	 * @param webView 要注入的WebView对象
	 */
	public void initialBridge(WebView webView){
		// Stores the WebView that the setStateCallback relay loads script into, so this must run
		// before any state is relayed.
		this.webView = webView;		
		try {
            Class<?> cls = WebView.class;
            String method = "add";
            method += "Javascript";
            method += "Interface";
            // Looks up WebView.addJavascriptInterface(Object, String) by reflection and registers
            // this object as CWebBridge, so page script reaches it as window.CWebBridge. On API 17
            // and later, only the @JavascriptInterface methods are visible. Reflection failures
            // are printed and swallowed, leaving the bridge unregistered without telling the
            // caller.
            Method seRenderStyle = cls.getMethod(method, new Class<?>[]{Object.class,String.class});
            seRenderStyle.invoke(webView, this,"CWebBridge");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
	}

	@JavascriptInterface
	public String lastError(String keyboardName){
		String lastError = null;
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				lastError = keyboard.lastError();
				break;
			}
		}
		return lastError;
	}
	
	/**
	 * Sets the app modulus string directly. setPublicKey reaches the same keyboard call after its
	 * own length and prefix handling.
	 */
	@Deprecated
	@JavascriptInterface
	public boolean publicKeyAppModulus(String keyboardName,String publicKey){
		boolean isPublicKeyAppModulus  = false;
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				
				isPublicKeyAppModulus = keyboard.publicKeyAppModulus(publicKey);
				break;
			}
		}
		return isPublicKeyAppModulus;
	}

	
	@Deprecated
	@JavascriptInterface
	public boolean publicKeyECC(String keyboardName,String qx,String qy){
		boolean isPublicKeyECC  = false;
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				
				isPublicKeyECC = keyboard.publicKeyECC(qx,qy);
				break;
			}
		}
		return isPublicKeyECC;
	}

	@Deprecated
	@JavascriptInterface
	public boolean publicKeyModulus(String keyboardName,String publicKey){
		boolean isPublicKeyModulus  = false;
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				isPublicKeyModulus = keyboard.publicKeyModulus(publicKey);
				break;
			}
		}
		return isPublicKeyModulus;
	}
	
	@JavascriptInterface
	public void setAccepts(String keyboardName,String accepts){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setAccepts(accepts);
			}
		}
	}

	@JavascriptInterface
	public void setAlgorithmCode(String keyboardName,String algorithmCode){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setAlgorithmCode(algorithmCode);
			}
		}
	}
	
	@JavascriptInterface
	public void setContentType(String keyboardName,int contentType){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setContentType(contentType);
			}
		}
	}
	
	@JavascriptInterface
	public void setDictionaryFilter(String keyboardName,String dictionaryFilter){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setDictionaryFilter(dictionaryFilter);
			}
		}
	}

	@JavascriptInterface
	public void setFinishMode(String keyboardName,short finishMode){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setFinishMode(finishMode);
			}
		}
	}
	
	@JavascriptInterface
	public void setKeyboardRandom(String keyboardName,boolean state){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setKbdRandom(state);
			}
		}
	}
	
	@JavascriptInterface
	public void setKeyboardRandom(String keyboardName,short state){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				// Zero turns the random layout off; any other value turns it on, and the continue
				// skips the enabling call.
				if (state == 0) {
					keyboard.setKbdRandom(false);
					continue;
				}
				keyboard.setKbdRandom(true);
			}
		}
	}
	
	@JavascriptInterface
	public void setKeyboardStyle(String keyboardName,short style){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setSoftkbdStype(style);
			}
		}
		
	}
	
	@JavascriptInterface
	public void setKeyboardType(String keyboardName,short type){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setSoftkbdType(type);
				
			}
		}
		
	}
	
	@JavascriptInterface
	public void setKeyboardView(String keyboardName,short view){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
			}
		}
		
	}
	
	@JavascriptInterface
	public void setMaxLength(String keyboardName,short maxLength){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setMaxLength(maxLength);
			}
		}
	}
	
	@JavascriptInterface
	public void setMinLength(String keyboardName,short minLength){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setMinLength(minLength);
			}
		}
	}

	/**
	 * Not annotated, so this overload is not visible to page script on API 17 and later. Returns
	 * false for an empty appKey, or for a 130-char appKey or signature whose first two chars are
	 * not 04. Otherwise it returns true, including when the signature is empty and only the app
	 * key is set.
	 */
	public boolean setPublicKey(CWebKeyboard keyboard,String appKey,String signature){
		boolean state = false;
		if (!TextUtils.isEmpty(appKey)) {

			// A 130-char key is read as 04 followed by 128 chars. The prefix is stripped, so 128
			// chars go on, the same as a bare 128-char key; any other length is passed through
			// unchanged.
			if (appKey.length() == 130) {
				if (appKey.charAt(0) != '0' || appKey.charAt(1) != '4')
				{
					return state;
				}
				keyboard.publicKeyAppModulus(appKey.substring(2));
			}
			else if (appKey.length() == 128) {
				keyboard.publicKeyAppModulus(appKey);
			}
			else
				keyboard.publicKeyAppModulus(appKey);
		}
		else
			return  state;
		// From here, false can only come from a badly prefixed 130-char signature.
		state = true;
		if (TextUtils.isEmpty(signature))
			return state;
		if (signature.length() == 130) {
			if (signature.charAt(0) != '0' || signature.charAt(1) != '4')
			{
				state = false;
				return state;
			}
			// Same 04 rule. The 128 chars after the prefix split into two 64-char halves for qx
			// and qy: chars 2 to 65 and 66 to 129.
			keyboard.publicKeyECC(signature.substring(2,66),signature.substring(66,130));
		}
		else if (signature.length() == 128) {
			// A bare 128-char value splits at 64 into qx and qy; any other length is passed whole
			// to publicKeyModulus.
			keyboard.publicKeyECC(signature.substring(0,64), signature.substring(64,128));
		}
		else
			keyboard.publicKeyModulus(signature);

		return state;
	}
	
	/**
	 * false if no keyboard has this name, otherwise the result of the overload above.
	 */
	@JavascriptInterface
	public boolean setPublicKey(String keyboardName,String appKey,String signature){
		boolean state = false;
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				state = setPublicKey(keyboard, appKey, signature);
				break;
			}
		}
		return state;
	}
	
	@JavascriptInterface
	public void setSoftkbdMode(String keyboardName, short softkbdMode){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setSoftkbdMode(softkbdMode);
			}
		}
	}
	/**
	 * Gives the named keyboard a relay object plus funcName. When the relay fires, it runs the
	 * named page function with the keyboard name, state and length.
	 */
	@JavascriptInterface
	public void setStateCallback(String keyboardName,final String funcName){
		
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setStateCallback(new CWebStateCallback() {
					
					@Override
					public void state(final String callbackFuncName, final String callbackKeyboardName, final String callbackState,
							final int length) {
						// Bridge calls arrive off the UI thread, and WebView.loadUrl must run on
						// it, so the call is posted through the current activity.
						ActivityUtils.getCurrentActivity(context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
						 		// The script splits the name on dots and walks down from window,
						 		// keeping the parent. So 'app.kb.onState' calls
						 		// window.app.kb.onState with this bound to window.app.kb. If a
						 		// step is missing or the last one is not a function, nothing runs.
						 		// Every string goes through jsString so it stays a single quoted
						 		// literal.
						 		webView.loadUrl("javascript:(function(n,k,s,l){var p=n.split('.'),o=window,t=window;"
						 				+ "for(var i=0;i<p.length&&o;i++){t=o;o=o[p[i]];}"
						 				+ "if(typeof o==='function'){o.call(t,k,s,l);}})("
						 				+ jsString(callbackFuncName) + "," + jsString(callbackKeyboardName) + ","
						 				+ jsString(callbackState) + "," + length + ")");
							}
						});
					}
				},funcName);
			}
		}
		
	}
	
	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e || c == '%' || c == '<' || c == '>' || c == '&') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('\'').toString();
	}
	
	@JavascriptInterface
	public void setVibrator(String keyboardName, boolean vibrator){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setVibrator(vibrator);
			}
		}
	}
	
	@JavascriptInterface
	public void setZoomOut(String keyboardName, float scaleX, float scaleY){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				keyboard.setZoomOut(scaleX, scaleY);
			}
		}
	}
	
	/**
	 * Shows the named keyboard and hides every other one, so at most one is requested shown. An
	 * unknown name hides them all.
	 */
	@JavascriptInterface
	public void showCKeyboard(String keyboardName){
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			CWebKeyboard keyboard = list.get(str);
			if (!str.equals(keyboardName)) {
				keyboard.hideCKeyboard();
			}else{
				keyboard.showCKeyboard();
			}
		}
	
	}

	@JavascriptInterface
	public short verify(String keyboardName){
		// -1 is returned when no keyboard matches, otherwise the keyboard's own verify result.
		short val = -1;
		Set<String> keySet = list.keySet();
		for (String str : keySet) {
			if (str.equals(keyboardName)) {
				CWebKeyboard keyboard = list.get(str);
				val = keyboard.verify();
				break;
			}
		}
		return val;
	}

	
	
	

}
