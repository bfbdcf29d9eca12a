package com.melvitix.core.webserver;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

class AssetContentProducer implements ContentProducer{
	
	final WebProxyHandler handler;
	private final String path;
	
	AssetContentProducer(WebProxyHandler handler, String path){
		this.handler = handler;
		this.path = path;
	}

	@Override
	public void writeTo(OutputStream outStream) throws IOException {
		
		byte[] by = handler.readStream(handler.openAsset(path));
		if (null != by) {
			outStream.write(by);
			outStream.close();
		}
	}
}
