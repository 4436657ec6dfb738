package com.dx.mail;

import java.io.Serializable;

/**
 * A mail address with an optional display name.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private String name;

	public Address(String address) {
		this(address, null);
	}

	public Address(String address, String name) {
		this.address = address;
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// A null or empty name gives the bare address. Otherwise the result looks like "Support
		// <a@x>".
		return name != null && name.length() > 0 ? String.format("%s <%s>", name, address) : address;
	}
}
