/*
 * Lets the user filter a site list by text and pick one. The full list given to the constructor
 * stays in mSites. mShown holds the current matches in the same order as the adapter's data, so a
 * tapped position indexes mShown directly. initView builds the list, fills it once with an empty
 * key, and then refilters after every edit of the search box. Taps are forwarded only once
 * setOnSearchSiteKeyListener has supplied a listener; before that they are ignored.
 */
package com.belritra.sixbuses.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomEditText;
import com.belritra.sixbuses.dialog.adapter.SearchSiteAdapter;
import com.belritra.sixbuses.dialog.bottom.BaseBottomSheetFragment;
import com.belritra.sixbuses.entity.MoreSiteEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Bottom sheet for finding a site by name: the list shows the sites whose name contains the typed
 * text (ignoring case), all of them while the box is empty. A tapped site goes to the listener.
 */
public class SearchSiteFragmentDialog extends BaseBottomSheetFragment {

    private final List<MoreSiteEntity.SitesBean> mSites;
    /**
     * Rebuilt by filter together with the adapter's data, so both always hold the same sites at
     * the same positions.
     */
    private final List<MoreSiteEntity.SitesBean> mShown = new ArrayList<>();
    private SearchSiteAdapter mAdapter;
    private CustomEditText mEtSearch;
    private OnSearchSiteKeyListener mListener;

    public SearchSiteFragmentDialog(List<MoreSiteEntity.SitesBean> sites) {
        this.mSites = sites;
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_search_site;
    }

    @Override
    protected void initView(View view) {
        mEtSearch = view.findViewById(R.id.et_search_site);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new SearchSiteAdapter(R.layout.item_search_site, getContext());
        recyclerView.setAdapter(mAdapter);
        // An empty key is contained in every name, so the first fill shows every site whose name
        // is not null.
        filter("");
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                if (mListener != null) {
                    // The position comes from the adapter, which holds the same entries as mShown;
                    // the box itself is passed along with the site.
                    mListener.onConfirm(mShown.get(position), mEtSearch);
                }
            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deletions, so the list always matches the
                // current text.
                filter(s.toString());
            }
        });
    }

    private void filter(String key) {
        // The key is trimmed and lower-cased with Locale.ROOT. For example, typing " Bus "
        // searches for "bus", which matches a site named "City Buses" once that name is lowered to
        // "city buses".
        String lower = key.trim().toLowerCase(Locale.ROOT);
        mShown.clear();
        for (MoreSiteEntity.SitesBean site : mSites) {
            // A site whose name is null never matches, whatever the key.
            if (site.getName() != null && site.getName().toLowerCase(Locale.ROOT).contains(lower)) {
                mShown.add(site);
            }
        }
        // The adapter's own list is cleared and refilled in place rather than replaced, and the
        // whole list is then redrawn.
        mAdapter.getData().clear();
        mAdapter.getData().addAll(mShown);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnSearchSiteKeyListener(OnSearchSiteKeyListener listener) {
        this.mListener = listener;
    }

    public interface OnSearchSiteKeyListener {
        /**
         * mEtSearch is the search box, so the owner can hide the keyboard.
         */
        void onConfirm(MoreSiteEntity.SitesBean sitesBean, CustomEditText mEtSearch);
    }
}
