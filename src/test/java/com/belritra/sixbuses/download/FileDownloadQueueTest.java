/*
 * Runs FileDownloadManager's queue as the app does. Robolectric creates the service, download
 * events on the event bus queue the tasks, and a local HTTP server streams the media. A listener
 * on the manager tracks task ids between their first progress report and their finish, keeping the
 * peak count in maxInFlight, so the test can tell whether two tasks ran at once. tearDown destroys
 * the service, releases the manager and stops the server.
 */
package com.belritra.sixbuses.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.config.LinkConfig;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.entity.OriginDownloadData;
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** The download queue as MainActivity runs it: the bound service, download events, a local server. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadQueueTest {

    /**
     * 256 KB of zeros served for every /media/ path; at 8 KB per piece with a 15 ms sleep, one
     * download takes 32 pieces, about half a second, long enough for two tasks to overlap.
     */
    private static final byte[] MEDIA = new byte[256 * 1024];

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
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves concurrent requests at the same time, whereas the server's default
        // would run them one after another.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/media/", this::serveMedia);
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
                // Only a finished state removes an id, so a task that fails stays counted as in
                // flight.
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
            // The declared length matches the body, so the client learns the total before the data
            // arrives.
            exchange.sendResponseHeaders(200, MEDIA.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < MEDIA.length; i += 8192) {
                    out.write(MEDIA, i, Math.min(8192, MEDIA.length - i));
                    out.flush();
                    Thread.sleep(15);
                }
            } catch (IOException | InterruptedException e) {
                // the client stopped reading
            }
        } finally {
            exchange.close();
        }
    }

    private String singleJson(String path, String title) {
        // The audio's url points at the local server; getDownloadJson combines it with the page
        // url, title, duration and the local folder from LocalFolderUpgrade.
        OriginDownloadData.DataBean.AudiosBean audio = new OriginDownloadData.DataBean.AudiosBean("mp3", "", "128k", false);
        audio.setUrl(base + path);
        return LinkConfig.getDownloadJson(base + "/song-page", title, "03:00", "", audio,
                LocalFolderUpgrade.Instance().getLocalDir(), "");
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // 20-second deadline; each round idles the main looper so callbacks posted there can run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** One task at a time is DownloadJobTest's; a pro's IS_MULTITHREADING runs them side by side. */
    @Test
    public void multithreadingRunsTasksSideBySide() throws Exception {
        // The setting is written before the events are posted, so both tasks are queued with it in
        // force.
        SharedPreferencesUtils.setKey(context, "IS_MULTITHREADING", "1");
        EventBusManager.sendEvent(new EventBase<>(20005, singleJson("/media/c.mp3", "C")));
        EventBusManager.sendEvent(new EventBase<>(20005, singleJson("/media/d.mp3", "D")));
        // Done once the manager's download list is empty, that is, both tasks have left the queue.
        waitFor("two files", () -> manager.getDownloads().isEmpty());
        // Two means both ids were in flight at the same moment; tasks run one after another would
        // give one.
        assertEquals(2, maxInFlight);
        // Both tasks end as finished library rows; MEDIA_ALL counts them whatever their media
        // type.
        assertEquals(2, DataBaseManager.Instance(context).getFinishedItems(DataBaseManager.MEDIA_ALL).size());
    }
}
