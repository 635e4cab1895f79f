/*
 * Binds the generic DAO to Account rows, so reads and writes use the inherited BaseDaoImpl methods
 * on a DBHelper made per instance.
 */
package com.ralsarex.mobile72.gs.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.gs.data.model.Account;
import com.ralsarex.mobile72.gs.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * Saved logins (table account).
 */
public class AccountDaoImpl extends BaseDaoImpl<Account> {

	public AccountDaoImpl(Context context) {
		super(new DBHelper(context), Account.class);
	}
}
