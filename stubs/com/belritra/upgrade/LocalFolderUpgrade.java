/*
 * Replacement for the private module com.belritra.upgrade (not served by any registry):
 * the app's local download folder.
 */
package com.belritra.upgrade;

import android.os.Environment;

import java.io.File;

public class LocalFolderUpgrade {

    private static final LocalFolderUpgrade INSTANCE = new LocalFolderUpgrade();

    private String localDir;

    public static LocalFolderUpgrade Instance() {
        return INSTANCE;
    }

    /** The download folder, always ending with a separator. */
    public String getLocalDir() {
        if (localDir == null) {
            localDir = new File(Environment.getExternalStorageDirectory(), "SixBuses").getAbsolutePath() + File.separator;
        }
        return localDir;
    }
}
