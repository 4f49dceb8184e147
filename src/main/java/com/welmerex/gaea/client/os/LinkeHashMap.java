package com.welmerex.gaea.client.os;

import java.util.ArrayList;

/**
 * An ordered list of String key/value pairs. Keys may repeat (a form may post the same field
 * name several times), and the pairs keep the order in which they were added.
 */
public class LinkeHashMap {

	private final ArrayList<String> keys_ = new ArrayList<String>();

	private final ArrayList<String> values_ = new ArrayList<String>();

	public void add(String key, String value) {
		keys_.add(key);
		values_.add(value);
	}

	public String getKey(int index) {
		return keys_.get(index);
	}

	public String getValue(int index) {
		return values_.get(index);
	}

	/**
	 * Returns the value of the first pair with this key, or null when there is none.
	 */
	public String getValueByKey(String key) {
		int index = keys_.indexOf(key);
		return index < 0 ? null : values_.get(index);
	}

	public void remove(int index) {
		keys_.remove(index);
		values_.remove(index);
	}

	public int size() {
		return keys_.size();
	}

	public void clear() {
		keys_.clear();
		values_.clear();
	}
}
