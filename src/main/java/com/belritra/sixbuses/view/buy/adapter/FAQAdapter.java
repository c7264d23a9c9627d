/*
 * Binds each FAQBean to an item_faq row. The title's arrow and the answer's visibility both follow
 * the row's selected flag. On every bind the answer is rebuilt with clickable spans over the link
 * texts of the row's ClickableBeans, and each span opens its URL in the system browser.
 */
package com.belritra.sixbuses.view.buy.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.price.ClickableBean;
import com.belritra.sixbuses.entity.price.FAQBean;
import com.belritra.sixbuses.router.IntentHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * FAQ rows: the question (a child click on tv_faq_title, which the owner uses to open or close
 * the row) and, for a selected row, the answer. Link texts named by the row's ClickableBeans open
 * their URL in the system browser.
 */
public class FAQAdapter extends BaseQuickAdapter<FAQBean, BaseViewHolder> {

    private Activity mActivity;

    public FAQAdapter(Activity context, List<FAQBean> data) {
        super(R.layout.item_faq, data);
        this.mActivity = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FAQBean item) {
        // The title click only reaches the owner's child-click listener. The row stays as it is
        // until the owner flips the flag and refreshes.
        helper.addOnClickListener(R.id.tv_faq_title);
        TextView title = helper.getView(R.id.tv_faq_title);
        title.setText(item.getTitle());
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.isSelected() ? R.drawable.up_arrow : R.drawable.down_arrow, 0);
        TextView content = helper.getView(R.id.tv_faq_content);
        content.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        content.setText(withLinks(item));
        // Without this movement method the ClickableSpans would not receive taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private CharSequence withLinks(FAQBean item) {
        String text = item.getContent();
        ClickableBean[] links = item.getClickableStr();
        if (text == null || links == null) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        for (final ClickableBean link : links) {
            // indexOf finds only the first occurrence, and a link text that isn't found is
            // skipped. In "Use A or B" the link text "B" spans 9 to 10.
            int start = text.indexOf(link.getText());
            if (start < 0) {
                continue;
            }
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    IntentHelper.toSystemBrowser(mActivity, link.getUrl());
                }
            }, start, start + link.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Sets every row but the one at except to selected.
     */
    public void setAllSelect(boolean selected, int except) {
        for (int i = 0; i < getData().size(); i++) {
            // The except row keeps its flag so the caller can toggle it afterwards.
            if (i != except) {
                getData().get(i).setSelected(selected);
            }
        }
    }
}
