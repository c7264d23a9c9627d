package com.belritra.sixbuses.db.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belritra.sixbuses.entity.RecordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stored records by kind (the "username" column): search words ("search"), visited sites
 * ("site", name and address) and the saved batch selection ("batch_download_record"). One
 * instance per name; its listeners hear about changes made through it and about changes to the
 * kind of the same name.
 */
public class RecordsDao {

    private static final String DB_NAME = "records.db";
    private static final Map<String, RecordsDao> INSTANCES = new HashMap<>();
    private static RecordHelper sHelper;
    private static Context sContext;

    private final List<NotifyDataChanged> mListeners = new CopyOnWriteArrayList<>();

    public static synchronized RecordsDao getInstance(Context context, String name) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper == null || sContext != app) {
            sContext = app;
            sHelper = new RecordHelper(app);
            INSTANCES.clear();
        }
        RecordsDao dao = INSTANCES.get(name);
        if (dao == null) {
            dao = new RecordsDao();
            INSTANCES.put(name, dao);
        }
        return dao;
    }

    private SQLiteDatabase db() {
        return sHelper.getWritableDatabase();
    }

    /**
     * Adds a record on top. An older record with the same word of the same kind is dropped, so
     * each word appears once. extra is stored with it.
     */
    public void addRecords(String keyWord, String url, String extra, String username) {
        db().delete("records", "keyWord = ? AND username = ?", new String[]{keyWord, username});
        ContentValues values = new ContentValues();
        values.put("keyWord", keyWord);
        values.put("url", url);
        values.put("extra", extra);
        values.put("username", username);
        values.put("time", System.currentTimeMillis());
        db().insert("records", null, values);
        notifyChanged(username);
    }

    /** Replaces the url of the record with this word of this kind, adding it when missing. */
    public void addOrRecords(String keyWord, String url, String username) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("time", System.currentTimeMillis());
        if (db().update("records", values, "keyWord = ? AND username = ?", new String[]{keyWord, username}) == 0) {
            values.put("keyWord", keyWord);
            values.put("username", username);
            db().insert("records", null, values);
        }
        notifyChanged(username);
    }

    /** Every record of the kind, the latest first. */
    public List<RecordBean> getRecordsList(String username) {
        return query(username, null);
    }

    /** The latest count records of the kind. */
    public List<RecordBean> getRecordsByNumber(String username, int count) {
        return query(username, String.valueOf(count));
    }

    public void deleteUsernameAllRecords(String username) {
        db().delete("records", "username = ?", new String[]{username});
        notifyChanged(username);
    }

    public void setNotifyDataChanged(NotifyDataChanged listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeNotifyDataChanged(NotifyDataChanged listener) {
        mListeners.remove(listener);
    }

    private void notifyChanged(String username) {
        for (NotifyDataChanged listener : mListeners) {
            listener.notifyDataChanged(username);
        }
        RecordsDao kind = INSTANCES.get(username);
        if (kind != null && kind != this) {
            for (NotifyDataChanged listener : kind.mListeners) {
                listener.notifyDataChanged(username);
            }
        }
    }

    private List<RecordBean> query(String username, String limit) {
        List<RecordBean> list = new ArrayList<>();
        try (Cursor c = db().query("records", new String[]{"keyWord", "url"}, "username = ?",
                new String[]{username}, null, null, "time DESC, id DESC", limit)) {
            while (c.moveToNext()) {
                list.add(new RecordBean(c.getString(0), c.getString(1)));
            }
        }
        return list;
    }

    public interface NotifyDataChanged {
        void notifyDataChanged(String table);
    }

    private static class RecordHelper extends SQLiteOpenHelper {

        RecordHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, keyWord TEXT,"
                    + " url TEXT, extra TEXT, username TEXT NOT NULL, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only schema so far.
        }
    }
}
