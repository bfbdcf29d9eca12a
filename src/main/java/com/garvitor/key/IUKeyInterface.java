package com.garvitor.key;

import android.content.Context;

/**
 * Contract for a Bluetooth key. The BT_ and other int constants from 0 to 34 are result codes
 * passed as the first onResult argument. SM2withSM3, RSAwithSHA1 and RSAwithSHA256 reuse the
 * values 0 to 2, but they select a signature algorithm and are never result codes. Each operation
 * reports through its Callback rather than a return value. All operations except initialize and
 * connect expect a prior successful ConnectBLEDevice and report BT_NO_DEVICE otherwise.
 */
public abstract interface IUKeyInterface {

    /**
     * 操作成功
     */
    public static final int BT_SUCCESS = 0;
    /**
     * 操作失败
     */
    public static final int BT_FAILED = 1;
    /**
     * 设备未连接
     */
    public static final int BT_NO_DEVICE = 2;
    /**
     * PIN错误
     */
    public static final int BT_PIN_WRONG = 3;
    /**
     * 没有证书可用
     */
    public static final int BT_NO_CERT = 4;
    /**
     * 通讯错
     */
    public static final int BT_COMM_ERROR = 5;
    /**
     * 证书过期
     */
    public static final int BT_CERT_EXPIRED = 6;
    /**
     * 电量过低
     */
    public static final int BT_ENERGY_LOW = 7;
    /**
     * 设备序列号与连接设备不一致
     */
    public static final int BT_SN_NOTMATCH = 8;
    /**
     * 通讯超时
     */
    public static final int BT_TIMEOUT = 9;
    /**
     * 输入的是简单的PIN
     */
    public static final int BT_PIN_SIMPLE = 10;
    /**
     * 两次PIN输入不一致
     */
    public static final int BT_PIN_NOT_SAME = 11;
    /**
     * 新PIN与旧PIN一致
     */
    public static final int BT_SAME_TO_OLD = 12;
    /**
     * 蓝牙开关未打开
     */
    public static final int BT_BT_CLOSE = 13;
    /**
     * 取消操作
     */
    public static final int BT_CANCEL_USER = 14;
    /**
     * 未知错误
     */
    public static final int BT_UNKNOW_ERROR = 15;
    /**
     * USBKEY被锁死
     */
    public static final int BT_PIN_LOCK = 16;
    /**
     * 设备忙
     */
    public static final int BT_DEVICE_BUSY = 17;
    /**
     * 输入参数错误
     */
    public static final int BT_INVALID_PARAMETER = 18;
    /**
     * 签名报文格式不正确
     */
    public static final int BT_SIGN_MESSAGE_ERROR = 19;
    /**
     * 操作中断
     */
    public static final int OPERATION_INTERRUPT = 20;
    /**
     * 设备类型不匹配
     */
    public static final int INVALID_DEVICE_TYPE = 21;
    /**
     * 签名算法错误
     */
    public static final int SIGN_ALG_ERROR = 22;
    /**
     * 密码是初始密码
     */
    public static final int INITIAL_PIN_NOT_CHANGE = 23;
    /**
     * 其它软件中端证书不对应
     */
    public static final int CERT_NOT_MATACH = 24;
    /**
     * The codes from 25 to 31 carry no description here. Among them, the error table in
     * CCFCCB_HB_BtKey gives text only for 26, 28 and 31, so the others reach callers as an empty
     * message. A new code needs an entry in that table as well as in errorCodeConvert, or callers
     * get an empty string or a silent 0.
     */
    public static final int APP_NO_BLE_AUTHORIZE = 25;
    public static final int NOT_SUPPORT_BLE = 26;
    public static final int CANCEL_CONNECT_DEVICE = 27;
    public static final int PIN_INVALID_LENGTH = 28;
    public static final int CERT_INVALID = 29;
    public static final int CERT_NOT_FROM_FUTURE = 30;
    /**
     * PRESS_KEY is an interim prompt, not a final result. The key waits for a button press, and
     * the message carries the seconds left. Callers should keep waiting after it rather than treat
     * it as a failure.
     */
    public static final int PRESS_KEY = 31;
    /**
     * 蓝牙连接已断开
     */
    public static final int BTH_DISCONNECT = 32;
    /**
     * hash错误
     */
    public static final int HASH_ERROR = 33;
    /**
     * 修改密码失败
     */
    public static final int CHANGE_PASSWORD_FAIL = 34;
    /**
     * sm3sm2签名
     */
    public static final int SM2withSM3 = 0;
    /**
     * sha1rsa签名
     */
    public static final int RSAwithSHA1 = 1;
    /**
     * sha256rsa签名
     */
    public static final int RSAwithSHA256 = 2;

    /**
     * @Title: initialize
     * @Description: 初始化动作
     * @param context
     * @param callback
     * @return void
     */
    public abstract void initialize(final Context context,
                                    final Callback callback);


    /**
     * The shown implementation does nothing here. Callers should still call it when finished, so
     * implementations that hold device state can release it.
     */
    public abstract void safeFinalize();

    /**
     * @Title: ConnectBLEDevice
     * @Description: 连接指定序列号的蓝牙设备
     * @param timeout        超时时间
     * @param serialNumber
     * @param callback
     * @return void
     */
    public abstract void ConnectBLEDevice(final int timeout, final String serialNumber,
                                          final Callback callback);

