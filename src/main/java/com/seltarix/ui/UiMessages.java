/*
 * Collects the Chinese user-facing texts for a Bluetooth key device: password change and
 * verification, device initialisation, serial number, connection and session errors, signing,
 * transfer outcomes and transfer timing labels, plus a few integer constants. Every field of an
 * interface is implicitly public, static and final, so implementing classes and callers read these
 * as constants.
 */
package com.seltarix.ui;

public interface UiMessages {
	/**
	 * The text ends just before a value, so it reads as a full sentence only with the remaining
	 * attempt count appended.
	 */
	public static final String currentPasswordWrongText = "当前密码错误,剩余次数为" ;
	public static final String passwordChangeFailedText = "密码修改失败!" ;	
	public static final String passwordChangeCancelledText = "已经取消修改密码!" ;	
	
	public static final String initializingWaitText = "请等待，正在进行初始化操作..." ;
	public static final String confirmInitKeyText = "请按键确认设备初始化！";
	public static final String initFailedText = "设备初始化失败！";
	public static final String initSucceededText = "设备初始化成功!";
	public static final String serialNumberFailedText = "获取设备序列号失败！";
	/**
	 * Ends with a colon so the serial number can follow directly.
	 */
	public static final String serialNumberSucceededText = "获取设备序列号成功:";
	public static final String setKeyTimeFailedText = "设置按键时间失败!";
	public static final String lowBatteryText = "蓝牙key电池电量低，请尽快充电!";
	public static final String disconnectFailedText = "断开设备失败";  
	/**
	 * The trailing space after the colon separates the label from the signature value that
	 * follows.
	 */
	public static final String signResultText = "签名结果： ";
	public static final String cancelText = "取消 ";  
	public static final String confirmBindDeviceText = "请确认是否绑定设备";
	/**
	 * As compile-time constants these are inlined into callers just like number40.
	 */
	public static final int number10 = 10;
	public static final int number15 = 15;
	public static final int number25 = 25;
	/**
	 * Compile-time constant: 15 + 25 = 40. Callers compiled against it inline the value, so
	 * they must be rebuilt after any part changes.
	 */
	public static final int number40 = number15 + number25;
	public static final int number5 = 5;
	public static final int number3 = 3;
	public static final int number0 = 0;
	public static final String connectFailedText = "连接设备失败,请确认蓝牙网盾已打开，然后进入设备管理连接蓝牙网盾";
	public static final String promptWindowTitle = "提示窗口";
	public static final String inputEmptyText = "输入框不能为空！";
	public static final String warningWindowTitle = "警告窗口";
	public static final String passwordLengthInvalidText = "输入密码长度不正确！";
	public static final String connectTimeoutText = "设备连接超时，请重启蓝牙Key！";
	public static final String sessionKeyErrorText = "建立会话密钥异常，请重启蓝牙Key";
	public static final String keyMismatchText = "已连接的Key和应用不匹配，请重新连接!";
	public static final String noCertificateText = "当前Key无证书";
	
	/**
	 * Each timing label ends with a colon and reads as a prefix for an elapsed-time value.
	 */
	public static final String transferDurationText = "转账耗时:";
	public static final String transferToPinDurationText = "转账开始到输入Pin码耗时:";
	public static final String pinInputDurationText = "输入Pin码耗时:";
	public static final String pinToDataSentDurationText = "输入PIN后到待签名数据传输完毕耗时:";
	public static final String signResultWaitDurationText = "等待签名结果返回耗时:";
	
	public static final String transferFailedText = "转账失败";
	public static final String connectingWaitText = "请等待，正在连接设备..."; 
	/**
	 * Tells the user to press the device's OK key to confirm or C to cancel.
	 */
	public static final String confirmTransactionText = "按ok确认交易，按C取消";
	public static final String transferSucceededText = "转账成功！  "; 
	public static final String okText = "确定";
	
	/**
	 * Unlike passwordVerifyFailedText below, this one stops before a value and reads complete only
	 * with the remaining count appended.
	 */
	public static final String passwordVerifyFailedRetriesText = "密码校验失败,剩余次数为"; 
	public static final String passwordVerifyFailedText = "密码校验失败,请确认输入正确的密码并检查蓝牙连接！"; 
	
	public static final String confirmVerifyPasswordKeyText = "请按键确认验证密码！";
	/**
	 * Tells the user the key has been placed under protection and must be restored through the
	 * issuing bank.
	 */
	public static final String keyLockedText = "您的网盾已被安全保护!请联系发售行进行恢复！"; 
	public static final String changingPasswordWaitText = "请等待，正在修改密码...";
	public static final String passwordChangeSucceededText = "密码修改成功!"; 
	
	public static final String confirmChangePasswordKeyText = "请按键确认修改密码！";
}
