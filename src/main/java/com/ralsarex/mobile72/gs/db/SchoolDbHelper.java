/*
 * Keeps per-account school and group lists in a local SQLite database through SQLiteOpenHelper,
 * with one table each, defined by ContactSchoolTable and ContactGroupTable. insertSchool and
 * insertGroup replace a slice of rows at once: they delete the existing rows and insert the new
 * list inside one transaction on the writable database. Reads go through query, walk the cursor
 * row by row and map each row with parseSchool or parseGroup through CursorHelper, which looks
 * columns up by name.
 */
package com.ralsarex.mobile72.gs.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.telnenix.android.school.model.Group;
import com.telnenix.android.school.model.School;

import java.util.ArrayList;
import java.util.List;

public class SchoolDbHelper extends SQLiteOpenHelper {

    /**
     * 数据库名
     */
    public static final String DATABASE_NAME = "school.db ";

    public static final String DROP_TABLE = "drop table if exists ";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened.
     */
    public static final int DATABASE_VERSION = 1;

    public SchoolDbHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public SchoolDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        // The name, factory and version arguments are not passed on; the helper always opens
        // DATABASE_NAME at DATABASE_VERSION with the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // school and group table create
        db.execSQL(ContactSchoolTable.CREATE_TABLE_SQL);
        // SQLiteOpenHelper calls onCreate only when the database file is first created, so both
        // tables are created together.
        db.execSQL(ContactGroupTable.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and rebuilds them empty, so stored schools and
        // groups must be inserted again afterwards.
        db.execSQL(ContactSchoolTable.DROP_TABLE_SQL);
        db.execSQL(ContactGroupTable.DROP_TABLE_SQL);
        onCreate(db);
    }

    /**
     * Interface for contact school table.
     */
    public interface ContactSchoolTable extends BaseColumns {

        public static final String TABLE_NAME = "manager_contact_schoool";

        public static final String ACCOUNT_ID = "account_id";

        /**
         * ID holds the school's own id from the model, separate from the autoincrement _id row key
         * that BaseColumns names.
         */
        public static final String ID = "id";

        public static final String NAME = "name";

        public static final String GROUP_COUNT = "group_count";

        public static final int TYPE_HOME = 1;

        public static final int TYPE_JOB = 2;

