/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * schema checks used by the app's database upgrades.
 */
package com.kcode.lib.utils.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseUtils {

    public static boolean isTableExists(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table})) {
            return c.moveToFirst();
        }
    }

    public static boolean isColumnExists(SQLiteDatabase db, String table, String column) {
        // no rows for a table that does not exist
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            int name = c.getColumnIndex("name");
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(name))) {
                    return true;
                }
            }
        }
        return false;
    }
}
