package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvitix.core.support.SystemHelper;
import com.melvitix.core.webserver.WebService;
import com.melvitix.customviews.ZZoomImageView;
import com.melvitix.domain.DBConfigReader;
import com.melvitix.union.qrpay.activity.QrCodeGenerator;
import com.melvitix.util.PreferenceStore;
import com.melvitix.util.settings.StoredTriple;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import android.text.Html;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.melvitix.domain.OccupationResBean;
import com.melvitix.domain.UnionPayBean;
import com.melvitix.domain.UnionPayResBean;
import com.melvitix.ResideMenu.ResideMenuLayout;
import com.melvitix.util.AlertDialogBuilder;
import com.melvitix.util.AsyncRequest;
import com.melvitix.util.BridgeHolder;
import com.melvitix.util.jdaddressselector.SelectorDialog;
import com.melvitix.util.KeyEntry;
import com.melvitix.util.PermissionConfig;
import com.melvitix.util.RequestUtil;
import com.melvitix.util.SessionData;

import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 手机银行主界面：显示银行页面的WebView。
 */
public class MainActivity extends BaseActivity {

	/** 当前主界面 **/
	public static Context context;
	/** 旧版协议引导页是否显示 **/
	public static boolean GuideNew;
	/** 应用配置：preferences与sharedPreferences为同一份 **/
	static SharedPreferences preferences;
	SharedPreferences sharedPreferences;
	/** Gesture screens: set when leaving a gesture screen, read on return **/
	public static boolean isgoingToAppActiviy;
	public static boolean isgoingToApp;
	public static boolean isFromBackGround;
	public static boolean isChange;
	public static int GESTUREMODIFY;
	public static String key;
	public static String BQStokenkey;
	public static String currentUserSeq;
	public static String RZuserNameAndSeq;
	public static String WEBSESSIONID;
	public static String isgoingToSeq;
	public static List<String> adimages = new ArrayList<String>();
	public static Button secureOverlayButton;

	public Handler handler = new Handler();
	Handler uiHandler = new Handler();
	public WebView webView;
	SystemHelper util;
	ResideMenuLayout resideMenu;
	cn.com.lorvatix.sdk.hke.HKEApi hkeClient;
	com.melvitix.util.AuthClient otp;
	com.sa.itoken.iTokenOTPIntrf otpService;
	com.sa.itoken.iTokenCBInterface serviceCallback;

	PreferenceStore gestureStore;
	PreferenceStore settingsManager;
	PreferenceStore userPreferences;
	PreferenceStore backgroundStore;
	PreferenceStore photoUploader;
	StoredTriple gestureUser;
	QrCodeGenerator qrCodeHelper;
	Handler qrCodeParam;

	ViewGroup mainLayout;
	View progressView, welcomeView, inputContainer, popupView, bannerView, keyboardLayout, inputView;
	EditText inputField;
	ZZoomImageView previewImageView;
	TextView versionText, copyrightText;
	ProgressDialog progressDialog;
	Dialog phoneDialog;
	List<String> phoneList;
	Timer splashTimer, loadTimer;
	boolean isSplashTimerRunning, isSplashClosed;

	/** 页面回调下标（csii__callback[]）与数据下标（csii__data[]） **/
	String callbackIndex;
	int dataIndex;
	int firstStartFlag, inputMode, inputTop, webViewOffset, selectionStart, selectionEnd, otpSecond, SSLster,
			editTextType, editTextFontSize, editTextFontSizePer, editTextWidth, inputIndex, inputLength, otpStatus,
			privacyProtocolState, serviceProtocolState, keyboardHeight;
	long longPressTime, serverTimeOffset, timeOffset;
	float touchX, touchY, touchOffsetY, touchDownX, touchDownY, touchHeight;
	double inputValue;
	String tokenTimerCallback, otpStatusCallbackIndex, timeStamp, timestampFlag = "", inputFlag = "", inputFieldId,
			inputLastChar, editTextFontColor, editTextKeyboardType, editTextKbdSeq, editTextLength, editTextRegex,
			fidoDeviceInfo, nativePhone, userNameAndSeq, selectedValue, selectedPhone, menuIndex, unbindData,
			settingResult, appName, bqsPartnerId, bqsAppName, convinceFlag = "", convinceValue, pdfName, documentUrl,
			documentName, protocolUrl, protocolTime, protocolTip, privacyProtocolTitle, privacyProtocolContent,
			serviceProtocolTitle, serviceProtocolContent, updateUrl, defaultPrefValue = "", bankId, pendingSecret,
			PMBWEB, pdfSavePath, stampGap, downloadFilePath;
	boolean adjustPan, connectingUkey, pendingTouch, webViewReset, setadpic1, setadpic2, isKeyboardShown,
			isContent1Show, isPopupCancelable, isStayPage, isLoginMore, isPageFinished, isUserLoggedIn, isFidoUnlocked,
			isEditTextIdle = true, isPasswordVisible, skipVersionCheck, checkingVersion, locationLoadingShown,
			protocolAccepted, touchDown, touchBlocked, isSendReq;
	Integer sendReqPosition = 0;
	List<BridgeHolder> jDatas = new ArrayList<BridgeHolder>();
	Handler sendGMHanlder;
	String phoneCallbackIndex;
	File pdfFile;

