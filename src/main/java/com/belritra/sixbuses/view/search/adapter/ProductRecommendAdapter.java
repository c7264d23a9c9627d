/*
 * Binds recommended products into rows of a layout chosen by the caller, each row showing a logo
 * image and a display name.
 */
package com.belritra.sixbuses.view.search.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.belritra.sixbuses.view.search.ProductRecommendEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ProductRecommendAdapter extends BaseQuickAdapter<ProductRecommendEntity, BaseViewHolder> {

    public ProductRecommendAdapter(int layoutResId, @Nullable List<ProductRecommendEntity> data, Context context) {
        super(layoutResId, data);
        // mContext is inherited from the base adapter. Setting it here gives convert the context
        // that it passes to the image loader.
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductRecommendEntity item) {
        ImageView iv_like_logo = helper.getView(R.id.iv_like_logo);
        TextView tv_like_name = helper.getView(R.id.tv_like_name);
        // A colour resource serves as the placeholder while the logo loads.
        PicassoUtils.loadImage(mContext, item.getLogo_url(), iv_like_logo, R.color.color_995c5c5c);
        tv_like_name.setText(item.getDisplay_name());
    }
}
