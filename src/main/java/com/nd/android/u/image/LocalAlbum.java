/*
 * Finds images on external storage and displays their thumbnails. LocalImageController walks the
 * storage root recursively and groups images by the folder that directly contains them. It sorts
 * files and folders newest first and notifies observers when the set of paths differs from the
 * previous scan. ImageFetcher decodes a downscaled bitmap on a two-thread pool and caches it by
 * path. It sets the bitmap on the main thread only if the ImageView still asks for that path.
 */
package com.nd.android.u.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地相册：存储卡上的图片按所在目录分组，目录与目录内的图片都按最近修改时间排在前面。
 */
public class LocalAlbum {

	/**
	 * 目录时 mFilePathOrName 为完整路径，图片时为文件名
	 */
	public static class FileInfo {
		public String mFilePathOrName;
		/**
		 * Milliseconds; for a folder this is its newest image's time, filled in after the scan.
		 */
		long mLastModified;

		FileInfo(String filePathOrName, long lastModified) {
			mFilePathOrName = filePathOrName;
			mLastModified = lastModified;
		}
	}

	/**
	 * 一个目录及其中的图片
	 */
	public static class SortedMediaFiles {
		public FileInfo mDirInfo;
		/**
		 * Filled by scan and then sorted newest first by getMediaFiles, so index 0 is the newest
		 * image.
		 */
		private List<FileInfo> mFiles = new ArrayList<FileInfo>();

		public String getDirName() {
			return new File(mDirInfo.mFilePathOrName).getName();
		}

		public int getFilesCount() {
			return mFiles.size();
		}

		public List<FileInfo> getFilesList() {
			return mFiles;
		}

		public String getFirstImgPath() {
			return mFiles.isEmpty() ? null : mDirInfo.mFilePathOrName + "/" + mFiles.get(0).mFilePathOrName;
		}
	}

	/**
	 * 扫描存储卡上的图片；扫描结果与上次不同时通知观察者
	 */
	public static class LocalImageController extends Observable {
		private static LocalImageController instance;
		/**
		 * Sorted full paths from the previous scan, compared with the new scan to decide whether
		 * to notify.
		 */
		private List<String> mLastScan = new ArrayList<String>();

		public static synchronized LocalImageController getInstance() {
			if (instance == null) {
				instance = new LocalImageController();
			}
			return instance;
		}

		public void delObserver(Observer observer) {
			deleteObserver(observer);
		}

		/**
		 * Runs the whole scan on the calling thread before returning.
		 */
		public List<SortedMediaFiles> getMediaFiles() {
			List<SortedMediaFiles> result = new ArrayList<SortedMediaFiles>();
			scan(Environment.getExternalStorageDirectory(), result);
			Comparator<FileInfo> newestFirst = new Comparator<FileInfo>() {
				public int compare(FileInfo a, FileInfo b) {
					// Reversed order: the larger timestamp comes first, so 2000 sorts before 1000.
					return a.mLastModified < b.mLastModified ? 1 : a.mLastModified > b.mLastModified ? -1 : 0;
				}
			};
			List<String> scanned = new ArrayList<String>();
			for (SortedMediaFiles smf : result) {
				Collections.sort(smf.mFiles, newestFirst);
				// scan creates a group only when it adds an image, so get(0) exists and is the
				// folder's newest image.
				smf.mDirInfo.mLastModified = smf.mFiles.get(0).mLastModified;
				for (FileInfo fi : smf.mFiles) {
					scanned.add(smf.mDirInfo.mFilePathOrName + "/" + fi.mFilePathOrName);
				}
			}
			Collections.sort(result, new Comparator<SortedMediaFiles>() {
				public int compare(SortedMediaFiles a, SortedMediaFiles b) {
					return newestFirst.compare(a.mDirInfo, b.mDirInfo);
				}
			});
			// Sorting makes the comparison independent of folder and date order. Only added,
			// removed or renamed images count as a change; a touched file does not.
			Collections.sort(scanned);
			synchronized (this) {
				if (!scanned.equals(mLastScan)) {
					mLastScan = scanned;
					setChanged();
				}
			}
			// Observable calls observers only if setChanged ran, then clears the flag, so an
			// unchanged scan notifies nobody.
			notifyObservers();
			return result;
		}

		private static boolean isImage(String name) {
			String lower = name.toLowerCase();
			return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
					|| lower.endsWith(".gif") || lower.endsWith(".bmp");
		}

		private static void scan(File dir, List<SortedMediaFiles> result) {
			// listFiles returns null for missing or unreadable directories, which are skipped.
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			SortedMediaFiles smf = null;
			for (File f : files) {
				// Names starting with a dot are skipped, including whole hidden folders.
				if (f.getName().startsWith(".")) {
					continue;
				}
				if (f.isDirectory()) {
					// Images in subfolders go into their own groups and never into the parent's
					// group.
					scan(f, result);
				} else if (isImage(f.getName())) {
					if (smf == null) {
						smf = new SortedMediaFiles();
						// Time 0 is replaced in getMediaFiles by the newest image's time.
						smf.mDirInfo = new FileInfo(dir.getPath(), 0);
						result.add(smf);
					}
					smf.mFiles.add(new FileInfo(f.getName(), f.lastModified()));
				}
			}
		}
	}

	/**
	 * 在后台把本地图片缩成缩略图（不小于 imageSize）放进 ImageView，缩略图缓存在内存中
	 */
	public static class ImageFetcher {
		/**
		 * Static, so all fetchers together decode at most two images at once.
		 */
		private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
		private int mImageSize;
		private Bitmap mLoadingBitmap;
		/**
		 * Holds up to one eighth of the maximum heap, counted in bitmap bytes.
		 */
		private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
				(int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		/**
		 * Latest path requested per view. Weak keys let discarded views be collected, and a reused
		 * view's new request replaces its old one.
		 */
		private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
		private final Handler mHandler = new Handler(Looper.getMainLooper());

		public ImageFetcher(Context context, int imageSize, Bitmap loadingBitmap) {
			mImageSize = imageSize;
			mLoadingBitmap = loadingBitmap;
		}

		public void loadImage(final String path, final ImageView imageView) {
			synchronized (mRequests) {
				// Recorded before the cache check, so a slower earlier decode for this view finds
				// a different path and does not overwrite the image.
				mRequests.put(imageView, path);
			}
			Bitmap cached = mCache.get(path);
			if (cached != null) {
				imageView.setImageBitmap(cached);
				return;
			}
			imageView.setImageBitmap(mLoadingBitmap);
			EXECUTOR.execute(new Runnable() {
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					options.inSampleSize = 1;
					// Doubles while both halved sides stay at least mImageSize. For 1600x1200 with
					// size 300, the factor reaches 4 (400x300) and stops, because 8 would give
					// 200x150.
					while (options.outWidth / (options.inSampleSize * 2) >= mImageSize
							&& options.outHeight / (options.inSampleSize * 2) >= mImageSize) {
						options.inSampleSize *= 2;
					}
					options.inJustDecodeBounds = false;
					final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
					// An undecodable file keeps the loading bitmap in the view and is not cached.
					if (bitmap == null) {
						return;
					}
					mCache.put(path, bitmap);
					mHandler.post(new Runnable() {
						public void run() {
							synchronized (mRequests) {
								// Checked on the main thread under the lock, so only the view's
								// most recent request is shown.
								if (path.equals(mRequests.get(imageView))) {
									imageView.setImageBitmap(bitmap);
								}
							}
						}
					});
				}
			});
		}

		public void clearCache() {
			mCache.evictAll();
		}
	}
}
