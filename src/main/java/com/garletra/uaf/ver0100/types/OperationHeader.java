/*
 * Holds the header of a request: application id, operation kind, version, extensions and a session
 * string. The session accessors read and write serverData, and appID starts as an empty string,
 * not null.
 */
package com.garletra.uaf.ver0100.types;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.Version;

import java.util.List;

public class OperationHeader {	
	@Expose
	public String appID = "";

	@Expose
	public OperationType op;

	@Expose
	public Version upv;

	public List<Extension> exts;
	
	public String serverData; // session id
	
	public OperationHeader() {
		
	}
	
	public String getAppID() {
		return appID;
	}
	
	public void setAppID(String appID) {
		this.appID = appID;
	}
	
	public OperationType getOp() {
		return op;
	}
	
	public void setOp(OperationType op) {
		this.op = op;
	}
	
	public String getSessionID() {
		return serverData;
	}
	
	public void setSessionID(String session) {
		serverData = session;
	}

	public enum OperationType {
		Reg,
		Auth,
		Dereg
	};
	
}
