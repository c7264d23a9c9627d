/*
 * Binds each SearchResultEntity to a layout_batch_item row, showing its title and a thumbnail
 * loaded through PicassoUtils with a color_f1f1f1 placeholder. The delete view is registered as a
 * child click, so the hosting screen handles removal through the adapter's item-child click
 * listener.
 */
package com.belritra.sixbuses.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BatchItemAdapter extends BaseQuickAdapter<SearchResultEntity, BaseViewHolder> {
    private Context mContext;

    public BatchItemAdapter(Context context, List<SearchResultEntity> data) {
        super(R.layout.layout_batch_item, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchResultEntity item) {
        helper.addOnClickListener(R.id.delete);
        helper.setText(R.id.tv_title, item.getTitle());
        PicassoUtils.loadImage(mContext, item.getThumbnail(), helper.getView(R.id.iv_cover), R.color.color_f1f1f1);

        // The duration view is hidden for a null or empty duration, but the text is still set, so
        // the row stays consistent when it is recycled.
        helper.getView(R.id.tv_duration).setVisibility(TextUtils.isEmpty(item.getDuration()) ? View.GONE : View.VISIBLE);
        helper.setText(R.id.tv_duration, item.getDuration());
    }
}
