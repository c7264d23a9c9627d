package com.belritra.sixbuses.entity;

import java.util.List;

/**
 * Section header of the download options (Music / Video) with its icon and, for video, the
 * subtitles on offer.
 */
public class SingleDownloadTitleEntity extends BaseMultiEntity {

    private String tip;
    private int res;
    private List<OriginDownloadData.DataBean.SubtitlesBean> subtitles;

    public SingleDownloadTitleEntity(int itemType, String tip, int res,
                                     List<OriginDownloadData.DataBean.SubtitlesBean> subtitles) {
        super(itemType);
        this.tip = tip;
        this.res = res;
        this.subtitles = subtitles;
    }

    public String getTip() {
        return tip;
    }

    public int getRes() {
        return res;
    }

    public List<OriginDownloadData.DataBean.SubtitlesBean> getSubtitles() {
        return subtitles;
    }
}
