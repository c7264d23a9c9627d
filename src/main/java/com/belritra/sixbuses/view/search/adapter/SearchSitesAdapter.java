/*
 * Binds each ContentBean to a suggestion_site_item row, showing its tip text over a rounded
 * rectangle filled with a two-color linear gradient. The colors come from the item's
 * comma-separated gradient string when one is present, and otherwise from a fixed default pair.
 */
package com.belritra.sixbuses.view.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.search.ContentBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SearchSitesAdapter extends BaseQuickAdapter<ContentBean, BaseViewHolder> {
    private Context mContext;

    public SearchSitesAdapter(Context context, List<ContentBean> data) {
        super(R.layout.suggestion_site_item, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ContentBean resultEntity) {
        CustomTextView tipTv = holder.getView(R.id.tv_tip);
        // A new drawable is built on every bind, so a recycled view never keeps the previous row's
        // colors.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // RIGHT_LEFT places colors[0] at the right edge, fading to colors[1] at the left. The
        // corner radius below is in pixels.
        gradientDrawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(10);
        setGradientColor(resultEntity, gradientDrawable);
        tipTv.setBackgroundDrawable(gradientDrawable);
        tipTv.setText(resultEntity.getTip());
    }

    /**
     * Expects the gradient as "start,end". For example, "#112233,#445566" gives opaque 0xFF112233
     * on the right and 0xFF445566 on the left. Only the first two parts are read. Fewer than two
     * parts throws ArrayIndexOutOfBoundsException, and a part Color.parseColor can't read, such as
     * one with a leading space, throws IllegalArgumentException.
     */
    private void setGradientColor(ContentBean resultEntity, GradientDrawable gradientDrawable) {
        int[] colors = new int[2];
        if (!TextUtils.isEmpty(resultEntity.getGradient())) {
            String[] strings = resultEntity.getGradient().split(",");
            colors[0] = Color.parseColor(strings[0]);
            colors[1] = Color.parseColor(strings[1]);
        } else {
            colors[0] = Color.parseColor("#E2EBF0");
            colors[1] = Color.parseColor("#BDD2DE");
        }
        gradientDrawable.setColors(colors);
    }
}
