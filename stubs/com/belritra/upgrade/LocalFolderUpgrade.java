/*
 * Replacement for the private module com.belritra.upgrade (not served by any registry):
 * the app's local download folder, the parser runtime folder and the choice of a new folder.
 */
package com.belritra.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import com.belritra.sixbuses.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalFolderUpgrade {

    /** Told when the user has chosen a new download folder. */
    public interface UpdateLocationListener {
        void onResetLocation(String path, boolean notify);
    }

    private static final LocalFolderUpgrade INSTANCE = new LocalFolderUpgrade();
    private static final String FOLDER_NAME = "SixBuses";
    private static final String PREFS = "local_folder_upgrade";
    private static final String KEY_LOCAL_DIR = "LOCAL_DIR";
    /** Files the parser runtime needs in getPyLocalDir(). */
    private static final String[] CONFIG_FILES = {"python3.zip", "cacert.pem"};

    private final List<UpdateLocationListener> listeners = new CopyOnWriteArrayList<>();
    private Context appContext;
    private String localDir;

    public static LocalFolderUpgrade Instance() {
        return INSTANCE;
    }

    /** Restores the saved folder; a folder that cannot be written falls back to the app's own one. */
    public void init(Activity activity) {
        appContext = activity.getApplicationContext();
        String saved = prefs().getString(KEY_LOCAL_DIR, null);
        localDir = saved != null ? saved : defaultDir();
        if (!writable(new File(localDir))) {
            File own = activity.getExternalFilesDir(null);
            localDir = (own != null ? own : activity.getFilesDir()).getAbsolutePath() + File.separator;
        }
    }

    /** The download folder, always ending with a separator. */
    public String getLocalDir() {
        if (localDir == null) {
            localDir = defaultDir();
        }
        return localDir;
    }

    private static String defaultDir() {
        return new File(Environment.getExternalStorageDirectory(), FOLDER_NAME).getAbsolutePath() + File.separator;
    }

    /** The parser runtime folder in the app's private files, ending with a separator. */
    public String getPyLocalDir() {
        File dir = new File(appContext.getFilesDir(), "python");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Whether the downloaded runtime files are all present in the runtime folder. */
    public boolean initConfigFiles() {
        for (String name : CONFIG_FILES) {
            File file = new File(getPyLocalDir(), name);
            if (!file.isFile() || file.length() == 0) {
                return false;
            }
        }
        return true;
    }

    /** Whether the named script is in the runtime folder, copying it from the app's assets if needed. */
    public boolean pyScript(Activity activity, String name) {
        File file = new File(getPyLocalDir(), name);
        if (file.isFile() && file.length() > 0) {
            return true;
        }
        try {
            InputStream in = activity.getAssets().open(name);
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
            return file.length() > 0;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    /**
     * Lets the user pick the download folder among the writable ones the device offers: the
     * current one, the app's external files folder, and the public Download and Music folders.
     * The choice is saved and the listeners get onResetLocation(path, notify).
     */
    public void setlectNewLocation(Activity activity, final boolean notify) {
        if (appContext == null) {
            appContext = activity.getApplicationContext();
        }
        final List<String> choices = new ArrayList<>();
        addChoice(choices, new File(getLocalDir()));
        File own = activity.getExternalFilesDir(null);
        if (own != null) {
            addChoice(choices, own);
        }
        addChoice(choices, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FOLDER_NAME));
        addChoice(choices, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), FOLDER_NAME));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.filemanager_choose_location)
                .setSingleChoiceItems(choices.toArray(new String[0]), choices.indexOf(getLocalDir()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setLocation(choices.get(which), notify);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void setListener(UpdateLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UpdateLocationListener listener) {
        listeners.remove(listener);
    }

    private void setLocation(String path, boolean notify) {
        localDir = path;
        prefs().edit().putString(KEY_LOCAL_DIR, path).apply();
        for (UpdateLocationListener listener : listeners) {
            listener.onResetLocation(path, notify);
        }
    }

    private static void addChoice(List<String> choices, File dir) {
        String path = dir.getAbsolutePath() + File.separator;
        if (!choices.contains(path) && writable(dir)) {
            choices.add(path);
        }
    }

    private static boolean writable(File dir) {
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
