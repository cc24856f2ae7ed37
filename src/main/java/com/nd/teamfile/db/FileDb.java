/*
 * Caches shared-file records and user names in a local SQLite database with two tables, reached
 * through one lazily created instance that opens a writable handle in its constructor and keeps it
 * until close. Reads turn file rows into FileInfo objects; getFileInfo and getLastFileInfo share
 * getFileInfoFromCursor, while the list queries repeat the same mapping inline. setFileInfoList
 * replaces the cache with a server list but keeps the current user's rows with state 0, and
 * getUploadFileInfoList returns those kept rows. Updates by name and setLocalPath match on file
 * name rather than file id, so they change every row with that name.
 */
package com.nd.teamfile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.teamfile.Env;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.UserInfo;
import com.nd.teamfile.util.Util;

import java.util.ArrayList;

public class FileDb {
	private static final String TAG = null;

	/**
	 * onCreate runs only when the database file is first created, and onUpgrade is empty, so
	 * raising VERSION leaves the existing tables exactly as they are.
	 */
	class FileDbHelper extends SQLiteOpenHelper {
		public static final String FILE_INFO_TABLE = "file";
		public static final String USER_INFO_TABLE = "user";
		private static final int VERSION = 1;
		private static final String DATABASE_NAME = "fileinfo.db3";

		public FileDbHelper(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createDb(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		private void createDb(SQLiteDatabase mDb) {
			mDb.execSQL(FILE_INFO);
			mDb.execSQL(USER);
		}

		/**
		 * Because id is AUTOINCREMENT, ids of deleted rows are not reused; file_id has no unique
		 * constraint, so the same server id can appear in several rows.
		 */
		static final String FILE_INFO = "CREATE TABLE IF NOT EXISTS "
				+ FILE_INFO_TABLE
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, file_id TEXT,file_name TEXT,group_id INTEGER,size INTEGER,creater_uid INTEGER,creater_user_name TEXT,create_time INTEGER,state INTEGER,md5 TEXT,sha1 TEXT,local_cache_path TEXT);";
		/**
		 * The user id is supplied by the caller rather than generated; inserting a uid that
		 * already exists breaks the primary key, and SQLiteDatabase.insert then returns -1 instead
		 * of throwing.
		 */
		static final String USER = "CREATE TABLE IF NOT EXISTS "
				+ USER_INFO_TABLE
				+ "(id INTEGER PRIMARY KEY NOT NULL, name TEXT NOT NULL);";

	}

	/*
	 * 文件表列
	 */
	public static final class FileInfoColumns {
		public static final String ID = "id";
		public static final String FILE_ID = "file_id";
		public static final String FILE_NAME = "file_name";
		public static final String GROUP_ID = "group_id";
		public static final String CREATER_UID = "creater_uid";
		public static final String CREATER_USER_NAME = "creater_user_name";
		public static final String CREATE_TIME = "create_time";
		public static final String SIZE = "size";
		public static final String STATE = "state";
		public static final String MD5 = "md5";
		public static final String SHA1 = "sha1";
		public static final String LOCAL_CACHE_PATH = "local_cache_path";
	}

	/*
	 * 用户表列
	 */
	public static final class UserColumns {
		public static final String ID = "id";
		public static final String NAME = "name";
	}

	// 实例
	private static FileDb sInstance;
	// 上下文
	private Context mContext;
	// 数据库可读写对象
	private SQLiteDatabase mDb;

	/**
	 * Works the same as getInstance: the first call's Context is kept and later ones are ignored.
	 */
	public static FileDb init(Context context) {
		if (sInstance == null) {
			sInstance = new FileDb(context);
		}
		return sInstance;
	}

