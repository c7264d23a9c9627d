/*
 * Shows search results as checkable rows for batch selection, followed by a load-more row that
 * shows either a button or a progress bar. convert picks the binder from the holder's view type.
 * Each result row takes its checkbox state from the entity's selected flag and reports user
 * changes to the SearchBatchItemCheckListener. The adapter never writes that change back into the
 * entity itself. The bulk setters and searchMore change flags on the data or the adapter, then
 * rebind every row with notifyDataSetChanged.
 */
package com.belritra.sixbuses.view.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SearchBatchAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {

    public static final int TYPE_SEARCH_BATCH_ITEM = 1;
    public static final int TYPE_SEARCH_BATCH_MORE = 2;
    /**
     * True while more results are loading; it decides what the load-more row shows.
     */
    private boolean searchMore;
    private Context mContext;
    private String mCurrentUrl;
    private SearchBatchItemCheckListener mSearchBatchItemCheckListener;

    public SearchBatchAdapter(RecyclerView recyclerView, List<BaseMultiEntity> data) {
        super(data);
        addItemType(TYPE_SEARCH_BATCH_ITEM, R.layout.layout_search_batch_item);
        addItemType(TYPE_SEARCH_BATCH_MORE, R.layout.include_search_more);
        this.mContext = recyclerView.getContext();
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_SEARCH_BATCH_ITEM:
                convertSearchResultItem(helper, item);
                break;
            case TYPE_SEARCH_BATCH_MORE:
                convertSearchMoreItem(helper, item);
                break;
        }
    }

    private void convertSearchResultItem(BaseViewHolder viewHolder, BaseMultiEntity item) {
        if (item instanceof SearchResultEntity) {
            SearchResultEntity entity = (SearchResultEntity) item;
            RoundedImageView cover = viewHolder.getView(R.id.iv_batch_cover);
            CheckBox cb = viewHolder.getView(R.id.cb_batch_check);
            // The old listener is removed before setChecked. Otherwise, restoring the bound state
            // on a recycled row would report a check change that the user never made.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(item.isSelected());
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mSearchBatchItemCheckListener != null) {
                        mSearchBatchItemCheckListener.onSearchBatchItemCheckListener(entity, isChecked);
                    }
                }
            });
            // A tap anywhere on the row toggles the box, which then reports through the listener
            // set above.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.toggle();
                }
            });
            // The f1f1f1 colour is used as both the placeholder and the error image for the cover.
            PicassoUtils.loadImage(mContext, entity.getThumbnail(), cover, R.color.color_f1f1f1, R.color.color_f1f1f1);
            viewHolder.setText(R.id.tv_batch_title, entity.getTitle());
            // An empty or null duration hides its view. A non-empty one shows it again, because
            // rows are recycled.
            if (TextUtils.isEmpty(entity.getDuration())) {
                viewHolder.getView(R.id.tv_batch_duration).setVisibility(View.GONE);
            } else {
                viewHolder.getView(R.id.tv_batch_duration).setVisibility(View.VISIBLE);
                viewHolder.setText(R.id.tv_batch_duration, entity.getDuration());
            }

        }
    }

    /**
     * While searchMore is true, the more button is INVISIBLE, so it keeps its space, and the
     * progress bar is visible. When it is false, the reverse holds. Clicks on ll_more go to the
     * child-click listener.
     */
    private void convertSearchMoreItem(BaseViewHolder viewHolder, BaseMultiEntity item) {
        viewHolder.addOnClickListener(R.id.ll_more);
        viewHolder.getView(R.id.ll_more).setVisibility(searchMore ? View.INVISIBLE : View.VISIBLE);
        viewHolder.getView(R.id.progress_bar).setVisibility(searchMore ? View.VISIBLE : View.INVISIBLE);
    }

    public void searchMore(boolean searchMore) {
        this.searchMore = searchMore;
        notifyDataSetChanged();
    }

    /**
     * Sets the selected flag on every item, the more row included, then rebinds so the checkboxes
     * follow.
     */
    public void setAllSelect(boolean select) {
        for (BaseMultiEntity baseMultiEntity : mData) {
            baseMultiEntity.setSelected(select);
        }
        notifyDataSetChanged();
    }

    /**
     * Only SearchResultEntity items get the batch flag; the more row is skipped.
     */
    public void setAllBatchSelect(boolean select) {
        for (BaseMultiEntity baseMultiEntity : mData) {
            if (baseMultiEntity instanceof SearchResultEntity) {
                ((SearchResultEntity)baseMultiEntity).setBatchFlag(select);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the position of the first item whose type matches, found with indexOf, or -1 if none
     * matches. For example, with three results followed by the more row,
     * getIndex(TYPE_SEARCH_BATCH_MORE) returns 3.
     */
    public int getIndex(int type) {
        for (BaseMultiEntity baseMultiEntity : mData) {
            if (baseMultiEntity.getItemType() == type) {
                return mData.indexOf(baseMultiEntity);
            }
        }
        return -1;
    }

    public void setSearchBatchItemCheckListener(SearchBatchItemCheckListener listener) {
        mSearchBatchItemCheckListener = listener;
    }

    public interface SearchBatchItemCheckListener {
        void onSearchBatchItemCheckListener(SearchResultEntity entity, boolean checked);
    }

}
