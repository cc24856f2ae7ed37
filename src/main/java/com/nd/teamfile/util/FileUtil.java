/*
 * Keeps shared files in a local cache folder named "teamfile" under the root that
 * AndroidFileContext picks. It also checks the free space there and copies files by streaming
 * them.
 */
package com.nd.teamfile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 共享文件的本地缓存
 */
public class FileUtil {
    private static final String CACHE_DIR = "teamfile";

    /** 缓存目录，不存在时创建 */
    public File prepareCacheDirectory(AndroidFileContext context) {
        File dir = new File(context.getCacheRoot(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 缓存目录所在存储的剩余空间是否放得下size字节 */
    public boolean checkStorage(AndroidFileContext context, long size) {
        // The test is strictly greater, so equal space counts as not enough: 100 bytes free with
        // size 100 gives false. Calling this also creates the cache directory.
        return prepareCacheDirectory(context).getUsableSpace() > size;
    }

    /** 复制文件，失败时不留下不完整的目标文件 */
    public void copy(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write error the partial destination is removed. The exception is
            // printed and not rethrown, so the call returns normally either way.
            dest.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
