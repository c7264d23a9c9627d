/*
 * Replacement for the private module com.belritra.filemanager (not served by any registry):
 * the file helpers the app calls.
 */
package com.belritra.filemanager.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.belritra.sixbuses.LinkApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    /** Copies the named asset into the cache folder once and returns the copy. */
    public static File getAssetsCacheFile(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        try {
            InputStream in = context.getAssets().open(name);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            file.delete();
        }
        return file;
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** A file with content. */
    public static boolean fileExists(String path) {
        return isFile(path) && new File(path).length() > 0;
    }

    public static long getFileSize(File file) {
        return file.isFile() ? file.length() : 0;
    }

    /** Lets the media store index a saved file so gallery and music apps see it. */
    public static void addAndUpdate2SystemStorage(String path) {
        if (isFile(path)) {
            MediaScannerConnection.scanFile(LinkApplication.getApplication(), new String[]{path}, null, null);
        }
    }

    /** Deletes what the folder holds, and the folder itself when deleteSelf is set. */
    public static void deleteFile(String path, boolean deleteSelf) {
        if (!TextUtils.isEmpty(path)) {
            delete(new File(path), deleteSelf);
        }
    }

    /** Total size of the folder's files, e.g. "12.5 MB"; "" when it holds nothing (the caller shows no cache). */
    public static String getFolderSizeString(String path) {
        long bytes = TextUtils.isEmpty(path) ? 0 : size(new File(path));
        if (bytes == 0) {
            return "";
        }
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }
}
