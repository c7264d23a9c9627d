/*
 * Robolectric tests of DataBaseManager's playlist and browser-item rules, run against the instance
 * it returns for the test application. The playlist test stores a library item and marks it
 * finished. It then adds paths to the music playlist, checks what the PlaylistListener receives,
 * and checks how removing the library item trims the playlist. The browser test records
 * BrowserListener callbacks into events while saving visits and bookmarks, then checks which calls
 * store, replace or remove rows and which of them notify.
 */
package com.belritra.sixbuses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belritra.sixbuses.entity.BrowserItem;
import com.belritra.sixbuses.entity.LibraryFileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBaseManagerTest {

    /**
     * Fetched before each test from DataBaseManager.Instance with the current Robolectric
     * application.
     */
    private DataBaseManager db;
    /**
     * Filled only by the browser test's listener in callback order, so the final assertEquals
     * checks order as well as content.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        db = DataBaseManager.Instance(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores an item in the downloading state with fields built from the name, for example
     * relative path "song.mp3" for "song". The playlist test reads getId afterwards, so it relies
     * on addLibraryItem giving this same object its id.
     */
    private LibraryFileItem download(String name, int media) {
        LibraryFileItem item = new LibraryFileItem("https://cdn.example/" + name);
        item.setFileName(name);
        item.setFormat("mp3");
        item.setRelativePath(name + ".mp3");
        item.setDownloadedFileType(media);
        item.setState(DataBaseManager.STATE_DOWNLOADING);
        db.addLibraryItem(item);
        return item;
    }

    @Test
    public void playlistKeepsOneEntryPerFileAndAddsUnknownFiles() {
        LibraryFileItem song = download("song", DataBaseManager.MEDIA_AUDIO);
        db.updateLibraryState(song.getId(), DataBaseManager.STATE_FINISHED);
        final List<DataBaseManager.PlaylistItem> played = new ArrayList<>();
        DataBaseManager.PlaylistListener listener = new RecordingPlaylist(played);

        // Adding the same path twice notifies twice, but both notified items carry one playlist
        // id, and getPlaylistItems later counts two rows, not three.
        db.addToMusicPlaylist(song.getFileAbsolutePath(), listener);
        db.addToMusicPlaylist(song.getFileAbsolutePath(), listener);
        // This path is not in the library, yet it still gets a playlist entry; its show name is
        // the file name without extension, "other.m4a" giving "other".
        String other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "other.m4a").getPath();
        db.addToMusicPlaylist(other, listener);

        assertEquals(3, played.size());
        assertEquals(song.getId(), played.get(0).mFileId);
        assertEquals(played.get(0).mPlaylistId, played.get(1).mPlaylistId);
        assertEquals(song.getFileAbsolutePath(), played.get(0).getAbsolutePath());
        assertEquals(other, played.get(2).getAbsolutePath());
        assertEquals("other", played.get(2).mShowname);
        assertEquals(2, db.getPlaylistItems().size());

        // Removing the library item also removes its playlist row, which leaves only the entry for
        // the file that was never in the library.
        db.removeLibraryItem(song.getId());
        assertEquals(1, db.getPlaylistItems().size());
        assertNull(db.getLibraryItem(song.getId()));
    }

    @Test
    public void visitsGoToHistoryAndOnlyTheBookmarkButtonAddsBookmarks() {
        db.addBrowserListener(new DataBaseManager.BrowserListener() {
            @Override
            public void onAddBrowserItem(BrowserItem browserItem) {
                events.add("add " + browserItem.getType());
            }

            @Override
            public void onRemoveBrowserItem(int id, int type, String sourceUrl) {
                events.add("remove " + type + " " + sourceUrl);
            }

            @Override
            public void onRemoveAllBrowserItem(int type) {
                events.add("clear " + type);
            }
        });
        String url = "https://example.org/a";
        // what the browser does on every page it shows
        db.addToBrowser("A", url, 2, "", true, false);
        // Same url with type 1 and the last flag false: the later assertNull shows this stores
        // nothing.
        db.addToBrowser("A", url, 1, "", false, false);
        // A second type 2 visit to the same url updates the existing row, so one row remains and
        // it carries the new title.
        db.addToBrowser("A again", url, 2, "", true, false);
        assertNull(db.getBrowserItem(url, 1));
        assertEquals(1, db.getBrowserItems(2).size());
        assertEquals("A again", db.getBrowserItem(url, 2).getTitle());

        // the bookmark button
        db.addToBrowser("A", url, 1, "", false, true);
        // Only this call, with the last argument true, stores a type 1 row for the url.
        BrowserItem bookmark = db.getBrowserItem(url, 1);
        assertNotNull(bookmark);
        // Removal by id, type and url, and clearing a whole type, each notify once with the same
        // values, as the events list shows.
        db.removeFromBrowser(bookmark.getId(), 1, url);
        db.removeAllFromBrowser(2);

        assertNull(db.getBrowserItem(url, 1));
        assertTrue(db.getBrowserItems(2).isEmpty());
        // Only one "add 2" appears although two type 2 visits were saved, so updating an existing
        // row does not notify, and the ignored type 1 call does not either.
        assertEquals(Arrays.asList("add 2", "add 1", "remove 1 " + url, "clear 2"), events);
    }

    /**
     * Keeps only new-item callbacks; the other callbacks are left empty because the playlist test
     * checks only onNewPlaylistItem.
     */
    private static class RecordingPlaylist implements DataBaseManager.PlaylistListener {
        private final List<DataBaseManager.PlaylistItem> played;

        RecordingPlaylist(List<DataBaseManager.PlaylistItem> played) {
            this.played = played;
        }

        @Override
        public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean isPlay) {
            played.add(item);
        }

        @Override
        public void onMultiPlaylist(List<LibraryFileItem> fileItems, int playIndex) {
        }

        @Override
        public void onRemovePlaylistItem(int playlistId, boolean playNext) {
        }

        @Override
        public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {
        }

        @Override
        public void onNextPlaylistItem(DataBaseManager.PlaylistItem next) {
        }

        @Override
        public void onPlaylistMultiRemove(List audios) {
        }
    }
}
