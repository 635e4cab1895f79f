/*
 * Serves the messages and attachments tables and the derived threads view from one SQLite file
 * through content URIs. Every entry point first passes the URI through match, which throws for
 * unknown paths. It then uses the code to index TABLES and SORT_ORDERS, and where and args narrow
 * a row URI to its _id. Insert, update and delete all end in notifyChanged, so cursors on any of
 * the three URIs are told to requery. The threads view stores nothing of its own: it cannot be
 * inserted into or updated, and deleting from it deletes the matching messages rows.
 */
package com.ralsarex.mobile72.gs.data.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsarex.mobile72.gs.im.common.Ws;

/**
 * The chat store behind Ws.AUTHORITY (ws.db): the messages and attachments tables, and threads,
 * a view with one row per buddy of the one-to-one messages (group_id 0): its latest message and
 * the count of inbound messages not yet read (is_read 0). A thread's _id is the buddy's id, so
 * deleting a thread deletes the buddy's one-to-one messages.
 */
public class WsContentProvider extends ContentProvider {
   private static final String AUTHORITY = Ws.AUTHORITY;

   /** Table URIs have odd codes, their row URIs the next even one. */
   private static final int MESSAGES = 1;
   /**
    * where, args and getType tell a table URI from a row URI by parity alone, so any new URI pair
    * must keep this layout.
    */
   private static final int MESSAGES__ID = 2;
   private static final int ATTACHMENTS = 3;
   private static final int ATTACHMENTS__ID = 4;
   private static final int THREADS = 5;
   private static final int THREADS__ID = 6;

   /**
    * Indexed by match code; slot 0 stays empty because the codes start at 1 and NO_MATCH never
    * gets past match.
    */
   private static final String[] TABLES = { null, "messages", "messages", "attachments",
         "attachments", "threads", "threads" };
   /** Newest first for threads, in order of arrival for the rest. */
   private static final String[] SORT_ORDERS = { null, "_id ASC", "_id ASC", "_id ASC", "_id ASC",
         "msg_id DESC", "msg_id DESC" };

   private static final UriMatcher URL_MATCHER;

   static {
      // Each '#' segment matches digits only, so a path like threads/abc gets NO_MATCH and match
      // throws for it.
      URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
      URL_MATCHER.addURI(AUTHORITY, "messages", MESSAGES);
      URL_MATCHER.addURI(AUTHORITY, "messages/#", MESSAGES__ID);
      URL_MATCHER.addURI(AUTHORITY, "attachments", ATTACHMENTS);
      URL_MATCHER.addURI(AUTHORITY, "attachments/#", ATTACHMENTS__ID);
      URL_MATCHER.addURI(AUTHORITY, "threads", THREADS);
      URL_MATCHER.addURI(AUTHORITY, "threads/#", THREADS__ID);
   }

