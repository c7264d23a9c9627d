package com.belritra.sixbuses.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.belritra.sixbuses.NotificationClickReceiver;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.kcode.lib.utils.gson.GsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback order of the music service over files on disk; Robolectric's ShadowMediaPlayer plays
 * every file as 5 seconds of media.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerServicePlusTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<Integer> changes = new ArrayList<>();
    private int clears;
    private ServiceController<PlayerServicePlus> controller;
    private PlayerServicePlus service;
    private MusicPlayerList list;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Robolectric.buildService(PlayerServicePlus.class).create();
        service = controller.get();
        list = service.getPlayList();
        // The list is the process's one; start each test from an empty one in repeat mode.
        list.clearAllMusic();
        list.setMode(MusicPlayerList.Mode.MODE_REPEAT);
        service.setListener(new PlayerServicePlus.PlayMusicChangeListener() {
            @Override
            public void onCurrentPlayMusicChanged(Object source, int position) {
                changes.add(position);
            }

            @Override
            public void onClearAllPlayMusic() {
                clears++;
            }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private MusicContent.MusicItem track(int id, String name) throws IOException {
        File file = folder.newFile(name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return new MusicContent.MusicItem(id, 100 + id, "", name, "", "00:05", file.getAbsolutePath(),
                "", "", "", 1, "mp3", 1, 0);
    }

    private void assertPlaying(MusicContent.MusicItem expected) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected.getTitle(), list.getCurrentMusic().getTitle());
        assertTrue(service.isPlaying());
        MediaPlayer last = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(expected.getFilePath()), shadowOf(last).getDataSource());
    }

    @Test
    public void repeatModeWrapsAroundSkipsDeletedFilesAndGoesOnAfterCompletion() throws IOException {
        MusicContent.MusicItem a = track(1, "a");
        MusicContent.MusicItem b = track(2, "b");
        MusicContent.MusicItem c = track(3, "c");
        service.addMusic(a, true);
        service.addMusic(b, true);
        service.addMusic(c, true);
        assertPlaying(c);
        assertEquals(Integer.valueOf(2), changes.get(changes.size() - 1));

        list.playNext();
        assertPlaying(a);
        list.playPrevious();
        assertPlaying(c);
        list.playPrevious();
        assertPlaying(b);

        list.playPrevious();
        assertTrue(new File(b.getFilePath()).delete());
        list.playNext();
        assertPlaying(c);
        MusicContent.MusicItem saved = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(service, "CURRENT_PLAY"),
                MusicContent.MusicItem.class);
        assertEquals(c.getFileId(), saved.getFileId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertPlaying(a);

        // The notification's tap is a broadcast to NotificationClickReceiver.
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertTrue(tap.isBroadcastIntent());
        assertEquals(NotificationClickReceiver.class.getName(), tap.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void singleModeReplaysTheTrackAndShuffleNeverRepeatsTheCurrentOne() throws IOException {
        MusicContent.MusicItem a = track(1, "a");
        service.addMusic(a, true);
        service.addMusic(track(2, "b"), false);
        service.addMusic(track(3, "c"), false);
        service.addMusic(track(4, "d"), false);
        list.setMode(MusicPlayerList.Mode.MODE_SINGLE);
        assertPlaying(a);
        int before = changes.size();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertPlaying(a);
        assertTrue(changes.size() > before);

        list.setMode(MusicPlayerList.Mode.MODE_REPEAT);
        service.changeMode();
        assertEquals(MusicPlayerList.Mode.MODE_RANDOM, list.getMode());
        for (int i = 0; i < 10; i++) {
            String previous = list.getCurrentMusic().getTitle();
            list.playNext();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(previous, list.getCurrentMusic().getTitle());
            assertTrue(service.isPlaying());
        }
    }

    @Test
    public void anEmptyPlaylistPlaysNothing() throws IOException {
        service.addMusic(track(1, "a"), true);
        shadowOf(Looper.getMainLooper()).idle();
        service.clearPlaylist();
        assertEquals(1, clears);
        int loaded = players.size();

        list.playNext();
        list.playPrevious();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.getCurrentMusic());
        assertFalse(service.isPlaying());
        assertEquals(loaded, players.size());
        assertEquals("", SharedPreferencesUtils.getKey(service, "CURRENT_PLAY"));
    }
}
