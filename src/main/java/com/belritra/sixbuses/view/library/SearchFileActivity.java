/*
 * Finds finished downloads whose names contain the typed text and lists them grouped, music before
 * video, each group under its own header. Three paths call search: text typed by hand, the
 * keyboard's editor action, and the title's search button. search clears the list that the adapter
 * shares and refills it from the database on each call. Because header rows sit in the same list,
 * child clicks check the row type before using it as a file.
 */
package com.belritra.sixbuses.view.library;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.custom.text.CustomTextWatcher;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.custom.title.SearchWebTitleView;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.HeaderEntity;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.utils.KeyBoardHelper;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.search.adapter.SearchFileAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.utils.StatusBarUtils;

import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds downloaded files by name as the user types: matching music and videos under their
 * headers. Play hands the file to the library (event 10008); more opens its folder.
 */
public class SearchFileActivity extends BaseLinkActivity implements CustomTitleView.TitleListener {

    /**
     * These are filled in from the layout by xUtils view injection; initEvent reads them, so they
     * must be bound by then.
     */
    @ViewInject(R.id.search_title)
    private SearchWebTitleView mSearchTitle;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRv;
    @ViewInject(R.id.tv_search_file_empty)
    private TextView mTvEmpty;

    /**
     * The adapter is built on this same list object, and search clears and refills it in place. If
     * the field pointed to a new list, the adapter would no longer see the results.
     */
    private final List<BaseMultiEntity> mList = new ArrayList<>();
    private SearchFileAdapter mAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_file;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Sets the title bar's height and padding for the status bar, which matches immersion()
        // returning true below.
        StatusBarUtils.setHeightAndPadding(this, mSearchTitle.getTitleBar());
        mSearchTitle.setActivity(this);
        mSearchTitle.setTitleListener(this);
        mSearchTitle.showSearchButton(true);
        mSearchTitle.setTextHint(getString(R.string.search_file_hint));
        // The watcher reports changes through onTextChangeByHand, and each one runs a full search
        // of the new text.
        CustomTextWatcher watcher = new CustomTextWatcher(mSearchTitle.getEdit_search(), mSearchTitle);
        watcher.setOnTextChangeListener(new CustomTextWatcher.onTextChangeListener() {
            @Override
            public void onTextChangeByHand(Editable s) {
                search(s.toString());
            }
        });
        mSearchTitle.addTextChangedListener(watcher);
        mSearchTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches the current text and hides the keyboard; returning true consumes the
                // action for every action id.
                search(mSearchTitle.getText());
                KeyBoardHelper.hideSoftInput(mSearchTitle.getEdit_search());
                return true;
            }
        });
        mAdapter = new SearchFileAdapter(this, mList);
        mRv.setLayoutManager(new CustomLinearLayoutManager(this));
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Header rows are not LibraryFileItem, so clicks on them stop here.
                Object item = adapter.getData().get(position);
                if (!(item instanceof LibraryFileItem)) {
                    return;
                }
                LibraryFileItem file = (LibraryFileItem) item;
                if (view.getId() == R.id.iv_play) {
                    // The play button does not play anything on this screen; it only posts the
                    // file on the bus with code 10008.
                    EventBusManager.sendEvent(new EventBase<>(10008, file));
                } else if (view.getId() == R.id.iv_more) {
                    MainActivity.Instance().openFileFolder(file.getFileAbsolutePath());
                }
            }
        });
        KeyBoardHelper.showKeyBoard(this, mSearchTitle.getEdit_search());
    }

    /** Finished files whose name holds the text, music first; empty text lists nothing. */
    private void search(String text) {
        // The query is trimmed and lower-cased in the default locale, the same locale addGroup
        // uses for file names. For example, "  Song " becomes "song", which matches "My SONG.mp3".
        String word = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        mList.clear();
        if (!TextUtils.isEmpty(word)) {
            DataBaseManager db = DataBaseManager.Instance(this);
            addGroup(db.getFinishedItems(DataBaseManager.MEDIA_AUDIO), word,
                    SearchFileAdapter.TYPE_MUSIC_HEADER, SearchFileAdapter.TYPE_MUSIC_ITEM);
            addGroup(db.getFinishedItems(DataBaseManager.MEDIA_VIDEO), word,
                    SearchFileAdapter.TYPE_VIDEO_HEADER, SearchFileAdapter.TYPE_VIDEO_ITEM);
        }
        // The adapter refreshes after every search, including one with empty text that leaves the
        // list empty.
        mAdapter.initCache(this);
        mAdapter.notifyDataSetChanged();
        // The empty message shows only for a non-empty query with no match. Blank text shows an
        // empty list without the message.
        mTvEmpty.setVisibility(!TextUtils.isEmpty(word) && mList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The header is added at the first match, so a group with no matches adds nothing. With audio
     * files a.mp3 and b.mp3 and the word "a", the list gains a music header followed by a.mp3.
     * Each matching item gets its item type set here so the adapter picks its layout; this changes
     * the object the database call returned.
     */
    private void addGroup(List<LibraryFileItem> files, String word, int headerType, int itemType) {
        boolean header = false;
        for (LibraryFileItem file : files) {
            String name = file.getFileName();
            // Files with a null name never match.
            if (name == null || !name.toLowerCase(Locale.getDefault()).contains(word)) {
                continue;
            }
            if (!header) {
                mList.add(new HeaderEntity(headerType));
                header = true;
            }
            file.setItemType(itemType);
            mList.add(file);
        }
    }

    @Override
    public void onTitleLeft() {
        finish();
    }

    @Override
    public void onTitleRight(int code) {
        // Only the TO_SEARCH code runs a search; other codes do nothing.
        if (code == SearchWebTitleView.TO_SEARCH) {
            search(mSearchTitle.getText());
        }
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
