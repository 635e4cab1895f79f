/*
 * Pairs a type id with its display name.
 */
package com.ralsarex.mobile72.gs.data.model;

/**
 * 推送频度
 */
public class RecType {
	public long typeid;
	public String typename;
}
