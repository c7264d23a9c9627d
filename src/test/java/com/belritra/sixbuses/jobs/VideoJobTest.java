/*
 * Robolectric tests that drive the app through AppHost, one screen action at a time, and check the
 * video player in three ways. The first test seeds a library video and a song, starts the music,
 * opens the video, and checks that the music pauses and the player's controls work. The other two
 * run their own HttpServer list page whose links point at the backend's site pages, open it from
 * the search box, and then check the inline preview, its hand-off to the floating player, and a
 * download tapped while a preview is still loading. The floating player is checked through the
 * broadcasts Robolectric records, which last() scans from newest to oldest. listPage must run
 * before openList, because openList reads that server's port.
 */
package com.belritra.sixbuses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.download.FileDownloadManager;
import com.belritra.sixbuses.host.AppHost;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.service.FloatVideoService;
import com.belritra.sixbuses.video.VideoPlayerDemoActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.VideoView;

/** Jobs 30 and 12: the video player screen, and the search results' inline preview with the floating player. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private HttpServer list;

    @Before
    public void setUp() {
        // This static call runs before each test, since the tests share one JVM and static state
        // outlives a test.
        FileDownloadManager.releaseManager();
    }

    @After
    public void tearDown() {
        // host stays null if a test fails before it is set, so this check keeps tearDown from
        // throwing.
        if (host != null) {
            host.stop();
        }
        // list is set only by listPage, which the first test never calls.
        if (list != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            list.stop(0);
        }
    }

    @Test
    public void playerPlaysALibraryVideoAndPausesTheMusic() throws Exception {
        LibraryJobTest.seed("Sea Waves", "mp4", DataBaseManager.MEDIA_VIDEO);
        LibraryJobTest.seed("Night Jazz", "mp3", DataBaseManager.MEDIA_AUDIO);
        host = LibraryJobTest.openLibraryTab();
        // The music is started first, so the test can later prove that opening a video pauses it.
        host.tap("library_musicbtn");
        host.tap("Night Jazz");
        host.back();
        assertTrue(MusicPlayerList.getPlayer().isPlaying());

        host.tap("library_videobtn");
        host.tap("Sea Waves");
        host.settle(1500);
        assertTrue(host.current() instanceof VideoPlayerDemoActivity);
        GiraffePlayer player = ((VideoView) host.find("video_view")).getPlayer();
        // playing, in full screen, with its title; the music paused
        assertTrue(player.isPlaying());
        assertFalse(MusicPlayerList.getPlayer().isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.current().getRequestedOrientation());
        assertNotNull(host.find("Sea Waves"));
        assertNull(host.find("app_video_status"));

        // the controls come on after the start: pause, play, +10 s
        host.settle(3000);
        // The same button toggles, so two taps give pause and then play.
        host.tap("app_video_play");
        assertFalse(player.isPlaying());
        host.tap("app_video_play");
        assertTrue(player.isPlaying());
        int before = player.getCurrentPosition();
        host.tap("video_forward");
        // Positions are in milliseconds, and playback keeps moving, so only a lower bound of 10 s
        // past the old position is checked.
        assertTrue(player.getCurrentPosition() >= before + 10000);

        // back: the float player is asked to resume, the library is back
        host.backKey();
        assertTrue(host.current() instanceof MainActivity);
        // last() returns null when no such broadcast was sent, so this proves a resume was asked
        // for.
        assertNotNull(last(FloatVideoService.ACTION_RESUME));
    }

    @Test
    public void inlinePreviewHandsOverToTheFloatingPlayer() throws Exception {
        listPage();
        openList("/search?q=clips");

        // preview of the first result: parsed, then its stream plays in the list's header
        host.tap("iv_play");
        host.settle(1500);
        android.widget.VideoView inline = (android.widget.VideoView) host.find("video_view");
        // Backend media names end in a quality such as "-720p.mp4", so only the address prefix is
        // checked.
        assertTrue(shadowOf(inline).getVideoPath().startsWith("http://127.0.0.1:" + AppHost.BACKEND_PORT + "/media/nature-clips-"));
        assertEquals(ShadowVideoView.START, shadowOf(inline).getCurrentVideoState());
        assertEquals("Nature Clips", host.text("tv_video_title"));

        // scrolled away, the floating player takes over; its close (8002) keeps it closed while away
        scroll(3000);
        assertEquals("Nature Clips", host.text("service_float_title"));
        host.tap("service_float_close");
        // A small scroll while still away must not bring back the closed floating player.
        scroll(100);
        assertNull(host.find("service_float_title"));

        // seen again and scrolled away: it floats again; a tap opens the full player from there
        scroll(-5000);
        scroll(3000);
        host.tap("service_float_video");
        assertTrue(host.current() instanceof VideoPlayerDemoActivity);
        assertTrue(host.current().getIntent().getBooleanExtra("EXTRA_FLOAT_PLAY", false));
        host.settle(3000);
        // back hands the position to the floating player, which the list's header takes over (8001)
        host.backKey();
        host.settle(300);
        Intent show = last(FloatVideoService.ACTION_SHOW);
        // The default of 0 fails the next check, so a real position must have been handed over.
        int position = show.getIntExtra("EXTRA_SEEK_TO", 0);
        assertTrue(position > 0);
        assertEquals("Nature Clips", host.text("service_float_title"));
        scroll(-5000);
        assertNull(host.find("service_float_title"));
        // The header's own player must resume at exactly the position the floating player
        // received.
        assertEquals(position, ((android.widget.VideoView) host.find("video_view")).getCurrentPosition());
    }

    @Test
    public void downloadTappedWhileAPreviewLoadsShowsItsFormats() throws Exception {
        listPage();
        // the first result's page answers late, so its preview is still loading
        list.createContext("/slow", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again, and the redirect is still sent.
                    Thread.currentThread().interrupt();
                }
                exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + AppHost.BACKEND_PORT + "/site/old-films");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            }
        });
        // slow=1 puts the /slow link before the seven site links, so the preview tapped next is
        // the late one.
        openList("/search?q=clips&slow=1");

        host.tap("iv_play");
        RecyclerView rv = (RecyclerView) host.find("recycler_view");
        // The download is tapped on another row while the first preview still waits on its 3 s
        // reply.
        host.tap(rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_download));
        // The backend's site pages list a 720p and a 360p video, so both qualities must appear.
        host.waitFor("360p");
        assertNotNull(host.find("720p"));
    }

    /** First start, then the list page at path is opened from the search box. */
    private void openList(String path) {
        host = new AppHost().firstStart();
        host.tap("search_text");
        // The list server was bound to port 0, so its real port is read back here.
        host.type("search_editText", "http://127.0.0.1:" + list.getAddress().getPort() + path);
        host.enter("search_editText");
        host.settle(1500);
    }

    private void scroll(int dy) {
        RecyclerView rv = (RecyclerView) host.find("recycler_view");
        rv.scrollBy(0, dy);
        // The pause lets scroll listeners and the floating player react before the next check.
        host.settle(300);
    }

    /** A list page on a server of the test, linking the backend's site pages. */
    private void listPage() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the default.
        list = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        list.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder html = new StringBuilder("<html><head><title>Clips</title></head><body>");
                if (exchange.getRequestURI().toString().contains("slow=1")) {
                    html.append("<p><a href=\"/slow\">slow-clip</a></p>");
                }
                // These links are absolute to the backend, while /slow is relative, so it is
                // fetched from this server.
                for (String site : new String[]{"nature-clips", "old-films", "cooking-show", "3d-shorts", "city-music", "jazz-radio", "80s-hits"}) {
                    html.append("<p><a href=\"http://127.0.0.1:").append(AppHost.BACKEND_PORT).append("/site/").append(site)
                            .append("\">").append(site).append("</a></p>");
                }
                byte[] body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                // The length sent is the UTF-8 byte count, not the character count.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        list.start();
    }

    /** The last broadcast sent with this action, or null. */
    private Intent last(String action) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // The loop walks backwards, so the newest match is found first.
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        return null;
    }
}
