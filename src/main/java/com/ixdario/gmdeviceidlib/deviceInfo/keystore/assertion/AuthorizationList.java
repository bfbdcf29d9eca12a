package com.ixdario.gmdeviceidlib.deviceInfo.keystore.assertion;

/**
 * The AuthorizationList of a key attestation record (the tags KeyStoreUtil parses).
 */
public class AuthorizationList {
    private int[] purpose;
    private int algorithm;
    private int keySize;
    private int[] digest;
    private int ecCurve;
    private int userAuthType;
    private int authTimeout;
    private boolean noAuthRequired;
    private boolean allApplications;
    private int origin;
    private byte[] idBrand;
    private byte[] idDevice;
    private byte[] idImei;
    private byte[] idMeid;
    private byte[] idManufacturer;
    private byte[] idModel;
    private byte[] idProduct;
    private byte[] idSerial;

    public int[] getPurpose() {
        return purpose;
    }

    public void setPurpose(int[] purpose) {
        this.purpose = purpose;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public int getKeySize() {
        return keySize;
    }

    public void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    public int[] getDigest() {
        return digest;
    }

    public void setDigest(int[] digest) {
        this.digest = digest;
    }

    public int getEcCurve() {
        return ecCurve;
    }

    public void setEcCurve(int ecCurve) {
        this.ecCurve = ecCurve;
    }

    public int getUserAuthType() {
        return userAuthType;
    }

    public void setUserAuthType(int userAuthType) {
        this.userAuthType = userAuthType;
    }

    public int getAuthTimeout() {
        return authTimeout;
    }

    public void setAuthTimeout(int authTimeout) {
        this.authTimeout = authTimeout;
    }

    public boolean isNoAuthRequired() {
        return noAuthRequired;
    }

    public void setNoAuthRequired(boolean noAuthRequired) {
        this.noAuthRequired = noAuthRequired;
    }

    public boolean isAllApplications() {
        return allApplications;
    }

    public void setAllApplications(boolean allApplications) {
        this.allApplications = allApplications;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public byte[] getIdBrand() {
        return idBrand;
    }

    public void setIdBrand(byte[] idBrand) {
        this.idBrand = idBrand;
    }

    public byte[] getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(byte[] idDevice) {
        this.idDevice = idDevice;
    }

    public byte[] getIdImei() {
        return idImei;
    }

    public void setIdImei(byte[] idImei) {
        this.idImei = idImei;
    }

    public byte[] getIdMeid() {
        return idMeid;
    }

    public void setIdMeid(byte[] idMeid) {
        this.idMeid = idMeid;
    }

    public byte[] getIdManufacturer() {
        return idManufacturer;
    }

    public void setIdManufacturer(byte[] idManufacturer) {
        this.idManufacturer = idManufacturer;
    }

    public byte[] getIdModel() {
        return idModel;
    }

    public void setIdModel(byte[] idModel) {
        this.idModel = idModel;
    }

    public byte[] getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(byte[] idProduct) {
        this.idProduct = idProduct;
    }

    public byte[] getIdSerial() {
        return idSerial;
    }

    public void setIdSerial(byte[] idSerial) {
        this.idSerial = idSerial;
    }
}
