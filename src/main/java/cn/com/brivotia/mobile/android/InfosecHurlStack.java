/*
 * Gives Volley connections opened through InfosecURLStreamHandler, applying the owning
 * VolleyNetworkInterface's timeout and, for InfosecHttpsURLConnection instances, its trust
 * certificate.
 */
package cn.com.brivotia.mobile.android;

import cn.com.brivotia.mobile.android.net.InfosecHttpsURLConnection;
import cn.com.brivotia.mobile.android.net.InfosecURLStreamHandler;
import cn.com.brivotia.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

final class InfosecHurlStack extends HurlStack {
    final VolleyNetworkInterface owner;

    InfosecHurlStack(VolleyNetworkInterface owner) {
        this.owner = owner;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        URLConnection connection = new InfosecURLStreamHandler().openConnection(url);
        // The timeout is read from the owner for each new connection, so a later setTimeout
        // affects later requests; while it is still 0, URLConnection treats both timeouts as
        // unlimited.
        connection.setReadTimeout(this.owner.timeout);
        connection.setConnectTimeout(this.owner.timeout);
        if (connection instanceof InfosecHttpsURLConnection || connection.getClass() == InfosecHttpsURLConnection.class) {
            /* 向URLConnection添加信任证书 */
            ((InfosecHttpsURLConnection) connection).setTrustCert(this.owner.sslTrustCert);
        }
        return (HttpURLConnection) connection;
    }
}
