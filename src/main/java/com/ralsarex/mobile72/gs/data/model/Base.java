/*
 * Gives stored models a shared integer _id key with accessors; each subclass declares its own
 * table and columns on top.
 */
package com.ralsarex.mobile72.gs.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;

import java.io.Serializable;

/**
 * Superclass of the stored models: the local row id, an autoincrement primary key.
 */
public class Base implements Serializable {

	@Id
	@Column(name = "_id")
	public int _id;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
}
