package com.welmerex.gaea.client.html.parser;

/**
 * One attribute of a tag as the parser reads it: its (lowercased) name and its value.
 */
public class Attribute {
	public String name_;
	public String value_;

	public Attribute(String name, String value) {
		name_ = name;
		value_ = value;
	}
}
