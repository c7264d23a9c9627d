/*
 * Creates and migrates the app's SQLite schema of library, playlist, location, config,
 * play_history and browser tables. On a fresh install onCreate builds every table from the full
 * CREATE statements and seeds a location row and a CurLocationId config row. On upgrade, onUpgrade
 * runs a chain of step methods chosen by the target version alone. Each step checks DataBaseUtils
 * for a table or column before adding it, so steps can run more than once without duplicate-column
 * errors.
 */
package com.belritra.sixbuses;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belritra.upgrade.LocalFolderUpgrade;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.db.DataBaseUtils;

public class DatebaseHelper extends SQLiteOpenHelper {

	/**
	 * This statement already holds every column that the ALTER_LIBRARY steps add, so a new
	 * database needs no migration; a new library column must be added both here and in an upgrade
	 * step.
	 */
	private static final String CREATE_LIBRARY = "CREATE TABLE library ("
			+ "fileId  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "showname  TEXT," + "fliesize  INTEGER," + "sourceUrl  TEXT,"
			+ "format  TEXT," + "medialocation  INTEGER," + "state  INTEGER,"
			+ "bit  INTEGER," + "live INTEGER,"
			+ "locationId INTEGER default 1 not null," + "createDate  TEXT,"
			+ "modifyDate  TEXT," + "mediaSource  TEXT," + "coverUrl TEXT,"
			+ "videoUrl TEXT," + "duration  TEXT,"
			+ "quality  TEXT default 'low'," + "videoQuality  TEXT default ''," +
			"remoteMusicId  TEXT," + "timeStamp INTEGER default 0," +
			"checkedType TEXT," + "checkedQuality TEXT," + "meta TEXT," +
			"relativepath  TEXT," + "sniffDate TEXT" + ")";

	/**
	 * The date default is the System.currentTimeMillis() value taken when this class loaded,
	 * written into the SQL text as a constant, not the time of each insert.
	 */
	private static final String CREATE_PLAYLIST = "CREATE TABLE playlist ("
			+ "id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "fileId  INTEGER NOT NULL,"
			+ "date  INTEGER default "+ System.currentTimeMillis()+","
			+ "type  INTEGER NOT NULL" + ")";
	
	/**
	 * Existing playlist rows get that same load-time millisecond value when the column is added.
	 */
	private static final String ALTER_PLAYLIST_DATE = "alter table playlist add date INTEGER default "
			+ System.currentTimeMillis();

