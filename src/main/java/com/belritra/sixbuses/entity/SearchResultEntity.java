/*
 * Carries one search hit from the list through download setup. A row is made with item type 2,
 * either empty or from its title, thumbnail, url and duration. Run-only state (callbackId,
 * downloadData) is attached later through setters. The download getters fall back to defaults when
 * the row has nothing of its own: the DataBaseManager backup folder, placeholder download data, or
 * the title as the file name.
 */
package com.belritra.sixbuses.entity;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.sixbuses.DataBaseManager;

/**
 * One search result row (item type 2). The parse reply and its callback id belong to this run
 * only and are not serialized with cached pages or saved selections.
 */
public class SearchResultEntity extends BaseMultiEntity {

    private String url;
    private String title;
    private String thumbnail;
    private String duration;
    private String description;
    private String viewCount;
    private String publishedAt;
    private String ext;
    /** 4 marks an image post, which is saved from its thumbnail. */
    private int bit;
    private int fileId;
    private String fileName;
    private String downloadLocation;
    private boolean batchFlag;
    private boolean audioExist;
    private boolean videoExist;
    private boolean specialSearch;
    /**
     * transient keeps these two out of Java and Gson serialization, so a row restored from a cache
     * comes back with callbackId 0 and downloadData null.
     */
    private transient int callbackId;
    private transient OriginDownloadData downloadData;

    public SearchResultEntity() {
        super(2);
    }

    /**
     * Arguments come as title, thumbnail, url, duration, which is not the field order; all four
     * are Strings, so a swap compiles silently.
     */
    public SearchResultEntity(String title, String thumbnail, String url, String duration) {
        super(2);
        this.title = title;
        this.thumbnail = thumbnail;
        this.url = url;
        this.duration = duration;
    }

    /**
     * The folder chosen for this row, or the app's current download folder.
     */
    public String getDownloadLocation(Context context) {
        // TextUtils.isEmpty treats both null and "" as unset, so an empty folder string also falls
        // through to the backup location, read anew on each call.
        if (!TextUtils.isEmpty(downloadLocation)) {
            return downloadLocation;
        }
        return DataBaseManager.Instance(context).getBackUpLocation();
    }

    public void setDownloadLocation(String downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    /**
     * The parse reply when there is one, else placeholder options built from this row.
     */
    public OriginDownloadData getDownloadInfo() {
        // Use getDownloadData instead when the caller must know whether a real reply arrived,
        // since this method hides a null behind the placeholder.
        return downloadData != null ? downloadData : OriginDownloadData.getFackDownloadData(this);
    }

    public OriginDownloadData getDownloadData() {
        return downloadData;
    }

    public void setDownloadData(OriginDownloadData downloadData) {
        this.downloadData = downloadData;
    }

    /**
     * The name chosen for the file, or the title while none was chosen.
     */
    public String getFileName() {
        // An empty name counts as unset: fileName "" with title "Song" gives "Song"; when both are
        // null the result is null.
        return TextUtils.isEmpty(fileName) ? title : fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getExt() {
        return ext;
    }

    public int getBit() {
        return bit;
    }

    public int getFileId() {
        return fileId;
    }

    public int getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public boolean isBatchFlag() {
        return batchFlag;
    }

    public void setBatchFlag(boolean batchFlag) {
        this.batchFlag = batchFlag;
    }

    public boolean isAudioExist() {
        return audioExist;
    }

    public void setAudioExist(boolean audioExist) {
        this.audioExist = audioExist;
    }

    public void setVideoExist(boolean videoExist) {
        this.videoExist = videoExist;
    }

    public boolean isSpecialSearch() {
        return specialSearch;
    }

    public void setSpecialSearch(boolean specialSearch) {
        this.specialSearch = specialSearch;
    }
}
