package com.belritra.sixbuses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.host.AppHost;
import com.belritra.sixbuses.music.PlayerActivity;
import com.belritra.sixbuses.music.lock.LockActivity;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.music.player.Player;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.share.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Jobs 27-29 and the music notification of job 44: songs downloaded earlier play from the library through
 * PlayerServicePlus (Robolectric's MediaPlayer is the device; the songs here last 4 seconds), the player
 * screen and its playlist sheet, the notification's tap and the lock-screen player.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {

    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    private MediaPlayer device;
    private String[] songs;

    @Before
    public void setUp() {
        // the player and its list are process singletons; each test is a fresh process
        ReflectionHelpers.setStaticField(MusicPlayerList.class, "instance", null);
        ReflectionHelpers.setStaticField(Player.class, "sDefaultPlayer", null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Songs downloaded before this start (finished audio rows with their files), then the app's start. */
    private void start(String... songs) throws IOException {
        this.songs = songs;
        long time = System.currentTimeMillis();
        for (String name : songs) {
            File f = file(name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1, 2, 3, 4});
            }
            LibraryFileItem item = new LibraryFileItem();
            item.setFileName(name);
            item.setFormat("mp3");
            item.setFileSize(f.length());
            item.setRelativePath(f.getName());
            item.setLocationDir(f.getParent() + File.separator);
            item.setDuration("00:04");
            item.setTimeStamp(time--);
            item.setDownloadedFileType(DataBaseManager.MEDIA_AUDIO);
            item.setState(DataBaseManager.STATE_FINISHED);
            DataBaseManager.Instance(app).addLibraryItem(item);
        }
        launch();
        for (int i = 0; i < 4; i++) {
            host.tap("guide_view");
        }
        host.tap("Library");
        host.tap("library_musicbtn");
    }

    private void launch() {
        host.start();
        // the device: each song lasts 4 seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> device = player);
        host.settle(1600);
    }

    /** In an earlier download folder. */
    private File file(String song) {
        return new File(new File(Environment.getExternalStorageDirectory(), "Music"), song + ".mp3");
    }

    /** The song the device plays now, or null. */
    private String playing() {
        if (device == null || !device.isPlaying()) {
            return null;
        }
        for (String song : songs) {
            if (shadowOf(device).getDataSource().equals(DataSource.toDataSource(file(song).getAbsolutePath()))) {
                return song;
            }
        }
        return "?";
    }

    private PlayerServicePlus service() {
        return host.service(PlayerServicePlus.class);
    }

    /** Taps the view with this id in the row that shows the text. */
    private void tapIn(String rowText, String id) {
        View v = host.find(rowText);
        assertNotNull(rowText, v);
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        while (v.findViewById(res) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(res).performClick();
        host.settle(300);
    }

    private static boolean turning(View platter) {
        ValueAnimator rotation = ReflectionHelpers.getField(platter, "rotation");
        return rotation != null && rotation.isStarted() && !rotation.isPaused();
    }

    private int image(String id) {
        return shadowOf(((ImageView) host.find(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void libraryQueuesSongsThatPlayInOrderSkippingDeletedFiles() throws IOException {
        start("Alpha", "Beta", "Gamma");
        tapIn("Alpha", "iv_play");
        assertEquals("Alpha", playing());
        tapIn("Beta", "iv_play");
        tapIn("Gamma", "iv_play");
        assertEquals("Gamma", playing());
        // the mini player turns and the library marks the playing row
        assertTrue(turning(host.find("iv_plat")));
        View gammaRow = (View) host.find("Gamma").getParent().getParent();
        assertEquals(View.VISIBLE, gammaRow.findViewById(R.id.state_play).getVisibility());

        // repeat mode: at its end the last song wraps to the first, in the order they were queued
        host.settle(4500);
        assertEquals("Alpha", playing());
        // a deleted file is skipped
        assertTrue(file("Beta").delete());
        host.settle(4500);
        assertEquals("Gamma", playing());
        assertTrue(SharedPreferencesUtils.getKey(app, "CURRENT_PLAY").contains("Gamma"));

        // the play button of the playing row pauses and resumes it
        tapIn("Gamma", "iv_play");
        assertNull(playing());
        assertFalse(turning(host.find("iv_plat")));
        tapIn("Gamma", "iv_play");
        assertEquals("Gamma", playing());

        // a new process: the service takes the playlist from its table and the saved song (CURRENT_PLAY)
        host.settle(1000);
        host.stop();
        setUp();
        launch();
        host.tap("Library");
        host.tap("ll_plat");
        assertTrue(host.current() instanceof PlayerActivity);
        assertEquals("Gamma", host.text("scroll_text"));
        assertNull(playing());
        host.tap("fab");
        assertEquals("Gamma", playing());
        // from where it was left, not from the start
        assertTrue(device.getCurrentPosition() >= 1000);
        host.tap("next");
        assertEquals("Alpha", playing());
    }

    @Test
    public void playerScreenControlsPlaybackModesAndPlaylist() throws IOException {
        start("Alpha", "Beta", "Gamma");
        tapIn("Alpha", "iv_play");
        tapIn("Beta", "iv_play");
        host.tap("Gamma");
        assertTrue(host.current() instanceof PlayerActivity);
        assertEquals("Gamma", host.text("scroll_text"));
        assertEquals("Gamma", playing());

        host.tap("fab");
        assertNull(playing());
        assertEquals(R.drawable.ic_play, image("fab"));
        host.tap("fab");
        assertEquals("Gamma", playing());
        assertEquals(R.drawable.ic_pause, image("fab"));

        host.tap("next");
        assertEquals("Alpha", playing());
        assertEquals("Alpha", host.text("scroll_text"));
        host.tap("previous");
        assertEquals("Gamma", playing());

        // seek: the bar is in seconds, the device in milliseconds
        SeekBar bar = (SeekBar) host.find("player_sb");
        bar.setProgress(2);
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(bar, "mOnSeekBarChangeListener").onStopTrackingTouch(bar);
        host.settle(100);
        assertEquals(2, device.getCurrentPosition() / 1000);

        // mode: repeat -> shuffle -> single, kept under PLAY_MODE; single replays the song at its end
        host.tap("repeat");
        assertEquals("1", SharedPreferencesUtils.getKey(app, "PLAY_MODE"));
        assertEquals(R.drawable.ic_play_mode_shuffle, image("repeat"));
        host.tap("repeat");
        assertEquals("2", SharedPreferencesUtils.getKey(app, "PLAY_MODE"));
        host.settle(4500);
        assertEquals("Gamma", playing());

        // the playlist sheet: delete the playing song (the next one plays), then clear all
        host.tap("playlist");
        assertEquals("Now Playing(3)", host.text("tv_num"));
        tapIn("Gamma", "iv_track_delete");
        assertEquals("Now Playing(2)", host.text("tv_num"));
        assertEquals("Beta", playing());
        host.tap("iv_clear");
        host.tap("Clear");
        assertTrue(host.current() instanceof MainActivity);
        assertNull(playing());
        assertTrue(service().getPlayList().getPlayList().isEmpty());
        assertTrue(DataBaseManager.Instance(app).getPlaylistItems().isEmpty());
        assertFalse(turning(host.find("iv_plat")));
    }

    @Test
    public void theNotificationOpensThePlayerAndSharesTheSong() throws Exception {
        start("Alpha");
        tapIn("Alpha", "iv_play");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Alpha", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        host.settle(300);
        assertTrue(host.current() instanceof PlayerActivity);
        assertEquals("Alpha", host.text("scroll_text"));

        host.tap("tv_operate");
        Intent share = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("❤Listen to Alpha"));
    }

    @Test
    public void screenOffWhileMusicPlaysOpensTheLockPlayerOnce() throws IOException {
        start("Alpha", "Beta");
        tapIn("Alpha", "iv_play");
        tapIn("Beta", "iv_play");
        host.broadcast(Intent.ACTION_SCREEN_OFF, new HashMap<String, String>());
        assertTrue(host.current() instanceof LockActivity);
        Activity lock = host.current();
        host.broadcast(Intent.ACTION_SCREEN_ON, new HashMap<String, String>());
        assertTrue(host.current() == lock);
        assertEquals("Beta", host.text("lock_title"));

        host.tap("lock_next");
        assertEquals("Alpha", playing());
        assertEquals("Alpha", host.text("lock_title"));
        host.tap("lock_play");
        assertNull(playing());
        host.tap("lock_close");
        assertTrue(host.current() instanceof MainActivity);

        // paused: the screen going off opens nothing, and the phone stays locked when it comes on
        host.broadcast(Intent.ACTION_SCREEN_OFF, new HashMap<String, String>());
        assertTrue(host.current() instanceof MainActivity);
        host.broadcast(Intent.ACTION_SCREEN_ON, new HashMap<String, String>());
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled());
    }

    @Test
    public void playerControlsBeforeTheServiceConnectsDoNothing() throws IOException {
        start("Alpha");
        tapIn("Alpha", "iv_play");
        // the player screen's own binding has not connected yet
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, PlayerServicePlus.class));
        host.tap("ll_plat");
        assertTrue(host.current() instanceof PlayerActivity);
        host.tap("repeat");
        host.tap("previous");
        host.tap("next");
        host.tap("playlist");
        SeekBar bar = (SeekBar) host.find("player_sb");
        bar.setProgress(2);
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(bar, "mOnSeekBarChangeListener").onStopTrackingTouch(bar);
        host.settle(100);
        assertTrue(host.current() instanceof PlayerActivity);
        assertEquals("Alpha", playing());
        assertEquals("", SharedPreferencesUtils.getKey(app, "PLAY_MODE"));
    }

    @Test
    public void anEmptyPlaylistAndDeletedFilesPlayNothing() throws IOException {
        start("Alpha", "Beta");
        // nothing queued yet: the player screen from the mini player, its sheet and buttons
        host.tap("ll_plat");
        assertTrue(host.current() instanceof PlayerActivity);
        host.tap("next");
        host.tap("fab");
        assertEquals(app.getString(R.string.player_hint), ShadowToast.getTextOfLatestToast());
        assertNull(playing());
        host.tap("playlist");
        assertNotNull(host.find("tv_empty"));
        host.back();
        host.back();
        assertTrue(host.current() instanceof MainActivity);

        // a song deleted from the disk: the library says so and nothing plays
        assertTrue(file("Alpha").delete());
        host.tap("Alpha");
        assertEquals(app.getString(R.string.file_has_deleted), ShadowToast.getTextOfLatestToast());
        assertNull(playing());
        assertTrue(host.current() instanceof MainActivity);

        // every queued file deleted: moving on stops instead of going round
        tapIn("Beta", "iv_play");
        assertEquals("Beta", playing());
        assertTrue(file("Beta").delete());
        host.settle(4500);
        assertNull(playing());

        // deleting the last song from the sheet closes the player and clears the mini player (10004)
        host.tap("ll_plat");
        host.tap("playlist");
        tapIn("Beta", "iv_track_delete");
        assertTrue(host.current() instanceof MainActivity);
        assertTrue(DataBaseManager.Instance(app).getPlaylistItems().isEmpty());
        assertEquals(R.drawable.ic_to_play_white, image("iv_plat"));
    }
}
