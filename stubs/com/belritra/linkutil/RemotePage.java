/*
 * Replacement for the private module com.belritra.linkutil (not served by any registry): fetches
 * a URL over HTTP and reads what it holds (a media file, or the media, subtitles, title,
 * thumbnail, links and next-page link of an HTML page) into the JSON envelope the app parses:
 * {"code":{"error","msg","source_url"[,"redirect_url"]},"data":...}.
 * Errors: "10003" login needed (401/403), "20002" page not fetched or no media in it.
 */
package com.belritra.linkutil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RemotePage {

    static final class Reply {
        final int code;
        final String json;

        Reply(int code, String json) {
            this.code = code;
            this.json = json;
        }
    }

    private static final int TIMEOUT_MS = 15000;
    private static final int MAX_BODY = 2 * 1024 * 1024;
    private static final int MAX_PROBES = 8;
    private static final int MAX_ITEMS = 100;
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "m4v", "webm", "mkv", "mov", "avi",
            "flv", "3gp", "wmv", "ogv", "m3u8", "mpd");
    private static final List<String> AUDIO_EXT = Arrays.asList("mp3", "m4a", "aac", "ogg", "oga", "opus",
            "wav", "flac");
    private static final List<String> LIST_SEGMENTS = Arrays.asList("search", "results", "list", "playlist",
            "playlists", "channel", "channels", "category", "categories", "tag", "tags");
    private static final List<String> LIST_PARAMS = Arrays.asList("q", "query", "search", "search_query",
            "keyword", "k", "list");

    private static final Pattern DROP = Pattern.compile(
            "(?is)<!--.*?-->|<script\\b.*?</script\\s*>|<style\\b.*?</style\\s*>");
    private static final Pattern TAG = Pattern.compile(
            "<(/?)([a-zA-Z][a-zA-Z0-9:-]*)((?:[^>\"']++|\"[^\"]*+\"|'[^']*+')*+)>");
    private static final Pattern ATTR = Pattern.compile(
            "([a-zA-Z_:][-a-zA-Z0-9_:.]*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title");
    private static final Pattern VIDEO_QUALITY = Pattern.compile("(?i)(?<![0-9])(\\d{3,4})p(?![a-z0-9])");
    private static final Pattern AUDIO_QUALITY = Pattern.compile("(?i)(?<![0-9])(\\d{2,3})\\s*k");
    private static final Pattern LOGIN = Pattern.compile("(?i)log[ _-]?in|sign[ _-]?in");
    private static final Pattern NEXT_TEXT = Pattern.compile("(?i)^(next( page)?\\s*[\\u00bb\\u203a>]*|[\\u00bb\\u203a>]+)$");

    private RemotePage() {
    }

    /** Whether the URL names a search or list page, or carries the app's list/search marker. */
    static boolean isListUrl(String url) {
        if (url == null || !url.contains("://")) {
            return false;
        }
        if (url.contains("BelriTraList=1") || url.contains("BelriTraSearch=1")) {
            return true;
        }
        try {
            URL u = new URL(url.trim());
            for (String segment : u.getPath().toLowerCase(Locale.US).split("/")) {
                if (LIST_SEGMENTS.contains(segment)) {
                    return true;
                }
            }
            if (u.getQuery() != null) {
                for (String pair : u.getQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && eq < pair.length() - 1
                            && LIST_PARAMS.contains(pair.substring(0, eq).toLowerCase(Locale.US))) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /** The media the URL holds: itself when it is a media file, else what its page names. */
    static Reply parse(String url, String cookies) {
        Response response = fetchPage(url, cookies);
        if (response.failure != null) {
            return response.failure;
        }
        Page page = read(response, cookies, true);
        if (page.media.isEmpty()) {
            return error("20002", "No media found", url, response.status);
        }
        return ok(url, mediaData(page));
    }

    /** Entries linked by a list page; a URL that is itself one media item answers with its info. */
    static Reply search(String url, String cookies) {
        Response response = fetchPage(url, cookies);
        if (response.failure != null) {
            return response.failure;
        }
        Page page = read(response, cookies, !isListUrl(url));
        if (!page.media.isEmpty() && !isListUrl(url)) {
            return ok(url, mediaData(page));
        }
        try {
            JSONArray items = new JSONArray();
            boolean audio = false;
            boolean video = false;
            List<Link> entries = new ArrayList<>();
            for (Link link : page.links.values()) {
                if (link.thumbnail != null || link.kind != null) {
                    entries.add(link);
                }
            }
            if (entries.isEmpty()) {
                for (Link link : page.links.values()) {
                    if (link.title != null) {
                        entries.add(link);
                    }
                }
            }
            for (Link link : entries) {
                if (items.length() == MAX_ITEMS) {
                    break;
                }
                JSONObject item = new JSONObject();
                item.put("title", link.title != null ? link.title : fileTitle(link.url, null));
                item.put("url", link.url);
                item.put("thumbnail", link.thumbnail != null ? link.thumbnail : "");
                items.put(item);
                // A linked page may hold either kind; a linked file holds its own kind.
                audio |= !"video".equals(link.kind);
                video |= !"audio".equals(link.kind);
            }
            JSONObject data = new JSONObject();
            data.put("items", items);
            data.put("next_page", page.next != null ? page.next : "");
            data.put("is_next_page", page.next != null);
            data.put("audio_exists", audio);
            data.put("video_exists", video);
            return ok(url, data);
        } catch (JSONException e) {
            return error("20002", e.getMessage(), url, -1);
        }
    }

    // ---- fetching ----

    private static final class Response {
        int status;
        String url;
        String type = "";
        long length = -1;
        String disposition;
        String body = "";
        /** Set by fetchPage when the page is not there to read: the error or login reply. */
        Reply failure;
    }

    /** Drops the app's own markers, which are meant for this module and not for the site. */
    private static String clean(String url) {
        String u = url.trim().replace("&BelriTraSearch=1", "").replace("&BelriTraList=1", "");
        return u.replace("?BelriTraSearch=1", "?").replace("?BelriTraList=1", "?");
    }

    /** The page at the app's URL, or a response carrying the reply to a fetch that failed. */
    private static Response fetchPage(String url, String cookies) {
        Response response;
        try {
            response = fetch(clean(url), cookies, true);
        } catch (IOException e) {
            response = new Response();
            response.failure = error("20002", "Page not fetched: " + e.getMessage(), url, -1);
            return response;
        }
        if (response.status == HttpURLConnection.HTTP_UNAUTHORIZED || response.status == HttpURLConnection.HTTP_FORBIDDEN) {
            response.failure = login(response, url);
        } else if (response.status >= 400) {
            response.failure = error("20002", "HTTP " + response.status, url, response.status);
        }
        return response;
    }

    /** GET with cookies, following redirects across protocols; the body is read only for pages. */
    private static Response fetch(String url, String cookies, boolean readPage) throws IOException {
        String current = url;
        for (int hop = 0; hop < 6; hop++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (cookies != null && !cookies.isEmpty()) {
                connection.setRequestProperty("Cookie", cookies);
            }
            try {
                int status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (status >= 300 && status < 400 && location != null) {
                    current = new URL(new URL(current), location).toString();
                    continue;
                }
                Response response = new Response();
                response.status = status;
                response.url = current;
                String type = connection.getContentType();
                response.type = type == null ? "" : type.toLowerCase(Locale.US);
                response.disposition = connection.getHeaderField("Content-Disposition");
                String length = connection.getHeaderField("Content-Length");
                try {
                    response.length = length == null ? -1 : Long.parseLong(length.trim());
                } catch (NumberFormatException e) {
                    response.length = -1;
                }
                if (readPage && mediaKind(response) == null) {
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    response.body = in == null ? "" : readText(in, response.type);
                }
                return response;
            } finally {
                connection.disconnect();
            }
        }
        throw new IOException("Too many redirects");
    }

    private static String readText(InputStream in, String type) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < MAX_BODY && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            String charset = "UTF-8";
            int at = type.indexOf("charset=");
            if (at >= 0) {
                charset = type.substring(at + 8).split("[;\\s]")[0].replace("\"", "");
            }
            try {
                return out.toString(charset);
            } catch (IOException | IllegalArgumentException e) {
                return out.toString("UTF-8");
            }
        } finally {
            in.close();
        }
    }

    /** "audio" or "video" when the response is a media file, else null. */
    private static String mediaKind(Response response) {
        String type = response.type;
        if (type.startsWith("audio/")) {
            return type.contains("mpegurl") ? "video" : "audio";
        }
        if (type.startsWith("video/") || type.contains("mpegurl") || type.contains("dash+xml")) {
            return "video";
        }
        if (type.isEmpty() || type.startsWith("application/octet-stream") || type.startsWith("binary/")) {
            return kindOfExt(extension(response.url));
        }
        return null;
    }

    // ---- reading a page ----

    private static final class Media {
        String url;
        String kind;
        String ext;
        String quality;
        long size = -1;
    }

    private static final class Link {
        String url;
        String kind;
        String title;
        String alt;
        String thumbnail;
    }

    private static final class Page {
        String url;
        String title;
        String thumbnail;
        String description;
        String duration;
        String next;
        final List<Media> media = new ArrayList<>();
        final JSONArray subtitles = new JSONArray();
        final Map<String, Link> links = new LinkedHashMap<>();
    }

    /**
     * Reads a response into a page. A media file is one item with type and size from its headers.
     * For HTML the found media are probed with the cookies, if asked, and kept only when they
     * answer with a media type.
     */
    private static Page read(Response response, String cookies, boolean probe) {
        Page page = new Page();
        page.url = response.url;
        String kind = mediaKind(response);
        if (kind != null) {
            Media media = new Media();
            media.url = response.url;
            media.kind = kind;
            media.ext = extension(response.url);
            if (media.ext == null) {
                media.ext = extOfType(response.type, kind);
            }
            media.size = response.length;
            page.title = fileTitle(response.url, response.disposition);
            page.media.add(media);
            return page;
        }
        scan(page, response.body);
        if (probe) {
            probe(page, cookies);
        }
        if (page.title == null) {
            page.title = fileTitle(page.url, null);
        }
        return page;
    }

    private static void scan(Page page, String html) {
        Matcher title = TITLE.matcher(html);
        if (title.find()) {
            page.title = text(title.group(1));
        }
        html = DROP.matcher(html).replaceAll(" ");
        Matcher tag = TAG.matcher(html);
        String context = null;
        Link open = null;
        StringBuilder openText = new StringBuilder();
        String metaTitle = null;
        String metaImage = null;
        String poster = null;
        int last = 0;
        while (tag.find()) {
            if (open != null) {
                openText.append(html, last, tag.start()).append(' ');
            }
            last = tag.end();
            String name = tag.group(2).toLowerCase(Locale.US);
            if (!tag.group(1).isEmpty()) {
                if (name.equals("video") || name.equals("audio")) {
                    context = null;
                } else if (name.equals("a") && open != null) {
                    closeLink(page, open, openText.toString());
                    open = null;
                }
                continue;
            }
            Map<String, String> a = attributes(tag.group(3));
            switch (name) {
                case "video":
                case "audio":
                    context = name;
                    addMedia(page, a.get("src"), name, quality(a));
                    if (poster == null) {
                        poster = a.get("poster");
                    }
                    break;
                case "source": {
                    String type = lower(a.get("type"));
                    String kind = type.startsWith("audio/") ? "audio" : type.startsWith("video/") ? "video" : context;
                    if (kind != null) {
                        addMedia(page, a.get("src"), kind, quality(a));
                    }
                    break;
                }
                case "track": {
                    String kind = lower(a.get("kind"));
                    String src = absolute(page.url, a.get("src"));
                    if (src != null && (kind.isEmpty() || kind.equals("subtitles") || kind.equals("captions"))) {
                        try {
                            JSONObject subtitle = new JSONObject();
                            String lang = a.get("srclang") != null ? a.get("srclang") : "";
                            subtitle.put("abbr", lang);
                            subtitle.put("showname", a.get("label") != null ? a.get("label") : lang);
                            subtitle.put("url", src);
                            page.subtitles.put(subtitle);
                        } catch (JSONException ignored) {
                            // keys and values are plain strings
                        }
                    }
                    break;
                }
                case "meta": {
                    String key = lower(a.get("property") != null ? a.get("property") : a.get("name"));
                    String content = a.get("content");
                    if (content == null || content.trim().isEmpty()) {
                        break;
                    }
                    if (key.equals("og:video") || key.equals("og:video:url") || key.equals("og:video:secure_url")
                            || key.equals("twitter:player:stream")) {
                        addMedia(page, content, "video", null);
                    } else if (key.equals("og:audio") || key.equals("og:audio:url")
                            || key.equals("og:audio:secure_url")) {
                        addMedia(page, content, "audio", null);
                    } else if ((key.equals("og:title") || key.equals("twitter:title")) && metaTitle == null) {
                        metaTitle = text(content);
                    } else if ((key.equals("og:image") || key.equals("twitter:image")) && metaImage == null) {
                        metaImage = absolute(page.url, content);
                    } else if ((key.equals("og:description") || key.equals("description")) && page.description == null) {
                        page.description = text(content);
                    } else if ((key.equals("og:video:duration") || key.equals("video:duration")) && page.duration == null) {
                        page.duration = duration(content);
                    }
                    break;
                }
                case "link":
                    if (hasToken(a.get("rel"), "next") && page.next == null) {
                        page.next = absolute(page.url, a.get("href"));
                    } else if (hasToken(a.get("rel"), "image_src") && metaImage == null) {
                        metaImage = absolute(page.url, a.get("href"));
                    }
                    break;
                case "a": {
                    if (open != null) {
                        closeLink(page, open, openText.toString());
                        open = null;
                    }
                    String href = absolute(page.url, a.get("href"));
                    if (href == null) {
                        break;
                    }
                    String kind = kindOfExt(extension(href));
                    if (kind != null) {
                        addMedia(page, href, kind, null);
                    }
                    if (hasToken(a.get("rel"), "next")) {
                        if (page.next == null) {
                            page.next = href;
                        }
                        break;
                    }
                    open = new Link();
                    open.url = href;
                    open.kind = kind;
                    open.title = blankToNull(text(a.get("title")));
                    openText.setLength(0);
                    break;
                }
                case "img":
                    if (open != null) {
                        String src = a.get("data-src") != null ? a.get("data-src") : a.get("src");
                        if (open.thumbnail == null) {
                            open.thumbnail = absolute(page.url, src);
                        }
                        if (open.alt == null) {
                            open.alt = blankToNull(text(a.get("alt")));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        if (open != null) {
            closeLink(page, open, openText.toString());
        }
        if (metaTitle != null && !metaTitle.isEmpty()) {
            page.title = metaTitle;
        }
        page.thumbnail = metaImage != null ? metaImage : absolute(page.url, poster);
    }

    /** Keeps a link as a list entry unless it is a next link, the page itself or not a web link. */
    private static void closeLink(Page page, Link link, String innerText) {
        String text = text(innerText);
        if (NEXT_TEXT.matcher(text).matches()) {
            if (page.next == null) {
                page.next = link.url;
            }
            return;
        }
        String bare = link.url.split("#")[0];
        if (!bare.startsWith("http") || bare.equals(page.url.split("#")[0])) {
            return;
        }
        if (link.title == null) {
            link.title = text.isEmpty() ? link.alt : text;
        }
        Link known = page.links.get(bare);
        if (known == null) {
            link.url = bare;
            page.links.put(bare, link);
            return;
        }
        if (known.thumbnail == null) {
            known.thumbnail = link.thumbnail;
        }
        if (known.title == null) {
            known.title = link.title;
        }
    }

    private static void addMedia(Page page, String src, String kind, String quality) {
        String url = absolute(page.url, src);
        if (url == null || !url.startsWith("http")) {
            return;
        }
        for (Media known : page.media) {
            if (known.url.equals(url)) {
                return;
            }
        }
        Media media = new Media();
        media.url = url;
        media.kind = kind;
        media.ext = extension(url);
        media.quality = quality;
        page.media.add(media);
    }

    /** Asks each found media URL for its headers: size and type; pages and failures are dropped. */
    private static void probe(Page page, String cookies) {
        List<Media> kept = new ArrayList<>();
        for (int i = 0; i < page.media.size() && i < MAX_PROBES; i++) {
            Media media = page.media.get(i);
            try {
                Response response = fetch(media.url, cookies, false);
                if (response.status >= 400 || response.type.startsWith("text/html")) {
                    continue;
                }
                media.size = response.length;
                if (media.ext == null || kindOfExt(media.ext) == null) {
                    media.ext = extOfType(response.type, media.kind);
                }
                kept.add(media);
            } catch (IOException e) {
                // unreachable media cannot be downloaded either
            }
        }
        page.media.clear();
        page.media.addAll(kept);
    }

    // ---- the reply ----

    private static JSONObject mediaData(Page page) {
        try {
            JSONObject info = new JSONObject();
            info.put("title", page.title);
            info.put("thumbnail", page.thumbnail != null ? page.thumbnail : "");
            info.put("duration", page.duration != null ? page.duration : "");
            info.put("description", page.description != null ? page.description : "");
            info.put("view_count", "");
            info.put("publishedAt", "");
            JSONArray audios = new JSONArray();
            JSONArray videos = new JSONArray();
            for (Media media : page.media) {
                boolean audio = media.kind.equals("audio");
                String note = media.quality != null ? media.quality : quality(media.url, audio);
                int level = note == null ? 0 : Integer.parseInt(note.replaceAll("\\D", ""));
                JSONObject item = new JSONObject();
                item.put("ext", media.ext != null ? media.ext : audio ? "mp3" : "mp4");
                item.put("fileSize", media.size >= 0 ? size(media.size) : "");
                item.put("url", media.url);
                item.put("formatNote", note != null ? note : "original");
                // Same rule as the app's placeholder options: 720p and up, 192k and up are pro.
                item.put("hd", !audio && level >= 720);
                item.put("pro", audio ? level >= 192 : level >= 720);
                if (audio) {
                    audios.put(item);
                } else {
                    item.put("audio_exist", true);
                    videos.put(item);
                }
            }
            JSONObject data = new JSONObject();
            data.put("info", info);
            data.put("audios", audios);
            data.put("videos", videos);
            data.put("subtitles", page.subtitles);
            return data;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok(String url, JSONObject data) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code("00000", "ok", url));
            json.put("data", data);
            return new Reply(0, json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply error(String error, String msg, String url, int status) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code(error, msg, url));
            return new Reply(status, json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 10003 with the page's login link as redirect_url, or the page itself when it names none. */
    private static Reply login(Response response, String url) {
        Page page = new Page();
        page.url = response.url;
        scan(page, response.body);
        String redirect = response.url;
        for (Link link : page.links.values()) {
            if (LOGIN.matcher(link.url).find() || link.title != null && LOGIN.matcher(link.title).find()) {
                redirect = link.url;
                break;
            }
        }
        try {
            JSONObject code = code("10003", "Login required (HTTP " + response.status + ")", url);
            code.put("redirect_url", redirect);
            JSONObject json = new JSONObject();
            json.put("code", code);
            return new Reply(response.status, json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject code(String error, String msg, String url) throws JSONException {
        JSONObject code = new JSONObject();
        code.put("error", error);
        code.put("msg", msg);
        code.put("source_url", url);
        return code;
    }

    // ---- small helpers ----

    private static Map<String, String> attributes(String raw) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTR.matcher(raw);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            String key = m.group(1).toLowerCase(Locale.US);
            if (!map.containsKey(key)) {
                map.put(key, unescape(value).trim());
            }
        }
        return map;
    }

    private static String absolute(String base, String href) {
        if (href == null || href.isEmpty() || href.startsWith("javascript:") || href.startsWith("mailto:")
                || href.startsWith("data:") || href.startsWith("blob:")) {
            return null;
        }
        if (href.startsWith("?")) {
            // java.net.URL drops the last path segment for a query-only reference
            return base.split("[?#]")[0] + href;
        }
        try {
            return new URL(new URL(base), href).toString();
        } catch (IOException e) {
            return null;
        }
    }

    private static String extension(String url) {
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static String kindOfExt(String ext) {
        return VIDEO_EXT.contains(ext) ? "video" : AUDIO_EXT.contains(ext) ? "audio" : null;
    }

    private static String extOfType(String type, String kind) {
        String subtype = type.contains("/") ? type.substring(type.indexOf('/') + 1).split("[;\\s]")[0] : "";
        if (subtype.contains("mpegurl")) {
            return "m3u8";
        }
        if (subtype.contains("dash")) {
            return "mpd";
        }
        if (subtype.equals("mpeg")) {
            return kind.equals("audio") ? "mp3" : "mpg";
        }
        if (subtype.equals("x-m4a") || subtype.equals("mp4") && kind.equals("audio")) {
            return "m4a";
        }
        if (subtype.equals("quicktime")) {
            return "mov";
        }
        if (subtype.equals("x-matroska")) {
            return "mkv";
        }
        if (VIDEO_EXT.contains(subtype) || AUDIO_EXT.contains(subtype)) {
            return subtype;
        }
        return kind.equals("audio") ? "mp3" : "mp4";
    }

    /** The quality named on a source element (label, res, size, data-quality), if any. */
    private static String quality(Map<String, String> a) {
        for (String key : new String[]{"label", "res", "size", "data-quality", "data-res"}) {
            String value = a.get(key);
            if (value != null) {
                if (value.matches("\\d{3,4}")) {
                    value = value + "p";
                }
                String note = quality(value, false);
                if (note != null) {
                    return note;
                }
            }
        }
        return null;
    }

    /** "720p" (video) or "128k" (audio) found in the text, else null. */
    private static String quality(String text, boolean audio) {
        String path = text.split("[?#]")[0];
        Matcher m = (audio ? AUDIO_QUALITY : VIDEO_QUALITY).matcher(path.substring(path.lastIndexOf('/') + 1));
        if (!m.find()) {
            return null;
        }
        int level = Integer.parseInt(m.group(1));
        if (audio) {
            return level >= 32 && level <= 512 ? level + "k" : null;
        }
        return level >= 144 && level <= 4320 ? level + "p" : null;
    }

    private static String fileTitle(String url, String disposition) {
        String name = null;
        if (disposition != null) {
            Matcher m = Pattern.compile("(?i)filename\\*?=(?:UTF-8'')?\"?([^\";]+)").matcher(disposition);
            if (m.find()) {
                name = m.group(1);
            }
        }
        if (name == null) {
            String path = url.split("[?#]")[0];
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            // keep the raw name
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 && kindOfExt(name.substring(dot + 1).toLowerCase(Locale.US)) != null ? name.substring(0, dot) : name;
    }

    /** Seconds as "m:ss" or "h:mm:ss"; other text is kept. */
    private static String duration(String seconds) {
        try {
            long s = Long.parseLong(seconds.trim());
            return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                    : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
        } catch (NumberFormatException e) {
            return seconds.trim();
        }
    }

    private static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** Tags removed, entities decoded, white space collapsed. */
    private static String text(String html) {
        if (html == null) {
            return "";
        }
        return unescape(html.replaceAll("<[^>]*>", " ")).replaceAll("\\s+", " ").trim();
    }

    private static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        Matcher m = Pattern.compile("&(#[xX]?[0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.startsWith("#")) {
                try {
                    boolean hex = e.length() > 1 && (e.charAt(1) == 'x' || e.charAt(1) == 'X');
                    r = new String(Character.toChars(Integer.parseInt(e.substring(hex ? 2 : 1), hex ? 16 : 10)));
                } catch (IllegalArgumentException ex) {
                    r = m.group();
                }
            } else {
                r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">"
                        : e.equals("quot") ? "\"" : e.equals("apos") ? "'" : " ";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static boolean hasToken(String value, String token) {
        return value != null && Arrays.asList(value.toLowerCase(Locale.US).split("\\s+")).contains(token);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US);
    }

    private static String blankToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
