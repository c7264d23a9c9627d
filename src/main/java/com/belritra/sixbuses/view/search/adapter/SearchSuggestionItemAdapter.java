/*
 * Binds each ContentBean to a suggestion_item row showing its tag and tip text. It registers the
 * tip view as a child click target for the owning adapter's item-child listener.
 */
package com.belritra.sixbuses.view.search.adapter;

import android.content.Context;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.search.ContentBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SearchSuggestionItemAdapter extends BaseQuickAdapter<ContentBean, BaseViewHolder> {
    private Context mContext;

    public SearchSuggestionItemAdapter(Context context, List<ContentBean> data) {
        super(R.layout.suggestion_item, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ContentBean item) {
        if (item instanceof ContentBean) {
            // Without this registration, OnItemChildClickListener never fires for taps on the tip.
            holder.addOnClickListener(R.id.tv_tip);
            holder.setText(R.id.tv_tag, item.getTag());
            holder.setText(R.id.tv_tip, item.getTip());
        }
    }
}
