package com.belritra.sixbuses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belritra.sixbuses.entity.BrowserItem;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.upgrade.LocalFolderUpgrade;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's access to its SQLite database (schema in DatebaseHelper): the library of downloads,
 * the music playlist, the download folders and the browser bookmarks and history.
 * <p>
 * Library rows: state is one of the STATE_ values, medialocation holds the media type
 * (MEDIA_AUDIO, MEDIA_VIDEO, or MEDIA_UNKNOWN for a sniffed link not parsed yet), the file is
 * location(locationId).path + relativepath, sourceUrl/videoUrl are the stream addresses,
 * mediaSource the page the media came from, createDate/modifyDate "yyyy-MM-dd HH:mm:ss",
 * timeStamp the time in ms the download finished (or was added), sniffDate the ms a sniffed
 * link was added.
 */
public class DataBaseManager {

    public static final String DB_NAME = "sixbuses.db";
    public static final int DB_VERSION = 12;

    /** Queued or running; the Library badge counts these. */
    public static final int STATE_DOWNLOADING = 0;
    public static final int STATE_FINISHED = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_PAUSED = 3;

    public static final int MEDIA_UNKNOWN = 0;
    public static final int MEDIA_AUDIO = 1;
    public static final int MEDIA_VIDEO = 2;
    /** Any media type (the value of MidLayoutViewPlus.fLibrary_view). */
    public static final int MEDIA_ALL = 4;

    public static final int BROWSER_BOOKMARK = 1;
    public static final int BROWSER_HISTORY = 2;

    private static final int PLAYLIST_MUSIC = 1;

    private static final String LIBRARY_COLUMNS = "l.fileId, l.showname, l.fliesize, l.sourceUrl, l.format,"
            + " l.medialocation, l.state, l.bit, l.live, l.locationId, l.createDate, l.modifyDate, l.mediaSource,"
            + " l.coverUrl, l.videoUrl, l.duration, l.quality, l.videoQuality, l.remoteMusicId, l.timeStamp,"
            + " l.checkedType, l.checkedQuality, l.meta, l.relativepath, l.sniffDate, c.path";
    private static final String LIBRARY_FROM = " FROM library l LEFT JOIN location c ON l.locationId = c.id";

    private static DataBaseManager sInstance;

    private final Context mContext;
    private final DatebaseHelper mHelper;
    private final List<BrowserListener> mBrowserListeners = new CopyOnWriteArrayList<>();
    private final List<PlaylistListener> mPlaylistListeners = new CopyOnWriteArrayList<>();
    private final List<LibraryListener> mLibraryListeners = new CopyOnWriteArrayList<>();

    private DataBaseManager(Context context) {
        mContext = context;
        mHelper = new DatebaseHelper(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DataBaseManager Instance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DataBaseManager(app);
        }
        return sInstance;
    }

    private SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- download folders ----

    /**
     * The current download folder. It follows LocalFolderUpgrade: a changed folder is recorded
     * as a new location and becomes the current one (config CurLocationId).
     */
    public String getBackUpLocation() {
        String dir = LocalFolderUpgrade.Instance().getLocalDir();
        int id = getLocationId(dir);
        ContentValues values = new ContentValues();
        values.put("value", String.valueOf(id));
        if (db().update("config", values, "param = ?", new String[]{"CurLocationId"}) == 0) {
            values.put("param", "CurLocationId");
            db().insert("config", null, values);
        }
        return dir;
    }

