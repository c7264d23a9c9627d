/*
 * Binds search results into a selectable list for downloading several at once. Each row shows a
 * title, a thumbnail, a line built from view count and publish value, an optional duration, a
 * selection mark and, for two platforms, a media-type badge. setAllSelect writes the selected flag
 * onto every item and redraws the list, and convert reads that flag back on each bind.
 */
package com.belritra.sixbuses.view.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class BatchDownloadAdapter extends BaseQuickAdapter<SearchResultEntity, BaseViewHolder> {
    private Context mContext;

    public BatchDownloadAdapter(Context context, @Nullable List<SearchResultEntity> data) {
        super(R.layout.layout_batch_download_item, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchResultEntity item) {
        helper.setText(R.id.tv_title, item.getTitle());
        RoundedImageView iv_cover = helper.getView(R.id.iv_cover);
        PicassoUtils.loadImage(mContext, item.getThumbnail(), iv_cover, R.color.color_f1f1f1);

        // Example: view count "12" and published "3 days ago" give "12 views . 3 days ago".
        // Without a view count the line is just "3 days ago", without a publish value just "12
        // views", and with neither an empty string.
        String s = !TextUtils.isEmpty(item.getViewCount())?item.getViewCount() + " views":"";
        helper.setText(R.id.tv_date, !TextUtils.isEmpty(item.getPublishedAt())?s + (!TextUtils.isEmpty(item.getViewCount())?" . "+item.getPublishedAt():item.getPublishedAt()):s);
        if (item.isSelected()) {
            helper.setImageResource(R.id.iv_state, R.drawable.ic_state_ok2);
        } else {
            helper.setImageResource(R.id.iv_state, R.drawable.ic_radio_no_select);
        }
        // Both branches set visibility, so a recycled row never keeps another item's duration.
        if (TextUtils.isEmpty(item.getDuration())) {
            helper.getView(R.id.tv_duration).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_duration, item.getDuration());
        }
        // The badge appears only for URLs that StringUtil.isPlatform matches to the two named
        // platforms. There a bit value of 4 picks the image icon and any other value the video
        // icon.
        if (StringUtil.isPlatform(item.getUrl(), "instagram")||StringUtil.isPlatform(item.getUrl(), "erome")) {
            helper.getView(R.id.ll_type).setVisibility(View.VISIBLE);
            if(item.getBit() == 4)
                helper.setImageResource(R.id.iv_type, R.drawable.ic_search_type_img);
            else
                helper.setImageResource(R.id.iv_type, R.drawable.ic_type_video);
        } else {
            helper.getView(R.id.ll_type).setVisibility(View.GONE);
        }
    }

    /**
     * Changes the entities in the adapter's own data list, then rebinds every row so all selection
     * marks update together.
     */
    public void setAllSelect(boolean isAllSelect) {
        for (SearchResultEntity entity : mData) {
            entity.setSelected(isAllSelect);
        }
        notifyDataSetChanged();
    }
}
