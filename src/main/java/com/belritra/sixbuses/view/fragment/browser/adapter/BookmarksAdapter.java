/*
 * Binds a list of BrowserItem bookmarks to book_remark_item rows. Each row shows the title, the
 * source URL, a badge holding the title's first character and a tinted delete icon. Taps on that
 * icon reach the adapter's child-click listener rather than being handled here.
 */
package com.belritra.sixbuses.view.fragment.browser.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.BrowserItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.DrawableHelper;

import java.util.List;

public class BookmarksAdapter extends BaseQuickAdapter<BrowserItem, BaseViewHolder> {
    private Context mContext;
    private List<BrowserItem> data;

    public BookmarksAdapter(Context mContext, List<BrowserItem> data) {
        super(R.layout.book_remark_item, data);
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowserItem item) {
        CustomTextView titleView = helper.getView(R.id.title);
        CustomTextView contentView = helper.getView(R.id.content);
        TextView tvBadge = helper.getView(R.id.tv);
        // Registering the delete view lets the adapter's item-child click callback receive taps on
        // it together with the row's position.
        helper.addOnClickListener(R.id.delete);
        ImageView iv_delete = helper.getView(R.id.delete);
        // The delete icon is tinted with colorTitleFont on every bind, so each row draws it in the
        // same color whatever state the recycled view had.
        DrawableHelper.withContext(mContext)
                .withColor(mContext.getResources().getColor(R.color.colorTitleFont))
                .withDrawable(R.drawable.ic_delete_music)
                .tint()
                .applyTo(iv_delete);
        titleView.setText(item.getTitle());
        contentView.setText(item.getSourceUrl());
        // Clears any start, top, end or bottom drawable on the badge so that only its background
        // and letter show.
        tvBadge.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        tvBadge.setBackgroundResource(R.drawable.book_marks_txt_bg);
        // A non-empty title sets the badge letter; an empty title empties the badge, which a
        // recycled row may still hold from another bookmark.
        if (item.getTitle().length()>0) {
            tvBadge.setText(item.getTitle().substring(0, 1));
        } else {
            tvBadge.setText("");
        }
    }
}
