/*
 * Binds each BaseMultiEntity row to the quality layout, reading the format note and pro flag from
 * the two download bean types and the selection flag from the entity itself. The selection lives
 * in the data items, not in the adapter: setSelect and initSelect set the items' flags, and only
 * setSelect redraws.
 */
package com.belritra.sixbuses.view.user.adapter;

import android.content.Context;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Quality choices (AudiosBean rows are MP3, VideosBean rows MP4), the selected one marked, pro
 * qualities tagged.
 */
public class SelectQualityAdapter extends BaseQuickAdapter<BaseMultiEntity, BaseViewHolder> {

    public SelectQualityAdapter(Context context, List<BaseMultiEntity> data) {
        super(R.layout.item_select_quality, data);
        // The caller's context is stored in the base adapter's mContext field.
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        String quality = "";
        boolean pro = false;
        // Only AudiosBean counts as audio, so any other item, even one of neither type, is
        // labelled MP4 with an empty quality and no pro tag.
        boolean audio = item instanceof OriginDownloadData.DataBean.AudiosBean;
        if (audio) {
            OriginDownloadData.DataBean.AudiosBean bean = (OriginDownloadData.DataBean.AudiosBean) item;
            quality = bean.getFormatNote();
            pro = bean.isPro();
        } else if (item instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean bean = (OriginDownloadData.DataBean.VideosBean) item;
            quality = bean.getFormatNote();
            pro = bean.isPro();
        }
        helper.setText(R.id.tv_quality_type, audio ? "MP3" : "MP4");
        helper.setText(R.id.tv_quality, quality);
        helper.getView(R.id.tv_quality_pro).setVisibility(pro ? View.VISIBLE : View.GONE);
        // The radio icon follows each item's own flag.
        helper.setImageResource(R.id.iv_state, item.isSelected() ? R.drawable.ic_radio_select : R.drawable.ic_radio_no_select);
    }

    /**
     * Marks only the row at position; -1 clears the mark without redrawing.
     */
    public void setSelect(int position) {
        initSelect();
        // position must be -1 or a valid index; any other value throws from get.
        if (position == -1) return;
        getData().get(position).setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Clears every mark; callers redraw afterwards.
     */
    public void initSelect() {
        // Flags only; nothing is redrawn here.
        for (int i = 0; i < getData().size(); i++) {
            getData().get(i).setSelected(false);
        }
    }
}
