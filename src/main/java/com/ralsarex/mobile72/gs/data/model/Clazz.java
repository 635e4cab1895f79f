/*
 * Holds a class name and its school, nested as School with only a name.
 */
package com.ralsarex.mobile72.gs.data.model;

import java.io.Serializable;

public class Clazz implements Serializable {
	/**
	 * 班级名称
	 */
	public String name;
	/**
	 * 所在学校
	 */
	public School school;

	public static class School implements Serializable {
		public String name;
	}
}
