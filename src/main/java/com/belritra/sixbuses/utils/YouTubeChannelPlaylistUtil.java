/*
 * Classifies link strings as YouTube single videos, videos inside a playlist, playlists, channels,
 * search and feed lists, or YouTube Music pages. Each public check first turns the string into a
 * Uri with parse, then normalises the host with host. It then tests path prefixes and the v and
 * list query parameters. The package-private helpers parse, host, path and query are also used by
 * the SoundCloud, TikTok and Vimeo checks in this package.
 */
package com.belritra.sixbuses.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Sorts YouTube links into single videos and the kinds of lists (playlists, channels, feeds).
 */
public class YouTubeChannelPlaylistUtil {

    static Uri parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String u = url.trim();
        // A scheme is added so that bare links such as "youtube.com/watch?v=x" parse with a host;
        // without one, Uri finds no authority and getHost is null.
        if (!u.startsWith("http://") && !u.startsWith("https://")) {
            u = "https://" + u;
        }
        Uri uri = Uri.parse(u);
        // Null means the text has no host. Every caller checks for null before calling host, which
        // would fail on a missing host.
        return uri.getHost() == null ? null : uri;
    }

    static String host(Uri uri) {
        String host = uri.getHost().toLowerCase();
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    static String path(Uri uri) {
        return uri.getPath() == null ? "" : uri.getPath();
    }

    private static boolean isYoutubeHost(Uri uri) {
        String host = host(uri);
        return host.equals("youtube.com") || host.equals("m.youtube.com") || host.equals("music.youtube.com");
    }

    static String query(Uri uri, String name) {
        try {
            // getQueryParameter throws this for opaque URIs, and that case is treated as a missing
            // parameter.
            return uri.getQueryParameter(name);
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    /** youtube.com/playlist?list=... */
    public static boolean isYoutubePlaylistLink(String url) {
        Uri uri = parse(url);
        return uri != null && isYoutubeHost(uri) && path(uri).startsWith("/playlist")
                && !TextUtils.isEmpty(query(uri, "list"));
    }

    /** A channel page: /channel/..., /c/..., /user/... or /@handle. */
    public static boolean isYouTubeChannel(String url) {
        Uri uri = parse(url);
        if (uri == null || !isYoutubeHost(uri)) {
            return false;
        }
        String path = path(uri);
        return path.startsWith("/channel/") || path.startsWith("/c/") || path.startsWith("/user/")
                || path.startsWith("/@");
    }

    /** Lists that are neither playlists nor channels: search results, hashtags and feeds. */
    public static boolean isYouTubeSpecialList(String url) {
        Uri uri = parse(url);
        if (uri == null || !isYoutubeHost(uri)) {
            return false;
        }
        String path = path(uri);
        return path.startsWith("/results") || path.startsWith("/hashtag/") || path.startsWith("/feed/");
    }

    /** A YouTube Music channel or album page. */
    public static boolean isValidYouTubeMusicChannelUrl(String url) {
        Uri uri = parse(url);
        if (uri == null || !host(uri).equals("music.youtube.com")) {
            return false;
        }
        String path = path(uri);
        return path.startsWith("/channel/") || path.startsWith("/browse/");
    }

    /** One video: watch?v= without a list, youtu.be/ID, /shorts/ID, /embed/ID or /live/ID. */
    public static boolean isYouTubeSingleVideoUrl(String url) {
        Uri uri = parse(url);
        if (uri == null) {
            return false;
        }
        String path = path(uri);
        if (host(uri).equals("youtu.be")) {
            // For youtu.be the video id is the path itself, so a bare "/" (length 1) has none. A
            // list parameter moves the link to isVideoInList instead.
            return path.length() > 1 && TextUtils.isEmpty(query(uri, "list"));
        }
        if (!isYoutubeHost(uri)) {
            return false;
        }
        if (path.startsWith("/watch")) {
            // A watch link needs v and no list. For example, "watch?v=abc&list=PL1" is false here
            // and true in isVideoInList.
            return !TextUtils.isEmpty(query(uri, "v")) && TextUtils.isEmpty(query(uri, "list"));
        }
        return path.startsWith("/shorts/") || path.startsWith("/embed/") || path.startsWith("/live/");
    }

    /** A video opened from a playlist: watch?v=...&list=... (or youtu.be/ID?list=...). */
    static boolean isVideoInList(String url) {
        Uri uri = parse(url);
        // The list check comes first because it applies to both youtu.be and youtube.com hosts.
        if (uri == null || TextUtils.isEmpty(query(uri, "list"))) {
            return false;
        }
        if (host(uri).equals("youtu.be")) {
            // Example: "youtu.be/abc?list=PL1" has path "/abc" of length 4, so it counts as a
            // video in a list.
            return path(uri).length() > 1;
        }
        return isYoutubeHost(uri) && path(uri).startsWith("/watch") && !TextUtils.isEmpty(query(uri, "v"));
    }
}
