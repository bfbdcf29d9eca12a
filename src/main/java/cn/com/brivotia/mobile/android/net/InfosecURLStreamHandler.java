package cn.com.brivotia.mobile.android.net;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens {@link InfosecHttpsURLConnection}s, whose constructor only this package can reach.
 */
public class InfosecURLStreamHandler extends URLStreamHandler {

    public InfosecURLStreamHandler() {
    }

    @Override
    public URLConnection openConnection(URL url) {
        return new InfosecHttpsURLConnection(url);
    }
}
