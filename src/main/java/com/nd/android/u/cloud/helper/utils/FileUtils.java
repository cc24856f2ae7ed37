/*
 * Adds SD-card directory helpers to the chat module's file utilities. Every path here is relative
 * to the SD card root. The create helpers make missing directories. cleanDirectory empties a
 * directory tree. deleteShowFile combines the two to clear the cached profile photo folder.
 */
package com.nd.android.u.cloud.helper.utils;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.SdCardUtils;

import java.io.File;
import java.io.IOException;

/**
 * 聊天模块的 FileUtils 加上 SD 卡目录的建立与清理；path 都相对 SD 卡根目录
 */
public class FileUtils extends com.nd.android.u.chat.utils.FileUtils {

	/**
	 * SD 卡上 path 的绝对路径，目录不存在时建立
	 */
	public static String getSDFilePath(String path) {
		File dir = new File(SdCardUtils.getSdCardPath(), path);
		// The mkdirs result is ignored, so the returned path can name a directory that could not
		// be created. It always ends with a separator so that file names can be appended directly.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * SD 卡上的目录 path，不存在时建立
	 */
	public static File creatFileByPath(String path) throws IOException {
		File dir = new File(SdCardUtils.getSdCardPath(), path);
		// An existing directory counts as success, and otherwise a failed mkdirs throws. A regular
		// file at that path also throws.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return dir;
	}

	/**
	 * 删除目录下的全部文件和子目录，目录本身保留
	 */
	public static void cleanDirectory(File dir) throws IOException {
		// listFiles returns null for a non-directory or an unreadable one, so both cases throw
		// here.
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("not a directory: " + dir);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first, because File.delete fails on a directory that
				// is not empty.
				cleanDirectory(file);
			}
			if (!file.delete()) {
				// The method stops at the first entry it cannot delete, so the entries handled
				// before it stay deleted.
				throw new IOException("cannot delete " + file);
			}
		}
	}

	/**
	 * 删除缓存在 SD 卡上的形象照，让它们重新下载
	 */
	public static void deleteShowFile() {
		try {
			// creatFileByPath runs first, so a missing folder is created and then cleaned without
			// error.
			cleanDirectory(creatFileByPath(Configuration.PATH + "/show"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
