package com.belritra.sixbuses.download;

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
import android.os.Looper;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.config.LinkConfig;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** The download queue as MainActivity runs it: the bound service, download events, a local server. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadQueueTest {

    private static final byte[] MEDIA = new byte[256 * 1024];

    static {
        for (int i = 0; i < MEDIA.length; i++) {
            MEDIA[i] = (byte) (i * 31 + i / 255);
        }
    }

    private Context context;
    private HttpServer server;
    private String base;
    private ServiceController<FileDownloadManagerService> service;
    private FileDownloadManager manager;
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /** Tasks that reported progress and have not finished; the most seen at once. */
    private final Set<Integer> inFlight = new HashSet<>();
    private int maxInFlight;
    private final List<long[]> progress = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/media/", this::serveMedia);
        server.createContext("/missing.mp3", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/page", exchange -> reply(exchange, 200,
                "<html><head><title>Page Song</title></head><body><audio src=\"/media/page.mp3\"></audio></body></html>"));
        server.createContext("/locked", exchange -> reply(exchange, 401,
                "<html><body><a href=\"/login\">Log in</a></body></html>"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        SharedPreferencesUtils.setKey(context, "DOWNLOAD_NOTIFY", "DOWNLOAD_NOTIFY");
        service = Robolectric.buildService(FileDownloadManagerService.class).create();
        manager = FileDownloadManager.getInstance(context);
        manager.addDownloadListener(new FileDownloadManager.DownloadListener() {
            @Override
            public void onDownloadProgress(LibraryFileItem item, long downloaded, long total) {
                progress.add(new long[]{item.getId(), downloaded, total});
                inFlight.add(item.getId());
                maxInFlight = Math.max(maxInFlight, inFlight.size());
            }

            @Override
            public void onDownloadStateChanged(LibraryFileItem item, String error) {
                if (error != null) {
                    errors.add(error);
                }
                if (item.getState() == DataBaseManager.STATE_FINISHED) {
                    inFlight.remove(item.getId());
                }
            }
        });
    }

    @After
    public void tearDown() {
        service.destroy();
        FileDownloadManager.releaseManager();
        server.stop(0);
    }

    /** The file, streamed slowly in 8 KB pieces; "Range: bytes=N-" answers 206 from N. */
    private void serveMedia(HttpExchange exchange) throws IOException {
        try {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (MEDIA.length - 1) + "/" + MEDIA.length);
            }
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(range != null ? 206 : 200, MEDIA.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < MEDIA.length; i += 8192) {
                    out.write(MEDIA, i, Math.min(8192, MEDIA.length - i));
                    out.flush();
                    Thread.sleep(15);
                }
            } catch (IOException | InterruptedException e) {
                // the client stopped reading (pause, or the parser's probe)
            }
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String singleJson(String path, String title) {
        OriginDownloadData.DataBean.AudiosBean audio = new OriginDownloadData.DataBean.AudiosBean("mp3", "", "128k", false);
        audio.setUrl(base + path);
        return LinkConfig.getDownloadJson(base + "/song-page", title, "03:00", "", audio,
                LocalFolderUpgrade.Instance().getLocalDir(), "");
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private int state(LibraryFileItem item) {
        return DataBaseManager.Instance(context).getLibraryItem(item.getId()).getState();
    }

    @Test
    public void downloadEventGivesFileAndLibraryRowWithProgressPauseAndResume() throws Exception {
        EventBusManager.sendEvent(new EventBase<>(20005, singleJson("/media/song.mp3", "Song")));

        // the row is written at once, so the badge counts it
        assertEquals(1, DataBaseManager.Instance(context).countLibraryItem(DataBaseManager.STATE_DOWNLOADING));
        final LibraryFileItem item = manager.getDownloads().get(0);
        waitFor("some progress", () -> !progress.isEmpty() && progress.get(progress.size() - 1)[1] >= 64 * 1024);
        assertEquals(MEDIA.length, progress.get(progress.size() - 1)[2]);

        manager.pause(item);
        assertEquals(DataBaseManager.STATE_PAUSED, state(item));
        long kept = new File(item.getLocationDir(), ".temp/" + item.getId() + ".part").length();
        assertTrue(kept > 0 && kept < MEDIA.length);

        manager.resume(item);
        waitFor("the file", () -> state(item) == DataBaseManager.STATE_FINISHED);
        File file = new File(LocalFolderUpgrade.Instance().getLocalDir(), "Song.mp3");
        assertArrayEquals(MEDIA, Files.readAllBytes(file.toPath()));
        assertEquals(1, ranges.size());
        assertTrue(ranges.get(0).matches("bytes=\\d+-") && !ranges.get(0).equals("bytes=0-"));
        LibraryFileItem row = DataBaseManager.Instance(context).getLibraryItem(item.getId());
        assertEquals(file.getAbsolutePath(), row.getFileAbsolutePath());
        assertEquals(DataBaseManager.MEDIA_AUDIO, row.getDownloadedFileType());
        assertTrue(manager.getDownloads().isEmpty());

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra(FileDownloadManager.EXTRA_TO_FINISH));
    }

    @Test
    public void missingStreamMarksTheTaskFailed() throws Exception {
        EventBusManager.sendEvent(new EventBase<>(20005, singleJson("/missing.mp3", "Gone")));
        final LibraryFileItem item = manager.getDownloads().get(0);

        waitFor("the failure", () -> state(item) == DataBaseManager.STATE_FAILED);
        assertEquals(Arrays.asList("HTTP 404"), errors);
        assertFalse(new File(LocalFolderUpgrade.Instance().getLocalDir(), "Gone.mp3").exists());
        assertEquals(0, DataBaseManager.Instance(context).countLibraryItem(DataBaseManager.STATE_DOWNLOADING));
    }

    @Test
    public void batchPagesAreParsedAndALoginPageIsKeptForLater() throws Exception {
        SearchResultEntity open = new SearchResultEntity("Open", "", base + "/page", "");
        SearchResultEntity locked = new SearchResultEntity("Locked", "", base + "/locked", "");
        EventBusManager.sendEvent(new EventBase<>(20007, LinkConfig.getBatchDownloadJson(context,
                Arrays.asList(open, locked), LinkConfig.TYPE_MUSIC, "128k")));
        final LibraryFileItem first = manager.getDownloads().get(0);
        final LibraryFileItem second = manager.getDownloads().get(1);

        waitFor("both tasks", () -> state(first) == DataBaseManager.STATE_FINISHED
                && state(second) == DataBaseManager.STATE_FAILED);
        File file = new File(DataBaseManager.Instance(context).getLibraryItem(first.getId()).getFileAbsolutePath());
        assertEquals("Open.mp3", file.getName());
        assertArrayEquals(MEDIA, Files.readAllBytes(file.toPath()));
        assertEquals(base + "/login", manager.getLoginUrl(second));
        assertNull(manager.getLoginUrl(first));
    }

    @Test
    public void oneTaskRunsAtATimeUnlessMultithreadingIsSet() throws Exception {
        EventBusManager.sendEvent(new EventBase<>(20005, singleJson("/media/a.mp3", "A")));
        EventBusManager.sendEvent(new EventBase<>(20005, singleJson("/media/b.mp3", "B")));
        waitFor("two files", () -> manager.getDownloads().isEmpty());
        assertEquals(1, maxInFlight);

        SharedPreferencesUtils.setKey(context, "IS_MULTITHREADING", "1");
        EventBusManager.sendEvent(new EventBase<>(20005, singleJson("/media/c.mp3", "C")));
        EventBusManager.sendEvent(new EventBase<>(20005, singleJson("/media/d.mp3", "D")));
        waitFor("two more files", () -> manager.getDownloads().isEmpty());
        assertEquals(2, maxInFlight);
        assertEquals(4, DataBaseManager.Instance(context).getFinishedItems(DataBaseManager.MEDIA_ALL).size());
    }
}
