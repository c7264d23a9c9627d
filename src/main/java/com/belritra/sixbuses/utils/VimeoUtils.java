package com.belritra.sixbuses.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells Vimeo list pages from single videos.
 */
public class VimeoUtils {

    /**
     * True for a list page: a channel, showcase, album or group, or a user page
     * (vimeo.com/name). A video (vimeo.com/123456, or one inside a channel) is false.
     */
    public static boolean isVimeoListUrl(String url) {
        Uri uri = YouTubeChannelPlaylistUtil.parse(url);
        if (uri == null || !YouTubeChannelPlaylistUtil.host(uri).equals("vimeo.com")) {
            return false;
        }
        String[] parts = YouTubeChannelPlaylistUtil.path(uri).replaceAll("^/+|/+$", "").split("/");
        String first = parts[0];
        if (first.equals("channels") || first.equals("showcase") || first.equals("album") || first.equals("groups")) {
            return parts.length == 2 || (parts.length == 3 && parts[2].equals("videos"));
        }
        return parts.length == 1 && !first.isEmpty() && !TextUtils.isDigitsOnly(first);
    }
}
