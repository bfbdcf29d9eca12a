/*
 * A ProfileInfo subclass holding seven String fields, each with a plain getter and setter and no
 * validation or conversion.
 */
package com.melvitix.util;

import com.melvitix.core.support.ProfileInfo;

public class UkeyResultBean extends ProfileInfo {
	/** Fields of the update server's reply (read by Gson). */
	private String id;
	private String url;
	/**
	 * version is also a String, so ordering versions needs explicit parsing.
	 */
	private String version;
	private String desc;
	/**
	 * Kept as a String, so callers must parse it before treating it as a flag; an unset value
	 * stays null.
	 */
	private String forceUpgrade;
	private String info;
	private String data; 
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public String getDesc() {
		return desc;
	}

	public String getForceUpgrade() {
		return forceUpgrade;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setForceUpgrade(String forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}
}
