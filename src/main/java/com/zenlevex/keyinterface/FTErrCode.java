/*
 * Error codes for key operations. Each constant pairs a fixed int with a Chinese-language message
 * returned by its own getInfo override. The ints run 0 to 34 in declaration order, so getValue
 * equals ordinal() for every constant. The enum offers no lookup from an int back to a constant.
 */
package com.zenlevex.keyinterface;

/**
 * Define error code
 */
public enum FTErrCode {

    SUCCESS(0) {public String getInfo() {
        return "成功";}
    },
    FAILED(1) {  public String getInfo() {
        return "失败";} },
    NO_DEVICE(2) {  public String getInfo() {
        return "未连接";} },
    PIN_WRONG(3) { public String getInfo() {
        return "PIN错误";} },
    NO_CERT(4)  {public String getInfo() {
        return "没有证书或者证书不可用";} },
    COMM_ERROR(5) {public String getInfo() {
        return "通讯异常";} },
    CERT_EXPIRED(6) { public String getInfo() {
        return "证书过期";} },
    ENERGY_LOW(7) { public String getInfo() {
        return "电量过低";} },
    SN_NOTMATCH(8) {public String getInfo() {
        return "序列号不正确";} },
    TIMEOUT(9) { public String getInfo() {
        return "超时";} },
    PIN_SIMPLE(10) {public String getInfo() {
        return "简单PIN码";} },
    PIN_NOT_SAME(11) {public String getInfo() {
        return "PIN码不一致";} },
    SAME_TO_OLD(12) { public String getInfo() {
        return "新旧PIN相同";} },
    BT_CLOSE(13) {public String getInfo() {
        return "手机未开启蓝牙";} },
    CANCEL_USER(14) { public String getInfo() {
      return "用户取消操作";} },
    UNKNOW_ERROR(15) { public String getInfo() {
      return "未知错误";} },
    PIN_LOCK(16) { public String getInfo() {
      return "试错多次，设备锁定";} },
    /**
     * This message and several others, such as INVALID_PARAMETER and CERT_NOT_MATACH, end in a
     * trailing space. Trim before comparing or joining texts.
     */
    BEVICE_BUSY(17) {public String getInfo() {
      return "设备忙 ";} },
    INVALID_PARAMETER(18) {public String getInfo() {
      return "参数错误 ";} },
    SIGN_MESSAGE_ERROR(19) {public String getInfo() {
      return "签名报文格式不正确";} },
    OPERATION_INTERRUPT(20) {public String getInfo() {
      return "操作被打断（来电等情况）";} },
    INVALID_DEVICE_TYPE(21) {public String getInfo() {
      return "设备类型不匹配 ";} },
    SIGN_ALG_ERROR(22) { public String getInfo() {
      return "签名算法不正确";} },
    INITIAL_PIN_NOT_CHANGE(23) {public String getInfo() {
        return "初始密码未修改";} },
    CERT_NOT_MATACH(24) {public String getInfo() {
      return "没有匹配的证书 ";} },
    APP_NO_BLE_AUTHORIZE(25) {public String getInfo() {
      return "应用没有蓝牙权限 ";} },
    NOT_SUPPORT_BLE(26) {public String getInfo() {
      return "不支持蓝牙4.0协议(BLE)";} },
    CANCEL_CONNECT_DEVICE(27) {public String getInfo() {
      return "取消设备连接";} },
    PIN_INVALID_LENGTH(28) {public String getInfo() {
      return "新密码长度错误";} },
    CERT_INVALID(29) {public String getInfo() {
        return "证书格式不正确";} },
    CERT_NOT_FROM_FUTURE(30) {public String getInfo() {
        return "证书未生效";} },
    PRESS_KEY(31) {public String getInfo() {
        return "按键提示";} },

    /**
     * A new code appended after CHANGE_PASSWORD_FAIL should take 35 to keep getValue equal to
     * ordinal().
     */
    BTH_DISCONNECT(32) {public String getInfo() {
        return "蓝牙key已断开";} },
    HASH_ERROR(33) {public String getInfo() {
        return "哈希错误";} },
    CHANGE_PASSWORD_FAIL(34) {public String getInfo() {
        return "修改密码错误";} };

    /**
     * Abstract, so each constant must supply its own body, and a new constant without one will not
     * compile.
     */
    abstract public String getInfo();

    private FTErrCode(int value) { this.value = value; }

    public int getValue() {
        return value;
    }

    /**
     * The initializer to 0 runs before the constructor body, so getValue returns the constructor
     * argument, never this default.
     */
    private int value = 0;
}
