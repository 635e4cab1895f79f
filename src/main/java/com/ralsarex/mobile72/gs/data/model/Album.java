/*
 * Holds one album's id, name, cover address and photo count.
 */
package com.ralsarex.mobile72.gs.data.model;

import java.io.Serializable;

public class Album implements Serializable {
	/**
	 * 相册ID
	 */
	public long aid;
	/**
	 * 相册名称
	 */
	public String name;
	/**
	 * 封面地址
	 */
	public String url;
	/**
	 * 照片数
	 */
	public int size;
}