    /**
     * @Title: getSDKVersion
     * @Description: 返回SDK版本
     * @return String 返回版本号
     */
    public abstract String getSDKVersion();

    /**
     * @Title: getSN
     * @Description: 获取设备SN
     * @param callback 成功时第二个参数为设备SN
     */
    public abstract void getSN(final Callback callback);

    /**
     * @Title: enumCert
     * @Description: 枚举蓝牙key的证书，返回多个证书信息
     * @param callback <pre>
     *                             在需要连接完成后调用，在回调对象onResult方法中的回调方式如下
     *                             参数类型为Callback，onResult方法中第一个参数为状态码
     *
     *                             (对应返回值0)  当返回值为0的情况下，第二个参数为返回的List<CertInfo>对象(对应返回值0)
     *                             (对应返回值非0) 当返回值为非0的情况下，第二个参数可不关注
     *                             回调接口第一个参数提供的错误码含义说明如下
     *
     *                             BT_SUCCESS = 0;  操作成功
     *
     *                             BT_NO_DEVICE = 2;  设备未连接
     *
     *                             BT_BT_CLOSE = 13;  蓝牙开关未打开
     *
     *                             BT_COMM_ERROR = 5;   通讯错
     *
     *                             BT_TIMEOUT = 9;   通讯超时
     *
     *                             BT_UNKNOW_ERROR = 15;   未知错误
     *
     *                             BTH_DISCONNECT = 32;  设备断开连接
     *
     *
     *                             </pre>
     * @return void
     */


    public abstract void enumCert(final Callback callback);

    /**
     * @Title: getCert
     * @Description:查询蓝牙key中证书
     * @param serialNumber
     * @param callback 见返回值对应
     *                              <pre>
     *                              在需要连接完成后调用，在回调对象onResult方法中的回调方式如下
     *                              参数类型为Callback，onResult方法中第一个参数为状态码
     *
     *                              (对应返回值0)  当返回值为0的情况下，第二个参数为返回的CertInfo对象(对应返回值0)
     *                              (对应返回值非0) 当返回值为非0的情况下，第二个参数可不关注
     *                              回调接口第一个参数提供的错误码含义说明如下
     *
     *                              BT_SUCCESS = 0;  操作成功
     *
     *                              BT_NO_DEVICE = 2;  设备未连接
     *
     *                              BT_BT_CLOSE = 13;  蓝牙开关未打开
     *
     *                              BT_COMM_ERROR = 5;   通讯错误
     *
     *                              BT_TIMEOUT = 9;   通讯超时
     *
     *                              BT_NO_CERT = 4;  没有证书
     *
     *                              BT_UNKNOW_ERROR = 15;   未知错误
     *
     *                              BTH_DISCONNECT = 32;  设备断开连接
     *
     *                              </pre>
     * @return void
     */
    public abstract void getCert(final String serialNumber, final Callback callback);

    /**
     * @Title: signAsync
     * @Description:则调用此函数对原文进行签名操作，进行签名时会对相关的用户操作提示
     * @param text 待签名原文
     * @param pin  证书密码
     * @param algType 签名算法
     * @param callback
     * @return void <pre>
     *          在需要连接完成后调用，在回调对象onResult方法中的回调方式如下
     *          参数类型为Callback，onResult方法中第一个参数为状态码
     *
     *          (对应返回值0)  当返回值为0的情况下，第二个参数为签名结果
     *          (对应返回值非0) 当返回值为非0的情况下，第二个参数为错误信息
     *          回调接口第一个参数提供的错误码含义说明如下
     *
     *          BT_SUCCESS = 0;  操作成功
     *
     *          BT_NO_DEVICE = 2;  设备未连接
     *
     *          BT_BT_CLOSE = 13;  蓝牙开关未打开
     *
     *          BT_COMM_ERROR = 5;   通讯错
     *
     *          BT_TIMEOUT = 9;   通讯超时
     *
     *          BT_UNKNOW_ERROR = 15;   未知错误
     *
     *          BTH_DISCONNECT = 32;  设备断开连接
     *
     *          </pre>
     */


    public abstract void signAsync(String text, String pin, int algType, Callback callback);

    /**
     * @Title: disConnectBth
     * @Description:断开蓝牙连接
     * @return void
     */
    public abstract void disConnectBth();

    /**
     * @Title: changePin
     * @Description:密码修改接口
     * @param oldPin
     * @param newPin
     * @param callback <pre>
     *                             在需要连接完成后调用，在回调对象onResult方法中的回调方式如下
     *                             参数类型为Callback，onResult方法中第一个参数为状态码
     *
     *                             (对应返回值0)  当返回值为0的情况下，第二个参数为返回修改密码成功字符串
     *                             (对应返回值非0) 当返回值为非0的情况下，第二个参数为错误信息
     *                             回调接口第一个参数提供的错误码含义说明如下
     *
     *                             BT_SUCCESS = 0;  操作成功
     *
     *                             BT_NO_DEVICE = 2;  设备未连接
     *
     *                             BT_BT_CLOSE = 13;  蓝牙开关未打开
     *
     *                             BT_COMM_ERROR = 5;   通讯错
     *
     *                             BT_TIMEOUT = 9;   通讯超时
     *
     *                             BT_UNKNOW_ERROR = 15;   未知错误
     *
     *                             BTH_DISCONNECT = 32;  设备断开连接
     *
     *                             </pre>
     * @return void
     */
    public abstract void changePin(String oldPin, String newPin,
                                   final Callback callback);

}
