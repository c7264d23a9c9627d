package com.belritra.sixbuses.utils;

/**
 * Questions about a link's platform.
 */
public class Platform {

    /**
     * True for a YouTube video opened inside a playlist, where the user may take the one video
     * or the whole list.
     */
    public static boolean isYoutubeSingleAndEntireList(String url) {
        return YouTubeChannelPlaylistUtil.isVideoInList(url);
    }
}
