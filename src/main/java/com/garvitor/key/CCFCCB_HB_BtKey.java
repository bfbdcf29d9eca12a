/*
 * Implements IUKeyInterface on top of BluetoothDeviceManager for a Bluetooth key, offering
 * connect, serial-number read, certificate listing and lookup, PIN change and signing. Each public
 * operation checks its arguments and the connected flag, then registers a ReturnResultCallback
 * through setReurnResultInfterface, then issues the base-class device command. The device's reply
 * arrives in returnResult. There the raw state id is translated by errorCodeConvert, and the
 * outcome is handed to the caller's Callback. The connected flag, the cached certList and the
 * stored callback are shared across calls. initialize must run before ConnectBLEDevice, and every
 * other operation needs a successful connect first.
 */
package com.garvitor.key;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.seltarix.api.DataBuffer;
import com.seltarix.bluetooth.BluetoothDeviceManager;
import com.seltarix.bluetooth.ReturnResultCallback;
import com.seltarix.logging.Logger2;
import com.seltarix.util.CardState;
import com.seltarix.util.HexUtil;
import com.zenlevex.keyinterface.CertInfo;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

public class CCFCCB_HB_BtKey extends BluetoothDeviceManager implements
        IUKeyInterface {
    /**
     * Stored by ConnectBLEDevice so that the handler can still report a disconnect after the
     * connect call has returned.
     */
    Callback callback = null;
    /**
     * Becomes true only when a connect reply has raw state 0. ConnectBLEDevice and disConnectBth
     * set it back to false, and the other operations report 2 while it is false.
     */
    boolean connected = false;
    /**
     * Holds the CertInfo objects from the last enumeration. It is null while an enumeration is
     * pending or after a failed parse, and empty before any enumeration. getCert reuses it only
     * when it is non-null and non-empty.
     */
    List certList = new ArrayList();
    /**
     * Set by initialize and later passed to bleScanAndConnect.
     */
    private Context context;
    private int deviceIndex;
    /**
     * Installed through setCallbackHandler in initialize. Message what 1 becomes a BTH_DISCONNECT
     * report with its message, and all other values are ignored. The no-argument Handler
     * constructor binds to the looper of the thread that builds this object.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With no prior connect there is no stored callback, and the disconnect is
                    // dropped.
                    if (CCFCCB_HB_BtKey.this.callback != null) {
                        callback.onResult(BTH_DISCONNECT,
                                CCFCCB_HB_BtKey.getErrorMessage(BTH_DISCONNECT));
                    }
                    break;
            }
        }
    };

    /**
     * Takes hex-encoded certificates joined by '|' and parses each one as X.509 into a CertInfo
     * holding the hex serial, issuer DN, validity dates, subject DN, CN and Base64 of the raw
     * bytes. If any single entry fails to parse, the whole result is null, which callers report as
     * code 4.
     */
    private static List parseCertList(String p7b) {
        List certlist = new ArrayList();
        // split takes a regex, so the pipe must be escaped. Input without any '|' gives one entry.
        String[] certHexArrary = p7b.split("\\|");
        for (int i = 0; i < certHexArrary.length; ++i) {
            byte[] certByte = HexUtil.hexToBytes(certHexArrary[i]);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    certByte);
            // Flag 0 is Base64.DEFAULT, so the encoded text contains line breaks.
            String certBase64 = Base64.encodeToString(certByte, 0);
            try {
                X509Certificate certificate = X509Certificate.getInstance(inputStream);
                String inname = certificate.getIssuerDN().getName().toString();
                String indn = certificate.getIssuerDN().toString();
                String subdn = certificate.getSubjectDN().toString();
                // The subject is cut from its first "CN=" to the end, and the CN is then taken up
                // to the first comma. For example, "CN=abc, O=x" gives sname "CN=abc, O=x", j = 6
                // and cn "abc". A subject without "CN=" gives sname "CN=" and an empty cn.
                int k = subdn.indexOf("CN=");
                String sname = (k == -1) ? "CN=" : subdn.substring(k,
                        subdn.length());
                int j = sname.indexOf(",");
                String cn = "";
                Logger2.debug(TAG, "getdevCertCN() i =" + i + "  j =" + j);
                if (j == -1) {
                    cn = sname.substring(3, sname.length());
                } else if (i != -1) {
                    cn = sname.substring(3, j);
                }
                // The serial is lowercase hex with no leading zeros, so 255 becomes "ff".
                // findCertBySerial compares against this exact form with equals.
                String snum = certificate.getSerialNumber().toString(16);
                Date start = certificate.getNotBefore();
                Date end = certificate.getNotAfter();
                // SimpleDateFormat with only a pattern uses the default locale and time zone, so
                // the stored dates depend on the phone's settings.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                String startdate = formatter.format(start);
                String enddate = formatter.format(end);
                certlist.add(new CertInfo(snum, indn, startdate, enddate,
                        subdn, cn, certBase64));
            } catch (CertificateException e) {
                System.out.println(e.toString());
                // Entries already parsed are discarded along with the failing one.
                return null;
            }
        }
        return certlist;
    }

    /**
     * Lists the certificates from the device on first use, or when the cache is empty, and then
     * searches them by serial. Otherwise it searches the cached list directly. When not connected
     * it reports 2 with null.
     */
    public void getCert(final String serialNumber, final Callback callback) {
        if (!this.connected) {
            callback.onResult(2, null);
        } else {
            if ((this.certList == null) || (this.certList.size() == 0)) {
                // Registered before enumCert() so that the device's reply reaches this handler.
                setReurnResultInfterface(new ReturnResultCallback() {
                    public void returnResult(int stateId, String reCode,
                                             String reData, String reStatus) {
                        int result = errorCodeConvert(stateId);
                        if (result == 0) {
                            // If parsing fails, certList becomes null and findCertBySerial reports
                            // 4.
                            CCFCCB_HB_BtKey.this.certList = CCFCCB_HB_BtKey
                                    .parseCertList(reCode);
                            CCFCCB_HB_BtKey.this.findCertBySerial(
                                    serialNumber, callback);
                        } else {
                            // A dropped link (raw 41, converted to 32) is reported as 13 when the
                            // phone's Bluetooth adapter is off, so the caller can tell a
                            // switched-off radio from a lost connection. Every reply handler below
                            // applies the same rule.
                            if (result == BTH_DISCONNECT) {
                                boolean isEnable = isEnableBluetooth();
                                if (!(isEnable)) {
                                    result = BT_BT_CLOSE;
                                }
                            }
                            callback.onResult(result, null);
                        }
                    }
                });
                // Cleared before the request so that a failed reply leaves it null, and the next
                // getCert enumerates again.
                this.certList = null;
                enumCert();
            } else {
                findCertBySerial(serialNumber, callback);
            }
        }
    }

    /**
     * Searches the list in order and reports the first CertInfo whose serial is equal, so with
     * duplicates the earlier entry wins. A null list or no match gives 4, and a lost connection
     * gives 2.
     */
    private void findCertBySerial(String serialNumber, Callback callback) {
        if (this.certList == null) {
            callback.onResult(4, null);
            return;
        }
        if (!this.connected) {
            callback.onResult(2, null);
        } else {
            int size = this.certList.size();
            for (int i = 0; i < size; ++i) {
                CertInfo certInfo = (CertInfo) this.certList.get(i);
                if (certInfo.getSerialNumber().equals(serialNumber)) {
                    callback.onResult(0, certInfo);
                    return;
                }
            }
            callback.onResult(4, null);
        }
    }

    /**
     * Maps interface result codes to the message text passed to callers. Codes 8, 20, 25, 27, 29,
     * 30 and any code not listed give an empty string.
     */
    static String getErrorMessage(int code) {
        String result = "";
        switch (code) {
            case 0:
                result = "操作成功";
                break;
            case 1:
                result = "操作失败";
                break;
            case 2:
                result = "设备未连接";
                break;
            case 3:
                result = "密码错误";
                break;
            case 4:
                result = "没有证书或者证书不可用 ";
                break;
            case 5:
                result = "通讯错误";
                break;
            case 6:
                result = "证书过期";
                break;
            case 7:
                result = "设备电量不足，不能进行通讯";
                break;
            case 9:
                result = "操作超时";
                break;
            case 10:
                result = "简单密码";
                break;
            case 11:
                result = "PIN码不一致";
                break;
            case 12:
                result = "新旧密码相同";
                break;
            case 13:
                result = "手机蓝牙未开启";
                break;
            case 14:
                result = "用户取消操作";
                break;
            case 15:
                result = "未知错误";
                break;
            case 16:
                result = "PIN码锁定";
                break;
            case 17:
                result = "设备忙";
                break;
            case 18:
                result = "参数错误";
                break;
            case 19:
                result = "签名报文格式不正确";
                break;
            case 22:
                result = "签名算法错误";
                break;
            case 23:
                result = "初始PIN";
                break;
            case 24:
                result = "没有匹配到证书";
                break;
            case 26:

                result = "此设备不支持蓝牙4.0 协议";
                break;
            case 28:
                result = "密码长度错误";
                break;
            case 21:
                result = "设备类型不匹配";
                break;
            case 31:
                result = "请按键";
                break;
            case 32:
                result = "蓝牙连接已断开";
                break;
            case 33:
                result = "HASH错误";
                break;
            case 34:
                result = "修改密码失败";
        }

        return result;
    }

    /**
     * Resets connected, remembers the callback and validates the serial number, reporting 18 when
     * it is null or empty. It then enters the ready state and registers the reply handler. Finally
     * it initializes the device and starts a scan-and-connect for that serial. A null callback
     * returns right after connected is reset.
     */
    public void ConnectBLEDevice(int delay, final String sn, final Callback callback) {
        this.connected = false;
        this.callback = callback;
        if (callback == null) {
            return;
        }
        if ((sn == null) || (sn.equalsIgnoreCase(""))) {
            callback.onResult(18, getErrorMessage(18));
            return;
        }

        // Zero or negative values, such as 0 or -5, become 60. The value is passed to
        // bleScanAndConnect unchanged otherwise.
        if (delay <= 0) {
            delay = 60;
        }
        setProjectParams();
        setReurnResultInfterface(new ReturnResultCallback() {
            public void returnResult(int stateId, String reCode, String reData,
                                     String reStatus) {
                // Raw state 0 is the only path that sets connected to true.
                if (stateId == 0) {
                    CCFCCB_HB_BtKey.this.connected = true;
                    callback.onResult(0,
                            CCFCCB_HB_BtKey.this.getErrorMessage(0));
                } else {
                    int result = errorCodeConvert(stateId);

                    // Same disconnect-to-Bluetooth-off rule as in getCert.
                    if (result == BTH_DISCONNECT) {
                        boolean isEnable = isEnableBluetooth();
                        if (!(isEnable)) {
                            result = BT_BT_CLOSE;
                        }
                    }
                    callback.onResult(result,
                            CCFCCB_HB_BtKey.this.getErrorMessage(result));
                }
            }
        });
        // When initializeDev(false) fails, code 1 is reported with the BT_FAILED message and no
        // scan starts.
        if (!(initializeDev(false))) {
            callback.onResult(1,
                    CCFCCB_HB_BtKey.this.getErrorMessage(BT_FAILED));
            return;
        }
        bleScanAndConnect(this.context, delay, sn);
    }

    /**
     * Checks the callback, both PINs and the connection, then registers the reply handler and
     * sends changPassword. Empty or null PINs give 18, and a lost connection gives 2.
     */
    public void changePin(final String oldPin, final String newPin,
                          final Callback callback) {
        if (callback == null) {
            return;
        }

        if ((oldPin == null) || (oldPin.equalsIgnoreCase(""))
                || (newPin == null) || (newPin.equalsIgnoreCase(""))) {
            callback.onResult(18, getErrorMessage(18));
            return;
        }

        if (!(this.connected)) {
            callback.onResult(2, getErrorMessage(2));
            return;
        }
        setReurnResultInfterface(new ReturnResultCallback() {
            public void returnResult(int stateId, String reCode, String reData,
                                     String reStatus) {
                int result = errorCodeConvert(stateId);
                // PRESS_KEY (raw 13) is a prompt to press the key, not a final result. reStatus
                // holds the remaining seconds in hex, so "1E" is reported as 30, and the method
                // returns before the retry query.
                if (result == PRESS_KEY) {
                    int timeout = Integer.parseInt(reStatus, 16);
                    callback.onResult(result, "请按键,剩余时间" + timeout + "s");
                    return;
                }
                // 读取PIN剩余重试次数（低四位）
                int count = 0;
                // The retry count is read only for deviceType 3; otherwise it stays 0 in the
                // wrong-PIN message. It is the low four bits of the first byte, so 0x35 gives 5.
                // The query runs for every non-prompt reply, including success.
                if ((BluetoothDeviceManager.hbdev != null)
                        && (BluetoothDeviceManager.hbdev.deviceType == 3)) {
                    DataBuffer dataBuffer = new DataBuffer();
                    int ret =
                            BluetoothDeviceManager.apduProvider
                                    .queryPinRetryInfo(BluetoothDeviceManager.hbdev, dataBuffer);
                    if (ret == 0) {
                        byte[] retData = dataBuffer.buffer;
                        count = retData[0] & 0xF;
                    }
                }
                // Result 15 (raw 6) passes the device's reStatus text straight through as the
                // message.
                if (result == 0) {
                    callback.onResult(result, "密码修改成功");
                } else if (result == BT_PIN_WRONG) {
                    callback.onResult(result,
                            "旧密码错误,剩余" + count + "次机会");
                } else if (result == 15) {
                    callback.onResult(result, reStatus);
                } else {
                    if (result == BTH_DISCONNECT) {
                        boolean isEnable = isEnableBluetooth();
                        if (!(isEnable)) {
                            result = BT_BT_CLOSE;
                        }
                    }
                    callback.onResult(result,
                            CCFCCB_HB_BtKey.this.getErrorMessage(result));
                }
            }
        });
        changPassword(oldPin, newPin);
    }

    /**
     * Returns true when the id contains any of the three CardState project ids as a substring. A
     * null id throws NullPointerException.
     */
    @Override
    public boolean checkProjectID(String projectId) {
        return projectId.contains(CardState.PROJECT_ID_TERTIARY)
                || projectId.contains(CardState.PROJECT_ID_PRIMARY)
                || projectId.contains(CardState.PROJECT_ID_SECONDARY);
    }

    /**
     * Checks, in order, the callback, the connection, the PIN, and then both the algorithm and the
     * text. It then maps algType to the base class's alg and mode values and starts the device
     * signature.
     */
    @Override
    public void signAsync(final String text, final String pin, int algType, final Callback callback) {
        if (callback == null) {
            return;
        }

        if (!(this.connected)) {
            callback.onResult(2, getErrorMessage(2));
            return;
        }

        if ((pin == null) || (pin.equalsIgnoreCase(""))) {
            callback.onResult(18, getErrorMessage(18));
            return;
        }
        // && binds tighter than ||, so this reads as "algorithm not one of the three, or text
        // null". Empty text passes.
        if ((algType != RSAwithSHA1) && (algType != RSAwithSHA256)
                && (algType != SM2withSM3) || (text == null)) {
            callback.onResult(18, getErrorMessage(18));
            return;
        }
        setReurnResultInfterface(new ReturnResultCallback() {
            @Override
            public void returnResult(int stateId, String reCode, String reData,
                                     String reStatus) {
                int result = errorCodeConvert(stateId);
                if (result == 0) {
                    callback.onResult(result, reData);
                } else if (result == BT_PIN_WRONG) {
                    // Here reStatus is a decimal retry count, so "3" gives 3. This differs from
                    // the hex seconds used by PRESS_KEY.
                    int count = Integer.parseInt(reStatus, 10);
                    callback.onResult(result, "密码错误，剩余" + count + "次机会");
                } else if (result == PRESS_KEY) {
                    // Hex seconds, so "3C" is shown as 60.
                    int timeout = Integer.parseInt(reStatus, 16);
                    callback.onResult(result, "请按键,剩余时间" + timeout + "s");
                } else if (result == 15) {
                    callback.onResult(result, reStatus);
                } else {
                    if (result == BTH_DISCONNECT) {
                        boolean isEnable = isEnableBluetooth();
                        if (!(isEnable)) {
                            result = BT_BT_CLOSE;
                        }
                    }
                    callback.onResult(result,
                            CCFCCB_HB_BtKey.this.getErrorMessage(result));
                }
            }
        });
        // SM2withSM3 (0) becomes mode 1, alg 2; RSAwithSHA1 (1) becomes mode 0, alg 0;
        // RSAwithSHA256 (2) becomes mode 0, alg 1. The three branches exclude each other because
        // only one constant can match.
        int mode = 0;
        int alg = 0;

        if (algType == SM2withSM3) {
            Logger2.error(this.TAG, "SM3 SM2");
            mode = 1;
            alg = 2;
        }
        if (algType == RSAwithSHA1) {
            Logger2.error(this.TAG, "SHA1 RSA");
            mode = 0;
            alg = 0;
        }
        if (algType == RSAwithSHA256) {
            Logger2.error(this.TAG, "SHA256 RSA");
            mode = 0;
            alg = 1;
        }
        // Calls the four-argument base-class overload, not this method.
        signAsync(text, pin, alg, mode);
    }

    /**
     * Translates raw device state ids into IUKeyInterface codes. For example, 41 becomes 32, 49
     * becomes 13, and both 64 and 58 become 19. Raw 0 and any id not listed return 0.
     */
    @Override
    public int errorCodeConvert(int errorCode) {
        int retCode = 0;
        switch (errorCode) {
            case 41:
                retCode = BTH_DISCONNECT;
                break;
            case 53:
                retCode = 12;
                break;
            case 51:
                retCode = 2;
                break;
            case 3:
                retCode = 3;
                break;
            case 15:
                retCode = 23;

                break;
            case 49:
                retCode = BT_BT_CLOSE;
                break;
            case 55:
                retCode = 28;
                break;
            case 16:
                retCode = 33;
                break;
            case 10:
                retCode = 7;
                break;
            case 17:
                retCode = 34;
                break;
            case 42:
                retCode = 26;
                break;
            case 56:
                retCode = 10;
                break;
            case 64:
            case 58:
                retCode = 19;
                break;
            case 6:
                retCode = 15;
                break;
            case 1:
                retCode = 1;
                break;
            case 8:
                retCode = 5;
                break;
            case 13:
                retCode = 31;
                break;
            case 57:
                retCode = 24;
                break;
            case 4:
                retCode = 9;
                break;
            case 5:
                retCode = 18;
                break;
            case 9:
                retCode = 4;
                break;
            case 7:
                retCode = 14;
                break;
            case 2:
                retCode = 16;
                break;
        }
        return retCode;
    }

    /**
     * Stores the context, installs the disconnect handler, runs the base initialize and reports 0
     * with an empty string before returning. The callback must be non-null.
     */
    @Override
    public void initialize(Context context, Callback callback) {
        this.context = context;
        setCallbackHandler(this.handler);
        super.initialize(context);
        callback.onResult(0, "");
    }

    /**
     * Performs no work.
     */
    @Override
    public void safeFinalize() {

    }

    @Override
    public void setProjectParams() {
        // Called at the start of every ConnectBLEDevice.
        CardState.enterReadyState();
    }

    @Override
    public String getSDKVersion() {
        return "1.0.4.4";
    }

    /**
     * Clears the flag first, so that later operations report 2. It then calls closeBTH(0) and the
     * base disconnect. certList is kept, but getCert still reports 2 while disconnected.
     */
    public void disConnectBth() {
        this.connected = false;
        closeBTH(0);
        super.disConnectBth();
    }

    /**
     * Requires a callback and a connection. On success the serial number comes from reStatus, not
     * reCode or reData.
     */
    @Override
    public void getSN(final Callback callback) {
        if (callback == null) {
            return;
        }
        if (!(this.connected)) {
            callback.onResult(2, getErrorMessage(2));
            return;
        }

        setReurnResultInfterface(new ReturnResultCallback() {
            @Override
            public void returnResult(int stateId, String reCode, String reData,
                                     String reStatus) {
                int result = errorCodeConvert(stateId);
                if (result == 0) {
                    callback.onResult(result, reStatus);
                } else {
                    if (result == BTH_DISCONNECT) {
                        boolean isEnable = isEnableBluetooth();
                        if (!(isEnable)) {
                            result = BT_BT_CLOSE;
                        }
                    }
                    callback.onResult(result,
                            CCFCCB_HB_BtKey.this.getErrorMessage(result));
                }
            }
        });
        getSN();
    }

    /**
     * Fetches and parses the certificates like getCert does, but hands back the whole list. A
     * parse failure gives 4 with null, and a lost connection gives 2.
     */
    @Override
    public void enumCert(final Callback callback) {
        if (!(this.connected)) {
            callback.onResult(2, null);
        } else {
            setReurnResultInfterface(new ReturnResultCallback() {
                public void returnResult(int stateId, String reCode,
                                         String reData, String reStatus) {
                    int result = errorCodeConvert(stateId);
                    if (result == 0) {
                        CCFCCB_HB_BtKey.this.certList = CCFCCB_HB_BtKey
                                .parseCertList(reCode);
                        if (CCFCCB_HB_BtKey.this.certList == null)
                            callback.onResult(4,
                                    CCFCCB_HB_BtKey.this.certList);
                        else {
                            // The recomputed code equals result, which is 0 on this path.
                            callback.onResult(CCFCCB_HB_BtKey.this
                                            .errorCodeConvert(stateId),
                                    CCFCCB_HB_BtKey.this.certList);
                        }
                    } else {
                        if (result == BTH_DISCONNECT) {
                            boolean isEnable = isEnableBluetooth();
                            if (!(isEnable)) {
                                result = BT_BT_CLOSE;
                            }
                        }
                        callback.onResult(result, null);
                    }
                }
            });

            // Cleared before the request so that a failed reply leaves no stale list for getCert.
            this.certList = null;
            enumCert();
        }
    }
}
