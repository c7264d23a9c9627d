/*
 * Rebuilds its children from a TagAdapter. setAdapter links the adapter back to this layout. Each
 * showTags call, from here or from the adapter's notifyDataChanged, then removes every child and
 * adds one view per item, each wired to report its own position to the click listener.
 */
package com.belritra.sixbuses.custom.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flow layout showing the views of its TagAdapter and reporting the tag tapped.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        // The back link lets the adapter's notifyDataChanged reach showTags; the adapter passed in
        // must not be null here.
        adapter.layout = this;
        showTags();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    void showTags() {
        removeAllViews();
        addTags(adapter);
    }

    /**
     * Generic so the wildcard adapter's item type is captured, letting getItem's result go
     * straight back into that adapter's getView.
     */
    private <T> void addTags(TagAdapter<T> tags) {
        for (int i = 0; i < tags.getCount(); i++) {
            final View tag = tags.getView(this, i, tags.getItem(i));
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setAdapter still reaches
                    // tags that were already built.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(View view, int position, FlowLayout parent);
    }
}
