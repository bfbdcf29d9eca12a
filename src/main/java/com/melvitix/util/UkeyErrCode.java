package com.melvitix.util;

/**
 * UKey错误码，与驱动返回的状态码（0-34）一一对应
 */
public enum UkeyErrCode {

    SUCCESS(0, "成功"),
    FAILED(1, "失败"),
    NO_DEVICE(2, "未连接"),
    PIN_WRONG(3, "PIN错误"),
    NO_CERT(4, "没有证书或者证书不可用"),
    COMM_ERROR(5, "通讯异常"),
    CERT_EXPIRED(6, "证书过期"),
    ENERGY_LOW(7, "电量过低"),
    SN_NOTMATCH(8, "序列号不正确"),
    TIMEOUT(9, "超时"),
    PIN_SIMPLE(10, "简单PIN码"),
    PIN_NOT_SAME(11, "PIN码不一致"),
    SAME_TO_OLD(12, "新旧PIN相同"),
    BT_CLOSE(13, "手机未开启蓝牙"),
    CANCEL_USER(14, "用户取消操作"),
    UNKNOW_ERROR(15, "未知错误"),
    PIN_LOCK(16, "试错多次，设备锁定"),
    BEVICE_BUSY(17, "设备忙 "),
    INVALID_PARAMETER(18, "参数错误 "),
    SIGN_MESSAGE_ERROR(19, "签名报文格式不正确"),
    OPERATION_INTERRUPT(20, "操作被打断（来电等情况）"),
    INVALID_DEVICE_TYPE(21, "设备类型不匹配 "),
    SIGN_ALG_ERROR(22, "签名算法不正确"),
    INITIAL_PIN_NOT_CHANGE(23, "初始密码未修改"),
    CERT_NOT_MATACH(24, "没有匹配的证书 "),
    APP_NO_BLE_AUTHORIZE(25, "应用没有蓝牙权限 "),
    NOT_SUPPORT_BLE(26, "不支持蓝牙4.0协议(BLE)"),
    CANCEL_CONNECT_DEVICE(27, "取消设备连接"),
    PIN_INVALID_LENGTH(28, "新密码长度错误"),
    CERT_INVALID(29, "证书格式不正确"),
    CERT_NOT_FROM_FUTURE(30, "证书未生效"),
    PRESS_KEY(31, "按键提示"),
    BTH_DISCONNECT(32, "蓝牙key已断开"),
    HASH_ERROR(33, "哈希错误"),
    CHANGE_PASSWORD_FAIL(34, "修改密码错误");

    private final int value;
    private final String info;

    UkeyErrCode(int value, String info) {
        this.value = value;
        this.info = info;
    }

    public int getValue() {
        return value;
    }

    public String getInfo() {
        return info;
    }

    /** 按状态码查错误码，没有对应的返回null */
    public static UkeyErrCode getUkeyErrCodeByCode(int code) {
        for (UkeyErrCode errCode : values()) {
            if (errCode.value == code) {
                return errCode;
            }
        }
        return null;
    }
}
