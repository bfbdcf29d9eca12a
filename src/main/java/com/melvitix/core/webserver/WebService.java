package com.melvitix.core.webserver;

import android.app.IntentService;
import android.content.Intent;

import com.melvitix.domain.DBConfigReader;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class WebService extends IntentService {

	private boolean mRun = false;
	public static ServerSocket mServerSocket = null;


	//服务生成................................................
	public static int port;
	
	public WebService() {
		super("WebServer");
	}
	
	@Override
	public void onDestroy(){
		mRun = false;
		ServerSocket serverSocket = mServerSocket;
		mServerSocket = null;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) { }
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		port = Integer.parseInt(DBConfigReader.getNativeWebServerPort());
		try {
			if (mServerSocket == null) {
				mServerSocket = new ServerSocket();
				mServerSocket.setReuseAddress(true);
				
				mServerSocket.bind(new InetSocketAddress(port));
			}
			
			// Set up the HTTP protocol processor. 
			// This is the chain of responders that the request goes through to get a response
			// for the response back to the client.
			BasicHttpProcessor httpProcessor = new BasicHttpProcessor();
			httpProcessor.addInterceptor(new ResponseDate());
			httpProcessor.addInterceptor(new ResponseServer());
			httpProcessor.addInterceptor(new ResponseContent());
			httpProcessor.addInterceptor(new ResponseConnControl());
	 
			// Set up the request handler: every URI is served from the assets
			// or forwarded to the remote server by WebProxyHandler.
			HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
			reqistry.register("*", new WebProxyHandler(WebService.this));
			
			// Set up the HTTP service
			HttpService httpService = new HttpService(
					httpProcessor,
					new DefaultConnectionReuseStrategy(),
					new DefaultHttpResponseFactory());
			HttpParams serverParams = new BasicHttpParams(); 
			serverParams
				.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 10000)
				.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
				.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
				.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
				.setParameter(CoreProtocolPNames.ORIGIN_SERVER, "WebServer/1.1")
				.setIntParameter(CoreConnectionPNames.MAX_HEADER_COUNT, 20);
			
			httpService.setParams(serverParams);
			httpService.setHandlerResolver(reqistry);
			
			mRun = true;
			Intent intent1=new Intent();
			intent1.setAction(DBConfigReader.getApplicationPackageName()+".webserver_action");
			
			WebService.this.sendBroadcast(intent1);

			//存放每次连接请求的连接器启动线程
			while (mRun && !Thread.interrupted()) {
				Socket mSocket = mServerSocket.accept();
				if(mSocket.getInetAddress().getHostAddress().equals("127.0.0.1")){

					DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
					conn.bind(mSocket, serverParams);
					// Start worker thread
					Thread t = new ConnectionWorker(httpService, conn);
					t.setDaemon(true);
					t.start();					
				} else {
					try {
						mSocket.close();
					} catch (IOException e) { }
				}
			}
		} catch (IOException e) {
			mRun = false;
			e.printStackTrace();
		} finally {
			try {
				if (mServerSocket != null) {
					mServerSocket.close();
					mServerSocket = null;
				}
			} catch (IOException e) { }
		}
	}
}
