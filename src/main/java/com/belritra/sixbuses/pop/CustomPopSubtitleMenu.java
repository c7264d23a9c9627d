/*
 * Lists a download's subtitles as rows and reports the one that is picked. addData builds the rows
 * at once, using the container that configPop looks up, and show only displays what the last
 * addData left. The two setListener overloads take either a dismiss listener or the pick listener.
 */
package com.belritra.sixbuses.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;

import java.util.List;

/**
 * Drop-down list of a download's subtitles under the subtitle row. Picking one closes the list
 * and reports the index and the SubtitlesBean.
 */
public class CustomPopSubtitleMenu extends BasePoppuWindow {

    private LinearLayout mLlItems;

    public CustomPopSubtitleMenu(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected int getLayout() {
        return R.layout.pop_menu;
    }

    @Override
    protected void configPop(View contentView) {
        super.configPop(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        mLlItems = contentView.findViewById(R.id.ll_pop_menu);
    }

    public CustomPopSubtitleMenu setListener(PopupWindow.OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }

    public CustomPopSubtitleMenu setListener(PopItemListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Replaces the rows; a null list leaves the menu empty.
     */
    public void addData(List<OriginDownloadData.DataBean.SubtitlesBean> subtitles) {
        // Rows are replaced, not appended: calling addData with 3 subtitles after 5 leaves 3 rows.
        // For a null list the old rows are already gone before the return.
        mLlItems.removeAllViews();
        if (subtitles == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < subtitles.size(); i++) {
            // The index into the given list, reported to the listener together with the bean.
            final int position = i;
            final OriginDownloadData.DataBean.SubtitlesBean subtitle = subtitles.get(i);
            View row = inflater.inflate(R.layout.item_pop_subtitle, mLlItems, false);
            ((TextView) row.findViewById(R.id.item_title)).setText(subtitle.getShowname());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first runs any dismiss listener set through setListener before
                    // the pick is reported.
                    dismiss();
                    if (mListener != null) {
                        mListener.onPopItemSelect(position, subtitle);
                    }
                }
            });
            mLlItems.addView(row);
        }
    }

    /**
     * The list is as wide as width (pixels), usually the anchor's width.
     */
    public CustomPopSubtitleMenu maxWidth(int width) {
        setWidth(width);
        return this;
    }

    public void show() {
        // Shows the rows from the last addData call; if it was never called, or was given null,
        // the list is empty.
        showAsDropDown(getParentView());
    }
}
