/*
 * Read-only holder for an update check: whether an update exists, whether it is forced, and its
 * URL.
 */
package com.telnenix.android.school.model;

public class VersionInfo {
	private boolean update;
	private boolean force;
	private String url;

	public boolean isUpdate() {
		return update;
	}

	public boolean isForce() {
		return force;
	}

	public String getUrl() {
		return url;
	}
}