	public static FileDb getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FileDb(context);
		}
		return sInstance;
	}

	private FileDb(Context context) {
		mContext = context;
		FileDbHelper helper = new FileDbHelper(mContext);
		// Opening the database here triggers FileDbHelper.onCreate on first use; every method then
		// shares this one handle.
		mDb = helper.getWritableDatabase();
	}

	public void close() {
		mDb.close();
	}

	/**
	 * Returns null when no row has this uid; because id is the primary key, at most one row can
	 * match.
	 */
	public UserInfo getUser(long uid) {
		// 查询条件
		String query = UserColumns.ID + "=" + uid;
		Cursor cursor = mDb.query(FileDbHelper.USER_INFO_TABLE, null, query,
				null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		UserInfo info = new UserInfo();
		if (cursor.moveToNext()) {
			info.setUid(cursor.getLong(cursor.getColumnIndex(UserColumns.ID)));
			info.setName(cursor.getString(cursor
					.getColumnIndex(UserColumns.NAME)));
		}
		cursor.close();
		return info;
	}

	public void addUser(UserInfo info) {

		// A null argument is ignored.
		if (info == null)
			return;

		ContentValues values = new ContentValues();
		values.put(UserColumns.ID, info.getUid());
		values.put(UserColumns.NAME, info.getName());
		// If the uid is already stored, the insert returns -1 and the existing name is kept.
		mDb.insert(FileDbHelper.USER_INFO_TABLE, null, values);
	}
	
	/**
	 * Lists every file of group gid with the newest create_time first; the list is empty when the
	 * group has none.
	 */
	public FileInfoList getFileInfoList(long gid) {
		String query = FileInfoColumns.GROUP_ID + "=" + gid;
		Cursor cursor = mDb.query(FileDbHelper.FILE_INFO_TABLE, null, query,
				null, null, null, FileInfoColumns.CREATE_TIME + " DESC");
		FileInfoList infoList = new FileInfoList();
		while (cursor.moveToNext()) {
			FileInfo info = new FileInfo();
			info.setKeyId(cursor.getInt(cursor
					.getColumnIndex(FileInfoColumns.ID)));
			info.setId(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.FILE_ID)));
			info.setName(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.FILE_NAME)));
			info.setGid(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.GROUP_ID)));
			info.setSize(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.SIZE)));
			info.setCreaterUid(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.CREATER_UID)));
			info.setCreateUsername(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.CREATER_USER_NAME)));
			info.setCreateTime(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.CREATE_TIME)));
			info.setState(cursor.getInt(cursor
					.getColumnIndex(FileInfoColumns.STATE)));
			info.setMd5(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.MD5)));
			info.setSha1(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.SHA1)));

			info.setLocalCachePath(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.LOCAL_CACHE_PATH)));

			infoList.add(info);
		}
		cursor.close();

		return infoList;
	}

	public FileInfoList getUploadFileInfoList(long gid) {
		// Only rows of this group with state 0 created by the logged-in user, which are the rows
		// setFileInfoList keeps; no order is requested.
		String query = FileInfoColumns.GROUP_ID + "=" + gid
				+ " AND state=0 AND creater_uid="
				+ NdLoginConst.getUserInfo(Env.LOGIN_TYPE, mContext).getOapUid();
		Cursor cursor = mDb.query(FileDbHelper.FILE_INFO_TABLE, null, query,
				null, null, null, null);
		FileInfoList infoList = new FileInfoList();
		while (cursor.moveToNext()) {
			FileInfo info = new FileInfo();
			info.setKeyId(cursor.getInt(cursor
					.getColumnIndex(FileInfoColumns.ID)));
			info.setId(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.FILE_ID)));
			info.setName(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.FILE_NAME)));
			info.setGid(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.GROUP_ID)));
			info.setSize(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.SIZE)));
			info.setCreaterUid(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.CREATER_UID)));
			info.setCreateUsername(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.CREATER_USER_NAME)));
			info.setCreateTime(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.CREATE_TIME)));
			info.setState(cursor.getInt(cursor
					.getColumnIndex(FileInfoColumns.STATE)));
			info.setMd5(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.MD5)));
			info.setSha1(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.SHA1)));

			info.setLocalCachePath(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.LOCAL_CACHE_PATH)));

			infoList.add(info);
		}
		cursor.close();

		return infoList;
	}

	/**
	 * 功能描述：获取keyid最大值做为当前key默认值
	 */
	public synchronized int getMaxKey() {
		// An aggregate without GROUP BY returns one row even on an empty table, where its value is
		// NULL. Because of AUTOINCREMENT, max(id) can be lower than the last id handed out once
		// the newest rows are deleted.
		String[] columns = { "max(id)" };
		Cursor cursor = mDb.query(FileDbHelper.FILE_INFO_TABLE, columns, null,
				null, null, null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			} else {
				return 0;
			}
		} finally {
			cursor.close();
		}
	}

	public FileInfo getFileInfo(String fid) {
		// 查询条件
		String query = FileInfoColumns.FILE_ID + "=?";
		// The id is bound as a parameter, and only the first matching row is read.
		Cursor cursor = mDb.query(FileDbHelper.FILE_INFO_TABLE, null, query,
				new String[] { String.valueOf(fid) }, null, null, null);
		return getFileInfoFromCursor(cursor);
	}

	/**
	 * Reads at most the first row and closes the cursor it is given, so callers must not use that
	 * cursor afterwards; returns null when there are no rows.
	 */
	private FileInfo getFileInfoFromCursor(Cursor cursor) {
		FileInfo info = null;
		if (cursor.moveToNext()) {
			info = new FileInfo();
			info.setKeyId(cursor.getInt(cursor
					.getColumnIndex(FileInfoColumns.ID)));
			info.setId(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.FILE_ID)));
			info.setName(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.FILE_NAME)));
			info.setGid(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.GROUP_ID)));
			info.setSize(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.SIZE)));
			info.setCreaterUid(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.CREATER_UID)));
			info.setCreateUsername(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.CREATER_USER_NAME)));
			info.setCreateTime(cursor.getLong(cursor
					.getColumnIndex(FileInfoColumns.CREATE_TIME)));
			info.setState(cursor.getInt(cursor
					.getColumnIndex(FileInfoColumns.STATE)));
			info.setMd5(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.MD5)));
			info.setSha1(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.SHA1)));

			info.setLocalCachePath(cursor.getString(cursor
					.getColumnIndex(FileInfoColumns.LOCAL_CACHE_PATH)));
		}
		cursor.close();
		return info;
	}

	/**
	 * Runs setLocalPath for each path in one transaction; any exception stops the loop and is
	 * logged, and because setTransactionSuccessful is skipped, all updates made so far are rolled
	 * back.
	 */
	public void setLocalPaths(ArrayList<String> paths) {
		mDb.beginTransaction();
		try {
			for (String path : paths) {
				setLocalPath(path);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "setLocalPath transaction failure:" + e.getMessage());
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * SQLite assigns the new id, but it is neither returned nor written back into fileInfo.
	 */
	public void addFileInfo(FileInfo fileInfo) {
		ContentValues values = new ContentValues();

		values.put(FileInfoColumns.FILE_ID, fileInfo.getId());
		values.put(FileInfoColumns.FILE_NAME, fileInfo.getName());
		values.put(FileInfoColumns.GROUP_ID, fileInfo.getGid());
		values.put(FileInfoColumns.CREATER_UID, fileInfo.getCreaterUid());
		values.put(FileInfoColumns.CREATER_USER_NAME,
				fileInfo.getCreateUsername());
		values.put(FileInfoColumns.CREATE_TIME, fileInfo.getCreateTime());
		values.put(FileInfoColumns.SIZE, fileInfo.getSize());
		values.put(FileInfoColumns.STATE, fileInfo.getState());
		values.put(FileInfoColumns.MD5, fileInfo.getMd5());
		values.put(FileInfoColumns.SHA1, fileInfo.getSha1());
		values.put(FileInfoColumns.LOCAL_CACHE_PATH,
				fileInfo.getLocalCachePath());

		mDb.insert(FileDbHelper.FILE_INFO_TABLE, null, values);

	}

	public FileInfo getLastFileInfo() {
		// 查询条件
		String orderBy = FileInfoColumns.ID + " desc";
		// Sorting by id descending with a limit of "1" gives the most recently inserted row, or
		// null when the table is empty.
		Cursor cursor = mDb.query(FileDbHelper.FILE_INFO_TABLE, null, null,
				null, null, null, orderBy, "1");
		return getFileInfoFromCursor(cursor);
	}

	/**
	 * Matches by name, so every row with that name is overwritten, including file_id and group_id;
	 * returns the number of rows changed, or 0 if none matched.
	 */
	public int updateFileInfoByName(FileInfo fileInfo) {
		ContentValues values = new ContentValues();

		values.put(FileInfoColumns.FILE_ID, fileInfo.getId());
		values.put(FileInfoColumns.FILE_NAME, fileInfo.getName());
		values.put(FileInfoColumns.GROUP_ID, fileInfo.getGid());
		values.put(FileInfoColumns.CREATER_UID, fileInfo.getCreaterUid());
		values.put(FileInfoColumns.CREATER_USER_NAME,
				fileInfo.getCreateUsername());
		values.put(FileInfoColumns.CREATE_TIME, fileInfo.getCreateTime());
		values.put(FileInfoColumns.SIZE, fileInfo.getSize());
		values.put(FileInfoColumns.STATE, fileInfo.getState());
		values.put(FileInfoColumns.MD5, fileInfo.getMd5());
		values.put(FileInfoColumns.SHA1, fileInfo.getSha1());
		values.put(FileInfoColumns.LOCAL_CACHE_PATH,
				fileInfo.getLocalCachePath());
		String query = FileInfoColumns.FILE_NAME + "=?";
		return mDb.update(FileDbHelper.FILE_INFO_TABLE, values, query,
				new String[] { String.valueOf(fileInfo.getName()) });
	}

	public void setLocalPath(String path) {
		ContentValues values = new ContentValues();
		values.put(FileInfoColumns.LOCAL_CACHE_PATH, path);
		// Rows are matched by the name Util.getFilePathName returns for path, across all groups.
		String fileName = Util.getFilePathName(path);
		String query = FileInfoColumns.FILE_NAME + "=?";
		mDb.update(FileDbHelper.FILE_INFO_TABLE, values, query,
				new String[] { String.valueOf(fileName) });
	}

	public void updateFileTime() {

	}

	/**
	 * Deletes by the local key id, not the server file id.
	 */
	public void deleteFile(int keyId) {
		String query = FileInfoColumns.ID + " = " + keyId;
		mDb.delete(FileDbHelper.FILE_INFO_TABLE, query, null);
	}
	
	/**
	 * First deletes, outside the transaction and across every group, every row except the current
	 * user's rows with state 0. It then inserts the server entries, skipping the current user's
	 * state-0 entries so the local ones win. For example, with user 5, the local rows (5, state 0)
	 * are kept while (5, state 1) and (9, state 0) are deleted; an incoming (5, state 0) is
	 * skipped and an incoming (5, state 1) is inserted. If an insert throws, the inserts are
	 * rolled back but the deletes stay, and the caller is not told.
	 */
	public void setFileInfoList(FileInfoList fileInfoList) {
		String query=FileInfoColumns.CREATER_UID + "<>"
				+ NdLoginConst.getUserInfo(Env.LOGIN_TYPE, mContext).getOapUid() + " OR "
				+ FileInfoColumns.STATE + "<>0";
		mDb.delete(FileDbHelper.FILE_INFO_TABLE, query, null);
		
		mDb.beginTransaction();

		try {
			for (FileInfo info : fileInfoList) {
				// 本人未上传完成的文件保留在本地，不覆盖
				if (info.getCreaterUid() == NdLoginConst.getUserInfo(
						Env.LOGIN_TYPE, mContext).getOapUid()
						&& info.getState() == 0) {
					continue;
				}

				ContentValues values = new ContentValues();

				values.put(FileInfoColumns.FILE_ID, info.getId());
				values.put(FileInfoColumns.FILE_NAME, info.getName());
				values.put(FileInfoColumns.GROUP_ID, info.getGid());
				values.put(FileInfoColumns.CREATER_UID, info.getCreaterUid());
				values.put(FileInfoColumns.CREATE_TIME, info.getCreateTime());
				values.put(FileInfoColumns.CREATER_USER_NAME,
						info.getCreateUsername());
				values.put(FileInfoColumns.SIZE, info.getSize());
				values.put(FileInfoColumns.STATE, info.getState());
				values.put(FileInfoColumns.MD5, info.getMd5());
				values.put(FileInfoColumns.SHA1, info.getSha1());
				values.put(FileInfoColumns.LOCAL_CACHE_PATH,
						info.getLocalCachePath());

				// Every inserted row gets a new local id, which the entry takes as its keyId.
				info.setKeyId((int) mDb.insert(FileDbHelper.FILE_INFO_TABLE, null, values));
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			mDb.endTransaction();
		}
	}
}
