package com.welmerex.gaea.client.util.contact;

import java.util.ArrayList;

/**
 * The contacts read from the device, in reading order.
 */
public class ContactList {

	private final ArrayList<ContactCustom> contacts = new ArrayList<ContactCustom>();

	public void addContact(ContactCustom contact) {
		contacts.add(contact);
	}

	public ArrayList<ContactCustom> getContacts() {
		return contacts;
	}
}
