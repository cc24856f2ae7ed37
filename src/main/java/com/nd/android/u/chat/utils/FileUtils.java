/*
 * Copies files with streams and adds an empty .nomedia marker to a folder.
 */
package com.nd.android.u.chat.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		// The nested try blocks close the input even when opening the output fails.
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int len;
				// Copies in 8 KB chunks until read reports the end of the stream.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 在目录下放一个 .nomedia，不让图库扫描
	 */
	public static void createNomedia(String dir) {
		File file = new File(dir, ".nomedia");
		// Only acts in a folder that exists and only once; if creation fails, the error is printed
		// and ignored.
		if (file.getParentFile().isDirectory() && !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
