/*
 * Fills a FlowLayout with one TextView per data item, keeping the items in labels and the selected
 * positions in selects. Child index, list index and position line up because setLabels rebuilds
 * all three together. Every change in selection ends in refresh, which restyles each child by
 * whether its index is in selects. Taps go through toggle, which also tells the listener;
 * setSelects changes the selection without telling it.
 */
package com.belritra.sixbuses.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.flow.FlowLayout;
import com.kcode.lib.utils.PixelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Row-wrapping labels built from a data list. A tap toggles a label's selection and reports it.
 */
public class LabelsView extends FlowLayout {

    private final List<Object> labels = new ArrayList<>();
    /**
     * Positions in the order they were selected, not sorted; getSelectLabels returns items in this
     * same order.
     */
    private final List<Integer> selects = new ArrayList<>();
    private OnLabelSelectChangeListener onLabelSelectChangeListener;

    public LabelsView(Context context) {
        super(context);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces all labels; the selection is cleared.
     */
    public <T> void setLabels(List<T> data, LabelTextProvider<T> provider) {
        removeAllViews();
        labels.clear();
        selects.clear();
        int pad = PixelUtils.dp2px(getContext(), 10);
        for (int i = 0; i < data.size(); i++) {
            final TextView label = new TextView(getContext());
            label.setPadding(pad, pad / 2, pad, pad / 2);
            // The provider also gets the TextView, so it can style the label as well as return its
            // text.
            label.setText(provider.getLabelText(label, i, data.get(i)));
            // The listener needs a final copy, because the loop counter changes.
            final int position = i;
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(label, position);
                }
            });
            MarginLayoutParams lp = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, pad, pad);
            addView(label, lp);
            labels.add(data.get(i));
        }
        // New labels have no style yet, and with selects cleared every label is drawn as
        // unselected.
        refresh();
    }

    /**
     * Selects exactly these positions.
     */
    public void setSelects(int... positions) {
        List<Integer> list = new ArrayList<>();
        for (int position : positions) {
            list.add(position);
        }
        setSelects(list);
    }

    /**
     * Positions should be below the label count: refresh ignores larger ones, but getSelectLabels
     * would throw IndexOutOfBoundsException.
     */
    public void setSelects(List<Integer> positions) {
        selects.clear();
        selects.addAll(positions);
        refresh();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabels() {
        List<T> result = new ArrayList<>();
        for (Integer position : selects) {
            result.add((T) labels.get(position));
        }
        return result;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener onLabelSelectChangeListener) {
        this.onLabelSelectChangeListener = onLabelSelectChangeListener;
    }

    private void toggle(TextView label, int position) {
        // With selects [2, 0], tapping position 0 gives select false and leaves [2].
        boolean select = !selects.contains(position);
        if (select) {
            selects.add(position);
        } else {
            // Integer.valueOf picks remove by value; remove(0) by index on [2, 0] would drop the 2
            // instead.
            selects.remove(Integer.valueOf(position));
        }
        refresh();
        // The listener runs after refresh, so it sees the label already restyled.
        if (onLabelSelectChangeListener != null) {
            onLabelSelectChangeListener.onLabelSelectChange(label, labels.get(position), select, position);
        }
    }

    private void refresh() {
        int selectColor = getResources().getColor(R.color.colorPrimary);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is assumed to be a label from setLabels; any other child type would
            // throw ClassCastException here.
            TextView label = (TextView) getChildAt(i);
            boolean selected = selects.contains(i);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(PixelUtils.dp2px(getContext(), 14));
            background.setColor(selected ? selectColor : 0xFFEEEEEE);
            label.setBackground(background);
            label.setTextColor(selected ? Color.WHITE : 0xFF333333);
            // Also sets the selected state, so state-based drawables or colors on the label follow
            // the selection.
            label.setSelected(selected);
        }
    }

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }
}
