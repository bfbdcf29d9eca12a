/*
 * Drives a card reader over classic Bluetooth or BLE through the static SecureCardReader provider:
 * it finds and pairs the reader, opens a session, reads containers and certificates, checks and
 * changes the PIN, and hashes and signs. initialize must run first. It builds one HandlerThread
 * whose looper backs the connect, scan, PIN-change, certificate, sign, PIN-wait and SN handlers,
 * so posted Runnables run one at a time in post order, off the caller's thread. Public entry
 * points check the connection, copy their inputs into fields and post a task. The device steps
 * then share those fields, the static hbdev and hbkeyinfo, and stepErrorCode, which
 * ResultHandler.mapResultCode fills from device status words. Outcomes go to
 * mReurnResultInfterface as integer codes, so setReurnResultInfterface must be called before any
 * operation.
 */
package com.seltarix.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;

import com.seltarix.apdu.SecureCardReader;
import com.seltarix.apdu.Sha1Hasher;
import com.seltarix.api.CardRequest;
import com.seltarix.api.DataBuffer;
import com.seltarix.api.FrameHeader;
import com.seltarix.ble.DeviceController;
import com.seltarix.cms.SignatureFactory;
import com.seltarix.data.ResponseBuffer;
import com.seltarix.jni.ApduEncrypt;
import com.seltarix.logging.Logger2;
import com.seltarix.util.BluetoothPairing;
import com.seltarix.util.CardState;
import com.seltarix.util.CommandEncryptor;
import com.seltarix.util.HexUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

/**
 * Subclasses supply the project ID check used after connecting, the error code conversion, and
 * setProjectParams, which initialize calls before anything else.
 */
