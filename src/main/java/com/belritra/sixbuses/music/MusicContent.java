/*
 * Holds the player's track model, one plain object per queued entry, built with its fields in
 * constructor order and read back through getters. Only cover, title, duration, filePath and
 * currentPosition can change after construction; the other fields keep their constructor values.
 */
package com.belritra.sixbuses.music;

/**
 * The music the player knows: one MusicItem per playlist entry. Items are kept as JSON under the
 * CURRENT_PLAY preference, so the field names are part of that saved form.
 */
public class MusicContent {

    /**
     * A playlist entry joined with its library file. id is the playlist id, fileId the library
     * row; currentPosition is in seconds and duration the "mm:ss" text.
     */
    public static class MusicItem {
        /**
         * Playlist id: BottomPlaylistAdapter passes it to removeFromPlaylist, while its playing
         * mark compares fileId instead.
         */
        private int id;
        private int fileId;
        private String cover;
        private String title;
        private String artist;
        private String duration;
        private String filePath;
        private String sourceUrl;
        private String videoUrl;
        private String mediaUrl;
        private int mediaLocation;
        private String format;
        private int state;
        private long date;
        private int live;
        /**
         * Not a constructor argument, so every new item starts at 0 until setCurrentPosition
         * stores a saved position.
         */
        private int currentPosition;

        /**
         * Shorter form for entries that are not live: it passes 0 as live to the full constructor.
         */
        public MusicItem(int id, int fileId, String cover, String title, String artist, String duration,
                         String filePath, String sourceUrl, String videoUrl, String mediaUrl,
                         int mediaLocation, String format, int state, long date) {
            this(id, fileId, cover, title, artist, duration, filePath, sourceUrl, videoUrl, mediaUrl,
                    mediaLocation, format, state, date, 0);
        }

        public MusicItem(int id, int fileId, String cover, String title, String artist, String duration,
                         String filePath, String sourceUrl, String videoUrl, String mediaUrl,
                         int mediaLocation, String format, int state, long date, int live) {
            this.id = id;
            this.fileId = fileId;
            this.cover = cover;
            this.title = title;
            this.artist = artist;
            this.duration = duration;
            this.filePath = filePath;
            this.sourceUrl = sourceUrl;
            this.videoUrl = videoUrl;
            this.mediaUrl = mediaUrl;
            this.mediaLocation = mediaLocation;
            this.format = format;
            this.state = state;
            this.date = date;
            this.live = live;
        }

        public int getId() {
            return id;
        }

        public int getFileId() {
            return fileId;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

        public long getDate() {
            return date;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }
    }
}
