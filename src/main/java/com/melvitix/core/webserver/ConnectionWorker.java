package com.melvitix.core.webserver;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class ConnectionWorker extends Thread {

	private final HttpService mHttpService;
	private final HttpServerConnection mServerConn;

	public ConnectionWorker(
			HttpService httpService,
			HttpServerConnection serverConn) {
		super();
		this.mHttpService = httpService;
		this.mServerConn = serverConn;
	}

	@Override
	public void run() {
		HttpContext context = new BasicHttpContext();
		try {
			while (!Thread.interrupted() && this.mServerConn.isOpen()) {
				this.mHttpService.handleRequest(this.mServerConn, context);
			}
		} catch (ConnectionClosedException ex) {
		} catch (IOException ex) {
		} catch (HttpException ex) {
		} finally {
			try {
				this.mServerConn.shutdown();
			} catch (IOException ignore) { }
		}
	}

}
