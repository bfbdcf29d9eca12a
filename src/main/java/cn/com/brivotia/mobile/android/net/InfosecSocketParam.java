/*
 * Plain holder for the settings of one secure connection. These cover host and port, trusted CA
 * aliases, the client credentials and the timeouts. InfosecSocket fills it through the setters
 * before connecting, then passes the whole object to initSSLClientNative. The @Keep marks keep the
 * class and its field names from being removed or renamed by code shrinking.
 */
package cn.com.brivotia.mobile.android.net;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class InfosecSocketParam {
	
	/**
	 * Passed to connectWithIPNative together with hostPort when InfosecSocket connects.
	 */
	@Keep
	private String hostIP;
    @Keep
    private int hostPort;
    /**
     * InfosecSocket stores a one-element array here, and getTrustCert reads element 0, so it is
     * null until setTrustCert is called.
     */
    @Keep
    private String[] caFile;
    /**
     * certAlias and certPIN are one way to give client credentials. The sign and encryption
     * certificate and key fields are the other, set by the second setClientCert overload.
     */
    @Keep
    private String certAlias;
    @Keep
    private String certPIN;
    @Keep
    private String signCert;
    @Keep
    private String signKey;
    @Keep
    private String encCert;
    @Keep
    private String encKey;
    @Keep
    private String sslPasswd;
    /**
     * Both timeouts are filled in whole seconds by InfosecSocket, from milliseconds divided by
     * 1000. For example, 2500 ms is stored as 2 and 500 ms as 0.
     */
    @Keep
    private int connectTimeout;
    @Keep
    private int responseTimeout;

    public String[] getCaFile() {
        return caFile;
    }

    public String getCertAlias() {
        return certAlias;
    }

    public String getCertPIN() {
        return certPIN;
    }

    public String getSignCert() {
        return signCert;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getEncCert() {
        return encCert;
    }

    public String getEncKey() {
        return encKey;
    }

    public String getSslPasswd() {
        return sslPasswd;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getResponseTimeout() {
        return responseTimeout;
    }

    public void setCaFile(@NonNull String[] caFile) {
        this.caFile = caFile;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public void setCertPIN(String certPIN) {
        this.certPIN = certPIN;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public void setSslPasswd(String sslPasswd) {
        this.sslPasswd = sslPasswd;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setResponseTimeout(int responseTimeout) {
        this.responseTimeout = responseTimeout;
    }

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
    }

    public void setHostPort(int hostPort) {
        this.hostPort = hostPort;
    }

    public String getHostIP() {
        return hostIP;
    }

    public int getHostPort() {
        return hostPort;
    }
}
