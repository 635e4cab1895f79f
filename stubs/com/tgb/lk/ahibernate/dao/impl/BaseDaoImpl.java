package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.util.TableHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ahibernate SQLite ORM, which is not available here: reads and writes objects
 * of one annotated model class. Values are always bound as parameters.
 */
public class BaseDaoImpl<T> {

	private SQLiteOpenHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	private List<Field> fields;
	private Field idField;

	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.tableName = TableHelper.getTableName(clazz);
		this.fields = TableHelper.getColumnFields(clazz);
		this.idField = TableHelper.getIdField(fields);
	}

	/** All rows of the table. */
	public List<T> find() {
		return rawQuery("SELECT * FROM \"" + tableName + "\"", null);
	}

	/** Runs a select and maps each row to a new T; columns the class does not map are ignored. */
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field f : fields) {
					int index = cursor.getColumnIndex(TableHelper.getColumnName(f));
					if (index >= 0) {
						TableHelper.setFieldValue(entity, f, cursor, index);
					}
				}
				list.add(entity);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** True when the select returns at least one row. */
	public boolean isExist(String sql, String[] selectionArgs) {
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Inserts the entity and returns its row id (-1 on failure). A numeric key left at 0 is
	 * assigned by SQLite and written back into the entity.
	 */
	public long insert(T entity) {
		return insert(dbHelper.getWritableDatabase(), entity);
	}

	/** Inserts every entity in one transaction. */
	public void insertList(List<T> entities) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (T entity : entities) {
				insert(db, entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private long insert(SQLiteDatabase db, T entity) {
		try {
			boolean autoId = idField != null && TableHelper.isUnsetId(idField, entity);
			long rowId = db.insert(tableName, null, getValues(entity, autoId));
			if (autoId && rowId != -1) {
				Class<?> t = idField.getType();
				if (t == int.class || t == Integer.class) {
					idField.set(entity, (int) rowId);
				} else if (t == long.class || t == Long.class) {
					idField.set(entity, rowId);
				}
			}
			return rowId;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Updates the row whose key equals the entity's @Id field; returns the number of rows. */
	public int update(T entity) {
		try {
			return dbHelper.getWritableDatabase().update(tableName, getValues(entity, true),
					"\"" + TableHelper.getColumnName(idField) + "\" = ?",
					new String[] { String.valueOf(idField.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs a statement that returns no rows; bindArgs may be null. */
	public void execSql(String sql, Object[] bindArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (bindArgs == null) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, bindArgs);
		}
	}

	private ContentValues getValues(T entity, boolean skipId) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field f : fields) {
			if (!(skipId && f == idField)) {
				TableHelper.putValue(values, TableHelper.getColumnName(f), f.get(entity));
			}
		}
		return values;
	}
}
