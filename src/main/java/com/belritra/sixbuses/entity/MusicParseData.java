/*
 * Pairs a raw response string with the MusicContent.MusicItem it belongs to, so the two travel
 * together as one KyoBaseBean.
 */
package com.belritra.sixbuses.entity;

import com.belritra.sixbuses.music.MusicContent;

public class MusicParseData extends KyoBaseBean {
    private String response;
    private MusicContent.MusicItem musicItem;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public MusicContent.MusicItem getMusicItem() {
        return musicItem;
    }

    public void setMusicItem(MusicContent.MusicItem musicItem) {
        this.musicItem = musicItem;
    }

    public MusicParseData(String response, MusicContent.MusicItem musicItem) {
        this.response = response;
        this.musicItem = musicItem;
    }

    /**
     * The no-argument constructor leaves both fields null until the setters are called.
     */
    public MusicParseData() {

    }
}
