/*
 * Builds the search box screen and hands every search to SearchResultActivity. initEvent wires the
 * title, fills mList in a fixed order (history tags only when records exist, home suggestions only
 * when cached tips exist, then the contact row) and shows the keyboard, and initText seeds the box
 * from the intent. Keyboard actions, the title's search button and tapped tags all lead to search,
 * which trims the text, refuses empty text, opens the results and finishes. The history row is
 * kept at index 0 and follows the DAO through notifyDataChanged until onDestroy unregisters this
 * screen.
 */
package com.belritra.sixbuses.view.search.online;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.custom.text.CustomTextWatcher;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.custom.title.SearchWebTitleView;
import com.belritra.sixbuses.db.search.RecordsDao;
import com.belritra.sixbuses.dialog.ConfirmDialog;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.RecordBean;
import com.belritra.sixbuses.entity.SearchSuggestionEntity;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.utils.KeyBoardHelper;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.search.adapter.SearchAdapter;
import com.belritra.sixbuses.view.search.adapter.SearchSuggestionAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.gson.GsonUtils;

import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search box: the search history as tags (RecordsDao "search"), the suggestions of the home
 * data (SEARCH_SUGGESTION) and a help line. Searching a typed or tapped keyword or link opens the
 * results with EXTRA_KEYWORD and EXTRA_AUTO_SEARCH; empty input is refused with a hint.
 */
