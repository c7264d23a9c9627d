/*
 * Binds a two-level browsing history list of BaseMultiEntity items: BrowserItems2 date headers,
 * BrowserItem history entries and an empty placeholder row, each type mapped to its layout in the
 * constructor. Headers show a relative day label and an up or down arrow taken from their isExpand
 * flag. This adapter sets no click handler on headers, so it only draws whatever that flag holds.
 * Entries show title and URL with a tinted delete icon whose taps go to the adapter's child-click
 * listener.
 */
package com.belritra.sixbuses.view.fragment.browser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BrowserItem;
import com.belritra.sixbuses.entity.BrowserItems2;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.DateTimeUtils;
import com.kcode.lib.utils.DrawableHelper;

import java.util.List;

/**
 * 一级：日期
 * 二级：历史记录
 */
public class BrowserHistoryAdapter2 extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    private Context mContext;
    public static final int ITEM_FIRST_LEVE = 1;
    public static final int ITEM_SECOND_LEVE = 2;
    public static final int ITEM_EMPTY = 3;

    public BrowserHistoryAdapter2(Context mContext, List<BaseMultiEntity> data) {
        super(data);
        this.mContext = mContext;
        addItemType(ITEM_FIRST_LEVE, R.layout.browser_title_item);
        addItemType(ITEM_SECOND_LEVE, R.layout.history_item);
        addItemType(ITEM_EMPTY, R.layout.include_empty);

    }

    /**
     * Returns the type stored on the entity at that index of mData, so each entity's getItemType
     * alone decides which registered layout is inflated for it.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        switch (helper.getItemViewType()) {
            case ITEM_FIRST_LEVE:
                BrowserItems2 level0Item = (BrowserItems2) item;
                CustomTextView expand = helper.getView(R.id.tv_expand);
                // A header dated the previous day gives 1 and reads "Yesterday" with the clock
                // icon shown. One dated three days back gives 3, so it shows its own title and the
                // icon is hidden, which resets any visibility left by a recycled row.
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
                // The arrow is chosen on every bind from isExpand, up for an expanded group and
                // down otherwise.
                if (level0Item.isExpand()) {
                    expand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
                }else if(!level0Item.isExpand()) {
                    expand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                }
                break;
            case ITEM_SECOND_LEVE:
                BrowserItem level1Item = (BrowserItem) item;
                helper.addOnClickListener(R.id.delete);
                ImageView iv_delete = helper.getView(R.id.delete);

                // The delete icon is re-tinted with colorTitleFont on each bind, so every entry
                // row draws it in the same color.
                DrawableHelper.withContext(mContext)
                        .withColor(mContext.getResources().getColor(R.color.colorTitleFont))
                        .withDrawable(R.drawable.ic_delete_music)
                        .tint()
                        .applyTo(iv_delete);

                helper.setText(R.id.title, level1Item.getTitle());
                helper.setText(R.id.content, level1Item.getSourceUrl());
                break;
            // The placeholder layout is shown as inflated, with no data to bind.
            case ITEM_EMPTY:
                break;

        }
    }

}
