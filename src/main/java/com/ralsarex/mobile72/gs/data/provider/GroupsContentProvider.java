/*
 * Exposes the "groups" SQLite table, opened through DBHelper, as a content provider. URL_MATCHER
 * sorts each incoming URI into one of three kinds: the whole table, one row by numeric _id, or a
 * filter on one column whose value is the last path segment. query, delete and update turn that
 * match into a WHERE clause, while insert accepts only the whole-table URI. Each write notifies
 * the content resolver, and query registers its cursor on the requested URI so observers can
 * reload. onCreate must run first, because every other method reads dbHelper.
 */
package com.ralsarex.mobile72.gs.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsarex.mobile72.gs.util.DBHelper;

import java.util.HashMap;

public class GroupsContentProvider extends ContentProvider { 
   /**
    * Base for the row URIs that insert returns; it has the same path as _ID_FIELD_CONTENT_URI.
    */
   public static final Uri CONTENT_URI = Uri.parse("content://com.ralsarex.mobile72.gs.data.provider.groupscontentprovider/groups");  
   /**
    * Used as ORDER BY whenever query gets a null or empty sort.
    */
   public static final String DEFAULT_SORT_ORDER = "_id ASC"; 
   public static final String _ID = "_id"; 
   private DBHelper dbHelper;

   private static final String AUTHORITY = "com.ralsarex.mobile72.gs.data.provider.groupscontentprovider";

   /**
    * Match codes from URL_MATCHER: GROUPS is the whole table, GROUPS__ID is one row, and codes 3
    * to 8 each filter on a single column.
    */
   private static final int GROUPS = 1;
   private static final int GROUPS__ID = 2;
   private static final int GROUPS_GROUPNAME = 3;
   private static final int GROUPS_GROUPTYPE = 4;
   private static final int GROUPS_GROUPID = 5;
   private static final int GROUPS_ACCOUNTID = 6;
   private static final int GROUPS_GROUPMEMBERSCOUNT = 7;
   private static final int GROUPS_CHECKED = 8;
   /**
    * Client-side keys that GROUPS_PROJECTION_MAP maps to the lowercase column names.
    */
   public static final String GROUPNAME = "groupName";
   public static final String GROUPTYPE = "groupType";
   public static final String GROUPID = "groupId";
   public static final String ACCOUNTID = "accountId";
   public static final String GROUPMEMBERSCOUNT = "groupMembersCount";
   public static final String CHECKED = "checked";

   /**
    * The field URIs are bases, and a caller appends the value as one more segment. For example,
    * GROUPNAME_FIELD_CONTENT_URI + "/abc" matches GROUPS_GROUPNAME and filters on groupname='abc'.
    */
   public static final Uri _ID_FIELD_CONTENT_URI = Uri
         .parse("content://"+AUTHORITY+"/" + "groups".toLowerCase());

   public static final Uri GROUPNAME_FIELD_CONTENT_URI = Uri
         .parse("content://"+AUTHORITY+"/" + "groups".toLowerCase()
               + "/groupname");
   public static final Uri GROUPTYPE_FIELD_CONTENT_URI = Uri
         .parse("content://"+AUTHORITY+"/" + "groups".toLowerCase()
               + "/grouptype");
   public static final Uri GROUPID_FIELD_CONTENT_URI = Uri
         .parse("content://"+AUTHORITY+"/" + "groups".toLowerCase()
               + "/groupid");
   public static final Uri ACCOUNTID_FIELD_CONTENT_URI = Uri
         .parse("content://"+AUTHORITY+"/" + "groups".toLowerCase()
               + "/accountid");
   public static final Uri GROUPMEMBERSCOUNT_FIELD_CONTENT_URI = Uri
         .parse("content://"+AUTHORITY+"/" + "groups".toLowerCase()
               + "/groupmemberscount");
   public static final Uri CHECKED_FIELD_CONTENT_URI = Uri
         .parse("content://"+AUTHORITY+"/" + "groups".toLowerCase()
               + "/checked");

