/*
 * Serves team file lists, single file records, deletions and capacity queries by combining the
 * local FileDb with the TeamFile network client. Reads go to the database first unless forced,
 * then fall back to the server. Server results and creator user records are written back to the
 * database. Creator names are filled into file records from cached users, and users missing from
 * the cache are fetched from the server. Network-layer exceptions are printed and turned into a
 * null or false result instead of being thrown.
 */
package com.nd.teamfile.manager;

import android.content.Context;
import android.text.TextUtils;

import com.nd.teamfile.R;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.exception.TeamFileException;
import com.nd.teamfile.sdk.TeamFile;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.ServerCapacity;
import com.nd.teamfile.sdk.type.UserInfo;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.FileUtil;

import java.io.File;

import org.json.JSONException;

/** 团队文件管理类 */
public class TeamFileManager {

	/**
	 * Created on the first getInstance call and kept with the context given then; contexts passed
	 * to later calls are ignored.
	 */
	private static TeamFileManager _instance;
	private FileDb mFileDb;
	private TeamFile teamFile;
	private Context mContext;

	public static TeamFileManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new TeamFileManager(context);
		}
		return _instance;
	}

	/**
	 * A direct call builds a separate manager, but it still shares the FileDb and TeamFile objects
	 * returned by their getInstance methods.
	 */
	public TeamFileManager(Context context) {
		mContext = context;
		mFileDb = FileDb.getInstance(context);
		teamFile = TeamFile.getInstance(context);
	}

	/**
	 * 获取团队和个人文件框文件列表。 force=true:直接从云端获取最新数据并更新到本地数据库； false:优先从本地数据获取,如果本地没有任何数据，再去云端获取
	 */
	public FileInfoList getFileInfoList(long gid, boolean force, int category) {
		// Stays null when either branch hits JSONException or TeamFileException, since both are
		// only printed.
		FileInfoList fileInfos = null;
		if (force) {
			try {
				fileInfos = getFileInfoListFromServer(gid, category);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (TeamFileException e) {
				e.printStackTrace();
			}
		} else {
			try {
				fileInfos = mFileDb.getFileInfoList(gid);
				// An empty database result counts as a miss, so a group with no stored rows goes
				// to the server, which also stores the fetched list.
				if (fileInfos == null || fileInfos.size() == 0) {
					fileInfos = getFileInfoListFromServer(gid, category);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (TeamFileException e) {
				e.printStackTrace();
			}
		}

		return fileInfos;
	}

	/** 获取单个文件信息。 先在本地数据库找，如果找不到才去服务器端请求 */
	public FileInfo getFileInfo(String fid, int category) {
		FileInfo fileInfo = null;
		try {
			fileInfo = mFileDb.getFileInfo(fid);
			// On a database miss the server record is used and its creator name is resolved from
			// the cached user or the server. The anonymous string resource is used when no user is
			// found, and the fetched file row itself is not added to the database.
			if (fileInfo == null) {
				fileInfo = teamFile.getFileInfo(fid, category);
				UserInfo userInfo = mFileDb.getUser(fileInfo
						.getCreaterUid());
				if (userInfo == null) {
					userInfo = teamFile.getUserInfo(fileInfo
							.getCreaterUid());
					mFileDb.addUser(userInfo);
				}
				if (userInfo != null) {
					fileInfo.setCreateUsername(userInfo.getName());
				} else {
					fileInfo.setCreateUsername(mContext
							.getResources().getString(R.string.anonymous));
				}
			}
			return fileInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (TeamFileException e) {
			e.printStackTrace();
		}
		return null;
	}

	private FileInfoList getFileInfoListFromServer(long gid, int category)
			throws JSONException, TeamFileException {
		// Files with state 0 get no creator name lookup. For other files, a user missing from the
		// database is fetched and added, so later lists find it locally.
		FileInfoList fileInfos = teamFile.getAllFileInfoList(gid, category);
		for (FileInfo finfo : fileInfos) {
			if (finfo.getState() != 0) {
				UserInfo userInfo = mFileDb.getUser(finfo.getCreaterUid());
				if (userInfo == null) {
					userInfo = teamFile.getUserInfo(finfo.getCreaterUid());
					mFileDb.addUser(userInfo);
				}
				if (userInfo != null) {
					finfo.setCreateUsername(userInfo.getName());
				}
			}

		}
		// The server list is stored before pending uploads are merged, so upload rows read back
		// from the database are not written again. For example, 3 server files and 2 uploads give
		// a 5-item result with the 2 uploads first.
		mFileDb.setFileInfoList(fileInfos);

		FileInfoList uploadFileInfos = mFileDb.getUploadFileInfoList(gid);
		fileInfos.addAll(0, uploadFileInfos);
		return fileInfos;
	}

	/** 删除文件 */
	public boolean deleteFile(FileInfo finfo) {
		boolean isSuccessful = true;
		String id = finfo.getId();
		String localCachePath = finfo.getLocalCachePath();
		// The server file is deleted first. On JSONException or TeamFileException the database row
		// and the cache file stay and false is returned.
		try {
			teamFile.deleteFile(id);
			mFileDb.deleteFile(finfo.getKeyId());
			deleteLocalCacheFile(localCachePath);
		} catch (JSONException e) {
			e.printStackTrace();
			isSuccessful = false;
		} catch (TeamFileException e) {
			e.printStackTrace();
			isSuccessful = false;
		}
		return isSuccessful;
	}

	/**
	 * Deletes only when the file's parent path equals the prepared cache directory path and the
	 * file exists. An empty path or a file elsewhere is left untouched.
	 */
	private void deleteLocalCacheFile(String localCachePath) {
		if (!TextUtils.isEmpty(localCachePath)) {

			File cacheFile = new File(localCachePath);
			if (cacheFile.getParent().equals(
					new FileUtil().prepareCacheDirectory(
							new AndroidFileContext(mContext)).getPath())
					&& cacheFile.exists()) {
				cacheFile.delete();
			}
		}
	}

	/** 获取服务器容量 */
	public ServerCapacity getServerCapacity(long gid, int category) {
		// Returns null when the request fails with either exception.
		try {
			return teamFile.getServerCapacity(gid ,category);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (TeamFileException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Rows stored here are the ones getFileInfoListFromServer later reads through
	 * getUploadFileInfoList and puts at the front of the list.
	 */
	public void addUploadFileInfo2Db(FileInfo fileInfo) {
		mFileDb.addFileInfo(fileInfo);
	}
}
