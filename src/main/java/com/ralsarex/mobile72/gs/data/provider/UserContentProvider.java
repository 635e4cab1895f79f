/*
 * Exposes the user table as a ContentProvider. keyClause maps each URI shape to a key condition,
 * and keyArgs puts the URI's last segment ahead of the caller's arguments. query, delete and
 * update combine the two so that the key value binds to the first placeholder. Inserts go only to
 * the table URI. Every write notifies observers of the URI it was given, and query registers its
 * cursor on that URI. The DBHelper is created in onCreate, and each call gets its database from
 * it.
 */
package com.ralsarex.mobile72.gs.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsarex.mobile72.gs.db.UserTable;
import com.ralsarex.mobile72.gs.util.DBHelper;

import java.util.HashMap;

/**
 * Contacts in the user table of chmobile.db. Besides the table and row URIs, a field URI
 * ("user/groupid/7") selects the rows whose field equals the last segment; the caller's where
 * is ANDed to it.
 */
public class UserContentProvider extends ContentProvider {
   private static final String AUTHORITY = "com.ralsarex.mobile72.gs.data.provider.usercontentprovider";

   public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user");
   public static final String DEFAULT_SORT_ORDER = "_id ASC";

   /**
    * Base URIs for field lookups; append the value as a path segment, as in
    * GROUPID_FIELD_CONTENT_URI plus "/7". Used bare, without a value segment, they match no
    * pattern and keyClause throws.
    */
   public static final Uri USERID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user/userid");
   public static final Uri GROUPID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user/groupid");
   public static final Uri ACCOUNTID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user/accountid");

   private static final String TABLE_NAME = UserTable.TABLE_NAME;

   private static final int USER = 1;
   private static final int USER__ID = 2;
   private static final int USER_USERID = 3;
   private static final int USER_GROUPID = 4;
   private static final int USER_ACCOUNTID = 5;

   private static final UriMatcher URL_MATCHER;
   /**
    * Maps each column to itself and is set only for the table URI. There SQLiteQueryBuilder
    * rejects a projected column outside UserTable.TABLE_COLUMNS.
    */
   private static final HashMap<String, String> USER_PROJECTION_MAP;

   static {
      URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
      URL_MATCHER.addURI(AUTHORITY, "user", USER);
      // '#' matches digits only, so user/abc matches nothing, while '*' in the field patterns
      // takes any segment, such as user/userid/abc.
      URL_MATCHER.addURI(AUTHORITY, "user/#", USER__ID);
      URL_MATCHER.addURI(AUTHORITY, "user/userid/*", USER_USERID);
      URL_MATCHER.addURI(AUTHORITY, "user/groupid/*", USER_GROUPID);
      URL_MATCHER.addURI(AUTHORITY, "user/accountid/*", USER_ACCOUNTID);

      USER_PROJECTION_MAP = new HashMap<String, String>();
      for (String column : UserTable.TABLE_COLUMNS) {
         USER_PROJECTION_MAP.put(column, column);
      }
   }

   private DBHelper dbHelper;

   @Override
   public boolean onCreate() {
      dbHelper = new DBHelper(getContext());
      return true;
   }

   /**
    * The key condition of a row or field URI, with "?" for its value; null for the table URI.
    */
   private static String keyClause(Uri url) {
      // Also acts as the URI check. Every method but insert calls it, and an unknown URI throws
      // IllegalArgumentException.
      switch (URL_MATCHER.match(url)) {
      case USER:
         return null;
      case USER__ID:
         return UserTable._ID + "=?";
      case USER_USERID:
         return UserTable.FIELD_USERID + "=?";
      case USER_GROUPID:
         return UserTable.FIELD_GROUPID + "=?";
      case USER_ACCOUNTID:
         return UserTable.FIELD_ACCOUNTID + "=?";
      default:
         throw new IllegalArgumentException("Unknown URL " + url);
      }
   }

   /**
    * The URI's key value (its last segment) followed by the caller's arguments.
    */
   private static String[] keyArgs(Uri url, String[] args) {
      // A null args array counts as empty. For example, user/groupid/7 with {"1"} gives {"7","1"}.
      int n = args == null ? 0 : args.length;
      String[] all = new String[n + 1];
      all[0] = url.getLastPathSegment();
      if (n > 0) {
         System.arraycopy(args, 0, all, 1, n);
      }
      return all;
   }

   @Override
   public Cursor query(Uri url, String[] projection, String selection,
         String[] selectionArgs, String sort) {
      SQLiteDatabase mDB = dbHelper.getReadableDatabase();
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables(TABLE_NAME);
      String key = keyClause(url);
      if (key == null) {
         qb.setProjectionMap(USER_PROJECTION_MAP);
      } else {
         // The key comes first in the WHERE, so its value is bound before the caller's.
         qb.appendWhere(key);
         selectionArgs = keyArgs(url, selectionArgs);
      }
      // SQLiteQueryBuilder ANDs the appended key with the caller's selection, putting the
      // selection in parentheses. An empty sort falls back to ascending _id.
      Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null,
            TextUtils.isEmpty(sort) ? DEFAULT_SORT_ORDER : sort);
      // The cursor watches url and the URIs below it. An insert notifies user/<rowId>, which a
      // table-URI cursor sees but a cursor on a field URI does not.
      c.setNotificationUri(getContext().getContentResolver(), url);
      return c;
   }

   @Override
   public String getType(Uri url) {
      // The table URI gets the directory type. Every keyed URI gets the item type, including field
      // URIs that can match many rows.
      if (keyClause(url) == null) {
         return "vnd.android.cursor.dir/vnd.com.ralsarex.mobile72.gs.data.provider.user";
      }
      return "vnd.android.cursor.item/vnd.com.ralsarex.mobile72.gs.data.provider.user";
   }

   @Override
   public Uri insert(Uri url, ContentValues initialValues) {
      // Inserts are accepted only on the table URI.
      if (URL_MATCHER.match(url) != USER) {
         throw new IllegalArgumentException("Unknown URL " + url);
      }
      // Copies the caller's values, or uses an empty set when none are given.
      ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
      long rowID = dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
      // SQLiteDatabase.insert returns -1 on failure, so any id that is not positive ends in
      // SQLException.
      if (rowID > 0) {
         Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
         getContext().getContentResolver().notifyChange(uri, null);
         return uri;
      }
      throw new SQLException("Failed to insert row into " + url);
   }

   @Override
   public int delete(Uri url, String where, String[] whereArgs) {
      String key = keyClause(url);
      int count;
      if (key == null) {
         count = dbHelper.getWritableDatabase().delete(TABLE_NAME, where, whereArgs);
      } else {
         // For example, user/accountid/3 with where "type > ?" and {"1000"} runs FIELD_ACCOUNTID=?
         // AND (type > ?) with {"3","1000"}.
         count = dbHelper.getWritableDatabase().delete(TABLE_NAME, key
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), keyArgs(url, whereArgs));
      }
      // Notifies even when count is 0.
      getContext().getContentResolver().notifyChange(url, null);
      return count;
   }

   @Override
   public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
      String key = keyClause(url);
      int count;
      if (key == null) {
         count = dbHelper.getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
      } else {
         // Builds the key-then-where condition the same way as delete, with the key value bound
         // ahead of whereArgs.
         count = dbHelper.getWritableDatabase().update(TABLE_NAME, values, key
               + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), keyArgs(url, whereArgs));
      }
      getContext().getContentResolver().notifyChange(url, null);
      return count;
   }
}
