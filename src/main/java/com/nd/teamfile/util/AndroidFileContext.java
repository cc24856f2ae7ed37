/*
 * Wraps an Android Context to pick the cache root that FileUtil builds on.
 */
package com.nd.teamfile.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件操作所在的Android环境：应用的缓存根目录(有外部存储时在外部存储上)
 */
public class AndroidFileContext {
    private Context mContext;

    public AndroidFileContext(Context context) {
        mContext = context;
    }

    public File getCacheRoot() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = mContext.getExternalCacheDir();
            // getExternalCacheDir can return null even when storage is mounted, so the internal
            // cache dir is the fallback in that case too.
            if (dir != null) {
                return dir;
            }
        }
        return mContext.getCacheDir();
    }
}
