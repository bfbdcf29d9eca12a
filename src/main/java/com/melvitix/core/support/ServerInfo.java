/*
 * Holds server connection settings (host, path, port and token), each read and written through
 * plain accessors.
 */
package com.melvitix.core.support;

public class ServerInfo {
	private String host;
	private String path;
	/**
	 * Starts at 0 until setPort is called; no range check is made.
	 */
	private int port;
	private String token;

	/**
	 * 得到服务器地址
	 * 
	 * @return
	 */
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * 设置服务器端口号
	 * 
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * 得到服务上的路径
	 * 
	 * @return
	 */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getPort() {
		return port;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

}
