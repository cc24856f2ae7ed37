/*
 * Maps image URLs to file paths under a cache directory on external storage, and keeps a small
 * ".cfg" side file holding a date string next to a given file. setFileRoot must run first: it
 * builds the directory tree and stores the path, ending in a separator, in FILE_ROOT.
 * getImagePathByURL and isImageExist then put FILE_ROOT in front of a hashed file name.
 * getExecutor lazily supplies one shared thread pool, and getModDate, setModDate and delCfgFile
 * read, write and remove the side file.
 */
package com.nd.android.u.image.asyncImageView;

import android.os.Environment;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownUtils {

	private static final int MAX_THREAD_COUNT = 50;
	private static final int MAX_MSGQUEUE_COUNT = 10;
	private static final int MIN_THREAD_COUNT = 1;
	public static String FILE_ROOT = "";
	public static final String SUBDIR = "portrait";
	public static ThreadPoolExecutor mThreadPoolExecutor;

	/**
	 * Keeps one core thread and queues up to ten tasks. A thread beyond the core starts only once
	 * that queue is full, up to fifty in all, and an idle extra thread ends after 60 seconds.
	 */
	public static ThreadPoolExecutor getExecutor() {
		if (null == mThreadPoolExecutor) {
			// 创建一个线程池，当线程不够时，移除旧的任务。
			mThreadPoolExecutor = new ThreadPoolExecutor(MIN_THREAD_COUNT,
					MAX_THREAD_COUNT, 60, TimeUnit.SECONDS,
					new ArrayBlockingQueue<Runnable>(MAX_MSGQUEUE_COUNT),
					new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		return mThreadPoolExecutor;
	}

	/**
	 * The result code of getFileRootPath is dropped, so on failure FILE_ROOT keeps its earlier
	 * value.
	 */
	public static void setFileRoot(String root) {

		StringBuilder sbpath = new StringBuilder();
		getFileRootPath(Configuration.PATH, SUBDIR, root, sbpath);
	}

	/**
	 * Builds <external storage>/<dir>/<subdir>/<thirddir>/ in sbPath, creating each missing level
	 * with a single mkdir. It returns 0 once FILE_ROOT is set; without mounted storage, or on any
	 * exception, it returns the sdcard_not_found string id.
	 */
	private static int getFileRootPath(String dir, String subdir,
			String thirddir, StringBuilder sbPath) {
		int ret = R.string.sdcard_not_found;
		try {
			sbPath.delete(0, sbPath.length());
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String sdcardpath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				sbPath.append(sdcardpath).append(Configuration.separatorChar)
						.append(dir);

				File noteDir = new File(sbPath.toString());
				if (!noteDir.exists()) {
					noteDir.mkdir();
				}

				sbPath.append(Configuration.separatorChar).append(subdir);
				noteDir = new File(sbPath.toString());
				if (!noteDir.exists()) {
					noteDir.mkdir();

					// The .nomedia marker is written only when subdir is newly made, so the media
					// scanner skips this tree.
					createNomedia(sbPath);
				}

				sbPath.append(Configuration.separatorChar).append(thirddir);
				sbPath.append(Configuration.separatorChar);
				noteDir = new File(sbPath.toString());
				if (!noteDir.exists()) {
					noteDir.mkdir();
				}
				FILE_ROOT = sbPath.toString();
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	private static void createNomedia(StringBuilder sbPath) {

		String path = sbPath.toString() + Configuration.separatorChar
				+ ".nomedia";
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Until setFileRoot succeeds, FILE_ROOT is still its initial value, so the result is just the
	 * file name.
	 */
	public static String getImagePathByURL(final String url, boolean bCheckTempPath) {
		String tmp = FILE_ROOT + getImageNameByURL(url, bCheckTempPath);
		if (tmp == null || tmp.equals("")) {
			Log.e("getImagePathByURL", "getImagePathByURL = NULL");
		}

		return tmp;
	}

	public static boolean isImageExist(String url) {
		boolean bRet = false;
		File file = new File(getImagePathByURL(url, false));
		if (file.exists()) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * The name is Md5Util.md5 of the whole URL plus the text from the last '.' to the end. A URL
	 * with no '.' makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String getImageNameByURL(final String url, boolean bCheckTempPath) {
		String form;
		form = url.substring(url.lastIndexOf("."), url.length());
		if (bCheckTempPath) {
			String tmp = String.valueOf('*');
			boolean bFind = (form.indexOf(tmp) != -1);
			if (!bFind) {
				tmp = String.valueOf('?');
				bFind = (form.indexOf(tmp) != -1);
			}

			if (!bFind) {
				tmp = String.valueOf('\\');
				bFind = (form.indexOf(tmp) != -1);
			}

			if (!bFind) {
				tmp = String.valueOf('/');
				bFind = (form.indexOf(tmp) != -1);
			}

			if (!bFind) {
				tmp = String.valueOf('<');
				bFind = (form.indexOf(tmp) != -1);
			}

			if (!bFind) {
				tmp = String.valueOf('>');
				bFind = (form.indexOf(tmp) != -1);
			}

			// drop an extension that contains characters not allowed in file names
			if (bFind) {
				form = "";
			}
		}

		String name = Md5Util.md5(url) + form;
		// A name over 256 characters is cut to its first 255; one of exactly 256 is kept.
		if (name.length() > 256) {
			name = name.substring(0, 255);
		}

		return name;
	}

	/**
	 * Returns null when the side file is missing or on any error. An empty side file makes read
	 * return -1, the String constructor then throws, and null comes back.
	 */
	public static String getModDate(File tmpFile) {
		String sModDate = null;
		FileInputStream inputStream = null;
		try {
			String sCfgFile = tmpFile.getPath() + ".cfg";
			File cfgFile = new File(sCfgFile);
			if (!cfgFile.exists()) {
				return sModDate;
			}

			inputStream = new FileInputStream(cfgFile);
			byte[] buf = new byte[64];
			// Makes a single read of at most 64 bytes, so a longer value written by setModDate
			// comes back truncated.
			int byteread = inputStream.read(buf);
			sModDate = new String(buf, 0, byteread);
		} catch (Exception e) {
			Log.e("getModDate", e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e("getModDate", e.toString());
				}
			}

		}

		return sModDate;
	}

	protected static int getTotalLength(String sContent) {
		int nTotal = 0;
		// "Content-Range":"bytes 2649764-103415931/103415932",
		int nIndex = sContent.indexOf('/');
		// Everything after the first '/' must be plain decimal; a total above Integer.MAX_VALUE,
		// or "*", throws NumberFormatException.
		nTotal = Integer.parseInt(sContent.substring(nIndex + 1), 10);
		return nTotal;
	}

	/**
	 * 删除与文件对应的 .cfg 文件
	 */
	public static void delCfgFile(File tmpFile) throws Exception {
		// A missing side file is not an error; only a failed delete throws, with a localized
		// message.
		String sCfgFile = tmpFile.getPath() + ".cfg";
		File cfgFile = new File(sCfgFile);
		if (cfgFile.exists()) {
			boolean bRet = cfgFile.delete();
			if (!bRet) {
				Log.e("delCfgFile", "删除文件失败：" + sCfgFile);
				throw new Exception(OapApplication.getContext().getResources()
						.getString(R.string.delete_config_file_fail));
			}
		}
	}

	/**
	 * Creates or overwrites the side file with the string's bytes in the default charset; failures
	 * are logged, not thrown.
	 */
	public static void setModDate(File tmpFile, String sModDate) {
		FileOutputStream outputStream = null;
		try {
			String sCfgFile = tmpFile.getPath() + ".cfg";
			File cfgFile = new File(sCfgFile);
			if (!cfgFile.exists()) {
				cfgFile.createNewFile();
			}

			outputStream = new FileOutputStream(cfgFile);
			outputStream.write(sModDate.getBytes());
		} catch (Exception e) {
			Log.e("setModDate", e.toString());
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.e("setModDate", e.toString());
				}
			}

		}

	}

}
