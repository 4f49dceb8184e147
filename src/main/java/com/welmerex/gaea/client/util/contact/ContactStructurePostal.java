package com.welmerex.gaea.client.util.contact;

/**
 * One postal address of a contact, with its type as the provider stores it (a number in text).
 */
public class ContactStructurePostal {

	private String address;
	private String type;

	public ContactStructurePostal(String address, String type) {
		this.address = address;
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public String getType() {
		return type;
	}
}
