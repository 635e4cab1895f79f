/*
 * Describes the user table's columns and maps between User objects and its rows. TABLE_COLUMNS is
 * the projection for queries, CREATE_TABLE is the schema text, parseCursor turns the cursor's
 * current row into a User, and the two ContentValues builders prepare rows for insertion.
 * ManagerDb queries a group's users through the content provider with TABLE_COLUMNS and
 * parseCursor, and inserts users with getUserContentValues.
 */
package com.ralsarex.mobile72.gs.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.ralsarex.mobile72.gs.data.model.FriendMem;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.LogUtil;

public class UserTable implements BaseColumns {

    public static final String TAG = "UserTable";

    public static final String TABLE_NAME = "user";
    public static final String FIELD_ACCOUNTID = "accountId";
    public static final String FIELD_USERID = "userId";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_SCHOOL = "school";
    public static final String FIELD_CLASSNAME = "classname";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_REMOTE_ID = "remote_id";
    public static final String FIELD_PROVINCE_ADD = "province_add";
    public static final String FIELD_NICKNAME = "nickname";
    public static final String FIELD_PROFILE_URL = "profile_url";
    public static final String FIELD_CHECKED = "checked";
    public static final String FIELD_GROUPID = "groupId";
    public static final String FIELD_ISCOMMON = "iscommon";
    public static final String FIELD_TIMESTAMP = "timestamp";
    public static final String FIELD_TEL = "tel";
    public static final String FIELD_SEX = "sex";

    /**
     * Lists all seventeen columns of CREATE_TABLE; parseCursor looks columns up by name, so the
     * order here does not matter to it.
     */
    public static final String[] TABLE_COLUMNS = new String[] {
            _ID, FIELD_ACCOUNTID, FIELD_USERID, FIELD_NAME, FIELD_TYPE, FIELD_REMOTE_ID,
            FIELD_PROVINCE_ADD, FIELD_NICKNAME, FIELD_PROFILE_URL, FIELD_CHECKED, FIELD_GROUPID, FIELD_ISCOMMON,
            FIELD_TIMESTAMP, FIELD_TEL, FIELD_SCHOOL, FIELD_CLASSNAME, FIELD_SEX
    };

    /**
     * _id is a text key with ON CONFLICT REPLACE, so inserting a row whose _id already exists
     * replaces the old row instead of failing; accountId is the only NOT NULL column.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME
            + " (" + _ID + " text primary key on conflict replace, "
            + FIELD_ACCOUNTID + " text not null, "
            + FIELD_USERID + " text, "
            + FIELD_NAME + " text, "
            + FIELD_TYPE + " integer, "
            + FIELD_REMOTE_ID + " integer, "
            + FIELD_PROVINCE_ADD + " text, "
            + FIELD_NICKNAME + " text, "
            + FIELD_PROFILE_URL + " text, "
            + FIELD_CHECKED + " boolean, "
            + FIELD_GROUPID + " integer, "
            + FIELD_ISCOMMON + " integer, "
            + FIELD_TIMESTAMP + " text, "
            + FIELD_TEL + " text, "
            + FIELD_SCHOOL + " text, "
            + FIELD_CLASSNAME + " text, "
            + FIELD_SEX + " text )";

    public static User parseCursor(Cursor cursor) {
        User user = null;
        // Only a null or empty cursor is rejected, with a warning and a null result; otherwise the
        // caller must already have positioned the cursor on a row, since nothing here moves it.
        if (cursor != null && cursor.getCount() != 0) {
            user = new User();
            // _id is declared text but read with getInt; SQLite converts numeric text, so '17'
            // gives 17, and non-numeric text gives 0.
            user.set_id(cursor.getInt(cursor.getColumnIndex(_ID)));
            // accountId and userId are text columns read as longs to fit the long fields on User.
            user.accountId = cursor.getLong(cursor.getColumnIndex(FIELD_ACCOUNTID));
            user.id = cursor.getLong(cursor.getColumnIndex(FIELD_USERID));
            user.name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
            user.type = cursor.getInt(cursor.getColumnIndex(FIELD_TYPE));
            user.remote_id = cursor.getLong(cursor.getColumnIndex(FIELD_REMOTE_ID));
            user.province_add = cursor.getString(cursor.getColumnIndex(FIELD_PROVINCE_ADD));
            user.nickname = cursor.getString(cursor.getColumnIndex(FIELD_NICKNAME));
            user.profile_url = cursor.getString(cursor.getColumnIndex(FIELD_PROFILE_URL));
            user.groupId = cursor.getLong(cursor.getColumnIndex(FIELD_GROUPID));
            user.iscommon = cursor.getInt(cursor.getColumnIndex(FIELD_ISCOMMON));
            user.timestamp = cursor.getString(cursor.getColumnIndex(FIELD_TIMESTAMP));
            user.tel = cursor.getString(cursor.getColumnIndex(FIELD_TEL));
            user.school = cursor.getString(cursor.getColumnIndex(FIELD_SCHOOL));
            user.classname = cursor.getString(cursor.getColumnIndex(FIELD_CLASSNAME));
            user.sex = cursor.getString(cursor.getColumnIndex(FIELD_SEX));

        } else {
            LogUtil.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
        }
        return user;
    }

    public static ContentValues getUserContentValues(User user) {
        // Every schema column except _id is written from the User's fields.
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ACCOUNTID, user.accountId);
        cv.put(FIELD_USERID, user.id);
        cv.put(FIELD_NAME, user.name);
        cv.put(FIELD_TYPE, user.type);
        cv.put(FIELD_REMOTE_ID, user.remote_id);
        cv.put(FIELD_PROVINCE_ADD, user.province_add);
        cv.put(FIELD_NICKNAME, user.nickname);
        cv.put(FIELD_PROFILE_URL, user.profile_url);
        cv.put(FIELD_CHECKED, user.checked);
        cv.put(FIELD_GROUPID, user.groupId);
        cv.put(FIELD_ISCOMMON, user.iscommon);
        cv.put(FIELD_TIMESTAMP, user.timestamp);
        cv.put(FIELD_TEL, user.tel);
        cv.put(FIELD_SCHOOL, user.school);
        cv.put(FIELD_CLASSNAME, user.classname);
        cv.put(FIELD_SEX, user.sex);
        return cv;
    }

    public static ContentValues getUserContentValuesbyFriend(FriendMem f, long accountId) {
        // Only seven columns are filled from a FriendMem: accountId comes from the caller, avatar
        // goes to profile_url and dn to tel, and the other columns are left out of the values.
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ACCOUNTID, accountId);
        cv.put(FIELD_USERID, f.id);
        cv.put(FIELD_NAME, f.name);
        cv.put(FIELD_TYPE, f.type);
        cv.put(FIELD_PROFILE_URL, f.avatar);
        cv.put(FIELD_GROUPID, f.groupid);
        cv.put(FIELD_TEL, f.dn);
        return cv;
    }

}
