/*
 * Binds featured playlist items to layout_home_playlist_item rows: the item's image source is
 * loaded into the icon through PicassoUtils, and its text goes into the title.
 */
package com.belritra.sixbuses.view.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.FeaturePlaylistItem;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HomePlaylistAdapter extends BaseQuickAdapter<FeaturePlaylistItem, BaseViewHolder> {
    private Context mContext;

    public HomePlaylistAdapter(Context mContext, List<FeaturePlaylistItem> features) {
        super(R.layout.layout_home_playlist_item, features);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, FeaturePlaylistItem item) {
        CustomTextView titleTv = helper.getView(R.id.tv_sites_name);
        ImageView iv = helper.getView(R.id.iv_sites);
        // color_995c5c5c is passed to PicassoUtils along with the URL and target view, so the
        // recycled view gets this new request.
        PicassoUtils.loadImage(mContext, item.getSrc(), iv, R.color.color_995c5c5c);
        titleTv.setText(item.getText());
    }
}