	private static final String CREATE_LOCALTION = "CREATE TABLE location ( "
			+ "id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "path  TEXT NOT NULL)";
	
	private static final String CREATE_CONFIG = "CREATE TABLE config ( "
			+ "id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "param  TEXT NOT NULL, " + "value  TEXT NOT NULL)";

	/**
	 * Existing library rows are pointed at location id 1.
	 */
	private static final String ALTER_LIBRARY_1 = "alter table library add locationId INTEGER default 1 not null";

	private static final String ALTER_LIBRARY_2 = "alter table library add createDate TEXT";

	private static final String ALTER_LIBRARY_3 = "alter table library add modifyDate TEXT";

	private static final String ALTER_LIBRARY_4 = "alter table library add mediaSource TEXT";

	private static final String CREATE_PLAY_HISTORY = "CREATE TABLE play_history "
			+ "(" + "id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "fileId INTEGER NOT NULL" + ")";

	private static final String ALTER_LIBRARY_5 = "alter table library add coverUrl TEXT";
	private static final String ALTER_LIBRARY_6 = "alter table library add duration TEXT";
	private static final String ALTER_LIBRARY_7 = "alter table library add videoUrl TEXT";

	private static final String ALTER_LIBRARY_8 = "alter table library add remoteMusicId TEXT";

	private static final String ALTER_LIBRARY_9 = "alter table library add quality TEXT";
	
	private static final String ALTER_LIBRARY_10 = "alter table library add videoQuality TEXT default ''";

	private static final String ALTER_LIBRARY_11 = "alter table library add timeStamp INTEGER default 0";

	private static final String ALTER_LIBRARY_12 = "alter table library add checkedType text";

	private static final String ALTER_LIBRARY_13 = "alter table library add checkedQuality text";

	private static final String ALTER_LIBRARY_14 = "alter table library add bit INTEGER";

	private static final String ALTER_LIBRARY_15= "alter table library add live INTEGER";
	
	private static final String ALTER_LIBRARY_16 = "alter table library add meta TEXT";
	/**
	 * SQLite accepts ADD with or without the COLUMN keyword, so this form behaves like the others.
	 */
	private static final String ALTER_LIBRARY_17 = "alter table library add column sniffDate text";

	private static final String CREATE_BROWSER = "CREATE TABLE browser ("
			+ "id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "title  TEXT,"
			+ "sourceUrl  TEXT,"
			+ "coverUrl  TEXT,"
			+ "type  INTEGER,"
			+ "state  INTEGER default 1,"
			+ "date INTEGER"
			+ ")";

	/**
	 * Only onCreate sets this, so it stays false when the database already existed or was only
	 * upgraded; the flag lives on this helper instance and is not stored.
	 */
	private boolean mIsDatabaseInited = false;

	public DatebaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every table is created before initLocationTable runs, because that method inserts into
		// location and config.
		db.execSQL(CREATE_LIBRARY);
		db.execSQL(CREATE_PLAYLIST);
		db.execSQL(CREATE_LOCALTION);
		db.execSQL(CREATE_CONFIG);
		db.execSQL(CREATE_PLAY_HISTORY);
		db.execSQL(CREATE_BROWSER);
		initLocationTable(db);
		mIsDatabaseInited = true;
		L.e(getClass().getSimpleName(), "onCreate");
	}

	/**
	 * oldVersion is only logged; newVersion alone picks the steps. For example, any upgrade to 12
	 * runs every step, and steps already applied are skipped column by column. Versions not listed
	 * here, such as 1, 2 or anything above 12, change nothing. Every listed case calls
	 * initLocationTable, so each upgrade appends one more location row and one more CurLocationId
	 * config row instead of replacing them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		L.e("onUpgrade", "new version -->" + newVersion + "\told version"
				+ oldVersion);
		switch (newVersion) {
		case 3:
			initVersionOlder350(db);
			initLocationTable(db);
			break;
		case 4:
			initVersion361(db);
			initLocationTable(db);
			break;
		case 5:
			initVersion371(db);
			initLocationTable(db);
			break;
		case 6:
			initVersion380(db);
			initLocationTable(db);
			break;
		case 7:
			initVersionOlder350(db);
			initVersion361(db);
			initVersion371(db);
			initVersion380(db);
			initVersion381(db);
			initLocationTable(db);
			break;
		case 8:
			initVersionOlder350(db);
			initVersion361(db);
			initVersion371(db);
			initVersion380(db);
			initVersion381(db);
			initVersion400(db);
			initLocationTable(db);
			break;
		case 9:
			initVersionOlder350(db);
			initVersion361(db);
			initVersion371(db);
			initVersion380(db);
			initVersion381(db);
			initVersion400(db);
			initVersion414(db);
			initLocationTable(db);
			break;
		case 10:
			initVersionOlder350(db);
			initVersion361(db);
			initVersion371(db);
			initVersion380(db);
			initVersion381(db);
			initVersion400(db);
			initVersion414(db);
			initLocationTable(db);
			break;
		case 11:
			initVersionOlder350(db);
			initVersion361(db);
			initVersion371(db);
			initVersion380(db);
			initVersion381(db);
			initVersion400(db);
			initVersion414(db);
			initVersion417(db);
			initLocationTable(db);
			break;
		case 12:
			initVersionOlder350(db);
			initVersion361(db);
			initVersion371(db);
			initVersion380(db);
			initVersion381(db);
			initVersion400(db);
			initVersion414(db);
			initVersion417(db);
			initLocationTable(db);
			initVersion418(db);
			break;
		default:
			break;
		}
	}
	/**
	 * location and config must exist before initLocationTable runs later in the same case.
	 */
	private void initVersionOlder350(SQLiteDatabase db) {
		if (!DataBaseUtils.isTableExists(db, "location")) {
			db.execSQL(CREATE_LOCALTION);
		}
		if (!DataBaseUtils.isTableExists(db, "config")) {
			db.execSQL(CREATE_CONFIG);
		}
		if (!DataBaseUtils.isColumnExists(db, "library", "locationId")) {
			db.execSQL(ALTER_LIBRARY_1);
		}
	}

	private void initVersion361(SQLiteDatabase db) {
		if (!DataBaseUtils.isColumnExists(db, "library", "createDate")) {
			db.execSQL(ALTER_LIBRARY_2);
		}
		if (!DataBaseUtils.isColumnExists(db, "library", "modifyDate")) {
			db.execSQL(ALTER_LIBRARY_3);
		}
		if (!DataBaseUtils.isColumnExists(db, "library", "mediaSource")) {
			db.execSQL(ALTER_LIBRARY_4);
		}
	}

	private void initVersion371(SQLiteDatabase db) {
		if (!DataBaseUtils.isTableExists(db, "play_history")) {
			db.execSQL(CREATE_PLAY_HISTORY);
		}
		if (!DataBaseUtils.isColumnExists(db, "library", "coverUrl")) {
			db.execSQL(ALTER_LIBRARY_5);
		}
		if (!DataBaseUtils.isColumnExists(db, "library", "duration")) {
			db.execSQL(ALTER_LIBRARY_6);
		}
		if (!DataBaseUtils.isColumnExists(db, "library", "videoUrl")) {
			db.execSQL(ALTER_LIBRARY_7);
		}
	}

	private void initVersion380(SQLiteDatabase db) {
		if (!DataBaseUtils.isColumnExists(db, "library", "remoteMusicId")) {
			db.execSQL(ALTER_LIBRARY_8);
		}
		if (!DataBaseUtils.isColumnExists(db, "library", "quality")) {
			db.execSQL(ALTER_LIBRARY_9);
		}
	}
	
	private void initVersion381(SQLiteDatabase db) {
		if (!DataBaseUtils.isColumnExists(db, "library", "videoQuality")) {
			db.execSQL(ALTER_LIBRARY_10);
		}
		// This runs without a guard on every upgrade that reaches this step (targets 7 to 12). It
		// blanks quality again for all rows whose medialocation is 0, including rows written since
		// the last upgrade.
		db.execSQL("update library set quality = '' where medialocation = 0 ");
	}

	private void initVersion400(SQLiteDatabase db) {
		if (!DataBaseUtils.isColumnExists(db, "library", "timeStamp")) {
			db.execSQL(ALTER_LIBRARY_11);
		}
		if (!DataBaseUtils.isColumnExists(db, "library", "checkedType")) {
			db.execSQL(ALTER_LIBRARY_12);
		}
		if (!DataBaseUtils.isColumnExists(db, "library", "checkedQuality")) {
			db.execSQL(ALTER_LIBRARY_13);
		}
		// Uses ALTER_PLAYLIST_DATE, whose default is the fixed load-time value described above.
		if (!DataBaseUtils.isColumnExists(db, "playlist", "date")) {
			db.execSQL(ALTER_PLAYLIST_DATE);
		}
		if (!DataBaseUtils.isTableExists(db, "browser")) {
			db.execSQL(CREATE_BROWSER);
		}
	}

	private void initVersion414(SQLiteDatabase db) {
		if (!DataBaseUtils.isColumnExists(db, "library", "bit")) {
			db.execSQL(ALTER_LIBRARY_14);
		}
		if (!DataBaseUtils.isColumnExists(db, "library", "live")) {
			db.execSQL(ALTER_LIBRARY_15);
		}
	}

	private void initVersion417(SQLiteDatabase db) {
		if (!DataBaseUtils.isColumnExists(db, "library", "meta")) {
			db.execSQL(ALTER_LIBRARY_16);
		}
	}

	private void initVersion418(SQLiteDatabase db) {
		if (!DataBaseUtils.isColumnExists(db, "library", "sniffDate")) {
			db.execSQL(ALTER_LIBRARY_17);
		}
	}

	/**
	 * SQLiteOpenHelper's default onDowngrade throws; this override only logs, so opening with a
	 * lower version keeps the newer schema as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		L.e("onDowngrade", "new version -->" + newVersion + "\told version"
				+ oldVersion);
	}

	public boolean IsDatabaseInited() {
		return mIsDatabaseInited;
	}

	/**
	 * Stores the current local folder as a new location row, then records that row's id as
	 * CurLocationId in config. For example, the first insert into an empty table gets id 1, so
	 * config stores '1', which matches the library locationId default. db.insert returns -1 on
	 * failure, and '-1' would then be stored.
	 */
	public void initLocationTable(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("path", LocalFolderUpgrade.Instance().getLocalDir());
		int locationId = (int) db.insert("location", null, values);
		db.execSQL(String.format(
				"insert into config(param, value) values('CurLocationId', '%d')",
				locationId));
	}

}
