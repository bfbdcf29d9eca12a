package com.melvitix.powerssl;

/**
 * Reply of one HTTPS exchange: status code (0 when no reply came) and body (empty then).
 */
public class SslBean {

	private final int code;
	private final byte[] body;

	SslBean(int code, byte[] body) {
		this.code = code;
		this.body = body;
	}

	public int getCode() {
		return code;
	}

	public byte[] getBody() {
		return body;
	}
}
