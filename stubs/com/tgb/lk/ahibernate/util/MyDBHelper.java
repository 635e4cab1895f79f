package com.tgb.lk.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Table;

/**
 * Stand-in for the ahibernate SQLite ORM, which is not available here: an SQLiteOpenHelper that
 * creates one table per @Table-annotated model class, and on a version change drops and
 * recreates them (stored rows are lost).
 */
public class MyDBHelper extends SQLiteOpenHelper {

	private Class<?>[] modelClasses;

	public MyDBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
			int databaseVersion, Class<?>[] modelClasses) {
		super(context, databaseName, factory, databaseVersion);
		this.modelClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			if (clazz.isAnnotationPresent(Table.class)) {
				TableHelper.createTable(db, clazz);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			if (clazz.isAnnotationPresent(Table.class)) {
				TableHelper.dropTable(db, clazz);
			}
		}
		onCreate(db);
	}
}
