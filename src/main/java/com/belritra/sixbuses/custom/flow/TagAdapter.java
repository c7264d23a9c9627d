package com.belritra.sixbuses.custom.flow;

import android.view.View;

import java.util.List;

/**
 * Gives a TagFlowLayout one view per item of its list.
 */
public abstract class TagAdapter<T> {

    private List<T> datas;
    /**
     * The layout showing this adapter; notifyDataChanged rebuilds it.
     */
    TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    /**
     * Replaces the list; the tags change on the next notifyDataChanged or setAdapter.
     */
    public void setData(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public void notifyDataChanged() {
        if (layout != null) {
            layout.showTags();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
