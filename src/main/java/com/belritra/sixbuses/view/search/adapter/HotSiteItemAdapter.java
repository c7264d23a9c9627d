/*
 * Binds content entries into a list of tappable suggestion tips, one text view per row.
 */
package com.belritra.sixbuses.view.search.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.search.ContentBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HotSiteItemAdapter extends BaseQuickAdapter<ContentBean, BaseViewHolder> {
    private Context mContext;

    public HotSiteItemAdapter(Context context, @Nullable List<ContentBean> data) {
        super(R.layout.suggestion_site_item, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContentBean item) {
        // The instanceof test is false for a null entry, so a null entry leaves its row unbound.
        // Otherwise tip taps go through the adapter's child-click callback.
        if (item instanceof ContentBean) {
            helper.addOnClickListener(R.id.tv_tip);
            helper.setText(R.id.tv_tip, item.getTip());
        }
    }
}
