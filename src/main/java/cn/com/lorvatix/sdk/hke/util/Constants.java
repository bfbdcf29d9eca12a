/*
 * Holds the SDK's error codes, identity-document type codes and shared enums, and turns an error
 * code into a display message in the chosen language. A static initializer fills two code-to-text
 * tables, Chinese and English, once at class load. getErrorMessage formats the code and picks a
 * table according to the language set through setLanguage. A code missing from the table gets a
 * generic unknown-error text rather than null. The language is the one piece of mutable state, and
 * every caller in the process shares it.
 */
package cn.com.lorvatix.sdk.hke.util;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Constants {

    /**
     *  0 中文
     *  1 英文
     */
    public static final int LANGUAGE_ZH_CN = 0;
    /**
     * These two values double as indexes into unknownErrorMessages, so their order must match that
     * list.
     */
    public static final int LANGUAGE_EN_US = 1;

    /**
     * Always 0 or 1, because setLanguage normalizes every input; Chinese until setLanguage is
     * called.
     */
    private static int language = LANGUAGE_ZH_CN;

    /**
     * Below 0x10000000, so getErrorMessage prints it in decimal; neither table has an entry for
     * it, so it yields the unknown-error text.
     */
    public static final int HKE_SERVER_ERROR_FINGERPRINT = 823192;
    /**
     * 指纹安全状况改变
     */
    public static final int HKE_ERROR_FINGERPRINT_SECURITY = 0x100A0002;
    /**
     * 指纹验证信息无效
     */
    public static final int HKE_ERROR_FINGERPRINT_AUTH_INFO_INVALID = 0x100A0001;
    /**
     * 用户ID错误
     */
    public static final int HKE_ERROR_USER_ID_INVALID = 0x100A0003;

    /**
     * 证书已失效
     */
    public static final int HKE_ERROR_CERTIFICATE_EXPIRED = 0x100B1001;
    /**
     * 下载证书成功，但是没有证书
     */
    public static final int HKE_ERROR_DOWNLOAD_CERTIFICATE_SUCCESS_BUT_NO_CERTIFICATE = 0x100B1002;
    //服务器IP无效
    public static final int HKE_ERROR_SERVER_IP_INVALID = 0x10010109;
    //服务器端口无效
    public static final int HKE_ERROR_SERVER_PORT_INVALID = 0x1001010A;

    //用户姓名为空
    public static final int HKE_ERROR_PARAMETER_USER_NAME = 0x100B0001;
    //证件号码为空
    public static final int HKE_ERROR_PARAMETER_IDENTITY_NUMBER = 0x100B0002;
    //用户标识为空
    public static final int HKE_ERROR_PARAMETER_SUBSCRIBER_IDENTITY = 0x100B0003;
    //密码为空
    public static final int HKE_ERROR_PARAMETER_PASSWORD = 0x100B0004;
    //客户端随机数为空
    public static final int HKE_ERROR_PARAMETER_CLIENT_RANDOM = 0x100B0005;
    //服务器随机数签名为空
    public static final int HKE_ERROR_PARAMETER_SERVER_RANDOM_SIGNATURE = 0x100B0006;
    //设备ID为空
    public static final int HKE_ERROR_PARAMETER_DEVICE_ID = 0x100B0007;
    //设备ID签名为空
    public static final int HKE_ERROR_PARAMETER_DEVICE_ID_SIGNATURE = 0x100B0008;
    //签名原文为空
    public static final int HKE_ERROR_PARAMETER_BUSINESS_TEXT = 0x100B0009;
    //签名原文的签名为空
    public static final int HKE_ERROR_PARAMETER_BUSINESS_TEXT_SIGNATURE = 0x100B000A;
    //加密密钥为空
    public static final int HKE_ERROR_PARAMETER_ENCRYPTED_KEY = 0x100B000B;
    //指纹签名对象为空
    public static final int HKE_ERROR_PARAMETER_SIGNATURE = 0x100B000C;
    //旧密码为空
    public static final int HKE_ERROR_PARAMETER_OLD_PASSWORD = 0x100B000D;
    //旧客户端随机数为空
    public static final int HKE_ERROR_PARAMETER_OLD_CLIENT_RANDOM = 0x100B000E;
    //新密码为空
    public static final int HKE_ERROR_PARAMETER_NEW_PASSWORD = 0x100B000F;
    //新客户端随机数为空
    public static final int HKE_ERROR_PARAMETER_NEW_CLIENT_RANDOM = 0x100B0010;
    //短信验证码为空
    public static final int HKE_ERROR_PARAMETER_SMSCODE = 0x100B0011;
    //加密原文为空
    public static final int HKE_ERROR_PARAMETER_ENCRYPT_PLAIN_DATA = 0x100B0012;
    //解密原文为空
    public static final int HKE_ERROR_PARAMETER_DECRYPT_DATA = 0x100B0013;

    // 证件类型
    /**
     * 身份证
     */
    public static final String IDENTITY_CARD = "0";
    /**
     * 护照
     */
    public static final String PASSPORT = "1";
    /**
     * 军官证
     */
    public static final String MILITARY_OFFICER_CARD = "2";
    /**
     * 税务登记号
     */
    public static final String TAXATION_NUMBER = "4";
    /**
     * 社会保险号
     */
    public static final String INSURANCE_NUMBER = "6";
    /**
     * 组织机构代码
     */
    public static final String ORGANIZATION_CODE = "7";
    /**
     * 工商营业执照编号
     */
    public static final String IC_REGISTRATION_NUMBER = "8";
    /**
     * 户口簿
     */
    public static final String HOUSEHOLD_REGISTER = "E";
    /**
     * 临时身份证
     */
    public static final String TEMPORARY_IDENTITY_CARD = "F";
    /**
     * 武装警察身份证
     */
    public static final String ARMED_POLICEMAN_IDENTITY_CARD = "A";
    /**
     * 返乡证
     */
    public static final String REENTRY_PERMIT = "B";
    /**
     * 警官证
     */
    public static final String POLICEMAN_IDENTITY_CARD = "G";
    /**
     * 其他
     */
    public static final String OTHERS = "Z";
    /**
     * 台湾居民来往大陆通行证
     */
    public static final String TRAVAL_PERMIT_TO_MAINLAND_CHINA_FOR_TAIWAN_RESIDENT = "C";
    /**
     * 外国人永久居住证
     */
    public static final String FOREIGNER_PERMANENT_RESIDENCE_CARD = "P";

    /**
     * 其他（企业）
     */
    public static final String OTERHS_ENTERPRISE = "Z2";


    /**
     * Keyed by error code and only read after the static block fills them; both tables hold the
     * same keys.
     */
    private static final SparseArray<String> zhMessages;
    private static final SparseArray<String> enMessages;

    /**
     * {"未知错误", "Unknown error"}
     */
    private static final List<String> unknownErrorMessages =
            Collections.unmodifiableList(
                    Arrays.asList("未知错误", "Unknown error"));

    /**
     * Not instantiable; every member is static.
     */
    private Constants() {
    }

    static {
        // Codes not put here, such as HKE_ERROR_CERTIFICATE_EXPIRED or HKE_ERROR_USER_ID_INVALID,
        // fall back to the unknown-error text in getErrorMessage.
        zhMessages = new SparseArray<>();
        // Each code goes into both tables, so switching language never loses a message.
        zhMessages.put(HKE_ERROR_FINGERPRINT_SECURITY, "设备的指纹安全状态发生改变, 需要重新激活指纹");
        enMessages = new SparseArray<>();
        enMessages.put(HKE_ERROR_FINGERPRINT_SECURITY, "Device fingerprint security state had changed");

        zhMessages.put(HKE_ERROR_PARAMETER_USER_NAME, "用户姓名为空");
        enMessages.put(HKE_ERROR_PARAMETER_USER_NAME, "Username is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_IDENTITY_NUMBER, "证件号码为空");
        enMessages.put(HKE_ERROR_PARAMETER_IDENTITY_NUMBER, "Identity number is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_SUBSCRIBER_IDENTITY, "用户标识为空");
        enMessages.put(HKE_ERROR_PARAMETER_SUBSCRIBER_IDENTITY, "Subscriber identity is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_PASSWORD, "密码为空");
        enMessages.put(HKE_ERROR_PARAMETER_PASSWORD, "Password is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_CLIENT_RANDOM, "客户端随机数为空");
        enMessages.put(HKE_ERROR_PARAMETER_CLIENT_RANDOM, "Client random is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_SERVER_RANDOM_SIGNATURE, "服务器随机数签名为空");
        enMessages.put(HKE_ERROR_PARAMETER_SERVER_RANDOM_SIGNATURE, "Server random signature is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_DEVICE_ID, "设备ID为空");
        enMessages.put(HKE_ERROR_PARAMETER_DEVICE_ID, "Device id is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_DEVICE_ID_SIGNATURE, "设备ID签名为空");
        enMessages.put(HKE_ERROR_PARAMETER_DEVICE_ID_SIGNATURE, "Device id signature is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_BUSINESS_TEXT, "签名原文为空");
        enMessages.put(HKE_ERROR_PARAMETER_BUSINESS_TEXT, "Business text is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_BUSINESS_TEXT_SIGNATURE, "签名原文的签名为空");
        enMessages.put(HKE_ERROR_PARAMETER_BUSINESS_TEXT_SIGNATURE, "Business text signature is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_ENCRYPTED_KEY, "加密密钥为空");
        enMessages.put(HKE_ERROR_PARAMETER_ENCRYPTED_KEY, "Encrypted key is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_SIGNATURE, "指纹签名对象为空");
        enMessages.put(HKE_ERROR_PARAMETER_SIGNATURE, "Signature object is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_OLD_PASSWORD, "旧密码为空");
        enMessages.put(HKE_ERROR_PARAMETER_OLD_PASSWORD, "Old encrypted password is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_OLD_CLIENT_RANDOM, "旧客户端随机数为空");
        enMessages.put(HKE_ERROR_PARAMETER_OLD_CLIENT_RANDOM, "Old encrypted client random is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_NEW_PASSWORD, "新密码为空");
        enMessages.put(HKE_ERROR_PARAMETER_NEW_PASSWORD, "New encrypted password is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_NEW_CLIENT_RANDOM, "新客户端随机数为空");
        enMessages.put(HKE_ERROR_PARAMETER_NEW_CLIENT_RANDOM, "New encrypted client random is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_SMSCODE, "短信验证码为空");
        enMessages.put(HKE_ERROR_PARAMETER_SMSCODE, "Sms code is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_ENCRYPT_PLAIN_DATA, "加密原文为空");
        enMessages.put(HKE_ERROR_PARAMETER_ENCRYPT_PLAIN_DATA, "plain data is empty");
        zhMessages.put(HKE_ERROR_PARAMETER_DECRYPT_DATA, "解密原文为空");
        enMessages.put(HKE_ERROR_PARAMETER_DECRYPT_DATA, "encrypted data is empty");

        zhMessages.put(HKE_ERROR_SERVER_IP_INVALID, "服务器IP无效");
        enMessages.put(HKE_ERROR_SERVER_IP_INVALID, "Invalid server IP");

        zhMessages.put(HKE_ERROR_SERVER_PORT_INVALID, "服务器端口无效");
        enMessages.put(HKE_ERROR_SERVER_PORT_INVALID, "Invalid server port");
    }

    /**
     * 获取错误信息
     * @param errorCode 错误码
     * @return 错误信息
     */
    public static String getErrorMessage(int errorCode) {
        // The result is "<code>:<text>"; for example, 0x100B0001 in Chinese gives
        // "100b0001:用户姓名为空".
        StringBuilder builder = new StringBuilder();

        // Codes at or above 0x10000000 print as hex; smaller ones, such as 823192 or any negative
        // code, print in decimal.
        if (errorCode < 0x10000000) {
            builder.append(errorCode);
        } else {
            // toHexString writes lowercase digits with no prefix or padding, so 0x1001010A appears
            // as "1001010a".
            builder.append(Integer.toHexString(errorCode));
        }
        builder.append(":");

        // The same normalized language value also indexes the fallback list, so Chinese falls back
        // to 未知错误 and English to Unknown error.
        if (getLanguage() == LANGUAGE_ZH_CN) {
            // SparseArray.get with a default returns the fallback instead of null for an absent
            // code, e.g. 823192 gives "823192:未知错误".
            builder.append(zhMessages.get(errorCode, unknownErrorMessages.get(getLanguage())));
        } else {
            builder.append(enMessages.get(errorCode, unknownErrorMessages.get(getLanguage())));
        }

        return builder.toString();
    }

    public static int getLanguage() {
        // Maps any stored value other than 0 to English, keeping the result a valid index of 0 or
        // 1.
        return (language == LANGUAGE_ZH_CN ? LANGUAGE_ZH_CN : LANGUAGE_EN_US);
    }

    public static void setLanguage(int language) {
        // Only 0 selects Chinese; any other value, such as 5 or -1, selects English. The setting
        // is static, so it changes messages for every later caller.
        Constants.language = (language == LANGUAGE_ZH_CN ? LANGUAGE_ZH_CN : LANGUAGE_EN_US);
    }

    /**
     * Certificate algorithm kind; UNKNOWN marks a certificate whose kind is not determined.
     */
    public enum CERT {
        /**
         * 不确定的
         */
        UNKNOWN,
        /**
         * RSA证书
         */
        RSA,
        /**
         * SM2证书
         */
        SM2
    }

    /**
     * Signature output format choices: one PKCS#1 form and two PKCS#7 forms.
     */
    public enum SIGN_FORMAT {
        PKCS1,
        PKCS7_A,
        PKCS7_D
    }

    /**
     * Digest algorithm choices, with SM3 beside the SHA family.
     */
    public enum HASH {
        SHA1,
        SHA256,
        SM3
    }

    /**
     * Certificate key usage; USAGE_SIGN_AND_ENCRYPT marks one certificate serving both roles
     * instead of separate signing and encryption certificates.
     */
    public enum KEY_USAGE {
        /**
         * 无用途
         */
        USAGE_NONE,
        /**
         * 签名证书
         */
        USAGE_SIGN,
        /**
         * 加密证书
         */
        USAGE_ENCRYPT,
        /**
         * 加密证书和签名证书同一张
         */
        USAGE_SIGN_AND_ENCRYPT
    }
}
