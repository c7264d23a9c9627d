package com.belritra.sixbuses.utils;

import android.net.Uri;

/**
 * Tells SoundCloud list pages from single tracks.
 */
public class SoundCloudListUtils {

    /**
     * True for a list page: an artist (soundcloud.com/name), one of its lists (/tracks, /likes,
     * /albums, /sets, /reposts, /popular-tracks) or a set (/name/sets/title). A track
     * (/name/title) is false.
     */
    public static boolean isSoundCloudListUrl(String url) {
        Uri uri = YouTubeChannelPlaylistUtil.parse(url);
        if (uri == null) {
            return false;
        }
        String host = YouTubeChannelPlaylistUtil.host(uri);
        if (!host.equals("soundcloud.com") && !host.equals("m.soundcloud.com")) {
            return false;
        }
        String[] parts = YouTubeChannelPlaylistUtil.path(uri).replaceAll("^/+|/+$", "").split("/");
        if (parts.length == 1) {
            return !parts[0].isEmpty();
        }
        String second = parts[1];
        return second.equals("sets") || (parts.length == 2 && (second.equals("tracks") || second.equals("likes")
                || second.equals("albums") || second.equals("reposts") || second.equals("popular-tracks")));
    }
}