   private static final String TABLE_NAME = "groups";

   // 得到uri类型
   private static final UriMatcher URL_MATCHER;

   // 查询列名映射
   private static HashMap<String, String> GROUPS_PROJECTION_MAP;

   static {
      // Any URI not added here matches NO_MATCH, so it falls to the default branches that throw
      // IllegalArgumentException. "#" accepts only digits and "*" accepts any single segment. For
      // ".../groups/groupname/abc" the path segments are ["groups","groupname","abc"], which is
      // why the value is read with get(2), while ".../groups/5" is read with get(1).
      URL_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);
      URL_MATCHER.addURI(AUTHORITY,
            "groups".toLowerCase(), GROUPS);
      URL_MATCHER.addURI(AUTHORITY,
            "groups".toLowerCase() + "/#", GROUPS__ID);
      URL_MATCHER.addURI(AUTHORITY, "groups".toLowerCase()
            + "/groupname" + "/*", GROUPS_GROUPNAME);
      URL_MATCHER.addURI(AUTHORITY, "groups".toLowerCase()
            + "/grouptype" + "/*", GROUPS_GROUPTYPE);
      URL_MATCHER.addURI(AUTHORITY, "groups".toLowerCase()
            + "/groupid" + "/*", GROUPS_GROUPID);
      URL_MATCHER.addURI(AUTHORITY, "groups".toLowerCase()
            + "/accountid" + "/*", GROUPS_ACCOUNTID);
      URL_MATCHER.addURI(AUTHORITY, "groups".toLowerCase()
            + "/groupmemberscount" + "/*", GROUPS_GROUPMEMBERSCOUNT);
      URL_MATCHER.addURI(AUTHORITY, "groups".toLowerCase()
            + "/checked" + "/*", GROUPS_CHECKED);

