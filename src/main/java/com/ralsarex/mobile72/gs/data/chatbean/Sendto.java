/*
 * Names a message recipient by id and type. toString gives a compact key such as user:42 or
 * group:7.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

import java.io.Serializable;

/**
 * Target of a SendMsg: a user (type "user") or a class group (type "group"), by id.
 */
public class Sendto implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TYPE_USER = "user";
	public static final String TYPE_GROUP = "group";

	public long id;
	public String name;
	public String type;

	public Sendto(long id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	/**
	 * A user, by id only.
	 */
	public Sendto(long id) {
		// Blank name and user type, so new Sendto(5) prints as user:5.
		this(id, "", TYPE_USER);
	}

	public String toString() {
		return type + ":" + id;
	}
}
