/*
 * Hostname verifier for HTTPS connections that checks TLS sessions against hosts configured in
 * MyApp. For a TLS session, the default host myhost is accepted at once, and a null or empty host
 * list defers to the platform verifier. Otherwise a host in the list is accepted, and any other
 * host is rejected after an alert is posted to the UI thread. Sessions whose protocol name does
 * not contain TLS go straight to the platform verifier.
 */
package com.melvitix.mobilebank;

import android.app.AlertDialog;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TlsHostnameVerifier implements HostnameVerifier {
    final MainActivity.MyJavaScriptInterface jsInterface;

    private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    TlsHostnameVerifier(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public boolean verify(final String hostname, SSLSession session) {
        if (session.getProtocol().indexOf("TLS") > -1) {
            //TLS
            //如果为默认的主机名 直接返回true
            if (MyApp.myhost.equals(hostname)) {
                return true;
            }
            if (MyApp.hostNames != null) {
                //主机名列表为空时交由系统默认校验
                if (MyApp.hostNames.size() == 0) {
                    return platformVerifier.verify(hostname, session);
                }

                boolean isExist = false;
                // Matching uses String.equals, so it is exact and case-sensitive: a host that
                // differs only in letter case is not found and is rejected.
                for (int i = 0; i < MyApp.hostNames.size(); i++) {
                    if (MyApp.hostNames.get(i).equals(hostname)) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    return isExist;
                }
                //alert error, shown on the UI thread: the check runs on the connection's thread
                jsInterface.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog alertDialog = com.melvitix.util.DialogHelper.buildAlertDialog(jsInterface.
                                activity, "提示", "链接" + hostname + "失败，请联系开户行。").create();
                        alertDialog.show();
                    }
                });
                return false;
            }
            return platformVerifier.verify(hostname, session);
        }

        return platformVerifier.verify(hostname, session);
    }
}