   private static class DatabaseHelper extends SQLiteOpenHelper {
      DatabaseHelper(Context context) {
         // onCreate runs only when ws.db does not exist yet, so a schema change here reaches
         // existing installs only if the version is raised and onUpgrade handles it.
         super(context, "ws.db", null, 1);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
         // group_id 0 marks a one-to-one message and is_read starts at 0. For example, buddy 7 has
         // one-to-one rows _id 3 (inbound, unread) and 5 (outbound), plus group row 6. max(_id)
         // over group_id 0 picks 5, so the thread shows message 5 with unread_count 1.
         db.execSQL("create table messages (_id integer primary key autoincrement, sender_id integer,"
               + " body text, is_inbound integer, type integer, sent_time integer, received_time integer,"
               + " group_id integer default 0, is_read integer default 0)");
         // No constraint ties message_id to messages._id, so deleting a message leaves its
         // attachment rows in place.
         db.execSQL("create table attachments (_id integer primary key autoincrement,"
               + " message_id integer, path text)");
         // msg_outbound_status: nothing records a sending state, so it is always 0.
         db.execSQL("create view threads as select m.sender_id as _id, m.sender_id as buddy_id,"
               + " m.body as msg_body, m._id as msg_id, m.is_inbound as msg_is_inbound,"
               + " 0 as msg_outbound_status, m.received_time as msg_receive_time,"
               + " m.sent_time as msg_sent_time, m.type as msg_type,"
               + " (select count(*) from messages u where u.group_id=0 and u.sender_id=m.sender_id"
               + " and u.is_inbound=1 and u.is_read=0) as unread_count"
               + " from messages m where m._id in"
               + " (select max(_id) from messages where group_id=0 group by sender_id)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
   }

   /**
    * Set in onCreate; the database file is opened by the first getReadableDatabase or
    * getWritableDatabase call.
    */
   private DatabaseHelper dbHelper;

   @Override
   public boolean onCreate() {
      dbHelper = new DatabaseHelper(getContext());
      return true;
   }

   /**
    * Every public method goes through here, so an unknown URI fails with IllegalArgumentException
    * before any database work.
    */
   private static int match(Uri url) {
      int match = URL_MATCHER.match(url);
      if (match == UriMatcher.NO_MATCH) {
         throw new IllegalArgumentException("Unknown URL " + url);
      }
      return match;
   }

   /**
    * The caller's where, ANDed to the row's _id for a row URI.
    */
   private static String where(Uri url, String where) {
      // For messages/42 with where "is_read=0" the result is "_id=? AND (is_read=0)". The
      // parentheses stop an OR in the caller's clause from escaping the _id test.
      if (match(url) % 2 == 1) {
         return where;
      }
      return TextUtils.isEmpty(where) ? "_id=?" : "_id=? AND (" + where + ')';
   }

   /**
    * The row's _id (for a row URI) followed by the caller's arguments.
    */
   private static String[] args(Uri url, String[] args) {
      if (match(url) % 2 == 1) {
         return args;
      }
      // The _id placeholder comes first in where, so it takes slot 0 here. For messages/42 with
      // args {"7"} the result is {"42","7"}, and null args give {"42"}.
      int n = args == null ? 0 : args.length;
      String[] all = new String[n + 1];
      all[0] = url.getLastPathSegment();
      if (n > 0) {
         System.arraycopy(args, 0, all, 1, n);
      }
      return all;
   }

   /**
    * Every change can change the threads, so the three tables are announced.
    */
   private void notifyChanged() {
      ContentResolver cr = getContext().getContentResolver();
      cr.notifyChange(Ws.MessageTable.CONTENT_URI, null);
      cr.notifyChange(Ws.ThreadTable.CONTENT_URI, null);
      cr.notifyChange(Ws.AttachmentTable.CONTENT_URI, null);
   }

   @Override
   public Cursor query(Uri url, String[] projection, String selection,
         String[] selectionArgs, String sort) {
      int match = match(url);
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      // For threads this reads the view, so projection and selection must name view columns such
      // as buddy_id or unread_count.
      qb.setTables(TABLES[match]);
      Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, where(url, selection),
            args(url, selectionArgs), null, null, TextUtils.isEmpty(sort) ? SORT_ORDERS[match] : sort);
      // The cursor listens on the URI it was asked for, while notifyChanged announces the three
      // table URIs.
      c.setNotificationUri(getContext().getContentResolver(), url);
      return c;
   }

   @Override
   public String getType(Uri url) {
      // For example, threads/3 gives
      // "vnd.android.cursor.item/vnd.com.ralsarex.mobile72.gs.im.threads".
      int match = match(url);
      return (match % 2 == 1 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
            + "vnd.com.ralsarex.mobile72.gs.im." + TABLES[match];
   }

   @Override
   public Uri insert(Uri url, ContentValues initialValues) {
      // Inserts go to the messages or attachments table URI; threads follow the messages.
      int match = match(url);
      // Row URIs and threads are refused; the threads view cannot take rows.
      if (match != MESSAGES && match != ATTACHMENTS) {
         throw new IllegalArgumentException("Unknown URL " + url);
      }
      ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
      long rowID = dbHelper.getWritableDatabase().insert(TABLES[match], null, values);
      // insert returns -1 on failure, and autoincrement ids start at 1, so > 0 means success. A
      // failure throws without notifying anyone.
      if (rowID > 0) {
         notifyChanged();
         return ContentUris.withAppendedId(url, rowID);
      }
      throw new SQLException("Failed to insert row into " + url);
   }

   @Override
   public int delete(Uri url, String where, String[] whereArgs) {
      int match = match(url);
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      int count;
      if (match == THREADS || match == THREADS__ID) {
         // The clause is applied inside the subquery on the view, so it names view columns. For
         // threads/7 this deletes messages with group_id 0 whose sender_id is in (select _id from
         // threads where _id=7), which is buddy 7's one-to-one messages. Group messages and
         // attachment rows stay.
         String threads = where(url, where);
         count = db.delete("messages", "group_id=0 AND sender_id IN (SELECT _id FROM threads"
               + (TextUtils.isEmpty(threads) ? "" : " WHERE " + threads) + ')', args(url, whereArgs));
      } else {
         count = db.delete(TABLES[match], where(url, where), args(url, whereArgs));
      }
      // Observers are notified even when nothing was deleted.
      notifyChanged();
      return count;
   }

   @Override
   public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
      int match = match(url);
      // To change a thread, update its messages rows instead; setting is_read to 1 on inbound rows
      // is what lowers unread_count.
      if (match == THREADS || match == THREADS__ID) {
         throw new IllegalArgumentException("Unknown URL " + url);
      }
      int count = dbHelper.getWritableDatabase().update(TABLES[match], values, where(url, where),
            args(url, whereArgs));
      notifyChanged();
      return count;
   }
}
