/*
 * Keeps keys and values in two parallel lists that add and remove always change together, so index
 * i of one matches index i of the other.
 */
package com.telnenix.api.school.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered key/value list of request parameters. A pair with a null key or value is not added.
 */
public class ClientParameters {
	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		// Duplicates are kept. Adding "a"="1" and then "a"="2" stores both, and getValue("a") and
		// remove("a") act only on the first.
		if (key != null && value != null) {
			mKeys.add(key);
			mValues.add(value);
		}
	}

	public void addAll(ClientParameters params) {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.size(); i++) {
			add(params.getKey(i), params.getValue(i));
		}
	}

	public void remove(String key) {
		int i = mKeys.indexOf(key);
		if (i >= 0) {
			mKeys.remove(i);
			mValues.remove(i);
		}
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public String getValue(int location) {
		return mValues.get(location);
	}

	public String getValue(String key) {
		int i = mKeys.indexOf(key);
		return i >= 0 ? mValues.get(i) : null;
	}

	public int size() {
		return mKeys.size();
	}
}
