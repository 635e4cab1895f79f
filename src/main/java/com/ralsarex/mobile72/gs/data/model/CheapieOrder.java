/*
 * Holds an offer type with whether and when it was ordered; select marks the row's check state in
 * a list.
 */
package com.ralsarex.mobile72.gs.data.model;

import java.io.Serializable;

/**
 * An offer type the user can order; select is the list's own check mark.
 */
public class CheapieOrder implements Serializable {
	public long typeid;
	public String typename;
	/**
	 * 是否已订购
	 */
	public boolean isorder;
	/**
	 * 订购时间
	 */
	public String timestamp;
	public boolean select;
}
