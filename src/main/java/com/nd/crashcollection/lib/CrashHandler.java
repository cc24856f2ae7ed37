/*
 * Records uncaught exceptions in the local crash table and then passes them on to the default
 * handler that was installed before. init must run with a context. It saves the existing default
 * handler, installs this singleton in its place and starts UploadCrashInfoService. When a thread
 * dies, uncaughtException builds a CrashInfo from the throwable and the device state, inserts it
 * through CrashInfoSQLiteHelper, and only then calls the saved handler.
 */
package com.nd.crashcollection.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 捕获未处理的异常：记入崩溃记录表，再交给系统原来的处理；启动时上传未上传的记录
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Context mContext;
    /**
     * Default handler from before init; when it is null, nothing runs after the record is written.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // Read before it is replaced, otherwise the previous handler would be lost and could not
        // be called.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        mContext.startService(new Intent(mContext, UploadCrashInfoService.class));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while building or storing the record is swallowed, so the previous handler
        // still gets the exception.
        try {
            new CrashInfoSQLiteHelper(mContext).insert(toCrashInfo(ex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private CrashInfo toCrashInfo(Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String stack = sw.toString();
        CrashInfo info = new CrashInfo();
        info.setCrashTime(System.currentTimeMillis());
        info.setAndroidSdk(Build.VERSION.SDK_INT);
        info.setAndroidRelease(Build.VERSION.RELEASE);
        info.setLanguage(Locale.getDefault().toString());
        info.setAppVersion(getAppVersion());
        info.setNetworkType(getNetworkType());
        info.setCrashType(ex.getClass().getName());
        info.setCrashInfo(stack);
        // The hash lets crashes with identical stacks be grouped; it is null when the digest
        // cannot be computed.
        info.setCrashStackMd5(md5(stack));
        return info;
    }

    private String getAppVersion() {
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            // Missing package info gives an empty version instead of failing the crash record.
            return "";
        }
    }

    private String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Gives the type name of the active network, for example WIFI, or "none" when there is no
        // active network or no connectivity service.
        return info == null ? "none" : info.getTypeName();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each digest byte is masked to 0..255 and printed as two lowercase hex digits, so -16
            // becomes 0xf0 and prints as "f0"; the result is 32 characters long.
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
