package com.melvitix.core.webserver;

import android.content.Context;

import com.melvitix.domain.DBConfigReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * HTTP request handler: serves files from the assets when they exist,
 * otherwise forwards the request to the configured remote server.
 */
public class WebProxyHandler implements HttpRequestHandler {
	
	private Context context;
	
	public WebProxyHandler(Context context){
		this.context = context;
	}
	
	public String buildTargetUrl(String requestUri){
		String prefix = DBConfigReader.getWebServerRequestIp();
		StringBuffer urlCache = new StringBuffer();

			urlCache.append(prefix);
			urlCache.append(requestUri);
		String targetUrl = urlCache.toString();
		
		return targetUrl;
	}
	
	public byte[] readStream(InputStream in){
		byte[] by= null;
		if (null != in)
		{
			ByteArrayOutputStream byteout = new ByteArrayOutputStream();
			try {
				while (true) {
		            int ch = in.read();
		            if (ch == -1) {
		            	break;
		            }
		            byteout.write(ch);
		        }
				by = byteout.toByteArray();
				
				byteout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return by;
	}
	public InputStream openAsset(String uri){		
		InputStream aInput = null;
		uri = uri.substring(1, uri.length());
		if (uri.contains("?v=")) {
			uri = uri.substring(0, uri.indexOf("?"));
		}
		try {
			aInput = context.getResources().getAssets().open(uri);
		} catch (Exception ie) {
			ie.printStackTrace();
		}
		return aInput;
	}
	
	public String getMimeType(String fileType){
		String mimeType = null;
		if (fileType.equals(".html")) {
			mimeType = "text/html";
		}
		else if (fileType.equals(".js")) {
			mimeType = "application/x-javascript";
		}
		else if (fileType.equals(".css")) {
			mimeType = "text/css";
		}
		else if (fileType.equals(".ttf")) {
			mimeType = "application/octet-stream";
		}
		else if (fileType.equals(".json")) {
			mimeType = "text/json";
		}
		else if (fileType.equals(".zip")) {
			mimeType = "application/zip";
		}
		else if (fileType.equals(".jar")) {
			mimeType = "application/java-archive";
		}
		else if (fileType.equals(".exe")) {
			mimeType = "application/octet-stream";
		}
		else if (fileType.equals(".ico")) {
			mimeType = "application/octet-stream";
		}
		else if (fileType.equals(".xml")) {
			mimeType = "text/xml";
		}
		else if (fileType.equals(".png")) {
			mimeType = "image/png";
		}
		else if (fileType.equals(".jpg")) {
			mimeType = "image/jpg";
		}
		else if (fileType.equals(".jif")) {
			mimeType = "image/jig";
		}
		else if (fileType.equals(".pdf")) {
			mimeType = "image/pdf";
		}
		else if (fileType.equals(".jpeg")) {
			mimeType = "image/jpeg";
		}
		else if (fileType.equals(".mp3")) {
			mimeType = "audio/mpeg";
		}
		else if (fileType.equals(".wav")) {
			mimeType = "audio/x-wav";
		}
		else if (fileType.equals(".rpm")) {
			mimeType = "audio/x-pn-realaudio-plugin";
		}
		else if (fileType.equals(".ram")) {
			mimeType = "audio/x-pn-realaudio";
		}
		else if (fileType.equals(".avi")) {
			mimeType = "video/x-msvideo";
		}
		else if (fileType.equals(".mov")) {
			mimeType = "video/quicktime";
		}
		else if (fileType.equals(".asf")) {
			mimeType = "video/x-ms-asf";
		}
		else if (fileType.equals(".movie")) {
			mimeType = "video/x-sgi-movie";
		}
		else if (fileType.equals(".mpg")) {
			mimeType = "video/mpeg";
		}
		else if (fileType.equals(".mpeg")) {
			mimeType = "video/mpeg";
		}
		else if (fileType.equals(".mp4")) {
			mimeType = "video/mp4";
		}
		return mimeType;
	}
	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext httpcontext) throws UnsupportedEncodingException {
		String URLStr = request.getRequestLine().getUri();
		URLStr = URLDecoder.decode(URLStr,"UTF-8");
		String fileType = null;
		int idx = URLStr.lastIndexOf(".");
		if (idx != -1) {
			fileType = URLStr.substring(idx);
		}
		InputStream asset = openAsset(URLStr);
		if(null == asset) {
			try
			{
				//拼合URL
				DBConfigReader.getBankName();
				String targetUrl = buildTargetUrl(URLStr);
				String requestUrl = DBConfigReader.getWebServerRequestIp();
				// 如果是post
				if(request.getRequestLine().getMethod().equals("POST")){
					HttpClient hc = new DefaultHttpClient();
					HttpPost hp = new HttpPost(targetUrl);	
					//传入请求头信息
					if(request.getAllHeaders().length > 0){
						String ho = requestUrl.substring(requestUrl.lastIndexOf("/") + 1, requestUrl.length());
						for(int i = 0 ; i < request.getAllHeaders().length ; i++){
							String name = request.getAllHeaders()[i].getName();
							if(name.equals("Host")){
								hp.addHeader(name, ho);
								
							}else if(name.equals("Referer")){
								hp.addHeader(name, targetUrl);
								
							}else if(name.equals("Origin")){
								hp.addHeader(name, requestUrl);
								
							}else if(name.equals("Content-Length")){
								
								
							}else{
								hp.addHeader(name, request.getAllHeaders()[i].getValue());
							}							
						}}
					
					//获取传入post内容，并将其添加到真实请求中
					if(request instanceof HttpEntityEnclosingRequest){
						HttpEntity newpostEntity = ((HttpEntityEnclosingRequest) request).getEntity();
						if(newpostEntity!=null){					
							hp.setEntity(newpostEntity);
						}
					}
					//真实post请求
					HttpResponse hr = hc.execute(hp);
					//之后操作与get一致
					HttpEntity entity = hr.getEntity();
					//读取头信息，并传入拦截的原response对象中
					if(hr.getAllHeaders().length>0){
						for(int i = 0 ; i < hr.getAllHeaders().length ; i++){
							String name = hr.getAllHeaders()[i].getName();
							String value = hr.getAllHeaders()[i].getValue();
							if(name.equalsIgnoreCase("Content-Length") || name.equalsIgnoreCase("Content-Type") || name.equalsIgnoreCase("Transfer-Encoding"))
								continue;
							if(name.equals("Set-Cookie")){
								if(value.contains("Secure")){
									value = value.replace("Secure", "");
									response.addHeader(name, value);
								}
								else
									response.addHeader(name, value);
							}
							else{
								response.addHeader(name, value);
							}
						}	
						//转发响应结果
						response.setEntity(entity);
					}
				}
				//get请求
				else{
					HttpClient hc = new DefaultHttpClient();
					HttpGet hg = new HttpGet(targetUrl);	
					//传入请求头信息
					if(request.getAllHeaders().length > 0){
						String ho = requestUrl.substring(requestUrl.lastIndexOf("/") + 1, requestUrl.length());
						for(int i = 0 ; i < request.getAllHeaders().length ; i++){
							String name = request.getAllHeaders()[i].getName();
							if(name.equals("Host")){
								hg.addHeader(name, ho);
								
							}else if(name.equals("Referer")){
								hg.addHeader(name, targetUrl);
								
							}else if(name.equals("Origin")){
								hg.addHeader(name, requestUrl);
								
							}else if(name.equals("Content-Length")){
								
								
							}else{
								//添加请求头
								hg.addHeader(name, request.getAllHeaders()[i].getValue());
							}							
						}}
					
					if(hg.getAllHeaders().length>0){
						for(int i = 0 ; i < hg.getAllHeaders().length ; i++){
						}
					}
					//执行请求
					HttpResponse hr = hc.execute(hg);
					//获取响应信息
					HttpEntity entity = hr.getEntity();
					//读取响应结果中的头，并转发至真实response中
					if(hr.getAllHeaders().length>0){
						for(int i = 0 ; i < hr.getAllHeaders().length ; i++){
							String name = hr.getAllHeaders()[i].getName();
							String value = hr.getAllHeaders()[i].getValue();
							if(name.equalsIgnoreCase("Content-Length") || name.equalsIgnoreCase("Content-Type") || name.equalsIgnoreCase("Transfer-Encoding"))
								continue;
							if(name.equals("Set-Cookie")){
								if(value.contains("Secure")){
									value = value.replace("Secure", "");
									response.addHeader(name, value);
								}
								else
									response.addHeader(name, value);
							}
							else{
								response.addHeader(name, value);
							}
						}	
					}
					//转发响应结果
					response.setEntity(entity);	
				}				
			}
			catch(IOException e){
				response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				e.printStackTrace();		
			}
		}else {
			try {
				asset.close();
			} catch (IOException e) { }
			EntityTemplate body = new EntityTemplate(new AssetContentProducer(this, URLStr));
			response.setHeader("Content-Type", getMimeType(fileType));
			response.setEntity(body);
		}
	}
}
