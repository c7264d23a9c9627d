package com.belritra.sixbuses.config;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the download requests sent on the event bus and parses the banner list.
 * <p>
 * Single download (event 20005): {"batch":false, "source_url", "title", "thumbnail", "duration",
 * "type":"music"|"video", "ext", "quality", "url", "file_size", "audio_url", "audio_exist",
 * "location", "subtitle_url", "meta"}. "url" is the chosen stream; when it is empty (placeholder
 * options) the page source_url must be parsed first and the stream of that type whose
 * formatNote equals "quality" taken. A video with audio_exist false needs audio_url merged in.
 * <p>
 * Batch download (events 20007, and 20008 for Instagram posts): {"batch":true,
 * "type":"music"|"video", "quality", "instagram", "items":[{"source_url", "title", "thumbnail",
 * "duration", "ext", "location"}]}: each page is parsed and its stream of that type and quality
 * (else the nearest one) is downloaded into "location". An empty quality means the best stream.
 */
public class LinkConfig {

    public static final String TYPE_MUSIC = "music";
    public static final String TYPE_VIDEO = "video";

    public static String getDownloadJson(String sourceUrl, OriginDownloadData.DataBean.InfoBean info, String fileName,
                                         Object selected, String location, String subtitleUrl, String meta) {
        String title = !TextUtils.isEmpty(fileName) ? fileName : (info == null ? "" : info.getTitle());
        JsonObject json = single(sourceUrl, title, info == null ? "" : info.getDuration(),
                info == null ? "" : info.getThumbnail(), selected, location, subtitleUrl);
        json.addProperty("meta", meta);
        return json.toString();
    }

    public static String getDownloadJson(String sourceUrl, String fileName, String duration, String thumbnail,
                                         Object selected, String location, String subtitleUrl) {
        return single(sourceUrl, fileName, duration, thumbnail, selected, location, subtitleUrl).toString();
    }

    private static JsonObject single(String sourceUrl, String title, String duration, String thumbnail,
                                     Object selected, String location, String subtitleUrl) {
        JsonObject json = new JsonObject();
        json.addProperty("batch", false);
        json.addProperty("source_url", sourceUrl);
        json.addProperty("title", title);
        json.addProperty("thumbnail", thumbnail);
        json.addProperty("duration", duration);
        if (selected instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean video = (OriginDownloadData.DataBean.VideosBean) selected;
            json.addProperty("type", TYPE_VIDEO);
            json.addProperty("ext", video.getExt());
            json.addProperty("quality", video.getFormatNote());
            json.addProperty("url", video.getUrl());
            json.addProperty("file_size", video.getFileSize());
            json.addProperty("audio_url", video.getOrgin_audio_url());
            json.addProperty("audio_exist", video.isAudio_exist());
        } else if (selected instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean audio = (OriginDownloadData.DataBean.AudiosBean) selected;
            json.addProperty("type", TYPE_MUSIC);
            json.addProperty("ext", audio.getExt());
            json.addProperty("quality", audio.getFormatNote());
            json.addProperty("url", audio.getUrl());
            json.addProperty("file_size", audio.getFileSize());
        }
        json.addProperty("location", location);
        json.addProperty("subtitle_url", subtitleUrl);
        return json;
    }

    /** Each row goes to its own chosen folder, or the current download folder. */
    public static String getBatchDownloadJson(Context context, List<SearchResultEntity> list, String type, String quality) {
        return batch(context, list, type, quality, false).toString();
    }

    /** Instagram posts: videos at the best quality. */
    public static String getBatchDownloadJson4Instagram(Context context, List<SearchResultEntity> list) {
        return batch(context, list, TYPE_VIDEO, "", true).toString();
    }

    private static JsonObject batch(Context context, List<SearchResultEntity> list, String type, String quality,
                                    boolean instagram) {
        JsonObject json = new JsonObject();
        json.addProperty("batch", true);
        json.addProperty("type", type);
        json.addProperty("quality", quality);
        json.addProperty("instagram", instagram);
        JsonArray items = new JsonArray();
        for (SearchResultEntity entity : list) {
            JsonObject item = new JsonObject();
            item.addProperty("source_url", entity.getUrl());
            item.addProperty("title", entity.getFileName());
            item.addProperty("thumbnail", entity.getThumbnail());
            item.addProperty("duration", entity.getDuration());
            item.addProperty("ext", entity.getExt());
            item.addProperty("location", entity.getDownloadLocation(context));
            items.add(item);
        }
        json.add("items", items);
        return json;
    }

    /**
     * Parses the advertisement list (a JSON array of banners). Text that does not parse, and
     * banners without a slot, give nothing.
     */
    public static List<BannerEntity> getBannerData(String json) {
        List<BannerEntity> result = new ArrayList<>();
        try {
            List<BannerEntity> list = new Gson().fromJson(json, new TypeToken<List<BannerEntity>>() {
            }.getType());
            if (list != null) {
                for (BannerEntity banner : list) {
                    if (banner != null && banner.getBroadcastRect() != null && banner.getBroadcastRect().getBar() != null) {
                        result.add(banner);
                    }
                }
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            return result;
        }
        return result;
    }
}
