/*
 * Shows a background popup and the search filter popup as one unit and forwards cache, page and
 * listener calls to the filter. A click reported by the background closes both windows. show opens
 * the background first and then the filter.
 */
package com.belritra.sixbuses.pop;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;
import com.kcode.lib.log.L;

import java.util.Map;

public class SearchFilterPopWindow implements BackGroundPopUpMenu.OnBackGroundClickLisntener {

    private Context mContext;
    private View mParent;
    private PopupWindow.OnDismissListener listener;

    private SearchFilterPop mSearchFilterPop;
    private BackGroundPopUpMenu mBackGroundPop;

    public SearchFilterPopWindow(Context context, View parent) {
        this.mContext = context;
        this.mParent = parent;

        mBackGroundPop = new BackGroundPopUpMenu(context, parent);
        mSearchFilterPop = new SearchFilterPop(context, parent);

        // Registers this object for background clicks, which route to dismiss.
        mBackGroundPop.setListener(this);
    }

    @Override
    public void onBackGroundClick(View v) {
        dismiss();
        L.e("onBackGroundClick", "onBackGroundClick");
    }

    private void dismiss() {
        // Each window is dismissed only if it is showing, so calling this twice is harmless.
        if (mBackGroundPop.isShowing()) mBackGroundPop.dismiss();
        if (mSearchFilterPop.isShowing()) mSearchFilterPop.dismiss();
    }

    public void show() {
        // The background is shown before the filter, and neither is reopened if it is already
        // visible.
        if (!mBackGroundPop.isShowing()) mBackGroundPop.show();
        if (!mSearchFilterPop.isShowing()) mSearchFilterPop.showPop();
    }

    public void initSearchFilter() {
        mSearchFilterPop.initSearchFilter();
    }
    public void clearSearchCache() {
        mSearchFilterPop.clearSearchCache();
    }

    public void setCache(int key, String value) {
        mSearchFilterPop.setCache(key, value);
    }

    public String getCache(int key) {
       return mSearchFilterPop.getCache(key);
    }

    public Map<Integer, String> getCaches() {
        return mSearchFilterPop.getCaches();
    }

    public void setPage(int key, int value) {
        mSearchFilterPop.setPage(key, value);
    }

    public int getPage(int key) {
       return mSearchFilterPop.getPage(key);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public SearchFilterPopWindow setListener(BasePoppuWindow.PopItemListener clickListener) {
        mSearchFilterPop.setListener(clickListener);
        return this;
    }
}
