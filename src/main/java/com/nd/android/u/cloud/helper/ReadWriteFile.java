/*
 * Reads a whole text file into one string and appends text to a file using java.io readers and
 * writers; read errors are printed, write errors are rethrown.
 */
package com.nd.android.u.cloud.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 
 *
 * @功能描述：读取文本帮助类
 *
 */
public class ReadWriteFile {

	private final static String TAG = "ReadWriteFile";

	/**
	 * Holds the reader of the latest readTxtFile call, closed before that call returns.
	 */
	public static BufferedReader bufread;

	/**
	 * 读取文本文件
	 * 
	 * @param file
	 *            读取的文本文件
	 * @return String 返回读取到的内容
	 */
	public static String readTxtFile(File file) {
		// Stays null for a missing or empty file; otherwise each line is followed by "\r\n"
		// whatever terminator it had.
		String readStr = null;
		try {
			FileReader fileread = new FileReader(file);
			bufread = new BufferedReader(fileread);
			try {
				String read;
				while ((read = bufread.readLine()) != null) {
					readStr = (readStr == null ? "" : readStr) + read + "\r\n";
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					bufread.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return readStr;
	}

	/**
	 * 写文本文件（追加）
	 * 
	 * @param file
	 *            写入的文本文件
	 * @param newStr
	 *            String 写入的内容
	 */
	public static void writeTxtFile(File file,String newStr) throws IOException {
		String filein = newStr + "\r\n"; // 新写入的行，换行
		// true opens the file in append mode; newStr is written as given, and an IOException is
		// rethrown after the writer is closed.
		FileWriter fw = new FileWriter(file, true);
		try {
			fw.write(newStr);
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(fw != null)
				fw.close();
		}
	}
}