    /** The id of the location row for this folder, added when missing. */
    public int getLocationId(String path) {
        try (Cursor c = db().query("location", new String[]{"id"}, "path = ?", new String[]{path},
                null, null, "id")) {
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("path", path);
        return (int) db().insert("location", null, values);
    }

    // ---- library ----

    /**
     * Adds a download task (or file) row and returns its file id, which is also set on the item.
     * An item without a location id is put in the folder of getLocationDir() or the current one.
     */
    public int addLibraryItem(LibraryFileItem item) {
        if (item.getLocationId() <= 0) {
            item.setLocationId(getLocationId(TextUtils.isEmpty(item.getLocationDir())
                    ? getBackUpLocation() : item.getLocationDir()));
        }
        if (TextUtils.isEmpty(item.getCreateDate())) {
            item.setCreateDate(now());
        }
        if (item.getTimeStamp() == 0) {
            item.setTimeStamp(System.currentTimeMillis());
        }
        int id = (int) db().insert("library", null, toValues(item));
        item.setId(id);
        item.setLocationDir(getLocationPath(item.getLocationId()));
        return id;
    }

    /** Writes every column of the item's row (found by its id). */
    public void updateLibraryItem(LibraryFileItem item) {
        item.setModifyDate(now());
        db().update("library", toValues(item), "fileId = ?", new String[]{String.valueOf(item.getId())});
    }

    /**
     * Sets a task's state. Finishing stamps timeStamp with the finishing time, so the library
     * lists it first.
     */
    public void updateLibraryState(int fileId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("modifyDate", now());
        if (state == STATE_FINISHED) {
            values.put("timeStamp", System.currentTimeMillis());
        }
        db().update("library", values, "fileId = ?", new String[]{String.valueOf(fileId)});
    }

    public LibraryFileItem getLibraryItem(int fileId) {
        List<LibraryFileItem> list = queryLibrary("l.fileId = ?", new String[]{String.valueOf(fileId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Unfinished tasks (downloading, paused, failed), oldest first: the download queue. */
    public List<LibraryFileItem> getDownloadingItems() {
        return queryLibrary("l.state <> ? ORDER BY l.fileId", new String[]{String.valueOf(STATE_FINISHED)});
    }

    /** Finished files of one media type (or MEDIA_ALL), newest first. */
    public List<LibraryFileItem> getFinishedItems(int media) {
        if (media == MEDIA_AUDIO || media == MEDIA_VIDEO) {
            return queryLibrary("l.state = ? AND l.medialocation = ? ORDER BY l.timeStamp DESC",
                    new String[]{String.valueOf(STATE_FINISHED), String.valueOf(media)});
        }
        return queryLibrary("l.state = ? ORDER BY l.timeStamp DESC", new String[]{String.valueOf(STATE_FINISHED)});
    }

    /** Removes a row together with its playlist and play history entries; the file stays. */
    public void removeLibraryItem(int fileId) {
        String[] args = {String.valueOf(fileId)};
        db().delete("playlist", "fileId = ?", args);
        db().delete("play_history", "fileId = ?", args);
        db().delete("library", "fileId = ?", args);
    }

    public int countLibraryItem(int state) {
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM library WHERE state = ?",
                new String[]{String.valueOf(state)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * Queues a link caught from the clipboard. The row has no media type yet: the downloader
     * parses mediaSource and applies checkedType / checkedQuality. Library listeners are told.
     */
    public void addSniffDownload(LibraryFileItem item) {
        item.setState(STATE_DOWNLOADING);
        item.setDownloadedFileType(MEDIA_UNKNOWN);
        if (item.getSniffDBCreateTime() == 0) {
            item.setSniffDBCreateTime(System.currentTimeMillis());
        }
        addLibraryItem(item);
        for (LibraryListener listener : mLibraryListeners) {
            listener.onNewLibraryItem(item);
        }
    }

    /**
     * Rows of one media type (or MEDIA_ALL), all states unless finishedOnly.
     */
    public List<LibraryItem> getAllLibraryItems(int media, boolean finishedOnly) {
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<>();
        if (media == MEDIA_AUDIO || media == MEDIA_VIDEO) {
            where.append(" AND l.medialocation = ?");
            args.add(String.valueOf(media));
        }
        if (finishedOnly) {
            where.append(" AND l.state = ?");
            args.add(String.valueOf(STATE_FINISHED));
        }
        List<LibraryItem> items = new ArrayList<>();
        for (LibraryFileItem f : queryLibrary(where + " ORDER BY l.fileId", args.toArray(new String[0]))) {
            LibraryItem item = new LibraryItem();
            item.mFileId = f.getId();
            item.mShowname = f.getFileName();
            item.mFormat = f.getFormat();
            item.mMediaLocation = f.getDownloadedFileType();
            item.mState = f.getState();
            item.mCreateDate = f.getCreateDate();
            item.mTimeStamp = f.getTimeStamp();
            item.mPath = f.getFileAbsolutePath();
            items.add(item);
        }
        return items;
    }

    /**
     * Gives rows from before timeStamp existed a time stamp: their createDate, else the file's
     * modification time, else now. The listener is called when all are written.
     */
    public void updateTimeStamp(List<LibraryItem> items, VersionAdaptListener listener) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (LibraryItem item : items) {
            long time = 0;
            if (!TextUtils.isEmpty(item.mCreateDate)) {
                try {
                    time = format.parse(item.mCreateDate).getTime();
                } catch (ParseException e) {
                    time = 0;
                }
            }
            if (time == 0 && item.mPath != null) {
                time = new File(item.mPath).lastModified();
            }
            if (time == 0) {
                time = System.currentTimeMillis();
            }
            item.mTimeStamp = time;
            ContentValues values = new ContentValues();
            values.put("timeStamp", time);
            db().update("library", values, "fileId = ?", new String[]{String.valueOf(item.mFileId)});
        }
        if (listener != null) {
            listener.onVersionAdapt();
        }
    }

    public void updateToCoverUrl(int fileId, String coverUrl) {
        ContentValues values = new ContentValues();
        values.put("coverUrl", coverUrl);
        db().update("library", values, "fileId = ?", new String[]{String.valueOf(fileId)});
    }

    public void addLibraryListener(LibraryListener listener) {
        if (!mLibraryListeners.contains(listener)) {
            mLibraryListeners.add(listener);
        }
    }

    public void removeLibraryListener(LibraryListener listener) {
        mLibraryListeners.remove(listener);
    }

    private String getLocationPath(int locationId) {
        try (Cursor c = db().query("location", new String[]{"path"}, "id = ?",
                new String[]{String.valueOf(locationId)}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private ContentValues toValues(LibraryFileItem item) {
        ContentValues v = new ContentValues();
        v.put("showname", item.getFileName());
        v.put("fliesize", item.getFileSize());
        v.put("sourceUrl", item.getSourceUrl());
        v.put("format", item.getFormat());
        v.put("medialocation", item.getDownloadedFileType());
        v.put("state", item.getState());
        v.put("bit", item.getBit());
        v.put("live", item.getLive());
        v.put("locationId", item.getLocationId());
        v.put("createDate", item.getCreateDate());
        v.put("modifyDate", item.getModifyDate());
        v.put("mediaSource", item.getMediaSource());
        v.put("coverUrl", item.getCoverUrl());
        v.put("videoUrl", item.getVideoUrl());
        v.put("duration", item.getDuration());
        v.put("quality", item.getQuality() == null ? "" : item.getQuality());
        v.put("videoQuality", item.getVideoQuality() == null ? "" : item.getVideoQuality());
        v.put("remoteMusicId", item.getRemoteMusicId());
        v.put("timeStamp", item.getTimeStamp());
        v.put("checkedType", item.getCheckedType());
        v.put("checkedQuality", item.getCheckedQuality());
        v.put("meta", item.getMeta());
        v.put("relativepath", item.getRelativePath());
        v.put("sniffDate", item.getSniffDBCreateTime() == 0 ? null : String.valueOf(item.getSniffDBCreateTime()));
        return v;
    }

    private List<LibraryFileItem> queryLibrary(String where, String[] args) {
        List<LibraryFileItem> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT " + LIBRARY_COLUMNS + LIBRARY_FROM + " WHERE " + where, args)) {
            while (c.moveToNext()) {
                LibraryFileItem f = new LibraryFileItem(c.getString(3));
                f.setId(c.getInt(0));
                f.setFileName(c.getString(1));
                f.setFileSize(c.getLong(2));
                f.setFormat(c.getString(4));
                f.setDownloadedFileType(c.getInt(5));
                f.setState(c.getInt(6));
                f.setBit(c.getInt(7));
                f.setLive(c.getInt(8));
                f.setLocationId(c.getInt(9));
                f.setCreateDate(c.getString(10));
                f.setModifyDate(c.getString(11));
                f.setMediaSource(c.getString(12));
                f.setCoverUrl(c.getString(13));
                f.setVideoUrl(c.getString(14));
                f.setDuration(c.getString(15));
                f.setQuality(c.getString(16));
                f.setVideoQuality(c.getString(17));
                f.setRemoteMusicId(c.getString(18));
                f.setTimeStamp(c.getLong(19));
                f.setCheckedType(c.getString(20));
                f.setCheckedQuality(c.getString(21));
                f.setMeta(c.getString(22));
                f.setRelativePath(c.getString(23));
                String sniff = c.getString(24);
                f.setSniffDBCreateTime(TextUtils.isEmpty(sniff) || !TextUtils.isDigitsOnly(sniff) ? 0 : Long.parseLong(sniff));
                f.setLocationDir(c.getString(25));
                list.add(f);
            }
        }
        return list;
    }

    // ---- music playlist ----

    /**
     * Puts the file in the playlist (once) and hands its entry to the listener to be played;
     * registered playlist listeners get it as not playing. A file the library does not know is
     * added to it as a finished audio file.
     */
    public void addToMusicPlaylist(String filePath, PlaylistListener listener) {
        PlaylistItem item = getPlaylistItem(addToPlaylist(findOrAddFile(filePath)));
        if (item == null) {
            return;
        }
        if (listener != null) {
            listener.onNewPlaylistItem(item, true);
        }
        for (PlaylistListener l : mPlaylistListeners) {
            if (l != listener) {
                l.onNewPlaylistItem(item, false);
            }
        }
    }

    /** Puts the library files in the playlist and hands them, in this order, to the listener. */
    public void playAll(List<Integer> fileIds, PlaylistListener listener) {
        List<PlaylistItem> items = new ArrayList<>();
        for (Integer fileId : fileIds) {
            if (getLibraryItem(fileId) != null) {
                PlaylistItem item = getPlaylistItem(addToPlaylist(fileId));
                if (item != null) {
                    items.add(item);
                }
            }
        }
        listener.onPlayAll(items);
    }

    /** The playlist in the order the entries were added. */
    public List<PlaylistItem> getPlaylistItems() {
        return queryPlaylist("p.type = ? ORDER BY p.id", new String[]{String.valueOf(PLAYLIST_MUSIC)});
    }

    public void removeFromPlaylist(int playlistId, boolean playNext) {
        db().delete("playlist", "id = ?", new String[]{String.valueOf(playlistId)});
        for (PlaylistListener l : mPlaylistListeners) {
            l.onRemovePlaylistItem(playlistId, playNext);
        }
    }

    public void addPlayListListener(PlaylistListener listener) {
        if (!mPlaylistListeners.contains(listener)) {
            mPlaylistListeners.add(listener);
        }
    }

    public void removePlayListListener(PlaylistListener listener) {
        mPlaylistListeners.remove(listener);
    }

    private int findOrAddFile(String filePath) {
        try (Cursor c = db().rawQuery("SELECT l.fileId" + LIBRARY_FROM
                + " WHERE c.path || l.relativepath = ? OR c.path || l.showname || '.' || l.format = ?"
                + " ORDER BY l.fileId", new String[]{filePath, filePath})) {
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        }
        File file = new File(filePath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        LibraryFileItem item = new LibraryFileItem();
        item.setFileName(dot > 0 ? name.substring(0, dot) : name);
        item.setFormat(dot > 0 ? name.substring(dot + 1) : "");
        item.setFileSize(file.length());
        item.setRelativePath(name);
        item.setLocationDir(file.getParent() + File.separator);
        item.setDownloadedFileType(MEDIA_AUDIO);
        item.setState(STATE_FINISHED);
        return addLibraryItem(item);
    }

    /** Returns the playlist id of the file, adding the entry when missing. */
    private int addToPlaylist(int fileId) {
        try (Cursor c = db().query("playlist", new String[]{"id"}, "fileId = ? AND type = ?",
                new String[]{String.valueOf(fileId), String.valueOf(PLAYLIST_MUSIC)}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("fileId", fileId);
        values.put("date", System.currentTimeMillis());
        values.put("type", PLAYLIST_MUSIC);
        return (int) db().insert("playlist", null, values);
    }

    private PlaylistItem getPlaylistItem(int playlistId) {
        List<PlaylistItem> list = queryPlaylist("p.id = ?", new String[]{String.valueOf(playlistId)});
        return list.isEmpty() ? null : list.get(0);
    }

    private List<PlaylistItem> queryPlaylist(String where, String[] args) {
        List<PlaylistItem> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT p.id, p.fileId, p.date, l.showname, l.coverUrl, l.duration,"
                + " l.sourceUrl, l.videoUrl, l.mediaSource, l.medialocation, l.format, l.state, l.live,"
                + " c.path, l.relativepath FROM playlist p JOIN library l ON p.fileId = l.fileId"
                + " LEFT JOIN location c ON l.locationId = c.id WHERE " + where, args)) {
            while (c.moveToNext()) {
                PlaylistItem item = new PlaylistItem();
                item.mPlaylistId = c.getInt(0);
                item.mFileId = c.getInt(1);
                item.mDate = c.getLong(2);
                item.mShowname = c.getString(3);
                item.mCoverUrl = c.getString(4);
                item.mDuration = c.getString(5);
                item.mSourceUrl = c.getString(6);
                item.mVideoUrl = c.getString(7);
                item.mMediaUrl = c.getString(8);
                item.mMediaLocation = c.getInt(9);
                item.mFormat = c.getString(10);
                item.mState = c.getInt(11);
                item.mLive = c.getInt(12);
                String dir = c.getString(13) == null ? "" : c.getString(13);
                String rel = c.getString(14);
                item.mPath = dir + (TextUtils.isEmpty(rel)
                        ? item.mShowname + (TextUtils.isEmpty(item.mFormat) ? "" : "." + item.mFormat) : rel);
                list.add(item);
            }
        }
        return list;
    }

    // ---- browser bookmarks (type 1) and history (type 2) ----

    /**
     * Records a page. An existing row of this type gets the new title and cover (and, when
     * record is set, the time of this visit). A missing row is added only when record or create
     * is set; browser listeners are told about added rows.
     */
    public void addToBrowser(String title, String sourceUrl, int type, String coverUrl, boolean record, boolean create) {
        BrowserItem old = getBrowserItem(sourceUrl, type);
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(title)) {
            values.put("title", title);
        }
        values.put("coverUrl", coverUrl);
        if (old != null) {
            if (record) {
                values.put("date", System.currentTimeMillis());
            }
            db().update("browser", values, "id = ?", new String[]{String.valueOf(old.getId())});
            return;
        }
        if (!record && !create) {
            return;
        }
        values.put("title", title == null ? "" : title);
        values.put("sourceUrl", sourceUrl);
        values.put("type", type);
        values.put("date", System.currentTimeMillis());
        db().insert("browser", null, values);
        BrowserItem added = getBrowserItem(sourceUrl, type);
        for (BrowserListener listener : mBrowserListeners) {
            listener.onAddBrowserItem(added);
        }
    }

    public BrowserItem getBrowserItem(String sourceUrl, int type) {
        List<BrowserItem> list = queryBrowser("sourceUrl = ? AND type = ?",
                new String[]{sourceUrl, String.valueOf(type)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Bookmarks or history, the latest first. */
    public List<BrowserItem> getBrowserItems(int type) {
        return queryBrowser("type = ?", new String[]{String.valueOf(type)});
    }

    public void removeFromBrowser(int id, int type, String sourceUrl) {
        db().delete("browser", "id = ?", new String[]{String.valueOf(id)});
        for (BrowserListener listener : mBrowserListeners) {
            listener.onRemoveBrowserItem(id, type, sourceUrl);
        }
    }

    public void removeAllFromBrowser(int type) {
        db().delete("browser", "type = ?", new String[]{String.valueOf(type)});
        for (BrowserListener listener : mBrowserListeners) {
            listener.onRemoveAllBrowserItem(type);
        }
    }

    public void addBrowserListener(BrowserListener listener) {
        if (!mBrowserListeners.contains(listener)) {
            mBrowserListeners.add(listener);
        }
    }

    public void removeBrowserListener(BrowserListener listener) {
        mBrowserListeners.remove(listener);
    }

    private List<BrowserItem> queryBrowser(String where, String[] args) {
        List<BrowserItem> list = new ArrayList<>();
        try (Cursor c = db().query("browser", new String[]{"id", "title", "sourceUrl", "coverUrl", "type", "date"},
                where, args, null, null, "date DESC, id DESC")) {
            while (c.moveToNext()) {
                list.add(new BrowserItem(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getInt(4), c.getLong(5)));
            }
        }
        return list;
    }

    // ---- nested types ----

    /** A playlist entry joined with its library row; the fields feed MusicContent.MusicItem. */
    public static class PlaylistItem {
        public int mPlaylistId;
        public int mFileId;
        public long mDate;
        public String mShowname;
        public String mCoverUrl;
        public String mDuration;
        public String mSourceUrl;
        public String mVideoUrl;
        public String mMediaUrl;
        public int mMediaLocation;
        public String mFormat;
        public int mState;
        public int mLive;
        private String mPath;

        public String getAbsolutePath() {
            return mPath;
        }
    }

    /** The few library columns the start-up check reads. */
    public static class LibraryItem {
        public int mFileId;
        public String mShowname;
        public String mFormat;
        public int mMediaLocation;
        public int mState;
        public String mCreateDate;
        public long mTimeStamp;
        public String mPath;
    }

    public interface VersionAdaptListener {
        void onVersionAdapt();
    }

    public interface BrowserListener {
        void onAddBrowserItem(BrowserItem browserItem);

        void onRemoveBrowserItem(int id, int type, String sourceUrl);

        void onRemoveAllBrowserItem(int type);
    }

    public interface PlaylistListener {
        void onNewPlaylistItem(PlaylistItem item, boolean isPlay);

        void onMultiPlaylist(List<LibraryFileItem> fileItems, int playIndex);

        void onRemovePlaylistItem(int playlistId, boolean playNext);

        void onPlayAll(List<PlaylistItem> items);

        void onNextPlaylistItem(PlaylistItem next);

        void onPlaylistMultiRemove(List audios);
    }

    /** Told when a task is queued outside the download engine (a sniffed link). */
    public interface LibraryListener {
        void onNewLibraryItem(LibraryFileItem item);
    }
}
