package com.telnenix.android.school.model;

import java.io.Serializable;

/**
 * A class the user belongs to; for a parent, the class of one child with the parent id used for it.
 */
public class ParentClazz implements Serializable {
	private static final long serialVersionUID = 1L;

	private long parentid;
	private long classid;
	private String clazzname;

	public long getParentid() {
		return parentid;
	}

	public long getClassid() {
		return classid;
	}

	public void setClassid(long classid) {
		this.classid = classid;
	}

	public String getClazzname() {
		return clazzname;
	}

	public void setClazzname(String clazzname) {
		this.clazzname = clazzname;
	}
}
