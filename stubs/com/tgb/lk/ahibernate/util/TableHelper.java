package com.tgb.lk.ahibernate.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the ahibernate SQLite ORM, which is not available here: the mapping between an
 * annotated model class and its table, shared by MyDBHelper and BaseDaoImpl.
 */
public class TableHelper {

	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/**
	 * Fields marked @Column or @Id, superclass fields first.
	 */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			int i = 0;
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())
						&& (f.isAnnotationPresent(Column.class) || f.isAnnotationPresent(Id.class))) {
					f.setAccessible(true);
					fields.add(i++, f);
				}
			}
		}
		return fields;
	}

	public static Field getIdField(List<Field> fields) {
		for (Field f : fields) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		return null;
	}

	public static String getColumnName(Field f) {
		Column column = f.getAnnotation(Column.class);
		return column != null && column.name().length() > 0 ? column.name() : f.getName();
	}

	private static boolean isIntegral(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == byte.class || t == Byte.class;
	}

	private static String getColumnType(Field f) {
		Column column = f.getAnnotation(Column.class);
		if (column != null && column.type().length() > 0) {
			return column.type();
		}
		Class<?> t = f.getType();
		if (isIntegral(t) || t == boolean.class || t == Boolean.class || t == Date.class) {
			return "INTEGER";
		} else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		} else if (t == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}

	public static void createTable(SQLiteDatabase db, Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(getTableName(clazz)).append("\" (");
		boolean first = true;
		for (Field f : getColumnFields(clazz)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append('"').append(getColumnName(f)).append("\" ");
			if (f.isAnnotationPresent(Id.class)) {
				sql.append(isIntegral(f.getType()) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : getColumnType(f) + " PRIMARY KEY");
			} else {
				sql.append(getColumnType(f));
			}
		}
		db.execSQL(sql.append(")").toString());
	}

	public static void dropTable(SQLiteDatabase db, Class<?> clazz) {
		db.execSQL("DROP TABLE IF EXISTS \"" + getTableName(clazz) + "\"");
	}

	/**
	 * True when the field is a numeric key still at 0, i.e. one SQLite should assign.
	 */
	public static boolean isUnsetId(Field f, Object entity) throws IllegalAccessException {
		Object v = f.get(entity);
		return v == null || (v instanceof Number && ((Number) v).longValue() == 0);
	}

	public static void putValue(ContentValues values, String column, Object v) {
		if (v == null) {
			values.putNull(column);
		} else if (v instanceof Boolean) {
			values.put(column, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
			values.put(column, ((Number) v).intValue());
		} else if (v instanceof Long) {
			values.put(column, (Long) v);
		} else if (v instanceof Float || v instanceof Double) {
			values.put(column, ((Number) v).doubleValue());
		} else if (v instanceof byte[]) {
			values.put(column, (byte[]) v);
		} else if (v instanceof Date) {
			values.put(column, ((Date) v).getTime());
		} else {
			values.put(column, v.toString());
		}
	}

	/**
	 * Sets the field from the cursor's current row. A NULL column leaves primitives at their
	 * default and sets other types to null.
	 */
	public static void setFieldValue(Object entity, Field f, Cursor cursor, int index)
			throws IllegalAccessException {
		Class<?> t = f.getType();
		if (cursor.isNull(index)) {
			if (!t.isPrimitive()) {
				f.set(entity, null);
			}
		} else if (t == String.class) {
			f.set(entity, cursor.getString(index));
		} else if (t == int.class || t == Integer.class) {
			f.set(entity, cursor.getInt(index));
		} else if (t == long.class || t == Long.class) {
			f.set(entity, cursor.getLong(index));
		} else if (t == short.class || t == Short.class) {
			f.set(entity, cursor.getShort(index));
		} else if (t == byte.class || t == Byte.class) {
			f.set(entity, (byte) cursor.getInt(index));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, cursor.getInt(index) != 0);
		} else if (t == float.class || t == Float.class) {
			f.set(entity, cursor.getFloat(index));
		} else if (t == double.class || t == Double.class) {
			f.set(entity, cursor.getDouble(index));
		} else if (t == byte[].class) {
			f.set(entity, cursor.getBlob(index));
		} else if (t == Date.class) {
			f.set(entity, new Date(cursor.getLong(index)));
		}
	}
}
