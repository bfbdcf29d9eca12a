/*
 * Holds fourteen contact and address strings for one form entry, each a public field with a
 * matching getter and setter. Every field starts as an empty string, so a getter returns null only
 * after a caller stores null. Setters store the argument as given without checks. Because the
 * fields are public, callers can also read or write them directly and skip the accessors.
 */
package com.melvitix.core.support;

public class FormData {
	/**
	 * Starting each field at "" rather than null lets callers concatenate or compare results on a
	 * fresh instance without a null check.
	 */
	public String name = "";
	public String phone = "";
	public String email = "";
	public String address = "";
	public String city = "";
	public String province = "";
	public String zipCode = "";
	public String company = "";
	public String title = "";
	public String remark = "";
	public String fax = "";
	public String mobile = "";
	public String website = "";
	public String notes = "";

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}
}
