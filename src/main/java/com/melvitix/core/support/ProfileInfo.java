/*
 * Carries a profile's name, number and address parts as private strings behind setters and
 * getters.
 */
package com.melvitix.core.support;

public class ProfileInfo {
	/**
	 * Fields start null, and the getters return them unchanged.
	 */
	private String name;
	private String number;
	private String address;
	private String city;
	private String zip;
	private String country;

	public String getAddress() {
		return address;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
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

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountry() {
		return country;
	}

}
