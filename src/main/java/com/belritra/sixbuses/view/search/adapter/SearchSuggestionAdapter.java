/*
 * Renders the search suggestion list, where each TipsBean becomes a titled section whose body is
 * chosen by its type. "keyword" sections show their entries as tags in a flow layout, and every
 * other type shows them as a nested vertical list. A tap on a tag and a tap on a nested row's tip
 * text both end in the same listener call with that entry's tip string. The host screen therefore
 * handles both kinds alike.
 */
package com.belritra.sixbuses.view.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.flow.FlowLayout;
import com.belritra.sixbuses.custom.flow.TagAdapter;
import com.belritra.sixbuses.custom.flow.TagFlowLayout;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.text.GradientTextView;
import com.belritra.sixbuses.entity.search.ContentBean;
import com.belritra.sixbuses.entity.search.TipsBean;
import com.belritra.sixbuses.utils.UIUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SearchSuggestionAdapter extends BaseQuickAdapter<TipsBean, BaseViewHolder> {
    private SearchSuggestionItemAdapter mSearchSuggestionItemAdapter;
    private Context mContext;
    /**
     * Receives the tip of a tapped entry. Every call site checks for null, so a null listener
     * makes taps do nothing.
     */
    private onItemDataListener listener;

    public SearchSuggestionAdapter(Context context, List<TipsBean> data, onItemDataListener listener) {
        super(R.layout.layout_search_item_list, data);
        mContext = context;
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, TipsBean resultEntity) {
        convertSearchSuggestion(holder, resultEntity);
    }

    private void convertSearchSuggestion(BaseViewHolder holder, TipsBean resultEntity) {
        if (resultEntity instanceof TipsBean) {
            holder.setText(R.id.tv_title, resultEntity.getTitle());
            // The title font and size are set on every bind, and the hot icon is always hidden for
            // these sections.
            CustomTextView view = holder.getView(R.id.tv_title);
            view.setFontName(mContext, mContext.getResources().getString(R.string.font_opensans_regular));
            view.setTextSize(12.0f);
            holder.getView(R.id.iv_hot).setVisibility(View.GONE);
            // getType() must be non-null, because equals is called on it. Exactly one of the two
            // child views is made visible in each branch, so a recycled view never shows both.
            if (resultEntity.getType().equals("keyword")) {//灰色tag样式
                holder.getView(R.id.recycler_view).setVisibility(View.GONE);
                holder.getView(R.id.suggestion_content).setVisibility(View.VISIBLE);
                TagFlowLayout tagFlowLayout = holder.getView(R.id.suggestion_content);
                // A fresh TagAdapter is set on each bind, rebuilding the tags from this row's
                // content list.
                tagFlowLayout.setAdapter(new TagAdapter<ContentBean>(resultEntity.getContent()) {
                    @Override
                    public View getView(FlowLayout parent, int position, ContentBean contentBean) {
                        // It is inflated with attachToRoot false, so the flow layout adds the view
                        // itself.
                        GradientTextView view = (GradientTextView) LayoutInflater.from(mContext).inflate(R.layout.tv_history,
                                tagFlowLayout, false);
                        view.setText(contentBean.getTip());
                        return view;
                    }
                });
                // This replaces the previous row's listener on rebind. It captures this bind's
                // resultEntity, so the tag position indexes this row's content.
                tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public void onTagClick(View view, int position, FlowLayout parent) {
                        // The position matches the content order, because the TagAdapter above was
                        // built from the same list.
                        ContentBean contentBean = resultEntity.getContent().get(position);
                        if (listener != null) {
                            listener.onItemData(contentBean.getTip());
                        }
                    }
                });
            } else {//render网站域名列表
                holder.getView(R.id.recycler_view).setVisibility(View.VISIBLE);
                holder.getView(R.id.suggestion_content).setVisibility(View.GONE);
                RecyclerView recyclerView = holder.getView(R.id.recycler_view);
                // Each row's list keeps its own item adapter, created on the first bind of that
                // view. A later bind of the same view swaps in the new row's content.
                mSearchSuggestionItemAdapter = (SearchSuggestionItemAdapter) recyclerView.getAdapter();
                // The layout manager, divider and click listener are set up only here, once per
                // view. Rebinds skip this setup and only swap the data.
                if (mSearchSuggestionItemAdapter == null) {
                    mSearchSuggestionItemAdapter = new SearchSuggestionItemAdapter(mContext, resultEntity.getContent());
                    recyclerView.setLayoutManager(new CustomLinearLayoutManager(mContext));
                    UIUtil.setRecyclerViewDivider(recyclerView, 15, 0, 0, 0, android.R.color.transparent, RecyclerView.VERTICAL);
                    recyclerView.setAdapter(mSearchSuggestionItemAdapter);
                    mSearchSuggestionItemAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            // The item is read from the adapter argument rather than a captured
                            // list, so after setNewData a click resolves against the row's current
                            // content.
                            ContentBean contentBean = (ContentBean) adapter.getData().get(position);
                            switch (view.getId()) {
                                // Only clicks on the tip view are handled. Other registered child
                                // ids fall through with no action.
                                case R.id.tv_tip://网站域名
                                    if (listener != null) {
                                        listener.onItemData(contentBean.getTip());
                                    }
                                    break;
                            }

                        }
                    });
                } else {
                    mSearchSuggestionItemAdapter.setNewData(resultEntity.getContent());
                }

            }
        }
    }

    public interface onItemDataListener {
        /**
         * Every call in this adapter passes a String tip.
         */
        void onItemData(Object data);
    }

}
