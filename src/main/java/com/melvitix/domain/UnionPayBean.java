/*
 * Carries a payment request as three URL strings plus a nested RequestParamBean holding the
 * request parameters. Both classes implement Serializable, so serializing the outer bean also
 * writes its parameter bean. Neither declares a serialVersionUID, so the runtime derives one from
 * the class shape, and adding or removing fields breaks reading previously serialized data.
 */
package com.melvitix.domain;

import java.io.Serializable;

/**
 * Plain holder with no validation, and every field stays null until set. Fields are
 * package-private, so code in com.melvitix.domain can read them without getters.
 */
public class UnionPayBean implements Serializable {
    /**
     * Capitalized unlike its siblings, with accessors named getReqUrl and setReqUrl; anything that
     * reads fields by reflection sees the capitalized name.
     */
    String ReqUrl;
    /**
     * appReqUrl and h5ReqUrl are separate values, with no rule linking them to ReqUrl.
     */
    String appReqUrl;
    String h5ReqUrl;
    /**
     * Stored by reference, so changes made through the object returned by getRequestParamBean show
     * up in this bean.
     */
    RequestParamBean requestParamBean;
    //成员类
    public static class RequestParamBean implements Serializable{
        String appId;
        /**
         * Kept as a string, with no format enforced for the timestamp, nonce or signature.
         */
        String timestamp;
        String nonceStr;
        String signature;
        /**
         * userId and userRelation are independent strings; nothing here ties one to the other.
         */
        String userId;
        String userRelation;
        String cardProductId;
        String certType;//证件类型
        String certifId;//证件号码
        String tradeEquipment;
        String areaCode;
        String channelType;//渠道类型
        /**
         * The account, card and validity fields below are plain strings, written by serialization
         * like every other field.
         */
        String realNm;
        String accType;
        String cardNo;
        String validity;
        String cvn;
        /**
         * registerMobile and reserveMobile are distinct fields with their own accessors, so each
         * must be set separately.
         */
        String registerMobile;
        String reserveMobile;
        String symmetricKey;//加密秘钥
        String extensions;//扩展域
        /**
         * Every accessor below is a plain get or set with no checks, trimming or copying, so null
         * passes straight through.
         */
        public String getAccType() {
            return accType;
        }
        public String getAppId() {
            return appId;
        }
        public String getAreaCode() {
            return areaCode;
        }
        public String getCardNo() {
            return cardNo;
        }
        public String getCardProductId() {
            return cardProductId;
        }
        public String getCertType() {
            return certType;
        }
        public String getCertifId() {
            return certifId;
        }
        public String getChannelType() {
            return channelType;
        }
        public String getCvn() {
            return cvn;
        }
        public String getExtensions() {
            return extensions;
        }
        public String getNonceStr() {
            return nonceStr;
        }
        public String getRealNm() {
            return realNm;
        }
        public String getRegisterMobile() {
            return registerMobile;
        }
        public String getReserveMobile() {
            return reserveMobile;
        }
        public String getSignature() {
            return signature;
        }
        public String getSymmetricKey() {
            return symmetricKey;
        }
        public String getTimestamp() {
            return timestamp;
        }
        public String getTradeEquipment() {
            return tradeEquipment;
        }
        public String getUserId() {
            return userId;
        }
        public String getUserRelation() {
            return userRelation;
        }
        public String getValidity() {
            return validity;
        }
        /**
         * The setters overwrite the field on each call; a second call replaces the first value.
         */
        public void setAccType(String accType) {
            this.accType = accType;
        }
        public void setAppId(String appId) {
            this.appId = appId;
        }
        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }
        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }
        public void setCardProductId(String cardProductId) {
            this.cardProductId = cardProductId;
        }
        public void setCertType(String certType) {
            this.certType = certType;
        }
        public void setCertifId(String certifId) {
            this.certifId = certifId;
        }
        public void setChannelType(String channelType) {
            this.channelType = channelType;
        }
        public void setCvn(String cvn) {
            this.cvn = cvn;
        }
        public void setExtensions(String extensions) {
            this.extensions = extensions;
        }
        public void setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
        }
        public void setRealNm(String realNm) {
            this.realNm = realNm;
        }
        public void setRegisterMobile(String registerMobile) {
            this.registerMobile = registerMobile;
        }
        public void setReserveMobile(String reserveMobile) {
            this.reserveMobile = reserveMobile;
        }
        public void setSignature(String signature) {
            this.signature = signature;
        }
        public void setSymmetricKey(String symmetricKey) {
            this.symmetricKey = symmetricKey;
        }
        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
        public void setTradeEquipment(String tradeEquipment) {
            this.tradeEquipment = tradeEquipment;
        }
        public void setUserId(String userId) {
            this.userId = userId;
        }
        public void setUserRelation(String userRelation) {
            this.userRelation = userRelation;
        }
        public void setValidity(String validity) {
            this.validity = validity;
        }



    }

    /**
     * The outer getters return null until the matching setter has run.
     */
    public String getAppReqUrl() {
        return appReqUrl;
    }
    public String getH5ReqUrl() {
        return h5ReqUrl;
    }
    public String getReqUrl() {
        return ReqUrl;
    }
    public RequestParamBean getRequestParamBean() {
        return requestParamBean;
    }
    public void setAppReqUrl(String appReqUrl) {
        this.appReqUrl = appReqUrl;
    }
    public void setH5ReqUrl(String h5ReqUrl) {
        this.h5ReqUrl = h5ReqUrl;
    }
    /**
     * The parameter keeps the capitalized field name.
     */
    public void setReqUrl(String ReqUrl) {
        this.ReqUrl = ReqUrl;
    }
    /**
     * Passing null clears the parameter bean.
     */
    public void setRequestParamBean(RequestParamBean requestParamBean) {
        this.requestParamBean = requestParamBean;
    }


}
