package com.melvitix.util;

import com.melvitix.core.support.ProfileInfo;

/**
 * Carries an info text and a data string alongside the ProfileInfo fields.
 */
public class UkeyResultBean extends ProfileInfo {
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
	
}
