/*
 * Wraps the status string of a reply.
 */
package com.ralsarex.mobile72.gs.data.model;

public class ResultError {
	/**
	 * "1" 表示成功，否则为错误信息
	 */
	public String error;
}
