package com.welmerex.gaea.client.util.contact;

import java.util.ArrayList;

/**
 * One contact: id, display name, and its phone numbers, e-mail addresses and postal addresses.
 */
public class ContactCustom {

	private String id;
	private String displayName;
	private ArrayList<ContactPhone> phone = new ArrayList<ContactPhone>();
	private ArrayList<ContactEmail> email = new ArrayList<ContactEmail>();
	private ArrayList<ContactStructurePostal> structPost = new ArrayList<ContactStructurePostal>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public ArrayList<ContactPhone> getPhone() {
		return phone;
	}

	public void setPhone(ArrayList<ContactPhone> phone) {
		this.phone = phone;
	}

	public ArrayList<ContactEmail> getEmail() {
		return email;
	}

	public void setEmail(ArrayList<ContactEmail> email) {
		this.email = email;
	}

	public ArrayList<ContactStructurePostal> getStructPost() {
		return structPost;
	}

	public void setStructPost(ArrayList<ContactStructurePostal> structPost) {
		this.structPost = structPost;
	}
}
