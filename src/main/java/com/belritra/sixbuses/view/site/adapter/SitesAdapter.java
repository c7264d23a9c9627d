/*
 * Binds site tiles: each shows a title and either a remote image loaded through PicassoUtils with
 * a grey placeholder or, for a see-all entry, a local drawable. The home flag chooses between the
 * layout's own sizes and smaller 40 dp icons with 11sp text.
 */
package com.belritra.sixbuses.view.site.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.SiteEntity;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.PixelUtils;

import java.util.List;

public class SitesAdapter extends BaseQuickAdapter<SiteEntity, BaseViewHolder> {

    private Context mContext;
    /**
     * Defaults to true, so the two-argument constructor keeps the layout's own icon and text
     * sizes.
     */
    private boolean mHome = true;

    public SitesAdapter(Context context, List<SiteEntity> data) {
        super(R.layout.layout_sites_item, data);
        this.mContext = context;
    }

    public SitesAdapter(Context context, List<SiteEntity> data, boolean home) {
        super(R.layout.layout_sites_item, data);
        this.mContext = context;
        this.mHome = home;
    }

    @Override
    protected void convert(BaseViewHolder helper, SiteEntity item) {
        CustomTextView tvName = helper.getView(R.id.tv_sites_name);

        ImageView ivSites = helper.getView(R.id.iv_sites);

        // Non-home sizing is reapplied on every bind, so recycled tiles always get the 40 dp icon
        // and 11sp text.
        if (!mHome) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivSites.getLayoutParams();
            layoutParams.height = PixelUtils.dp2px(mContext, 40);
            layoutParams.width = PixelUtils.dp2px(mContext, 40);
            ivSites.setLayoutParams(layoutParams);
            tvName.setTextSize(11f);
        }
        // See-all entries use the resource id from getSeeAllRes instead of loading a URL.
        if (!item.seeAll())
            PicassoUtils.loadImage(mContext, item.getImgUrl(), ivSites, R.color.color_995c5c5c);
        else
            ivSites.setImageResource(item.getSeeAllRes());

        tvName.setText(item.getTitle());
    }
}
