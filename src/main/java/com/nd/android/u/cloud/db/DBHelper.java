/*
 * Copies a bundled database file from the assets folder into the app's database directory, then
 * opens it. Callers must call createDataBase before getSQLiteDatabase, because the opener throws
 * when the copy is not there yet. Both methods resolve the same file from the name given to the
 * constructor, so that name is used both as the assets entry and as the database file name.
 */
package com.nd.android.u.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 预置数据库：随安装包放在 assets 下，第一次用时复制到应用的数据库目录再打开
 */
public class DBHelper {
	/** 预置默认单位数据的数据库文件名（assets 与数据库目录中同名） */
	public static final String DB_NAME = "unitdata.db";

	private Context mContext;
	private String mName;

	public DBHelper(Context context, String name) {
		mContext = context;
		mName = name;
	}

	/**
	 * 数据库目录中还没有时，从 assets 复制过去
	 */
	public void createDataBase() throws IOException {
		// If the file already exists, the method returns at once, so the assets copy runs once per
		// install. A later change to the bundled file does not replace a copy that is already
		// there.
		File file = mContext.getDatabasePath(mName);
		if (file.exists()) {
			return;
		}
		// The database directory may not exist yet on a fresh install, and FileOutputStream would
		// fail without it.
		file.getParentFile().mkdirs();
		InputStream in = mContext.getAssets().open(mName);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} catch (IOException e) {
				// A failed copy leaves a partial file behind, and that file would pass the
				// exists() check on later calls, so it is deleted before the error is rethrown.
				file.delete();
				throw e;
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public SQLiteDatabase getSQLiteDatabase() throws IOException {
		File file = mContext.getDatabasePath(mName);
		if (!file.exists()) {
			throw new IOException(mName + " not created");
		}
		// The database is opened read-only, so insert, update and delete through a Query on this
		// handle will fail.
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}
}
