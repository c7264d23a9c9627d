/*
 * Holds one lyric quote: its title, lyric text, artist, publish date and time, and several link
 * and share fields, all stored as plain strings. The constructor or the setters fill them without
 * any checks. getItemType returns 3, which sets this entry apart from the audio and video option
 * beans in OriginDownloadData, since both of those return 2.
 */
package com.belritra.sixbuses.entity;

public class LyricQuoteEntity extends BaseMultiEntity{
    /**
     * Field names keep their mixed case and underscores as they stand. The setters assign these
     * fields directly, so any of them may hold null.
     */
    private String Title;
    private String Lyric;
    private String Url;
    private String publish_date;
    private String publish_time;
    private String Artist;
    private String ShareUrl;
    private String ImageUrl;
    private String PageUrl;
    private String share_text;
    private String main_url;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getLyric() {
        return Lyric;
    }

    public void setLyric(String lyric) {
        Lyric = lyric;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getArtist() {
        return Artist;
    }

    public void setArtist(String artist) {
        Artist = artist;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getPageUrl() {
        return PageUrl;
    }

    public void setPageUrl(String pageUrl) {
        PageUrl = pageUrl;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getMain_url() {
        return main_url;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    /**
     * Takes all eleven values in field order. Nothing is validated or trimmed, so nulls and empty
     * strings pass straight through to the getters.
     */
    public LyricQuoteEntity(String title, String lyric, String url, String publish_date, String publish_time, String artist, String shareUrl, String imageUrl, String pageUrl, String share_text, String main_url) {
        Title = title;
        Lyric = lyric;
        Url = url;
        this.publish_date = publish_date;
        this.publish_time = publish_time;
        Artist = artist;
        ShareUrl = shareUrl;
        ImageUrl = imageUrl;
        PageUrl = pageUrl;
        this.share_text = share_text;
        this.main_url = main_url;
    }


    /**
     * Fixed type tag 3. Changing it to 2 would make these rows indistinguishable from the audio
     * and video option beans wherever item types are compared.
     */
    @Override
    public int getItemType() {
        return 3;
    }
}
