package com.belritra.sixbuses.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belritra.sixbuses.DataBaseManager;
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
import java.util.Arrays;
import java.util.HashSet;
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
    /** Tasks that reported progress and have not finished; the most seen at once. */
    private final Set<Integer> inFlight = new HashSet<>();
    private int maxInFlight;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/media/", this::serveMedia);
        server.createContext("/page", exchange -> reply(exchange, 200,
                "<html><head><title>Page Song</title></head><body><audio src=\"/media/page.mp3\"></audio></body></html>"));
        server.createContext("/locked", exchange -> reply(exchange, 401,
                "<html><body><a href=\"/login\">Log in</a></body></html>"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        service = Robolectric.buildService(FileDownloadManagerService.class).create();
        manager = FileDownloadManager.getInstance(context);
        manager.addDownloadListener(new FileDownloadManager.DownloadListener() {
            @Override
            public void onDownloadProgress(LibraryFileItem item, long downloaded, long total) {
                inFlight.add(item.getId());
                maxInFlight = Math.max(maxInFlight, inFlight.size());
            }

            @Override
            public void onDownloadStateChanged(LibraryFileItem item, String error) {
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

    /** The file, streamed slowly in 8 KB pieces. */
    private void serveMedia(HttpExchange exchange) throws IOException {
        try {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, MEDIA.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < MEDIA.length; i += 8192) {
                    out.write(MEDIA, i, Math.min(8192, MEDIA.length - i));
                    out.flush();
                    Thread.sleep(15);
                }
            } catch (IOException | InterruptedException e) {
                // the client stopped reading (the parser's probe)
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

    /** One task at a time is DownloadJobTest's; a pro's IS_MULTITHREADING runs them side by side. */
    @Test
    public void multithreadingRunsTasksSideBySide() throws Exception {
        SharedPreferencesUtils.setKey(context, "IS_MULTITHREADING", "1");
        EventBusManager.sendEvent(new EventBase<>(20005, singleJson("/media/c.mp3", "C")));
        EventBusManager.sendEvent(new EventBase<>(20005, singleJson("/media/d.mp3", "D")));
        waitFor("two files", () -> manager.getDownloads().isEmpty());
        assertEquals(2, maxInFlight);
        assertEquals(2, DataBaseManager.Instance(context).getFinishedItems(DataBaseManager.MEDIA_ALL).size());
    }
}