public class SearchActivity extends BaseLinkActivity implements CustomTitleView.TitleListener,
        SearchSuggestionAdapter.onItemDataListener, RecordsDao.NotifyDataChanged {

    /** EXTRA_TYPE of a search opened from the browser's address bar. */
    private static final int FROM_BROWSER = 1;

    @ViewInject(R.id.search_title)
    private SearchWebTitleView mSearchTitle;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRv;

    /**
     * Rows handed to SearchAdapter; index 0 holds the history row whenever one is shown, which
     * notifyDataChanged relies on.
     */
    private final List<BaseMultiEntity> mList = new ArrayList<>();
    private SearchAdapter mAdapter;
    /**
     * Set in initEvent; notifyDataChanged, confirmClearHistory and onDestroy all use it, so they
     * assume initEvent has run.
     */
    private RecordsDao mRecordsDao;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        StatusBarUtils.setHeightAndPadding(this, mSearchTitle.getTitleBar());
        mSearchTitle.setActivity(this);
        mSearchTitle.setTitleListener(this);
        mSearchTitle.showSearchButton(true);
        mSearchTitle.addTextChangedListener(new CustomTextWatcher(mSearchTitle.getEdit_search(), mSearchTitle));
        mSearchTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go, Done or Search on the keyboard runs the search and returns true to consume
                // the action; any other action returns false and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mSearchTitle.getText());
                    return true;
                }
                return false;
            }
        });
        // Fills the box and its hint from the intent before the list is built.
        initText();

        // Registers this screen as the DAO's listener for the search table; onDestroy removes it
        // again.
        mRecordsDao = RecordsDao.getInstance(this, "search");
        mRecordsDao.setNotifyDataChanged(this);
        List<RecordBean> records = mRecordsDao.getRecordsList("search");
        // An empty history adds no row, so the list then starts with the suggestion or contact
        // row.
        if (!records.isEmpty()) {
            mList.add(new BaseMultiEntity(SearchAdapter.TYPE_SEARCH_HISTORY, records));
        }
        // The suggestions come from the JSON cached under SEARCH_SUGGESTION; a null result, or one
        // without tips, leaves the row out.
        SearchSuggestionEntity suggestion = GsonUtils.jsonToObject(
                SharedPreferencesUtils.getKey(this, "SEARCH_SUGGESTION"), SearchSuggestionEntity.class);
        if (suggestion != null && suggestion.getTips() != null) {
            suggestion.setItemType(SearchAdapter.TYPE_SEARCH_SUGGESTION);
            mList.add(suggestion);
        }
        // The contact row is always added last, so the list is never empty.
        mList.add(new BaseMultiEntity(SearchAdapter.TYPE_SEARCH_CONTACT_US));
        mAdapter = new SearchAdapter(this, mList, this);
        mRv.setLayoutManager(new CustomLinearLayoutManager(this));
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the delete-all icon reacts; other child clicks are ignored here.
                if (view.getId() == R.id.iv_delete_all) {
                    confirmClearHistory();
                }
            }
        });
        // The keyboard opens at once so the user can type without tapping the box.
        KeyBoardHelper.showKeyBoard(this, mSearchTitle.getEdit_search());
    }

    /**
     * The keyword to start from (the browser's address comes selected, so typing replaces it) and
     * the hint of the empty box. The browser's placeholder text is no keyword.
     */
    private void initText() {
        String hint = getIntent().getStringExtra("EXTRA_PARAMS");
        // Without EXTRA_PARAMS the hint falls back to the search_or_enter text.
        mSearchTitle.setTextHint(TextUtils.isEmpty(hint) ? getString(R.string.search_or_enter) : hint);
        String keyword = getIntent().getStringExtra("EXTRA_KEYWORD");
        // A keyword equal to the search_or_enter text is the browser's placeholder, so the box
        // stays empty with only the hint instead of holding that text as a keyword.
        if (TextUtils.isEmpty(keyword) || keyword.equals(getString(R.string.search_or_enter))) {
            return;
        }
        mSearchTitle.setText(keyword);
        // From the browser the whole address is selected; otherwise setTextSelection is applied to
        // the keyword.
        if (getIntent().getIntExtra("EXTRA_TYPE", 0) == FROM_BROWSER) {
            mSearchTitle.getEdit_search().selectAll();
        } else {
            mSearchTitle.setTextSelection(keyword);
        }
    }

    /** Opens the results of a keyword or link; the results screen records it in the history. */
    private void search(String text) {
        // Null becomes empty and spaces are trimmed, so "  cats " searches "cats" while "   " is
        // refused with the toast.
        String keyword = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(keyword)) {
            CustomToast.showToast(this, getString(R.string.please_enter_site_or_url), R.drawable.ic_toast_fail);
            return;
        }
        hideSoftInput(this);
        // The trimmed keyword goes with EXTRA_AUTO_SEARCH true; finish then removes this box from
        // the back stack.
        jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity.class)
                .putExtra("EXTRA_KEYWORD", keyword)
                .putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
        finish();
    }

    private void confirmClearHistory() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                // Only the stored records are deleted here; mList is left for notifyDataChanged to
                // update.
                mRecordsDao.deleteUsernameAllRecords("search");
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.showDialog(getString(R.string.clear_all_history), "", getString(R.string.clear));
    }

    /** A history tag, a suggested keyword or a suggested site was tapped. */
    @Override
    public void onItemData(Object data) {
        // Data that is not a String is ignored; a String is put into the box and searched at once.
        if (data instanceof String) {
            mSearchTitle.setText((String) data, true);
            search((String) data);
        }
    }

    /** The history changed: its tags follow, and an empty history drops its row. */
    @Override
    public void notifyDataChanged(String table) {
        // The history row can only be at index 0, since initEvent adds it first and this method
        // inserts it at 0. Three cases: row shown and history now empty, the row is removed; row
        // shown and records left, its tags are updated; no row and records appeared, it is
        // inserted on top. E.g. clearing the whole history takes the first branch and the list
        // starts with the suggestions.
        List<RecordBean> records = mRecordsDao.getRecordsList("search");
        if (!mList.isEmpty() && mList.get(0).getItemType() == SearchAdapter.TYPE_SEARCH_HISTORY) {
            if (records.isEmpty()) {
                mList.remove(0);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyRecordHistory(records);
            }
        } else if (!records.isEmpty()) {
            mList.add(0, new BaseMultiEntity(SearchAdapter.TYPE_SEARCH_HISTORY, records));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTitleLeft() {
        finish();
    }

    @Override
    public void onTitleRight(int code) {
        // Only the TO_SEARCH code searches; other codes are ignored.
        if (code == SearchWebTitleView.TO_SEARCH) {
            search(mSearchTitle.getText());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener set in initEvent so the DAO no longer calls notifyDataChanged
        // on this finished screen.
        mRecordsDao.removeNotifyDataChanged(this);
        super.onDestroy();
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void onInitPresenters() {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionNotGranted() {
    }
}
