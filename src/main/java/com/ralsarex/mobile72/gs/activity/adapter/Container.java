/*
 * List sink that either replaces its items with a new list or appends one.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import java.util.List;

public interface Container<T> {

	public void addNew(List<T> list); 
	public void addMore(List<T> list); 
}
