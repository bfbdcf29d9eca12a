/*
 * Hostname verifier used with Apache HTTP SSL connections. The socket overload delegates to the
 * SSLSession overload and throws SSLException when that check fails. The SSLSession check applies
 * custom host rules to TLS sessions and otherwise defers to the browser-compatible verifier.
 */
package com.melvitix.ssl;

import android.util.Log;

import com.melvitix.mobilebank.MyApp;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class SslHostnameVerifier implements X509HostnameVerifier {
	private static final X509HostnameVerifier DEFAULT_VERIFIER = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

	private SSLSession lastSession = null;

	public SslHostnameVerifier() {
		Log.e("5", "5");
	}

	/**
	 * Returns the session from the most recent match on MyApp.myhost, or null before any match.
	 */
	public SSLSession getSession() {
		return lastSession;
	}

	@Override
	public void verify(String host, X509Certificate cert) {
		Log.e("3", "3");

	}

	@Override
	public void verify(String host, SSLSocket socket) throws IOException {
		Log.e("2", "2");
		if (!verify(host, socket.getSession())) {
			throw new SSLException("host " + host + " not verified");
		}
	}

	@Override
	public void verify(String host, String[] cns, String[] subjectAlts) {
		Log.e("4", "4");
	}

	/**
	 * Only protocols whose name contains "TLS" use the custom rules. A match on MyApp.myhost
	 * stores the session and passes it to MyApp.saveSSL. A null or empty hostNames list falls back
	 * to the default verifier. A non-empty list accepts the listed names and rejects all others
	 * without the default check.
	 */
	@Override
	public boolean verify(String hostname, SSLSession session) {
		Log.e("wjtest", "1：" + session.getProtocol());
		if (session.getProtocol().contains("TLS")) {
			if (MyApp.myhost.equals(hostname)) {
				lastSession = session;
				MyApp.saveSSL(session);
				return true;
			} else if (null != MyApp.hostNames) {
				if (MyApp.hostNames.size() == 0) {
					return DEFAULT_VERIFIER.verify(hostname, session);
				}
				for (int i = 0; i < MyApp.hostNames.size(); i++) {
					if (MyApp.hostNames.get(i).equals(hostname)) {
						return true;
					}
				}
				return false;
			} else {
				return DEFAULT_VERIFIER.verify(hostname, session);
			}
		}
		return DEFAULT_VERIFIER.verify(hostname, session);
	}

}
