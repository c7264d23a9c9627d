package com.belritra.sixbuses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.download.FileDownloadManager;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.host.AppHost;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.view.browser.BrowserHistoryActivity;
import com.belritra.sixbuses.view.browser.DiscoverActivity;
import com.belritra.sixbuses.view.browser.InputUrlActivity;
import com.belritra.sixbuses.view.browser.ItemLoginDiscoverActivity;
import com.belritra.sixbuses.view.browser.WebLoginDiscoverActivity;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Jobs 14-18: the in-app browser, parsing the open page, the site login browsers, typing a URL. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobTest {

    private static final String TILE_PAGE = "http://127.0.0.1:" + AppHost.BACKEND_PORT + "/site/nature-clips";

    private final AppHost host = new AppHost();
    /** A site on 127.0.0.1 whose clip page answers 403 with a login link until the browser holds its session. */
    private HttpServer site;
    private String siteUrl;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    @Before
    public void setUp() throws IOException {
        // a fresh app process: no cookies, no download queue of an earlier test
        CookieManager.getInstance().removeAllCookies(null);
        FileDownloadManager.releaseManager();
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        siteUrl = "http://127.0.0.1:" + site.getAddress().getPort();
        site.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                String session = cookie == null ? "" : cookie.replaceAll(".*session=([a-z0-9]+).*", "$1");
                if (path.equals("/session")) {
                    String token = "s" + (sessions.size() + 1);
                    sessions.add(token);
                    ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
                    ex.getResponseHeaders().add("Location", "/welcome");
                    send(ex, 302, "Moved", "");
                } else if (path.equals("/private")) {
                    pause(300); // the page takes a moment, as a real site's does, while the card shows the parse
                    if (sessions.contains(session)) {
                        send(ex, 200, "Private Clip", "<video><source src=\"http://127.0.0.1:" + AppHost.BACKEND_PORT
                                + "/media/private-clip-720p.mp4\" type=\"video/mp4\"></video>");
                    } else {
                        send(ex, 403, "Members only", "<a href=\"/login\">Log in</a>");
                    }
                } else if (path.equals("/login")) {
                    send(ex, 200, "Log in", "<form action=\"/session\"><input name=\"user\"><button>Log in</button></form>");
                } else {
                    send(ex, 200, "Welcome", "<p>You are logged in.</p>");
                }
            }
        });
        site.start();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange ex, int status, String title, String body) throws IOException {
        byte[] html = ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, html.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(html);
        }
    }

    @After
    public void tearDown() {
        host.stop();
        site.stop(0);
    }

    /** From the start, opens the first site tile's page and lets it finish loading. */
    private void openTile() {
        host.firstStart();
        host.tap("Nature Clips");
        host.settle(1000);
    }

    /** The size of a downloaded file, once the download queue has written it. */
    private long downloaded(String dir, String name) {
        File file = new File(dir, name);
        for (int i = 0; i < 20 && !file.exists(); i++) {
            host.settle(500);
        }
        return file.length();
    }

    /** The shared database manager and player service keep no closed browser as a listener. */
    private void assertNoClosedListeners() {
        List<Object> held = new ArrayList<>(ReflectionHelpers.<List<?>>getField(
                DataBaseManager.Instance(RuntimeEnvironment.getApplication()), "mBrowserListeners"));
        held.addAll(ReflectionHelpers.<List<?>>getField(host.service(PlayerServicePlus.class), "mListeners"));
        for (Object listener : held) {
            assertFalse(listener + " is closed", listener instanceof Activity && ((Activity) listener).isDestroyed());
        }
    }

    /** Job 14: a site tile opens its page; the visit is in History, the bookmark in Bookmarks, and each opens it. */
    @Test
    public void siteTileOpensBrowserWithHistoryAndBookmarks() {
        openTile();
        assertTrue(host.current() instanceof DiscoverActivity);
        assertEquals(TILE_PAGE, host.text("tv_title"));
        host.tap("ll_book_remark");
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());

        host.tap("iv_more");
        host.tap("History");
        assertTrue(host.current() instanceof BrowserHistoryActivity);
        assertNotNull(host.find(TILE_PAGE));
        host.tap("Nature Clips");
        assertTrue(host.current() instanceof DiscoverActivity);
        assertEquals(TILE_PAGE, host.text("tv_title"));

        host.tap("iv_more");
        host.tap("Bookmarks");
        assertEquals("Nature Clips", host.text("title"));
        host.tap("Nature Clips");
        assertTrue(host.current() instanceof DiscoverActivity);
        host.back();
        assertNoClosedListeners();
    }

    /** Job 15: the download card parses the open page; the chosen format is queued and downloaded. */
    @Test
    public void downloadCardParsesPageAndQueuesChosenFormat() {
        openTile();
        host.tap("card_download");
        host.settle(1000);
        assertEquals("Nature Clips", host.text("tv_title"));
        assertNotNull("the card comes back after the parse", host.find("card_download"));
        assertNotNull(host.find("720p"));
        assertNotNull(host.find("128k"));
        host.tap("360p");
        host.tap("tip_download");
        // the backend's 360p clip is 22.5 KB
        assertEquals(23040, downloaded(LocalFolderUpgrade.Instance().getLocalDir(), "Nature Clips.mp4"));
    }

    /** Job 18: the address bar opens the address screen; text that is no URL is refused, a URL opens its page. */
    @Test
    public void typedUrlOpensPageAndInvalidUrlIsRefused() {
        openTile();
        host.tap("tv_title");
        assertTrue(host.current() instanceof InputUrlActivity);
        assertEquals(TILE_PAGE, host.text("search_editText"));
        host.type("search_editText", "cats and dogs");
        host.enter("search_editText");
        assertTrue(host.current() instanceof InputUrlActivity);
        host.type("search_editText", siteUrl + "/welcome");
        host.enter("search_editText");
        assertTrue(host.current() instanceof DiscoverActivity);
        assertEquals(siteUrl + "/welcome", host.text("tv_title"));
    }

    /** Job 16: a page that needs a login opens the login browser; after the login it closes and the page parses. */
    @Test
    public void pageNeedingLoginOpensLoginBrowserThenParses() {
        openTile();
        host.navigate(siteUrl + "/private");
        host.settle(600);
        host.tap("card_download");
        host.settle(3000);
        assertTrue(host.current() instanceof WebLoginDiscoverActivity);
        assertEquals(siteUrl + "/login", host.text("tv_title"));
        host.navigate(siteUrl + "/session?user=ann");
        host.settle(1000);
        assertTrue(host.current() instanceof DiscoverActivity);
        host.tap("card_download");
        host.settle(3000);
        assertEquals("Private Clip", host.text("tv_title"));
        assertNotNull(host.find("720p"));
        assertNoClosedListeners();
    }

    /** Job 17: a copied page that asks for a login waits in Downloads; its login (event 6004) restarts it. */
    @Test
    public void downloadNeedingLoginResumesAfterItemLogin() {
        host.firstStart();
        // the user copies the page's link in another app and takes the app's offer to download it
        host.clip(siteUrl + "/private");
        host.leaveAndReturn();
        host.waitFor("service_message_open");
        host.tap("service_message_open");
        host.waitFor("tv_sniff_download");
        host.tap("tv_sniff_download");
        host.tap("Library");
        host.tap("library_downloadbtn");
        host.waitFor("Log in to download, tap here");
        host.tap("Log in to download, tap here");
        assertTrue(host.current() instanceof ItemLoginDiscoverActivity);
        host.navigate(siteUrl + "/session?user=ann");
        host.settle(2000);
        assertTrue(host.current() instanceof MainActivity);
        assertNull(host.find("Log in to download, tap here"));
        assertNoClosedListeners();
        // the backend's 720p clip is 45 KB, saved where the sniffer's downloads go
        assertEquals(46080, downloaded(LibraryFileItem.getLocalSaveDir(), "Private Clip.mp4"));
    }
}
