package com.belritra.sixbuses.utils;

import android.net.Uri;

/**
 * Sorts TikTok links into single videos and lists.
 */
public class TikTokChannelPlaylistUtil {

    private static boolean isTikTok(Uri uri) {
        String host = YouTubeChannelPlaylistUtil.host(uri);
        return host.equals("tiktok.com") || host.endsWith(".tiktok.com");
    }

    /** An account page, tiktok.com/@name, not one of its videos or playlists. */
    public static boolean isTikTokAccountUrl(String url) {
        Uri uri = YouTubeChannelPlaylistUtil.parse(url);
        if (uri == null || !isTikTok(uri)) {
            return false;
        }
        String[] parts = YouTubeChannelPlaylistUtil.path(uri).replaceAll("^/+|/+$", "").split("/");
        return parts.length == 1 && parts[0].startsWith("@") && parts[0].length() > 1;
    }

    /** A hashtag (/tag/...), sound (/music/...) or playlist (/@name/playlist/...) page. */
    public static boolean isTikTokHashtagOrPlaylistUrl(String url) {
        Uri uri = YouTubeChannelPlaylistUtil.parse(url);
        if (uri == null || !isTikTok(uri)) {
            return false;
        }
        String path = YouTubeChannelPlaylistUtil.path(uri);
        return path.startsWith("/tag/") || path.startsWith("/music/") || path.contains("/playlist/");
    }
}
