/*
 * Read-only certificate record whose seven values are all kept as Strings, dates included, exactly
 * as passed to the constructor. There are no setters and no parsing or checks, so a malformed or
 * null value is handed back unchanged by its getter.
 */
package com.zenlevex.keyinterface;

public class CertInfo {

    private String serialNumber;
    private String issuerDN;
    private String notBefore;
    private String notAfter;
    private String subjectDN;
    private String subjectCN;
    private String contentBase64;

    /**
     * All seven parameters are Strings, so passing notBefore and notAfter in swapped order still
     * compiles and goes unnoticed. Keep the argument order in step with the parameter list.
     */
    public CertInfo(String serialNumber, String issuerDN, String notBefore, String notAfter, String subjectDN, String subjectCN, String contentBase64) {

        this.serialNumber = serialNumber;
        this.issuerDN = issuerDN;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.subjectDN = subjectDN;
        this.subjectCN = subjectCN;
        this.contentBase64 = contentBase64;
    }

    public String getContentBase64() {
        return contentBase64;
    }

    public String getIssuerDN() {
        return issuerDN;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSubjectCN() {
        return subjectCN;
    }

    public String getSubjectDN() {
        return subjectDN;
    }



}
