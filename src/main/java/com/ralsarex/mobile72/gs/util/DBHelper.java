/*
 * Sets up the app's database helper by handing the MyDBHelper base the file name "chmobile.db",
 * schema version 6 and a fixed array of model classes.
 */
package com.ralsarex.mobile72.gs.util;

import android.content.Context;

import com.ralsarex.mobile72.gs.data.model.Account;
import com.ralsarex.mobile72.gs.data.model.CommonUser;
import com.ralsarex.mobile72.gs.data.model.FavBox;
import com.ralsarex.mobile72.gs.data.model.Group;
import com.ralsarex.mobile72.gs.data.model.RecvBox;
import com.ralsarex.mobile72.gs.data.model.SendBox;
import com.ralsarex.mobile72.gs.data.model.SmsTemplate;
import com.ralsarex.mobile72.gs.data.model.User;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class DBHelper extends MyDBHelper {
	
	private static final String DBNAME = "chmobile.db";
    private static final int DBVERSION = 6;
	/**
	 * Model classes passed unchanged to the base constructor together with DBNAME and DBVERSION.
	 */
	private static final Class<?>[] clazz = new Class[] {
        User.class,
        RecvBox.class,
        SendBox.class,
        Group.class,
        FavBox.class,
        Account.class
        ,SmsTemplate.class,
        CommonUser.class
	};

	public DBHelper(Context context) {
		super(context,DBNAME,null,DBVERSION,clazz);
	}
}
