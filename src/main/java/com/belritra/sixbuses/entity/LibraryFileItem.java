package com.belritra.sixbuses.entity;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.upgrade.LocalFolderUpgrade;

import java.io.File;
import java.util.Locale;

/**
 * One row of the library table: a download task while its state is not finished, a file on disk
 * once it is. See DataBaseManager for the states and media types.
 */
public class LibraryFileItem extends BaseMultiEntity {

    /** getLocalSaveTypeDir type of the playlist cache folder. */
    public static final int SAVE_TYPE_PLAYLIST_CACHE = 16;

    private static String sLocalSaveDir;

    private int id;
    private String fileName;
    private String format;
    private long fileSize;
    /** Address of the stream being downloaded. */
    private String sourceUrl;
    /** Address of a second stream (video part) when there is one. */
    private String videoUrl;
    /** The page the media was taken from. */
    private String mediaSource;
    private int downloadedFileType;
    private int state;
    private int bit;
    private int live;
    private int locationId;
    private String locationDir;
    private String relativePath;
    private String createDate;
    private String modifyDate;
    private String coverUrl;
    private String duration;
    private String quality;
    private String videoQuality;
    private String remoteMusicId;
    private long timeStamp;
    private String checkedType;
    private String checkedQuality;
    private String meta;
    private long sniffDBCreateTime;

    public LibraryFileItem() {
    }

    public LibraryFileItem(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Uses the folder named saveDir inside the app's download folder for new downloads.
     */
    public static void resetLocalSaveDir(Context context, String saveDir) {
        File dir = new File(LocalFolderUpgrade.Instance().getLocalDir(), saveDir);
        dir.mkdirs();
        sLocalSaveDir = dir.getAbsolutePath() + File.separator;
    }

    /** The folder new downloads go to, ending with a separator. */
    public static String getLocalSaveDir() {
        return sLocalSaveDir != null ? sLocalSaveDir : LocalFolderUpgrade.Instance().getLocalDir();
    }

    /** The folder for one kind of saved data; the playlist cache has its own, others share the save folder. */
    public static String getLocalSaveTypeDir(int type) {
        if (type == SAVE_TYPE_PLAYLIST_CACHE) {
            return getLocalSaveDir() + ".playlistCache" + File.separator;
        }
        return getLocalSaveDir();
    }

    /** Creates the ".temp" folder inside dir, where unfinished downloads are written. */
    public static void createTempSaveDir(String dir) {
        new File(dir, ".temp").mkdirs();
    }

    /**
     * The tag shown on pro video qualities: 2160p and up "4K", 1440p "2K", 1080p "FHD", 720p
     * "HD", anything else "HQ".
     */
    public static String getProVideoQualityTag(String formatNote) {
        int height = 0;
        if (formatNote != null) {
            String digits = formatNote.replaceAll("[^0-9].*$", "");
            if (!digits.isEmpty() && digits.length() < 6) {
                height = Integer.parseInt(digits);
            }
        }
        if (height >= 2160) {
            return "4K";
        } else if (height >= 1440) {
            return "2K";
        } else if (height >= 1080) {
            return "FHD";
        } else if (height >= 720) {
            return "HD";
        }
        return "HQ";
    }

    /**
     * Format label, for example "MP3 320K" when a bitrate is known or "MP4 720P" from the stored
     * quality.
     */
    public String getFormat(int bit, String format) {
        String label = TextUtils.isEmpty(format) ? "" : format.toUpperCase(Locale.US);
        String q = bit > 0 ? bit + "k" : (downloadedFileType == DataBaseManager.MEDIA_VIDEO ? videoQuality : quality);
        if (!TextUtils.isEmpty(q)) {
            label = (label + " " + q.toUpperCase(Locale.US)).trim();
        }
        return label;
    }

    /** Size and duration, for example "3.2 MB · 04:05". */
    public String getFileMsg() {
        return join(sizeText(), duration);
    }

    /** Duration and download day, for example "04:05 · 2024-05-01". */
    public String getFileMsg2() {
        String day = createDate != null && createDate.length() >= 10 ? createDate.substring(0, 10) : createDate;
        return join(duration, day);
    }

    private String sizeText() {
        if (fileSize <= 0) {
            return "";
        }
        if (fileSize < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", fileSize / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", fileSize / (1024f * 1024f));
    }

    private static String join(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b == null ? "" : b;
        }
        return TextUtils.isEmpty(b) ? a : a + " · " + b;
    }

    /** The file on disk: the location folder plus the stored file name. */
    public String getFileAbsolutePath() {
        String dir = locationDir == null ? "" : locationDir;
        if (!TextUtils.isEmpty(relativePath)) {
            return dir + relativePath;
        }
        return dir + fileName + (TextUtils.isEmpty(format) ? "" : "." + format);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    /** 1 audio, 2 video, 0 not known yet. */
    public int getDownloadedFileType() {
        return downloadedFileType;
    }

    public void setDownloadedFileType(int downloadedFileType) {
        this.downloadedFileType = downloadedFileType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getBit() {
        return bit;
    }

    public void setBit(int bit) {
        this.bit = bit;
    }

    public int getLive() {
        return live;
    }

    public void setLive(int live) {
        this.live = live;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLocationDir() {
        return locationDir;
    }

    public void setLocationDir(String locationDir) {
        this.locationDir = locationDir;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }

    public String getRemoteMusicId() {
        return remoteMusicId;
    }

    public void setRemoteMusicId(String remoteMusicId) {
        this.remoteMusicId = remoteMusicId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCheckedType() {
        return checkedType;
    }

    public void setCheckedType(String checkedType) {
        this.checkedType = checkedType;
    }

    public String getCheckedQuality() {
        return checkedQuality;
    }

    public void setCheckedQuality(String checkedQuality) {
        this.checkedQuality = checkedQuality;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public long getSniffDBCreateTime() {
        return sniffDBCreateTime;
    }

    public void setSniffDBCreateTime(long sniffDBCreateTime) {
        this.sniffDBCreateTime = sniffDBCreateTime;
    }
}
