package com.melvitix.core.webserver;

import java.io.IOException;
import java.io.InputStream;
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
		
		InputStream in = handler.openAsset(path);
		byte[] by;
		try {
			by = handler.readStream(in);
		} finally {
			if (null != in) {
				in.close();
			}
		}
		if (null != by) {
			outStream.write(by);
			outStream.close();
		}
	}
}
