/*
 * Holds static helpers for file paths, MD5 hashing of files, and display text for dates and byte
 * sizes. The separator constants come from system properties, with "/" and ":" as defaults, and
 * getFilePathName splits on them. The size and date helpers build the short labels shown in file
 * lists.
 */
package com.nd.teamfile.util;

import android.text.format.DateFormat;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class Util {
    public static final char separatorChar = System.getProperty("file.separator", "/").charAt(0);
    public static final char pathSeparatorChar = System.getProperty("path.separator", ":").charAt(0);
    public static final String separator = String.valueOf(separatorChar);
    public static final String pathSeparator = String.valueOf(pathSeparatorChar);
    
    public static String md5Sum(String fileName) {
        String value = "";
        try {
            // Hashes the file by streaming every byte through a DigestInputStream; the empty read
            // loop exists only to feed the digest.
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(fileName);
            DigestInputStream dis = new DigestInputStream(is, algorithm);
            try {
                while (dis.read() != -1) {
                }
            } finally {
                dis.close();
            }
            // Signum 1 makes the 16 digest bytes read as a positive number, so the hex text has no
            // minus sign.
            value = new BigInteger(1, algorithm.digest()).toString(16);
            // BigInteger drops leading zero hex digits. A shorter result is padded back to 32. On
            // any failure the method returns "".
            value = String.format("%32s", value).replace(' ', '0');
            return value;
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the text after the last separator, so "/a/b/c.txt" gives "c.txt"; a name with no
     * separator comes back whole.
     */
    public static String getFilePathName(String fileName) {
        int i = fileName.lastIndexOf(separator);
        return (i >= 0) ? fileName.substring(i + 1, fileName.length()) : fileName;
    }

    public static String formateMillisTime(long millis) {
        // 创建年份早于当前年份时格式化成 yyyy-MM-dd，否则只显示 MM-dd
        Calendar nowCalendar = Calendar.getInstance();
        int currentYear = nowCalendar.get(Calendar.YEAR);

        Calendar createCalendar = Calendar.getInstance();
        createCalendar.setTimeInMillis(millis);
        int createYear = createCalendar.get(Calendar.YEAR);

        // Only earlier years show the year: on a current year of 2024, a 2023 time gives
        // "2023-05-01" while a 2024 or later time gives "05-01".
        if (currentYear > createYear) {
            return DateFormat.format("yyyy-MM-dd", millis).toString();
        } else {
            return DateFormat.format("MM-dd", millis).toString();
        }

    }

    public static String formateEpochTime(long epochTime) {
        // Takes seconds since the epoch, so 1700000000 becomes 1700000000000 ms.
        return formateMillisTime(epochTime * 1000);
    }
    
    private static final long GB_SIZE = 1024 * 1024 * 1024;
    private static final long MB_SIZE = 1024 * 1024;
    private static final long KB_SIZE = 1024;

    public static String getSize(long size) {
        String value;
        if (size >= GB_SIZE) {
            float gbSize = (float) size / (float) GB_SIZE;
            value = String.format("%.1fGB", gbSize);
        } else if (size >= MB_SIZE) {
            float mbSize = (float) size / (float) MB_SIZE;
            value = String.format("%.1fMB", mbSize);
        } else if (size >= KB_SIZE) {
            float kbSize = (float) size / (float) KB_SIZE;
            value = String.format("%.1fKB", kbSize);
        } else {
            value = size + "byte";
        }
        // Each unit branch keeps one decimal place and a trailing ".0" is then dropped: 2048 gives
        // "2.0KB" then "2KB", 1536 stays "1.5KB", and 500 gives "500byte".
        return value.replace(".0", "");
    }
    
}
