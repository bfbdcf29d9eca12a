/*
 * Drives a Bluetooth key device through reflection only. The device class and its callback
 * interface are chosen at runtime from a JSON configuration. init loads both classes and calls
 * initialize. connectIkey, getCert, changePin and signAsync each wrap a handler in a dynamic proxy
 * of the callback interface and invoke the device method of the same name. Every operation except
 * connect first checks isBluetoothKeyConnected, which starts false and is not set anywhere in this
 * class. PIN arguments arrive encoded and pass through decodePin, and outcomes go to
 * MainActivity's handler via showResult.
 */
package com.melvitix.util;

import android.content.Context;
import android.os.Message;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.mobilebank.MainActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

//将公共的方法封装一下
public class UkeyUtil {
	private boolean isInit = false;
	private Object ukeyProxy;
	private Context activityContext;
	boolean isBluetoothKeyConnected = false;
	/**
	 * Becomes 1 when the loaded class declares getIKeyInterface, which is then called to obtain
	 * the device object; at 0 the class itself is instantiated.
	 */
	private int devicetType = 0;
	/**
	 * Callback interface loaded in init; every proxy built here implements it, and it is null
	 * until init gets that far.
	 */
	private Class callbackClass;
	private static UkeyUtil ukeyUtil;

	private UkeyUtil(Context context) {
		this.activityContext = context;
	}
	
	/**
	 * The first context is kept for the life of the singleton, and later calls ignore their
	 * argument; showResult requires that context to be MainActivity.
	 */
	public static UkeyUtil getInstance(Context context) {
		if (ukeyUtil == null) {
			ukeyUtil = new UkeyUtil(context);
			return ukeyUtil;
		} else {
			return ukeyUtil;
		}
	}
	
	// 没有参数，没有返回值
	private void invokeMethod(String name){
		try{
			// Finds only methods declared on the object's own class that take no parameters. Any
			// failure, including a null ukeyProxy before init, is ignored silently.
			Method method = ukeyProxy.getClass().getDeclaredMethod(name);
	        method.invoke(ukeyProxy);
		}catch (Exception e) {				
		}		
	}
	
	// 带有callback参数的方法
	private void invokeMethodWithCallback(String name, Class[] cls, Object[] obj){
		try{
			// Parameter types must match the declared signature exactly. Any lookup or invocation
			// failure, including a null ukeyProxy, reports type 1.
			Method method = ukeyProxy.getClass().getDeclaredMethod(name, cls);
	        method.invoke(ukeyProxy, obj);
		}catch (Exception e) {
			showResult(1, "蓝牙key调用错误");
		}		
	}
	
	// 解析PIN
	private String parsePin(String pinKeyBlock) {
		if (pinKeyBlock == null || pinKeyBlock.length() < 3)
			return null;
		// The first character gives pinlength and the second gives rndlength, both parsed in radix
		// 17. A character that is not a valid digit throws NumberFormatException to the caller.
		String pinlengthstr = pinKeyBlock.substring(0, 1);
		String rndlengthstr = pinKeyBlock.substring(1, 2);

		int pinlength = Integer.parseInt(pinlengthstr, 17);
		int rndlength = Integer.parseInt(rndlengthstr, 17);

		int totallength = pinKeyBlock.length();

		// Returns null when fewer characters follow the two length digits than both lengths
		// together need.
		if (totallength - 2 < pinlength + rndlength)
			return null;
		// Takes rndlength characters ending pinlength before the end and reverses them; e.g.
		// "42ab9876cdef" (length 12, 4 and 2) takes indexes 6 to 8, "76", and returns "67".
		String resultPin = pinKeyBlock.substring(totallength - pinlength - rndlength, totallength - pinlength);
		resultPin = new StringBuilder(resultPin).reverse().toString();
		return resultPin;
	}

	final void showResult(int resultType, String resultMessage) {
		Message msg = new Message();
		msg.what = 2018062602;
		// arg1 carries the result type: 0 success, 1 call or init error, 2 not connected, and 101
		// to 105 for each decodePin failure. obj carries the message.
		msg.arg1 = resultType;
		
		msg.obj = resultMessage;
		((MainActivity) this.activityContext).handler.sendMessage(msg);
	}
	
	
	
	private String decodePin(String encodePin, String transactionKey) {
		// Expects a 64-character check code followed by the encrypted block. Each failure stage
		// reports its own type from 101 to 105 and returns null.
		if (encodePin.length() < 64) {
			showResult(101, "key密码解析失败");
		} else {
			String checkCode = encodePin.substring(0, 64);
			String pin = CryptoUtils.decrypt(encodePin.substring(64));
			if (pin == null) {
				showResult(102, "key密码解析失败");
			} else {
				// The check hashes the decrypted block together with transactionKey, so an encoded
				// PIN verifies only for that key; the comparison is case-sensitive.
				String verifycode = CryptoUtils.sha256Hex(pin + transactionKey);
				if (verifycode == null) {
					showResult(103, "key密码解析失败");
				} else {
					if (verifycode.equals(checkCode)) {
						pin = parsePin(pin);
						if (pin != null) {
							return pin;							
						} else {
							showResult(104, "key密码解析失败");
						}
					} else {
						showResult(105, "key密码解析失败");
					}
				}
			}
		}
		return null;
	}
	
