/*
 * Checks DatebaseHelper's schema work at version 12 in two ways: creating a new file, and
 * upgrading a hand-built version 2 file that has only early library and playlist tables. Both
 * checks expect the same library column list and a single location row. IsDatabaseInited tells
 * which of the two paths ran.
 */
package com.belritra.sixbuses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.kcode.lib.utils.db.DataBaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatebaseHelperTest {

    /**
     * None of these columns exists in the hand-built version 2 library table, so the upgrade has
     * to add each one, just as creation makes them.
     */
    private static final String[] LIBRARY_COLUMNS = {"locationId", "createDate", "modifyDate", "mediaSource",
            "coverUrl", "duration", "videoUrl", "remoteMusicId", "quality", "videoQuality", "timeStamp",
            "checkedType", "checkedQuality", "bit", "live", "meta", "sniffDate"};

    /**
     * Expects a query that returns at least one row, such as count(*); try-with-resources closes
     * the cursor.
     */
    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void freshDatabaseHasEveryTableAndOneLocation() {
        Context ctx = RuntimeEnvironment.getApplication();
        DatebaseHelper helper = new DatebaseHelper(ctx, "fresh.db", null, 12);
        // getWritableDatabase on a new file name runs creation at version 12.
        SQLiteDatabase db = helper.getWritableDatabase();
        // True here because creation ran; the upgrade test expects false.
        assertTrue(helper.IsDatabaseInited());
        for (String t : new String[]{"library", "playlist", "location", "config", "play_history", "browser"}) {
            assertTrue(t, DataBaseUtils.isTableExists(db, t));
        }
        for (String c : LIBRARY_COLUMNS) {
            assertTrue(c, DataBaseUtils.isColumnExists(db, "library", c));
        }
        // Creation seeds one location and a CurLocationId config row.
        assertEquals(1, count(db, "select count(*) from location"));
        assertEquals(1, count(db, "select count(*) from config where param = 'CurLocationId'"));
        helper.close();
    }

    @Test
    public void oldDatabaseIsUpgradedToTheFullSchema() {
        Context ctx = RuntimeEnvironment.getApplication();
        String path = ctx.getDatabasePath("old.db").getPath();
        // openOrCreateDatabase needs the databases directory, which mkdirs makes if it is absent.
        ctx.getDatabasePath("old.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE library (fileId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, showname TEXT,"
                + " fliesize INTEGER, sourceUrl TEXT, format TEXT, medialocation INTEGER, state INTEGER)");
        old.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, fileId INTEGER NOT NULL,"
                + " type INTEGER NOT NULL)");
        old.execSQL("insert into library (showname, medialocation, state) values ('song', 0, 1)");
        // Version 2 makes the helper, opened at version 12, take the upgrade path instead of
        // creation.
        old.setVersion(2);
        old.close();

        DatebaseHelper helper = new DatebaseHelper(ctx, "old.db", null, 12);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertFalse(helper.IsDatabaseInited());
        for (String c : LIBRARY_COLUMNS) {
            assertTrue(c, DataBaseUtils.isColumnExists(db, "library", c));
        }
        assertTrue(DataBaseUtils.isColumnExists(db, "playlist", "date"));
        assertTrue(DataBaseUtils.isTableExists(db, "browser"));
        assertTrue(DataBaseUtils.isTableExists(db, "play_history"));
        // The existing row survives the upgrade and holds '' in the added quality column, since
        // the query matches quality = '' and so NULL would not count.
        assertEquals(1, count(db, "select count(*) from library where showname = 'song' and quality = ''"));
        // The upgrade also seeds the location table with one row.
        assertEquals(1, count(db, "select count(*) from location"));
        helper.close();
    }
}
