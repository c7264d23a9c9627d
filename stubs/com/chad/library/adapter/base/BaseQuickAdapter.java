// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which no registry serves.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: rows are inflated from one layout and bound by convert.
 * Row clicks go to the OnItemClickListener, clicks on views named by addOnClickListener go to the
 * OnItemChildClickListener.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /** Shows another list: the adapter keeps it (a null list becomes an empty one) and redraws. */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts only the data rows, whereas the library's adapter also adds its header, footer,
        // empty and load-more rows to this count; this stub has none of those rows.
        return mData.size();
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        final K holder = onCreateDefViewHolder(parent, viewType);
        holder.adapter = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        // Always builds a plain BaseViewHolder and casts it to K, whereas the library uses
        // reflection to create an instance of the holder subclass the adapter declares for K.
        return (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.mOnItemChildClickListener = listener;
    }

    /** Shows the sub rows of the group at position; returns how many rows were added. */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        T row = position >= 0 && position < mData.size() ? mData.get(position) : null;
        if (!(row instanceof IExpandable) || ((IExpandable<?>) row).isExpanded()) {
            return 0;
        }
        IExpandable<T> group = (IExpandable<T>) row;
        List<T> subs = group.getSubItems();
        mData.addAll(position + 1, subs);
        group.setExpanded(true);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, subs.size());
        return subs.size();
    }

    /** Hides the sub rows of the group at position; returns how many rows were removed. */
    public int collapse(int position) {
        T row = position >= 0 && position < mData.size() ? mData.get(position) : null;
        if (!(row instanceof IExpandable) || !((IExpandable<?>) row).isExpanded()) {
            return 0;
        }
        IExpandable<?> group = (IExpandable<?>) row;
        int count = 0;
        while (position + 1 < mData.size() && group.getSubItems().contains(mData.get(position + 1))) {
            mData.remove(position + 1);
            count++;
        }
        group.setExpanded(false);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    final OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }
}