	public void changePin(String oldEncodePin, String newEncodePin,
			String transactionKey) {
		if (isBluetoothKeyConnected) {
			// Both values are decoded, and each failure reports its own message; the device is
			// called only if both succeed.
			String oldPin = decodePin(oldEncodePin, transactionKey);
			String newPin = decodePin(newEncodePin, transactionKey);
			if (oldPin != null && newPin != null) {
				Object changePinCb = Proxy.newProxyInstance(
						UkeyUtil.class.getClassLoader(), new Class[] { callbackClass }, new PinResultHandler(this));
				
				
				Class[] cls = {String.class,String.class,callbackClass};
				Object[] obj = {oldPin, newPin, changePinCb};
				invokeMethodWithCallback("changePin", cls, obj);
			}
		} else {
			showResult(2, "未连接");
		}
	}
	
	public void connectIkey(String address,String type){
		// When already connected, it reports success without connecting again. When init fails,
		// init has already reported the error.
		if (isBluetoothKeyConnected) {
			showResult(0, "成功");

		} else {		
			if(init(type)){
				Object bthKeyMessCb = Proxy.newProxyInstance(
						UkeyUtil.class.getClassLoader(), new Class[] { callbackClass }, new BluetoothStatusHandler(this));
				
				Class[] cls = {int.class, String.class, callbackClass};
				Object[] obj = {30, address, bthKeyMessCb};
				invokeMethodWithCallback("ConnectBLEDevice", cls, obj);		
			}
		}
	}
	
	public void disConnectBth(){
		// Any failure, including calling it before init, is ignored silently.
		invokeMethod("disConnectBth");		
	}
	
	
	public void getCert(String certType){
		if (isBluetoothKeyConnected) {
			Object getCertCb = Proxy.newProxyInstance(UkeyUtil.class.getClassLoader(),
					new Class[] { callbackClass },  new ContentResultHandler(this));
			
			Class[] cls = {String.class, callbackClass};
			Object[] obj = {certType, getCertCb};
			invokeMethodWithCallback("getCert", cls, obj);	
		} else {
			showResult(2, "未连接");
		}
	}

	/**
	 * The subclass keeps the generic List<Map<String, Object>> type so Gson can read it.
	 */
	class UkeyMapTypeToken extends TypeToken<List<Map<String, Object>>> {
	}

	public boolean init(String name) {
		// After one success, later calls return true at once, whatever name they pass.
		if (isInit) {
			return isInit;
		} else {
			try {
				String content = DBConfigReader.getUkeyType();
				Gson g = new Gson();
				String ukeybankloader = "";
				String callbackName = "";
				List<Map<String, Object>> dblist = g.fromJson(content, new UkeyMapTypeToken().getType());
				// The last entry whose typename equals name wins. With no match, ukeybankloader
				// stays empty and Class.forName throws; an entry without typename throws
				// NullPointerException. Both are caught below as an init error.
				for (Map<String, Object> temp : dblist) {
					if (temp.get("typename").equals(name)) {
						ukeybankloader = ((Map) temp.get("content")).get("bankloader").toString();
						callbackName = ((Map) temp.get("content")).get("interface").toString();
					}
				}
				Class clz = Class.forName(ukeybankloader);
				Method[] m = clz.getDeclaredMethods();
				for (Method temp : m) {
					if (temp.getName().equals("getIKeyInterface")) {
						devicetType = 1;
					}
				}

				if (devicetType == 1) {
					Class myclz = Class.forName(ukeybankloader);
					Method method = myclz.getMethod("getIKeyInterface", Context.class);
					// Invoked with the class as the receiver, which a static method ignores; the
					// other branch needs a public no-argument constructor.
					ukeyProxy = method.invoke(myclz, this.activityContext);
				} else {
					Class myclz = Class.forName(ukeybankloader);
					ukeyProxy = myclz.getConstructor().newInstance();
				}
				callbackClass = Class.forName(callbackName);

				Object initMessCb = Proxy.newProxyInstance(UkeyUtil.class.getClassLoader(),
						new Class[] { callbackClass }, new NoopUkeyHandler(this));
						
				ukeyProxy.getClass().getDeclaredMethod("initialize", Context.class, callbackClass)
						.invoke(ukeyProxy, this.activityContext, initMessCb);
				// Set only after initialize returns without throwing.
				isInit = true;
				return isInit;
			} catch (Exception e) {
				showResult(1, "蓝牙key初始化错误");
				// Any failure leaves isInit false, so the next call retries from the start.
				isInit = false;
				return isInit;
			}
		}

	}
	
	public void safeFinalize() {
		invokeMethod("safeFinalize");
	}
	
	public void signAsync(String digest, String encodepin, int is, String transactionKey) {
		if (isBluetoothKeyConnected) {
			String pin = decodePin(encodepin, transactionKey);
			if (pin != null) {
				Object messCb = Proxy.newProxyInstance(UkeyUtil.class.getClassLoader(),
						new Class[] { callbackClass }, new SimpleResultHandler(this));
				Class[] cls = {String.class, String.class, int.class, callbackClass};
				// The int argument is passed to the device unchanged, together with the decoded
				// PIN.
				Object[] obj = {digest, pin, is, messCb};
				invokeMethodWithCallback("signAsync", cls, obj);
			}
		} else {
			showResult(2, "未连接");
		}
	}
	
}
