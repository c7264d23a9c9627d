/*
 * Models a download lookup result: an error code part, a data part and the source URL. The data
 * part holds title info plus lists of subtitle, audio and video options. The two
 * getFackDownloadData factories build a placeholder result without any server reply. They fill the
 * info from a search result or with empty strings, and add preset quality lists chosen by
 * StringUtil checks on the URL. DataBean's setDefaultVideo and setDefaultAudio then choose one
 * entry from those lists; they must run after the lists are set, because the default getters only
 * return what those calls stored.
 */
package com.belritra.sixbuses.entity;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.kcode.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OriginDownloadData extends KyoBaseBean {

    /**
     * Error code and message part; both factories leave it null.
     */
    private CodeBean code;
    private DataBean data;
    /**
     * The URL the result was built for; both factories set it.
     */
    private String sourceUrl;


    public CodeBean getCode() {
        return code;
    }

    public void setCode(CodeBean code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Copies the search result's URL and display fields into a new result, then picks the option
     * lists from the URL. Audio options are added unless the URL matches one of the six platform
     * names checked. Video options are added when isYoutube matches or one of those same six names
     * does. So a URL matching a listed name gets video only, a YouTube URL gets both, and any
     * other URL gets audio only, with videos left null.
     */
    public static OriginDownloadData getFackDownloadData(SearchResultEntity entity){
        OriginDownloadData originDownloadData = new OriginDownloadData();
        originDownloadData.setSourceUrl(entity.getUrl());
        DataBean dataBean = new DataBean();
        DataBean.InfoBean info = new DataBean.InfoBean();
        info.setTitle(entity.getTitle());
        info.setThumbnail(entity.getThumbnail());
        info.setDuration(entity.getDuration());
        info.setDescription(entity.getDescription());
        info.setView_count(entity.getViewCount());
        info.setPublishedAt(entity.getPublishedAt());
        dataBean.setInfo(info);
        if (!StringUtil.isPlatform(entity.getUrl(),"pornhub")&&
                !StringUtil.isPlatform(entity.getUrl(),"xvideos")&&
                !StringUtil.isPlatform(entity.getUrl(),"xhamster")&&
                !StringUtil.isPlatform(entity.getUrl(),"xnxx")&&
                !StringUtil.isPlatform(entity.getUrl(),"youporn")&&
                !StringUtil.isPlatform(entity.getUrl(),"redtube")){
            List<DataBean.AudiosBean> audios = new ArrayList<>();
            // Preset audio choices carry an empty file size, so getFileSize reports "0". The 320k
            // and 192k entries are marked pro; 128k is not.
            audios.add(new DataBean.AudiosBean("mp3","","320k",true));
            audios.add(new DataBean.AudiosBean("mp3","","192k",true));
            audios.add(new DataBean.AudiosBean("mp3","","128k",false));
            dataBean.setAudios(audios);
        }
        if (StringUtil.isYoutube(entity.getUrl())||
                StringUtil.isPlatform(entity.getUrl(),"pornhub")||
                StringUtil.isPlatform(entity.getUrl(),"xvideos")||
                StringUtil.isPlatform(entity.getUrl(),"xhamster")||
                StringUtil.isPlatform(entity.getUrl(),"xnxx")||
                StringUtil.isPlatform(entity.getUrl(),"youporn")||
                StringUtil.isPlatform(entity.getUrl(),"redtube")){
            List<DataBean.VideosBean> videos = new ArrayList<>();
            // Preset video choices run from 1080p down to 360p, and only 480p and 360p are not
            // pro. audio_exist stays false on all four, which decides what setDefaultVideo picks.
            videos.add(new DataBean.VideosBean("mp4","","1080p",true));
            videos.add(new DataBean.VideosBean("mp4","","720p",true));
            videos.add(new DataBean.VideosBean("mp4","","480p",false));
            videos.add(new DataBean.VideosBean("mp4","","360p",false));
            dataBean.setVideos(videos);
        }
        originDownloadData.setData(dataBean);
        return originDownloadData;
    }

    /**
     * URL-only variant. The info fields are set to empty strings rather than left null, audio
     * options are always added, and video options are added only when isYoutube matches the URL.
     */
    public static OriginDownloadData getFackDownloadData(String url){
        OriginDownloadData originDownloadData = new OriginDownloadData();
        originDownloadData.setSourceUrl(url);
        DataBean dataBean = new DataBean();
        DataBean.InfoBean info = new DataBean.InfoBean();
        info.setTitle("");
        info.setThumbnail("");
        info.setDuration("");
        info.setDescription("");
        info.setView_count("");
        info.setPublishedAt("");
        dataBean.setInfo(info);
        List<DataBean.AudiosBean> audios = new ArrayList<>();
        audios.add(new DataBean.AudiosBean("mp3","","320k",true));
        audios.add(new DataBean.AudiosBean("mp3","","192k",true));
        audios.add(new DataBean.AudiosBean("mp3","","128k",false));
        dataBean.setAudios(audios);
        if (StringUtil.isYoutube(url)){
            List<DataBean.VideosBean> videos = new ArrayList<>();
            videos.add(new DataBean.VideosBean("mp4","","1080p",true));
            videos.add(new DataBean.VideosBean("mp4","","720p",true));
            videos.add(new DataBean.VideosBean("mp4","","480p",false));
            videos.add(new DataBean.VideosBean("mp4","","360p",false));
            dataBean.setVideos(videos);
        }
        originDownloadData.setData(dataBean);
        return  originDownloadData;
    }

    public static class CodeBean {

        private String error;
        private String msg;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static class DataBean  {
        private InfoBean info;
        private List<SubtitlesBean> subtitles;
        private List<AudiosBean> audios;
        private List<VideosBean> videos;
        private List<?> images;
        private List<?> sidecars;
        /**
         * Kept as a Gson JsonObject but handed out as text by getMeta.
         */
        private JsonObject meta;
        /**
         * The chosen default entries; each stays null until setDefaultAudio or setDefaultVideo
         * finds an entry.
         */
        private AudiosBean defaultAudio;
        private VideosBean defaultVideo;

        public InfoBean getInfo() {
            return info;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        public List<SubtitlesBean> getSubtitles() {
            return subtitles;
        }

        public void setSubtitles(List<SubtitlesBean> subtitles) {
            this.subtitles = subtitles;
        }

        public List<AudiosBean> getAudios() {
            return audios;
        }

        public void setAudios(List<AudiosBean> audios) {
            this.audios = audios;
        }

        public List<VideosBean> getVideos() {
            return videos;
        }

        public void setVideos(List<VideosBean> videos) {
            this.videos = videos;
        }

        public List<?> getImages() {
            return images;
        }

        public void setImages(List<?> images) {
            this.images = images;
        }

        public List<?> getSidecars() {
            return sidecars;
        }

        public void setSidecars(List<?> sidecars) {
            this.sidecars = sidecars;
        }

        /**
         * Returns the JSON text of meta, or an empty string when meta is null, so callers never
         * receive null from this getter.
         */
        public String getMeta() {
            if (meta!=null&&!TextUtils.isEmpty(meta.toString())){
                return meta.toString();
            }else {
                return "";
            }
        }

        public void setMeta(JsonObject meta) {
            this.meta = meta;
        }

        /**
         * Picks the first entry noted 360p that also has audio. A null list returns at once and
         * leaves defaultVideo untouched. Example with the four preset videos: none has audio_exist
         * set, so the first loop finds nothing and the fallback below ends on 360p as the last
         * entry.
         */
        public void setDefaultVideo(){
            if (videos==null)return;
            for (VideosBean video : videos) {
                if (video.getFormatNote().equals("360p")&&video.isAudio_exist()){
                    defaultVideo = video;
                    break;
                }
            }
            // no 360p stream with audio: fall back to the last entry
            if (defaultVideo==null&&videos.size()>0){
                // Walks the whole list so that the last element is the one left assigned.
                for (VideosBean video : videos) {
                    defaultVideo = video;
                }
            }
        }

        /**
         * Takes the first entry whose note is anything other than 128k. With the preset list 320k,
         * 192k, 128k this picks 320k. Only a list made up entirely of 128k entries reaches the
         * fallback, which then takes the last one.
         */
        public void setDefaultAudio(){
            if (audios==null)return;
            for (AudiosBean audio : audios) {
                if (!audio.getFormatNote().equals("128k")){
                    defaultAudio = audio;
                    break;
                }
            }
            if (defaultAudio==null&&audios.size()>0){
                defaultAudio = audios.get(audios.size()-1);
            }
        }

        public VideosBean getDefaultVideo() {
            return defaultVideo;
        }

        public AudiosBean getDefaultAudio() {
            return defaultAudio;
        }

        /**
         * Display details for the result. Every value is a string, including duration and view
         * count, which the first factory copies from the search result without parsing.
         */
        public static class InfoBean {

            private String description;
            private String duration;
            private String publishedAt;
            private String thumbnail;
            private String title;
            private String view_count;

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

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getDuration() {
                return duration;
            }

            public void setDuration(String duration) {
                this.duration = duration;
            }

            public String getView_count() {
                return view_count;
            }

            public void setView_count(String view_count) {
                this.view_count = view_count;
            }

            public String getPublishedAt() {
                return publishedAt;
            }

            public void setPublishedAt(String publishedAt) {
                this.publishedAt = publishedAt;
            }
        }

        /**
         * One subtitle track: abbr and showname label it, and url locates it.
         */
        public static class SubtitlesBean{
            private String abbr;
            private String showname;
            private String url;

            public String getAbbr() {
                return abbr;
            }

            public void setAbbr(String abbr) {
                this.abbr = abbr;
            }

            public String getShowname() {
                return showname;
            }

            public void setShowname(String showname) {
                this.showname = showname;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * One audio choice. Extending BaseMultiEntity lets it appear in the same multi-type lists
         * as the other item kinds.
         */
        public static class AudiosBean extends BaseMultiEntity{
            private String ext;
            private String fileSize;
            private String url;
            private String formatNote;
            private boolean hd;
            private boolean pro;
            /**
             * Alternative entries of the same type; within this class only its getter and setter
             * touch it.
             */
            private List<AudiosBean> standby_items;

            public String getExt() {
                // Falls back to mp3 when ext is null or empty, so callers always get an extension.
                return !TextUtils.isEmpty(ext)?ext:"mp3";
            }

            public void setExt(String ext) {
                this.ext = ext;
            }

            public String getFileSize() {
                // A null or empty size reads as the string "0".
                return TextUtils.isEmpty(fileSize)?"0":fileSize;
            }

            public void setFileSize(String fileSize) {
                this.fileSize = fileSize;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getFormatNote() {
                return formatNote;
            }

            public void setFormatNote(String formatNote) {
                this.formatNote = formatNote;
            }

            public boolean isHd() {
                return hd;
            }

            public void setHd(boolean hd) {
                this.hd = hd;
            }

            public boolean isPro() {
                return pro;
            }

            public void setPro(boolean pro) {
                this.pro = pro;
            }

            public List<AudiosBean> getStandby_items() {
                return standby_items;
            }

            public void setStandby_items(List<AudiosBean> standby_items) {
                this.standby_items = standby_items;
            }

            /**
             * Constructor used by both factories; hd stays false.
             */
            public AudiosBean(String ext, String fileSize,String formatNote,boolean pro) {
                this.ext = ext;
                this.fileSize = fileSize;
                this.formatNote = formatNote;
                this.pro = pro;
            }

            /**
             * Sets hd instead of ext and fileSize. Those two stay null, so their getters return
             * the defaults "mp3" and "0".
             */
            public AudiosBean(String formatNote,boolean hd, boolean pro) {
                this.formatNote = formatNote;
                this.hd = hd;
                this.pro = pro;
            }

            /**
             * Same tag 2 as VideosBean, so code that branches only on item type cannot tell audio
             * and video choices apart.
             */
            @Override
            public int getItemType() {
                return 2;
            }
        }

        public static class VideosBean extends BaseMultiEntity{
            private String ext;
            private String fileSize;
            private String vcodec;
            private String url;
            /**
             * Whether this video stream carries sound. setDefaultVideo accepts a 360p entry on its
             * first pass only when this is true.
             */
            private boolean audio_exist;
            private String formatNote;
            private String orgin_audio_url;
            private boolean hd;
            private boolean pro;
            private List<VideosBean> standby_items;

            public String getExt() {
                // Falls back to mp4 when ext is null or empty.
                return !TextUtils.isEmpty(ext)?ext:"mp4";
            }

            public void setExt(String ext) {
                this.ext = ext;
            }

            /**
             * Display form of the size: "--" when unknown, while getFileSize gives "0" for the
             * same case.
             */
            public String getFileSizeStr() {
                return TextUtils.isEmpty(fileSize)?"--":fileSize;
            }

            public String getFileSize() {
                return TextUtils.isEmpty(fileSize)?"0":fileSize;
            }

            public void setFileSize(String fileSize) {
                this.fileSize = fileSize;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getFormatNote() {
                return formatNote;
            }

            public void setFormatNote(String formatNote) {
                this.formatNote = formatNote;
            }

            public String getOrgin_audio_url() {
                return orgin_audio_url;
            }

            public void setOrgin_audio_url(String orgin_audio_url) {
                this.orgin_audio_url = orgin_audio_url;
            }

            public boolean isAudio_exist() {
                return audio_exist;
            }

            public void setAudio_exist(boolean audio_exist) {
                this.audio_exist = audio_exist;
            }

            public boolean isHd() {
                return hd;
            }

            public void setHd(boolean hd) {
                this.hd = hd;
            }

            public boolean isPro() {
                return pro;
            }

            public void setPro(boolean pro) {
                this.pro = pro;
            }

            public String getVcodec() {
                return vcodec;
            }

            public void setVcodec(String vcodec) {
                this.vcodec = vcodec;
            }

            public List<VideosBean> getStandby_items() {
                return standby_items;
            }

            public void setStandby_items(List<VideosBean> standby_items) {
                this.standby_items = standby_items;
            }

            /**
             * Constructor used by both factories; hd and audio_exist stay false.
             */
            public VideosBean(String ext, String fileSize,String formatNote,boolean pro) {
                this.ext = ext;
                this.fileSize = fileSize;
                this.formatNote = formatNote;
                this.pro = pro;
            }

            /**
             * Sets hd but leaves ext and fileSize null, so getExt gives "mp4" and the size getters
             * give their defaults.
             */
            public VideosBean(String formatNote,boolean hd, boolean pro) {
                this.formatNote = formatNote;
                this.hd = hd;
                this.pro = pro;
            }

            /**
             * Shares type 2 with AudiosBean and differs from the 3 used by LyricQuoteEntity.
             */
            @Override
            public int getItemType() {
                return 2;
            }
        }
    }
}
