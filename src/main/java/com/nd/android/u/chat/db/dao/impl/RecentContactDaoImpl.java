/*
 * Keeps a per-user list of recent chat contacts in the recent-contact table. Each statement is
 * built as a Query, and most are run through one shared SqliteTemplate. A row is identified by
 * nine values (uid, fid, gid, deptid, classid, classType, type, appid, code), matching the table's
 * composite primary key. Insert therefore checks isExists first and deletes any equal row, which
 * replaces an old entry with one carrying a fresh time. Contacts become ContentValues in
 * recentContactToValues and come back as Contact objects through RecentContactMapper. Every search
 * filters on the owning uid and sorts newest first by time, with optional row limits and filters
 * for one-to-one or group entries.
 */
package com.nd.android.u.chat.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.db.Query;
import com.nd.android.u.chat.db.RowMapper;
import com.nd.android.u.chat.db.SqliteTemplate;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.db.dao.RecentContactDao;
import com.nd.android.u.chat.db.table.RecentContactTable;
import com.nd.android.u.chat.utils.DateTimeHelper;

import java.util.Calendar;
import java.util.List;

public class RecentContactDaoImpl
    implements RecentContactDao
{
    /**
     * Shared by the delete, insert, update and list queries; isExists alone skips it and selects
     * through a Query opened on UDatabase.getDb(false).
     */
    private SqliteTemplate sqliteTemplate = new SqliteTemplate();

    @Override
    public boolean deleteRcentContact(Contact recentContact)
    {
        // Passes all nine key values of the contact, so only the row equal on every one of them is
        // removed.
        return deleteRcentContact(recentContact.getUid(), recentContact.getFid(), recentContact.getGid(), recentContact.getDeptid(), recentContact.getClassid(), recentContact.getClassType(), recentContact.getType(), recentContact.getAppid(),
                recentContact.getCode());
    }

    public boolean deleteRcentContact(long uid, long fid, long gid, int deptid, int classid, int classType, int type, int appid, String code)
    {
        // Adds one equality condition per key column; with all nine bound, the delete targets the
        // single row that the composite primary key allows for those values.
        Query query = new Query();
        query.from(RecentContactTable.TABLE_NAME,new String[]{RecentContactTable._ID});	
        query.where(RecentContactTable.FIELD_FID+" = ?",fid);
        query.where(RecentContactTable.FIELD_GID+" = ?",gid);
        query.where(RecentContactTable.FIELD_UID+" = ?",uid);
        query.where(RecentContactTable.FIELD_DEPTID+" = ?",deptid);
        query.where(RecentContactTable.FIELD_CLASSID+" = ?",classid);
        query.where(RecentContactTable.FIELD_CLASSTYPE+" = ?",classType);
        query.where(RecentContactTable.FIELD_TYPE+" = ?",type);
        query.where(RecentContactTable.FIELD_APPID+" = ?",appid);
        query.where(RecentContactTable.FIELD_CODE+" = ?",code);
        return sqliteTemplate.delete(query);
    }

    @Override
    public boolean deleteRcentContacts(long uid)
    {
        Query query = new Query();
        // Removes every recent-contact row owned by this uid, whatever its other key values.
        query.from(RecentContactTable.TABLE_NAME,new String[]{RecentContactTable._ID}).where(RecentContactTable.FIELD_UID+" = ?",uid);
        return sqliteTemplate.delete(query);
    }

    @Override
    public long insertRcentContact(Contact rc)
    {
        // The table's primary key spans these same nine columns, so inserting a contact that is
        // already listed would clash with the existing row; deleting it first lets the insert act
        // as a replace that moves the contact to the top of the time-ordered list.
        if (isExists(rc.getUid(), rc.getFid(), rc.getGid(), rc.getDeptid(), rc.getClassid(), rc.getClassType(), rc.getType(), rc.getAppid(), rc.getCode()))
        {
            deleteRcentContact(rc.getUid(), rc.getFid(), rc.getGid(), rc.getDeptid(), rc.getClassid(), rc.getClassType(), rc.getType(), rc.getAppid(), rc.getCode());
        }
        Query query = new Query();
        // recentContactToValues also stamps the current time onto rc when it has none, so the
        // caller's object carries the stored time afterwards.
        query.into(RecentContactTable.TABLE_NAME).values(recentContactToValues(rc));
        return sqliteTemplate.insert(query);
    }

    @Override
    public boolean isExists(long uid, long fid, long gid, int deptid, int classid, int classType, int type, int appid, String code)
    {
    	Query query = new Query(UDatabase.getDb(false));
        query.from(RecentContactTable.TABLE_NAME,new String[]{RecentContactTable._ID});	
        query.where(RecentContactTable.FIELD_FID+" = ?",fid);
        query.where(RecentContactTable.FIELD_GID+" = ?",gid);
        query.where(RecentContactTable.FIELD_UID+" = ?",uid);
        query.where(RecentContactTable.FIELD_DEPTID+" = ?",deptid);
        query.where(RecentContactTable.FIELD_CLASSID+" = ?",classid);
        query.where(RecentContactTable.FIELD_CLASSTYPE+" = ?",classType);
        query.where(RecentContactTable.FIELD_TYPE+" = ?",type);
        query.where(RecentContactTable.FIELD_APPID+" = ?",appid);
        query.where(RecentContactTable.FIELD_CODE+" = ?",code);
        Cursor cursor = query.select();
        boolean isExist;
        // A null cursor is treated as not found; any row count of one or more means found.
        if (cursor != null && cursor.getCount() > 0)
           isExist = true;
        else
        	isExist = false;
        // The cursor is closed on both branches before the result is returned.
        if (cursor != null)
            cursor.close();
        return isExist;
    }

    @Override
    public List<Contact> searchRcentContacts(long uid)
    {
        Query query = new Query();
        // Passing null as the column list reads every column, which RecentContactMapper needs;
        // rows come back newest first by the time column, with no limit.
        query.from(RecentContactTable.TABLE_NAME,null).where(RecentContactTable.FIELD_UID+" = ?",uid).orderBy(RecentContactTable.FIELD_TIME + " DESC");
        List<Contact> list = sqliteTemplate.queryForList(query, new RecentContactMapper());
        return list;
    }

    @Override
    public void updateRcentContact(Contact rc)
    {
        // Builds values for every column, key columns included, so the update rewrites the row
        // with the same key and refreshes its time; the boolean from updateRecentContact is
        // discarded, so callers cannot tell whether any row matched.
        ContentValues cv = recentContactToValues(rc);
        updateRecentContact(rc, cv);
    }

    /**
     * The match uses the same nine fields as the primary key, so at most one row is updated.
     * Returns true only when update reports more than zero rows.
     */
    private boolean updateRecentContact(Contact rc, ContentValues cv)
    {
    	Query query = new Query();
        query.setTable(RecentContactTable.TABLE_NAME);
        query.where(RecentContactTable.FIELD_DEPTID+" = ?",rc.getDeptid());
        query.where(RecentContactTable.FIELD_CLASSID+" = ?",rc.getClassid());
        query.where(RecentContactTable.FIELD_CLASSTYPE+" = ?",rc.getClassType());
        query.where(RecentContactTable.FIELD_FID+"=?",rc.getFid());
        query.where(RecentContactTable.FIELD_GID+"=?",rc.getGid());
        query.where(RecentContactTable.FIELD_APPID+" = ?",rc.getAppid());
        query.where(RecentContactTable.FIELD_CODE+" = ?",rc.getCode());
        query.where(RecentContactTable.FIELD_UID+" = ?",rc.getUid()).where(RecentContactTable.FIELD_TYPE+" = ?",rc.getType()).values(cv);
        return sqliteTemplate.update(query) > 0;
    }

    /**
     * Maps a Contact onto all ten data columns; when getTime() is null it first sets the contact's
     * time to now, so the Contact afterwards holds the same timestamp that was written.
     */
    private ContentValues recentContactToValues(Contact recentContact)
    {
        ContentValues v = new ContentValues();
        v.put(RecentContactTable.FIELD_UID, recentContact.getUid());
        v.put(RecentContactTable.FIELD_FID, recentContact.getFid());
        v.put(RecentContactTable.FIELD_GID, recentContact.getGid());
        v.put(RecentContactTable.FIELD_TYPE, recentContact.getType());
        v.put(RecentContactTable.FIELD_CLASSID, recentContact.getClassid());
        v.put(RecentContactTable.FIELD_CLASSTYPE, recentContact.getClassType());
        v.put(RecentContactTable.FIELD_DEPTID, recentContact.getDeptid());
        v.put(RecentContactTable.FIELD_CODE, recentContact.getCode());
        v.put(RecentContactTable.FIELD_APPID, recentContact.getAppid());
        if (recentContact.getTime() == null)
        {
            recentContact.setTime(Calendar.getInstance().getTime());
        }
        // Time is stored as text formatted with UDatabase.DB_DATE_FORMATTER;
        // RecentContactTable.parseCursor parses it back with the same formatter, while
        // RecentContactMapper uses DateTimeHelper.parseDateTimeFromSqlite.
        v.put(RecentContactTable.FIELD_TIME, UDatabase.DB_DATE_FORMATTER.format(recentContact.getTime()));
        return v;
    }

    /**
     * Turns the cursor's current row into a Contact for every list search in this class; it reads
     * columns by name, so the query must select them all, which the searches do by passing null
     * columns.
     */
    private static final class RecentContactMapper
        implements RowMapper<Contact>
    {
        @Override
        public Contact mapRow(Cursor cursor, int rowNum)
        {
            Contact recentContact = new Contact();
            // Unlike RecentContactTable.parseCursor, a null or empty cursor yields a Contact with
            // default fields rather than null.
            if (cursor != null && cursor.getCount() > 0)
            {
                recentContact.setUid(cursor.getInt(cursor.getColumnIndex(RecentContactTable.FIELD_UID)));
                recentContact.setFid(cursor.getInt(cursor.getColumnIndex(RecentContactTable.FIELD_FID)));
                recentContact.setGid(cursor.getInt(cursor.getColumnIndex(RecentContactTable.FIELD_GID)));
                recentContact.setType(cursor.getInt(cursor.getColumnIndex(RecentContactTable.FIELD_TYPE)));
                recentContact.setDeptid(cursor.getInt(cursor.getColumnIndex(RecentContactTable.FIELD_DEPTID)));
                recentContact.setClassid(cursor.getInt(cursor.getColumnIndex(RecentContactTable.FIELD_CLASSID)));
                recentContact.setClassType(cursor.getInt(cursor.getColumnIndex(RecentContactTable.FIELD_CLASSTYPE)));
                recentContact.setCode(cursor.getString(cursor.getColumnIndex(RecentContactTable.FIELD_CODE)));
                recentContact.setAppid(cursor.getInt(cursor.getColumnIndex(RecentContactTable.FIELD_APPID)));
                recentContact.setTime(DateTimeHelper.parseDateTimeFromSqlite(cursor.getString(cursor.getColumnIndex(RecentContactTable.FIELD_TIME))));
            }
            return recentContact;
        }
    }

    @Override
    public List<Contact> searchRcentContacts(long uid, int contactNum)
    {
        Query query = new Query();
        // Same as the one-argument search, but limit(contactNum) keeps only the contactNum most
        // recent rows.
        query.from(RecentContactTable.TABLE_NAME,null).where(RecentContactTable.FIELD_UID+" = ?",uid).orderBy(RecentContactTable.FIELD_TIME + " DESC").limit(contactNum);
        List<Contact> list = sqliteTemplate.queryForList(query, new RecentContactMapper());
        return list;
    }

    @Override
    public List<Contact> searchRecentUser(long uid)
    {
        // Defaults to the 30 most recent one-to-one contacts.
        return searchRecentUser(uid, 30);
    }

    public List<Contact> searchRecentUser(long uid, int contactNum)
    {
        Query query = new Query();
        // One-to-one entries are those with type 0 and a non-zero fid; for example a row with type
        // 0 and fid 0 is excluded.
        query.from(RecentContactTable.TABLE_NAME,null)
        .where(RecentContactTable.FIELD_UID+" = ?",uid)
        .where(RecentContactTable.FIELD_TYPE+" = ?",0)
        .where(RecentContactTable.FIELD_FID+" <> ?",0)
        .orderBy(RecentContactTable.FIELD_TIME + " DESC")
        .limit(contactNum);
        List<Contact> list = sqliteTemplate.queryForList(query, new RecentContactMapper());
        return list;
    }

    @Override
    public List<Contact> searchRecentGroup(long uid)
    {
        // Defaults to the 30 most recent group entries.
        return searchRecentGroup(uid, 30);
    }

    public List<Contact> searchRecentGroup(long uid, int contactNum)
    {
        Query query = new Query();
        // The uid is written into the SQL text instead of being bound. A row counts as a group
        // entry when type is 1 with a non-zero gid, or when type is 2 or 3, so a type 1 row with
        // gid 0 is left out.
        query.from(RecentContactTable.TABLE_NAME,null).where(RecentContactTable.FIELD_UID+" = "+uid).where("((type = 1 and " + RecentContactTable.FIELD_GID + " <> 0 ) or type = 2 or type = 3)").orderBy(RecentContactTable.FIELD_TIME + " DESC").limit(contactNum);
        List<Contact> list = sqliteTemplate.queryForList(query, new RecentContactMapper());
        return list;
    }
}
