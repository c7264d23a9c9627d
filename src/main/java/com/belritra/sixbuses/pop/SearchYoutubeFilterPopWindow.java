package com.belritra.sixbuses.pop;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.belritra.sixbuses.entity.SearchResults;

import java.util.List;

/**
 * Pairs a background popup with SearchYoutubeFilterPop, like SearchFilterPopWindow does for the
 * source filter: both open together, and a tap on the background or the filter popup closing
 * (a label was picked, or a tap outside) closes both.
 */
public class SearchYoutubeFilterPopWindow implements BackGroundPopUpMenu.OnBackGroundClickLisntener {

    private SearchYoutubeFilterPop mFilterPop;
    private BackGroundPopUpMenu mBackGroundPop;

    public SearchYoutubeFilterPopWindow(Context context, View parent) {
        mBackGroundPop = new BackGroundPopUpMenu(context, parent);
        mFilterPop = new SearchYoutubeFilterPop(context, parent);
        mBackGroundPop.setListener(this);
        mFilterPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mBackGroundPop.isShowing()) mBackGroundPop.dismiss();
            }
        });
    }

    @Override
    public void onBackGroundClick(View v) {
        dismiss();
    }

    private void dismiss() {
        if (mFilterPop.isShowing()) mFilterPop.dismiss();
        if (mBackGroundPop.isShowing()) mBackGroundPop.dismiss();
    }

    /**
     * The background is shown first so the filter popup sits above it.
     */
    public void show() {
        if (!mBackGroundPop.isShowing()) mBackGroundPop.show();
        if (!mFilterPop.isShowing()) mFilterPop.showPop();
    }

    /**
     * Sorts the labels into the popup's groups and marks the selected ones.
     */
    public void setFitLabelPopDate(List<SearchResults.FitBean> fit) {
        mFilterPop.setFitLabelDate(fit);
    }

    public void setOnSearchFilterLabelListener(OnSearchFilterLabelListener listener) {
        mFilterPop.setListener(listener);
    }

    /**
     * A picked label: its search params, and whether any label of any group is selected now.
     */
    public interface OnSearchFilterLabelListener {
        void onSearchFilterLabel(String params, boolean isSelected);
    }
}
