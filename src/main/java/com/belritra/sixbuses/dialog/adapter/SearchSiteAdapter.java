/*
 * Binds each site entry's name into the row's text view. The caller supplies the row layout, and
 * no data list is passed at construction, so items must be added later.
 */
package com.belritra.sixbuses.dialog.adapter;

import android.content.Context;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.MoreSiteEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SearchSiteAdapter extends BaseQuickAdapter<MoreSiteEntity.SitesBean, BaseViewHolder> {
    private Context mContext;

    public SearchSiteAdapter(int layoutResId, Context context) {
        super(layoutResId);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MoreSiteEntity.SitesBean item) {
        helper.setText(R.id.tv_search_site_name, item.getName());
    }
}
