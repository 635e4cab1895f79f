/*
 * Serializable holder pairing a User with extra profile fields and a friend flag.
 */
package com.ralsarex.mobile72.gs.data.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
	public User user;
	public String constellation;
	public String age;
	public String summary;
	public String area;
	public String email;
	public boolean isfriend;
}
