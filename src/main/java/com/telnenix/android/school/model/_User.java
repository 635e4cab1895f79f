/*
 * Holds the signed-in user's id, name, type code, current class id and name, and a list of
 * ParentClazz entries; name and type have no setters, while the id, the class and the list can be
 * replaced.
 */
package com.telnenix.android.school.model;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in school user (getuserinfo). Type 1 teacher, 3 parent, 4 school head, 5 admin.
 * Saved with Java serialization, so it stays Serializable.
 */
public class _User implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private int type;
	private long clazzid;
	private String clazzname;
	/**
	 * Serializing this user also writes this list and its elements, so every ParentClazz in it
	 * must be Serializable or the write fails.
	 */
	private List<ParentClazz> parentClazz;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public long getClazzid() {
		return clazzid;
	}

	public void setClazzid(long clazzid) {
		this.clazzid = clazzid;
	}

	public String getClazzname() {
		return clazzname;
	}

	public void setClazzname(String clazzname) {
		this.clazzname = clazzname;
	}

	public List<ParentClazz> getParentClazz() {
		return parentClazz;
	}

	public void setParentClazz(List<ParentClazz> parentClazz) {
		this.parentClazz = parentClazz;
	}
}