	public static SharedPreferences getPreferences() {
		return preferences;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		preferences = getSharedPreferences(DBConfigReader.getSharedPreferencesName(), MODE_PRIVATE);
		sharedPreferences = preferences;
		util = new SystemHelper(this);
		gestureStore = new PreferenceStore(this);
		settingsManager = gestureStore;
		userPreferences = gestureStore;
		backgroundStore = gestureStore;
		photoUploader = gestureStore;
		appName = getString(getApplicationInfo().labelRes);
		qrCodeParam = handler;
		sendGMHanlder = new GmPositionHandler(this);
		// 截屏提醒
		ScreenShotListenManager screenShotManager = new ScreenShotListenManager(this);
		screenShotManager.setListener(new ScreenShotWarningListener(this));
		screenShotManager.startListen();
		registerGestureReceiver();
		// 本地Web服务：为页面提供assets中的资源并转发其余请求
		startService(new Intent(this, WebService.class));
		setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.main_webview);
		initWebView();
		loadUrlByVersion(DBConfigReader.getLocalWebview_URL());
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(false);
		webView.setWebViewClient(new WebViewClient());
	}

	private GestureBroadcastReceiver gestureReceiver;

	/** 手势界面的本地广播 **/
	private void registerGestureReceiver() {
		IntentFilter filter = new IntentFilter();
		for (String suffix : new String[] { ".gestureFinshOld", ".gestureCallBack", ".gestureFinsh",
				".gestureCallBackOld", ".showPrivacy" }) {
			filter.addAction(getPackageName() + suffix);
		}
		gestureReceiver = new GestureBroadcastReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(gestureReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(gestureReceiver);
		super.onDestroy();
	}

	/** 经由handler在主线程执行页面脚本（what: 20191212直接加载） **/
	public void loadUrlbyCallback(String url, int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = url;
		handler.sendMessage(msg);
	}

	/** 手势登录：手势交给页面校验，页面以CSII.closeActivity回复 **/
	public void gestureLoginValidate(String gestureCode) {
		loadUrlbyCallback("javascript:csii__callback[" + callbackIndex + "]('" + gestureCode + "')", 20191212);
	}

	/** 后台解锁的手势校验 **/
	public void verifyGestureInBackground(String gestureCode) {
		gestureLoginValidate(gestureCode);
	}

	/** 手势重置：清除当前用户的手势开关 **/
	public void onGestureReset() {
		gestureStore.saveGestureFlags(gestureStore.getCurrentUserSeq(), "N", "N");
	}

	/** 首次启动时的隐私协议对话框 **/
	public void showPrivacyDialog() {
		new PrivacyHelp(this, new PrivacyCallbackImpl(this)).requestContentData();
	}

	/** 运行时权限：各调用处的名字都落到同一次申请上，结果见onRequestPermissionsResult **/
	public void requestPermissionsIfNeeded(String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(this, permissions, requestCode);
	}

	public void checkPermissions(ArrayList<String> needed, String[] permissions, int requestCode) {
		requestPermissionsIfNeeded(permissions, requestCode);
	}

	public void requestMissingPermissions(ArrayList<String> needed, String[] permissions, int requestCode) {
		requestPermissionsIfNeeded(permissions, requestCode);
	}

	public void requestPermissions(List<String> needed, String[] permissions, int requestCode) {
		requestPermissionsIfNeeded(permissions, requestCode);
	}

	public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	public void requestRuntimePermissions(String[] permissions, int requestCode) {
		requestPermissionsIfNeeded(permissions, requestCode);
	}

	public void requestAppPermissions(String[] permissions, int requestCode) {
		requestPermissionsIfNeeded(permissions, requestCode);
	}

	/** 读写存储权限 **/
	public void readWriteStorage(int requestCode) {
		requestPermissionsIfNeeded(new String[] { PermissionConfig.PERMISSIONS[0], PermissionConfig.PERMISSIONS[1] },
				requestCode);
	}

	/** 错误日志上送 **/
	public void doSendErrorLog(String errorInfo) {
		new ErrorLogUploadThread(this, errorInfo).start();
	}

	/** 日志服务地址：页面地址的服务器部分 **/
	public String getClientLogPath() {
		String url = DBConfigReader.getLocalWebview_URL();
		int start = url.indexOf("//") + 2;
		int end = url.indexOf("/", url.indexOf("/", start) + 1);
		return end > 0 ? url.substring(0, end) : url;
	}

	public String getDeviceNo() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 页面会话：记下WEBSESSIONID **/
	public String getCookies() {
		String cookies = CookieManager.getInstance().getCookie(DBConfigReader.getLocalWebview_URL());
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && "JSESSIONID".equalsIgnoreCase(pair[0])) {
					WEBSESSIONID = pair[1];
				}
			}
		}
		return cookies;
	}

	/** 执行页面表达式并取回结果 **/
	public void androidGetJsValue(String expression, ValueCallback<String> callback) {
		webView.evaluateJavascript(expression, callback);
	}

	public void updateUserNameAndSeq(String userNameAndSeq, String userSeq) {
		this.userNameAndSeq = userNameAndSeq;
		currentUserSeq = userSeq;
		RZuserNameAndSeq = userSeq;
	}

	public String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public String getIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 协议更新后的确认框：提示、两份协议入口、同意（记下ProTime）与不同意 **/
	public void showProtocolDialog() {
		new AlertDialogBuilder(this).createView().setTitle("温馨提示").setMessage(protocolTip + "")
				.setPrivacy(privacyProtocolTitle, privacyProtocolState, new PrivacyProtocolClickListener2(this))
				.setAgreement(serviceProtocolTitle, serviceProtocolState, new ServiceProtocolClickListener2(this))
				.setPositiveButton("同意", new SaveProTimeClickListener2(this))
				.setNegativeButton("暂不同意", new ProtocolRejectClickListener(this)).setCancelable(false).show();
	}

	public void showPrivacyProtocolDialog() {
		showTextDialog(privacyProtocolTitle, privacyProtocolContent);
	}

	public void showServiceProtocolDialog() {
		showTextDialog(serviceProtocolTitle, serviceProtocolContent);
	}

	private void showTextDialog(String title, String content) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(Html.fromHtml(content + ""))
				.setPositiveButton("确定", null).show();
	}

	/** 协议PDF：下载protocolUrl后显示 **/
	public void startDownPdf1() {
		ShowLoading(null);
		pdfSavePath = getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/"
				+ DBConfigReader.getSDSourcePathName() + "protocol.pdf";
		new Thread(new DownloadFileRunnable(this)).start();
	}

	/** 保存下载的协议PDF，完成后经handler显示（20211203） **/
	public void saveFile1(String path, InputStream in) throws java.io.IOException {
		writeStream(new File(path), in);
		handler.sendEmptyMessage(20211203);
	}

	/** 保存页面要求下载的文件，完成后经handler显示（20210903） **/
	public void saveFile(String path, InputStream in) throws java.io.IOException {
		writeStream(new File(path), in);
		handler.sendEmptyMessage(20210903);
	}

	private static void writeStream(File file, InputStream in) throws java.io.IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		out.close();
	}

	public void setPdfImg() {
		DisLoading();
		Intent intent = new Intent(this, PdfActivity.class);
		intent.putExtra("PDFTITLE", pdfName);
		intent.putExtra("PDFPATH", downloadFilePath);
		startActivity(intent);
	}

	public void setPdfImg1() {
		DisLoading();
		Intent intent = new Intent(this, PdfActivity.class);
		intent.putExtra("PDFTITLE", privacyProtocolTitle);
		intent.putExtra("PDFPATH", pdfSavePath);
		startActivity(intent);
	}

	/** 职业选择：页面给出的一级列表与下级表 **/
	public void toSelectOccupation(String json) {
		OccupationResBean bean = new Gson().fromJson(json, OccupationResBean.class);
		SelectorDialog selector = new SelectorDialog(this);
		selector.setOnSelectedListener(new OccupationSelectCallback(this, selector));
		selector.setDataProvider(new AddressSelectorCallback(this, bean.getOccupationOneList(), bean.getOccupationMap()));
		selector.show();
	}

	/** 云闪付绑卡：页面给出的请求在主线程交给绑卡页 **/
	public void queryBindCard(String json) {
		uiHandler.post(new UnionPayRunnable(this, new Gson().fromJson(json, UnionPayBean.class)));
	}

	/** 绑卡页（H5）在应用内网页中打开 **/
	static void access$6100(MainActivity activity, UnionPayBean bean) {
		Intent intent = new Intent(activity, SimpleWebActivity.class);
		intent.putExtra("MerchantURL", bean.getH5ReqUrl());
		activity.startActivityForResult(intent, 2015071602);
	}

	/** 绑卡结果回页面 **/
	public void toBindCard(UnionPayResBean result) {
		String sn = result.getParams() == null ? "" : result.getParams().getSn();
		loadUrlByVersion("javascript:csii__callback[" + callbackIndex + "]('" + result.getResp() + "','"
				+ result.getMsg() + "','" + sn + "')");
	}

	/** 账号选择：页面给出以逗号分隔的账号，选中的回页面 **/
	public void showAcNo(String accounts) {
		final String[] items = accounts.split(",");
		new AlertDialog.Builder(this).setItems(items, new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				loadUrlByVersion("javascript:csii__callback[" + callbackIndex + "]('" + items[which] + "')");
			}
		}).show();
	}

	/** 依次发出页面经jsbridge排队的请求（"X.do?参数"），应答由HttpResultCallback交回该请求的回调 **/
	public void sendGMrequest() {
		if (sendReqPosition.intValue() >= jDatas.size()) {
			isSendReq = false;
			DisLoading();
			return;
		}
		isSendReq = true;
		String path = jDatas.get(sendReqPosition.intValue()).getText();
		new AsyncRequest(AsyncRequest.buildUrl(path, "{}"), "", new HttpResultCallback(this, path)).start3();
	}

	/** 横幅淡入淡出，show为false时动画后隐藏 **/
	public void startAnimo(boolean show, float fromAlpha, float toAlpha) {
		android.view.animation.AlphaAnimation animation = new android.view.animation.AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(500);
		bannerView.startAnimation(animation);
		bannerView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 首次启动的引导页 **/
	public void showGuidePage() {
		GuideNew = true;
		startActivity(new Intent(this, GuideNewActivity.class));
	}

	/** 人脸识别协议：协议时间与该用户已同意的不同时显示协议页（2019022101），否则直接检测（20211227） **/
	public void getFaceAgreementTitle(String userValue) {
		ShowLoading(null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("Protocol", "Y");
		new RequestUtil(DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "GetFaceRecognitionprotocol.do"),
				new CheckVersionCallback(this, userValue)).execute(map);
	}

	/** 服务器证书与首次连接时记下的证书（CN与RSA模数）比对，不符时告知页面（20171205） **/
	public void CheckSSlCert(final boolean fromPage) {
		new Thread(new Runnable() {
			public void run() {
				try {
					SessionData saved = MyApp.GetSSLSession();
					HttpsURLConnection conn = (HttpsURLConnection) new URL(DBConfigReader.getUrlCheckSSlCert()).openConnection();
					conn.setConnectTimeout(10000);
					conn.connect();
					Certificate[] chain = conn.getServerCertificates();
					conn.disconnect();
					boolean same = saved != null && saved.items != null;
					for (int i = 0; same && i < saved.items.size() && i < chain.length; i++) {
						X509Certificate cert = (X509Certificate) chain[i];
						KeyEntry entry = saved.items.get(i);
						String modulus = ((RSAPublicKey) cert.getPublicKey()).getModulus().toString(16).toUpperCase();
						same = cert.getSubjectDN().getName().equals(entry.cnName) && modulus.equals(entry.rsaPublicKey);
					}
					if (!same) {
						doSendErrorLog("CheckSSlCert");
						if (fromPage) {
							Message msg = new Message();
							msg.what = 20171205;
							msg.obj = "证书校验失败";
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** "经度-纬度"，无定位时为"0-0" **/
	public String getLocation() {
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location.getLongitude() + "-" + location.getLatitude();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return "0-0";
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getPhoneNumber() {
		try {
			return telephony().getLine1Number() + "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getImei() {
		try {
			return telephony().getImei(0) + "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getImei2() {
		try {
			return telephony().getImei(1) + "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getImsi() {
		try {
			return telephony().getSubscriberId() + "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length == 6) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** FIDO设备标识，取不到时为空 **/
	public String getFidoDeviceId() {
		try {
			return com.melvitix.fido.FidoHelper.getDeviceId(this);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getAndroidMacAddress() {
		return getMacAddress();
	}

	/** 设备名#&#系统版本#&#序列号#&#设备标识 **/
	public String getDeviceInfo() {
		return android.os.Build.MODEL + "#&#" + android.os.Build.VERSION.RELEASE + "#&#" + android.os.Build.SERIAL
				+ "#&#" + getDeviceNo();
	}

	public void finishMain() {
		finish();
	}

	public void dialog(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null).show();
	}

	public void showMessageDialog(String message) {
		dialog(message);
	}

	public void HideSystemKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}

	public long getServerTimestamp() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	/**
	 * Loads a page, or runs a "javascript:" URL in the current page.
	 */
	public void loadUrlByVersion(String url) {
		if (url.startsWith("javascript:")) {
			webView.evaluateJavascript(url.substring("javascript:".length()), null);
		} else {
			webView.loadUrl(url);
		}
	}
}
