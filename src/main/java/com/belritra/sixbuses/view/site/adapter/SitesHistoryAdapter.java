/*
 * Binds each visited-site record to a row of item_sites_history, with its keyword as the title and
 * its url below it.
 */
package com.belritra.sixbuses.view.site.adapter;

import android.app.Activity;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.RecordBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Recently visited sites: the title the site was opened under, and its address.
 */
public class SitesHistoryAdapter extends BaseQuickAdapter<RecordBean, BaseViewHolder> {

    public SitesHistoryAdapter(Activity context, List<RecordBean> data) {
        super(R.layout.item_sites_history, data);
        // The given activity is stored as the context the adapter uses for its rows.
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordBean item) {
        helper.setText(R.id.tv_history_title, item.getKeyWord());
        helper.setText(R.id.tv_history_url, item.getUrl());
    }
}
