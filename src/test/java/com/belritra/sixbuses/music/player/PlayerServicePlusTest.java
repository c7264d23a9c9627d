/*
 * Tests that run PlayerServicePlus directly through Robolectric's ServiceController, with each
 * track a small file in a temporary folder. setUp takes the service's own play list, empties it
 * and sets repeat mode, so every test starts from no songs in a known mode. The tests then call
 * the service's addMusic and changeMode and the list's playNext and playPrevious, and check the
 * current title or whether the service plays. Queued posts on the main looper are run by hand
 * before any check on playback.
 */
package com.belritra.sixbuses.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belritra.sixbuses.music.MusicContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shuffle order of the music service over files on disk, songs queued again and empty files (the other
 * orders are played through the app in jobs.MusicJobTest); Robolectric's ShadowMediaPlayer plays every
 * file as 5 seconds of media.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServicePlusTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<PlayerServicePlus> controller;
    private PlayerServicePlus service;
    private MusicPlayerList list;

    @Before
    public void setUp() {
        // A preparation delay of 0 makes every source ready without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        controller = Robolectric.buildService(PlayerServicePlus.class).create();
        service = controller.get();
        list = service.getPlayList();
        list.clearAllMusic();
        // shuffleNeverRepeatsTheCurrentSong relies on changeMode moving from this mode to random.
        list.setMode(MusicPlayerList.Mode.MODE_REPEAT);
    }

    @After
    public void tearDown() {
        // The service is destroyed after each test so no player outlives it.
        controller.destroy();
    }

    /**
     * Three bytes are written so the file is not empty; the "00:05" matches the 5 s the shadow
     * player reports.
     */
    private MusicContent.MusicItem track(int id, String name) throws IOException {
        File file = folder.newFile(name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return new MusicContent.MusicItem(id, 100 + id, "", name, "", "00:05", file.getAbsolutePath(),
                "", "", "", 1, "mp3", 1, 0);
    }

    @Test
    public void previousAndNextFollowTheQueueAfterASongIsQueuedAgain() throws IOException {
        // queued, none playing yet: previous wraps to the last song
        service.addMusic(track(1, "a"), false);
        service.addMusic(track(2, "b"), false);
        list.playPrevious();
        assertEquals("b", list.getCurrentMusic().getTitle());
        // a, b (playing), c; a queued again moves right after b, so it comes next
        service.addMusic(track(3, "c"), false);
        // get(0) is the same item as "a", added again rather than a new track.
        service.addMusic(list.getPlayList().get(0), false);
        assertEquals("a", list.getPlayList().get(1).getTitle());
        list.playNext();
        assertEquals("a", list.getCurrentMusic().getTitle());
    }

    @Test
    public void onlyEmptyFilesInTheListPlayNothing() throws IOException {
        MusicContent.MusicItem a = track(1, "a");
        MusicContent.MusicItem b = track(2, "b");
        // Opening a FileOutputStream without append cuts the file to zero bytes.
        new FileOutputStream(a.getFilePath()).close();
        new FileOutputStream(b.getFilePath()).close();
        service.addMusic(a, false);
        service.addMusic(b, true);
        // Running the looper's queued posts lets any attempt to play finish before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
    }

    @Test
    public void shuffleNeverRepeatsTheCurrentSong() throws IOException {
        service.addMusic(track(1, "a"), true);
        service.addMusic(track(2, "b"), false);
        service.addMusic(track(3, "c"), false);
        service.addMusic(track(4, "d"), false);
        service.changeMode();
        assertEquals(MusicPlayerList.Mode.MODE_RANDOM, list.getMode());
        // Ten steps over four songs; each step is compared only with the song just before it.
        for (int i = 0; i < 10; i++) {
            String previous = list.getCurrentMusic().getTitle();
            list.playNext();
            // The looper is run so the next song has started before isPlaying is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(previous, list.getCurrentMusic().getTitle());
            assertTrue(service.isPlaying());
        }
    }
}
