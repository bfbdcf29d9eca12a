/*
 * Holds one result record, an int state and six strings such as source, stamp, code and label,
 * exposed both as public fields and through accessors.
 */
package com.melvitix.core.support;

public class ResultInfo {
	/**
	 * Defaults to 0 until set; the string fields default to null, and the setters store values
	 * unchecked.
	 */
	public int state;
	public String source;
	public String stamp;
	public String code;
	public String label;
	public String kind;
	public String detail;

	public String getStamp() {
		return stamp;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getState() {
		return state;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

}
