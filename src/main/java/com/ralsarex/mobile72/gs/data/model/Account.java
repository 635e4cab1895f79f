/*
 * Stores a login row whose password reaches the database only in encrypted form. getPasswords
 * decrypts passwordsencode on every call and never reads the plain field.
 */
package com.ralsarex.mobile72.gs.data.model;

import com.ralsarex.mobile72.gs.util.SimpleCrypto;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * A saved login. Only the encrypted password is stored; passwords holds the plain text until
 * setPasswordsencode (or prepare) encrypts it. Rows are keyed by userid, so update(account)
 * rewrites that user's saved login.
 */
@Table(name = "account")
public class Account {

	@Column(name = "username")
	public String username;
	// 明文密码，不入库
	public String passwords;
	// 加密后的密码
	@Column(name = "passwordsencode")
	public String passwordsencode;
	@Id
	@Column(name = "userid")
	public long userid;

	public void setPasswordsencode() {
		try {
			// If encryption fails, the stack trace is printed and passwordsencode keeps its
			// previous value.
			passwordsencode = SimpleCrypto.encrypt(passwords);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called before the row is written again.
	 */
	public void prepare() {
		setPasswordsencode();
	}

	/**
	 * The plain password, decrypted from the stored one; "" when it cannot be decrypted.
	 */
	public String getPasswords() {
		try {
			// Reads only the encrypted field; passwords is not consulted.
			return SimpleCrypto.decrypt(passwordsencode);
		} catch (Exception e) {
			return "";
		}
	}
}
