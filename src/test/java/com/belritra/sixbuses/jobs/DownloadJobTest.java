/*
 * Runs the download features against a local HTTP server: a single song whose streaming can be
 * held halfway, marked as gone, or resumed by byte range, and a clip page with two qualities.
 * Tests queue downloads through the Discover search box and the download dialog. They then drive
 * the Downloads page, notifications, folder and quality settings, and the speed-up button. The
 * server and the tests share three fields. The gate releases the held second half of the song, the
 * gone flag turns the song into a 404, and the list of ranges records every Range header the app
 * sent. Results are checked against the bytes written to the download folder and the data the
 * backend received.
 */
package com.belritra.sixbuses.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.host.AppHost;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.buy.PriceSchemaActivity;
import com.belritra.sixbuses.view.library.LibraryActivity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Jobs 21-24: the download queue, the downloads page's controls, location and quality, speed-up. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /**
     * 256 × 1024 = 262144 bytes; half of this, 131072, is where a whole-song response pauses,
     * which the screen shows as "50% · 131 kB / 262 kB".
     */
    private static final byte[] SONG = new byte[256 * 1024];

    static {
        for (int i = 0; i < SONG.length; i++) {
            // Each byte is derived from its index, so a file equals SONG only if every byte was
            // written at its own offset.
            SONG[i] = (byte) (i * 31 + i / 251);
        }
    }

    private final AppHost host = new AppHost();
    private HttpServer server;
    private ExecutorService threads;
    private String base;
    /** Until opened, a whole-song request stops after the first half. */
    private final CountDownLatch gate = new CountDownLatch(1);
    /** The song was removed from the site: it answers 404. */
    private volatile boolean gone;
    /**
     * Every Range header is recorded here, and server threads append to it, so the list is
     * synchronized.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so a response held at the gate does not
        // block the page or range requests that follow.
        threads = Executors.newCachedThreadPool();
        server.setExecutor(threads);
        server.createContext("/night", ex -> page(ex, "Night Song", "<audio src=\"/media/night-128k.mp3\"></audio>"));
        server.createContext("/clip", ex -> page(ex, "Clip", "<video><source src=\"/media/clip-720p.mp4\" type=\"video/mp4\">"
                + "<source src=\"/media/clip-360p.mp4\" type=\"video/mp4\"></video>"));
        // The path "/media/" is matched as a prefix, so every media file name reaches the same
        // handler.
        server.createContext("/media/", this::media);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        host.stop();
        // The server stops with no delay and its threads are interrupted, which ends any response
        // still waiting at the gate.
        server.stop(0);
        threads.shutdownNow();
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        byte[] html = ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // The length is known ahead of time, so the body is sent with a fixed Content-Length.
        ex.sendResponseHeaders(200, html.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(html);
        }
    }

    /** The song ("Range: bytes=N-" answers 206 from N), or a clip whose bytes are its name. */
    private void media(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/media/".length());
            // Any name not starting with "night" is a clip, and its body is its own file name;
            // "clip-360p.mp4" downloads as those 13 ASCII bytes.
            if (!name.startsWith("night")) {
                ex.getResponseHeaders().set("Content-Type", "video/mp4");
                byte[] clip = name.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, clip.length);
                ex.getResponseBody().write(clip);
                return;
            }
            if (gone) {
                // A length of -1 sends the status with no body.
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                // The start offset is taken from "bytes=N-"; for example "bytes=131072-" gives
                // from = 131072, and the body is the remaining 131072 bytes.
                from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            }
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The declared length is always SONG.length - from, so a whole-song response promises
            // all 262144 bytes, even while it is held halfway.
            ex.sendResponseHeaders(range == null ? 200 : 206, SONG.length - from);
            OutputStream out = ex.getResponseBody();
            if (range == null) {
                out.write(SONG, 0, SONG.length / 2);
                out.flush();
                // The wait gives up after 20 seconds and sends the rest anyway; if interrupted, it
                // jumps to the catch and the response ends short.
                gate.await(20, TimeUnit.SECONDS);
                from = SONG.length / 2;
            }
            out.write(SONG, from, SONG.length - from);
        } catch (IOException | InterruptedException e) {
            // the app stopped reading: the parser's probe, or a pause
        } finally {
            // The exchange is closed on every path, including a failed write.
            ex.close();
        }
    }

    /** From Discover's search box: the page's result and its download dialog. */
    private void dialogFor(String url) {
        host.tap("search_text");
        host.type("search_editText", url);
        host.enter("search_editText");
        // The dialog counts as open once its download button is visible.
        host.waitFor("the download dialog", () -> host.find("tip_download") != null);
    }

    /** The dialog's song at 128k is queued; the dialog closes. */
    private void download() {
        // Picks the 128k entry before downloading, which is the quality the library later shows as
        // "MP3 128K".
        host.tap("128k");
        host.tap("tip_download");
        host.waitFor("the dialog to close", () -> host.find("tip_download") == null);
    }

    /** Fails with the screen when no visible view has this id or text. */
    private void see(String target) {
        if (host.find(target) == null) {
            fail("no \"" + target + "\" on screen\n" + host.dump());
        }
    }

    private static byte[] file(String dir, String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    /** Job 21: a song queued from the download dialog shows its progress, lands in the folder and the library. */
    @Test
    public void queuedSongDownloadsIntoLibrary() throws Exception {
        host.firstStart();
        dialogFor(base + "/night");
        download();
        host.tap("Downloads");
        assertTrue(host.current() instanceof LibraryActivity);
        // Progress stops at exactly half, since the gate is still closed.
        host.waitFor("progress", () -> host.find("50% · 131 kB / 262 kB") != null);

        gate.countDown();
        host.waitFor("the end of the task", () -> host.find("No downloads in progress") != null);
        host.tap("library_musicbtn");
        see("MP3 128K");
        // The saved file is named after the page's title plus the extension, and it must match the
        // song byte for byte.
        assertArrayEquals(SONG, file(LocalFolderUpgrade.Instance().getLocalDir(), "Night Song.mp3"));

        // the finished notification (DOWNLOAD_NOTIFY is on from the first start) opens the Library tab
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Only the finished-download notification is expected to have been posted.
        assertEquals(1, shown.size());
        shown.get(0).contentIntent.send();
        host.settle(300);
        assertTrue(host.current() instanceof MainActivity);
        assertNotNull(host.find("library_downloadbtn"));
    }

    /** Job 22: pause all / resume all and a task's own pause and resume go on from the bytes held; tasks need pro. */
    @Test
    public void pauseAndResumeGoOnFromTheBytesHeld() throws Exception {
        host.firstStart();
        dialogFor(base + "/night");
        download();
        host.tap("tv_download");
        // The same song is queued twice; the second task waits while the first runs, and it will
        // be saved under a numbered name.
        download();
        host.tap("Downloads");
        host.waitFor("progress", () -> host.find("50%") != null);
        assertEquals("Waiting…", host.text("Waiting"));

        // several tasks at once is for pro
        host.tap("ll_download_task");
        host.tap("tv_task_multi");
        host.tap("tv_upgrade");
        assertTrue(host.current() instanceof PriceSchemaActivity);
        host.back();
        // Returning from the upgrade page leaves the task count at 1, since multiple tasks need
        // pro.
        assertEquals("1", host.text("tv_download_task_num"));

        // Pause all hides its own button and moves the waiting task to paused as well.
        host.tap("ll_download_pause");
        assertNull(host.find("ll_download_pause"));
        assertNull(host.find("Waiting"));
        see("Paused · ");
        host.tap("ll_download_resume");
        // With the gate still closed, the resumed first song can finish only through one range
        // request from its held bytes; the second task then starts its own held, whole-song
        // request.
        host.waitFor("the first song, then the second", () -> ranges.size() == 1 && host.find("% · ") != null
                && host.find("Paused") == null && host.find("Waiting") == null);
        assertArrayEquals(SONG, file(LocalFolderUpgrade.Instance().getLocalDir(), "Night Song.mp3"));

        // The first tap on the second task pauses it at half, and the second tap resumes it with a
        // range request.
        host.tap("Night Song");
        see("Paused · ");
        host.tap("Night Song");
        host.waitFor("the second song", () -> host.find("No downloads in progress") != null);
        assertArrayEquals(SONG, file(LocalFolderUpgrade.Instance().getLocalDir(), "Night Song (1).mp3"));
        // each resume asked for the rest only
        assertEquals(2, ranges.size());
        for (String range : ranges) {
            // Both recorded offsets are at least 131072, so no resume asked for bytes it already
            // held.
            assertTrue(Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1")) >= SONG.length / 2);
        }
    }

    /** A song gone from the site (404): the task shows the failure, takes a report, and can be retried. */
    @Test
    public void failedDownloadIsReportedAndRetried() throws Exception {
        host.firstStart();
        dialogFor(base + "/night");
        // Set after the page loads but before queueing, so only the media request answers 404.
        gone = true;
        download();
        host.tap("Downloads");
        host.waitFor("the failure", () -> host.find("Failed, tap to retry") != null);
        assertFalse(new File(LocalFolderUpgrade.Instance().getLocalDir(), "Night Song.mp3").exists());

        host.tap("iv_more");
        host.tap("Report a problem");
        host.type("edit_email", "ann@example.com");
        host.type("edit_detail", "The song stopped");
        host.tap("tv_submit");
        host.waitFor("the report to be sent", () -> host.find("tv_submit") == null);
        Map<String, String> report = host.backend().feedbacks.get(0);
        // The report sent to the backend carries the HTTP status as the exception text and the
        // page URL the song came from.
        assertEquals("java.lang.Exception: HTTP 404", report.get("exception"));
        assertEquals(base + "/night", report.get("url"));

        gone = false;
        // Restoring the song and opening the gate lets the retry stream all of it in one response.
        gate.countDown();
        host.tap("Night Song");
        host.waitFor("the song", () -> host.find("No downloads in progress") != null);
        assertArrayEquals(SONG, file(LocalFolderUpgrade.Instance().getLocalDir(), "Night Song.mp3"));
    }

    /** Job 23: a new download folder and default quality, then a quick download uses both. */
    @Test
    public void quickDownloadUsesChosenFolderAndQuality() throws Exception {
        host.firstStart();
        host.tap("Library");
        host.tap("tv_library_more");
        host.tap("tv_option_location");
        host.tap(Environment.DIRECTORY_MUSIC + "/SixBuses");
        String folder = LocalFolderUpgrade.Instance().getLocalDir();
        // The folder path ends with a separator, which is why the file is later resolved inside it
        // by name.
        assertTrue(folder.endsWith(Environment.DIRECTORY_MUSIC + "/SixBuses/"));
        host.tap("tv_library_more");
        host.tap("tv_option_quality");
        host.tap("360p");

        host.tap("Discover");
        dialogFor(base + "/clip");
        // The dialog shows the newly chosen folder as its path, prefixed with "Path:".
        assertEquals("Path:" + folder, host.text("tv_path"));
        host.tap("iv_close");
        host.tap("iv_fast_download");
        host.waitFor("the clip", () -> new File(folder, "Clip.mp4").exists());
        // The body names the file that was fetched, so this proves the 360p source was chosen over
        // the 720p one listed first.
        assertEquals("clip-360p.mp4", new String(file(folder, "Clip.mp4"), StandardCharsets.UTF_8));
    }

    /** Job 24: with no ad to show, each tap opens a speed-up window; after today's last one, pro is offered. */
    @Test
    public void speedUpWindowsUntilTheDailyLimit() {
        host.firstStart();
        host.tap("Library");
        // Three windows are used up here; after the third, the button is replaced by the pro
        // offer.
        for (int i = 0; i < 3; i++) {
            assertEquals("Speed Up", host.text("tv_speed_up"));
            host.tap("tv_speed_up_btn");
            assertEquals("Accelerating now…", host.text("tv_speed_up"));
            assertNull(host.find("tv_speed_up_btn"));
            // the window's 30 minutes pass (the wall clock, which SpeedUp reads, cannot be moved on)
            SharedPreferencesUtils.setKey(RuntimeEnvironment.getApplication(), "SPEED_UP_END", String.valueOf(System.currentTimeMillis()));
            // The window ends once its stored end time is reached, so the label leaves
            // "Accelerating now…".
            host.waitFor("the end of the window", () -> !"Accelerating now…".equals(host.text("tv_speed_up")));
        }
        // After the last window of the day, the label reads "Accelerated" and no speed-up button
        // remains.
        assertEquals("Accelerated", host.text("tv_speed_up"));
        assertNull(host.find("tv_speed_up_btn"));
        host.tap("tv_speed_pro_btn");
        assertTrue(host.current() instanceof PriceSchemaActivity);
    }
}
