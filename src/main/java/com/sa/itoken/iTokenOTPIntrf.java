package com.sa.itoken;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class iTokenOTPIntrf {
	/**
	 * OTP 버젼을 정의한다. 
	 */
	public static int OTP_ALG_HMAC_WITH_SHA1 = 0;
	public static int OTP_ALG_SM3 = 1;	

	private final int HANDLE_CALLBACK = 1000; 
	
	private int init_flag = 0;	
	/* 초기화 메소드에서 전달 받은 액티비티 */
	private Activity mainActivity = null;
	static {
		System.loadLibrary("iTokenOTP");
	}
	
	private native int initNativeOTP(Context arg1, String arg2, String arg3, String arg4, String arg5);
	private native int uninitNativeOTP(String arg1);
	private native int isNativeBinded(String arg1);
	private native int createNativeBindRequest(String arg1, StringBuffer arg2);
	private native int createNativeUnbindRequest(String arg1, StringBuffer arg2);
	
	private native int nativeBind(String arg1, String arg2);
	private native int nativeUnbind(String arg1, String arg2);
	private native int nativeUnbindNoParam(String arg1);
	
	private native String getNativeOTPType();
	private native String getNativeOTPValue(String arg1);
	final native int getNativeOTPRemainTime(String arg1);

	private native int getNativeTimeStep(String arg1);
	private native int syncNativeServTime(String arg1, int arg2);
	private native int getNativeSN(String arg1, StringBuffer arg2);

	private native void setNativeOTPChallengeCode(String arg1, String arg2);
	private native void setNativeOTPAlgorithm(String arg1, int arg2);

	private native String getNativeVendor();
	private native int getNativeVersion();

	private native String getNativeLastError();
	private native int regNativeOTPCB(String arg1);
	private native int unregNativeOTPCB(String arg1);

	private int imageNumber = 10;
	final int valueNumber = 6;
	private static String[] imageValue;
	private static Bitmap[] imageBitmap;
	final String[] imageName = {
			"n0.png",
			"n1.png",
			"n2.png",
			"n3.png",
			"n4.png",
			"n5.png",
			"n6.png",
			"n7.png",
			"n8.png",
			"n9.png"
	};
	final String[] imageTimeName = { "t0.png", "t1.png", "t2.png", "t3.png",
			"t4.png", "t5.png" };
	
	/*
	 * 생성자
	 */
	public iTokenOTPIntrf() {
		super();
	}

	/**
	 * Application이 시작될 때, 이것을 불려야 합니다.
	 * 
	 * @param context 애플리케이션 메인액티비티를 할당한다.
	 * @param tokenID OTP 저장 경로 및 id, ex)/Download/itokenOTP.jso
	 * @param cid OTP와 연동할 대상 callId.
	 * 
	 * @return 성공: OTP_OK, 실패: nOtpCode (Object 파라미터가 null일 때,의미없는 경로일 때, 이미 있을 때)
	 */	
	public int initialize(Activity context, String tokenID, String cid) {		
		return initialize(context, tokenID, cid, null); 
	}	
	
	String fullPath;
	public int initialize(Activity context, String tokenID, String cid, String userpasswd) {
		this.mainActivity = context;
		this.fullPath = tokenID;
		int nResult;
		String strText = null;
		// The device id is cached next to the token file with a ".dvc" suffix, so later runs reuse
		// the same id instead of deriving a new one.
		String fileName = fullPath + ".dvc";
		File devFile = new File(fileName);
		if(devFile.exists()) {
			strText = readFile(fileName, "utf-8"); 
		}
		// Only a missing or blank cache leads to a new id. A non-blank cached value is passed to
		// the native init unchanged.
		if (isBlank(strText)) {
			strText = getDeviceId(context);
			if (isBlank(strText)) {
				strText = getSimulateSerial();
			} else {
				// 1 means the token is already bound to this device id, so it is kept. 0 means not
				// bound, so the simulated serial is used instead. Any other code is a native
				// error, returned without writing the cache.
				nResult = judgeBinded(context, tokenID, cid, strText, userpasswd);
				if(nResult == 0) {
					strText = getSimulateSerial();
				} else if (nResult != 1) {
					return nResult;
				}
			}
			// Persisted before the native init, so the id chosen here stays fixed even if that
			// init fails.
			writeFile(fileName, strText);
		}
		// init_flag stays 0 on any non-zero result, which keeps showTokenValueUI from opening the
		// OTP screen.
		nResult =initNativeOTP(context, tokenID, cid, strText, userpasswd);
		if(nResult == 0) {
			init_flag = 1;
		}
		// Static cache shared by all instances and rebuilt on every initialize. The index equals
		// the digit, so imageValue[7] holds "7.png".
		imageValue = new String[imageNumber];
		imageValue[0] = getPngUsingBase64("0.png");
		imageValue[1] = getPngUsingBase64("1.png");
		imageValue[2] = getPngUsingBase64("2.png");
		imageValue[3] = getPngUsingBase64("3.png");
		imageValue[4] = getPngUsingBase64("4.png");
		imageValue[5] = getPngUsingBase64("5.png");
		imageValue[6] = getPngUsingBase64("6.png");
		imageValue[7] = getPngUsingBase64("7.png");
		imageValue[8] = getPngUsingBase64("8.png");
		imageValue[9] = getPngUsingBase64("9.png");
		return nResult;
	}

	private String getDeviceId1(Context context) {
		String str;
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Preference order is wifi MAC, IMEI, SIM serial, then a random UUID. A random UUID
			// differs on every call.
			String wmac = wm.getConnectionInfo().getMacAddress();
			if (!isBlank(wmac))
				return "wifi_" + wmac;
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String strText = tm.getDeviceId();
			if (!isBlank(strText))
				return "IMEI_" + strText;
			strText = tm.getSimSerialNumber();
			if (!isBlank(strText))
				return "SN_" + strText;
			str = getUUID(context);
			if (!isBlank(str))
				return "UUID_" + str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		str = getUUID(context);
		if (!isBlank(str))
			return "UUID_" + str;
		else
			return "UUID_";
	}

	private String getDeviceId2(Context context) {
		String str = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		str = tm.getDeviceId();
		if (isBlank(str)) {
			str = getSimulateSerial();
		}
		return str;
	}
	
	private String getDeviceId(Context context) {
		String str = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		str = tm.getDeviceId();
		return str;
	}
	
	private String getSimulateSerial() {
		// "35" followed by 13 single digits gives a 15-character value. Each digit is a field
		// length mod 10, so a BOARD of length 12 contributes 2. The value is stable only while
		// these build fields stay the same.
		String str =  "35" +
		Build.BOARD.length()%10+Build.BRAND.length()%10+
		Build.CPU_ABI.length()%10+Build.DEVICE.length()%10+
		Build.DISPLAY.length()%10+Build.HOST.length()%10+
		Build.ID.length()%10+Build.MANUFACTURER.length()%10+
		Build.MODEL.length()%10+Build.PRODUCT.length()%10+
		Build.TAGS.length()%10+Build.TYPE.length()%10+
		Build.USER.length()%10; //13 digits
		return str;
	}
	
	private String getUUID(Context context) {
		return UUID.randomUUID().toString();
	}
	
	private boolean isBlank(String str) {
		boolean blank = false;
		if (str == null) {
			blank = true;
		} else {
			str = str.trim();
			if (str.length() == 0) {
				blank = true;
			}
		}
		return blank;
	}
	
	private String getFolderName(String fullPathName) {
		String folderName = fullPathName;
		if (!isBlank(folderName)) {
			// A name without a separator yields "", and makeDirs then creates nothing and returns
			// false.
			int endIndex = folderName.lastIndexOf(File.separator);
			if (endIndex == -1) {
				folderName = "";
			} else {
				folderName = folderName.substring(0, endIndex);
			}
		}
		return folderName;
	}
	
	private boolean makeDirs(String fullPathName) {
		boolean result = false;
		String folderName = getFolderName(fullPathName);
		if (isBlank(folderName)) {
			result = false;
		} else {
			File directory = new File(folderName);
			if (directory.exists() && directory.isDirectory() == true) {
				result = true;
			} else {
				result = directory.mkdirs();
			}
		}
		return result;
	}
	
	public static String readFile(String fileName, String encoding) {
		String strText = null;
		File file = new File(fileName);
		StringBuilder sb = new StringBuilder("");
		
		// A missing path or a directory yields null, which initialize treats as blank.
		if(file == null || !file.isFile()) {
			return strText;
		}
		
		BufferedReader reader = null;
		try {
			InputStreamReader isr = new InputStreamReader(new FileInputStream(file), encoding);
			reader = new BufferedReader(isr);
			String line = "";
			while ((line = reader.readLine()) != null) {
				// Lines are rejoined with "\r\n". No separator is added while the text so far is
				// still empty.
				if (!sb.toString().equals("")) {
					sb.append("\r\n");
				}
				sb.append(line);
			}
			reader.close();
			strText = sb.toString();
		} catch (IOException ioe) {
			throw new RuntimeException("IOException occurred. ", ioe);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioee) {
					throw new RuntimeException("IOException occurred. ", ioee);
				}
			}
		}
		return strText;
	}
	
	private boolean writeFile(String fileName, String content) {
		boolean result = false;
		// Blank or whitespace-only content writes nothing and returns false. Any other content
		// replaces the whole file.
		if (isBlank(content) == false) {
			makeDirs(fileName);
			FileWriter writer = null;
			try {
				writer = new FileWriter(fileName, false);
				writer.write(content);
				writer.close();
				result = true;
			} catch (IOException ioe) {
				throw new RuntimeException("IOException occurred. ", ioe);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException ioee) {
						throw new RuntimeException("IOException occurred. ", ioee);
					}
				}
			}
		}
		return result;
	}
	
	/* 콜백 (static)*/
	static iTokenCBInterface otpcb = null;
	
	volatile boolean callBackThreadFlag = false;
	Runnable callBackRunnable = new Runnable() {

		@Override
		public void run() {
			// The flag is checked once per second, so a stop takes effect within about one sleep.
			// Each register call starts another thread, and all of them report to the single
			// static otpcb.
			while(callBackThreadFlag) {
				if(otpcb != null) {
					int nRemainTime = getNativeOTPRemainTime(fullPath);
					//Notify remain time for each cycle (1 seconds)
					otpcb.cb(nRemainTime);
				} 
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}		
		}
	};
	
	private int judgeBinded(Context context, String tokenID, String callerID, String deviceID, String userpasswd) {
		int nResult;
		/*
		 * init 하고 Bind 여부를 확인한다. 
		 */
		nResult =initNativeOTP(context, tokenID, callerID, deviceID, userpasswd);		
		// After uninit, the native init is retried once on result 51. Any other non-zero code is
		// returned as it is.
		if(nResult == 51) {
			uninitNativeOTP(tokenID);			
			nResult =initNativeOTP(context, tokenID, callerID, deviceID, userpasswd);		
		}
		if(nResult == 0) {
			nResult = isNativeBinded(tokenID);
			// The token is always uninitialised after the bind check, so initialize can init it
			// again with the chosen device id.
			uninitNativeOTP(tokenID);
			if(nResult == 0) {
				/*
				 * Bind 되어있지 않다.
				 */
				nResult = 0;
			}
			else {
				/*
				 * 이미 Bind 되어있다.
				 */
				nResult =  1;
			}
		}
		return nResult;
	}

	/**
	 * 해당 Token 의 바인딩 상태를 리턴한다.
	 * 
	 * @return 바인딩 되어 있으면 true
	 */	
	
	public boolean isBinded() {
		if(isNativeBinded(fullPath) != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 바인딩 요청 메시지를 얻어 옵니다.
	 * 
	 * @param strBuffer 바인딩 요청 메시지를 받을 객체
	 * 
	 * @return 성공: OID_OK, 실패: nOtpCode
	 */
	public int createBindingRequest(StringBuffer strBuffer) {
		int Result;
		StringBuffer sb = new StringBuffer("");
		// The caller's buffer is cleared first, so it holds only the new request even on failure.
		// Line breaks are removed, leaving a single-line message.
		strBuffer.setLength(0);
		Result = createNativeBindRequest(fullPath, sb);
		strBuffer.append(sb.toString().replaceAll("\n|\r", ""));
		return Result;
	}
	
	/**
	 * 언바인딩 요청 메시지를 얻어 옵니다.
	 * 
	 * @param strBuffer 언바인딩 요청 메시지를 받을 객체
	 * @return 성공: OID_OK, 실패: nOtpCode
	 */
	public int createUnbindingRequest(StringBuffer strBuffer) {
		int Result;
		StringBuffer sb = new StringBuffer("");
		strBuffer.setLength(0);
		Result = createNativeUnbindRequest(fullPath, sb);
		strBuffer.append(sb.toString().replaceAll("\n|\r", ""));
		return Result;
	}
	
	private void callBackTokenService(String CallerID, int msgCode) {
		/* 등록된 콜백에 전달 */
		if (otpcb != null) {
			otpcb.cb(msgCode);
		}
	}
	
	public static void callStartServiceCB(String CallerID, int msgCode) {
		/* 등록된 콜백에 전달 */
		Log.w("callStartServiceCB", "1");
		if (otpcb != null) {
			Log.w("callStartServiceCB", "2");
			// Registered callbacks receive msgCode minus one.
			otpcb.cb(msgCode - 1);
		}

	}	

	/**
	 * Token 정보 중 OTP 타입을 반환한다.
	 */
	public String getOTPType() {
		String nResult;
		nResult = getNativeOTPType();
		return nResult;
	}
	
	/**
	 * OTP 값의 각 자리를 숫자 이미지(Base64)로 반환한다.
	 * 이미지는 0.png ~ 9.png 등 10개 이용 
	 * 
	 * @return 성공: 이미지 배열, 실패: null
	 */
	public String[] getOTPValue() {
		String[] strResult = new String[valueNumber];
		int num = 0;
		String strOTP = getNativeOTPValue(fullPath);
		if(strOTP == null) {
			strResult = null;
		}
		else {
			for(int i=0; i < valueNumber; i++) {
				// Subtracting 48 maps '0'..'9' to 0..9. Only the first six characters are read, so
				// the native value must have at least six digits.
				num = (int)strOTP.charAt(i) - 48;
				strResult[i] = imageValue[num];				
			}
		}
		return strResult;
	}
	
	/**
	 * OTP 값과 남은 시간을 하나의 이미지로 만든다. 
	 * 숫자 이미지는 n0.png ~ n9.png 등 10개 이용 
	 * 
	 * @exception IOException OTP 값이 없거나 잘못되었을 때, 이미지 리소스가 없을 때
	 * @return PNG 이미지의 Base64 문자열
	 */	
	public String getValueUsingBase64() throws IOException {
		AssetManager aM = mainActivity.getAssets();
		Bitmap bitmap = null;
		String strOTP = getNativeOTPValue(fullPath);
		
		if(strOTP == null) {
			throw new IOException("OTP value is null (" + lastError() +")");
		}
		int remainTime = getNativeOTPRemainTime(fullPath);
		// The remaining seconds are turned into tens: 37 s gives 3 and selects "t3.png". Only t0
		// to t5 exist, so 60 s (6) is clamped to 5.
		remainTime = remainTime / 10;
		if(remainTime == 6) remainTime = 5;
		
		// 1624 = 7 × 232, which gives seven slots. Slot 0 holds the time image and slots 1 to 6
		// hold the digits. The 37 px margin above and below leaves the rows 37 to 259 of the 296
		// px height.
		Bitmap newBitmap = Bitmap.createBitmap(1624, 296, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(newBitmap);
		Rect src = new Rect();
		Rect dst = new Rect();

		/* 6개의 숫자 이미지를 두 번째 칸부터 232 간격으로 그린다 (첫 칸은 time 이미지) */
		Bitmap[] bitmapTimeArr = new Bitmap[valueNumber];
		for(int i=0; i < valueNumber; i++) {
			/* 정해진 이미지 0~9번에 하나 선택 */
			int imageNumber = Integer.parseInt(strOTP.charAt(i)+"");
			if(imageNumber < imageName.length) {
				InputStream digitStream = aM.open(imageName[imageNumber]);
				bitmapTimeArr[i] = BitmapFactory.decodeStream(digitStream);
				digitStream.close();
				src.left = 0;
				src.top = 0;
				src.right = bitmapTimeArr[i].getWidth();
				src.bottom = bitmapTimeArr[i].getHeight();			
				// Each digit is inset 29 px within its 232 px slot. For i = 0 this gives left 261
				// and right 435, a width of 174.
				dst.left = 29 + (i+1)*232;
				dst.top = 37;
				dst.right = (i+2)*232 - 29;
				dst.bottom = 259;
				canvas.drawBitmap(bitmapTimeArr[i], src, dst, null);
			}
			else {				
				throw new IOException("OTP value is invalid (" + imageNumber + " - " + strOTP + ")");
			}
		}

		/* time 이미지는 "t0.png" ~ "t5.png", 남은 시간 10초 단위 */
		InputStream bitmapTimeStream = null;
		try {
			bitmapTimeStream = aM.open(imageTimeName[remainTime]);
		} catch(Exception e) {
			throw new IOException("OTP time rsc is invalid (timeStep:"
					+ remainTime +")");				
		}

		bitmap = BitmapFactory.decodeStream(bitmapTimeStream);		
		bitmapTimeStream.close();
		src.left = 0;
		src.top = 0;
		src.right = bitmap.getWidth();
		src.bottom = bitmap.getHeight();
		// The time image goes into slot 0 at x 58 to 174, on the same rows as the digits.
		dst.left = 58;
		dst.top = 37;
		dst.right =  174;
		dst.bottom = 259;
		canvas.drawBitmap(bitmap, src, dst, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		newBitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);
		// Flag 0 is Base64.DEFAULT, which inserts line breaks into the returned string.
		byte[] encodedData = Base64.encode(bout.toByteArray(), 0);		
		return new String(encodedData);
	}
	
	/**
	 * 인자는 사용하지 않고 getValueUsingBase64()와 같은 값을 반환한다.
	 */
	public String getValueUsingBase64(int cx, int cy) throws IOException {
		return getValueUsingBase64();
	}
	
	public byte[] InputStreamToByte(InputStream is) {
		byte[] data = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int n = 0;
		try {
		        // Reads one byte at a time until end of stream. On an IOException the result is
		        // null.
		        while ( (n = is.read()) != -1 ) 
		        {
		                byteArrayOutputStream.write( n );
		        }            
		        data = byteArrayOutputStream.toByteArray();
		        byteArrayOutputStream.close();
		} catch (IOException e) {
		        e.printStackTrace();
		}
		return data;
	}

	/**
	 * 각 이미지 0 ~ 9까지의 값을 인코딩 하여 리턴한다.
	 * @param resource_path asset 경로
	 * @return 인코딩 된 이미지 값
	 */
	private String getPngUsingBase64(String resource_path){
		InputStream is = null;
		try {
			is = mainActivity.getAssets().open(resource_path);
		} catch (Exception e) {
			
		}

		byte[] data = InputStreamToByte(is);
		try {
			is.close();
		} catch (IOException e) {
		}
		String imgstr = Base64.encodeToString(data, Base64.DEFAULT);		
		return imgstr;
	}	//getPngUsingBase64 end
	
	/**
	 * OTP 생성주기를 위한 TimeStep(second)를 얻는다.
	 * 
	 * @return 성공: TimeStep, 실패: nOtpCode
	 */	
	public int getTimeStep() {
		int nResult;
		nResult = getNativeTimeStep(fullPath);
		return nResult;
	}
	
	/**
	 * 서버 시간 동기화 값을 설정한다.
	 * 
	 * @param interval 동기화할 시간 값
	 * @return 성공: OID_OK , 실패: nOtpCode
	 */	
	public int syncServTime(int interval) {
		int nResult;
		nResult = syncNativeServTime(fullPath, interval);
		return nResult;
	}
	
	/**
	 * OTP Token의 Serial Number를 가지고 온다
	 * @param strSN 가지고 온 SN을 담을 sb.
	 * @return 성공: OID_OK , 실패: nOtpCode
	 */	
	public int getSN(StringBuffer strSN) {
		int nResult;
		strSN.setLength(0);
		nResult = getNativeSN(fullPath, strSN);
		return nResult;
	}
	
	/**
	 * challenge Code를 설정한다. null 이나 빈 값은 무시한다.
	 * @param Code challenge code
	 */
	public void setChallengeCode(String Code) {	
		// A null or empty code leaves the previously set challenge code in place.
		if (Code == null || Code.length() == 0)
			return;
		setNativeOTPChallengeCode(fullPath, Code);
	}	

	/**
	 * OTP 버젼을 설정한다. (현재는 0:OTP_ALG_HMAC_WITH_SHA1, 1:OTP_ALG_SM3만)
	 * @param Alg 0:OTP_ALG_HMAC_WITH_SHA1 , 1:OTP_ALG_SM3
	 */
	public void setOTPAlgorithm(int Alg) {
		/* 0:OTP_ALG_HMAC_WITH_SHA1 , 1:OTP_ALG_SM3 */
		if(Alg != OTP_ALG_HMAC_WITH_SHA1 && Alg != OTP_ALG_SM3)
			return;
		setNativeOTPAlgorithm(fullPath, Alg);
	}	
	/**
	 * OTP 정보 중 벤더명을 반환한다.
	 */	
	public String getVendor() {
		String nResult;
		nResult = getNativeVendor();
		return nResult;
	}
	
	/**
	 * OTP 정보 중 버젼을 반환한다.
	 */
	public int getVersion() {
		int nResult;
		nResult = getNativeVersion();
		return nResult;
	}

	/**
	 * 네이티브 라이브러리의 최종 에러를 문자열로 반환한다.
	 */	
	public String lastError() {
		String nResult;
		nResult = getNativeLastError();
		return nResult;
	}
	/**
	 * 콜백을 등록하고, 1초마다 OTP 남은 시간을 전달하는 쓰레드를 시작한다.
	 * 
	 * @param cb 콜백.
	 * @return 0
	 */
	public int registerServiceCallback(iTokenCBInterface cb) {
		int nResult = 0;
		// otpcb is static, so registering on one instance replaces the callback for all instances.
		this.otpcb = cb;
		callBackThreadFlag = true;
		new Thread(callBackRunnable).start();
		return nResult;
	}	
	
	/**
	 * 콜백 쓰레드를 중지한다.
	 */	
	public void unregisterServiceCallback() {
		// Only clears the flag. The callback stays registered and is still used by
		// callStartServiceCB.
		callBackThreadFlag = false;
	}
	
	/**
	 * 바인딩 하기 위한 메소드입니다.<br/>
	 * Binding 요청을 통해 응답받은 값으로 밴딩을 진행한다.
	 * 
	 * @param data 바인딩 하기 위해 전달 받은 값
	 *
	 * @return 네이티브 결과 코드
	 */
	public int bind(String data) {
		int nResult;
		nResult = nativeBind(fullPath, data);
		return nResult;
	}
	
	/**
	 * 언바인딩 하기 위한 메소드입니다.
	 * 
	 * @param data 언바인딩 하기 위해 전달 받은 값
	 *
	 * @return 네이티브 결과 코드
	 */
	public int unbind(String data) {
		int nResult;
		nResult = nativeUnbind(fullPath, data);
		return nResult;
	}
	
	/**
	 * 언바인딩 하기 위한 메소드입니다.
	 *
	 * @return 네이티브 결과 코드
	 */
	public int unbind() {
		return nativeUnbindNoParam(fullPath);
	}

	/**
	 * Token 관련 자원을 정리할 때 사용한다. 등록된 콜백 쓰레드도 중지한다.
	 * @return 성공: OID_OK , 실패: nOtpCode
	 */
	public int uninitialize() {
		// The poller is stopped before the native uninit. Its last call to getNativeOTPRemainTime
		// may still reach the token.
		unregisterServiceCallback();
		return uninitNativeOTP(fullPath);
	}
	/**
	 * OTP 보여주기 위한 Activity를 실행.
	 * 
	 * @return 성공: 0, 초기화되지 않았을 때: 3
	 */
	public int showTokenValueUI() {
		/* OTP Activity 생성 */
		int nResult = 3;
		// 3 is returned until a native init has succeeded and an activity has been supplied.
		if (init_flag != 0 && mainActivity != null) {
			Intent intent = new Intent(mainActivity, iTokenOTPActivity.class);
			intent.putExtra(iTokenOTPActivity.EXTRA_TOKEN_ID, fullPath);
			mainActivity.startActivity(intent);
			nResult = 0;
		}
		return nResult;
	}	
}
