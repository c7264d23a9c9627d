/*
 * Drives the Library tab under Robolectric through an AppHost: each test seeds finished rows and
 * their files with seed, and in one test a still-running download with queue, then opens the tab
 * and taps views by id or text. Checks read the pager page now on screen: page maps the pager's
 * current item to a page class, and pageText, row and find walk only that page's views, so they
 * see a page only after the tap that switches to it. The fields host and slow are filled during a
 * test and stopped in tearDown, and FileDownloadManager is released before each test.
 */
package com.belritra.sixbuses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belritra.filemanager.folders.FolderActivity;
import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.download.FileDownloadManager;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.host.AppHost;
import com.belritra.sixbuses.music.PlayerActivity;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.video.VideoPlayerDemoActivity;
import com.belritra.sixbuses.view.library.DownloadsView;
import com.belritra.sixbuses.view.library.MusicView;
import com.belritra.sixbuses.view.library.VideoView;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs 25 and 26: the Library tab's pages, batch delete, and opening a library item. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobTest {

    /**
     * The Robolectric application, used for preferences, string resources and the database
     * singleton.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until openLibrary runs, so tearDown has to check it.
     */
    private AppHost host;
    /**
     * Set only by slowFile, so it is null in every test but the first.
     */
    private HttpServer slow;

    @Before
    public void setUp() {
        // Runs before any row is seeded or any screen is opened.
        FileDownloadManager.releaseManager();
    }

    @After
    public void tearDown() {
        // Null when a test failed before it opened the library.
        if (host != null) {
            host.stop();
        }
        if (slow != null) {
            // A delay of 0 stops the server without waiting for open exchanges, so a handler still
            // trickling bytes does not hold up the end of the test.
            slow.stop(0);
        }
    }

    @Test
    public void libraryPagesShowTheLibraryAndFinishedDownloads() throws Exception {
        // Rows and files are written before the app starts.
        seed("Sea Waves", "mp4", DataBaseManager.MEDIA_VIDEO);
        seed("Night Jazz", "mp3", DataBaseManager.MEDIA_AUDIO);
        // While this count is 1 the slow server sends 64 bytes every 200 ms, so the queued
        // download stays unfinished until countDown near the end.
        CountDownLatch release = new CountDownLatch(1);
        queue("Forest Walk", slowFile(release));
        openLibrary();

        // the unfinished download: on the downloads page and in the badge
        assertEquals("1", host.text("tv_unread"));
        assertTrue(pageText().contains("Forest Walk"));

        // the options: default quality, simultaneous downloads (pro only), download folder
        host.tap("tv_library_more");
        host.tap("tv_option_quality");
        host.tap("480p");
        // Picking 480p in the quality menu is stored under DEFAULT_QUALITY.
        assertEquals("480p", SharedPreferencesUtils.getKey(app, "DEFAULT_QUALITY"));
        host.tap("tv_library_more");
        host.tap("tv_option_task");
        host.tap("tv_task_multi");
        // As a non-pro user, choosing several simultaneous downloads brings up the upgrade prompt
        // instead.
        assertNotNull(host.find("tv_upgrade"));
        host.back();
        // After backing out of the prompt the task count is still 1.
        assertEquals("1", host.text("tv_download_task_num"));
        host.tap("tv_library_more");
        host.tap("tv_option_location");
        // The location option is found by the text of its string resource.
        assertNotNull(host.find(app.getString(R.string.filemanager_choose_location)));
        host.back();

        host.tap("library_videobtn");
        assertTrue(pageText().contains("Sea Waves"));
        // The video page lists only video rows, so the audio item is absent.
        assertFalse(pageText().contains("Night Jazz"));
        host.tap("library_musicbtn");
        assertTrue(pageText().contains("Night Jazz"));
        // a non-pro user: the backend gives no banner and the ad stand-in fills none
        assertNull(host.find("rl_banner_parent"));
        assertNull(host.find("rl_banner2"));

        // the download finishes: it moves to the video page and the badge goes
        release.countDown();
        // Once released, the server sends the rest of the 64 KiB in one write; 1500 ms lets the
        // download finish and the pages refresh.
        host.settle(1500);
        host.tap("library_videobtn");
        assertTrue(pageText().contains("Forest Walk"));
        // find returns null because the badge is gone with no unfinished download left.
        assertNull(host.find("tv_unread"));
    }

    @Test
    public void batchDeleteWithAndWithoutTheFile() throws Exception {
        // Three finished video clips; only Clip A's file is expected to be removed.
        File gone = seed("Clip A", "mp4", DataBaseManager.MEDIA_VIDEO);
        File keep1 = seed("Clip B", "mp4", DataBaseManager.MEDIA_VIDEO);
        File keep2 = seed("Clip C", "mp4", DataBaseManager.MEDIA_VIDEO);
        openLibrary();
        host.tap("library_videobtn");

        // one item, "also delete the file" ticked: the row and the file go
        host.tap("tv_library_select");
        host.tap("Clip A");
        // With one row selected the counter uses the singular form.
        assertEquals("1 item", host.text("tv_select_num"));
        host.tap("tv_delete");
        // The first tap ticks "also delete the file".
        host.tap("tv_remember");
        host.tap("tv_submit");
        assertFalse(pageText().contains("Clip A"));
        assertFalse(gone.exists());

        // select all: the dialog shows the kept choice; unticked, the rows go and the files stay
        host.tap("tv_library_select");
        // tv_check selects every row left on the page: Clip B and Clip C.
        host.tap("tv_check");
        assertEquals("2 items", host.text("tv_select_num"));
        host.tap("tv_delete");
        // The dialog comes up with the earlier tick kept, so this second tap unticks it.
        host.tap("tv_remember");
        host.tap("tv_submit");
        assertFalse(pageText().contains("Clip B"));
        // The rows are gone from the database as well as from the page.
        assertTrue(DataBaseManager.Instance(app).getFinishedItems(DataBaseManager.MEDIA_VIDEO).isEmpty());
        // The files stay on disk because the box was unticked.
        assertTrue(keep1.exists());
        assertTrue(keep2.exists());
    }

    @Test
    public void scrolledVideoRowsShowTheirOwnItem() throws Exception {
        // files without a cover; every fourth item's file is gone and it has a cover
        for (int i = 0; i < 16; i++) {
            // i % 4 == 3 gives items 3, 7, 11 and 15 the name "Gone i"; the other twelve are "Kept
            // i".
            File file = seed((i % 4 == 3 ? "Gone " : "Kept ") + i, "mp4", DataBaseManager.MEDIA_VIDEO);
            // Short-circuits for kept items, so only the Gone files are deleted, and each deletion
            // must succeed.
            assertTrue(i % 4 != 3 || file.delete());
            // Two milliseconds apart, so no two rows are added in the same millisecond.
            Thread.sleep(2);
        }
        DataBaseManager db = DataBaseManager.Instance(app);
        for (LibraryFileItem item : db.getFinishedItems(DataBaseManager.MEDIA_VIDEO)) {
            if (item.getFileName().startsWith("Gone")) {
                // Only rows whose file is gone get a cover URL, pointing at the backend's image.
                db.updateToCoverUrl(item.getId(), "http://127.0.0.1:" + AppHost.BACKEND_PORT + "/img/offer.png");
            }
        }
        openLibrary();
        host.tap("library_videobtn");
        host.settle(1000);
        RecyclerView list = page().findViewById(R.id.library_list);
        // The width of the picture loaded for Gone 15 serves as its fingerprint; row throws if
        // Gone 15 is not on the page at this point.
        int picture = ((ImageView) row("Gone 15").findViewById(R.id.iv_cover)).getDrawable().getIntrinsicWidth();
        // scrolling hands the rows of earlier items to later ones
        for (int step = 0; step < 8; step++) {
            // Eight scrolls of half the list's height each, so rows leave the screen and are
            // rebound to later items.
            list.scrollBy(0, list.getHeight() / 2);
            host.settle(500);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView name = row.findViewById(R.id.name);
                // Only Kept rows are checked, since Gone rows may legitimately show the picture.
                if (name.getText().toString().startsWith("Kept")) {
                    // A recycled row must not keep another item's text colour; Kept rows must show
                    // colorTitleFont.
                    assertEquals(name.getText() + " greyed", app.getResources().getColor(R.color.colorTitleFont), name.getCurrentTextColor());
                    Drawable cover = ((ImageView) row.findViewById(R.id.iv_cover)).getDrawable();
                    // A Kept row may have no drawable or another one, but not one as wide as the
                    // Gone picture.
                    assertTrue(name.getText() + " shows a cover", cover == null || cover.getIntrinsicWidth() != picture);
                }
            }
        }
    }

    @Test
    public void openingItemsPlaysAudioOpensVideoAndFolder() throws Exception {
        File video = seed("Sea Waves", "mp4", DataBaseManager.MEDIA_VIDEO);
        File audio = seed("Night Jazz", "mp3", DataBaseManager.MEDIA_AUDIO);
        openLibrary();

        // audio: into the playlist, playing, with the player screen
        host.tap("library_musicbtn");
        host.tap("Night Jazz");
        assertTrue(host.current() instanceof PlayerActivity);
        assertTrue(MusicPlayerList.getPlayer().isPlaying());
        // The tapped song becomes the first playlist entry, matched by absolute path.
        assertEquals(audio.getAbsolutePath(), DataBaseManager.Instance(app).getPlaylistItems().get(0).getAbsolutePath());
        host.back();

        // video: the player screen on the file
        host.tap("library_videobtn");
        host.tap("Sea Waves");
        assertTrue(host.current() instanceof VideoPlayerDemoActivity);
        // The video screen receives the file's path in the "filepath" extra.
        assertEquals(video.getAbsolutePath(), host.current().getIntent().getStringExtra("filepath"));
        host.backKey();

        // open folder from the row's menu
        host.tap("library_videobtn");
        // row narrows the search to Sea Waves' row, so that row's own iv_more is clicked.
        row("Sea Waves").findViewById(R.id.iv_more).performClick();
        host.settle(300);
        host.tap("Open folder");
        assertTrue(host.current() instanceof FolderActivity);
        // The folder screen opens on the directory holding the file.
        assertEquals(video.getParentFile().getAbsolutePath(),
                ((TextView) host.find("filemanager_path")).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private void openLibrary() {
        // Kept in the field so tearDown can stop it.
        host = openLibraryTab();
    }

    /** Starts the app, closes the first-run guide and opens the Library tab. */
    static AppHost openLibraryTab() {
        AppHost host = new AppHost().firstStart();
        host.tap("Library");
        return host;
    }

    /** A file downloaded earlier: in the download folder and in the library table. */
    static File seed(String name, String ext, int media) throws IOException {
        // The app's download folder; mkdirs simply returns false when the folder already exists.
        File dir = new File(LocalFolderUpgrade.Instance().getLocalDir());
        dir.mkdirs();
        File file = new File(dir, name + "." + ext);
        // 2048 zero bytes, so the row's size below is 2048.
        Files.write(file.toPath(), new byte[2048]);
        // The source URL only needs to point at the backend; it ends with /media/ plus the
        // extension.
        LibraryFileItem item = new LibraryFileItem("http://127.0.0.1:" + AppHost.BACKEND_PORT + "/media/" + ext);
        item.setFileName(name);
        item.setFormat(ext);
        item.setFileSize(file.length());
        item.setDownloadedFileType(media);
        item.setState(DataBaseManager.STATE_FINISHED);
        // The directory is stored with a trailing separator.
        item.setLocationDir(dir.getAbsolutePath() + File.separator);
        DataBaseManager.Instance(RuntimeEnvironment.getApplication()).addLibraryItem(item);
        return file;
    }

    /** A video download queued earlier, still running. */
    private void queue(String name, String url) {
        // Only a URL, name, format, type and state: no file, size or folder, as for a download
        // that has not finished.
        LibraryFileItem item = new LibraryFileItem(url);
        item.setFileName(name);
        item.setFormat("mp4");
        item.setDownloadedFileType(DataBaseManager.MEDIA_VIDEO);
        item.setState(DataBaseManager.STATE_DOWNLOADING);
        DataBaseManager.Instance(app).addLibraryItem(item);
    }

    /** A file server that sends a little every 200 ms until released, then the rest. */
    private String slowFile(final CountDownLatch release) throws IOException {
        // Port 0 lets the system pick a free port; it is read back when the URL is built.
        slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body length is declared up front, so the client expects exactly 64 KiB.
                int size = 64 * 1024;
                exchange.sendResponseHeaders(200, size);
                try (OutputStream out = exchange.getResponseBody()) {
                    int sent = 0;
                    while (sent < size) {
                        // While the latch is up each write is 64 bytes; afterwards one write sends
                        // the remainder, e.g. after ten trickles sent is 640 and n is 65536 - 640
                        // = 64896, which ends the loop.
                        int n = release.getCount() > 0 ? 64 : size - sent;
                        out.write(new byte[n]);
                        out.flush();
                        sent += n;
                        if (release.getCount() > 0) {
                            // await returns as soon as the latch is released, so the remainder
                            // goes out without waiting out the 200 ms.
                            release.await(200, TimeUnit.MILLISECONDS);
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the body then stays short of its declared
                    // length.
                    Thread.currentThread().interrupt();
                }
            }
        });
        slow.start();
        // The context is bound to "/", so any path is served; the name only gives the URL a file
        // name.
        return "http://127.0.0.1:" + slow.getAddress().getPort() + "/forest.mp4";
    }

    /** The library page on screen: the pager's current item (0 downloads, 1 video, 2 music). */
    private View page() {
        ViewPager pager = (ViewPager) host.find("view_pager");
        // The array is indexed by the pager's current item; an item above 2 would throw
        // ArrayIndexOutOfBoundsException.
        Class<?> cls = new Class<?>[]{DownloadsView.class, VideoView.class, MusicView.class}[pager.getCurrentItem()];
        // ViewPager also keeps neighbouring pages as children, and their order is not the pager's,
        // so the page is picked by class rather than by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (cls.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no library page on screen");
    }

    private String pageText() {
        StringBuilder sb = new StringBuilder();
        collect(page(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Texts are separated by newlines and the tests use contains, so "Clip A" would also
            // match a longer name that starts with it.
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The list row on the current page that shows this name. */
    private View row(String name) {
        // The first TextView in depth-first order whose text equals the name exactly.
        View v = find(page(), name);
        if (v == null) {
            throw new AssertionError("no row " + name);
        }
        // Climbs to the child of the RecyclerView, which is the row; a view outside the list would
        // run the climb off the view tree.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View v, String text) {
        // contentEquals needs an exact match and, unlike collect, ignores visibility.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
