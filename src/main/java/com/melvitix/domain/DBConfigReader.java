/*
 * Loads config.properties from the classpath once, when the class is first initialized, into a
 * static Properties object. Each getter returns the raw string for one key, or null when the key
 * is absent, and none of them parses the value. Several getters read keys whose names differ from
 * the method name, so renaming a method does not rename its key. getRecord substitutes a string
 * for a missing key, and getTimestamp rewrites its URL based on GridViewActivity.pmbweb.
 */
package com.melvitix.domain;

import com.melvitix.mobilebank.GridViewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DBConfigReader {

    /**
     * Shared by every caller and filled only in the static block below; Properties is a Hashtable,
     * so concurrent reads are synchronized.
     */
    private static Properties properties = null;

    //静态块
    static {
        //读取文件
        InputStream input = DBConfigReader.class.getClassLoader().getResourceAsStream("config.properties");
        // getResourceAsStream resolves the name against the class loader's root, not this class's
        // package.
        properties = new Properties();
        try {
            //把数据从文件中读出
            properties.load(input);
        } catch (IOException e) {
            // On a read failure the trace is printed and the class still loads, so getters return
            // null for any key that was not read.
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not loading failed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getApplicationPackageName() {
        return properties.getProperty("ApplicationPackageName");
    }

    public static String getApplicationTimeOut() {
        return properties.getProperty("ApplicationTimeOut");
    }

    public static String getBankInfoUrl() {
        return properties.getProperty("BankInfoUrl");
    }

    public static String getBankMapLatitude() {
        return properties.getProperty("BankMapLatitude");
    }

    public static String getBankMapLongitude() {
        return properties.getProperty("BankMapLongitude");
    }

    public static String getBankName() {
        return properties.getProperty("BankName");
    }
    public static String getChangeListUrl() {
        // Reads key UrlChangeList.
        return properties.getProperty("UrlChangeList");
    }

    public static String getChineseBankName() {
        return properties.getProperty("ChineseBankName");
    }

    public static String getCopyRightYear() {
        return properties.getProperty("CopyRightYear");
    }

    public static String getGuideVersionShow() {
        return properties.getProperty("GuideVersionShow");
    }

    public static String getHKEAppId() {
        return properties.getProperty("HKEAppId");
    }

    public static String getHKEAppSecret() {
        return properties.getProperty("HKEAppSecret");
    }

    public static String getBQSPartnerId() {
        return properties.getProperty("BQSPartnerId");
    }

    public static String getIToken() {
        // Reads key UrlGetIToken, a URL value rather than a token.
        return properties.getProperty("UrlGetIToken");
    }

    /**
     * Flag values such as this one come back as unparsed strings; callers decide how to read them.
     */
    public static String getInputEnableDatePicker() {
        return properties.getProperty("InputEnableDatePicker");
    }

    public static String getInputEnableEnglishKeyboard() {
        return properties.getProperty("InputEnableEnglishKeyboard");
    }

    public static String getInputEnableNumberKeyboard() {
        return properties.getProperty("InputEnableNumberKeyboard");
    }

    public static String getLakala_MerchantId() {
        // Reads key MerchantId.
        return properties.getProperty("MerchantId");
    }

    public static String getLocalClient_vers() {
        // Reads key UrlVersion.
        return properties.getProperty("UrlVersion");
    }

    public static String getLocalMapAddr_XML() {
        // Reads key UrlMap.
        return properties.getProperty("UrlMap");
    }


    public static String getLocalWebview_URL() {
        // Reads key UrlServer.
        return properties.getProperty("UrlServer");
    }

    public static String getLoginAllowSaveDocumentNo() {
        return properties.getProperty("LoginAllowSaveDocumentNo");
    }


    public static String getLoginAllowSaveDocumentType() {
        return properties.getProperty("LoginAllowSaveDocumentType");
    }


    public static String getLoginAllowSaveMobilePhoneNo() {
        return properties.getProperty("LoginAllowSaveMobilePhoneNo");
    }

    public static String getLoginAllowSaveUsername() {
        return properties.getProperty("LoginAllowSaveUsername");
    }

    public static String getLoginModeDocument() {
        return properties.getProperty("LoginModeDocument");
    }

    public static String getLoginModeMobilePhoneNo() {
        return properties.getProperty("LoginModeMobilePhoneNo");
    }

    public static String getLoginModeUsername() {
        return properties.getProperty("LoginModeUsername");
    }

    public static String getNativeWebServerPort() {
        return properties.getProperty("NativeWebServerPort");
    }

    public static String getNoFinanceServerName() {
        return properties.getProperty("NoFinanceServerName");
    }

    public static String getRecord() {
        // containsKey checks only the loaded entries, not defaults, and a present key with an
        // empty value returns that empty value.
        if(properties.containsKey("Record")) {
            return properties.getProperty("Record");
        }else{
            // A missing key yields the four-letter string "null", not a null reference, so callers
            // comparing with null will not match.
            return "null";
        }
    }

    public static String getSAPasswordEditTextName() {
        return properties.getProperty("SAPasswordEditTextName");
    }

    public static String getSDSourcePathName() {
        return properties.getProperty("SDSourcePathName");
    }

    public static String getSecurityEnable() {
        return properties.getProperty("SecurityEnable");
    }

    public static String getSecurityMode() {
        return properties.getProperty("SecurityMode");
    }

    public static String getSecurityPubKey() {
        return properties.getProperty("SecurityPubKey");
    }

    public static String getSharedPreferencesName() {
        return properties.getProperty("SharedPreferencesName");
    }

    public static String getTimestamp() {
        // Any value other than the empty string triggers the rewrite.
        if (!"".equals(GridViewActivity.pmbweb)) {
            // Every occurrence of pmbweb1 in the URL is replaced; for example, abc/pmbweb1/time
            // with pmbweb set to pmbweb3 becomes abc/pmbweb3/time.
            return properties.getProperty("UrlGetTimestamp").replace("pmbweb1", GridViewActivity.pmbweb);
        } else {
            return properties.getProperty("UrlGetTimestamp");
        }

    }

    public static String getUkeyType() {
        return properties.getProperty("UkeyType");
    }

    public static String getUnionPayAPKPackageName() {
        return properties.getProperty("UnionPayAPKPackageName");
    }

    public static String getUnionPayAPKPath() {
        return properties.getProperty("UnionPayAPKPath");
    }

    public static String getUrlCheckSSlCert() {
        return properties.getProperty("UrlCheckSSlCert");
    }

    public static String getUrlPromote() {
        return properties.getProperty("UrlPromote");
    }

    public static String getWebServerRequestIp() {
        // Reads key UrlServerIp.
        return properties.getProperty("UrlServerIp");
    }
    public static String getWebServerRequestIpNoFinance() {
        // Reads key UrlServerIpNoFinance.
        return properties.getProperty("UrlServerIpNoFinance");
    }
}