      // Maps each name a caller may put in a projection to the column actually selected. query
      // installs it only for the whole-table URI.
      GROUPS_PROJECTION_MAP = new HashMap<String, String>();
      GROUPS_PROJECTION_MAP.put(_ID, _ID);
      GROUPS_PROJECTION_MAP.put(GROUPNAME, "groupname");
      GROUPS_PROJECTION_MAP.put(GROUPTYPE, "grouptype");
      GROUPS_PROJECTION_MAP.put(GROUPID, "groupid");
      GROUPS_PROJECTION_MAP.put(ACCOUNTID, "accountid");
      GROUPS_PROJECTION_MAP.put(GROUPMEMBERSCOUNT,
            "groupmemberscount");
      GROUPS_PROJECTION_MAP.put(CHECKED, "checked");

   }

   @Override
   public boolean onCreate() {
      // Creates the helper that every later call asks for a readable or writable database.
      dbHelper = new DBHelper(getContext());
      return (dbHelper == null) ? false : true;
   }

   @Override
   public Cursor query(Uri url, String[] projection, String selection,
	         String[] selectionArgs, String sort) {
	      SQLiteDatabase mDB = dbHelper.getReadableDatabase();
	      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	      // Each branch names the table and, apart from GROUPS, appends a WHERE term taken from
	      // the URI.
	      switch (URL_MATCHER.match(url)) {
	      case GROUPS:
	         qb.setTables(TABLE_NAME);
	         qb.setProjectionMap(GROUPS_PROJECTION_MAP);
	         break;
	      case GROUPS__ID:
	         qb.setTables(TABLE_NAME);
	         // The "#" pattern lets only digits reach this segment, so it is placed into the SQL
	         // without quoting.
	         qb.appendWhere("_id=" + url.getPathSegments().get(1));
	         break;
	      case GROUPS_GROUPNAME:
	         qb.setTables(TABLE_NAME);
	         // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so
	         // O'Neil becomes 'O''Neil'.
	         qb.appendWhere("groupname=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	         break;
	      case GROUPS_GROUPTYPE:
	         qb.setTables(TABLE_NAME);
	         qb.appendWhere("grouptype=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	         break;
	      case GROUPS_GROUPID:
	         qb.setTables(TABLE_NAME);
	         qb.appendWhere("groupid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	         break;
	      case GROUPS_ACCOUNTID:
	         qb.setTables(TABLE_NAME);
	         qb.appendWhere("accountid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	         break;
	      case GROUPS_GROUPMEMBERSCOUNT:
	         qb.setTables(TABLE_NAME);
	         qb.appendWhere("groupmemberscount="
	               + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	         break;
	      case GROUPS_CHECKED:
	         qb.setTables(TABLE_NAME);
	         qb.appendWhere("checked=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	         break;
	      default:
	         throw new IllegalArgumentException("Unknown URL " + url);
	      }
	      String orderBy;
	      // A null or empty sort falls back to "_id ASC".
	      if (TextUtils.isEmpty(sort)) {
	         orderBy = DEFAULT_SORT_ORDER;
	      } else {
	         orderBy = sort;
	      }
	      // SQLiteQueryBuilder joins the appended WHERE term and the caller's selection with AND.
	      // No GROUP BY or HAVING is applied.
	      Cursor c = qb.query(mDB, projection, selection, selectionArgs,
	            null, null, orderBy);
	      // With this, notifyChange calls on this URI, or on a row URI below it, reach observers
	      // of the returned cursor.
	      c.setNotificationUri(getContext().getContentResolver(), url);
	      return c;
	}
   @Override
   public String getType(Uri url) {
      // The whole-table URI reports a directory MIME type. Every other matched URI, column filters
      // included, reports the item type.
      switch (URL_MATCHER.match(url)) {
      case GROUPS:
         return "vnd.android.cursor.dir/" + "vnd.com.linkage.mobile72.gs.data.provider.groups";
      case GROUPS__ID:
         return "vnd.android.cursor.item/" + "vnd.com.linkage.mobile72.gs.data.provider.groups";
      case GROUPS_GROUPNAME:
         return "vnd.android.cursor.item/" + "vnd.com.linkage.mobile72.gs.data.provider.groups";
      case GROUPS_GROUPTYPE:
         return "vnd.android.cursor.item/" + "vnd.com.linkage.mobile72.gs.data.provider.groups";
      case GROUPS_GROUPID:
         return "vnd.android.cursor.item/" + "vnd.com.linkage.mobile72.gs.data.provider.groups";
      case GROUPS_ACCOUNTID:
         return "vnd.android.cursor.item/" + "vnd.com.linkage.mobile72.gs.data.provider.groups";
      case GROUPS_GROUPMEMBERSCOUNT:
         return "vnd.android.cursor.item/" + "vnd.com.linkage.mobile72.gs.data.provider.groups";
      case GROUPS_CHECKED:
         return "vnd.android.cursor.item/" + "vnd.com.linkage.mobile72.gs.data.provider.groups";
      default:
         throw new IllegalArgumentException("Unknown URL " + url);
      }
   }

   @Override
   public Uri insert(Uri url, ContentValues initialValues) {
      SQLiteDatabase mDB = dbHelper.getWritableDatabase();
      ContentValues values;

      // A null argument becomes an empty value set, so the insert below still has something to
      // pass.
      if (initialValues != null) {
         values = new ContentValues(initialValues);
      } else {
         values = new ContentValues();
      }

      switch (URL_MATCHER.match(url)) {
      case GROUPS:
         break;
      default:
         throw new IllegalArgumentException("Unknown URL " + url);
      }

      // GROUPNAME is the null-column hack: if values is empty, SQLite stores a row with groupname
      // NULL instead of rejecting an insert with no columns.
      long rowID = mDB.insert(TABLE_NAME, GROUPNAME, values);
      // SQLiteDatabase.insert returns -1 on failure, which leads to the SQLException below. On
      // success, observers are told about the new row URI, for example ".../groups/12".
      if (rowID > 0) {
         Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
         getContext().getContentResolver().notifyChange(uri, null);
         return uri;
      }
      throw new SQLException("Failed to insert row into " + url);
   }

   @Override
   public int delete(Uri url, String where, String[] whereArgs) {
      SQLiteDatabase mDB = dbHelper.getWritableDatabase();
      int count;
      switch (URL_MATCHER.match(url)) {
      case GROUPS:
         // Uses only the caller's where; with a null where, SQLiteDatabase.delete removes every
         // row.
         count = mDB.delete(TABLE_NAME, where, whereArgs);
         break;
      case GROUPS__ID:
         String PK3 = url.getPathSegments().get(1);
         // The caller's where is appended in parentheses, so groups/5 with "checked=1" gives
         // "_id=5 AND (checked=1)". whereArgs fill only placeholders in the caller's part, because
         // the URI part has none.
         count = mDB.delete(TABLE_NAME, "_id=" + PK3
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_GROUPNAME:
         // Same pattern as the _id branch, except the value is escaped and quoted because "*"
         // accepts any text.
         String PK4 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.delete(TABLE_NAME, "groupname=" + PK4
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_GROUPTYPE:
         String PK5 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.delete(TABLE_NAME, "grouptype=" + PK5
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_GROUPID:
         String PK6 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.delete(TABLE_NAME, "groupid=" + PK6
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_ACCOUNTID:
         String PK7 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.delete(TABLE_NAME, "accountid=" + PK7
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_GROUPMEMBERSCOUNT:
         String PK8 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.delete(TABLE_NAME, "groupmemberscount=" + PK8
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_CHECKED:
         String PK9 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.delete(TABLE_NAME, "checked=" + PK9
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      default:
         throw new IllegalArgumentException("Unknown URL " + url);
      }
      // Notifies the URI that was passed in rather than each deleted row, then returns the number
      // of rows removed.
      getContext().getContentResolver().notifyChange(url, null);
      return count;
   }

   @Override
   public int update(Uri url, ContentValues values, String where,
         String[] whereArgs) {
      SQLiteDatabase mDB = dbHelper.getWritableDatabase();
      int count;
      switch (URL_MATCHER.match(url)) {
      case GROUPS:
         // Whole-table update governed only by the caller's where; a null where updates every row.
         count = mDB.update(TABLE_NAME, values, where, whereArgs);
         break;
      case GROUPS__ID:
         String PK2 = url.getPathSegments().get(1);
         // Builds the WHERE clause exactly as delete does, so "_id=5 AND (checked=1)" limits the
         // update to row 5 when checked is 1.
         count = mDB.update(TABLE_NAME, values, "_id=" + PK2
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_GROUPNAME:
         // Column-filter branches quote the URI value with sqlEscapeString before adding the
         // caller's where.
         String PK3 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.update(TABLE_NAME, values, "groupname=" + PK3
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_GROUPTYPE:
         String PK4 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.update(TABLE_NAME, values, "grouptype=" + PK4
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_GROUPID:
         String PK5 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.update(TABLE_NAME, values, "groupid=" + PK5
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_ACCOUNTID:
         String PK6 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.update(TABLE_NAME, values, "accountid=" + PK6
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_GROUPMEMBERSCOUNT:
         String PK7 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.update(TABLE_NAME, values, "groupmemberscount=" + PK7
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      case GROUPS_CHECKED:
         String PK8 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
         count = mDB.update(TABLE_NAME, values, "checked=" + PK8
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
               whereArgs);
         break;
      default:
         throw new IllegalArgumentException("Unknown URL " + url);
      }
      // Returns the number of rows changed after notifying observers of the requested URI.
      getContext().getContentResolver().notifyChange(url, null);
      return count;
   }
}
