/*
 * Shows browsing history as an expandable list with three row types: BrowserItems date headers,
 * BrowserItem history entries and an empty placeholder. Tapping a header expands or collapses it
 * through the base adapter, and the header's arrow follows its isExpanded state. Entry rows bind
 * only title and URL, and expose their body and delete view as child clicks for the host to
 * handle.
 */
package com.belritra.sixbuses.view.fragment.browser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.BrowserItem;
import com.belritra.sixbuses.entity.BrowserItems;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.kcode.lib.utils.DateTimeUtils;

import java.util.List;

public class BrowserHistoryAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private Context mContext;
    /**
     * The constructor maps each type code to its layout, and convert switches on the same codes.
     * Type 3 has no case there, so empty rows bind nothing.
     */
    public static final int ITEM_FIRST_LEVE = 1;
    public static final int ITEM_SECOND_LEVE = 2;
    public static final int ITEM_EMPTY = 3;

    public BrowserHistoryAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;
        addItemType(ITEM_FIRST_LEVE, R.layout.browser_title_item);
        addItemType(ITEM_SECOND_LEVE, R.layout.history_item);
        addItemType(ITEM_EMPTY, R.layout.include_empty);

    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case ITEM_FIRST_LEVE:
                final BrowserItems level0Item = (BrowserItems) item;
                TextView expand = helper.getView(R.id.tv_expand);
                // dayDiff compares now with the header's date string, parsed with the given
                // pattern. 0 labels the header "Today" and 1 "Yesterday"; any other value falls
                // back to the header's title and hides the clock icon. Each branch sets the icon's
                // visibility because a recycled row may carry the other state.
                long dayDiff = DateTimeUtils.dayDiff(System.currentTimeMillis(), level0Item.getDate(), "yyyy-MM-dd hh:mm:ss");
                if (dayDiff == 0) {
                    expand.setText("Today");
                    helper.getView(R.id.iv_time).setVisibility(View.VISIBLE);
                } else if (dayDiff == 1) {
                    expand.setText("Yesterday");
                    helper.getView(R.id.iv_time).setVisibility(View.VISIBLE);
                } else {
                    expand.setText(level0Item.getTitle());
                    helper.getView(R.id.iv_time).setVisibility(View.GONE);
                }

                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than at bind time, because
                        // expanding or collapsing a group higher up shifts the positions of the
                        // headers below it.
                        int pos = helper.getAdapterPosition();
                        if (level0Item.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    }
                });
                // The arrow is set on every bind, up when expanded and down otherwise, so a
                // recycled header never keeps another group's arrow.
                if (level0Item.isExpanded()) {
                    expand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
                }else if(!level0Item.isExpanded()) {
                    expand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                }
                break;
            case ITEM_SECOND_LEVE:
                final BrowserItem level1Item = (BrowserItem) item;
                helper.addOnClickListener(R.id.ll_book_remark);
                helper.addOnClickListener(R.id.delete);
                helper.setText(R.id.title, level1Item.getTitle());
                helper.setText(R.id.content, level1Item.getSourceUrl());
                break;
        }
    }

}
