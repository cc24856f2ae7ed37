/*
 * Takes a file's extension once, at construction, and then maps it two ways: to a drawable icon
 * through fixed groups of extensions, and to a view Intent through the system MIME table. Both
 * lookups read only mPath and mExt, which never change after the constructor.
 */
package com.nd.teamfile.sdk.type;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.nd.android.u.oap.sass.R;

import java.io.File;
import java.util.Locale;

/**
 * 按扩展名区分文件类型：图标，及打开文件的Intent
 */
public class FileType {
    private String mPath;
    private String mExt;

    public FileType(File file) {
        this(file.getPath());
    }

    public FileType(String path) {
        mPath = path;
        int dot = path.lastIndexOf('.');
        // The extension is everything after the last dot, lower-cased with Locale.US so that
        // "Report.DOCX" gives "docx" under any device locale. A path with no dot gives "". A dot
        // in a folder name also counts, so "a.b/c" gives "b/c".
        mExt = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    public int getSourceId() {
        if (is("doc", "docx", "wps")) {
            return R.drawable.word;
        } else if (is("xls", "xlsx", "et")) {
            return R.drawable.excel;
        } else if (is("ppt", "pptx", "dps")) {
            return R.drawable.ppt;
        } else if (is("pdf")) {
            return R.drawable.pdf;
        } else if (is("txt", "log")) {
            return R.drawable.txt;
        } else if (is("zip", "rar", "7z", "gz")) {
            return R.drawable.zip;
        } else if (is("jpg", "jpeg", "png", "gif", "bmp")) {
            return R.drawable.photo;
        } else if (is("mp3", "wav", "amr", "wma", "aac")) {
            return R.drawable.music;
        } else if (is("apk")) {
            return R.drawable.app;
        }
        // Unknown and empty extensions fall through to the generic file icon.
        return R.drawable.file;
    }

    /** 系统能识别类型时返回查看该文件的Intent，否则返回null */
    public Intent getIntent() {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mExt);
        if (mime == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(mPath)), mime);
        // NEW_TASK lets the Intent be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private boolean is(String... exts) {
        for (String e : exts) {
            // This is an exact match against the already lower-cased extension, so every listed
            // extension must be written in lower case.
            if (e.equals(mExt)) {
                return true;
            }
        }
        return false;
    }
}