public abstract class BluetoothDeviceManager implements MessageCodes,
        DeviceEventListener {
    /**
     * Values for signAlgType. runSignFlow turns RSA into container filter 0 and SM2 into filter 1,
     * and signOnly falls back to one of them when signAlgType is still -1.
     */
    public static final int RSA = 0;// RSA 签名
    public static final int SM2 = 1;// SM2 签名
    /**
     * Values for digestAlg. hashSignData turns SHA1, SHA256 and SM3 into the device digest method
     * bytes 0, 16 and 64.
     */
    public static  final int SHA1=0;//SHA1摘要
    public static  final int SHA256=1;//SHA256摘要
    public static final  int SM3=2;//SM3摘要
    /**
     * Set by initialize and static, so every instance shares it; ApduEncrypt, the pairing receiver
     * and initializeDev all use it.
     */
    protected static Context appContext;
    /**
     * Singleton from SecureCardReader.getInstance, assigned in initialize. Every APDU in this
     * class goes through it, so no device call works before initialize.
     */
    public static SecureCardReader apduProvider;
    public String mstrPin;
    /**
     * signedData is set by signOnly and certHex by LoadInfoFromKey; reportResultText returns both
     * on status 0.
     */
    protected String signedData, certHex;
    /**
     * The device slot every operation talks to. It is static, so it persists across instances, and
     * initializeDev only picks a slot while it is still null. flags 3 means connected,
     * abortOperation waits out 2, and disConnectBth sets 4.
     */
    public static CardRequest hbdev = null;
    public int errorCode;
    private Activity hostActivity;
    public static ArrayList mViewList = new ArrayList();
    private static ProgressDialog progressDialog;
    private Context activityContext;
    private static Context dialogContext;
    private static Context viewContext;
    private static Context toastContext;
    /**
     * Key chosen by loadingCert: status holds the key id, mode holds the key reference that
     * signKey2 uses, and length holds the size code. A length of 0x0f sends hashSignData down its
     * SM2 branch.
     */
    public static FrameHeader hbkeyinfo = null;
    Context connectContext;
    public static int initFlag = 0;
    /**
     * Set from ResultHandler.lastResult by verifypin and verifypinwaitkeyprocess; runSignFlow
     * keeps polling once a second while it stays 1.
     */
    public int bVerifyFlag = 0;// 1：等待设备按键确认
    int failureCount;
    /**
     * Set from ResultHandler.lastResult by signKey2 and signKeyAndClear. signOnly polls while it
     * is 1 and sets it to 2 when the first signature read succeeds.
     */
    private int signFlag = 0;

    private byte[] signBytes;
    private String signTemp;
    private String hashHex;
    public static byte[] bCertData;
    public static byte[] pinDATA;
    public static final String DEVICETYPE = "devicetype";
    public static final String DEVICENAME = "BTDEVNAME";
    public static final String DEVICEMAC = "DEVICEMAC";
    public static final String BTH="BTH"; //经典蓝牙
    public static final String BLE="BLE"; //低功耗蓝牙
    /**
     * Null until initialize. scanAndConnect reports code 1 and bleScanAndConnect code 42 when the
     * platform gives no adapter.
     */
    BluetoothAdapter bluetoothAdapter = null;
    public BluetoothDevice bleDevice;
    BluetoothDevice pairedDevice;
    /**
     * Cleared before each BLE scan thread starts.
     */
    ArrayList scanResults = new ArrayList();
    /**
     * Reused holder for ResultHandler.mapResultCode, which writes what and obj into it; the
     * methods here only read it back and do not send it.
     */
    Message smg = new Message();
    /**
     * MAC of the reader to connect to or pair with; connect compares it with a new MAC to decide
     * whether to disconnect first.
     */
    String deviceMac;
    /**
     * Names the flags value meaning connected; the checks in this class compare against the
     * literal 3.
     */
    public static final int STATE_CONNECTED = 3;
    private Dialog connectDialog;
    private AlertDialog alertDialog;
    private Dialog retryDialog;
    private Dialog waitDialog;
    private Dialog tipDialog;
    private EditText pinEditText, newPinEdit;
    private String pinInput; // PIN 码
    private Button confirmButton, cancelButton;
    /* 签名源数据 */
    DataBuffer signBuffer;

    private Long signStartTime = 0L;
    private String signData = "", signInput, signHeader, signPaintData;
    private String digestTemp, digestAux, digestText;
        private byte[] digestInput;
    private int digestLength;

    private String oldPin = "", newPin = "", snHex;
    /**
     * Two slots filled by DeviceController.initCommands. initializeDev and scanAllInit use index 0
     * for classic Bluetooth and 1 for BLE.
     */
    private CardRequest[] deviceSlots = null;
    /**
     * Cleared when classic discovery starts in scanAndConnect.
     */
    boolean scanIdle = true;
    String deviceSn;
    private String deviceSnText;
    /**
     * Milliseconds: the timeout in seconds from scanAndConnect or bleScanAndConnect, times 1000.
     * scanLeDevice uses it to schedule scanTimeoutTask.
     */
    int scanTimeoutMs;
    int connectTimeoutSec = 0;
    /**
     * Set from ResultHandler.lastResult; sendRandomChallenge polls until it becomes 2.
     */
    int sessionStep = 0;
    private boolean scanEnabled = false;
    /**
     * Records parsed by LoadContainerList, in card order. It is null until initialize, so
     * GetContainerCount and EnumContainers need initialize first.
     */
    protected Vector containerList = null;
    /**
     * Takes the class name from the stack trace of an Exception created during static
     * initialization, giving the TAG used by the log calls.
     */
    private static String className = new Exception().getStackTrace()[0].getClassName();
    public static String TAG = "<" + className + ">";
    public int handShake = 0;
    /**
     * -1 means not chosen. signAsync overwrites these only when given a value other than -1, and
     * signOnly fills both from the key size when they are still -1.
     */
    protected int digestAlg = -1;
    protected int signAlgType = -1;
    public boolean isScanAll = false;

    /**
     * Passed to EnumContainers as its filter; 2 matches neither the 0 nor the 1 filter, so every
     * container qualifies.
     */
    public int certType = 2;
    /**
     * Result code of the last device step. The report methods send it, and several steps only set
     * it and leave reporting to their caller.
     */
    protected int stepErrorCode = 0;
    /**
     * Filled from smg.obj after a mapped failure and sent as a decimal string with status 3 or 17.
     */
    protected int retryCount = 0;  //剩余重试次数
    private String pinCache;
    protected int lastCheckResult = 0;

    private String subjectDn;
    private String issuerDn;
    private String statusText;
    private String resultText;
    private String extraInfo;
    private long beginTime;
    private long endTime;

    /**
     * One looper thread shared by all handlers created in initialize, so their tasks never run in
     * parallel with each other.
     */
    private HandlerThread workerThread = null;
    //连接蓝牙
    Handler connectHandler = null;
    /**
     * Runs discoveryTimeoutTask ten seconds after classic discovery starts; stopScanAll removes
     * it.
     */
    Handler scanHandler = null;
    //修改 PIN
    private Handler changePinHandler = null;
    //获取证书
    Handler certHandler = null;
    //签名
    Handler signHandler = null;
    private Handler pinWaitHandler = null;
    private Handler snHandler = null;
    private Handler pinHandler;
    private Handler apduHandler;

    /**
     * Stored by setCallbackHandler; nothing in this class posts to it.
     */
    Handler callbackHandler = null;

    boolean leConnecting = false;
    /**
     * Written by abortOperation on the caller's thread and read by connectAndVerifyDevice on the
     * worker thread, hence volatile.
     */
    private volatile boolean userCancelled = false;
    /**
     * True while OpenDevice is being retried in connectAndVerifyDevice.
     */
    boolean opening = false;

    Runnable signTask = new SignRunnable(this);
    public ReturnResultCallback mReurnResultInfterface = null;
    private Runnable certTask = new CertRunnable(this);
    Runnable connectTask = new ConnectRunnable(this);
    private Runnable changePinTask = new ChangePinTask(this);
    protected Handler resultHandler = new ResultHandler2(this);
    /**
     * Registered in pairBluetoothDevice, and unregistered in disConnectBth when CardState.finished
     * is set.
     */
    BondStateReceiver bondStateReceiver = new BondStateReceiver(this);
    boolean bonding = false;
    private Runnable pinWaitTask = new PinWaitTask(this);
    private Runnable snTask = new SnTask(this);
    Runnable scanTimeoutTask = new ScanTimeoutTask2(this);
    public BluetoothAdapter.LeScanCallback mLeScanCallback = null;
    /**
     * One receiver instance gets two sets of events. registerBluetoothReceiver registers it for
     * adapter state and ACL disconnect events, and scanAndConnect registers it for name-changed,
     * found and discovery-finished events during classic discovery.
     */
    final BroadcastReceiver btStateReceiver = new BluetoothReceiver(this);
    Runnable discoveryTimeoutTask = new DiscoveryTimeoutRunnable(this);
    private Runnable verifyTask = new VerifyPinRunnable(this);

    /**
     * Copies every field LoadContainerList sets, plus reserved; both data arrays must hold at
     * least 64 bytes. It always returns 0, and callers ignore the value.
     */
    private static int copyContainerInfo(ContainerInfo dest, ContainerInfo source){
        System.arraycopy(source.data,0,dest.data,0,64);
        dest.signKeyId=source.signKeyId;
        dest.signKeyRef=source.signKeyRef;
        dest.exportKeyId=source.exportKeyId;
        dest.signKeySize=source.signKeySize;
        dest.encKeyId=source.encKeyId;
        dest.encKeyRef=source.encKeyRef;
        dest.encKeyExportId=source.encKeyExportId;
        dest.encKeySize=source.encKeySize;
        dest.reserved=source.reserved;
        dest.index=source.index;
        return 0;
    }

    /**
     * Sends text to the reader's display; connectAndVerifyDevice passes mode 1 for its first
     * message and 2 for its second.
     */
    private static int sendApdu(String szApdu, int mode) {
        return apduProvider.sendDisplayText(hbdev, szApdu,mode);
    }

    /**
     * Stores the number as decimal text, which connectAndVerifyDevice later sends as the random
     * challenge when CardState.keyLoadFailed is set, then starts the normal scan.
     */
    private void setDeviceSnAndScan(Context context, int iScanTimeout, long data, String dev) {
        deviceSnText = "" + data;
        this.scanAndConnect(context, iScanTimeout, dev);
    }
    
    // 打开蓝牙设备并建立会话
    synchronized void connectAndVerifyDevice(CardRequest hbDev, int timeout) {
    	// Opens the reader, then sets up whichever session the CardState flags require: a random
    	// challenge confirmed on the device (keyLoadFailed), a session key plus project ID check
    	// (stateDirty), or nothing. It is synchronized so two connect attempts cannot interleave.
    	// hbdev.enabled stays false until a session key is created, and ApduEncrypt and
    	// sessionStep are reset so nothing from an earlier session carries over.
    	hbdev.enabled = false;
    	ApduEncrypt.getInstance(appContext).setReset();
    	sessionStep = 0;
        Logger2.error(TAG, "SET UP BT");
        DataBuffer bankAvailable = new DataBuffer();
        int i, nRet = 0;
        opening = true;
        boolean opened=false;
        // Up to three OpenDevice attempts. A result of 3 leaves at once, with no report and
        // opening still true. For results 5, 5, 0 the third attempt opens the device.
        for (i = 0; i < 3; i++) {
            Logger2.error(TAG, "OpenDevice=====" + "i=" + i);
            nRet = OpenDevice(hbDev, timeout);
            Logger2.error(TAG, "OpenDevice=====" + "out nRet=" + nRet);
            if (nRet == 0) {
                opened = true;
                Logger2.error(TAG, "OpenDevice=====succ");
                break;
            } else {
                if (nRet == 3) {
                    Logger2.error(TAG, "OpenDevice=====cancel");
                    return;
                }
            }
        }
        opening = false;
        // All three attempts failed: stepErrorCode becomes 1, but nothing is reported from here.
        if (!opened) {
            stepErrorCode = 1;
            Logger2.error(TAG, "SET UP HB_DEVICE_FAILURE");
            Logger2.debug(TAG, "OpenDevice disConnectBth");
            if (connectTask != null) {
                connectHandler.removeCallbacks(connectTask);
            }
        } else if (CardState.keyLoadFailed && !sendRandomChallenge(deviceSnText)) {
            // 下发随机数并等待按键失败
            disConnectBth();
        } else if (CardState.stateDirty) {
            // The random comes from ApduEncrypt keyed by the package name; the 500 ms pause falls
            // between fetching it and sending the session key command.
            String strSession = ApduEncrypt.getInstance(appContext).getRandom(appContext.getPackageName());
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The auth mode byte is 1 under CardState.fullAccess and 0 otherwise.
            if (CardState.fullAccess) {
                nRet = CreateSessionKey(appContext, hbDev, strSession, (byte) 0x01);
            } else {
                nRet = CreateSessionKey(appContext, hbDev, strSession, (byte) 0x00);
            }

            // 0x6D00 counts as success. CreateSessionKey has already reset ApduEncrypt for it, and
            // hbdev.enabled is left false in that case.
            if (!(nRet == 0 || nRet == 0x6D00)) {

                Logger2.error(TAG, "CreateSessionKey result=" + nRet);
                // A result of 1 is reported as code 4, and 134217729 as code 41 unless the user
                // cancelled. Any other failure only sets stepErrorCode 1 without a report. Every
                // path disconnects.
                if (nRet == 1) {
                    errorCode = 33;
                    Logger2.error(TAG, "CreateSessionKey RT_OVERTIME");
                    hbDev.flags = 0;
                    stepErrorCode = 4;
                    reportResult(stepErrorCode, "");
                    disConnectBth();

                } else if (nRet == 134217729) {
                    hbDev.flags = 41;
                    stepErrorCode = 41;
                    Logger2.error(TAG, "CreateSessionKey RT_DISCONNECT");
                    if (!userCancelled) {
                        reportResult(stepErrorCode, "");
                    }
                    disConnectBth();
                } else {
                    errorCode = 34;
                    hbDev.flags = 0;
                    Logger2.error(TAG, "CreateSessionKey HB_DEVICE_FAILURE");
                    stepErrorCode = 1;
                    disConnectBth();
                }
                if (connectTask != null) {
                    connectHandler.removeCallbacks(connectTask);
                }
            } else {
                if (!(nRet == 0x6D00)) {
                    hbDev.enabled = true;
                }
                Logger2.error(TAG, "------strSession =" + strSession);
                // LoadBankInfo copies 16 bytes into a buffer prefilled with 0xFF. The String is
                // decoded from the whole buffer array with the platform default charset, and the
                // subclass decides whether it matches.
                nRet = LoadBankInfo(hbDev, bankAvailable);
                if (nRet == 0) {
                    String projectID = new String(bankAvailable.buffer);
                    Logger2.error(TAG, "=== bankNameStr=====" + projectID);
                    if (checkProjectID(projectID)) {
                        // Shows two messages on the reader's display half a second apart; the
                        // second names this phone's manufacturer and product.
                        if (CardState.messageSent) {
                            sendApdu("连接成功", 1);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendApdu("连接设备：" + Build.MANUFACTURER + "-"
                                    + Build.PRODUCT, 2);
                        }
                        // Connected: flags 3, errorCode 19, code 0 reported, and an empty message
                        // 0 sent to resultHandler.
                        hbDev.flags = 3;
                        errorCode = 19;
                        stepErrorCode = 0;
                        reportResult(stepErrorCode, "");
                        resultHandler.sendEmptyMessage(0);
                        if (connectTask != null) {
                            connectHandler.removeCallbacks(connectTask);
                        }
                        return;
                    }
                }

                // Reached when LoadBankInfo failed or the project ID did not match. A mismatch has
                // nRet 0, so it takes the else branch below and ends with stepErrorCode 1, or 49
                // when the adapter is off. Neither branch reports.
                if (connectTask != null) {
                    connectHandler.removeCallbacks(connectTask);
                }

                if (nRet == 134217729) {
                    Logger2.error(TAG, "LoadBankInfo RT_DISCONNECT");
                    hbDev.flags = 41;
                    stepErrorCode = 41;
                    disConnectBth();
                } else {
                    Logger2.error(TAG, "LoadBankInfo HB_DEVICE_FAILURE");
                    hbDev.flags = 0;
                    stepErrorCode = 1;
                    // 蓝牙未开启时提示
                    if (!bluetoothAdapter.isEnabled()) {
                        stepErrorCode = 49;
                    }
                    disConnectBth();
                }
            }
        } else {
            // No challenge or session key is required, so the open alone counts as connected.
            hbDev.flags = 3;
            errorCode = 19;
            stepErrorCode = 0;
            reportResult(stepErrorCode, "");
            resultHandler.sendEmptyMessage(0);
            if (connectTask != null) {
                connectHandler.removeCallbacks(connectTask);
            }
        }
    }

	/**
	 * True when either the network or the GPS location provider is on.
	 */
	private static boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 是否可用网络定位
		boolean networkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// 是否开启GPS
		boolean gpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return networkEnabled || gpsEnabled;
	}

    /**
     * Sends 80FA000006 followed by the hex of szRandom. When the reply status has high byte 0x6C,
     * it polls until the device ends the wait, and returns true only when the final poll gives
     * 0x9000. A transport failure reports 8; any other first status returns false without a
     * report.
     */
    private boolean sendRandomChallenge(String szRandom) {
    	int nRet;
    	boolean result = false;
    	DataBuffer retData = new DataBuffer();
    	String apduHexStr = "80FA000006" + HexUtil.textToHex(szRandom);
        Logger2.error(TAG, "下发随机数的指令=" + apduHexStr);
        nRet = apduProvider.sendRawCommand(hbdev,apduHexStr, retData);
        if (nRet != 0) {
            stepErrorCode = 8;
            reportResult(stepErrorCode, "");
        } else {
            // retData.offset carries the status word here, as in the 0x9000 comparisons elsewhere.
            if ((retData.offset & 0xff00) == 0x6C00) {
                int times = 0;
                int tRet = 0;
                // 轮询直到按键结束
                while (sessionStep != 2) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    retData = new DataBuffer();
                    apduHexStr = "80FA010000";
                    Logger2.error(TAG, "等待按键的指令=" + apduHexStr);
                    nRet = apduProvider.sendRawCommand(hbdev,apduHexStr, retData);
                    if (nRet != 0) {
                        stepErrorCode = 8;
                        reportResult(stepErrorCode, "");
                    }
                    smg = resultHandler.obtainMessage();
                    ResultHandler.mapResultCode(retData.offset, 15, smg);
                    sessionStep = ResultHandler.lastResult;
                    stepErrorCode = smg.what;
                    tRet = retData.offset;
                    // Code 13 is reported once, on the first poll, and only when
                    // CardState.pinRequired is clear.
                    if (!CardState.pinRequired) {
                        if (stepErrorCode == 13) {
                            if (times == 0) {
                                reportResult(stepErrorCode, "");
                            }
                        }
                    }
                    times++;
                }
                // tRet keeps the status of the last poll, which decides the result.
                if (tRet == 0x9000) {
                    result = true;
                } else {
                    reportResult(stepErrorCode, "");
                }
            }
        }
        return result;
    }

    /**
     * Status 3 carries retryCount as a decimal string; other statuses carry null.
     */
    private void returnStatus(int nCode) {
        if (nCode == 3) {
            mReurnResultInfterface.returnResult(nCode, "", "", Integer.toString(retryCount, 10));
        } else {
            mReurnResultInfterface.returnResult(nCode, "", "", null);
        }
    }

    /**
     * Cancels any pending pinWaitTask before reporting, so it cannot run after this result.
     */
    private void finishWithResult(int result, String info) {
        if (pinWaitTask != null) {
            pinWaitHandler.removeCallbacks(pinWaitTask);
        }
        mReurnResultInfterface.returnResult(result, null, null, info);
    }


    /**
     * Adapter on/off and ACL disconnect broadcasts go to btStateReceiver, registered on the given
     * context.
     */
    private void registerBluetoothReceiver(Context context) {
        Logger2.debug("BlueManager", "regisitBluetoothReceiver...");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(btStateReceiver, filter);
    }


    /**
     * Resolves a reader name to a connection. A saved device type, name and MAC let it connect
     * directly; otherwise it registers for discovery broadcasts, starts WorkerThread and arms a
     * ten-second discoveryTimeoutTask. It reports 1 with no adapter and 0 when already connected.
     */
    private void scanAndConnect(Context context,int iScanTimeout,String device){
        Logger2.debug(TAG, "ScanAndConnect DeviceSN=====" + device);
        Logger2.debug(TAG, "ScanAndConnect sBtDeviceSN=====" + deviceSn);
        // A connection to a different reader is dropped first, so the connected check below cannot
        // report success for the wrong device.
        if (!TextUtils.isEmpty(deviceSn) && !device.equals(deviceSn)
                && hbdev != null && hbdev.flags == 3) {
            // 已连接其他读卡器时先断开
            disConnectBth();
        }
        deviceSn = device;
        scanTimeoutMs = iScanTimeout * 1000;
        this.connectContext = context;
        if (bluetoothAdapter == null) {
            stepErrorCode = 1;
            reportResult(stepErrorCode, "");
        } else if (hbdev != null && hbdev.flags == 3) {
            stepErrorCode = 0;
            reportResult(stepErrorCode, "");
        } else {
            boolean deviceTypeMatch = false;
            boolean isBLE = false;
            // Direct connect is allowed for saved type BLE. For BTH it also needs
            // CardState.activated, or a bonded device whose name matches the requested one,
            // ignoring case.
            String deviceType = apduProvider.readPreference(context, BluetoothDeviceManager.DEVICETYPE);
            if (!TextUtils.isEmpty(deviceType)) {
                if (deviceType.equals("BLE")) {
                    isBLE = true;
                    deviceTypeMatch = true;
                } else if (deviceType.equals("BTH")) {
                    if (CardState.activated) {
                        deviceTypeMatch = true;
                    } else {
                        for (BluetoothDevice bondedDevice : bluetoothAdapter.getBondedDevices()) {
                            if (device.equalsIgnoreCase(bondedDevice.getName())) {
                                deviceTypeMatch = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (deviceTypeMatch) {
                String deviceName = apduProvider.readPreference(context, BluetoothDeviceManager.DEVICENAME);
                String deviceMac = apduProvider.readPreference(context, BluetoothDeviceManager.DEVICEMAC);
                Logger2.info("trace", "deviceName========" + deviceName);
                Logger2.info("trace", "deviceType=========" + deviceType);
                Logger2.info("trace", "deviceMac========" + deviceMac);
                // The saved name must equal the requested one exactly.
                if (!TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(deviceType) && !TextUtils.isEmpty
                        (deviceName) && deviceName.equals(device)) {
                    // The first five characters of the saved MAC set CardState.finished: cleared
                    // for this prefix, set for any other. finished later turns on pairing in
                    // connect and unregistering in disConnectBth. The MAC must have at least five
                    // characters.
                    if (deviceMac.substring(0, 5).equalsIgnoreCase("8C:DE")) {
                        if (CardState.finished) {
                            CardState.finished = false;
                        }
                    } else {
                        CardState.finished = true;
                    }
                    // Slot 1 for BLE and 0 for classic. If opening fails, the code falls through
                    // to discovery.
                    if (scanAllInit(isBLE ? 1 : 0, deviceMac)) {
                        connect(context, iScanTimeout, deviceMac);
                        return;
                    }
                }
            }
            // Discovery events use the same btStateReceiver, registered on connectContext.
            IntentFilter filter = new IntentFilter(
                    BluetoothDevice.ACTION_NAME_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            this.connectContext.registerReceiver(btStateReceiver, filter);
            scanIdle = false;
            new WorkerThread(this).start();
            scanHandler.postDelayed(discoveryTimeoutTask, 10000);
        }
    }


    /**
     * Cancels the BLE scan timeout first so it cannot report after this result; status 41 with the
     * adapter off is reported as 49.
     */
    final void reportResult(int status, String message) {
        resultHandler.removeCallbacks(scanTimeoutTask);
        if (status == 41
                && !bluetoothAdapter.isEnabled()) {
            mReurnResultInfterface.returnResult(49,null,null,null);
        }else{
            mReurnResultInfterface.returnResult(status,null,null,message);
        }
    }

    /**
     * 查询当前设备状态
     */
    protected static int getDeviceState() {
        // Low four bits of the first reply byte; 0 when not connected or when the query fails.
        int nRet, iDeviceState = 0;
        if (hbdev != null && hbdev.flags == 3) {
            DataBuffer retData = new DataBuffer();
            nRet = apduProvider.queryCardData(hbdev,retData);
            if (nRet == 0) {
                iDeviceState = retData.buffer[0] & 0x0F;
            }
        }
        return iDeviceState;
    }

    /**
     * Turns a transport result into the text ExcuteAPDU appends. 1 gives "overtime", the next two
     * codes give fixed texts, and 2 gives "No SD Card" through szRet. Any other non-zero result
     * gives null, and 0 keeps the hex data.
     */
    private static String describeErrorCode(int nRet, String apduOut){
        String szRet=null;

        if (nRet == 2) {
            szRet = "No SD Card";
        }
        if (nRet == 1) {
            apduOut = "overtime";
        } else if (nRet == -2147457280) {
            apduOut = "Length error";
        } else if (nRet == Integer.MIN_VALUE) {
            apduOut = "Decode error";
        } else if (nRet != 0) {
            apduOut = szRet;
        }
        return apduOut;
    }

    /**
     * Reads the signature into signBuffer using the key reference in hbkeyinfo.mode. A non-zero
     * result is mapped with context 6 into stepErrorCode and signFlag; signOnly keeps waiting only
     * when that code is 13.
     */
    private boolean signKey2() {
        int tRet;
        tRet = apduProvider.readStatusCode(hbdev, hbkeyinfo.mode, signBuffer);
        Logger2.error(TAG, "signKey() nRet=" + tRet);
        boolean keySign;
        if (tRet != 0) {
        	smg = resultHandler.obtainMessage();
            ResultHandler.mapResultCode(tRet, 6, smg);
            stepErrorCode = smg.what;
            signFlag = ResultHandler.lastResult;
            keySign = false;
        } else {
            keySign = true;
        }
        return keySign;
    }

    /**
     * One poll while signOnly waits. A status with high byte 0x6C is still pending and leaves
     * stepErrorCode and signFlag untouched; any other is mapped with context 7.
     */
    private int signKeyAndClear() {
        int nRet;
        nRet = apduProvider.readStatusCode(hbdev, hbkeyinfo.mode, signBuffer);
        if ((nRet & 0xFF00) != 0x6C00) {
            byte[] zeroBytes = new byte[signBuffer.dataLength];
            HexUtil.copyBytes(zeroBytes, signBuffer.buffer, 0, 0, signBuffer.dataLength);
            smg = resultHandler.obtainMessage();
            ResultHandler.mapResultCode(nRet, 7, smg);
            signFlag = ResultHandler.lastResult;
            stepErrorCode = smg.what;
        }
        return nRet;
    }

    /**
     * Hashes the text to sign on the device, leaving the digest in signBuffer and its hex in
     * hashHex on 0x9000. For size code 0x0f it first fetches preprocessing data using a fixed
     * 16-character string, then hashes that data followed by the encoded text. For other keys it
     * hashes the encoded text, optionally prefixed with bytes from ApduEncrypt. Any device error
     * returns false.
     */
    private boolean hashSignData() {
        boolean readOk = false;
        byte[] sm2Data = null;
        int nHashKeyMode = 0;
        int nDigestMethod;
        int nRet;
        /*
         * SM2 先取预处理数据再摘要，sha1、sha256 直接摘要
         */
        if (hbkeyinfo.length == 0x0f) {
            signData = signInput;
            Logger2.debug(TAG, "SM2 收到的数据：" + signData);
            nRet = apduProvider.sendCommandWithLength(hbdev, hbkeyinfo.status,
                    signBuffer, "1234567812345678");
            if (nRet != 0) {
                return false;
            }
            byte encodedSignData[] = null;
            // GBK under ackWaiting, UTF-8 under stateChanged; when both are set, the UTF-8 bytes
            // win because they are assigned second.
            if (CardState.ackWaiting) {
                Logger2.debug(TAG, "===Feature_MD.SIGNCONTENT_ENCODE_FORMAT_GBK");
                try {
                    encodedSignData = signData.getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            if (CardState.stateChanged) {
                Logger2.debug(TAG, "===Feature_MD.SIGNCONTENT_ENCODE_FORMAT_UTF8");
                try {
                    encodedSignData = signData.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Preprocessing bytes first, then message bytes; for example, 32 returned bytes and a
            // 10-byte message give 42 bytes.
            sm2Data = new byte[signBuffer.dataLength + encodedSignData.length];
            HexUtil.copyBytes(sm2Data, signBuffer.buffer, 0, 0, signBuffer.dataLength);
            HexUtil.copyBytes(sm2Data, encodedSignData, signBuffer.dataLength, 0,
                    encodedSignData.length);
        } else {
            Logger2.debug(TAG, "sha1 ,sha256 收到的数据：" + signHeader + signData);
            // Under logOnly the header mode is 2 for SHA1 and 0x12 for SHA256; only
            // writeDataPrefixed below uses it.
            if (digestAlg == SHA1) {
                nHashKeyMode = 0;
                if (CardState.logOnly) {
                    nHashKeyMode = 2;
                }
            } else if (digestAlg == SHA256) {
                nHashKeyMode = 0;
                if (CardState.logOnly) {
                    nHashKeyMode = 0x12;
                }
            }

            // Same encoding rule as the SM2 branch; signHeader is encoded only under logOnly.
            if (CardState.ackWaiting) {
                try {
                    sm2Data = signData.getBytes("GBK");
                    if (CardState.logOnly) {
                        digestInput = signHeader.getBytes("GBK");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (CardState.stateChanged) {
                try {
                    sm2Data = signData.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (CardState.logOnly) {
                    try {
                        digestInput = signHeader.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Logger2.verbose(TAG, "lenData=" + digestLength);
                    // The reply is "len;aux;n;key" with len and n in hex. For example,
                    // "1A;ABCD;4;01020304" gives digestLength 26 and digestAux "ABCD", and puts
                    // key bytes 01 02 03 04 before the UTF-8 message. A reply with fewer than
                    // three fields fails the hash.
                    String paramDigest = ApduEncrypt.getInstance(appContext).digest((byte) 0,
                            digestInput);
                    String[] textSplit = paramDigest.split(";");
                    if (textSplit == null || textSplit.length < 3) {
                        return false;
                    }
                    digestLength = Integer.parseInt(textSplit[0], 16);
                    digestAux = textSplit[1];

                    int auxValue = Integer.parseInt(textSplit[2], 16);

                    if (auxValue != 0) {
                        byte[] homoKey = HexUtil.hexToBytes(textSplit[3]);
                        try {
                            byte[] plainBytes = signData.getBytes("UTF-8");
                            byte homoAux[] = new byte[plainBytes.length + auxValue];
                            System.arraycopy(homoKey, 0, homoAux, 0, auxValue);
                            System.arraycopy(plainBytes, 0, homoAux, auxValue,
                                    plainBytes.length);
                            sm2Data = homoAux;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // SHA1 0, SHA256 16, SM3 64; anything else falls back to 0.
        if (digestAlg == SHA1) {
            nDigestMethod = 0;
        } else if (digestAlg == SHA256) {
            nDigestMethod = 16;
        } else if (digestAlg == SM3) {
            nDigestMethod = 64;
        } else {
            nDigestMethod = 0;
        }
        Logger2.verbose(TAG, "BSP_DigestInit NOW!");
        // SM2 and plain hashes start a fresh digest with the method byte. The logOnly non-SM2 case
        // instead starts from the header's digest length and aux string.
        if (!CardState.logOnly || hbkeyinfo.length == 0x0f) {
            nRet = apduProvider.setBaudRate(hbdev,(byte) nDigestMethod);
            if (nRet != 0) {
                return false;
            }
        } else {
            nRet = apduProvider.writeDataPrefixed(hbdev, (byte) nHashKeyMode,digestLength, digestAux);
            if (nRet != 0) {
                return false;
            }
        }

        // 128 个字节分段发送
        byte[] block = new byte[128];
        int i;
        // Full 128-byte blocks go first, each zero-filled before copying; i << 7 is i * 128. For
        // 300 bytes that is two blocks, at offsets 0 and 128.
        for (i = 0; i < sm2Data.length / 128; i++) {
            Arrays.fill(block, (byte) 0);
            HexUtil.copyBytes(block, sm2Data, 0, i << 7, 128);
            nRet = apduProvider.writeBlockData(hbdev,(byte) nDigestMethod,block,128);
            if (nRet != 0) {
                Logger2.warn(TAG, "BSP_DigestUpdate FAIL!");
                return false;
            }
        }
        Arrays.fill(block, (byte) 0);
        // The remainder goes in the last call; for 300 bytes it is 44 bytes from offset 256. A
        // length that is a multiple of 128 sends an empty final block.
        if (sm2Data.length % 128 != 0) {
            HexUtil.copyBytes(block, sm2Data, 0, (sm2Data.length / 128) << 7,
                    sm2Data.length % 128);

        }
        // Cleared so that signBuffer holds only the final reply, not leftovers from preprocessing
        // or an earlier signature.
        Arrays.fill(signBuffer.buffer, (byte) 0);
        nRet = apduProvider.writeBlockWithResponse(hbdev,(byte) nDigestMethod,block,sm2Data.length % 128,signBuffer);
        // Success depends only on the transport result; hashHex is refreshed only when the status
        // is 0x9000.
        if (nRet == 0) {
            if (signBuffer.offset == 0x9000) {
                hashHex = HexUtil.toHex(signBuffer.buffer,
                        signBuffer.dataLength);
                Logger2.verbose(TAG, "hashResult=" + hashHex);
            }
            readOk = true;
        }
        return readOk;
    }

    /**
     * One poll of the key-press wait, using the same command and mapping as the loop in
     * sendRandomChallenge; returns the status word.
     */
    private int waitKeyPressStatus() {
        DataBuffer retData = new DataBuffer();
        String apduHexStr = "80FA010000";
        Logger2.error(TAG, "等待按键的指令=" + apduHexStr);
        int nRet = apduProvider.sendRawCommand(hbdev,apduHexStr, retData); // 等待按键期间的状态轮询
        if (nRet != 0) {
            stepErrorCode = 8;
            reportResult(stepErrorCode, "");
        }
        smg = resultHandler.obtainMessage();
        ResultHandler.mapResultCode(retData.offset, 15, smg);
        sessionStep = ResultHandler.lastResult;
        stepErrorCode = smg.what;
        return retData.offset;
    }

    /**
     * Registers bondStateReceiver on appContext for bond changes and pairing requests, then passes
     * the saved MAC and "0000" to BluetoothPairing.pairWithPin. If the device is already bonded,
     * it first calls the reflection helper, waits for the bond state to reach BOND_NONE, then
     * pairs; bonding is true during that wait.
     */
    private void pairBluetoothDevice() {
        // 注册绑定状态改变的广播接收者
        IntentFilter bondFilter = new IntentFilter();
        bondFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bondFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        appContext.registerReceiver(bondStateReceiver, bondFilter);
        BluetoothDevice btDev = bluetoothAdapter.getRemoteDevice(deviceMac);
        Logger2.error(TAG, "btDev.getBondState()====" + btDev.getBondState());
        if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
            bonding = false;
            if (BluetoothPairing.pairWithPin(deviceMac, "0000")){
                Logger2.error(TAG, "地址为" + "sBtDevMacAddress" + "的设备配对成功");
            }else{
                Logger2.error(TAG, "地址为" + "sBtDevMacAddress" + "的设备配对失败");
            }
        } else {
            try {
                bonding = true;
                BluetoothPairing.pairByReflection(btDev.getClass(), btDev);
                Thread.sleep(100);
                boolean state = true;
                int i = 0;
                // At most 100 checks 10 ms apart after a 100 ms pause; the loop ends early once
                // the state is BOND_NONE.
                for (; state && i < 100; i++) {
                    if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
                        state = false;
                    }
                    Thread.sleep(10);
                }
                bonding = false;
                BluetoothPairing.pairWithPin(deviceMac, "0000");
            } catch (Exception e1) {
                e1.printStackTrace();
                connectHandler.post(connectTask);
            }
        }
    }

    /**
     * Sets userCancelled and stops the BLE scan. Unless the device is already disconnected, it
     * waits while flags is 2, with no time limit. It then drops pending scan-timeout and connect
     * tasks and reports code 7.
     */
    void abortOperation() {
        userCancelled = true;
        scanLeDevice(false);
        // 等待通信结束
        if (hbdev.flags != 4) {
            while (hbdev.flags == 2) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            apduProvider.prefStore.setPolling(true);
        }
        if (scanTimeoutTask != null) {
            resultHandler.removeCallbacks(scanTimeoutTask);
        }
        if (connectTask != null) {
            connectHandler.removeCallbacks(connectTask);
        }
        mReurnResultInfterface.returnResult(7, null, null, null);

    }


    /**
     * Cancels a running discovery before starting a new one.
     */
    private void restartDiscovery() {
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }


    /**
     * Chooses how both PINs are sent. cardMold 4 sends them unchanged. Otherwise, cardIndex 4
     * sends the first half of each encoded PIN, and any other non-zero cardIndex the full encoded
     * PIN. With cardIndex 0, cardMold 2 sends the first 32 hex characters of the SHA-1 of each
     * PIN's bytes, cutting the 40-character hex digest to 32.
     */
    public int ChangePIN(CardRequest hbDev, byte p3, byte pKeyMode,
                         String szOldPin, String szNewPin, byte cardIndex, byte cardMold) {
        int tRet;
        if (cardMold == 0x04) {
            tRet = apduProvider.processDualCommand(hbDev, p3, pKeyMode, szOldPin, szNewPin, cardIndex, cardMold);
        } else {
            String newPinEncrypted, oldPinEncrypted;
            CommandEncryptor encryptionHelper = new CommandEncryptor();
            oldPinEncrypted = encryptionHelper.encodePin(szOldPin);
            newPinEncrypted = encryptionHelper.encodePin(szNewPin);// PIN密码加密处理
            if (cardIndex != 0) {
                if (cardIndex == 0x04) {
                    // 只取加密结果的前一半
                    String oldConcise = oldPinEncrypted.substring(0,
                            oldPinEncrypted.length() / 2);
                    String newConcise = newPinEncrypted.substring(0,
                            newPinEncrypted.length() / 2);
                    tRet = apduProvider.processDualCommand(hbDev, p3, pKeyMode, oldConcise, newConcise, cardIndex, cardMold);
                } else {
                    tRet = apduProvider.processDualCommand(hbDev, p3, pKeyMode, oldPinEncrypted, newPinEncrypted, cardIndex, cardMold);
                }

            } else if (cardMold == 0x02) {
                String pinHex = HexUtil.textToHex(szOldPin);
                String oldDigest = new Sha1Hasher().sha1Hex(HexUtil.hexToBytes(pinHex)).substring(0, 32);
                String pinHex2 = HexUtil.textToHex(szNewPin);
                String newDigest = new Sha1Hasher().sha1Hex(HexUtil.hexToBytes(pinHex2)).substring(0, 32);
                tRet = apduProvider.processDualCommand(hbDev, p3, pKeyMode, oldDigest, newDigest, cardIndex, cardMold);
            } else {
                tRet = apduProvider.processDualCommand(hbDev, p3, pKeyMode, oldPinEncrypted, newPinEncrypted, cardIndex, cardMold);
            }
        }
        return tRet;

    }

    /**
     * 创建会话密钥
     *
     * @return 错误码
     */
    public int CreateSessionKey(Context context, CardRequest hbDev,
                                String szRandom, Byte authMode) {
        // 0x9000 becomes 0, and 0x6D00 resets ApduEncrypt and is returned as is;
        // connectAndVerifyDevice accepts both. Other values pass through.
        int tRet = apduProvider.verifyPinByType(hbDev, szRandom, authMode);
        if (tRet == 0x6d00) {
            ApduEncrypt.getInstance(appContext).setReset();
        } else if (tRet == 0x9000) {
            tRet = 0;
        }
        return tRet;
    }

    /**
     * 枚举设备中的证书容器
     *
     * @param hbDev             当前会话设备 handle
     * @param pContainerInfoArr 证书容器信息
     * @return 枚举到的容器数
     */
    public int EnumContainers(CardRequest hbDev,
                              ContainerInfo[] pContainerInfoArr, int param) {
        // Copies qualifying records from containerList into pContainerInfoArr in card order and
        // returns how many; the array must have room for them. Nothing is returned unless the
        // device's param is 1.
        byte[] containerDummy = new byte[64];
        Arrays.fill(containerDummy, (byte) 0xFF);
        if (hbDev.param != 0x01 || pContainerInfoArr.length == 0) {
            return 0;
        }
        // An element whose index is below zero asks only for the first loaded record, which is
        // copied into element 0; the return is 0.
        if (pContainerInfoArr[0].index < 0) {
            copyContainerInfo(pContainerInfoArr[0],(ContainerInfo) containerList.elementAt(0));
            return 0;

        }

        int nContainerCount = GetContainerCount();
        Logger2.debug(TAG, "=====" + "nContainerCount =" + nContainerCount);
        int i, j = 0;
        for (i = 0; i < nContainerCount; i++) {

            // Filter 0 drops containers with either key size code 15, the code that marks the SM2
            // path. Filter 1 keeps only those. Any other value keeps all.
            if (param == 0) {
                if (((ContainerInfo) containerList.elementAt(i)).signKeySize == 0x0f
                        || ((ContainerInfo) containerList.elementAt(i)).encKeySize == 0x0f) {
                    continue;
                }
            } else if (param == 1) {
                if (((ContainerInfo) containerList.elementAt(i)).signKeySize != 0x0f
                        && ((ContainerInfo) containerList.elementAt(i)).encKeySize != 0x0f) {
                    continue;
                }
            }

            // Records whose 64-byte identifier is all 0xFF are skipped.
            if (Arrays.equals(((ContainerInfo) containerList.elementAt(i)).data, containerDummy)) {
                continue;
            }
            // Together the three branches keep any record with at least one non-zero export id;
            // records with both ids zero are skipped.
            if (((ContainerInfo) containerList.elementAt(i)).encKeyExportId != 0x00
                    && ((ContainerInfo) containerList.elementAt(i)).exportKeyId != 0x00) {
                copyContainerInfo(pContainerInfoArr[j],(ContainerInfo) containerList.elementAt(i));
                j++;
            } else if (((ContainerInfo) containerList.elementAt(i)).encKeyExportId != 0x00
                    && ((ContainerInfo) containerList.elementAt(i)).exportKeyId == 0x00) {
                copyContainerInfo(pContainerInfoArr[j],(ContainerInfo) containerList.elementAt(i));
                j++;
            } else if (((ContainerInfo) containerList.elementAt(i)).encKeyExportId == 0x00
                    && ((ContainerInfo) containerList.elementAt(i)).exportKeyId != 0x00) {
                copyContainerInfo(pContainerInfoArr[j],(ContainerInfo) containerList.elementAt(i));
                j++;
            }
        }
        return j;
    }

    /**
     * Sends a raw APDU hex string, stores the result in errorCode and returns
     * "result;resultCode;SW;data" with SW in hex. For example, reply 0102 with status 0x9000 and
     * resultCode 0 gives "0;0;9000;0102". Result 5 gives "5;<resultCode>;null", because SW stays
     * null and describeErrorCode returns null.
     */
    public String ExcuteAPDU(String ApduHexStr){
        String strOut=null;
        DataBuffer retData = new DataBuffer();
        int nRet = apduProvider.sendRawCommand(hbdev,ApduHexStr, retData);
        errorCode = nRet;
        String variableStatus = Integer.toString(nRet);
        String strTemp = Integer.toString(retData.resultCode);
        byte[] retByteData = new byte[retData.dataLength];
        System.arraycopy(retData.buffer, 0, retByteData, 0, retData.dataLength);
        String apduOut = HexUtil.bytesToHex(retByteData);
        apduOut = describeErrorCode(nRet, apduOut);
        if (nRet == 0) {
            strOut = Integer.toString(retData.offset,16);
        }
        if (apduOut != null) {
            strOut = variableStatus + ";" + strTemp + ";" + strOut + ";"+ apduOut;
        } else {
            strOut =variableStatus + ";" + strTemp + ";" + strOut;
        }
        return strOut;
    }

    /**
     * 导出证书
     *
     * @param hbDev   当前会话设备 handle
     * @param slot    证书文件所在 slot
     * @param certBuf 证书数据
     * @return 错误码
     */
    public int ExportCert(CardRequest hbDev, byte slot, DataBuffer certBuf) {
        // Reads the slot's file length with readKeyInfo, then the whole file into certBuf; a zero
        // length gives the error code -2147479036.
        int tRet = 0;
        ResponseBuffer respStruct = new ResponseBuffer();
        tRet = apduProvider.readKeyInfo(hbDev,slot,(byte)0x01,respStruct);
        if (tRet == 0) {
            int fszFileLen = (int) respStruct.length;// 获取证书文件长度
            if (fszFileLen != 0) {
                tRet = apduProvider.readFileMultiBlock(hbDev,slot,0,fszFileLen,certBuf,true);
            } else {
                tRet = -2147479036;
            }
        }
        return tRet;
    }

    public int ExportCertificate(CardRequest hbDev,
                                 ContainerInfo pContainerInfo, DataBuffer cerData) {
        int nRet = 0;
        byte cntSlot;
        ResponseBuffer respStruct;
        int fszFileLen;
        // A non-zero exportKeyId selects its slot; otherwise the encryption key's export id is
        // used. Callers drop the first two bytes of cerData before parsing the certificate.
        if (pContainerInfo.exportKeyId != 0) {
            cntSlot = 1;
        } else {
            cntSlot = 0;
        }
        // Any param other than 1 fails with -2147479550 before the card is touched.
        if (hbDev.param != 0x01) {
            nRet = -2147479550;
        } else {
            switch (cntSlot) {
                case 0:
                    cntSlot = pContainerInfo.encKeyExportId;
                    break;
                case 1:
                default:
                    cntSlot = pContainerInfo.exportKeyId;
                    break;
            }
            respStruct = new ResponseBuffer();
            nRet = apduProvider.readKeyInfo(hbDev,cntSlot,(byte)0x01,respStruct);
            if (nRet == 0) {
                fszFileLen = (int) respStruct.length;// 获取证书文件长度
                if (fszFileLen != 0) {
                    nRet = apduProvider.readFileMultiBlock(hbDev,cntSlot,0,fszFileLen,cerData,true);
                } else {
                    nRet = -2147479036;
                }
            }
        }
        return nRet;
    }

    /**
     * 获取设备中容器数量
     *
     * @return 设备中容器数量
     */
    public int GetContainerCount() {
        // Count from the last LoadContainerList call; containerList only exists after initialize.
        int auxStat = containerList.size();
        return auxStat;
    }

    /**
     * 获取设备信息，解析出序列号
     *
     * @param hbDev 当前会话设备 handle
     * @return 错误码
     */
    public int GetDeviceInfo(CardRequest hbDev) {
        // Parses the device info reply as hex text in this order: marker 0102 and a 2-byte field,
        // marker 0202 and a 2-byte field, tag 03 with a length byte and that many bytes, marker
        // 0404 and 4 bytes, then tag 05 with a length byte L. The serial is the last L - 6 bytes
        // of that field, with trailing zero bytes removed and decoded to text into hbDev.name. Any
        // wrong marker returns -2147483633, which getSN turns into 8.
        int nRet;
        byte[] tempData = new byte[256];
        nRet = apduProvider.readBatteryLevelBytes(hbDev,tempData);
        if (nRet == 0) {
            String valueHex = HexUtil.bytesToHex(tempData);
            int length;
            // 第一层校验
            String labelHex = valueHex.substring(0, 4);
            if (!labelHex.equals("0102")) {
                nRet = -2147483633;
            } else {
                // The value fields are read into labelHex but overwritten at once; only the
                // markers are checked.
                labelHex = "0x" + valueHex.substring(4, 8);
                // 第二层校验
                labelHex = valueHex.substring(8, 12);
                if (!labelHex.equals("0202")) {
                    nRet = -2147483633;
                } else {
                    labelHex = "0x" + valueHex.substring(12, 16);
                    // 第三层校验
                    labelHex = valueHex.substring(16, 18);
                    if (!labelHex.equals("03")) {
                        nRet = -2147483633;
                    } else {
                        labelHex = valueHex.substring(18, 20);
                        length = Integer.parseInt(labelHex, 16);
                        // Hex offset: a tag-03 length of 5 skips 10 characters, so the next marker
                        // starts at 30.
                        int offset = length * 2 + 20;
                        // 第四层校验
                        labelHex = valueHex.substring(offset, offset + 4);
                        if (!labelHex.equals("0404")) {
                            nRet = -2147483633;
                        } else {
                            offset += 4;
                            labelHex = "0x" + valueHex.substring(offset, offset + 8);
                            offset += 8;
                            labelHex = valueHex.substring(offset, offset + 2);
                            if (!labelHex.equals("05")) {
                                nRet = -2147483633;
                            } else {
                                offset += 2;
                                labelHex = valueHex.substring(offset, offset + 2);
                                length = Integer.parseInt(labelHex, 16);
                                offset += 2;
                                // 第五层：序列号
                                if (length > 6) {
                                    // A length of 6 or less leaves hbDev.name unchanged but still
                                    // returns 0. For example, L = 14 gives 8 serial bytes, 16 hex
                                    // characters.
                                    int snLen = length - 6;
                                    snLen = snLen * 2;
                                    offset += 6 * 2;
                                    labelHex = valueHex.substring(offset,
                                            offset + snLen);
                                    snHex = labelHex;
                                    byte[] array = HexUtil.hexToBytes(snHex);

                                    // 移去末尾的0
                                    int removeFromend = array.length;
                                    // Walks back from the end; for example, bytes 41 42 00 00
                                    // shrink to length 2.
                                    for (int k = removeFromend - 1; k >= 0; k--) {
                                        if (array[k] == 0) {
                                            removeFromend--;
                                        } else {
                                            break;
                                        }
                                    }
                                    String hexData=HexUtil.toHex(array, removeFromend);
                                    hbDev.name =HexUtil.hexToText(hexData);
                                    Logger2.info(TAG, "SN=====" + hbDev.name);
                                }
                                nRet = 0;
                            }
                        }
                    }
                }
            }
        }
        return nRet;
    }

    /**
     * 根据容器信息获取对应的密钥信息
     *
     * @param hbDev    当前会话设备handle
     * @param certSlot 证书容器信息
     * @return 密钥信息
     */
    public FrameHeader GetKeyInfo(CardRequest hbDev, ContainerInfo certSlot) {
        // Each field falls back to the encryption key on its own. signKeyId 0 with signKeyRef 3
        // takes status from encKeyId but mode 3 from the sign key.
        FrameHeader keyRet=new FrameHeader();
        keyRet.status = certSlot.signKeyId != 0 ? certSlot.signKeyId
                : certSlot.encKeyId;

        keyRet.mode = certSlot.signKeyRef != 0 ? certSlot.signKeyRef
                : certSlot.encKeyRef;

        keyRet.length = certSlot.signKeySize != 0 ? certSlot.signKeySize
                : certSlot.encKeySize;
        return keyRet;
    }

    public int LoadBankInfo(CardRequest hbDev, DataBuffer banks) {
        // Selects file 0xADF1, reads 0x4C bytes of file 1 and copies bytes 5 to 20 into banks; on
        // failure banks stays filled with 0xFF.
        int nRet = 0;
        Arrays.fill(banks.buffer, (byte) 0xFF);
        DataBuffer retData = new DataBuffer();
        nRet = apduProvider.selectFileById(hbDev, 0xADF1);
        if (nRet != 0) {
            return nRet;
        }
        nRet = apduProvider.readFileMultiBlock(hbDev,0x01,0,0x4C,retData,false);
        if (nRet != 0) {

            return nRet;
        } else {
            System.arraycopy(retData.buffer, 5, banks.buffer, 0, 16);
        }
        return nRet;
    }

    /**
     * 加载设备中的容器列表
     *
     * @return 错误码
     */
    public int LoadContainerList(CardRequest hbDev) {
        // Rebuilds containerList from file 2 of 0xADF1, read as 0xE4 bytes. Each record is 76
        // bytes: a 64-byte identifier, then id, reference, export id, a skipped byte and a size
        // code for the signing key, the same five for the encryption key, and two skipped bytes.
        // The list is cleared first, so a failed read leaves it empty.
        int nRet = 0;
        int offset;
        containerList.setSize(0);// 清除原有元素
        byte[] container_empty = new byte[64];
        Arrays.fill(container_empty, (byte) 0xFF);
        byte[] container = new byte[64];
        DataBuffer retData = new DataBuffer();

        nRet = apduProvider.selectFileById(hbDev, 0xADF1);
        if (nRet != 0) {
            return nRet;
        }
        nRet = apduProvider.readFileMultiBlock(hbDev,0x02,0,0xE4,retData,false);
        if (nRet == 0) {
            offset = 0;
            // At most five records; an all-0xFF identifier ends the list.
            for (byte index = 0; index< 5; index++){
                System.arraycopy(retData.buffer, offset, container, 0, 64);
                if(Arrays.equals(container, container_empty)) { break; } // 空容器时结束
                ContainerInfo item=new ContainerInfo();
                System.arraycopy(retData.buffer, offset, item.data, 0, 64);
                offset+=64;
                item.index=index;

                // 签名密钥信息
                item.signKeyId=retData.buffer[offset++];
                item.signKeyRef=retData.buffer[offset++];
                item.exportKeyId=retData.buffer[offset++];
                offset++;
                // Size codes become bit lengths: 0x02 and 0x40 give 512, 0x60 768, 0x80 and 0x03
                // 1024, 0x04 2048. 0x0F stays 15, the value signOnly and hashSignData treat as
                // SM2, and anything else gives 0. The 0x80 case needs the byte cast because Java
                // bytes are signed.
                switch(retData.buffer[offset++]){
                    case 0x02:
                    case 0x40:
                        item.signKeySize = 512;
                        break;
                    case 0x60:
                        item.signKeySize = 768;
                        break;
                    case (byte)0x80:
                    case 0x03:
                        item.signKeySize = 1024;
                        break;
                    case 0x04:
                        item.signKeySize = 2048;
                        break;
                    case 0x0F:
                        item.signKeySize = 15;
                        break;
                    default:
                        item.signKeySize = 0;
                        break;
                }

                // 加密密钥信息
                item.encKeyId=retData.buffer[offset++];
                item.encKeyRef=retData.buffer[offset++];
                item.encKeyExportId=retData.buffer[offset++];
                offset++;
                // Same code table for the encryption key.
                switch(retData.buffer[offset++]){
                    case 0x02:
                    case 0x40:
                        item.encKeySize = 512;
                        break;
                    case 0x60:
                        item.encKeySize = 768;
                        break;
                    case (byte)0x80:
                    case 0x03:
                        item.encKeySize = 1024;
                        break;
                    case 0x04:
                        item.encKeySize = 2048;
                        break;
                    case 0x0F:
                        item.encKeySize = 15;
                        break;
                    default:
                        item.encKeySize = 0;
                        break;
                }
                offset+=2;
                containerList.addElement(item);
            }
        }
        return nRet;
    }

    /**
     * 从设备加载证书与密钥信息
     */
    public boolean LoadInfoFromKey(int context, boolean bFlag) {
        // loadingCert can return four kinds of value. null means nothing was found. A one-byte
        // 0x01 array means a load error and becomes stepErrorCode 8. A certificate or the single
        // zero-byte placeholder both succeed and set certHex.
        boolean reuslt = false;
        byte[] tempCert = loadingCert(context, bFlag);
        if (tempCert == null) {
        } else if (tempCert.length == 1 && tempCert[0] == 0x01) {
            stepErrorCode = 8;
        } else {
            certHex = HexUtil.bytesToHex(tempCert);
            Logger2.debug(TAG, "PriKeyID is " + (int) hbkeyinfo.mode);
            reuslt = true;
        }
        return reuslt;
    }

    /**
     * 打开设备
     *
     * @param hbDev    要打开的设备handle
     * @param nTimeout 超时参数
     * @return 错误码 0表示打开成功
     */
    public int OpenDevice(CardRequest hbDev, int nTimeout) {
        // Returns whatever the transport's open returns, 0 meaning opened.
        int nFirstRet = apduProvider.prefStore.execute(hbDev, nTimeout);
        return nFirstRet == 0 ? 0 : nFirstRet;
    }

    /**
     * 验证PIN
     *
     * @param hbDev      当前会话设备handle
     * @param slot       PIN码所在slot
     * @param enSafeline 验证模式
     * @param pinCode    PIN码
     * @param cardIndex  PIN处理方式
     * @param cardMode   加密模式
     * @return 错误码 0:验证成功 其他:验证失败
     */
    public int VerifyPIN(CardRequest hbDev, byte slot, byte enSafeline, String pinCode,
                         byte cardIndex, byte cardMode) {
        // Chooses how the PIN is sent. cardMode 8 sends it unchanged. Otherwise, cardIndex 4 sends
        // the first half of the encoded PIN, and any other non-zero cardIndex the full encoded
        // PIN. With cardIndex 0, mode 2 sends the first 32 hex characters of its SHA-1, mode 4 the
        // unchanged PIN, and other modes the encoded PIN. Unlike in ChangePIN, mode 4 sends the
        // raw PIN only when cardIndex is 0.
        int tRet;
        String pinDigest;
        CommandEncryptor encryptionHelper = new CommandEncryptor();
        if (cardMode == 0x08) {
            tRet = apduProvider.processCommand(hbDev, slot, enSafeline, pinCode, cardIndex, cardMode);
        } else {
            pinDigest = encryptionHelper.encodePin(pinCode);
            if (cardIndex != 0) {
                if (cardIndex == 0x04) {
                    // 只取加密结果的前一半
                    String subDigest = pinDigest.substring(0,
                            pinDigest.length() / 2);
                    tRet = apduProvider.processCommand(hbDev, slot, enSafeline, subDigest, cardIndex, cardMode);
                } else {
                    tRet = apduProvider.processCommand(hbDev, slot, enSafeline, pinDigest, cardIndex, cardMode);
                }
            } else if (cardMode == 0x02) {
                String pinHex = HexUtil.textToHex(pinCode);
                String digest1 = new Sha1Hasher().sha1Hex(HexUtil.hexToBytes(pinHex)).substring(0, 32);
                tRet = apduProvider.processCommand(hbDev, slot, enSafeline, digest1, cardIndex, cardMode);
            } else if (cardMode == 0x04) {
                tRet = apduProvider.processCommand(hbDev, slot, enSafeline, pinCode, cardIndex, cardMode);
            } else {
                tRet = apduProvider.processCommand(hbDev, slot, enSafeline, pinDigest, cardIndex, cardMode);
            }
        }
        return tRet;
    }


    protected final void runSignFlow() {
        // Runs the whole signature in order: load the key and certificate, hash, and verify the
        // PIN, polling while the device waits for a key press. Under lockedOut it hashes only
        // after the PIN instead. It then signs and reports through reportResultText.
        Logger2.verbose(TAG, "VirementProcess run");
        stepErrorCode = 0;
        // Filter for EnumContainers: RSA 0, SM2 1, and 2 (every container) when no algorithm is
        // set.
        int certSlot = 2;
        if (signAlgType == RSA) {
            certSlot = 0;
        } else if (signAlgType == SM2) {
            certSlot = 1;
        }

        boolean getPub = LoadInfoFromKey(certSlot, CardState.commitPending);
        if (!getPub) {
            // A load failure reports 9 unless the load already set 8.
            if (stepErrorCode != 8){
                stepErrorCode = 9;
            }
            reportResultText(stepErrorCode, null);
            return;
        }
        boolean getHash = true;

        // 先摘要，再验证PIN
        if (!CardState.lockedOut) {
            // A hash failure before the PIN reports 16; one after the PIN reports 6.
            getHash = hashSignData();
            if (!getHash) {
                Logger2.info(TAG, "hashOnly=============================");
                stepErrorCode = 16;
                reportResultText(stepErrorCode, "HASH_ERROR");
                return;
            }
        }
        boolean readOk = verifypin(mstrPin);
        if (!readOk) {
            // A failed PIN stops the flow here only when the device is not waiting for a key
            // press.
            if (bVerifyFlag != 1) {
                reportResultText(stepErrorCode, null);
                return;
            }
        }
        int times = 0;
        int returnData2 = 0;
        // Polls once a second until verifypinwaitkeyprocess moves bVerifyFlag off 1. Code 13 is
        // passed on once, on the first poll, with the low byte of the status.
        while (bVerifyFlag == 1) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            returnData2 = verifypinwaitkeyprocess();
            if (stepErrorCode == 13) {
                if (times == 0) {
                    reportStep(stepErrorCode, returnData2 & 0xFF);
                }
            }
            times++;
        }
        // After a wait, only a last status of 0x9000 lets the flow continue.
        if (!readOk) {
            if (returnData2 != 0x9000) {
                reportResultText(stepErrorCode, null);
                return;
            }
        }
        if (CardState.lockedOut) {
            // 验证PIN后再摘要
            getHash = hashSignData();
            if (!getHash) {
                stepErrorCode = 6;
                reportResultText(stepErrorCode, "HASH_ERROR");
                return;
            }
        }
        // signOnly sets signedData and stepErrorCode, so a failure reports its code with
        // SIGN_ERROR.
        if (!signOnly()) {
            reportResultText(stepErrorCode, "SIGN_ERROR");
        } else {
            reportResultText(stepErrorCode, null);
        }

    }

    /**
     * Drops a pending changePinTask, then sends retryCount as text with status 17 and nothing
     * extra otherwise.
     */
    protected final void reportCode(int status) {
        if (changePinTask != null) {
            changePinHandler.removeCallbacks(changePinTask);
        }
        if (status == 17) {
            mReurnResultInfterface.returnResult(status,null,null,Integer.toString(retryCount, 10));
        } else {
            mReurnResultInfterface.returnResult(status,null,null,null);
        }
    }

    /**
     * Code 13 is posted to resultHandler with extra, which must be an Integer, as obj; other codes
     * go straight to the callback.
     */
    protected void reportStep(int status, Object extra) {
        if (status == 13) {
            Message msg = resultHandler.obtainMessage();
            msg.obj = ((Integer) extra).intValue();
            msg.what = 13;
            msg.sendToTarget();
        } else {
            mReurnResultInfterface.returnResult(status,"","",null);
        }

    }

    /**
     * Drops a pending signTask, then sends certHex and signedData on 0, retryCount on 3, and the
     * message otherwise.
     */
    protected void reportResultText(int status, String message) {
        if (signTask != null) {
            signHandler.removeCallbacks(signTask);
        }
        if (status == 0) {
            mReurnResultInfterface.returnResult(status,certHex,signedData,null);
        } else if (status == 3) {
            mReurnResultInfterface.returnResult(status,null,null,Integer.toString(retryCount, 10));
        }else{
            mReurnResultInfterface.returnResult(status,null,null,message);
        }
    }

    protected final void bleScanAndConnect(Context context, int iScanTimeout, String dev) {
        // BLE counterpart of scanAndConnect. It reports 42 without BLE support or an adapter, 49
        // when the adapter is off, and 0 when already connected. Otherwise it clears scanResults
        // and starts an LeScanThread. A connection to a different reader is dropped first.
        leConnecting = false;
        boolean bHaveBlue = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
        if (!bHaveBlue) {
            mReurnResultInfterface.returnResult(42,null,null,null);
        } else {
            initLeScanCallback();
            Logger2.debug(TAG, "BLEScanAndConnect DeviceSN=====" + dev);
            Logger2.debug(TAG, "BLEScanAndConnect sBtDeviceSN=====" + deviceSn);
            if (!TextUtils.isEmpty(deviceSn) && !dev.equals(deviceSn)
                    && hbdev != null && hbdev.flags == 3) {
                // 已连接其他读卡器时先断开
                disConnectBth();
            }

            deviceSn = dev;
            scanTimeoutMs = iScanTimeout * 1000;
            this.connectContext = context;
            this.connectTimeoutSec = iScanTimeout;
            if (bluetoothAdapter == null) {
                mReurnResultInfterface.returnResult(42,null,null,null);
            } else if (!bluetoothAdapter.isEnabled()) {
                mReurnResultInfterface.returnResult(49,null,null,null);
            } else if (hbdev != null
                    && hbdev.flags == 3) {
                Logger2.debug(TAG, "hbdev.iState==STATE_CONNECTED");
                mReurnResultInfterface.returnResult(0,null,null,null);
            } else {
                LeScanThread lthread = new LeScanThread(this);
                scanResults.clear();
                lthread.start();
            }
        }
    }

    protected final void setCallbackHandler(Handler next) {
        callbackHandler = next;
    }

    /**
     * Sends the same message that reportStep sends for code 13.
     */
    protected final void sendPinStep(Object extra) {
        Message msg = resultHandler.obtainMessage();
        msg.what = 13;
        msg.obj = ((Integer) extra).intValue();
        msg.sendToTarget();
    }

    protected final void scanLeDevice(final boolean enable) {
        // Starting a scan also arms scanTimeoutTask after scanTimeoutMs; reportResult and
        // abortOperation remove it. mLeScanCallback must already exist from initLeScanCallback.
        if (enable) {
            Logger2.debug(TAG, "scanLeDevice true=====" + deviceSn);
            // 超时后停止搜索
            resultHandler.postDelayed(scanTimeoutTask, scanTimeoutMs);
            Logger2.debug(TAG, "scanLeDevice startLeScan true=====" + deviceSn);
            boolean bret;
            bret = bluetoothAdapter.startLeScan(mLeScanCallback);
            Logger2.debug(TAG, "scanLeDevice startLeScan bret=====" + bret);
        } else {
            // 停止搜索
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }


    protected final boolean changePinFlow() {
        // Picks the PIN format from the flags and the card type and sends the change. A failure is
        // mapped with context 2 into stepErrorCode, sessionStep and retryCount.
        errorCode = 0;
        int tRet;
        DataBuffer retData = new DataBuffer();
        // Selecting file 0x00EF tells card types apart: failure gives 0x04, success 0x08.
        tRet = apduProvider.selectFileById(hbdev, 0x00ef);
        byte cardMold;
        if (tRet != 0) {
            cardMold = 0x04;
        } else {
            cardMold = 0x08;
        }
        if (CardState.handshakeDone) {
            tRet = ChangePIN(hbdev, (byte) 1, (byte) 0, oldPin, newPin,
                    (byte) 0, (byte) 3);
        } else if (CardState.skipVerify) {
            tRet = ChangePIN(hbdev, (byte) 1, (byte) 0, oldPin, newPin,
                    (byte) 0, (byte) 4);
        } else {
            // cardMold 0x04 uses cardIndex 4, meaning half of each encoded PIN; 0x08 uses
            // cardIndex 8 and the full encoded PIN.
            if (cardMold == 0x04) {
                tRet = ChangePIN(hbdev, (byte) 1, (byte) 0, oldPin, newPin,
                        (byte) 4, (byte) 1);
            } else {
                tRet = ChangePIN(hbdev, (byte) 1, (byte) 0, oldPin, newPin,
                        (byte) 8, (byte) 0);
            }
        }
        if (tRet != 0) {
            smg = resultHandler.obtainMessage();
            ResultHandler.mapResultCode(tRet, 2, smg);
            sessionStep = ResultHandler.lastResult;
            stepErrorCode = smg.what;
            if (smg.obj != null) {
                retryCount = (Integer) smg.obj;
            }
            Logger2.info(TAG, "修改密码currentStepErrorCode" + stepErrorCode);
            return false;
        }
        return true;
    }

    /**
     * 查询 PIN 状态
     *
     * @return 设备返回的状态码
     */
    protected final int queryPinState() {
        // A status with high byte 0x6C is treated as pending and left unmapped; any other is
        // mapped with context 5.
        int nRet = apduProvider.readPinType(hbdev,(byte)0x01);
        if ((nRet & 0xFF00) != 0x6C00) {
            smg = resultHandler.obtainMessage();
            ResultHandler.mapResultCode(nRet, 5, smg);
            sessionStep = ResultHandler.lastResult;
            stepErrorCode = smg.what;

            if (smg.obj != null) {
                retryCount = (Integer) smg.obj;
            }
        }
        return nRet;
    }

    /**
     * 修改密码
     *
     * @param oldPassword 老密码
     * @param newPassword 新密码
     */
    public void changPassword(String oldPassword, String newPassword) {
        // checkServiceState reports its own failure code. Empty or missing PINs report 5 and
        // identical PINs report 53; only after both checks is the change queued.
        if (!checkServiceState()) {
            return;
        }
        this.oldPin = oldPassword;
        this.newPin = newPassword;
        if (this.oldPin == null || this.oldPin.length() == 0
                || this.newPin == null || this.newPin.length() == 0) {
            mReurnResultInfterface.returnResult(5,null,null,null);
            return;
        }
        if (oldPassword.equals(newPassword)) {
            mReurnResultInfterface.returnResult(53,null,null,null);
            return;
        }
        changePinHandler.post(changePinTask);
    }

    public abstract boolean checkProjectID(String projectID);

    /**
     * 检查当前服务是否可用
     *
     * @return 服务是否可用
     */
    public boolean checkServiceState() {
        // Reports 49 when the adapter is off and 48 when no device is connected, then reads the
        // battery level. Results 3, 4, 134217729 and Integer.MIN_VALUE are reported as 7, 4, 41
        // and 8, and any other value up to 20 reports 10. With CardState.libraryLoaded, the file
        // named by CardState.keyHexA must also select with 0x9000; otherwise stepErrorCode 40 is
        // set without a report.
        boolean bConnect = false;
        if (!bluetoothAdapter.isEnabled()) {
            mReurnResultInfterface.returnResult(49,null,null,null);
        } else if (hbdev == null) {
            mReurnResultInfterface.returnResult(48,null,null,null);
        }else if (hbdev.flags != 3) {
            mReurnResultInfterface.returnResult(48,null,null,null);
        } else {
            int batteryRet = apduProvider.getBatteryLevel(hbdev);
            if (batteryRet == 3) {
                stepErrorCode = 7;
                mReurnResultInfterface.returnResult(7,null,null,null);
            } else if (batteryRet == 4) {
                stepErrorCode = 4;
                mReurnResultInfterface.returnResult(stepErrorCode,null,null,null);
            } else if (batteryRet == 134217729) {
                stepErrorCode = 41;
                mReurnResultInfterface.returnResult(stepErrorCode,null,null,null);
            } else if (batteryRet == Integer.MIN_VALUE) {
                stepErrorCode = 8;
                mReurnResultInfterface.returnResult(stepErrorCode,null,null,null);
            } else {
                // Checked after the error codes, so battery values 3 and 4 never count as low; 20
                // fails and 21 passes.
                if (batteryRet <= 20) {
                    stepErrorCode = 10; // 电量过低
                    mReurnResultInfterface.returnResult(stepErrorCode,null,null,null);
                } else {
                    if (CardState.libraryLoaded) {
                        int nRet = apduProvider.selectFileByName(hbdev,CardState.keyHexA,signBuffer);
                        if (nRet == 0) {
                            lastCheckResult = 0;
                        }
                        if (nRet != 0) {
                            stepErrorCode = 40;
                            return bConnect;
                        }
                        if (signBuffer.offset != 0x9000) {

                            stepErrorCode = 40;
                            return bConnect;
                        }
                    }
                    bConnect = true;
                }
            }
        }
        return bConnect;
    }

    /**
     * 关闭蓝牙
     *
     * @param iMode 关闭模式
     */
    public void closeBTH(int iMode) {
        // Only logs the outcome; callers get no result.
        DataBuffer retData = new DataBuffer();
        int nRet = apduProvider.readResponseByType(hbdev,iMode,retData);
        if (nRet != 0) {
            Logger2.error(TAG, "ASP_DisconnectBTH nRet=" + nRet);
        } else if (retData.offset != 0x9000) {
            Logger2.error(TAG, "ASP_DisconnectBTH retData.SW="
                    + retData.offset);
        } else {
            Logger2.error(TAG, "ASP_DisconnectBTH HB_OK");
        }
    }


    public void connect(Context context, int iScanTimeout, String mac) {
        // A live connection to a different MAC is dropped first; the same MAC reports 0 below.
        if (hbdev != null
                && hbdev.flags == 3
                && !TextUtils.isEmpty(mac)) {
            if (!deviceMac.equals(mac)) {
                // 连接其他读卡器时先断开
                disConnectBth();
            }
        }
        this.deviceMac = mac;
        this.connectTimeoutSec = iScanTimeout;
        if (hbdev.flags == 3) {
            mReurnResultInfterface.returnResult(0,null,null,null);
        } else {
            hbdev.label=this.deviceMac;
            Logger2.error(TAG,"单双模deviceType====256");
            // Type 256 readers pair first when CardState.finished is set. Otherwise any queued
            // connectTask is removed before posting, so at most one is pending.
            if (hbdev.type == 256 && CardState.finished) {
                pairBluetoothDevice();
            } else {
                Logger2.error(TAG, "connectDevHandle.post(connectDevRunable)");
                connectHandler.removeCallbacks(connectTask);
                connectHandler.post(connectTask);
            }
        }
    }

    /**
     * 3des加密和解密
     *
     * @param message     要加密或解密的源数据
     * @param parSymKey   秘钥
     * @param cProc       运算参数
     * @param prefEncrypt 0:加密 1:解密
     * @return 运算结果，其他取值返回 null
     */
    public String desEncrypt(String message, String parSymKey, boolean cProc,
                             byte prefEncrypt) {
        // 0 encrypts, 1 decrypts, and any other value returns null.
        CommandEncryptor encryptionHelper = new CommandEncryptor();
        String szOutData = null;
        if (prefEncrypt == 0) {
            szOutData = encryptionHelper.tripleDesEncrypt(message, parSymKey, cProc);
        } else if (prefEncrypt == 1) {
            szOutData = encryptionHelper.tripleDesDecrypt(message, parSymKey, cProc);
        }
        return szOutData;
    }


    /**
     * 计算des-mac
     *
     * @param hashvalue 要计算des-mac的数据
     * @param parSymKey 密钥
     * @param initValue 初始向量
     * @param method    计算方式 0 或 1
     * @return 得到的des-mac，其他取值返回 null
     */
    public String desMac(String hashvalue, String parSymKey, String initValue,
                         byte method) {
        // 0 uses computeMacAlt and 1 uses computeMac; any other value returns null.
        CommandEncryptor encryptionHelper = new CommandEncryptor();
        String szOutData = null;
        if (method == 0) {
            szOutData = encryptionHelper.computeMacAlt(hashvalue, parSymKey, initValue);
        } else if (method == 1) {
            szOutData = encryptionHelper.computeMac(hashvalue, parSymKey, initValue);
        }
        return szOutData;
    }

    /**
     * 断开蓝牙
     */
    protected void disConnectBth() {
        // Disables and closes the device, cancels a pending connect and sets flags to 4. With
        // CardState.finished it also unregisters bondStateReceiver and, for type 256, calls the
        // reflection helper that pairBluetoothDevice uses. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, which the catch absorbs along with other
        // failures.
        try {
            if (hbdev != null) {
                hbdev.enabled = false;
                apduProvider.prefStore.finish(hbdev);
                if (connectTask != null) {
                    connectHandler.removeCallbacks(connectTask);
                }
                hbdev.flags = 4;
                if (CardState.finished) {
                    appContext.unregisterReceiver(bondStateReceiver);
                    if (hbdev.type == 256) {
                        Logger2.error(TAG, "disConnectBth断开连接之后去取消配对");
                        BluetoothDevice btDev = bluetoothAdapter.getRemoteDevice(hbdev.label);
                        BluetoothPairing.pairByReflection(btDev.getClass(), btDev);
                    }
                }
            }
        } catch (Exception disconnectException) {
            disconnectException.printStackTrace();
        }

    }

    public abstract int errorCodeConvert(int errorMessage);

    /**
     * Returns a new array in reverse order, e.g. 01 02 03 becomes 03 02 01; signOnly uses it when
     * CardState.keyInitDone is clear.
     */
    public byte[] getArray(byte[] btArray) {
        byte[] btArrayResult = new byte[btArray.length];
        for (int i = 0, r = btArrayResult.length - 1; i < btArrayResult.length; i++, r--) {
            btArrayResult[r] = btArray[i];
        }
        return btArrayResult;
    }

    /**
     * 获取证书的subjectDN中的CN
     */
    public void getCN() {
        // Reads the certificate chosen by certType, parses it with javax.security.cert, and
        // reports the subject CN with status 0, or 6 on failure. The length-1 check rejects both
        // the error marker and the zero-byte placeholder from loadingCert.
        if (!checkServiceState()) {
            return;
        }
        errorCode = 0;
        int i, j;
        byte[] btCert = loadingCert(certType, true);
        if (btCert == null || btCert.length == 1) {
            mReurnResultInfterface.returnResult(6,null,null,null);
            return;
        }
        ByteArrayInputStream bais;
        X509Certificate x509;
        bais = new ByteArrayInputStream(btCert);
        try {
            x509 = X509Certificate.getInstance(bais);
            subjectDn = x509.getSubjectDN().getName().toString();
        } catch (CertificateException ce) {
            System.out.println(ce.toString());
            mReurnResultInfterface.returnResult(6,null,null,null);
            return;
        }
        String subjectContent = "";
        // The CN runs to the next comma or to the end: "CN=Test, O=Org" gives i 0 and j 7, so
        // "Test". A DN without CN reports an empty string.
        i = subjectDn.indexOf("CN=");
        j = i == -1 ? -1 : subjectDn.substring(i).indexOf(",");
        if (i != -1) {
            if (j == -1) {
                subjectContent = subjectDn.substring(i + 3, subjectDn.length());
            } else {
                subjectContent = subjectDn.substring(i + 3, i + j);
            }
        }
        mReurnResultInfterface.returnResult(0,null,null,subjectContent);
    }

    /**
     * 获取证书
     */
    public void getCert() {
        // The certificate task runs one second after posting; getCert(int) waits three seconds.
        if (!checkServiceState()) {
            return;
        }
        certHandler.postDelayed(certTask, 1000);
    }

    /**
     * 枚举证书：每个容器的证书以 DER 十六进制返回，多个以 '|' 分隔
     */
    public void enumCert() {
        // Runs on certHandler: loads containers, enumerates them with certType, exports each,
        // strips two leading bytes and joins the DER hex with '|'. Exports that fail or return two
        // bytes or fewer are skipped, and an empty result reports 9.
        if (!checkServiceState()) {
            return;
        }
        certHandler.post(new Runnable() {
            @Override
            public void run() {
                int nRet = LoadContainerList(hbdev);
                int nContainerCount = nRet == 0 ? GetContainerCount() : 0;
                if (nContainerCount <= 0) {
                    mReurnResultInfterface.returnResult(9, null, null, null);
                    return;
                }
                // Twice the container count, as in loadingCert.
                ContainerInfo[] cntArray = new ContainerInfo[nContainerCount * 2];
                for (int i = 0; i < cntArray.length; i++) {
                    cntArray[i] = new ContainerInfo();
                }
                int count = EnumContainers(hbdev, cntArray, certType);
                StringBuilder certs = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    DataBuffer cerData = new DataBuffer();
                    if (ExportCertificate(hbdev, cntArray[i], cerData) == 0 && cerData.dataLength > 2) {
                        if (certs.length() > 0) {
                            certs.append('|');
                        }
                        certs.append(HexUtil.toHex(Arrays.copyOfRange(cerData.buffer, 2, cerData.dataLength)));
                    }
                }
                if (certs.length() == 0) {
                    mReurnResultInfterface.returnResult(9, null, null, null);
                } else {
                    mReurnResultInfterface.returnResult(0, certs.toString(), null, null);
                }
            }
        });
    }

    public void getCert(int type) {
        if (!checkServiceState()) {
            return;
        }
        certType = type;
        certHandler.postDelayed(certTask, 3 * 1000);
    }

    /**
     * 获取SN
     */
    public void getSN() {
        // Maps GetDeviceInfo results to callback codes: Integer.MIN_VALUE and the parse error
        // become 8, 134217729 becomes 41, and 268435459 becomes 5. The serial text goes in the
        // fourth argument.
        int nRet;
        if (!checkServiceState()) {
            return;
        }
        errorCode = 0;
        if (hbdev.flags != 3) {
            mReurnResultInfterface.returnResult(48,"","","HB_DEV_NOTCONNECTED");
        } else {
            nRet = GetDeviceInfo(hbdev);

            if (nRet == Integer.MIN_VALUE || nRet == -2147483633) {
                nRet = 8;
            }
            if (nRet == 134217729) {
                nRet = 41;
            }
            if (nRet == 268435459) {
                nRet = 0x05;
            }
            Logger2.info("SN", "hbdev.szKeySerialNumber===" + hbdev.name);
            mReurnResultInfterface.returnResult(nRet,"","",hbdev.name);
        }
    }

    public void getdevCert(int nCertIndex) {
        // Encodes the certificate with Base64.DEFAULT, which inserts line breaks, and wraps it in
        // PEM markers under CardState.pemOutput. A null or one-byte result reports 9.
        byte[] btCert = loadingCert(nCertIndex, true);
        if (btCert == null || btCert.length == 1) {
            mReurnResultInfterface.returnResult(9,"","","");
        } else {
            Logger2.info("certlog", "证书====" + HexUtil.bytesToHex(btCert));
            Logger2.verbose("bank_HB", "getCert() run end");
            String base64Code = null;
            if (CardState.pemOutput) {
                base64Code = "-----BEGIN CERTIFICATE-----\n"
                        + Base64.encodeToString(btCert, Base64.DEFAULT)
                        + "\n-----END CERTIFICATE-----";
            } else {
                base64Code = Base64.encodeToString(btCert, Base64.DEFAULT);
            }
            if (certTask != null) {
                certHandler.removeCallbacks(certTask);
            }
            mReurnResultInfterface.returnResult(0,base64Code,"","");
        }
    }

    /**
     * 获取证书颁发者与使用者的CN
     */
    public void getdevCertCN(int certsum) {
        // Reports "issuerCN-subjectCN" for the first enumerated container through
        // finishWithResult; for example, issuer "CN=CA1,O=X" and subject "CN=Test" give
        // "CA1-Test". Every failure reports 9.
        Logger2.debug(TAG, "getdevCertCN() run");
        errorCode = 0;
        Message msg2 = new Message();
        int nRet = LoadContainerList(hbdev);
        if (nRet != 0) {
            if (pinWaitTask != null) {
                pinWaitHandler.removeCallbacks(pinWaitTask);
            }
            mReurnResultInfterface.returnResult(9,null,null,null);

            return;
        }
        int nContainerCount = GetContainerCount();
        Logger2.debug(TAG, "nContainerCount =" + nContainerCount);
        if (nContainerCount == 0) {
            finishWithResult(9, "");
            return;

        }
        // Sized to the container count, unlike loadingCert and enumCert, which double it.
        ContainerInfo[] cntArray = new ContainerInfo[nContainerCount];
        int i = 0;
        for (; i < nContainerCount; i++) {
            cntArray[i] = new ContainerInfo();
        }
        int nRets = EnumContainers(hbdev, cntArray, certsum);
        if (nRets == 0) {
            finishWithResult(9, "");
            return;
        }
        int containerIndex = 0;
        byte[] encryptCert = null;
        DataBuffer cerData = new DataBuffer();
        nRet = ExportCertificate(hbdev, cntArray[containerIndex], cerData);
        if (nRet != 0) {
            finishWithResult(9,"");
            return;
        }
        // The first two bytes of the exported data are dropped before parsing.
        encryptCert = new byte[cerData.dataLength - 2];
        System.arraycopy(cerData.buffer, 2, encryptCert, 0, encryptCert.length);

        ByteArrayInputStream bais;
        X509Certificate x509;
        bais = new ByteArrayInputStream(encryptCert);

        try {
            x509 = X509Certificate.getInstance(bais);
            subjectDn = x509.getSubjectDN().getName().toString();
            this.issuerDn = x509.getIssuerDN().getName().toString();
        } catch (CertificateException ce) {
            System.out.println(ce.toString());
            finishWithResult(9, "");
            return;
        }

        String subjectContent = "";
        int i2 = subjectDn.indexOf("CN=");

        String subStr = i2 == -1 ? "" : subjectDn.substring(i2, subjectDn.length());
        int j = subStr.indexOf(",");
        Logger2.debug(TAG, "getdevCertCN() i =" + i2 + "  j =" + j);
        if (j == -1 && i2 != -1) {
            subjectContent = subStr.substring(3, subStr.length());
        } else {
            if (i2 != -1) {
                subjectContent = subjectDn.substring(i2 + 3, i2 + j);
            }
        }
        int i3 = issuerDn.indexOf("CN=");
        String subStr2 = i3 == -1 ? "" : this.issuerDn
                .substring(i3, issuerDn.length());
        int j2 = subStr2.indexOf(",");
        Logger2.debug(TAG, "getdevCertCN() i =" + i3 + "  j =" + j2);
        String issuerContent = "";
        if (j2 == -1 && i3 != -1) {
            issuerContent = subStr2.substring(3, subStr2.length());
        } else {
            if (i3 != -1) {
                issuerContent = issuerDn.substring(i3 + 3, i3 + j2);
            }
        }
        finishWithResult(0, issuerContent + "-" + subjectContent);
    }



    public void getdevSN() {
        // Works like getSN but skips checkServiceState and the 41 mapping, and it drops a pending
        // snTask before reporting.
        Logger2.debug(TAG, "getdevSN() run");
        int nRet;
        errorCode = 0;
        if (hbdev.flags != 3) {
            if (snTask != null) {
                snHandler.removeCallbacks(snTask);
            }
            mReurnResultInfterface.returnResult(48,null,null,"HB_DEV_NOTCONNECTED");
        } else {
            nRet = GetDeviceInfo(hbdev);
            Logger2.debug(TAG, "getSN ret = " + nRet + "\nhbdev.szKeySerialNumber =" + hbdev.name);
            if (nRet == Integer.MIN_VALUE || nRet == -2147483633) {
                nRet = 8;
            }
            if (nRet == 268435459) {
                nRet = 0x05;
            }
            if (snTask != null) {
                snHandler.removeCallbacks(snTask);
            }
            Logger2.info("SN", "hbdev.szKeySerialNumber===" + hbdev.name);
            System.out.println("hbdev.szKeySerialNumber===" + hbdev.name);
            mReurnResultInfterface.returnResult(nRet,null,null,hbdev.name);
        }
    }

    public void initLeScanCallback() {
        // Created once and kept, so scanLeDevice always stops the same callback it started.
        if (mLeScanCallback == null) {
            mLeScanCallback = new LeScanListener(this);
        }
    }

    /**
     * 初始化HandlerThread并获取Thread Looper属性
     */
    public void initialize(Context context) {
        // Runs setProjectParams first. An adapter that is off is asked to enable, which only
        // starts the switch and returns at once. All handlers share one HandlerThread looper, so
        // connect, PIN, certificate, sign and SN tasks queue behind each other. Two extra Handler
        // objects are created and not kept.
        setProjectParams();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        appContext = context;
        workerThread = new HandlerThread("connectDev");
        workerThread.start();
        connectHandler = new Handler(workerThread.getLooper());
        changePinHandler = new Handler(workerThread.getLooper());

        scanHandler = new Handler(workerThread.getLooper());
        certHandler = new Handler(workerThread.getLooper());
        new Handler(workerThread.getLooper());
        signHandler = new Handler(workerThread.getLooper());
        pinWaitHandler = new Handler(workerThread.getLooper());
        snHandler = new Handler(workerThread.getLooper());
        new Handler(workerThread.getLooper());

        // Two slots, filled by DeviceController.initCommands below: 0 for classic Bluetooth, 1 for
        // BLE.
        deviceSlots = new CardRequest[2];
        hbkeyinfo = new FrameHeader();

        signBuffer  = new DataBuffer();

        Logger2.verbose(TAG, "bank_HB new ApduServiceProvider");
        apduProvider = SecureCardReader.getInstance(context);
        // Capacity 5 matches the five-record limit in LoadContainerList.
        containerList = new Vector(5);

        DeviceController.initCommands(deviceSlots);
    }

    public boolean initializeDev(boolean isBth) {
        // Picks a slot only while hbdev is null, so later calls keep the first choice. It returns
        // false without classic Bluetooth for slot 0, without BLE for slot 1 (reporting 42 if a
        // callback is set), or when the transport fails to open. On success it registers the
        // adapter-state receiver.
        if (hbdev == null) {
            if (isBth) {
                hbdev = deviceSlots[0];
                SecureCardReader.setDeviceHandle(hbdev);
                if (!appContext.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH)) {
                    return false;
                }
            } else {
                hbdev = deviceSlots[1];
                SecureCardReader.setDeviceHandle(hbdev);
                // 判断是否支持Ble功能
                if (appContext.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE)) {
                    initLeScanCallback();
                } else {
                    if (mReurnResultInfterface != null) {
                        mReurnResultInfterface.returnResult(42,"","","HB_DEV_WITHOUT_BLE");
                    }
                    return false;
                }
            }
        }

        if (!apduProvider.prefStore.open(hbdev, appContext.getApplicationContext(), resultHandler)) {
            return false;
        } else {
            registerBluetoothReceiver(appContext);
            return true;
        }
    }

    /**
     * 判断蓝牙是否开启
     *
     * @return boolean 是否开启
     */
    public boolean isEnableBluetooth() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Sends 0020000000. When the card answers 0x6102, it fetches the two announced bytes with an
     * ISO 7816 GET RESPONSE (00C0). The high four bits of the second byte decide: 0 reports 15,
     * anything else 0, e.g. 0x35 gives 3 and reports 0. Another first status reports 6 with that
     * status in hex, and transport failures report their raw result.
     */
    public void isInitializedPin() {
        DataBuffer retData = new DataBuffer();
        String cmdStr = "0020000000";
        int nRet = apduProvider.sendRawCommand(hbdev,cmdStr, retData);
        if (nRet != 0) {
            mReurnResultInfterface.returnResult(nRet, "", "", "");
        } else {
            if (retData.offset == 0x6102) {
                DataBuffer retData2 = new DataBuffer();
                cmdStr = "00C0"
                        + HexUtil.padHex(0, 2)
                        + HexUtil.padHex(0, 2)
                        + HexUtil.padHex(2, 2);
                nRet = apduProvider.sendRawCommand(hbdev,cmdStr, retData2);
                if (nRet != 0) {
                    mReurnResultInfterface.returnResult(nRet, "", "", "");
                } else {
                    Logger2.error("keylog", "response.retData[1] ="
                            + (int) retData2.buffer[1]);
                    Logger2.error("keylog", "response.retData[0] ="
                            + (int) retData2.buffer[0]);
                    int tmp = (retData2.buffer[1] & 0xFF) >> 4;
                    Logger2.error("keylog", "temp =" + tmp);
                    if (tmp == 0) {
                        mReurnResultInfterface.returnResult(15, "", "", "");
                    } else {
                        mReurnResultInfterface.returnResult(0, "", "", "");
                    }
                }
            } else {

                mReurnResultInfterface.returnResult(6, "", "", Integer.toString(retData.offset, 16));
            }
        }
    }

    /**
     * 重置设备口令
     */
    public void keyPinReset() {
        // Verifies the stored PIN first; its return value is not used here. It then sends an 805E
        // command whose data is an 8-byte value followed by its MAC, keyed with the XOR of the two
        // hex constants. Finally it sends 00200000 08 with the same 8 bytes. A transport failure
        // or non-0x9000 status at either step reports 8; both passing reports 0.
        int nRet;
        if (!checkServiceState()) {
            return;
        }
        VerifyPIN(hbdev, (byte) 0, (byte) 1, mstrPin, (byte) 0, (byte) 8);

        String strXOR = HexUtil.xorHex("48425F52656C6F61", "645F557365725F5F");
        CommandEncryptor encryptionHelper = new CommandEncryptor();
        DataBuffer retData = new DataBuffer();
        String initializeStr = "805E00000C3443333834393438"
                + encryptionHelper.computeMac("3443333834393438",
                "0000000000000000", strXOR);

        nRet = apduProvider.sendRawCommand(hbdev, initializeStr, retData);
        if (nRet != 0) {
            mReurnResultInfterface.returnResult(8, "", "", "");
        } else if (retData.offset != 0x9000) {
            mReurnResultInfterface.returnResult(8, "", "", "");
        } else {
            nRet = apduProvider.sendRawCommand(hbdev, "00200000083443333834393438", retData);
            if (nRet != 0) {
                mReurnResultInfterface.returnResult(8, "", "", "");
            } else if (retData.offset != 0x9000) {
                mReurnResultInfterface.returnResult(8, "", "", "");
            } else {
                mReurnResultInfterface.returnResult(0, "", "", "");
            }
        }

    }

    /**
     * 加载证书并设置签名密钥信息
     *
     * @param nCertIndex 容器枚举方式
     * @param bFlag      是否导出证书
     * @return 证书数据；未导出时为长度1的数组，失败时为 null
     */
    public byte[] loadingCert(int nCertIndex, boolean bFlag) {
        // Loads the containers, enumerates them with nCertIndex as the filter, picks one and
        // stores its key in hbkeyinfo. When bFlag is set, it returns that container's certificate
        // without the two leading bytes. No containers or no match returns null. A load error of 1
        // or Integer.MIN_VALUE returns the one-byte marker built from "1". A skipped or failed
        // export returns a single zero byte.
        byte[] cer = null;
        byte[] emptyCert = new byte[1];
        Logger2.debug(TAG, "getdevCert() enter");
        errorCode = 0;
        Message msg2 = new Message();
        int nRet = LoadContainerList(hbdev);
        if (nRet != 0) {
            Logger2.debug(TAG, "getdevCert() LoadContainerList(hbdev)) != 0");
            Logger2.debug(TAG, "nRet====" + nRet);
            if (certTask != null) {
                certHandler.removeCallbacks(certTask);
            }
            if (nRet == 0x01 || nRet == Integer.MIN_VALUE) {
                cer = HexUtil.hexToBytes("1");
            }
            return cer;

        }
        int nContainerCount = GetContainerCount();
        Logger2.debug(TAG, "nContainerCount =" + nContainerCount);
        if (nContainerCount <= 0) {
            if (certTask != null) {
                certHandler.removeCallbacks(certTask);
            }
            return cer;
        }
        ContainerInfo[] cntArray = new ContainerInfo[nContainerCount * 2];
        int i = 0;
        for (; i < nContainerCount * 2; i++) {
            cntArray[i] = new ContainerInfo();
        }
        nRet = EnumContainers(hbdev, cntArray, nCertIndex);
        if (nRet == 0) {
            if (certTask != null) {
                certHandler.removeCallbacks(certTask);
            }
            return cer;
        }
        int containerIndex = 0;
        DataBuffer cerData = new DataBuffer();
        // The first container with sign key size 15 wins; failing that, the last with encryption
        // key size 15; otherwise index 0. For records with RSA keys, encryption size 15, then sign
        // size 15, the loop picks index 2.
        for (i = 0; i < nRet; i++) {
            if (cntArray[i].signKeySize == 0x0f) {
                containerIndex = i;
                break;
            }
            if (cntArray[i].encKeySize == 0x0f) {
                containerIndex = i;
            }
        }
        // The sign key is used whenever its size code is non-zero; otherwise the encryption key is
        // used.
        if (cntArray[containerIndex].signKeySize != 0) {
            hbkeyinfo.status = cntArray[containerIndex].signKeyId;
            hbkeyinfo.mode = cntArray[containerIndex].signKeyRef;
            hbkeyinfo.length = cntArray[containerIndex].signKeySize;
        } else {
            hbkeyinfo.status = cntArray[containerIndex].encKeyId;
            hbkeyinfo.mode = cntArray[containerIndex].encKeyRef;
            hbkeyinfo.length = cntArray[containerIndex].encKeySize;
        }

        if (bFlag && ExportCertificate(hbdev, cntArray[containerIndex], cerData) == 0) {
            cer = new byte[cerData.dataLength - 2];
            System.arraycopy(cerData.buffer, 2, cer, 0, cer.length);
            Logger2.info("certlog", "证书StrCert===" + HexUtil.bytesToHex(cer));
            return cer;
        }
        return emptyCert;
    }

    public boolean scanAllInit(int index, String mac) {
        // Switches the static hbdev to the given slot, points it at mac and opens the transport;
        // false means the open failed.
        hbdev = deviceSlots[index];
        hbdev.label = mac;
        return apduProvider.prefStore.open(hbdev, appContext.getApplicationContext(), resultHandler);
    }

    public void scanAllTypeDeviceAndConnect(Context context,
                                            int iScanTimeout, String dev) {
        // Sets isScanAll, then runs the same classic scan as scanAndConnect.
        isScanAll = true;
        this.scanAndConnect(context, iScanTimeout, dev);
    }

    public abstract void setProjectParams();

    public void setReurnResultInfterface(ReturnResultCallback reurnResultInfterface) {
        mReurnResultInfterface = reurnResultInfterface;
    }

    /**
     * 异步签名
     *
     * @param sPaintData 要签名的报文信息
     * @param sPin       PIN
     * @param iHashAlg   摘要算法，-1 表示不修改
     * @param iSignAlg   签名算法，-1 表示不修改
     */
    public void signAsync(String sPaintData, String sPin,
                          int iHashAlg, int iSignAlg) {
        // checkServiceState has already reported every failure except 40, so only that one is
        // reported here. Algorithm arguments of -1 keep the previous choice. Under
        // CardState.logOnly the text splits at the first "<F>": "ABC<F>DEF" gives header "ABC" and
        // data "<F>DEF", and without the marker the header is empty. signInput keeps the full text
        // for the SM2 hash, and signTask does the work.
        stepErrorCode = 0;
        boolean result = checkServiceState();
        if (!result) {
            if (stepErrorCode == 40) {
                reportResultText(stepErrorCode, null);
            }
            return;
        }
        if (iHashAlg != -1) {
            digestAlg = iHashAlg;
        }
        if (iSignAlg != -1) {
            signAlgType = iSignAlg;
        }
        errorCode = 0;

        signData = sPaintData.substring(0, sPaintData.length());
        signInput = sPaintData;

        Logger2.debug(TAG, "传入的签名数据==" + signData);
        if (CardState.logOnly) {
            if (signData.indexOf("<F>") != -1) {
                signHeader = signData.substring(0, signData.indexOf("<F>"));
                signData = signData.substring(signData.indexOf("<F>"));
            } else {
                signHeader = "";
            }
        }
        mstrPin = sPin;
        signHandler.post(signTask);
    }

    public boolean signOnly() {
        // Reads the signature, waiting for a key press when the device asks, then encodes it.
        // Unless CardState.fullAccess is set, readRemain with 60 must succeed first, or the result
        // is 8. With CardState.libraryLoaded, an immediate success returns true before any
        // encoding and leaves signedData as it was. A first failure other than 13 becomes 64.
        int nRet2 = 0;
        boolean bResult = false;
        Logger2.debug(TAG, "BSP_DigestFinal  " + "time ="
                + (System.currentTimeMillis() - signStartTime));
        if (!CardState.fullAccess) {
            if (apduProvider.readRemain(hbdev,(byte)60) != 0) {
                stepErrorCode = 8;
                return bResult;
            }
        }
        boolean signRet;
        Logger2.debug("keylog", "signonly000  signflag=" + signFlag);
        signRet = signKey2();
        if (signRet) {
            signFlag = 2;
            if (CardState.libraryLoaded) {
                return true;

            }
        } else {
            if (stepErrorCode != 13) {
                stepErrorCode = 64;
                return bResult;
            }

        }
        Logger2.debug("keylog", "signonly001  signflag=" + signFlag);
        int times = 0;
        // Polls every 500 ms while signFlag is 1; the first poll that maps to code 13 sends a PIN
        // step unless CardState.pinRequired is set. After an immediate success signFlag is 2, so
        // the loop is skipped and nRet2 stays 0.
        while (signFlag == 1) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            nRet2 = signKeyAndClear();
            if (!CardState.pinRequired && stepErrorCode == 13) {
                if (times == 0) {
                    sendPinStep(nRet2 & 0xFF);
                }

            }
            times++;
        }
        Logger2.debug("keylog", "signonly002  signflag=" + signFlag);

        if (nRet2 == 0x9000 || nRet2 == 0) {

            Logger2.verbose("keylog", "signlen=" + signBuffer.dataLength);
            signBytes = new byte[signBuffer.dataLength];
            System.arraycopy(signBuffer.buffer, 0, signBytes, 0, signBytes.length);
            String signSrc = "";
            Logger2.info(TAG, "没转Base64之前的签名数据：" + HexUtil.bytesToHex(signBytes));
            // Under CardState.keyInitDone the signature is Base64-encoded in device order;
            // otherwise it is reversed first. Base64.DEFAULT adds line breaks.
            if (CardState.keyInitDone) {
                signSrc = Base64.encodeToString(signBytes, Base64.DEFAULT);
            } else {
                byte[] bt = getArray(signBytes); // 字节逆序
                signSrc = Base64.encodeToString(bt, Base64.DEFAULT);
            }
            // The signed content is the hex of GBK bytes under ackWaiting, and of platform-default
            // bytes otherwise.
            if (CardState.ackWaiting) {
                try {
                    signPaintData = HexUtil.bytesToHex(signData.getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                signPaintData = HexUtil.bytesToHex(signData.getBytes());
            }
            Logger2.info(TAG, "报文数据szPaint===" + HexUtil.bytesToHex(signData.getBytes()));

            // Under CardState.cryptoReady the result comes from SignatureFactory with the
            // certificate and the unreversed signature. Unset algorithms default to SM2 with SM3
            // for size code 0x0f, and RSA with SHA1 otherwise; keyCached passes 0 for both.
            // Without cryptoReady, signedData is just the Base64 signature.
            if (CardState.cryptoReady) {
                Logger2.info("trace", "signAlg======" + signAlgType);
                if (signAlgType == -1) {
                    if (hbkeyinfo.length == 0x0f) {
                        signAlgType = SM2;
                        digestAlg = SM3;
                    } else {
                        signAlgType = RSA;
                        digestAlg = SHA1;
                    }
                }
                if (CardState.keyCached) {
                	signedData = SignatureFactory.signWithCertificate(signPaintData, signBytes, certHex, 0, 0);
				} else {
					signedData = SignatureFactory.signWithCertificate(signPaintData, signBytes, certHex, signAlgType, digestAlg);
				}
            } else {
                signedData = signSrc;
            }
            stepErrorCode = 0;
            bResult = true;
        }
        return bResult;
    }

    public void stopScanAll() {
        // Stops classic discovery and removes its pending timeout.
        bluetoothAdapter.cancelDiscovery();
        scanHandler.removeCallbacks(discoveryTimeoutTask);
    }

    public void verifyPassword(String pPin) {
        // Stores the PIN and queues verifyTask on connectHandler.
        this.mstrPin = pPin;
        connectHandler.post(verifyTask);
    }

    /**
     * 验证PIN
     *
     * @return 是否验证通过
     */
    public boolean verifypin(String pPin) {
        // Verifies mstrPin in a format chosen by flags and card type. Unless CardState.idleMode is
        // set, the device info capacity must also be non-zero, or stepErrorCode becomes 15. A
        // failure is mapped with context 1 into bVerifyFlag (1 while a key press is awaited),
        // retryCount and stepErrorCode.
        mstrPin = pPin;
        DataBuffer retData = new DataBuffer();
        int nReadStatusRet = apduProvider.readDeviceInfo(hbdev,retData);
        if (nReadStatusRet != 0) {
            stepErrorCode = 8;
            return false; // 读取设备信息失败
        }
        int iMode = retData.capacity;
        byte cardMold;
        boolean bOK = true;
        // Same card-type probe as changePinFlow: a failed select of 0x00EF gives 0x04.
        int tRet = apduProvider.selectFileById(hbdev, 0x00ef);
        if (tRet != 0) {
            cardMold = 0x04;
        } else {
            cardMold = 0x08;
        }

        // The flags are checked in this order, so checkedIn wins over hostReachable and bypassPin;
        // CardState.authorized picks slot 0 instead of 1.
        if (CardState.checkedIn) {
            tRet = VerifyPIN(hbdev, (byte) 1, (byte) 0, mstrPin, (byte) 0, (byte) 3);
        } else if (CardState.hostReachable) {
            tRet = VerifyPIN(hbdev, (byte) 0, (byte) 0, mstrPin, (byte) 0, (byte) 8);
        } else if (CardState.bypassPin) {
            tRet = VerifyPIN(hbdev, (byte) 1, (byte) 0, mstrPin, (byte) 0, (byte) 4);
        } else {
            if (cardMold == 0x04) {
                if (CardState.authorized) {
                    tRet = VerifyPIN(hbdev, (byte) 0, (byte) 0, mstrPin, (byte) 4,
                            (byte) 1);
                } else {
                    tRet = VerifyPIN(hbdev, (byte) 1, (byte) 0, mstrPin, (byte) 4,
                            (byte) 1);
                }
            } else {
                if (CardState.authorized) {
                    tRet = VerifyPIN(hbdev, (byte) 0, (byte) 0, mstrPin, (byte) 8, (byte) 0);
                } else {
                    tRet = VerifyPIN(hbdev, (byte) 1, (byte) 0, mstrPin, (byte) 8, (byte) 0);
                }
            }
        }
        if (tRet != 0) {
            smg = resultHandler.obtainMessage();
            ResultHandler.mapResultCode(tRet, 1, smg);
            bVerifyFlag = ResultHandler.lastResult;
            if (smg.obj != null) {
                retryCount = (Integer) smg.obj;
            }
            stepErrorCode = smg.what;
            bOK = false;
        } else {
            if ((CardState.idleMode || iMode != 0)) {
                bOK = true;
            } else {
                stepErrorCode = 15;
                bOK = false;
            }

        }
        return bOK;

    }

    public int verifypinwaitkeyprocess() {
        // One key-press poll for runSignFlow, using type 0 when CardState.authorized is set and 1
        // otherwise. A status with high byte 0x6C leaves bVerifyFlag as it was, so the loop keeps
        // waiting; any other status is mapped with context 4.
        int tRet;
        if (CardState.authorized) {
            tRet = apduProvider.selectByType(hbdev,(byte) 0);
        } else {
            tRet = apduProvider.selectByType(hbdev,(byte) 1);
        }
        if ((tRet & 0xFF00) != 0x6C00) {
            smg = resultHandler.obtainMessage();
            ResultHandler.mapResultCode(tRet, 4, smg);
            bVerifyFlag = ResultHandler.lastResult;
            stepErrorCode = smg.what;
            if (smg.obj != null) {
                retryCount = (Integer) smg.obj;
            }
        }
        return tRet;
    }

}
