package com.belritra.linkutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.linkutil.callback.OnSearchListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** Parse and search against pages served on 127.0.0.1, answers taken from the listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkMobileUtilTest implements OnParseRemoteUrlListener, OnSearchListener {

    private static final String VIDEO_PAGE = "<html><head><title>Plain title</title>"
            + "<meta property=\"og:title\" content=\"Sunset &amp; Sea\">"
            + "<meta property=\"og:image\" content=\"/img/cover.jpg\"></head><body>"
            + "<video controls><source src=\"/media/clip_720p.mp4\" type=\"video/mp4\">"
            + "<source src=\"/media/gone.mp4\" type=\"video/mp4\">"
            + "<track kind=\"subtitles\" src=\"/subs/en.vtt\" srclang=\"en\" label=\"English\"></video>"
            + "</body></html>";

    private HttpServer server;
    private String base;
    private final Map<Integer, String> replies = new HashMap<>();
    private boolean offMainThread;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getQuery();
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                if (path.equals("/video.html")) {
                    send(exchange, 200, "text/html; charset=utf-8", VIDEO_PAGE.getBytes("UTF-8"));
                } else if (path.equals("/media/clip_720p.mp4")) {
                    send(exchange, 200, "video/mp4", new byte[3 * 1024 * 1024]);
                } else if (path.equals("/song.mp3")) {
                    send(exchange, 200, "audio/mpeg", new byte[1536]);
                } else if (path.equals("/empty.html")) {
                    send(exchange, 200, "text/html", "<html><body><p>Nothing to play</p></body></html>".getBytes("UTF-8"));
                } else if (path.equals("/private.html")) {
                    if (cookie != null && cookie.contains("sid=ok")) {
                        send(exchange, 200, "text/html", VIDEO_PAGE.getBytes("UTF-8"));
                    } else {
                        send(exchange, 403, "text/html", "<a href=\"/\">Home</a> <a href=\"/account/login\">Log in</a>".getBytes("UTF-8"));
                    }
                } else if (path.equals("/search/list.html")) {
                    boolean first = "page=1".equals(query);
                    StringBuilder html = new StringBuilder("<html><body><a href=\"/\">Home</a>");
                    for (int i = first ? 1 : 4; i <= (first ? 3 : 4); i++) {
                        html.append("<div><a href=\"/watch/").append(i).append("\"><img src=\"/thumb/").append(i)
                                .append(".jpg\"></a><a href=\"/watch/").append(i).append("\">Clip ").append(i).append("</a></div>");
                    }
                    if (first) {
                        html.append("<a rel=\"next\" href=\"?page=2\">2</a>");
                    }
                    send(exchange, 200, "text/html", html.append("</body></html>").toString().getBytes("UTF-8"));
                } else {
                    send(exchange, 404, "text/plain", "missing".getBytes("UTF-8"));
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        LinkMobileUtil.get().initTimer();
        LinkMobileUtil.get().setParseListener(this);
        LinkMobileUtil.get().setSearchListener(this);
    }

    @After
    public void stopServer() {
        LinkMobileUtil.get().removeParseListener(this);
        LinkMobileUtil.get().removeSearchListener(this);
        LinkMobileUtil.get().terminationAll();
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(body);
        } catch (IOException e) {
            // the client read only the headers
        }
        exchange.close();
    }

    @Override
    public void onParseRemoteResponse(int callbackId, int code, String json) {
        offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        replies.put(callbackId, json);
    }

    @Override
    public void onSearchResponse(int callbackId, int code, String json) {
        offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        replies.put(callbackId, json);
    }

    /** Idles the main looper until the worker's answer for this id has been delivered. */
    private JSONObject await(int id) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!replies.containsKey(id) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer for " + id, replies.containsKey(id));
        assertFalse(offMainThread);
        return new JSONObject(replies.get(id));
    }

    private static String error(JSONObject reply) throws Exception {
        return reply.getJSONObject("code").getString("error");
    }

    @Test
    public void parseRemoteUrlReportsPageMediaFilesAndErrors() throws Exception {
        LinkMobileUtil util = LinkMobileUtil.get();
        int page = util.parseRemoteUrl(base + "/video.html", "");
        int file = util.parseRemoteUrl(base + "/song.mp3", null);
        int none = util.parseRemoteUrl(base + "/empty.html", "");
        int locked = util.parseRemoteUrl(base + "/private.html", "sid=no");
        int unlocked = util.parseRemoteUrl(base + "/private.html", "sid=ok");
        int missing = util.parseRemoteUrl(base + "/nothing.html", "");

        JSONObject reply = await(page);
        assertEquals("00000", error(reply));
        JSONObject data = reply.getJSONObject("data");
        assertEquals("Sunset & Sea", data.getJSONObject("info").getString("title"));
        assertEquals(base + "/img/cover.jpg", data.getJSONObject("info").getString("thumbnail"));
        // The source that answers 404 is dropped; the other carries its size and quality.
        JSONArray videos = data.getJSONArray("videos");
        assertEquals(1, videos.length());
        assertEquals(base + "/media/clip_720p.mp4", videos.getJSONObject(0).getString("url"));
        assertEquals("3.0 MB", videos.getJSONObject(0).getString("fileSize"));
        assertEquals("720p", videos.getJSONObject(0).getString("formatNote"));
        assertTrue(videos.getJSONObject(0).getBoolean("pro"));
        assertEquals(0, data.getJSONArray("audios").length());
        assertEquals(base + "/subs/en.vtt", data.getJSONArray("subtitles").getJSONObject(0).getString("url"));

        JSONObject song = await(file).getJSONObject("data");
        assertEquals("song", song.getJSONObject("info").getString("title"));
        JSONObject audio = song.getJSONArray("audios").getJSONObject(0);
        assertEquals("mp3", audio.getString("ext"));
        assertEquals("1.5 KB", audio.getString("fileSize"));
        assertEquals(0, song.getJSONArray("videos").length());

        assertEquals("20002", error(await(none)));
        assertEquals("20002", error(await(missing)));

        JSONObject login = await(locked);
        assertEquals("10003", error(login));
        assertEquals(base + "/account/login", login.getJSONObject("code").getString("redirect_url"));
        assertEquals("00000", error(await(unlocked)));
    }

    @Test
    public void searchListsLinkedEntriesAndPagesOn() throws Exception {
        LinkMobileUtil util = LinkMobileUtil.get();
        String list = base + "/search/list.html?page=1";
        assertTrue(util.isSearchlistUrl(list));
        assertFalse(util.isSearchlistUrl(base + "/video.html"));
        int first = util.search(list + "&BelriTraSearch=1", "");
        int single = util.search(base + "/video.html", "");
        int locked = util.search(base + "/private.html", "");

        JSONObject data = await(first).getJSONObject("data");
        JSONArray items = data.getJSONArray("items");
        assertEquals(3, items.length());
        JSONObject item = items.getJSONObject(1);
        assertEquals("Clip 2", item.getString("title"));
        assertEquals(base + "/watch/2", item.getString("url"));
        assertEquals(base + "/thumb/2.jpg", item.getString("thumbnail"));
        assertTrue(data.getBoolean("is_next_page"));
        String next = data.getString("next_page");
        assertEquals(base + "/search/list.html?page=2", next);

        JSONObject last = await(util.search(next, "")).getJSONObject("data");
        assertEquals("Clip 4", last.getJSONArray("items").getJSONObject(0).getString("title"));
        assertFalse(last.getBoolean("is_next_page"));
        assertEquals("", last.getString("next_page"));

        // A page that holds media answers with its info, like a parse, and names its source.
        JSONObject info = await(single);
        assertEquals(base + "/video.html", info.getJSONObject("code").getString("source_url"));
        assertEquals("Sunset & Sea", info.getJSONObject("data").getJSONObject("info").getString("title"));
        assertEquals("10003", error(await(locked)));
    }
}
