/*
 * Gives callers one entry point for contact data. School and group lists go to a lazily created
 * SchoolDbHelper over a local SQLite database, which owns the transactions and cursor handling, so
 * those methods just forward to it. Users are read and written here through the ContentResolver
 * against UserContentProvider, with rows mapped by UserTable.
 */
package com.ralsarex.mobile72.gs.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.data.provider.UserContentProvider;
import com.ralsarex.mobile72.gs.util.LogUtil;
import com.telnenix.android.school.model.Group;
import com.telnenix.android.school.model.School;

import java.util.ArrayList;
import java.util.List;

public class ManagerDb {
    private Context mContext;
    private SchoolDbHelper mSchoolDbHelper;

    public ManagerDb(Context app) {
        mContext = app;
        getDb();
    }

    /**
     * 取得SchoolDB对象
     */
    private synchronized SchoolDbHelper getDb() {

        // Synchronized so that concurrent first calls create only one helper; the constructor
        // already calls this, so later calls return the cached instance.
        if (mSchoolDbHelper == null) {
            mSchoolDbHelper = new SchoolDbHelper(mContext);
        }
        return mSchoolDbHelper;
    }

    /**
     * 
     *删除学校
     */
    public int deleteSchool(String accountid) {
        return getDb().deleteSchool(accountid);
    }

    /**
     * 
     *插入学校
     */
    public boolean insertSchool(String accountid, List<School> schoolList) {
        return getDb().insertSchool(accountid, schoolList);
    }

    /**
     * 
     *取得联系人学校
     */
    public List<School> getContactSchools(String accountid) {
        return getDb().getContactSchools(accountid);
    }

    /**
     * 
     *删除班级
     */
    public int deleteGroup(String accountid) {
        return getDb().deleteGroup(accountid);
    }

    /**
     * 
     *插入班级
     */
    public boolean insertGroup(String accountid, String schoolid, int type, List<Group> groupList) {
        return getDb().insertGroup(accountid, schoolid, type, groupList);
    }

    /**
     * 
     *取得联系人班级
     */
    public List<Group> getContactGroups(String accountid, String schoolid) {
        return getDb().getContactGroups(accountid, schoolid);
    }

    /** 取得这个群的联系人 */
    public List<User> getContactUsers(String accountId, String groupId) {

        // compared the groupId with field's groupId
        Cursor cursor = mContext.getContentResolver().query(
                Uri.withAppendedPath(UserContentProvider.GROUPID_FIELD_CONTENT_URI, groupId),
                UserTable.TABLE_COLUMNS, null, null, null);
        // The count is read up front and the loop runs exactly that many times; with zero rows the
        // body never runs and an empty list is returned.
        int rowNums = cursor.getCount();
        cursor.moveToFirst();

        List<User> users = new ArrayList<User>(rowNums);
        for (int i = 0; i < rowNums; i++) {
            // parseCursor reads whatever row the cursor is on without moving it, so the moveToNext
            // below is what advances to the next user.
            User user = UserTable.parseCursor(cursor);
            users.add(user);
            cursor.moveToNext();
        }

        cursor.close();

        return users;
    }

    /** 插入联系人的数据 */
    public void insertUsers(long accountid, long groupid, List<User> users) {

        // The inserts are collected and sent in one applyBatch call rather than one provider call
        // per user.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (User u : users) {
            // The given account and group ids overwrite the ones on each User passed in, so the
            // caller's objects are changed in place.
            u.groupId = groupid;
            u.accountId = accountid;
            ContentValues values = UserTable.getUserContentValues(u);
            ops.add(ContentProviderOperation.newInsert(UserContentProvider.CONTENT_URI).withValues(values).build());
        }
        // Either exception is only logged at debug level and the method still returns normally, so
        // callers get no signal of whether the users were stored.
        try {
            mContext.getContentResolver().applyBatch("com.ralsarex.mobile72.gs.data.provider.usercontentprovider", ops);
        } catch (RemoteException e) {
            LogUtil.d("ManagerDb", e.getMessage());
        } catch (OperationApplicationException e) {
            LogUtil.d("ManagerDb", e.getMessage());
        }
    }
}