        public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(_id integer primary key autoincrement," + ACCOUNT_ID + " TEXT NOT NULL," + ID
                + " INTEGER," + NAME + " TEXT," + GROUP_COUNT + " INTEGER);";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Interface for contact group table.
     */
    public interface ContactGroupTable extends BaseColumns {

        public static final String TABLE_NAME = "manager_contact_group";

        // 账号id
        public static final String ACCOUNT_ID = "account_id";

        // 班级id
        public static final String ID = "id";

        // 班级name
        public static final String NAME = "name";

        // 学校id
        public static final String SHCOOLID = "schoolid";

        // 类型
        public static final String TYPE = "type";

        // 班级人数
        public static final String MEMBER_COUNT = "member_count";

        public static final int TYPE_HOME = 1;

        public static final int TYPE_JOB = 2;

        /**
         * schoolid is TEXT and is matched as a string in insertGroup and getContactGroups, while
         * type is INTEGER.
         */
        public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(_id integer primary key autoincrement," + ACCOUNT_ID + " TEXT NOT NULL,"
                + ID + " INTEGER," + NAME + " TEXT," + SHCOOLID + " TEXT," + TYPE + " INTEGER," + MEMBER_COUNT + " INTEGER" + ");";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * Reads the current row's columns by column name.
     */
    public class CursorHelper {
        /**
         * The cursor is held by reference, so each getter reads whichever row the caller's cursor
         * is on at the time.
         */
        private Cursor cursor;

        public CursorHelper(Cursor cursor) {
            this.cursor = cursor;
        }

        public boolean getBoolean(String columnName) {
            // Any nonzero integer counts as true, so 1 and -1 both give true and only 0 gives
            // false; an unknown column name makes getColumnIndexOrThrow throw
            // IllegalArgumentException.
            return cursor.getInt(cursor.getColumnIndexOrThrow(columnName)) == 0 ? false : true;
        }

        public float getFloat(String columnName) {
            return cursor.getFloat(cursor.getColumnIndexOrThrow(columnName));
        }

        public int getInt(String columnName) {
            return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
        }

        public long getLong(String columnName) {
            return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
        }

        public String getString(String columnName) {
            return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        }

        public byte[] getBlob(String columnName) {
            return cursor.getBlob(cursor.getColumnIndexOrThrow(columnName));
        }

        public boolean moveToNext() {
            return cursor.moveToNext();
        }
    }

    public void beginTransaction() {
        // These wrappers each call getWritableDatabase, which SQLiteOpenHelper keeps open and
        // returns again, so begin, success and end calls pair up on one database.
        getWritableDatabase().beginTransaction();
    }

    /**
     * End a transaction.
     */
    public void endTransaction() {
        // Commits if setTransactionSuccessful was called since the matching beginTransaction,
        // otherwise rolls back; each begin needs exactly one end.
        getWritableDatabase().endTransaction();
    }

    /**
     * Indicate a transaction was successful.
     */
    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * Query the given table, returning a {@link Cursor} over the result set.
     */
    protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // The caller owns the returned cursor and must close it.
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Delete rows from the given table
     */
    protected int delete(String table, String where, String[] whereArgs) {
        // numRows stays 0 when the delete throws, so a failure and a delete that matched nothing
        // both return 0.
        int numRows = 0;
        try {
            beginTransaction();
            numRows = getWritableDatabase().delete(table, where, whereArgs);
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths; if the exception skipped setTransactionSuccessful, the delete is
            // rolled back.
            endTransaction();
        }
        return numRows;

    }

    /**
     * 
     *删除学校
     */
    public int deleteSchool(String accountid) {
        // For example deleteSchool("42") removes every school row whose account_id is '42' and
        // returns how many rows went.
        return delete(ContactSchoolTable.TABLE_NAME, ContactSchoolTable.ACCOUNT_ID + "=?", new String[] { accountid });
    }

    /**
     * 
     *插入学校
     */
    public boolean insertSchool(String accountid, List<School> schoolList) {
        // 后插入
        final String sql = "insert into " + ContactSchoolTable.TABLE_NAME + "(" + ContactSchoolTable.ACCOUNT_ID + "," + ContactSchoolTable.ID + "," + ContactSchoolTable.NAME
                + "," + ContactSchoolTable.GROUP_COUNT + ") " + "values (?,?,?,?)";
        // The statement is compiled once and rebound for each school. The delete and all inserts
        // commit together or not at all. An empty list leaves the account with no schools and
        // still returns true.
        SQLiteStatement statement = null;
        try {
            // Deleting before inserting makes the stored rows equal schoolList exactly: calling
            // twice with the same two schools leaves two rows, not four.
            beginTransaction();
            // 先删除
            getWritableDatabase().delete(ContactSchoolTable.TABLE_NAME, ContactSchoolTable.ACCOUNT_ID + "=?", new String[] { accountid });
            statement = getWritableDatabase().compileStatement(sql);

            int schoolNum = schoolList.size();
            for (int i = 0; i < schoolNum; i++) {

                // Binding positions restart at 1 for every row and must follow the column order in
                // sql: account_id, id, name, group_count.
                int index = 1;

                School schoolItem = schoolList.get(i);

                statement.bindString(index++, accountid);

                statement.bindLong(index++, schoolItem.getId());

                // bindString rejects null with IllegalArgumentException, which this catch does not
                // handle, so a school with a null name leaves the method by exception after
                // finally rolls the transaction back.
                statement.bindString(index++, schoolItem.getName());

                statement.bindLong(index++, schoolItem.getGroup_count());

                statement.execute();
            }
            setTransactionSuccessful();
            // Returning inside try still runs finally, which closes the statement and ends the
            // transaction, committing it because it was just marked successful.
            return true;

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
            endTransaction();
        }
        // This is reached only after an SQLException, after the delete and inserts have been rolled back.
        return false;

    }

    /**
     * 
     *取得联系人学校
     */
    public List<School> getContactSchools(String accountid) {
        Cursor cursor = query(ContactSchoolTable.TABLE_NAME, null, ContactSchoolTable.ACCOUNT_ID + "=?", new String[]{accountid}, null, null, null, null);
        int rowNums = cursor.getCount();
        cursor.moveToFirst();

        List<School> schools = new ArrayList<School>(rowNums);
        for (int i = 0; i < rowNums; i++) {
            // A new CursorHelper wraps the same cursor for each row; it reads the current row, and
            // moveToNext below moves on.
            School school = parseSchool(new CursorHelper(cursor));
            schools.add(school);
            cursor.moveToNext();
        }
        cursor.close();
        return schools;
    }

    /**
     * parse School
     */
    public School parseSchool(CursorHelper cursor) {

        School school = new School();

        // Only id, name and group_count are read back; account_id is the filter key and is not set
        // on the School.
        school.setId(cursor.getLong(ContactSchoolTable.ID));

        school.setName(cursor.getString(ContactSchoolTable.NAME));

        school.setGroup_count(cursor.getInt(ContactSchoolTable.GROUP_COUNT));

        return school;
    }

    /**
     * 
     *删除班级
     */
    public int deleteGroup(String accountid) {
        // Unlike the delete inside insertGroup, this clears the account's groups for every school
        // and every type.
        return delete(ContactGroupTable.TABLE_NAME, ContactGroupTable.ACCOUNT_ID + "=?", new String[] { accountid });
    }

    /**
     * 
     *插入班级
     */
    public boolean insertGroup(String accountid, String schoolid, int type, List<Group> groupList) {
        // 后插入
        final String sql = "insert into " + ContactGroupTable.TABLE_NAME + "(" + ContactGroupTable.ACCOUNT_ID + "," + ContactGroupTable.SHCOOLID + ","
                + ContactGroupTable.TYPE + "," + ContactGroupTable.ID + "," + ContactGroupTable.NAME + "," + ContactGroupTable.MEMBER_COUNT + ") "
                + "values (?,?,?,?,?,?)";
        SQLiteStatement statement = null;
        try {
            // The delete is narrowed to this account, school and type, so replacing school "7"'s
            // type 1 groups keeps its type 2 groups and other schools' groups; the type string is
            // matched against the INTEGER column after SQLite's numeric affinity conversion.
            beginTransaction();
            // 先删除
            getWritableDatabase().delete(ContactGroupTable.TABLE_NAME, ContactGroupTable.ACCOUNT_ID + "=? and " + ContactGroupTable.SHCOOLID + "=? and "
                    + ContactGroupTable.TYPE + "=?", new String[] { accountid, schoolid, String.valueOf(type) });
            statement = getWritableDatabase().compileStatement(sql);

            int groupNum = groupList.size();
            for (int i = 0; i < groupNum; i++) {

                // Positions restart at 1 for every row and follow sql's order: account_id,
                // schoolid, type, id, name, member_count.
                int index = 1;

                Group groupItem = groupList.get(i);

                statement.bindString(index++, accountid);

                statement.bindString(index++, schoolid);

                // Bound as a number here while the delete passed it as a string; both land on the
                // same INTEGER column.
                statement.bindLong(index++, type);

                statement.bindLong(index++, groupItem.getId());

                statement.bindString(index++, groupItem.getName());

                statement.bindLong(index++, groupItem.getMemberCount());

                statement.execute();
            }

            setTransactionSuccessful();
            return true;

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
            endTransaction();
        }
        // false means an SQLException ended the transaction unmarked, so the earlier delete did
        // not take effect and the old groups remain.
        return false;

    }

    /**
     * 
     *取得联系人班级
     */
    public List<Group> getContactGroups(String accountid, String schoolid) {
        // Groups of every type for the school come back together; type is neither filtered on nor
        // read into the Group.
        Cursor cursor = query(ContactGroupTable.TABLE_NAME, null, ContactGroupTable.ACCOUNT_ID + "=? and " + ContactGroupTable.SHCOOLID + "=?", new String[] { accountid,
                schoolid }, null, null, null, null);
        int rowNums = cursor.getCount();
        cursor.moveToFirst();

        List<Group> groups = new ArrayList<Group>(rowNums);
        for (int i = 0; i < rowNums; i++) {
            Group group = parseGroup(new CursorHelper(cursor));
            groups.add(group);
            cursor.moveToNext();
        }
        cursor.close();
        return groups;
    }

    /**
     * parse Group
     */
    public Group parseGroup(CursorHelper cursor) {

        Group group = new Group();

        // Only id, name and member count are set; account_id, schoolid and type stay unset on the
        // Group.
        group.setId(cursor.getLong(ContactGroupTable.ID));

        group.setName(cursor.getString(ContactGroupTable.NAME));

        group.setMemberCount(cursor.getInt(ContactGroupTable.MEMBER_COUNT));

        return group;
    }

}
